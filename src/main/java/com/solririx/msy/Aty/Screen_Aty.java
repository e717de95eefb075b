/*
 * Lets the user pick filter criteria from dropdowns, date and time pickers and text fields, and
 * hands them back to the calling activity as Intent extras. On creation it finds the views, then
 * getInitData sends several requests to one base-info endpoint, each tagged with a type.
 * InitDataHttp.onResult parses each reply into a DataClass list headed by a blank placeholder and
 * attaches it to the spinner matching the tag. One shared Selection listener records each
 * spinner's chosen position, value and label in fields. confirm reads those fields, the picked
 * date and time strings and the text inputs into the result Intent, using empty strings for
 * anything unset, and closes the screen.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinnerSelection;
import org.angmarch.views.NiceSpinnerSx;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

public class Screen_Aty extends ParentActivity implements View.OnClickListener {

    private Button start_date, start_time, end_date, end_time, confirm;
    private NiceSpinnerSx shdw_spinner, ghfmc_spinner, cdmc_spinner, mzmc_spinner;
    /**
     * Positions default to 0, which indexes the blank placeholder heading every server-filled
     * list, so an untouched spinner yields an empty filter value.
     */
    private int shdw_position, ghfmc_position, cdmc_position, mzmc_position;
    private String start_date_str, start_time_str, end_date_str, end_time_str, shdw_value, ghfmc_value, cdmc_value, mzmc_value;
    /**
     * A single listener instance serves all nine spinners and tells them apart by the parent view
     * id.
     */
    private NiceSpinnerSelection selection = new Selection();

    private NiceSpinnerSx dhzt_spinner;
    private int dhzt_position;
    private String dhzt_value, dhzt_name;
    /**
     * Built locally in getInitData instead of coming from a server reply.
     */
    private List<DataClass> dhzt;

    private NiceSpinnerSx ch1_spinner, ch2_spinner;
    private EditText ch3_edittext;
    private int ch1_position, ch2_position;
    private String ch1_value, ch2_value, ch1_name, ch2_name;
    private List<DataClass> ch1, ch2;
    private String shdw_name;
    private String ghfmc_name;
    private String cdmc_name;
    private String mzmc_name;
    private EditText pcdh;

    /**
     * Each list stays null until its reply is handled in InitDataHttp.onResult; confirm checks for
     * null before indexing into it.
     */
    private List<DataClass> ghfmc;
    private List<DataClass> shdw;
    private List<DataClass> cdmc;
    private List<DataClass> mzmc;
    private List<DataClass> ejmk;

    private String ejmk_value;
    private String ejmk_name;
    private NiceSpinnerSx ejmk_spinner;
    private NiceSpinnerSx khmc_spinner;
    private int khmc_position;
    private String khmc_value;
    private String khmc_name;
    private List<DataClass> khmc;
    private int ejmk_position;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_activity);
        // init must run after setContentView, since every lookup inside it reads views from this
        // layout.
        init();
    }

    private void init() {
        // Closing through this button sets no result, so the caller receives no filter data.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ghfmc_spinner = (NiceSpinnerSx) findViewById(R.id.xzgys);
        ejmk_spinner = (NiceSpinnerSx) findViewById(R.id.xzejmk);
        khmc_spinner = (NiceSpinnerSx) findViewById(R.id.shdd);
        mzmc_spinner = (NiceSpinnerSx) findViewById(R.id.mzmc);
        cdmc_spinner = (NiceSpinnerSx) findViewById(R.id.cdmc);

        dhzt_spinner = (NiceSpinnerSx) findViewById(R.id.dhzt);
        shdw_spinner = (NiceSpinnerSx) findViewById(R.id.shdw);
        start_date = (Button) findViewById(R.id.start_datepick);
        start_time = (Button) findViewById(R.id.start_timepick);
        end_date = (Button) findViewById(R.id.end_datepick);
        end_time = (Button) findViewById(R.id.end_timepick);

        pcdh = (EditText) findViewById(R.id.pcdh);
        ch1_spinner = (NiceSpinnerSx) findViewById(R.id.ch1);
        ch2_spinner = (NiceSpinnerSx) findViewById(R.id.ch2);
        ch3_edittext = (EditText) findViewById(R.id.ch3);

        confirm = (Button) findViewById(R.id.confirm);

        // Listeners are attached before any data, so a choice made once a list arrives is still
        // recorded.
        ghfmc_spinner.setSpinnerSelection(selection);
        ejmk_spinner.setSpinnerSelection(selection);
        khmc_spinner.setSpinnerSelection(selection);
        mzmc_spinner.setSpinnerSelection(selection);
        cdmc_spinner.setSpinnerSelection(selection);
        dhzt_spinner.setSpinnerSelection(selection);
        ch1_spinner.setSpinnerSelection(selection);
        ch2_spinner.setSpinnerSelection(selection);
        shdw_spinner.setSpinnerSelection(selection);

        start_date.setOnClickListener(this);
        start_time.setOnClickListener(this);
        end_date.setOnClickListener(this);
        end_time.setOnClickListener(this);
        confirm.setOnClickListener(this);

        // Requests are sent last, because handling their replies attaches data to the spinners
        // found above.
        getInitData();
    }

    @Override
    public void onClick(View v) {
        // The current date and time serve as the starting values of whichever picker opens.
        Calendar c = Calendar.getInstance();
        switch (v.getId()) {

            case R.id.start_datepick:
                new DatePickerDialog(Screen_Aty.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1; nothing is zero-padded,
                        // so year Y, month 2 and day 5 give "Y-3-5".
                        start_date_str = year + "-" + (month + 1) + "-" + dayOfMonth;
                        start_date.setText(start_date_str);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.start_timepick:
                new TimePickerDialog(Screen_Aty.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // No padding here either: 9 hours and 5 minutes give "9:5". The true
                        // argument below requests a 24-hour picker.
                        start_time_str = hourOfDay + ":" + minute;
                        start_time.setText(start_time_str);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                break;
            case R.id.end_datepick:
                new DatePickerDialog(Screen_Aty.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        end_date_str = year + "-" + (month + 1) + "-" + dayOfMonth;
                        end_date.setText(end_date_str);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.end_timepick:
                new TimePickerDialog(Screen_Aty.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        end_time_str = hourOfDay + ":" + minute;
                        end_time.setText(end_time_str);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                break;
            case R.id.confirm:
                confirm();
                break;
        }
    }

    private void confirm() {
        Intent intent = new Intent();
        // Each id falls back to an empty string when its list has not arrived or the chosen entry
        // is the placeholder, whose value is null. Example: picking the third row gives position
        // 2, the second item from the server, because index 0 is the placeholder.
        intent.putExtra("coalMineId", ghfmc == null || ghfmc.get(ghfmc_position).value == null ? "" : ghfmc.get(ghfmc_position).value);
        intent.putExtra("coalMineIdEj", ejmk == null || ejmk.get(ejmk_position).value == null ? "" : ejmk.get(ejmk_position).value);
        intent.putExtra("carrierUnitId", cdmc == null || cdmc.get(cdmc_position).value == null ? "" : cdmc.get(cdmc_position).value);
        // Text inputs are trimmed; a blank field sends an empty string.
        intent.putExtra("poundNumber", pcdh.getText().toString().trim());

        intent.putExtra("coaltypeid", mzmc == null || mzmc.get(mzmc_position).value == null ? "" : mzmc.get(mzmc_position).value);
        // Labels only check the list itself, since the placeholder's label is already an empty
        // string.
        intent.putExtra("coalltypename", mzmc == null ? "" : mzmc.get(mzmc_position).label);
        intent.putExtra("collectPlaceName", shdw == null ? "" : shdw.get(shdw_position).label);
        intent.putExtra("carrierUnitName", cdmc == null ? "" : cdmc.get(cdmc_position).label);
        // A bound is sent only when both its date and its time were picked, e.g. "Y-3-5 9:5";
        // otherwise it is empty.
        intent.putExtra("search_sdate", start_date_str == null || start_time_str == null ? "" : start_date_str + " " + start_time_str);
        intent.putExtra("search_edate", end_date_str == null || end_time_str == null ? "" : end_date_str + " " + end_time_str);
        // A plate needs both dropdown values and non-blank text; with labels "A" and "B" and text
        // "12345" the result is "AB12345".
        if (ch1_value == null || ch2_value == null || ch3_edittext.getText().toString().trim().equals("")) {
            intent.putExtra("vehicleNumber", "");
        }else {
           intent.putExtra("vehicleNumber", ch1_name + ch2_name + ch3_edittext.getText().toString().trim());
        }
        intent.putExtra("jigouId", shdw_value == null ? "" : shdw_value);
        //DBGL, XSGL, MKZX, YJGL 用这些名字读同样的筛选条件
        intent.putExtra("carTeamId", intent.getStringExtra("carrierUnitId"));
        intent.putExtra("paichedh", intent.getStringExtra("poundNumber"));
        intent.putExtra("carno", intent.getStringExtra("vehicleNumber"));
        intent.putExtra("shdw", intent.getStringExtra("jigouId"));
        intent.putExtra("coalFieldId", khmc_value == null ? "" : khmc_value);
        intent.putExtra("select_status", dhzt_value == null ? "" : dhzt_value);

        // Callers must test for result code 1, which differs from Activity.RESULT_OK (-1).
        setResult(1, intent);
        finish();
    }

    private void getInitData() {
        try {
            // All requests share one DESUtil object; if building any request throws, the requests
            // after it and the local dhzt list are skipped and only a log entry remains.
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsObj;
            InitDataHttp initDataHttp;

            //供货方名称
            jsObj = new JsonObject();
            // Each request carries the same three identifying parameters plus a data field holding
            // the output of des.encrypt on a JSON object that differs only in methodType.
            initDataHttp = new InitDataHttp(this);
            initDataHttp.setType("ghfmc");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsObj.addProperty("methodType", "1");
            initDataHttp.add("data", des.encrypt(jsObj.toString()));
            // setType is called before startHttp so the tag is already set whenever onResult runs.
            initDataHttp.startHttp();
            //收货方
            jsObj = new JsonObject();
            initDataHttp = new InitDataHttp(this);
            initDataHttp.setType("shdw");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsObj.addProperty("methodType", "8");
            initDataHttp.add("data", des.encrypt(jsObj.toString()));
            initDataHttp.startHttp();
            //承运方
            jsObj = new JsonObject();
            initDataHttp = new InitDataHttp(this);
            initDataHttp.setType("cdmc");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsObj.addProperty("methodType", "2");
            initDataHttp.add("data", des.encrypt(jsObj.toString()));
            initDataHttp.startHttp();
            //煤种
            initDataHttp = new InitDataHttp(this);
            jsObj = new JsonObject();
            initDataHttp.setType("mzmc");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsObj.addProperty("methodType", "3");
            initDataHttp.add("data", des.encrypt(jsObj.toString()));
            initDataHttp.startHttp();
            //车牌号
            initDataHttp = new InitDataHttp(this);
            jsObj = new JsonObject();
            initDataHttp.setType("province");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsObj.addProperty("methodType", "5");
            initDataHttp.add("data", des.encrypt(jsObj.toString()));
            initDataHttp.startHttp();
            //车牌号
            initDataHttp = new InitDataHttp(this);
            jsObj = new JsonObject();
            initDataHttp.setType("letter");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsObj.addProperty("methodType", "6");
            initDataHttp.add("data", des.encrypt(jsObj.toString()));
            initDataHttp.startHttp();
            //到货状态
            dhzt = new LinkedList<>();
            // The first entry has a null value, so leaving it selected sends an empty
            // select_status.
            dhzt.add(new DataClass("无", null, "", ""));
            dhzt.add(new DataClass("未到货", "0", "", ""));
            dhzt.add(new DataClass("已到货", "1", "", ""));
            dhzt_spinner.attachDataSource(dhzt);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("======ZCDGL_Aty=====", "=====煤矿装车单管理接口数据加密失败=====");
        }
    }

    private class InitDataHttp extends HttpInterface_new {
        /**
         * Holds the spinner tag such as "ghfmc", not the numeric methodType sent in the request
         * body.
         */
        private String methodType;

        void setType(String type) {
            methodType = type;
        }

        public InitDataHttp(Activity act) {
            super(act);
            // Every instance posts to the same endpoint; only the added parameters differ.
            setUrl(Config.SERVER_ADDRESS + "/baseInfo/getBaseInfo");
        }

        @Override
        public void onResult(String data, boolean isok) {
            // Prints the tag and the raw reply to standard output.
            System.out.println(methodType + ":" + data);
            List<DataClass> list = handleItemData(data);
            switch (methodType) {
                case "ghfmc":
                    ghfmc = list;
                    ghfmc_spinner.attachDataSource(ghfmc);
                    break;
                case "khmc":
                    khmc = list;
                    khmc_spinner.attachDataSource(khmc);
                    break;
                case "cdmc":
                    cdmc = list;
                    cdmc_spinner.attachDataSource(cdmc);
                    break;
                case "mzmc":
                    mzmc = list;
                    mzmc_spinner.attachDataSource(mzmc);
                    break;
                case "province":
                    ch1 = list;
                    ch1_spinner.attachDataSource(ch1);
                    break;
                case "letter":
                    ch2 = list;
                    ch2_spinner.attachDataSource(ch2);
                    break;
                case "mkinfo_ej":
                    ejmk = list;
                    ejmk_spinner.attachDataSource(ejmk);
                    break;
                case "shdw":
                    shdw = list;
                    shdw_spinner.attachDataSource(shdw);
                    break;
            }
        }

        /**
         * The list always starts with a blank entry whose value is null, so index 0 means no
         * choice. Example: {"data":[{"label":"X","value":"7"}]} yields ("", null) then ("X", "7").
         * Null data returns only the placeholder.
         */
        private List<DataClass> handleItemData(String data) {
            List<DataClass> list = new LinkedList<>();
            list.add(new DataClass("", null, "", ""));
            if (data == null) return list;
            try {
                // A reply that is not JSON or lacks a "data" array throws here, leaving only the
                // placeholder; a failure inside the loop keeps the entries parsed before it.
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                JSONObject object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = (JSONObject) jsonArray.get(i);
                    list.add(new DataClass(object.getString("label"), object.getString("value"), "", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * Copies the picked entry's position, value and label into the fields of the spinner whose id
     * matches; the ids are those looked up in init, e.g. R.id.shdd feeds the khmc fields and
     * R.id.xzgys the ghfmc fields.
     */
    private class Selection implements NiceSpinnerSelection<DataClass> {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id, DataClass data) {
            switch (parent.getId()) {
                case R.id.xzgys:
                    ghfmc_position = position;
                    ghfmc_value = data.value;
                    ghfmc_name = data.label;
                    break;
                case R.id.xzejmk:
                    ejmk_position = position;
                    ejmk_value = data.value;
                    ejmk_name = data.label;
                    break;
                case R.id.shdw:
                    shdw_position = position;
                    shdw_value = data.value;
                    shdw_name = data.label;
                    break;
                case R.id.cdmc:
                    cdmc_position = position;
                    cdmc_value = data.value;
                    cdmc_name = data.label;
                    break;
                case R.id.mzmc:
                    mzmc_position = position;
                    mzmc_value = data.value;
                    mzmc_name = data.label;
                    break;
                case R.id.shdd:
                    khmc_position = position;
                    khmc_value = data.value;
                    khmc_name = data.label;
                    break;
                case R.id.dhzt:
                    dhzt_position = position;
                    dhzt_value = data.value;
                    dhzt_name = data.label;
                    break;
                case R.id.ch1:
                    ch1_position = position;
                    ch1_value = data.value;
                    ch1_name = data.label;
                    break;
                case R.id.ch2:
                    ch2_position = position;
                    ch2_value = data.value;
                    ch2_name = data.label;
                    break;
            }
        }
    }
}
