/*
 * Loads a record's current pricing data and lets the user submit a new price, deduction standard
 * and start time for it. init shows a blocking dialog, binds the views and calls getDefaultData,
 * which posts a DES-encrypted JSON body to /coaltrans/yunjia; GetDefaultData fills the read-only
 * views and keeps carTeamId. The date and time pickers fill the date and time fields. Save runs
 * check and then commitData, which encrypts the edited values together with carTeamId and posts
 * them to /coaltrans/advance. CommitHttp closes the screen when the server reports success.
 * carTeamId is only set after the first reply parses, so a save before that sends it as JSON null.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

public class YJTJ_Aty extends ParentActivity implements View.OnClickListener{
    private TextView gys;
    private TextView ejmk;
    private TextView shdd;
    private TextView mzmc;
    private TextView tmdh;
    private TextView sjxm;
    private TextView pcdh;
    private TextView cdmc;
    private TextView zcsj;
    private TextView ch;
    private TextView yfjz;
    private TextView yj;
    private TextView bz;
    /**
     * Both stay null until picked; check refuses to save while either is null.
     */
    private String date,time;
    private EditText zdjg;//指定价格
    private EditText zdkkbz;//指定扣款标准
    /**
     * The buttons also display the chosen date and time after a pick.
     */
    private Button datepick,timepick;
    private String id;
    private ProgressDialog pd;
    private TextView enddate;
    /**
     * Filled from the load reply and sent back unchanged by commitData.
     */
    private String carTeamId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjtj_activity);
        init();
    }

    private void init(){
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The same dialog is shown again by commitData; each response handler dismisses it first.
        pd=new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        pd.show();
        id=getIntent().getStringExtra("id");

        gys = (TextView) findViewById(R.id.gys);
        ejmk = (TextView) findViewById(R.id.ejmk);
        shdd = (TextView) findViewById(R.id.shdd);//收货单位
        mzmc = (TextView) findViewById(R.id.mzmc);
        tmdh = (TextView) findViewById(R.id.tmdh);//煤种名称
        sjxm = (TextView) findViewById(R.id.sjxm);
        pcdh = (TextView) findViewById(R.id.pcdh);
        cdmc = (TextView) findViewById(R.id.cdmc);
        zcsj = (TextView) findViewById(R.id.zcsj);
        ch = (TextView) findViewById(R.id.ch);
        yfjz = (TextView) findViewById(R.id.yfjz);
        yj = (TextView) findViewById(R.id.yj);
        bz = (TextView) findViewById(R.id.bz);
        zdjg=(EditText) findViewById(R.id.zdjg);//指定价格
        zdkkbz=(EditText) findViewById(R.id.zdkkbz);//指定扣款标准
        enddate=(TextView) findViewById(R.id.enddate);

        datepick=(Button) findViewById(R.id.datepick);
        timepick=(Button) findViewById(R.id.timepick);

        datepick.setOnClickListener(this);
        timepick.setOnClickListener(this);

        findViewById(R.id.save).setOnClickListener(this);
        getDefaultData();
    }

    /**
     * The id and database name are serialised to JSON, encrypted with Config.INTERFACE_KEY and
     * sent as the single "data" parameter. If encryption throws, the error is only logged and no
     * request starts, so no onResult call dismisses the dialog.
     */
    private void getDefaultData(){
        try {
            HttpInterface_new httpInterface=new GetDefaultData(this);
            DESUtil des=new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("id",id);
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            httpInterface.setUrl(Config.SERVER_ADDRESS+"/coaltrans/yunjia");
            httpInterface.add("data",des.encrypt(jsonObject.toString()));
            httpInterface.startHttp();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("====YJTJ_Aty:117====","获取基础数据加密失败!");
        }
    }

    @Override
    public void onClick(View v) {
        // The current date and time seed the pickers' initial values.
        Calendar c = Calendar.getInstance();
        switch (v.getId()){
            case R.id.datepick:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence +1; fields are not zero-padded,
                        // so month index 2, day 5 of year Y gives "Y-3-5".
                        date=year+"-"+(month+1)+"-"+dayOfMonth;
                        datepick.setText(date);
                    }
                },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.timepick:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // 24-hour picker, no padding and seconds fixed, e.g. 9:05 becomes
                        // "9:5:00".
                        time=hourOfDay+":"+minute+":"+"00";
                        timepick.setText(time);
                    }
                },c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),true).show();
                break;
            case R.id.save:
                // commitData runs only when all three checks pass.
                if(check()){
                    commitData();
                }
                break;
        }
    }

    /**
     * Checks run in this order and only the first failure is reported. Only an exactly empty
     * string is rejected, so whitespace passes.
     */
    private boolean check(){
        if(zdjg.getText().toString().equals("")){
            Toast.makeText(this,"请填写指定价格",Toast.LENGTH_LONG).show();
            return false;
        }else if(zdkkbz.getText().toString().equals("")){
            Toast.makeText(this,"请填写指定扣款标准",Toast.LENGTH_LONG).show();
            return false;
        }else if(date==null || time==null){
            Toast.makeText(this,"请选择启用时间",Toast.LENGTH_LONG).show();
            return false;
        }else{
            return true;
        }
    }

    private void commitData(){
        try {
            DESUtil des=new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject=new JsonObject();
            // Shown before the request is built so the screen blocks until CommitHttp answers.
            pd.show();
            HttpInterface_new httpInterface=new CommitHttp(this);
            httpInterface.setUrl(Config.SERVER_ADDRESS+"/coaltrans/advance");
            jsonObject.addProperty("id",id);
            jsonObject.addProperty("itemPrice",zdjg.getText().toString());
            jsonObject.addProperty("pointKkbz",zdkkbz.getText().toString());
            SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // SimpleDateFormat is lenient by default and accepts the unpadded fields, e.g. "Y-3-5
            // 9:5:00"; the text is read in the device's default time zone and sent as epoch
            // milliseconds. A parse or encryption failure is only logged, and the dialog shown
            // above stays up.
            jsonObject.addProperty("useDateNew",sf.parse(date+" "+time).getTime());
            // Taken from the load reply; Gson stores a null value as JSON null.
            jsonObject.addProperty("carTeamId",carTeamId);
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            httpInterface.add("data",des.encrypt(jsonObject.toString()));
            httpInterface.startHttp();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("====YJTJ_Aty:162====","调价接口加密异常!");
        }
    }

    private class GetDefaultData extends HttpInterface_new{
        public GetDefaultData(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            if(!isok){
                Toast.makeText(YJTJ_Aty.this, "网络错误", Toast.LENGTH_LONG).show();
                return ;
            }
            try {
                // org.json returns a JSON null as the text "null"; the optional fields below
                // compare against that text and show an empty string instead.
                JSONObject jsonObject=new JSONArray(data).getJSONObject(0);
                gys.setText(jsonObject.getString("strPriceType"));
                ejmk.setText(jsonObject.getString("fahuoName"));
                shdd.setText(jsonObject.getString("shouhuoName"));
                mzmc.setText(jsonObject.getString("carTeamName"));
                tmdh.setText(jsonObject.getString("coalTypeName"));
                sjxm.setText(jsonObject.getString("inforCost").equals("null")?"":jsonObject.getString("inforCost"));
                pcdh.setText(jsonObject.getString("strYfLuhaoType"));
                cdmc.setText(jsonObject.getString("yfLuhao").equals("null")?"":jsonObject.getString("yfLuhao"));
                zcsj.setText(jsonObject.getString("kkbz").equals("null")?"":jsonObject.getString("kkbz"));
                ch.setText(jsonObject.getString("daohuoQx").equals("null")?"":jsonObject.getString("daohuoQx"));
                yfjz.setText(jsonObject.getString("strYfjsType"));
                yj.setText(jsonObject.getString("useDate"));
                enddate.setText(jsonObject.getString("endDate"));
                bz.setText(jsonObject.getString("currPrice"));

                // Set last, so a missing earlier key throws first and leaves carTeamId null. Parse
                // errors here are only printed, with no toast.
                carTeamId=jsonObject.getString("carTeamId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class CommitHttp extends HttpInterface_new{

        public CommitHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            // A body of exactly "false" is handled like a network failure; any other body must be
            // an object with a boolean "success".
            if(!isok || data.equals("false")){
                Toast.makeText(YJTJ_Aty.this,"网络错误",Toast.LENGTH_LONG).show();
                return ;
            }
            try {
                // On success the screen closes; on failure it stays open so the user can save
                // again. A JSONException is only printed.
                if(new JSONObject(data).getBoolean("success")){
                    Toast.makeText(YJTJ_Aty.this,"保存成功",Toast.LENGTH_LONG).show();
                    YJTJ_Aty.this.finish();
                }else{
                    Toast.makeText(YJTJ_Aty.this,"保存失败",Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
