/*
 * Shows one load record chosen by the "id" extra and lets the user enter receipt details for it.
 * init shows a non-cancelable progress dialog and calls getDefaultData; GetDefaultData.onResult
 * dismisses the dialog and fills read-only text views from the first object of the reply array.
 * The date and time buttons store their picks in the date and time fields. Save runs check and
 * then commitData, which sends the entered values; CommitHttp.onResult shows the server's msg,
 * sets result code 1 and closes the screen.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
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

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

public class XSLRinfo_Aty extends ParentActivity implements View.OnClickListener {
    private TextView gys, ejmk, shdd, mzmc, tmdh, sjxm, pcdh, cdmc, zcsj, ch, yfjz, yj;
    private EditText bz, shjz, kouzhong;
    private Button datepick, timepick, save;
    /**
     * date and time stay null until the user picks them; check refuses to save while either is
     * null.
     */
    private String id, date, time, ml_jltype;
    /**
     * The progress dialog is shared by the load and the commit: each shows it before its request
     * and its onResult dismisses it.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xsinfo_activity);
        init();
    }

    private void init() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        // Shown before the load request, so the form is blocked until GetDefaultData.onResult
        // runs.
        pd.show();
        id = getIntent().getStringExtra("id");
        ml_jltype = getIntent().getStringExtra("ml_jltype");
        gys = (TextView) findViewById(R.id.gys);
        ejmk = (TextView) findViewById(R.id.ejmk);
        shdd = (TextView) findViewById(R.id.shdd);
        mzmc = (TextView) findViewById(R.id.mzmc);
        tmdh = (TextView) findViewById(R.id.tmdh);
        sjxm = (TextView) findViewById(R.id.sjxm);
        pcdh = (TextView) findViewById(R.id.pcdh);
        cdmc = (TextView) findViewById(R.id.cdmc);
        zcsj = (TextView) findViewById(R.id.zcsj);
        ch = (TextView) findViewById(R.id.ch);
        yfjz = (TextView) findViewById(R.id.yfjz);
        yj = (TextView) findViewById(R.id.yj);
        bz = (EditText) findViewById(R.id.bz);
        datepick = (Button) findViewById(R.id.datepick);
        timepick = (Button) findViewById(R.id.timepick);
        shjz = (EditText) findViewById(R.id.shjz);
        kouzhong = (EditText) findViewById(R.id.kouzhong);

        datepick.setOnClickListener(this);
        timepick.setOnClickListener(this);
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);
        getDefaultData();
    }

    /**
     * The record id and dataBaseName are encrypted with DESUtil into the "data" parameter, and
     * userid is sent in plain form.
     */
    private void getDefaultData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            HttpInterface_new http = new GetDefaultData(this);
            http.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcd");
            http.add("userid", Config.U_ID);
            jsonObject.addProperty("id", id);
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            http.add("data", des.encrypt(jsonObject.toString()));
            http.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("===XSLRinfo_Aty:107===", "销售管理回单录入加密异常!");
        }
    }

    private class GetDefaultData extends HttpInterface_new {
        public GetDefaultData(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            // The dialog is dismissed first, so it closes on success, on network failure and on a
            // parse error alike.
            pd.dismiss();
            if (!isok) {
                Toast.makeText(XSLRinfo_Aty.this, "网络错误", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Only the first element of the reply array is read; an empty array or a missing
                // key throws JSONException and shows the parse-error toast.
                JSONObject jsonObject = new JSONArray(data).getJSONObject(0);
                gys.setText(jsonObject.getString("coalMineName"));
                shdd.setText(jsonObject.getString("coalFieldName"));
                mzmc.setText(jsonObject.getString("coalTypeName"));
                sjxm.setText(jsonObject.getString("driver"));
                pcdh.setText(jsonObject.getString("pcdNo"));
                cdmc.setText(jsonObject.getString("carTeamName"));
                zcsj.setText(jsonObject.getString("zhuangCheDate"));
                ch.setText(jsonObject.getString("licensn"));
                yfjz.setText(jsonObject.getString("jweight"));
                yj.setText(jsonObject.getString("tranPrice"));
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(XSLRinfo_Aty.this, "数据解析异常", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Calendar c = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.datepick:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based, hence the +1; values are not
                        // zero-padded, so month index 2 and day 5 give "-3-5".
                        date = year + "-" + (month + 1) + "-" + dayOfMonth;
                        datepick.setText(date);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.timepick:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Minutes are not padded and seconds are fixed at 00, so 9:05 becomes
                        // "9:5:00".
                        time = hourOfDay + ":" + minute + ":00";
                        timepick.setText(time);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                break;
            case R.id.save:
                // Nothing is sent unless check passes, which guarantees date, time and net weight
                // are set.
                if (check()) {
                    commitData();
                }
                break;
        }
    }

    /**
     * Sends the receipt for record id: the combined date and time, the trimmed net weight and
     * deduction, and the remark as typed, encrypted into "data" the same way as the load request.
     */
    private void commitData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            pd.show();
            CommitHttp commitHttp = new CommitHttp(this);
            commitHttp.setUrl(Config.SERVER_ADDRESS + "/coaltrans/transOutSave");
            jsonObject.addProperty("id", id);
            commitHttp.add("userid", Config.U_ID);
            // The user id is sent under both userid and userId.
            commitHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("funMenuId", "coal_qy_xs");
            jsonObject.addProperty("operType", "1");
            // Joins the picked date and time with a space, for example "…-3-5 9:5:00".
            jsonObject.addProperty("ruChangDate", date + " " + time);
            jsonObject.addProperty("rcJweight", shjz.getText().toString().trim());
            // The deduction is trimmed but not validated, so it may be sent empty.
            jsonObject.addProperty("kouDun", kouzhong.getText().toString().trim());
            jsonObject.addProperty("remark", bz.getText().toString());
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            commitHttp.add("data", des.encrypt(jsonObject.toString()));
            commitHttp.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("=====XSLRinfo_Aty=====", "装车单回单录入接口加密失败!");
        }
    }

    private class CommitHttp extends HttpInterface_new {
        public CommitHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            if (!isok) {
                Toast.makeText(XSLRinfo_Aty.this, "网络连接失败", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                Toast.makeText(XSLRinfo_Aty.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                // Runs for any reply that carries a msg key, whatever that message says; result
                // code 1 tells the caller the screen closed after a commit reply.
                setResult(1);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(XSLRinfo_Aty.this, "数据解析异常", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, so at most one toast is shown: date and
     * time first, then a non-blank net weight.
     */
    private boolean check() {
        if (date == null || time == null) {
            Toast.makeText(this, "请选择收货时间", Toast.LENGTH_LONG).show();
            return false;
        }
        if (shjz.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请录入收货净重", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
