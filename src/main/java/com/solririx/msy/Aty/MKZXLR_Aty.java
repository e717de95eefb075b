/*
 * Runs a data-entry screen that sends a shipment record to a server. On creation it binds the
 * views, sets the date and time buttons to the current moment, and fires seven encrypted requests
 * to the base-info endpoint. Each response is parsed into an item list headed by a blank entry,
 * has the last-used entry moved up, and is attached to its spinner. Once all seven lists exist,
 * the default values from a second preferences store are selected. A watcher on the tare and gross
 * weights keeps the net weight current, and Save validates the form and posts an encrypted JSON
 * record.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinnerSelection;
import org.angmarch.views.NiceSpinnerSx;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

@SuppressWarnings("ALL")
public class MKZXLR_Aty extends ParentActivity implements View.OnClickListener{

    /**
     * Item list behind each spinner. Each one stays null until its request returns. Index 0 is the
     * blank placeholder from handleItemData, and changeList only inserts at index 1, so the
     * placeholder stays first.
     */
    private List<DataClass> ghfmc,ejmk,khmc,cdmc,mzmc,ch1,ch2,shdw;
    private NiceSpinnerSx ghfmc_spinner,ejmk_spinner,khmc_spinner,cdmc_spinner,mzmc_spinner,ch1_spinner,ch2_spinner,shdw_spinner;
    private View bjmb;
    private EditText bz,yfmz,yfpz,sjxm,sjdh,ch3_edittext,pcdh,yj;
    private TextView yfjz;

    private Button datepick,timepick,save;

    /**
     * Value and label of the current choice in each spinner, written by Selection and
     * setDefaultData. The placeholder's value is null, so picking the blank row sets the value
     * back to null and check rejects it. The date and time fields hold the chosen loading date and
     * time, which commitData joins with a space.
     */
    private String ghfmc_value,ejmk_value,khmc_value,cdmc_value,mzmc_value,ch1_value,ch2_value,shdw_value,date,time,ch1_name,ch2_name,ghfmc_name,ejmk_name,mzmc_name,khmc_name,cdmc_name,shdw_name;
    /**
     * Index of the current choice in the matching list, which saveCommitOpt reads back through
     * list.get().
     */
    private int ghfmc_position,ejmk_position,khmc_position,cdmc_position,mzmc_position,ch1_position,ch2_position,shdw_position;

    /**
     * Non-cancelable dialog shown by commitData and dismissed at the start of CommitHttp.onResult,
     * whether the request succeeded or failed.
     */
    private ProgressDialog pd;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkzxlr_activity);
        // init must run before getInitData, because getInitData writes to datepick and timepick,
        // which init looks up.
        init();
        getInitData();
    }

    /**
     * Config.PREFS store that holds the row-hiding flags, the "xzch" plate-length flag and the
     * "pre_" last-used values.
     */
    private SharedPreferences sp;
    private void init(){
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sp = getSharedPreferences(Config.PREFS,MODE_PRIVATE);

        // One listener is shared by all eight spinners; it tells them apart by the adapter view's
        // id.
        NiceSpinnerSelection selection = new Selection();

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");

        bjmb = findViewById(R.id.bjmb);
        ghfmc_spinner = (NiceSpinnerSx) findViewById(R.id.xzgys);
        khmc_spinner = (NiceSpinnerSx) findViewById(R.id.shdd);

        shdw_spinner = (NiceSpinnerSx) findViewById(R.id.shdw);

        cdmc_spinner = (NiceSpinnerSx) findViewById(R.id.cdmc);
        mzmc_spinner = (NiceSpinnerSx) findViewById(R.id.mzmc);
        ejmk_spinner = (NiceSpinnerSx) findViewById(R.id.xzejmk);

        ch1_spinner = (NiceSpinnerSx) findViewById(R.id.ch1);
        ch2_spinner = (NiceSpinnerSx) findViewById(R.id.ch2);
        ch3_edittext = (EditText) findViewById(R.id.ch3);

        sjxm = (EditText) findViewById(R.id.sjxm);
        sjdh = (EditText) findViewById(R.id.sjdh);

        // A single watcher is attached to both weight fields, so editing either one recomputes the
        // net weight.
        ChangeText changeText = new ChangeText();
        yfjz = (TextView) findViewById(R.id.yfjz);
        yfpz = (EditText) findViewById(R.id.yfpz);
        yfmz = (EditText) findViewById(R.id.yfmz);

        yfpz.addTextChangedListener(changeText);
        yfmz.addTextChangedListener(changeText);

        yj = (EditText) findViewById(R.id.yj);
        bz = (EditText) findViewById(R.id.bz);
        pcdh = (EditText) findViewById(R.id.pcdh);//批次单号

        ghfmc_spinner.setSpinnerSelection(selection);
        ejmk_spinner.setSpinnerSelection(selection);
        khmc_spinner.setSpinnerSelection(selection);
        mzmc_spinner.setSpinnerSelection(selection);
        cdmc_spinner.setSpinnerSelection(selection);
        ch1_spinner.setSpinnerSelection(selection);
        ch2_spinner.setSpinnerSelection(selection);
        shdw_spinner.setSpinnerSelection(selection);

        datepick = (Button) findViewById(R.id.datepick);
        timepick = (Button) findViewById(R.id.timepick);
        bjmb.setOnClickListener(this);
        datepick.setOnClickListener(this);
        timepick.setOnClickListener(this);

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);
    }

    private class ChangeText implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Both fields are parsed on every change. Empty or non-numeric text throws, and the
            // catch shows "0". For example, gross 30.5 and tare 12.3 show 18.2, while gross 10 and
            // tare 12 go negative and show "0".
            try {
                double pz = Double.valueOf(yfpz.getText().toString());
                double mz = Double.valueOf(yfmz.getText().toString());
                if(sub(mz,pz)<0){
                    yfjz.setText("0");
                }else {
                    yfjz.setText(String.valueOf(sub(mz,pz)));
                }
            } catch (Exception e){
                yfjz.setText("0");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Subtracts through BigDecimal built from Double.toString, so the result carries no binary
     * rounding noise. Plain doubles give 0.3 - 0.1 = 0.19999999999999998, while this method
     * returns 0.2.
     */
    public static double sub(double v1,double v2){
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * Each flag set to true hides its row. A missing key reads as false, so the row stays visible.
     * Because this runs in every onResume, flag changes made while another screen was open take
     * effect on return.
     */
    private void defaultstate(){

        if (sp.getBoolean("mkmc",false)){
            findViewById(R.id.mkmcLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.mkmcLayout).setVisibility(View.VISIBLE);
        }
        if (sp.getBoolean("mzmc",false)){
            findViewById(R.id.mzmcLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.mzmcLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("ejmk",false)){
            findViewById(R.id.ejmkLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.ejmkLayout).setVisibility(View.VISIBLE);
        }
        if (sp.getBoolean("sjxm",false)){
            findViewById(R.id.sjxmLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.sjxmLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("sjdh",false)){
            findViewById(R.id.sjdhLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.sjdhLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("pcdh",false)){
            findViewById(R.id.pcdhLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.pcdhLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("cdmc",false)){
            findViewById(R.id.cdmcLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.cdmcLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("bz",false)){
            findViewById(R.id.bzLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.bzLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lists arrive asynchronously, and setDefaultData walks them without null checks.
        // Defaults are therefore reapplied only once all seven are loaded; ejmk is not part of
        // this test.
        if (ghfmc!=null&&khmc!=null&&cdmc!=null&&mzmc!=null&&ch1!=null&&ch2!=null&&shdw!=null)
            setDefaultData();
        defaultstate();
    }

    /**
     * Each request gets its own InitDataHttp tagged with setType, so a response fills the right
     * list whatever order the responses come back in. All seven requests sit inside one try block,
     * so an exception in one of them skips every request after it.
     */
    private void getInitData(){
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            InitDataHttp initDataHttp;
            JsonObject jsonObject;
            // Formats the current moment once and splits it at the space into a date part and a
            // time part. The date and time fields are therefore set before the user touches a
            // picker.
            String[] date_r = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).split(" ");
            date = date_r[0];
            time = date_r[1];
            datepick.setText(date);
            timepick.setText(time);


            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            // The setType tag chooses which list onResult fills. The server-side method is chosen
            // separately by methodType inside the encrypted payload.
            initDataHttp.setType("ghfmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType","1");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data",des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("khmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType","7");
            jsonObject.addProperty("pid","0");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data",des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("mzmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType","3");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data",des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("cdmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType","2");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data",des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("province");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType","5");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data",des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("letter");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType","6");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data",des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            initDataHttp.setType("shdw");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType","8");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data",des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MKZXLR_Aty:336", "参数加密异常!");
        }
    }

    /**
     * Requests the second-level list under the given pid and routes the reply to ejmk. Unlike the
     * other requests, it sends no userId form field.
     */
    private void getEjmkData(String pid){
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            InitDataHttp initDataHttp = new InitDataHttp(this);
            initDataHttp.setType("mkinfo_ej");
            jsonObject.addProperty("methodType","mkinfo_ej");
            jsonObject.addProperty("pid",pid);
            jsonObject.addProperty("typeAndroid","json");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data",des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();
        } catch (Exception e) {
            Log.e("MKZXLR_Aty:389", "加密异常!");
        }
    }

    @Override
    public void onClick(View v) {
        // The pickers open at the current date and time, not at the value already chosen.
        Calendar c = Calendar.getInstance();
        switch (v.getId()){
            case R.id.save:
                // check shows its own toast for the first rule that fails, so nothing is sent.
                if(!check()){
                    return;
                }
                commitData();
                break;
            case R.id.datepick:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The month from the picker is zero-based, hence +1. Nothing is
                        // zero-padded: month 2 and day 5 give a date ending in "-3-5".
                        date = year+"-"+(month+1)+"-"+dayOfMonth;
                        datepick.setText(date);
                    }
                },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.timepick:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Hour 9 and minute 5 give "9:5:00"; the seconds are always "00".
                        time = hourOfDay+":"+minute+":00";
                        timepick.setText(time);
                    }
                },c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),true).show();
                break;
            case R.id.bjmb:
                // Opens the settings screen. On return, onResume reapplies the defaults and the
                // row visibility.
                startActivity(new Intent(this,MkmzSetActivity.class));
                break;

        }
    }

    /**
     * Rules are checked in a fixed order and the first failure wins. Required items are the
     * supplier, the receiving location, the coal type, the receiving unit, the date, the time, the
     * full plate, both weights and a non-zero net weight. The car team and the second-level item
     * are not required.
     */
    private boolean check(){

        if(ghfmc == null || ghfmc_value == null){
            Toast.makeText(MKZXLR_Aty.this,"请选择供应商",Toast.LENGTH_LONG).show();
            return false;
        }
        if(khmc == null || khmc_value == null){
            Toast.makeText(MKZXLR_Aty.this,"请选择收货地点",Toast.LENGTH_LONG).show();
            return false;
        }
        if(mzmc == null || mzmc_value == null){
            Toast.makeText(MKZXLR_Aty.this,"请选择煤种信息",Toast.LENGTH_LONG).show();
            return false;
        }

        //shdw
        if(shdw == null || shdw_value == null){
            Toast.makeText(MKZXLR_Aty.this,"请选择收货单位",Toast.LENGTH_LONG).show();
            return false;
        }

        if(date == null){
            Toast.makeText(MKZXLR_Aty.this,"请选择装车日期",Toast.LENGTH_LONG).show();
            return false;
        }
        if(time == null){
            Toast.makeText(MKZXLR_Aty.this,"请选择装车时间",Toast.LENGTH_LONG).show();
            return false;
        }
        // The plate needs a value in both prefix spinners and non-blank suffix text.
        if(ch1 == null || ch2 == null || ch1_value == null || ch2_value == null || ch3_edittext.getText().toString().trim().equals("")){
            Toast.makeText(MKZXLR_Aty.this,"请录入车号",Toast.LENGTH_LONG).show();
            return false;
        }
        // When the "xzch" flag is on, the trimmed suffix must be exactly 5 characters; for
        // example, "AB12" is rejected.
        if(sp.getBoolean("xzch",false)){//车号须为5位
            if(ch3_edittext.getText().toString().trim().length()!=5){
                Toast.makeText(MKZXLR_Aty.this,"车号非法,请输入正确车号",Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if(yfpz.getText().toString().trim().equals("")){
            Toast.makeText(MKZXLR_Aty.this,"请录入皮重",Toast.LENGTH_LONG).show();
            return false;
        }
        if(yfmz.getText().toString().trim().equals("")){
            Toast.makeText(MKZXLR_Aty.this,"请录入毛重",Toast.LENGTH_LONG).show();
            return false;
        }

        // The watcher writes "0" when the weights can't be parsed or the gross is below the tare,
        // so this check also catches those cases.
        if(Double.valueOf(yfjz.getText().toString().trim())==0){
            Toast.makeText(MKZXLR_Aty.this,"净重不能为0",Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private class Selection implements NiceSpinnerSelection<DataClass>{

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l, DataClass dataClass) {
            switch (adapterView.getId()){
                case R.id.xzgys:
                    ghfmc_position = i;
                    ghfmc_value = dataClass.value;
                    ghfmc_name = dataClass.label;
                    break;
                case R.id.xzejmk:
                    ejmk_position = i;
                    ejmk_value = dataClass.value;
                    ejmk_name = dataClass.label;
                    break;
                case R.id.shdd:
                    khmc_position = i;
                    khmc_value = dataClass.value;
                    khmc_name = dataClass.label;
                    break;
                case R.id.cdmc:
                    cdmc_position = i;
                    cdmc_value = dataClass.value;
                    cdmc_name = dataClass.label;
                    break;
                case R.id.mzmc:
                    mzmc_position = i;
                    mzmc_value = dataClass.value;
                    mzmc_name = dataClass.label;
                    break;
                case R.id.ch1:
                    ch1_position = i;
                    ch1_value = dataClass.value;
                    ch1_name = dataClass.label;
                    break;
                case R.id.ch2:
                    ch2_position = i;
                    ch2_value = dataClass.value;
                    ch2_name = dataClass.label;
                    break;
                case R.id.shdw:
                    shdw_position = i;
                    shdw_value = dataClass.value;
                    shdw_name = dataClass.label;
                    break;
            }
        }
    }

    private class InitDataHttp extends HttpInterface_new{

        /**
         * Local routing tag set through setType. It is separate from the methodType sent inside
         * the request payload.
         */
        private String methodType;
        void setType(String s){
            methodType = s;
        }

        public InitDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS+"/baseInfo/getBaseInfo");
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(methodType+":"+data);
            if(isok){
                // A list is always built. If the JSON is malformed, it holds only the placeholder,
                // so the spinner shows a single blank row.
                List<DataClass> list = handleItemData(data);
                switch (methodType) {
                    case "ghfmc":
                        ghfmc = list;
                        // Moves the entry saved under "pre_ghfmc" to index 1 before attaching, so
                        // the last-used item appears just below the blank row.
                        changeList(ghfmc,sp.getString("pre_ghfmc",null));
                        ghfmc_spinner.attachDataSource(ghfmc);
                        break;
                    case "khmc":
                        khmc = list;
                        changeList(khmc,sp.getString("pre_khmc",null));
                        khmc_spinner.attachDataSource(khmc);
                        break;

                    case "cdmc":
                        cdmc = list;
                        changeList(cdmc,sp.getString("pre_cdmc",null));
                        cdmc_spinner.attachDataSource(cdmc);

                        break;
                    case "mzmc":
                        mzmc = list;
                        changeList(mzmc,sp.getString("pre_mzmc",null));
                        mzmc_spinner.attachDataSource(mzmc);
                        break;
                    case "province":
                        ch1 = list;
                        changeList(ch1,sp.getString("pre_ch1",null));
                        ch1_spinner.attachDataSource(ch1);
                        break;
                    case "letter":
                        ch2 = list;
                        changeList(ch2,sp.getString("pre_ch2",null));
                        ch2_spinner.attachDataSource(ch2);
                        break;
                    case "mkinfo_ej":

                        ejmk = list;
                        changeList(ejmk,sp.getString("pre_ejmk",null));
                        ejmk_spinner.attachDataSource(ejmk);

                        break;
                    case "shdw":
                        shdw = list;
                        // Unlike the other lists, shdw gets no last-used reordering.
                        shdw_spinner.attachDataSource(shdw);
                        break;
                }
                // Any response that arrives after all seven lists exist, such as a later mkinfo_ej
                // reply, runs setDefaultData again. That resets the default-backed spinners over
                // the user's picks.
                if (ghfmc!=null&&khmc!=null&&cdmc!=null&&mzmc!=null&&ch1!=null&&ch2!=null&&shdw!=null)
                    setDefaultData();
            }
        }

        /**
         * Index 0 is the placeholder, with label "" and a null value. Each element of the "data"
         * array then adds one entry from its "label" and "value" strings. A JSONException, such as
         * a missing key, stops the loop and keeps the entries parsed so far.
         */
        private List<DataClass> handleItemData(String json){
            List<DataClass> list = new LinkedList<>();
            list.add(new DataClass("",null,"",""));
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for(int i=0; i<jsonArray.length(); i++){
                    jsonObject = (JSONObject) jsonArray.get(i);
                    list.add(
                            new DataClass(
                                    jsonObject.getString("label"),
                                    jsonObject.getString("value"),
                                    "",
                                    ""
                            )
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * Moves the first entry whose value equals the given value to index 1, shifting the others
     * down. For example, [blank, A, B, C] with "C" becomes [blank, C, A, B]. A null value, no
     * match, or a match already at index 1 leaves the order as it was.
     */
    private void changeList(List<DataClass> list, String value){
        if(value == null){
            return;
        }
        for(int i=0; i<list.size(); i++){
            if(list.get(i).value != null && list.get(i).value.equals(value)){
                DataClass temp = list.get(i);
                list.remove(i);
                list.add(1, temp);
                return;
            }
        }
    }

    /**
     * Reads defaults from the Config.HCID store, not from sp. For each default it selects the
     * first entry whose value matches and mirrors the index, value and label into the fields, so
     * check and commitData treat it like a user pick. A default with no matching entry changes
     * nothing.
     */
    private void setDefaultData(){
        SharedPreferences defaults = getSharedPreferences(Config.HCID, MODE_PRIVATE);
        String default_mk = defaults.getString("default_mk",null),
                default_mz = defaults.getString("default_mz",null),
                default_ch1 = defaults.getString("default_ch1",null),
                default_ch2 = defaults.getString("default_ch2",null),
                default_shdd = defaults.getString("default_shdd",null),
                default_cdmc = defaults.getString("default_cdmc",null),
                default_shdw = defaults.getString("default_shdw",null);


        // Callers check that every list is non-null before calling, because these loops call
        // size() directly.
        if(default_ch1 != null){
            for(int i=0; i<ch1.size(); i++){
                if(ch1.get(i) != null && ch1.get(i).value != null && ch1.get(i).value.equals(default_ch1)){
                    ch1_spinner.setSelectedIndex(i);
                    ch1_position = i;
                    ch1_value = ch1.get(i).value;
                    ch1_name = ch1.get(i).label;
                    break;
                }
            }
        }
        if(default_ch2 != null){
            for(int i=0; i<ch2.size(); i++){
                if(ch2.get(i) != null && ch2.get(i).value != null && ch2.get(i).value.equals(default_ch2)){
                    ch2_spinner.setSelectedIndex(i);
                    ch2_position = i;
                    ch2_value = ch2.get(i).value;
                    ch2_name = ch2.get(i).label;
                    break;
                }
            }
        }
        if(default_mk != null){
            for(int i=0; i<ghfmc.size(); i++){
                if(ghfmc.get(i) != null && ghfmc.get(i).value != null && ghfmc.get(i).value.equals(default_mk)){
                    ghfmc_spinner.setSelectedIndex(i);
                    ghfmc_position = i;
                    ghfmc_value = ghfmc.get(i).value;
                    ghfmc_name = ghfmc.get(i).label;
                    break;
                }
            }
        }
        if(default_mz != null){
            for(int i=0; i<mzmc.size(); i++){
                if(mzmc.get(i) != null && mzmc.get(i).value != null && mzmc.get(i).value.equals(default_mz)){
                    mzmc_spinner.setSelectedIndex(i);
                    mzmc_position = i;
                    mzmc_value = mzmc.get(i).value;
                    mzmc_name = mzmc.get(i).label;
                    break;
                }
            }
        }
        // The receiving-location default is applied only when it is set. The car-team and
        // receiving-unit defaults nested below depend on it, even if no location entry matches.
        if(default_shdd != null){
            for(int i=0; i<khmc.size(); i++){
                if(khmc.get(i) != null && khmc.get(i).value != null && khmc.get(i).value.equals(default_shdd)){
                    khmc_spinner.setSelectedIndex(i);
                    khmc_position = i;
                    khmc_value = khmc.get(i).value;
                    khmc_name = khmc.get(i).label;
                    break;
                }
            }
            // 车队、收货单位的默认值仅在设置了默认收货地点时生效
            if(default_cdmc != null){
                for(int i=0; i<cdmc.size(); i++){
                    if(cdmc.get(i) != null && cdmc.get(i).value != null && cdmc.get(i).value.equals(default_cdmc)){
                        cdmc_spinner.setSelectedIndex(i);
                        cdmc_position = i;
                        cdmc_value = cdmc.get(i).value;
                        cdmc_name = cdmc.get(i).label;
                        break;
                    }
                }
            }
            if(default_shdw != null){
                for(int i=0; i<shdw.size(); i++){
                    if(shdw.get(i) != null && shdw.get(i).value != null && shdw.get(i).value.equals(default_shdw)){
                        shdw_spinner.setSelectedIndex(i);
                        shdw_position = i;
                        shdw_value = shdw.get(i).value;
                        shdw_name = shdw.get(i).label;
                        break;
                    }
                }
            }
        }
    }

    private class CommitHttp extends HttpInterface_new{

        public CommitHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            // Dismissed before any other branch, so a network failure or a JSON error does not
            // leave the dialog showing.
            pd.dismiss();
            if(!isok){
                Toast.makeText(MKZXLR_Aty.this,"网络连接失败",Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                // On success, only the typed fields are cleared. The spinners, the date and the
                // time stay as they are for the next entry, and the net weight is reset to "0"
                // directly.
                if(jsonObject.getBoolean("success")){
                    ch3_edittext.setText("");
                    yfjz.setText("0");
                    yfpz.setText("");
                    yfmz.setText("");
                    sjxm.setText("");
                    sjdh.setText("");
                    pcdh.setText("");
                    bz.setText("");
                    yj.setText("");

                }
                // The server's "msg" is shown whether "success" is true or false. If either key is
                // missing, the JSONException is only printed and no toast appears.
                Toast.makeText(MKZXLR_Aty.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void commitData(){
        try{
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            // The dialog is shown before the payload is built; it is closed in
            // CommitHttp.onResult.
            pd.show();
            CommitHttp commitHttp = new CommitHttp(this);
            commitHttp.setUrl(Config.SERVER_ADDRESS+"/coaltrans/zcdCGSave");
            commitHttp.add("userId",Config.U_ID);
            // The user id is sent as a form field under both "userId" and "userid".
            commitHttp.add("userid",Config.U_ID);
            jsonObject.addProperty("funMenuId","coal_qy_zx");
            jsonObject.addProperty("operType","0");
            jsonObject.addProperty("rkType","4");

            jsonObject.addProperty("driver",sjxm.getText().toString());
            jsonObject.addProperty("driverTel",sjdh.getText().toString());
            jsonObject.addProperty("inputUserName",Config.U_NAME);
            jsonObject.addProperty("inputUserId",Config.U_ID);
            jsonObject.addProperty("pcdNo",pcdh.getText().toString());
            jsonObject.addProperty("coalFieldId",khmc_value);
            jsonObject.addProperty("coalFieldName",khmc_name);
            jsonObject.addProperty("shUnitId",shdw_value);
            jsonObject.addProperty("shUnit",shdw_name);
            jsonObject.addProperty("coalTypeId",mzmc_value);
            jsonObject.addProperty("coalTypeName",mzmc_name);
            jsonObject.addProperty("coalMineId",ghfmc_value);
            jsonObject.addProperty("coalMineName",ghfmc_name);
            // The car team is optional in check, so a null id or name is sent as "".
            jsonObject.addProperty("carTeamId",cdmc_value==null?"":cdmc_value);
            jsonObject.addProperty("carTeamName",cdmc_name==null?"":cdmc_name);
            // Joins the picked date and time with a space. The initial values come from the
            // "yyyy-MM-dd HH:mm:ss" split in getInitData.
            jsonObject.addProperty("zhuangCheDate",date+" "+time);
            // Builds the plate from the labels of the two prefix spinners plus the trimmed,
            // uppercased suffix. For example, labels "X" and "Y" with the suffix " ab123" give
            // "XYAB123".
            jsonObject.addProperty("licensn",ch1_name+ch2_name+ ch3_edittext.getText().toString().trim().toUpperCase());
            // Weights are sent as the displayed strings. The net weight is the watcher's computed
            // text, not a value recalculated here.
            jsonObject.addProperty("jweight",yfjz.getText().toString().trim());
            jsonObject.addProperty("pweight",yfpz.getText().toString().trim());
            jsonObject.addProperty("mweight",yfmz.getText().toString().trim());
            jsonObject.addProperty("remark",bz.getText().toString());
            jsonObject.addProperty("tranPrice",yj.getText().toString().trim());


            jsonObject.addProperty("coalMineSubId","");
            jsonObject.addProperty("checkFlag","0");
            jsonObject.addProperty("daohuoFlag","0");
            // The device's time of submission, separate from the user-chosen loading time in
            // zhuangCheDate.
            jsonObject.addProperty("inputDate",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            commitHttp.add("data",des.encrypt(jsonObject.toString()));
            commitHttp.startHttp();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("MKZXLR_Aty:664", "煤矿直销录入参数加密异常!");
        }

    }

    /**
     * Writes the "pre_" keys that onResult passes to changeList on the next load. Each position
     * must index within its list, since get() is called on it directly.
     */
    private void saveCommitOpt(){
        SharedPreferences.Editor editor = sp.edit();
        if(ghfmc != null && ghfmc.get(ghfmc_position).value != null)
            editor.putString("pre_ghfmc",ghfmc.get(ghfmc_position).value);

        if(ejmk != null && ejmk.get(ejmk_position).value != null)
            editor.putString("pre_ejmk",ejmk.get(ejmk_position).value);

        if(khmc != null && khmc.get(khmc_position).value != null)
            editor.putString("pre_khmc",khmc.get(khmc_position).value);

        if(cdmc != null && cdmc.get(cdmc_position).value != null)
            editor.putString("pre_cdmc",cdmc.get(cdmc_position).value);

        if(mzmc != null && mzmc.get(mzmc_position).value == null)
            editor.putString("pre_mzmc",mzmc.get(mzmc_position).value);

        // The two plate prefixes are stored only as a pair, when both have a non-null value.
        if(ch1 != null && ch2 != null && ch1.get(ch1_position).value != null && ch2.get(ch2_position).value != null){
            editor.putString("pre_ch1",ch1.get(ch1_position).value);
            editor.putString("pre_ch2",ch2.get(ch2_position).value);
        }

        // commit() writes synchronously and returns only after the preferences are stored.
        editor.commit();
    }
}
