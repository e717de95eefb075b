/*
 * Runs a freight-price entry screen: it fills ten drop-down lists, collects text fields plus a
 * date and time, checks the required choices, and posts the record as encrypted JSON. The fixed
 * lists are built locally in getInitData. Supplier, customer, fleet, coal-type and second-level
 * mine lists come from the base-info endpoint through InitDataHttp, whose onResult uses each
 * request's type tag to put the reply into the matching list field and spinner. One Selection
 * listener records position, value and label for every spinner, and picking a price type makes
 * changeYjlx reload the supplier and customer lists. After a successful save, CommitHttp calls
 * saveCommitOpt, which stores the chosen ids so that changeList can move them to second place the
 * next time those lists load.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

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

/**
 * 运价调整
 */
public class YJTZ_Aty extends ParentActivity implements View.OnClickListener {
    /**
     * Each spinner is bound to a view id in init and shares one Selection listener, so the view
     * id, not this field, decides which selection state a pick updates.
     */
    private NiceSpinnerSx cdmc_spinner;//车队
    private NiceSpinnerSx mzmc_spinner;//煤种名称
    private NiceSpinnerSx yjlx_spinner;//运价类型
    private NiceSpinnerSx sfyfjd_spinner;//实付运费精度
    private NiceSpinnerSx kkjejd_spinner;//扣款金额精度
    private NiceSpinnerSx lhlx_spinner;//路耗类型
    private NiceSpinnerSx ghfmc_spinner;//供货方名称(地点)
    private NiceSpinnerSx khmc_spinner;//客户名称(地点)
    private NiceSpinnerSx jsyj_spinner;//结算依据
    private NiceSpinnerSx ejmk_spinner;//二级煤矿


    /**
     * Data sources for the spinners. Every list starts with a blank entry whose value is null, so
     * a null value means nothing chosen. The remote-backed lists stay null until their first
     * successful reply, and check treats a null list as not chosen.
     */
    private List<DataClass> ghfmc;
    private List<DataClass> khmc;
    private List<DataClass> cdmc;
    private List<DataClass> ejmk;
    private List<DataClass> mzmc;
    private List<DataClass> jsyj;
    private List<DataClass> yjlx;
    private List<DataClass> lhlx;
    private List<DataClass> kkjejd;
    private List<DataClass> sfyfjd;

    //供货方名称(地点)
    private String ghfmc_value;
    //二级煤矿
    private String ejmk_value;
    //客户名称(地点)
    private String khmc_value;
    //车队名称
    private String cdmc_value;
    //煤种名称
    private String mzmc_value;
    //结算依据
    private String jsyj_value;
    //运价类型
    private String yjlx_value;
    //路耗类型
    private String lhlx_value;
    //扣款金额精度
    private String kkjejd_value;
    //实付运费精度
    private String sfyfjd_value;
    /**
     * Labels sent with the ids in commitData. They start empty, Selection overwrites them with the
     * picked label, and a supplier or customer reload sets its label back to null.
     */
    private String ghfmc_name = "";
    private String ejmk_name = "";
    private String khmc_name = "";
    private String cdmc_name = "";
    private String mzmc_name = "";
    private String jsyj_name = "";
    private String yjlx_name = "";
    private String lhlx_name = "";
    private String kkjejd_name = "";
    private String sfyfjd_name = "";

    /**
     * Tapping this view opens ZCDFieldset_activity, whose choices defaultstate reads back through
     * the preferences on resume.
     */
    private View bjmb;//编辑模板
    private EditText sjxm;
    private Button datepick;//日期
    private Button timepick;//时间
    private EditText pcdh;
    private EditText yj;//运价
    private EditText bz;//备注
    private Button save;//保存按钮
    private EditText kkbz;//扣款备注
    private EditText lhbz;//路耗备注

    /**
     * Set only by the picker callbacks in onClick; commitData sends a useDate only when both are
     * set.
     */
    private String date;
    private String time;

    /**
     * Index of the current pick within the matching list. saveCommitOpt uses these to look up the
     * id to remember, so each one must stay in step with the list it indexes. The default 0 points
     * at the blank entry.
     */
    private int ghfmc_position;
    private int jsyj_position;
    private int yjlx_position;
    private int lhlx_position;
    private int kkjejd_position;
    private int sfyfjd_position;
    private int ejmk_position;
    private int khmc_position;
    private int cdmc_position;
    private int mzmc_position;
    /**
     * One preferences file holds both the field-visibility flags read by defaultstate and the pre_
     * ids written by saveCommitOpt.
     */
    private SharedPreferences sp;

    /**
     * Shown when a save starts and dismissed in CommitHttp.onResult; setCancelable(false) keeps
     * the user from closing it while the request is pending.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before init looks up views, and init must run before getInitData,
        // which attaches data to the spinners that init assigns.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yjtz_activity);
        init();
        getInitData();

    }

    /**
     * Looks up the views, prepares the progress dialog, and wires one listener to all ten spinners
     * and this activity to the template, date, time and save buttons.
     */
    private void init() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sp = getSharedPreferences("com.solririx.msy", MODE_PRIVATE);

        // A single instance serves every spinner because onItemSelected dispatches on
        // parent.getId().
        Selection selection = new Selection();
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");

        bjmb = findViewById(R.id.bjmb);

        ghfmc_spinner = (NiceSpinnerSx) findViewById(R.id.xzgys);
        khmc_spinner = (NiceSpinnerSx) findViewById(R.id.shdd);
        cdmc_spinner = (NiceSpinnerSx) findViewById(R.id.cdmc);
        mzmc_spinner = (NiceSpinnerSx) findViewById(R.id.mzmc);
        ejmk_spinner = (NiceSpinnerSx) findViewById(R.id.xzejmk);
        jsyj_spinner = (NiceSpinnerSx) findViewById(R.id.jsyj);
        yjlx_spinner = (NiceSpinnerSx) findViewById(R.id.yjlx);
        lhlx_spinner = (NiceSpinnerSx) findViewById(R.id.lhlx);
        kkjejd_spinner = (NiceSpinnerSx) findViewById(R.id.kkjejd);
        sfyfjd_spinner = (NiceSpinnerSx) findViewById(R.id.sfyfjd);

        sjxm = (EditText) findViewById(R.id.sjxm);
        yj = (EditText) findViewById(R.id.yj);
        bz = (EditText) findViewById(R.id.bz);
        pcdh = (EditText) findViewById(R.id.pcdh);
        lhbz = (EditText) findViewById(R.id.lhbz);
        kkbz = (EditText) findViewById(R.id.kkbz);

        // Without this registration a spinner's picks would never reach its _value field, and
        // check would keep reporting that field unselected.
        jsyj_spinner.setSpinnerSelection(selection);
        yjlx_spinner.setSpinnerSelection(selection);
        lhlx_spinner.setSpinnerSelection(selection);
        kkjejd_spinner.setSpinnerSelection(selection);
        sfyfjd_spinner.setSpinnerSelection(selection);
        ghfmc_spinner.setSpinnerSelection(selection);
        ejmk_spinner.setSpinnerSelection(selection);
        khmc_spinner.setSpinnerSelection(selection);
        mzmc_spinner.setSpinnerSelection(selection);
        cdmc_spinner.setSpinnerSelection(selection);

        datepick = (Button) findViewById(R.id.datepick);
        timepick = (Button) findViewById(R.id.timepick);

        bjmb.setOnClickListener(this);
        datepick.setOnClickListener(this);
        timepick.setOnClickListener(this);

        save = (Button) findViewById(R.id.save);

        save.setOnClickListener(this);


    }

    /**
     * 设置布局样式
     * 编辑模板中标记可见性为GONE的布局将不起作用
     */
    private void defaultstate() {
        // A flag is true when the template marks that block hidden. A missing key defaults to
        // false, so every block is shown until the template screen writes flags. For example,
        // mzmc=true hides mzmcLayout and leaves the others shown.
        if (sp.getBoolean("mkmc", false)) {
            findViewById(R.id.mkmcLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.mkmcLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("mzmc", false)) {
            findViewById(R.id.mzmcLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.mzmcLayout).setVisibility(View.VISIBLE);
        }
        if (sp.getBoolean("sjxm", false)) {
            findViewById(R.id.sjxmLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.sjxmLayout).setVisibility(View.VISIBLE);
        }
        if (sp.getBoolean("pcdh", false)) {
            findViewById(R.id.pcdhLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.pcdhLayout).setVisibility(View.VISIBLE);
        }
        if (sp.getBoolean("cdmc", false)) {
            findViewById(R.id.cdmcLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cdmcLayout).setVisibility(View.VISIBLE);
        }
        if (sp.getBoolean("yj", false)) {
            findViewById(R.id.yjLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.yjLayout).setVisibility(View.VISIBLE);

        }
        if (sp.getBoolean("bz", false)) {
            findViewById(R.id.bzLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bzLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 改变运价类型
     * 重新分配供货方名称列表值
     * 和更改收货方名称列表值
     */
    private void changeYjlx(String value) {
        // A null value comes from the blank first entry of the price-type list; the current
        // supplier and customer lists are then left as they are.
        if (value == null) return;
        try {
            // One DESUtil built from Config.INTERFACE_KEY encrypts both payloads below.
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            // Each price type starts two requests, tagged ghfmc and khmc, and the tags route the
            // replies in InitDataHttp.onResult. The supplier request uses methodType 1 for types 0
            // and 3, and 4 with pid 0 for types 1 and 2. The customer request uses 4 for types 0
            // and 2, and 7 for types 1 and 3. Any other value starts nothing.
            switch (value) {
                case "0":
                    JsonObject cgGhfmcParam = new JsonObject();
                    InitDataHttp cgGhfmcHttp = new InitDataHttp(YJTZ_Aty.this);
                    cgGhfmcHttp.setType("ghfmc");
                    // userId is added beside the encrypted data rather than inside it.
                    cgGhfmcHttp.add("userId", Config.U_ID);
                    cgGhfmcParam.addProperty("methodType", "1");
                    cgGhfmcParam.addProperty("dataBaseName", Config.DATABASENAME);
                    cgGhfmcHttp.add("data", des.encrypt(cgGhfmcParam.toString()));
                    cgGhfmcHttp.startHttp();

                    JsonObject cgKhmcParam = new JsonObject();
                    InitDataHttp cgKhmcHttp = new InitDataHttp(YJTZ_Aty.this);
                    cgKhmcHttp.setType("khmc");
                    cgKhmcHttp.add("userId", Config.U_ID);
                    cgKhmcParam.addProperty("methodType", "4");
                    cgKhmcParam.addProperty("dataBaseName", Config.DATABASENAME);
                    cgKhmcParam.addProperty("pid", "0");
                    cgKhmcHttp.add("data", des.encrypt(cgKhmcParam.toString()));
                    cgKhmcHttp.startHttp();
                    break;
                case "1":
                    JsonObject xsGhfmcParam = new JsonObject();
                    InitDataHttp xsGhfmcHttp = new InitDataHttp(YJTZ_Aty.this);
                    xsGhfmcHttp.setType("ghfmc");
                    xsGhfmcHttp.add("userId", Config.U_ID);
                    xsGhfmcParam.addProperty("dataBaseName", Config.DATABASENAME);
                    xsGhfmcParam.addProperty("methodType", "4");
                    xsGhfmcParam.addProperty("pid", "0");
                    xsGhfmcHttp.add("data", des.encrypt(xsGhfmcParam.toString()));
                    xsGhfmcHttp.startHttp();

                    JsonObject xsKhmcParam = new JsonObject();
                    InitDataHttp xsKhmcHttp = new InitDataHttp(YJTZ_Aty.this);
                    xsKhmcHttp.setType("khmc");
                    xsKhmcHttp.add("userId", Config.U_ID);
                    xsKhmcParam.addProperty("methodType", "7");
                    xsKhmcParam.addProperty("pid", "0");
                    xsKhmcParam.addProperty("dataBaseName", Config.DATABASENAME);
                    xsKhmcHttp.add("data", des.encrypt(xsKhmcParam.toString()));
                    xsKhmcHttp.startHttp();
                    break;
                case "2":
                    JsonObject dbGhfmcParam = new JsonObject();
                    InitDataHttp dbHttp = new InitDataHttp(YJTZ_Aty.this);
                    dbHttp.setType("ghfmc");
                    dbHttp.add("userId", Config.U_ID);
                    dbGhfmcParam.addProperty("methodType", "4");
                    dbGhfmcParam.addProperty("pid", "0");
                    dbGhfmcParam.addProperty("dataBaseName",Config.DATABASENAME);
                    dbHttp.add("data", des.encrypt(dbGhfmcParam.toString()));
                    dbHttp.startHttp();

                    // The variable is reused, but it gets a fresh instance, so the supplier
                    // request already started keeps its own object and ghfmc tag.
                    dbHttp = new InitDataHttp(YJTZ_Aty.this);
                    JsonObject dbKhmcParam = new JsonObject();
                    dbHttp.setType("khmc");
                    dbHttp.add("userId", Config.U_ID);
                    dbKhmcParam.addProperty("methodType", "4");
                    dbKhmcParam.addProperty("pid", "0");
                    dbKhmcParam.addProperty("dataBaseName", Config.DATABASENAME);
                    dbHttp.add("data", des.encrypt(dbKhmcParam.toString()));
                    dbHttp.startHttp();

                    break;
                case "3":
                    JsonObject zxGhfmcParam = new JsonObject();
                    InitDataHttp zxGhfmcHttp = new InitDataHttp(YJTZ_Aty.this);
                    zxGhfmcHttp.setType("ghfmc");
                    zxGhfmcHttp.add("userId", Config.U_ID);
                    zxGhfmcParam.addProperty("methodType", "1");
                    zxGhfmcParam.addProperty("dataBaseName", Config.DATABASENAME);
                    zxGhfmcHttp.add("data", des.encrypt(zxGhfmcParam.toString()));
                    zxGhfmcHttp.startHttp();

                    JsonObject zxKhmcParam = new JsonObject();
                    InitDataHttp zxKhmcHttp = new InitDataHttp(YJTZ_Aty.this);
                    zxKhmcHttp.setType("khmc");
                    zxKhmcHttp.add("userId", Config.U_ID);
                    zxKhmcParam.addProperty("methodType", "7");
                    zxKhmcParam.addProperty("pid", "0");
                    zxKhmcParam.addProperty("dataBaseName", Config.DATABASENAME);

                    zxKhmcHttp.add("data", des.encrypt(zxKhmcParam.toString()));
                    zxKhmcHttp.startHttp();

                    break;
            }
        } catch (Exception e) {
            // Any exception, including one from encrypt, ends up here. A request started before
            // the failure has already been sent.
            e.printStackTrace();
            Log.e("=====改变运价类型接口加密异常=====", "改变运价类型接口加密异常!");
        }

    }

    @Override
    protected void onResume() {
        // Visibility is reapplied on every resume, not only at creation, so flags changed in the
        // template screen take effect when the user returns.
        super.onResume();
        defaultstate();
    }


    private void getInitData() {
        // The blank entry with a null value at index 0 makes "nothing chosen" a null _value, which
        // check rejects for the required lists.
        jsyj = new LinkedList<>();
        jsyj.add(new DataClass("", null, "", ""));
        jsyj.add(new DataClass("原发净重", "0", "", ""));
        jsyj.add(new DataClass("收货净重", "1", "", ""));
        jsyj.add(new DataClass("原发净重减扣吨", "2", "", ""));
        jsyj.add(new DataClass("收货净重减扣吨", "3", "", ""));
        jsyj.add(new DataClass("从收货净重和原发净重减最小吨数", "4", "", ""));
        jsyj_spinner.attachDataSource(jsyj);

        // The values 0 to 3 here are the keys that changeYjlx switches on.
        yjlx = new LinkedList<>();
        yjlx.add(new DataClass("", null, "", ""));
        yjlx.add(new DataClass("采购", "0", "", ""));
        yjlx.add(new DataClass("销售", "1", "", ""));
        yjlx.add(new DataClass("调拨", "2", "", ""));
        yjlx.add(new DataClass("直销", "3", "", ""));
        yjlx_spinner.attachDataSource(yjlx);

        lhlx = new LinkedList<>();
        lhlx.add(new DataClass("", null, "", ""));
        lhlx.add(new DataClass("百分比或千分比", "0", "", ""));
        lhlx.add(new DataClass("吨数", "1", "", ""));
        lhlx.add(new DataClass("不计路耗", "2", "", ""));
        lhlx_spinner.attachDataSource(lhlx);

        kkjejd = new LinkedList<>();
        kkjejd.add(new DataClass("", null, "", ""));
        kkjejd.add(new DataClass("小数位四舍五入到个位", "0", "", ""));
        kkjejd.add(new DataClass("小数进位到10位", "1", "", ""));
        kkjejd.add(new DataClass("小数位全抹", "2", "", ""));
        kkjejd.add(new DataClass("保留两位小数", "3", "", ""));
        kkjejd.add(new DataClass("个位10以下全抹", "4", "", ""));
        kkjejd_spinner.attachDataSource(kkjejd);

        sfyfjd = new LinkedList<>();
        sfyfjd.add(new DataClass("", null, "", ""));
        sfyfjd.add(new DataClass("小数位四舍五入到个位", "0", "", ""));
        sfyfjd.add(new DataClass("10位舍9.9元以下", "1", "", ""));
        sfyfjd.add(new DataClass("小数位全抹", "2", "", ""));
        sfyfjd.add(new DataClass("保留两位小数", "3", "", ""));
        sfyfjd_spinner.attachDataSource(sfyfjd);


        // Supplier and customer lists are not requested here; they load once a price type is
        // picked. Each reply to the requests below is matched by its type tag, not by the order of
        // sending.
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);

            JsonObject mzmcParam = new JsonObject();
            InitDataHttp mzmcHttp = new InitDataHttp(YJTZ_Aty.this);
            mzmcHttp.setType("mzmc");
            mzmcHttp.add("userId", Config.U_ID);

            mzmcParam.addProperty("methodType", "3");
            mzmcParam.addProperty("dataBaseName", Config.DATABASENAME);
            mzmcHttp.add("data", des.encrypt(mzmcParam.toString()));
            mzmcHttp.startHttp();

            JsonObject cdmcParam = new JsonObject();
            InitDataHttp cdmcHttp = new InitDataHttp(YJTZ_Aty.this);
            cdmcHttp.setType("cdmc");
            cdmcHttp.add("userId", Config.U_ID);

            cdmcParam.addProperty("methodType", "2");
            cdmcParam.addProperty("dataBaseName", Config.DATABASENAME);
            cdmcHttp.add("data", des.encrypt(cdmcParam.toString()));
            cdmcHttp.startHttp();

            JsonObject provinceParam = new JsonObject();
            InitDataHttp provinceHttp = new InitDataHttp(YJTZ_Aty.this);
            provinceHttp.setType("province");
            provinceHttp.add("userId", Config.U_ID);

            provinceParam.addProperty("methodType", "5");
            provinceParam.addProperty("dataBaseName", Config.DATABASENAME);
            provinceHttp.add("data", des.encrypt(provinceParam.toString()));
            provinceHttp.startHttp();

            JsonObject letterParam = new JsonObject();
            InitDataHttp letterHttp = new InitDataHttp(YJTZ_Aty.this);
            letterHttp.setType("letter");
            letterHttp.add("userId", Config.U_ID);

            letterParam.addProperty("methodType", "6");
            letterParam.addProperty("dataBaseName", Config.DATABASENAME);
            letterHttp.add("data", des.encrypt(letterParam.toString()));
            letterHttp.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("======运价新增接口加密异常======", "运价新增接口加密异常!");
        }

    }

    /**
     * Requests the second-level mine list for the given parent id. The type tag and the payload
     * methodType are both mkinfo_ej, so the reply fills ejmk. Unlike the other requests, this
     * payload carries typeAndroid instead of userId and dataBaseName.
     */
    private void getEjmkData(String pid) {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);

            JsonObject ejmkParam = new JsonObject();
            InitDataHttp ejmkHttp = new InitDataHttp(YJTZ_Aty.this);
            ejmkHttp.setType("mkinfo_ej");
            ejmkParam.addProperty("methodType", "mkinfo_ej");
            ejmkParam.addProperty("pid", pid);
            ejmkParam.addProperty("typeAndroid", "json");
            ejmkHttp.add("data", des.encrypt(ejmkParam.toString()));
            ejmkHttp.startHttp();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("===获取二级煤矿数据接口加密失败!===", "获取二级煤矿数据接口加密失败!");
        }
    }

    @Override
    public void onClick(View v) {
        // The current time seeds both pickers' initial values.
        Calendar c = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.bjmb:
                startActivity(new Intent(YJTZ_Aty.this, ZCDFieldset_activity.class));
                break;
            case R.id.datepick:
                new DatePickerDialog(YJTZ_Aty.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1, and no part is
                        // zero-padded: month index 2 and day 5 end in "-3-5".
                        date = year + "-" + (month + 1) + "-" + dayOfMonth;
                        datepick.setText(date);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.timepick:
                new TimePickerDialog(YJTZ_Aty.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The 24-hour picker (true below) gives unpadded parts and fixed seconds,
                        // so 9:05 becomes "9:5:00".
                        time = hourOfDay + ":" + minute + ":00";
                        timepick.setText(time);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                break;
            case R.id.save:
                // commitData runs only after every required choice passes check.
                if (check()) {
                    commitData();
                }
                break;
        }
    }


    /**
     * 检测有没有必填项未填
     *
     * @return 符合提交要求布尔值
     */
    private boolean check() {
        // The checks run in order and stop at the first failure, so only one message is shown per
        // tap. A list that is null has never received a successful reply. Coal type and price type
        // are not required here; commitData sends "0" when they are unset.
        if (ghfmc == null || ghfmc_value == null) {
            Toast.makeText(this, "请选择供应商", Toast.LENGTH_LONG).show();
            return false;
        } else if (khmc == null || khmc_value == null) {
            Toast.makeText(this, "请选择收货地点", Toast.LENGTH_LONG).show();
            return false;
        } else if (cdmc == null || cdmc_value == null) {
            Toast.makeText(this, "请选择车队", Toast.LENGTH_LONG).show();
            return false;
        } else if (sfyfjd == null || sfyfjd_value == null) {
            Toast.makeText(this, "请选择实付运费精度", Toast.LENGTH_LONG).show();
            return false;
        } else if (kkjejd == null || kkjejd_value == null) {
            Toast.makeText(this, "请选择扣款金额精度", Toast.LENGTH_LONG).show();
            return false;
        } else if (lhlx == null || lhlx_value == null) {
            Toast.makeText(this, "请选择路耗类型", Toast.LENGTH_LONG).show();
            return false;
        } else if (jsyj == null || jsyj_value == null) {
            Toast.makeText(this, "请选择结算依据", Toast.LENGTH_LONG).show();
            return false;
        } else if (yj.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请录入运价", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /**
     * A one-shot request to the base-info endpoint. setType must be called before startHttp,
     * because onResult uses that tag to decide which list the reply replaces.
     */
    private class InitDataHttp extends HttpInterface_new {
        /**
         * Routing tag for the reply; it is separate from the methodType property inside the
         * encrypted payload.
         */
        private String methodType;

        void setType(String type) {
            methodType = type;
        }

        public InitDataHttp(Activity act) {
            super(act);
            // Every instance targets the same base-info URL; only the payload varies.
            setUrl(Config.SERVER_ADDRESS + "/baseInfo/getBaseInfo");
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(methodType + ":" + data);
            // On a failed request nothing is replaced, and the spinners keep their previous data.
            if (isok) {
                List<DataClass> list = handleItemData(data);
                switch (methodType) {
                    //供货方
                    case "ghfmc":
                        ghfmc = list;
                        //把上次提交的选项排到第二位
                        changeList(ghfmc, sp.getString("pre_ghfmc", null));
                        //为控件分配数据源
                        ghfmc_spinner.attachDataSource(ghfmc);
                        // Clearing position, value and name makes check fail until the user picks
                        // again from the new list, so an id from the old list cannot be submitted.
                        // It also keeps saveCommitOpt's index aligned with the new list.
                        ghfmc_position = 0; ghfmc_value = ghfmc_name = null;//新列表显示的是空白首项
                        break;

                    //客户名称(地点)
                    case "khmc":
                        khmc = list;
                        changeList(khmc, sp.getString("pre_khmc", null));
                        khmc_spinner.attachDataSource(khmc);
                        // Same reset for the customer list, for the same reason.
                        khmc_position = 0; khmc_value = khmc_name = null;
                        break;
                    //车队名称
                    case "cdmc":
                        // Fleet and coal-type lists load once, and their selection fields are not
                        // reset here.
                        cdmc = list;
                        changeList(cdmc, sp.getString("pre_cdmc", null));
                        cdmc_spinner.attachDataSource(cdmc);
                        break;
                    //煤种名称
                    case "mzmc":
                        mzmc = list;
                        changeList(mzmc, sp.getString("pre_mzmc", null));
                        mzmc_spinner.attachDataSource(mzmc);
                        break;
                    //二级煤矿
                    case "mkinfo_ej":
                        ejmk = list;
                        changeList(ejmk, sp.getString("pre_ejmk", null));
                        ejmk_spinner.attachDataSource(ejmk);
                        break;
                }
            }
        }

        /**
         * 获取列表数据
         *
         * @param json 数据源
         * @return 处理完成后的列表数据
         */
        private List<DataClass> handleItemData(String json) {
            // The blank head entry is added first. An empty data array yields only that entry. If
            // parsing fails partway, the entries read so far are kept and returned. For example,
            // data [{label:"A",value:"7"}] gives [blank, A/7].
            List<DataClass> list = new LinkedList<>();
            list.add(new DataClass("", null, "", ""));
            try {
                JSONObject jo = new JSONObject(json);
                JSONArray array = jo.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = (JSONObject) array.get(i);
                    list.add(new DataClass(o.getString("label"), o.getString("value"), "", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * 下拉框选中项回调,记录各下拉框的选中位置、值和名称
     */
    private class Selection implements NiceSpinnerSelection<DataClass> {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id, DataClass dataClass) {
            // Picking the blank entry stores a null value and an empty label, which check treats
            // as not chosen.
            switch (parent.getId()) {
                //供货方名称（地点）
                case R.id.xzgys:
                    ghfmc_position = position;
                    ghfmc_value = dataClass.value;
                    ghfmc_name = dataClass.label;
                    break;
                //客户名称（地点）
                case R.id.shdd:
                    khmc_position = position;
                    khmc_value = dataClass.value;
                    khmc_name = dataClass.label;
                    break;
                //车队名称
                case R.id.cdmc:
                    cdmc_position = position;
                    cdmc_value = dataClass.value;
                    cdmc_name = dataClass.label;
                    break;
                //煤种名称
                case R.id.mzmc:
                    mzmc_position = position;
                    mzmc_value = dataClass.value;
                    mzmc_name = dataClass.label;
                    break;
                //二级煤矿名称
                case R.id.xzejmk:
                    ejmk_position = position;
                    ejmk_value = dataClass.value;
                    ejmk_name = dataClass.label;
                    break;
                //结算依据
                case R.id.jsyj:
                    jsyj_position = position;
                    jsyj_value = dataClass.value;
                    jsyj_name = dataClass.label;
                    break;
                //运价类型
                case R.id.yjlx:
                    yjlx_position = position;
                    yjlx_value = dataClass.value;
                    yjlx_name = dataClass.label;
                    // Runs on every price-type pick, so each pick reloads both lists and, through
                    // onResult, clears the current supplier and customer choices.
                    changeYjlx(yjlx_value);
                    break;
                //路耗类型
                case R.id.lhlx:
                    lhlx_position = position;
                    lhlx_value = dataClass.value;
                    lhlx_name = dataClass.label;
                    break;
                //扣款金额精度
                case R.id.kkjejd:
                    kkjejd_position = position;
                    kkjejd_value = dataClass.value;
                    kkjejd_name = dataClass.label;
                    break;
                //实付运费精度
                case R.id.sfyfjd:
                    sfyfjd_position = position;
                    sfyfjd_value = dataClass.value;
                    sfyfjd_name = dataClass.label;
                    break;
            }
        }
    }


    /**
     * 提交装车单录入信息
     */
    private void commitData() {
        // Builds the record from the selection fields and text boxes, encrypts it whole, and posts
        // it to the save endpoint; CommitHttp handles the reply.
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject object = new JsonObject();
            pd.show();
            CommitHttp response = new CommitHttp(YJTZ_Aty.this);
            response.setUrl(Config.SERVER_ADDRESS + "/coaltrans/yunjiaSave");
            //运价类型
            object.addProperty("priceType", yjlx_value == null ? "0" : yjlx_value);
            object.addProperty("fahuoId", ghfmc_value);
            object.addProperty("fahuoName", ghfmc_name);
            object.addProperty("shouhuoId", khmc_value);
            object.addProperty("shouhuoName", khmc_name);
            object.addProperty("mtMateriel.id", mzmc_value == null ? "0" : mzmc_value);
            object.addProperty("coalTypeName", mzmc_name);
            object.addProperty("mtCarteam.id", cdmc_value);
            object.addProperty("carTeamName", cdmc_name);
            //运价
            object.addProperty("currPrice", yj.getText().toString().trim());
            // Date and time are joined by one space, for example "…-3-5 9:5:00"; if either picker
            // was never used, an empty string is sent.
            object.addProperty("useDate", (date == null || time == null ? "" : date + " " + time));
            object.addProperty("yfLuhao", lhbz.getText().toString().trim());
            object.addProperty("inforCost", sjxm.getText().toString().trim());
            object.addProperty("daohuoQx", pcdh.getText().toString().trim());
            //路耗类型
            object.addProperty("yfLuhaoType", lhlx_value == null ? "0" : lhlx_value);
            //结算依据
            object.addProperty("yfjsType", jsyj_value == null ? "0" : jsyj_value);
            //备注
            object.addProperty("remarks", bz.getText().toString());
            // These three flags are always sent as "0" by this screen.
            object.addProperty("isStop", "0");
            object.addProperty("status", "0");
            object.addProperty("checkFlag", "0");
            //扣款备注
            object.addProperty("kkbz", kkbz.getText().toString().trim());
            //扣款金额精度
            object.addProperty("kouKuanJd", kkjejd_value == null ? "0" : kkjejd_value);
            //实付运费精度
            object.addProperty("transMoneyJd", sfyfjd_value == null ? "0" : sfyfjd_value);

            // The whole object is encrypted into the single data parameter; no userId is added for
            // this request.
            object.addProperty("dataBaseName", Config.DATABASENAME);
            response.add("data", des.encrypt(object.toString()));
            response.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("===提交装车单录入信息加密失败===", "提交装车单录入信息加密失败");
        }
    }

    /**
     * 改变数据源顺序
     *
     * @param list  要改变顺序的数据源
     * @param value 要排到第二位的值
     */
    private void changeList(List<DataClass> list, String value) {
        // Moves the first entry whose value equals the stored id to index 1, right after the blank
        // head, and keeps the other entries in order. For example, [blank, A/5, B/9, C/2] with
        // value "2" becomes [blank, C/2, A/5, B/9]. A null stored id or no match leaves the list
        // unchanged, and the blank entry is skipped because its value is null.
        if (value == null) return;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).value != null)
                if (  list.get(i).value.equals(value)) {
                    DataClass temp = list.get(i);
                    list.remove(i);
                    list.add(1, temp);
                    return;
                }
        }

    }


    /**
     * 用于提交装车单录入信息到后台
     */
    private class CommitHttp extends HttpInterface_new {
        /**
         * The URL is set by the caller; commitData points it at the save endpoint.
         */
        public CommitHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            // The progress dialog is dismissed first, whatever the outcome, so the screen is
            // usable again.
            pd.dismiss();
            if (isok) {
                try {
                    JSONObject jo = new JSONObject(data);
                    // The server's msg is shown whether the save succeeded or not, but the choices
                    // are remembered only when success is true. A reply that isn't valid JSON
                    // shows no message.
                    if (jo.getBoolean("success"))
                        saveCommitOpt();
                    Toast.makeText(YJTZ_Aty.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else
            {
                Toast.makeText(YJTZ_Aty.this, "网络连接失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 保存当次提交的选择项,供下次提交时做第一个显示选项
     */
    private void saveCommitOpt() {
        // Turns each stored position back into an id in its current list. A position on the blank
        // entry has a null value, so nothing is written for it and the previously saved id stays.
        SharedPreferences.Editor edit = sp.edit();
        if (ghfmc != null && ghfmc.get(ghfmc_position).value != null)
            edit.putString("pre_ghfmc", ghfmc.get(ghfmc_position).value);
        if (ejmk != null && ejmk.get(ejmk_position).value != null)
            edit.putString("pre_ejmk", ejmk.get(ejmk_position).value);
        if (khmc != null && khmc.get(khmc_position).value != null)
            edit.putString("pre_khmc", khmc.get(khmc_position).value);
        if (cdmc != null && cdmc.get(cdmc_position).value != null)
            edit.putString("pre_cdmc", cdmc.get(cdmc_position).value);
        if (mzmc != null && mzmc.get(mzmc_position).value != null)
            edit.putString("pre_mzmc", mzmc.get(mzmc_position).value);

        // commit writes the preferences synchronously before the method returns.
        edit.commit();

    }
}
