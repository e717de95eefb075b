/*
 * Builds a form for one record whose id comes from the launching Intent. It fills the form's
 * dropdowns from several lookup requests, then loads the stored record and preselects the matching
 * entries. On save it validates the form and posts the whole record as one encrypted JSON string.
 * The dropdown lists and the chosen value/label fields are shared state. They are written by the
 * HTTP callbacks and by Selection, and read by check() and commitData(). Loading the record
 * depends on the lookup lists being present, because it maps stored ids back to list positions.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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

/**
 * Every server call in this screen uses an inner HttpInterface_new subclass whose onResult writes
 * back into the fields below.
 */
public class MKZXBJ_Aty extends ParentActivity implements View.OnClickListener {
    /**
     * Each list stays null until its lookup response succeeds. Once filled, element 0 is always
     * the placeholder from handleItemData, so real server entries start at index 1.
     */
    private List<DataClass> ghfmc; //供货方名称数据集
    private List<DataClass> khmc;//客户名称数据集
    private List<DataClass> mzmc; //煤种名称数据集
    private List<DataClass> cdmc; //车队名称数据集
    private List<DataClass> ch1;  //车号
    private List<DataClass> ch2;
    private List<DataClass> ejmk; //二级煤矿数据集
    private List<DataClass> shdw; //收货单位数据集
    /**
     * Spinner index of the current choice, set together with the matching _value and _name fields.
     * They are written by Selection on user picks and by GetDefaultData when prefilling.
     */
    private int ghfmc_position; //各数据集选中位置
    private int khmc_position;
    private int mzmc_position;
    private int cdmc_position;
    private int ch1_position;
    private int ch2_position;
    private int ejmk_position;
    private int shdw_position;
    /**
     * Server id of the current choice. It is null when nothing is picked or the placeholder (index
     * 0) is picked, and check() treats null as "not selected".
     */
    private String ghfmc_value; //供货方value
    private String khmc_value;
    private String mzmc_value;
    private String cdmc_value;
    private String ejmk_value;
    private String ch1_value;
    private String ch2_value;
    private String shdw_value;
    /**
     * Display label of the current choice. It is sent alongside the id as the *Name fields in
     * commitData(); for the plate parts it forms the licence string.
     */
    private String ghfmc_name; //供货方汉字
    private String khmc_name;
    private String mzmc_name;
    private String cdmc_name;
    private String ejmk_name;
    private String ch1_name;
    private String ch2_name;
    private String shdw_name;
    private Button save;
    private NiceSpinnerSx ghfmc_spinner;
    private NiceSpinnerSx khmc_spinner;
    private NiceSpinnerSx mzmc_spinner;
    private NiceSpinnerSx cdmc_spinner;
    private NiceSpinnerSx ejmk_spinner;
    private NiceSpinnerSx ch1_spinner;
    private NiceSpinnerSx ch2_spinner;
    private NiceSpinnerSx shdw_spinner;
    private EditText bz;  // 备注
    private EditText pcdh;  // 批次单号
    /**
     * Net weight is never typed by the user. ChangeText recomputes it from the tare and gross
     * fields, and GetDefaultData overwrites it with the stored value.
     */
    private TextView yfjz; // 净重
    private EditText yfmz;
    private EditText yfpz;
    private Button datepick;
    private Button timepick;
    private EditText ch3_edittext;
    private EditText sjxm; //司机姓名
    private EditText sjdh;//司机电话
    private EditText yj; //运价
    private String ml_jltype;//类型标识
    /**
     * Record key from the Intent. It is sent both when loading the record and when saving it, so
     * the server edits this record.
     */
    private String id;
    private ProgressDialog pd;

    /**
     * Both are null until picked or loaded, and check() rejects the form while either is null.
     * commitData() joins them with a space.
     */
    private String date;
    private String time;

    /**
     * Opened in init(). Its boolean flags hide optional layouts in defaultstate() and switch on
     * the plate-length rule in check().
     */
    private SharedPreferences sp;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkzxbj_activity);
        init();
    }

    /**
     * Views and spinner listeners are wired before getInitData() runs, because the lookup
     * callbacks attach data straight to the spinners. sp is read first because defaultstate() and
     * check() depend on it.
     */
    private void init(){
        sp = getSharedPreferences(Config.PREFS,MODE_PRIVATE);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The dialog cannot be cancelled by the user. It is shown in commitData() and closed only
        // by CommitHttp.onResult.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");

        id = this.getIntent().getStringExtra("id");
        ml_jltype = this.getIntent().getStringExtra("ml_jltype");
        // One Selection instance serves all eight spinners; it tells them apart by the spinner's
        // view id.
        NiceSpinnerSelection selection = new Selection();
        ghfmc_spinner = findViewById(R.id.xzgys); //供货方
        khmc_spinner =  findViewById(R.id.shdd); //客户名称
        cdmc_spinner = findViewById(R.id.cdmc); //车队名称
        shdw_spinner = findViewById(R.id.shdw);//收货单位
        mzmc_spinner = findViewById(R.id.mzmc); //煤种名称
        ejmk_spinner = findViewById(R.id.xzejmk); //二级煤矿
        ch1_spinner = findViewById(R.id.ch1);   //车牌号
        ch2_spinner = findViewById(R.id.ch2);
        ch3_edittext = findViewById(R.id.ch3);
        sjxm = findViewById(R.id.sjxm);
        sjdh = findViewById(R.id.sjdh);

        yfjz =  findViewById(R.id.yfjz);  // 净重
        yfpz =  findViewById(R.id.yfpz);
        yfmz =  findViewById(R.id.yfmz);
        // One watcher is shared by both weight fields. It reads both fields on every change, so it
        // does not matter which field changed.
        ChangeText changeText = new ChangeText();
        yfpz.addTextChangedListener(changeText);
        yfmz.addTextChangedListener(changeText);
        yj= findViewById(R.id.yj); //运价
        bz = findViewById(R.id.bz); //备注

        pcdh = findViewById(R.id.pcdh); //批次单号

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
        datepick.setOnClickListener(this);
        timepick.setOnClickListener(this);

        save = (Button)findViewById(R.id.save);
        save.setOnClickListener(this);


        defaultstate();

        getInitData();
    }

    @Override
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        switch (view.getId()) {
            case R.id.datepick:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence month+1. Parts are not
                        // zero-padded, so month index 0 gives "1".
                        date = year+"-"+(month+1)+"-"+dayOfMonth;
                        datepick.setText(date);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.timepick:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Not zero-padded either: hour 9, minute 5 gives "9:5:00".
                        time = hourOfDay+":"+minute+":00";
                        timepick.setText(time);
                    }
                },calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                break;
            case R.id.save:
                // The save request is sent only when every validation step passes.
                if(check()){
                    commitData();
                }
                break;
        }
    }

    /**
     * Steps run in a fixed order; the first failure shows its own message and stops. A null list
     * means that lookup never arrived, and a null value means the placeholder is still chosen. The
     * car team, second-level mine, driver, remark and batch fields are not checked.
     */
    private boolean check(){
        if(ghfmc==null||ghfmc_value==null){
            Toast.makeText(MKZXBJ_Aty.this,"请选择供应商",Toast.LENGTH_LONG).show();
            return false;
        }
        if(khmc==null||khmc_value==null){
            Toast.makeText(MKZXBJ_Aty.this,"请选择收货地点",Toast.LENGTH_LONG).show();
            return false;
        }
        if(mzmc==null||mzmc_value==null){
            Toast.makeText(MKZXBJ_Aty.this,"请选择煤种信息",Toast.LENGTH_LONG).show();
            return false;
        }
        if(shdw==null||shdw_value==null){
            Toast.makeText(MKZXBJ_Aty.this,"请选择收货单位",Toast.LENGTH_LONG).show();
            return false;
        }
        if(date==null){
            Toast.makeText(MKZXBJ_Aty.this,"请选择装车日期",Toast.LENGTH_LONG).show();
            return false;
        }
        if(time==null){
            Toast.makeText(MKZXBJ_Aty.this,"请选择装车时间",Toast.LENGTH_LONG).show();
            return false;
        }
        // A plate needs both dropdown parts chosen and a non-blank typed remainder.
        if(ch1==null||ch2==null||ch1_value==null||ch2_value==null||ch3_edittext.getText().toString().trim().equals("")){
            Toast.makeText(MKZXBJ_Aty.this,"请录入车号",Toast.LENGTH_LONG).show();
            return false;
        }
        // When the "xzch" preference is true, the typed remainder must be exactly 5 characters
        // after trimming. For example, "AB123" passes and "AB12" fails.
        if(sp.getBoolean("xzch",false)){
            if(ch3_edittext.getText().toString().trim().length()!=5){
                Toast.makeText(MKZXBJ_Aty.this,"车号非法,请输入正确车号",Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if(yfpz.getText().toString().trim().equals("")){
            Toast.makeText(MKZXBJ_Aty.this,"请录入皮重",Toast.LENGTH_LONG).show();
            return false;
        }
        if(yfmz.getText().toString().trim().equals("")){
            Toast.makeText(MKZXBJ_Aty.this,"请录入毛重",Toast.LENGTH_LONG).show();
            return false;
        }
        // This relies on ChangeText having written a number here. It writes "0" whenever the
        // weights are missing, not numeric, or give a negative result.
        if(Double.valueOf(yfjz.getText().toString().trim())==0){
            Toast.makeText(MKZXBJ_Aty.this,"净重不能为0",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     *提交数据
     * */
    private void commitData(){
        // The dialog is shown before the request is built, and only CommitHttp.onResult closes it.
        try{
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            pd.show();
            CommitHttp commitHttp = new CommitHttp(MKZXBJ_Aty.this);
            commitHttp.setUrl(Config.SERVER_ADDRESS+"/coaltrans/zcdCGSave");

            // Fields go into the JSON body, which is encrypted as a whole. userId/userid are sent
            // as separate plain request parameters.
            jsonObject.addProperty("id",id);
            commitHttp.add("userId",Config.U_ID);
            commitHttp.add("userid",Config.U_ID);
            jsonObject.addProperty("funMenuId","coal_qy_zx");
            jsonObject.addProperty("operType","1");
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

            // The car team is optional, so a missing choice is sent as an empty string rather than
            // null.
            jsonObject.addProperty("carTeamId",cdmc_value==null?"":cdmc_value);
            jsonObject.addProperty("carTeamName",cdmc_name==null?"":cdmc_name);

            // Joined as "<date> <time>". GetDefaultData splits a stored value back apart on this
            // same space.
            jsonObject.addProperty("zhuangCheDate",date+" "+time);
            // Plate = first-part label + second-part label + the uppercased remainder. For
            // example, labels "X" and "Y" with "ab123" typed give "XYAB123".
            jsonObject.addProperty("licensn",ch1_name+ch2_name+ch3_edittext.getText().toString().trim().toUpperCase());

            jsonObject.addProperty("jweight",yfjz.getText().toString().trim());
            jsonObject.addProperty("pweight",yfpz.getText().toString().trim());
            jsonObject.addProperty("mweight",yfmz.getText().toString().trim());
            jsonObject.addProperty("remark",bz.getText().toString());
            jsonObject.addProperty("tranPrice",yj.getText().toString().trim());

            jsonObject.addProperty("coalMineSubId","");
            jsonObject.addProperty("checkFlag","0");
            jsonObject.addProperty("daohuoFlag","0");

            // Stamped with the device's current local time when saving.
            jsonObject.addProperty("inputDate",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);

            // The JSON is encrypted with Config.INTERFACE_KEY and sent as the single "data"
            // parameter.
            commitHttp.add("data",des.encrypt(jsonObject.toString()));
            commitHttp.startHttp();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("MKZXBJ_Aty:344","煤矿直销编辑参数加密失败!");
        }
    }

    /**
     * 获取初始化数据
     */
    private void getInitData() {
        // Seven lookups are started one after another, each on a new InitDataHttp tagged with
        // setType. The tag, not call order, decides which list a response fills. If encryption
        // throws, the remaining lookups are not started.
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            InitDataHttp initDataHttp;
            JsonObject jsonObject;

            // The methodType in the body is the server's lookup code; the setType tag is only the
            // local switch key in onResult.
            initDataHttp = new InitDataHttp(MKZXBJ_Aty.this);  //获取供货方名称数据
            jsonObject = new JsonObject();
            initDataHttp.setType("ghfmc");
            initDataHttp.add("userId", Config.U_ID); //userId
            jsonObject.addProperty("methodType","1"); //methodType固定值
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString())); //data
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(MKZXBJ_Aty.this);  //获取客户名称数据
            jsonObject = new JsonObject();
            initDataHttp.setType("khmc");
            initDataHttp.add("userId",Config.U_ID);
            jsonObject.addProperty("methodType","7");
            // pid "0" is sent only with this lookup.
            jsonObject.addProperty("pid","0");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(MKZXBJ_Aty.this);  //获取煤种名称数据
            jsonObject = new JsonObject();
            initDataHttp.setType("mzmc");
            initDataHttp.add("userId",Config.U_ID);
            jsonObject.addProperty("methodType","3");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(MKZXBJ_Aty.this);  //获取车队名称数据
            jsonObject = new JsonObject();
            initDataHttp.setType("cdmc");
            initDataHttp.add("userId",Config.U_ID);
            jsonObject.addProperty("methodType","2");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            // Province and letter lists become ch1 and ch2, the first two plate parts.
            initDataHttp = new InitDataHttp(MKZXBJ_Aty.this);  //获取省份简称数据
            jsonObject = new JsonObject();
            initDataHttp.setType("province");
            initDataHttp.add("userId",Config.U_ID);
            jsonObject.addProperty("methodType","5");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(MKZXBJ_Aty.this);  //获取省份简称后面的字母
            jsonObject = new JsonObject();
            initDataHttp.setType("letter");
            initDataHttp.add("userId",Config.U_ID);
            jsonObject.addProperty("methodType","6");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(MKZXBJ_Aty.this);  //获取收货单位数据
            jsonObject = new JsonObject();
            initDataHttp.setType("shdw");
            initDataHttp.add("userId",Config.U_ID);
            jsonObject.addProperty("methodType","8");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取二级煤矿数据
     * */
    private void getEjmkData(String pid){
        // Fetches the second-level mine list for a parent id. The response arrives tagged
        // "mkinfo_ej" and fills ejmk.
        try{
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            InitDataHttp initDataHttp = new InitDataHttp(MKZXBJ_Aty.this);
            initDataHttp.setType("mkinfo_ej");

            jsonObject.addProperty("methodType","mkinfo_ej");
            jsonObject.addProperty("pid",pid);
            jsonObject.addProperty("typeAndroid","json");
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取默认数据
     * */
    private void getDefaultData(){
        // Loads the stored record for id, using the same rkType "4" as the save request.
        // GetDefaultData then fills the form from it.
        try{
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();

            HttpInterface_new http = new GetDefaultData(MKZXBJ_Aty.this);
            http.setUrl(Config.SERVER_ADDRESS+"/coaltrans/zcd");

            jsonObject.addProperty("rkType","4");
            jsonObject.addProperty("id",id);
            http.add("userid",Config.U_ID);
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            http.add("data",des.encrypt(jsonObject.toString()));
            http.startHttp();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A true preference hides the matching layout. A missing key reads as false, so every layout
     * shows by default.
     */
    private void defaultstate(){
        if(sp.getBoolean("mkmc",false)){
            findViewById(R.id.mkmcLayout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.mkmcLayout).setVisibility(View.VISIBLE);
        }
        if(sp.getBoolean("mzmc",false)){
            findViewById(R.id.mzmcLayout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.mzmcLayout).setVisibility(View.VISIBLE);
        }

        if(sp.getBoolean("ejmk",false)){
            findViewById(R.id.ejmkLayout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ejmkLayout).setVisibility(View.VISIBLE);
        }

        if(sp.getBoolean("sjxm",false)){
            findViewById(R.id.sjxmLayout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.sjxmLayout).setVisibility(View.VISIBLE);
        }

        if(sp.getBoolean("sjdh",false)){
            findViewById(R.id.sjdhLayout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.sjdhLayout).setVisibility(View.VISIBLE);
        }

        if(sp.getBoolean("pcdh",false)){
            findViewById(R.id.pcdhLayout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.pcdhLayout).setVisibility(View.VISIBLE);
        }

        if(sp.getBoolean("cdmc",false)){
            findViewById(R.id.cdmcLayout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.cdmcLayout).setVisibility(View.VISIBLE);
        }

        if(sp.getBoolean("bz",false)){
            findViewById(R.id.bzLayout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.bzLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the save response.
     */
    private class CommitHttp extends HttpInterface_new{
        public CommitHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(data);
            // The dialog is closed before isok is checked, so it clears on both success and
            // failure.
            pd.dismiss();
            if(!isok){
                Toast.makeText(MKZXBJ_Aty.this,"网络连接失败",Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Shows the server's "msg" text. If the reply is not JSON with a "msg", the error
                // is only printed.
                Toast.makeText(MKZXBJ_Aty.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Prefills the form from the first element of the returned JSON array. It maps stored ids back
     * to positions in the lookup lists, so it needs those lists non-null, which InitDataHttp
     * ensures before calling getDefaultData().
     */
    private class GetDefaultData extends HttpInterface_new{
        public GetDefaultData(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(data);
            if(!isok){
                Toast.makeText(MKZXBJ_Aty.this,"网络错误",Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONArray(data).getJSONObject(0);

                // The car team is matched by id or by name, unlike the other lists. The null check
                // skips the placeholder at index 0.
                for (int i=0,length = cdmc.size();i<length;i++){
                    if(cdmc.get(i).value!=null&&(cdmc.get(i).value.equals(jsonObject.getString("carTeamId"))||
                            cdmc.get(i).label.equals(jsonObject.getString("carTeamName")))){
                        cdmc_spinner.setSelectedIndex(i);
                        cdmc_position = i;
                        cdmc_name = cdmc.get(cdmc_position).label;
                        cdmc_value = cdmc.get(cdmc_position).value;
                        break;
                    }
                }

                // In each loop the first match wins. If no entry matches, that spinner and its
                // fields keep their prior state.
                for (int i=0,length = ghfmc.size();i<length;i++){
                    if(ghfmc.get(i).value!=null&&ghfmc.get(i).value.equals(jsonObject.getString("coalMineId"))){
                        ghfmc_spinner.setSelectedIndex(i);
                        ghfmc_position = i;
                        ghfmc_name = ghfmc.get(ghfmc_position).label;
                        ghfmc_value = ghfmc.get(ghfmc_position).value;
                        break;
                    }
                }

                for (int i=0,length = khmc.size();i<length;i++){
                    if(khmc.get(i).value!=null&&khmc.get(i).value.equals(jsonObject.getString("coalFieldId"))){
                        khmc_spinner.setSelectedIndex(i);
                        khmc_position = i;
                        khmc_name = khmc.get(khmc_position).label;
                        khmc_value = khmc.get(khmc_position).value;
                        break;
                    }
                }

                for (int i=0,length = mzmc.size();i<length;i++){
                    if(mzmc.get(i).value!=null&&mzmc.get(i).value.equals(jsonObject.getString("coalTypeId"))){
                        mzmc_spinner.setSelectedIndex(i);
                        mzmc_position = i;
                        mzmc_name = mzmc.get(mzmc_position).label;
                        mzmc_value = mzmc.get(mzmc_position).value;
                        break;
                    }
                }

                for (int i=0,length = shdw.size();i<length;i++){
                    if(shdw.get(i).value!=null&&shdw.get(i).value.equals(jsonObject.getString("shUnitId"))){
                        shdw_spinner.setSelectedIndex(i);
                        shdw_position = i;
                        shdw_name = shdw.get(shdw_position).label;
                        shdw_value = shdw.get(shdw_position).value;
                        break;
                    }
                }

                // Plates longer than 3 characters are split by position: character 0 goes to the
                // first spinner, character 1 to the second, and the rest to the text field. For
                // example, "XYAB123" gives "X", "Y" and "AB123". The two parts are matched by
                // label.
                String cheHao = jsonObject.getString("licensn");
                if(cheHao.length()>3){
                    String ch1 = cheHao.substring(0,1);
                    String ch2 = cheHao.substring(1,2);
                    String ch3 = cheHao.substring(2);
                    for (int i=0,length = MKZXBJ_Aty.this.ch1.size();i<length;i++){
                        if(MKZXBJ_Aty.this.ch1.get(i).label.equals(ch1)){
                            ch1_spinner.setSelectedIndex(i);
                            ch1_position = i;
                            ch1_name = MKZXBJ_Aty.this.ch1.get(ch1_position).label;
                            ch1_value = MKZXBJ_Aty.this.ch1.get(ch1_position).value;
                            break;
                        }
                    }

                    for (int i=0,length = MKZXBJ_Aty.this.ch2.size();i<length;i++){
                        if(MKZXBJ_Aty.this.ch2.get(i).label.equals(ch2)){
                            ch2_spinner.setSelectedIndex(i);
                            ch2_position = i;
                            ch2_name = MKZXBJ_Aty.this.ch2.get(ch2_position).label;
                            ch2_value = MKZXBJ_Aty.this.ch2.get(ch2_position).value;
                            break;
                        }
                    }

                    ch3_edittext.setText(ch3);
                }

                // The stored value is split on its first space into date and time, mirroring how
                // commitData() joins them.
                String[] date_r = jsonObject.getString("zhuangCheDate").split(" ");
                date = date_r[0];
                time = date_r[1];
                datepick.setText(date);
                timepick.setText(time);
                // Setting tare and gross fires ChangeText, which recomputes net weight. The stored
                // jweight is set after both, so it replaces the computed value.
                yfpz.setText(jsonObject.getString("pweight"));
                yfmz.setText(jsonObject.getString("mweight"));
                yfjz.setText(jsonObject.getString("jweight"));

                bz.setText(jsonObject.getString("remark"));
                pcdh.setText(jsonObject.getString("pcdNo"));
                sjxm.setText(jsonObject.getString("driver"));
                yj.setText(jsonObject.getString("tranPrice"));
                sjdh.setText(jsonObject.getString("driverTel"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化数据HTTP
     */
    private class InitDataHttp extends HttpInterface_new {

        /**
         * Local tag naming which list this response fills; it is set by setType before startHttp.
         */
        private String methodType;

        void setType(String type) {
            methodType = type;
        }

        public InitDataHttp(Activity act) {
            super(act);
            // Every lookup goes to the same base-info endpoint; only the encrypted body differs.
            setUrl(Config.SERVER_ADDRESS+"/baseInfo/getBaseInfo");  //设置接口地址
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(methodType+":"+data);
            if (isok) {
                // The list is parsed before the switch. A tag with no matching case is parsed and
                // then dropped.
                List<DataClass> list = handleItemData(data);
                switch (methodType) {
                    case  "ghfmc":      //供货方信息
                        ghfmc = list;
                        ghfmc_spinner.attachDataSource(ghfmc);
                        break;
                    case "khmc":
                        khmc = list;
                        khmc_spinner.attachDataSource(khmc);
                        break;
                    case "mzmc":
                        mzmc = list;
                        mzmc_spinner.attachDataSource(mzmc);
                        break;
                    case "cdmc":
                        cdmc = list;
                        cdmc_spinner.attachDataSource(cdmc);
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

                // 所有基础数据加载完成后再加载默认数据
                if(ghfmc==null||khmc==null||cdmc==null||mzmc==null||ch1==null||ch2==null||shdw==null){
                    return;
                }
                getDefaultData();
            }
        }

        /**
         * Builds a spinner list from {"data":[{"label":..,"value":..},...]}. A placeholder with
         * label "" and null value always comes first. Two server items give a list of 3. If
         * parsing fails, the entries parsed so far are kept, so the list is never null and the
         * onResult check still counts it as loaded.
         */
        private List<DataClass> handleItemData(String json) {
            List<DataClass> list = new LinkedList<>();
            list.add(new DataClass("", null, "", ""));
            try {
                JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    list.add(new DataClass(jsonObject.getString("label"), jsonObject.getString("value"), "", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * 选择事件
     */
    private class Selection implements NiceSpinnerSelection<DataClass> {

        /**
         * Copies the picked item's value and label into the fields for the spinner with that view
         * id. Picking the placeholder stores a null value, which check() rejects.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id,DataClass data) {
            switch (parent.getId()) {
                case R.id.xzgys:
                    ghfmc_position = position;
                    ghfmc_value = data.value;
                    ghfmc_name = data.label;
                    break;
                case R.id.shdd:
                    khmc_position = position;
                    khmc_value = data.value;
                    khmc_name = data.label;
                    break;
                case R.id.mzmc:
                    mzmc_position = position;
                    mzmc_value = data.value;
                    mzmc_name = data.label;
                    break;
                case R.id.cdmc:
                    cdmc_position = position;
                    cdmc_value = data.value;
                    cdmc_name = data.label;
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
            }
        }
    }

    /**
     * 皮重/毛重文本修改
     */
    private class ChangeText implements TextWatcher {
        /**
         * Only onTextChanged does work; the other two callbacks are required by TextWatcher.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are parsed on each change. If either is empty or not numeric, the
            // exception path shows "0". A negative result from MKZXLR_Aty.sub(mz, pz) is also
            // shown as "0"; otherwise its result is shown as is.
            try{
                double pz = Double.valueOf(yfpz.getText().toString());
                double mz = Double.valueOf(yfmz.getText().toString());
                if(MKZXLR_Aty.sub(mz,pz)<0){
                    yfjz.setText("0");
                }else {
                    yfjz.setText(String.valueOf(MKZXLR_Aty.sub(mz,pz)));
                }
            }catch (Exception e){
                yfjz.setText("0");
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
