/*
 * A form screen for editing one stored loading record, identified by the "id" intent extra. On
 * start it wires the views, hides optional rows according to stored preferences, and fires eight
 * lookup requests to the base-info endpoint. Each response fills one dropdown list. Once all eight
 * lists are non-null, the saved record is fetched and its values are preselected in the dropdowns
 * and copied into the text fields. Photos or files can be attached; each attachment becomes a
 * thumbnail in fileLayout and is tagged with its server key once the upload succeeds. Saving
 * validates the form, DES-encrypts a JSON payload built from the shared name/value/position fields
 * and posts it.
 */
package com.solririx.msy.Aty;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.Capture.CaptureUtils;
import com.solririx.msy.Tool.Http.CallBack.HttpResultCallBack;
import com.solririx.msy.Tool.Http.HttpFilesInterface;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.map.demo.overlay.ColourfulPolylineActivity;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.angmarch.views.NiceSpinnerSelection;
import org.angmarch.views.NiceSpinnerSx;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import utills.DESUtil;

public class ZCDBJ_Aty extends ParentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private NiceSpinnerSx ghfmc_spinner,cdmc_spinner,mzmc_spinner,ch1_spinner,ch2_spinner,cllx_spinner,ejmk_spinner,shdw_spinner;
    private EditText khmc_edittext;
    private Button datepick,timepick,save;
    /**
     * Each lookup keeps a list, a selected label (_name), a selected value (_value) and a selected
     * index (_position). The index starts at 0, which points at the "请选择" placeholder that heads
     * every list built by handleItemData.
     */
    private List<DataClass> ghfmc,cdmc,khmc,mzmc,ch1,ch2,cllx,ejmk,shdw;
    /**
     * These are written by Selection when the user picks an item, and by GetDefaultData when the
     * saved record is matched. commitData reads them, so a field nobody wrote is still null at
     * save time.
     */
    private String ghfmc_name,ghfmc_value,cdmc_name,cdmc_value,mzmc_name,mzmc_value,cllx_name,cllx_value,ch1_name,ch1_value,ch2_name,ch2_value,khmc_name,khmc_value,ejmk_name,ejmk_value,shdw_name,shdw_value;
    private int ghfmc_position,cdmc_position,khmc_position,mzmc_position,ch1_position,ch2_position,cllx_position,ejmk_position,shdw_position;
    /**
     * date and time come from the pickers or from the record's loadingDate; check rejects a save
     * while either is null. licensn holds the full plate text from the loaded record and stays
     * null until that record arrives.
     */
    private String date,time,licensn;
    private String id;
    private ProgressDialog pd;
    private EditText sjxm,sjdh,pcdh,yfjz,bz,yj,ch3_edittext;

    private SharedPreferences sp;

    private String ml_jltype;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcdbj_activity);
        init();
    }

    /**
     * Order matters here: sp must be assigned before defaultstate reads it, and every spinner has
     * its selection listener attached before getInitData starts the requests that fill them.
     */
    private void init() {
        sp = getSharedPreferences("com.solririx.msy", MODE_PRIVATE);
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
        // id picks which record getDefaultData loads and is sent back unchanged in the save
        // payload, so the save targets the same record.
        id = getIntent().getStringExtra("id");
        ml_jltype = getIntent().getStringExtra("ml_jltype");
        // One listener instance serves all the spinners; it tells them apart by the parent view
        // id.
        NiceSpinnerSelection selection = new Selection();
        ghfmc_spinner = findViewById(R.id.xzgys);
        khmc_edittext = findViewById(R.id.shdd);
        cdmc_spinner = findViewById(R.id.cdmc);
        shdw_spinner = findViewById(R.id.shdw);
        mzmc_spinner = findViewById(R.id.mzmc);
        ejmk_spinner = findViewById(R.id.xzejmk);
        ch1_spinner = findViewById(R.id.ch1);
        ch2_spinner = findViewById(R.id.ch2);
        cllx_spinner = findViewById(R.id.cllx);
        ch3_edittext = findViewById(R.id.ch3);
        sjxm=findViewById(R.id.sjxm);
        sjdh=findViewById(R.id.sjdh);
        yfjz=findViewById(R.id.yfjz);
        yj=findViewById(R.id.yj);
        bz=findViewById(R.id.bz);
        pcdh=findViewById(R.id.pcdh);
        selectFile = findViewById(R.id.selectFile);
        fileLayout = findViewById(R.id.fileLayout);
        selectFile.setOnClickListener(new SelectFileClick());
        ghfmc_spinner.setSpinnerSelection(selection);
        ejmk_spinner.setSpinnerSelection(selection);
        khmc_edittext.setText(khmc_name = Config.HCNAME);//收货地点是本货场
        khmc_value = Config.YARDID;
        mzmc_spinner.setSpinnerSelection(selection);
        cdmc_spinner.setSpinnerSelection(selection);
        ch1_spinner.setSpinnerSelection(selection);
        ch2_spinner.setSpinnerSelection(selection);
        cllx_spinner.setSpinnerSelection(selection);
        shdw_spinner.setSpinnerSelection(selection);
        datepick=findViewById(R.id.datepick);
        timepick=findViewById(R.id.timepick);
        datepick.setOnClickListener(this);
        timepick.setOnClickListener(this);
        save=findViewById(R.id.save);
        save.setOnClickListener(this);
        // defaultstate runs before any data loads, so hidden rows never flash visible while
        // lookups are pending.
        defaultstate();
        getInitData();
        // The map button is shown only when the config flag is set, but its click listener is
        // attached either way.
        if (Config.QY_ZCD_GPS){
            findViewById(R.id.qy_zcd_gps).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.qy_zcd_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ZCDBJ_Aty.this, ColourfulPolylineActivity.class);
                // licensn is null if the button is pressed before the record has loaded, so the
                // map screen then receives no plate.
                intent.putExtra("licensn",licensn);
                startActivity(intent);
            }
        });
    }

    /**
     * This runs automatically after request code 1 is granted. The camera itself is opened from
     * onPermissionsGranted instead.
     */
    @AfterPermissionGranted(1)
    private void permissionOk() {
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Any grant opens the camera with result request code 2, which onActivityResult handles as
        // a camera capture.
        CaptureUtils.openCapture(this,"com.solririx.keshang.fileprovider",2);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A plain denial does nothing; the toast appears only when at least one permission is
        // permanently denied, since asking again would have no effect.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast("摄像头或权限被拒绝,无法使用拍照");
        }
    }

    /**
     * Both pickers open on the current date or time from c. Their results are kept as strings and
     * are not combined until commitData.
     */
    @Override
    public void onClick(View v) {
        Calendar c = Calendar.getInstance();
        switch (v.getId()){
            case R.id.datepick:
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker month is zero-based, hence the +1. Nothing is zero-padded:
                        // month index 2 and day 7 give "-3-7" after the year.
                        date = year + "-" + (month + 1) + "-" + dayOfMonth;
                        datepick.setText(date);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.timepick:
                TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Seconds are fixed at 00 and nothing is padded: hour 8, minute 5 gives
                        // "8:5:00".
                        time = hourOfDay + ":" + minute + ":00";
                        timepick.setText(time);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                timePickerDialog.show();
                break;
            case R.id.save:
                // commitData runs only when every check passes; the first failing rule shows its
                // toast and stops.
                if (check())
                    commitData();
                break;
        }
        
    }

    /**
     * Rules are tested in a fixed order and only the first failure is reported. A list that never
     * loaded counts as not selected. A position of 0 fails because the placeholder's value is the
     * empty string.
     */
    private boolean check() {
        if (ghfmc==null||StringUtils.isEmpty(ghfmc.get(ghfmc_position).value)){
            Toast.makeText(ZCDBJ_Aty.this,"请选择供应商",Toast.LENGTH_LONG).show();
            return false;
        }else if (mzmc==null||StringUtils.isEmpty(mzmc.get(mzmc_position).value)){
            Toast.makeText(ZCDBJ_Aty.this,"请选择煤种信息",Toast.LENGTH_LONG).show();
            return false;
        }else if (date==null){
            Toast.makeText(ZCDBJ_Aty.this,"请选择装车日期",Toast.LENGTH_LONG).show();
            return false;
        }else if (cllx==null||StringUtils.isEmpty(cllx.get(cllx_position).value)){
            Toast.makeText(ZCDBJ_Aty.this,"请选择车辆类型",Toast.LENGTH_LONG).show();
            return false;
        }else if (time==null){
            Toast.makeText(ZCDBJ_Aty.this,"请选择装车时间",Toast.LENGTH_LONG).show();
            return false;
        }else if (ch1 == null || ch2 == null || StringUtils.isEmpty(ch1.get(ch1_position).value) || StringUtils.isEmpty(ch2.get(ch2_position).value) || ch3_edittext.getText().toString().trim().equals("")) {
            Toast.makeText(ZCDBJ_Aty.this, "请录入车号", Toast.LENGTH_LONG).show();
            return false;
        }else if ((sp.getBoolean("xzch", false) && ch3_edittext.getText().toString().trim().length()!=5)){
            Toast.makeText(ZCDBJ_Aty.this, "车号非法,请输入正确车号", Toast.LENGTH_LONG).show();
            return false;
        }else if (yfjz.getText().toString().trim().equals("")){
            Toast.makeText(ZCDBJ_Aty.this, "请录入原发净重", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Only userId, userid, yardCode, yardId and the encrypted data string go out as plain request
     * parameters. Every record field goes inside the DES-encrypted JSON.
     */
    private void commitData() {

        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            pd.show();
            CommitHttp commitHttp = new CommitHttp(this);
            commitHttp.setUrl(Config.SERVER_ADDRESS+"/coaltrans/zcdSave");
            StringBuilder sb = new StringBuilder();
            // Only thumbnails whose upload succeeded carry a tag, so untagged children are
            // skipped.
            for (int i = 0; i < fileLayout.getChildCount(); i++) {
                String filekey = (String) fileLayout.getChildAt(i).getTag();
                if (filekey == null) continue;//上传失败或未完成的附件没有文件id
                sb.append(filekey).append(",");
            }
            // The joined keys end in a trailing comma that is cut off: tags "a" and "b" give
            // "a,b,", then "a,b". With no tagged children an empty string is sent instead.
            if (sb.length()!=0){
                jsonObject.addProperty("fileIds", sb.toString().substring(0, sb.length() - 1));
            }else {
                jsonObject.addProperty("fileIds", "");
            }
            jsonObject.addProperty("id",id);
            // The user id is sent twice, once under each spelling of the key.
            commitHttp.add("userId",Config.U_ID);
            commitHttp.add("userid",Config.U_ID);
            commitHttp.add("yardCode", Config.HCID);
            commitHttp.add("yardId",Config.YARDID);
            jsonObject.addProperty("funMenuId","coal_qy_zcd");
            jsonObject.addProperty("operType","0");
            jsonObject.addProperty("rkType", "5");

            jsonObject.addProperty("driverName",sjxm.getText().toString());
            jsonObject.addProperty("driverTelephone",sjdh.getText().toString());

            jsonObject.addProperty("carType",cllx_value);
            jsonObject.addProperty("inputUserName",Config.U_NAME);
            jsonObject.addProperty("inputUserId",Config.U_ID);
            jsonObject.addProperty("poundNumber",pcdh.getText().toString());

            jsonObject.addProperty("coalFieldId",khmc_value);
            jsonObject.addProperty("coalFieldName",khmc_name);
            jsonObject.addProperty("shUnitId",shdw_value);
            jsonObject.addProperty("shUnit",shdw_name);
            jsonObject.addProperty("materielId",mzmc_value);
            jsonObject.addProperty("materielName",mzmc_name);
            jsonObject.addProperty("supplierId",ghfmc_value);
            jsonObject.addProperty("supplierName",ghfmc_name);
            // The carrier is the only dropdown here defaulted to an empty string, because check
            // does not require it and it may never have been chosen.
            jsonObject.addProperty("carrierUnitId",cdmc_value == null ? "" : cdmc_value);
            jsonObject.addProperty("carrierUnitName",cdmc_name == null ? "" : cdmc_name);
            // This rejoins the two picker strings with one space. GetDefaultData splits on that
            // same space when it loads a record.
            jsonObject.addProperty("loadingDate",date + " " + time);
            jsonObject.addProperty("yardCodeName",Config.HCNAME);
            // The plate is rebuilt by concatenating both dropdown labels with the trimmed,
            // upper-cased tail, so a tail typed as "ab123" is sent as "AB123".
            jsonObject.addProperty("vehicleNumber",ch1_name + ch2_name + ch3_edittext.getText().toString().trim().toUpperCase());
            jsonObject.addProperty("jWeight",yfjz.getText().toString().trim());
            jsonObject.addProperty("remark",bz.getText().toString());
            jsonObject.addProperty("checkFlag","0");
            jsonObject.addProperty("arrivalState","0");
            jsonObject.addProperty("companyId", Config.COMPANYID);

            // The whole JSON is encrypted as one string with the configured interface key. If
            // encryption throws, the catch below only logs the error.
            commitHttp.add("data", des.encrypt(jsonObject.toString()));
            commitHttp.startHttp();
            
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZCDBJ_Aty:416", "修改装车单录入信息参数加密失败!");
        }
    }
    /**
     * Handles the save response. A reachable server's "msg" is shown whatever its content, and the
     * screen stays open afterwards.
     */
    private class CommitHttp extends HttpInterface_new{

        public CommitHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(data);
            // The dialog is dismissed before the result is inspected, so it closes on both success
            // and failure.
            pd.dismiss();
            if(isok){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // If the body is not JSON or has no "msg", the exception is only printed and
                    // no message is shown.
                    Toast.makeText(ZCDBJ_Aty.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(ZCDBJ_Aty.this,"网络连接失败",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Eight independent requests go to the same endpoint, each with its own methodType and result
     * type. Their responses may arrive in any order; InitDataHttp.onResult sorts them out by type.
     */
    private void getInitData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            InitDataHttp initDataHttp = new InitDataHttp(this);
            JsonObject jsonObject = new JsonObject();
            // The type must be set on the instance before startHttp, because onResult uses it to
            // decide which list the response fills.
            initDataHttp.setType("ghfmc");
            initDataHttp.add("userId",Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId",Config.YARDID);
            jsonObject.addProperty("methodType","1");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            // A fresh instance is needed for each request since the type and parameters live on
            // the instance.
            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("khmc");
            initDataHttp.add("userId",Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId",Config.YARDID);
            jsonObject.addProperty("methodType","4");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            jsonObject.addProperty("pid","0");
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("mzmc");
            initDataHttp.add("userId",Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId",Config.YARDID);
            jsonObject.addProperty("methodType","3");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("cdmc");
            initDataHttp.add("userId",Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId",Config.YARDID);
            jsonObject.addProperty("methodType","2");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            // The province and letter lookups, which fill the two plate dropdowns, send no
            // companyId, unlike the other six.
            initDataHttp.setType("province");
            initDataHttp.add("userId",Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId",Config.YARDID);
            jsonObject.addProperty("methodType","5");
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("letter");
            initDataHttp.add("userId",Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId",Config.YARDID);
            jsonObject.addProperty("methodType","6");
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("cllx");
            initDataHttp.add("userId",Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId",Config.YARDID);
            jsonObject.addProperty("methodType","9");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("shdw");
            initDataHttp.add("userId",Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId",Config.YARDID);
            jsonObject.addProperty("methodType","8");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZCDGJ_Aty:477", "参数加密失败!");
        }

    }

    /**
     * Each instance fetches one lookup list from the base-info endpoint. Its methodType field
     * holds the result type set by setType, not the numeric code sent inside the encrypted data.
     */
    private class InitDataHttp extends HttpInterface_new{
        private String methodType;
        void setType(String type){
            this.methodType = type;
        }

        public InitDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS+"/baseInfo/getBaseInfo");
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(methodType+":"+data);
            if (isok){
                // A failed request leaves the matching list null. A successful one always yields a
                // non-null list, because handleItemData returns at least the placeholder.
                List<DataClass> list = handleItemData(data);
                switch (methodType){
                    case "ghfmc":{
                        ghfmc = list;
                        ghfmc_spinner.attachDataSource(ghfmc);
                        break;
                    }
                    // This list is stored but not attached to any view, because the receiving
                    // place is shown as fixed text set in init.
                    case "khmc":{
                        khmc = list;
                        break;
                    }
                    case "cdmc":{
                        cdmc = list;
                        cdmc_spinner.attachDataSource(cdmc);
                        break;
                    }
                    case "cllx":{
                        cllx = list;
                        cllx_spinner.attachDataSource(cllx);
                        break;
                    }
                    case "mzmc":{
                        mzmc = list;
                        mzmc_spinner.attachDataSource(mzmc);
                        break;
                    }
                    case "province":{
                        ch1 = list;
                        ch1_spinner.attachDataSource(ch1);
                        break;
                    }
                    case "letter":{
                        ch2 = list;
                        ch2_spinner.attachDataSource(ch2);
                        break;
                    }
                    case "mkinfo_ej":{
                        ejmk = list;
                        ejmk_spinner.attachDataSource(ejmk);
                        break;
                    }
                    case "shdw":{
                        shdw = list;
                        shdw_spinner.attachDataSource(shdw);
                        break;
                    }
                }
                // Load the saved record once the base lists are available
                if (ghfmc != null
                        && khmc != null
                        && cdmc != null
                        && mzmc != null
                        && ch1 != null
                        && ch2 != null
                        && shdw != null
                        && cllx != null){
                    // Each list is assigned once, so only the last of the eight responses sees
                    // them all non-null, and the record is requested once. If any lookup fails,
                    // its list stays null and the record is never loaded.
                    getDefaultData();
                }
            }
        }
        /**
         * Builds the list from the response's "data" array of label/value objects, with a
         * placeholder first. On malformed JSON the error is only printed and the list keeps
         * whatever was parsed so far, at minimum the placeholder.
         */
        private List<DataClass> handleItemData(String data) {
            List<DataClass> list = new LinkedList<>();
            // The placeholder's empty value is what makes check treat index 0 as "nothing
            // selected".
            list.add(new DataClass("请选择","","",""));
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    list.add(new DataClass(item.getString("label"), item.getString("value"), "", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }
    /**
     * Requests the saved record for id. It is called only after all lookups are in, because
     * GetDefaultData matches the record's ids against those lists.
     */
    private void getDefaultData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            HttpInterface_new http = new GetDefaultData(this);
            http.setUrl(Config.SERVER_ADDRESS+"/coaltrans/zcd");
            jsonObject.addProperty("rkType", "5");
            jsonObject.addProperty("id",id);
            http.add("yardCode", Config.HCID);
            http.add("yardId",Config.YARDID);
            http.add("userid",Config.U_ID);
            jsonObject.addProperty("companyId", Config.COMPANYID);
            http.add("data", des.encrypt(jsonObject.toString()));
            http.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZCDBJ_Aty:648", "参数加密异常1");
        }
    }

    /**
     * Applies the loaded record to the form. Each dropdown is set to the first entry whose value
     * equals the record's id, and its label, value and position are updated to match. A dropdown
     * with no matching entry keeps its current state.
     */
    private class GetDefaultData extends HttpInterface_new{
        public GetDefaultData(Activity act) {
            super(act);
        }
        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(data);
            if (!isok) {
                Toast.makeText(ZCDBJ_Aty.this, "网络错误", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // The response is expected to be a JSON array whose first element is the record.
                // An empty array or a missing key throws JSONException, which ends the whole fill
                // at that point, leaving later fields untouched.
                JSONArray jsonArray = new JSONArray(data);
                JSONObject defaultData = jsonArray.getJSONObject(0);
                // The carrier is the only lookup matched by either id or name, so a record whose
                // carrier id is absent from the list can still match by its label.
                for (int i = 0 ;i < cdmc.size() ; i++){
                    if (cdmc.get(i).value != null && (cdmc.get(i).value.equals(defaultData.getString("carrierUnitId")) || cdmc.get(i).label.equals(defaultData.getString("carrierUnitName")))){
                        cdmc_spinner.setSelectedIndex(i);
                        cdmc_position = i;
                        cdmc_name = cdmc.get(cdmc_position).label;
                        cdmc_value = cdmc.get(cdmc_position).value;
                        break;
                    }
                }
                for (int i = 0 ;i < ghfmc.size() ; i++){
                    if (ghfmc.get(i).value != null && ghfmc.get(i).value.equals(defaultData.getString("supplierId"))){
                        ghfmc_spinner.setSelectedIndex(i);
                        ghfmc_position = i;
                        ghfmc_name = ghfmc.get(ghfmc_position).label;
                        ghfmc_value = ghfmc.get(ghfmc_position).value;
                        break;
                    }
                }
                for (int i = 0 ;i < mzmc.size() ; i++){
                    if (mzmc.get(i).value != null && mzmc.get(i).value.equals(defaultData.getString("materielId"))){
                        mzmc_spinner.setSelectedIndex(i);
                        mzmc_position = i;
                        mzmc_name = mzmc.get(mzmc_position).label;
                        mzmc_value = mzmc.get(mzmc_position).value;
                        break;
                    }
                }
                // The receiving unit is matched against the record's collectPlaceId, not against a
                // key named after the unit.
                for (int i = 0 ;i < shdw.size() ; i++){
                    if (shdw.get(i).value != null && shdw.get(i).value.equals(defaultData.getString("collectPlaceId"))){
                        shdw_spinner.setSelectedIndex(i);
                        shdw_position = i;
                        shdw_name = shdw.get(shdw_position).label;
                        shdw_value = shdw.get(shdw_position).value;
                        break;
                    }
                }
                for (int i = 0 ;i < cllx.size() ; i++){
                    if (cllx.get(i).value != null && cllx.get(i).value.equals(defaultData.getString("carType"))){
                        cllx_spinner.setSelectedIndex(i);
                        cllx_position = i;
                        cllx_name = cllx.get(cllx_position).label;
                        cllx_value = cllx.get(cllx_position).value;
                        break;
                    }
                }
                String cheHao = defaultData.getString("vehicleNumber");
                licensn = defaultData.getString("vehicleNumber");
                // Plates of 3 characters or fewer leave the plate fields as they are. A longer
                // plate is split into its first character, its second character and the rest:
                // "XY12345" gives "X", "Y" and "12345".
                if (cheHao.length() > 3) {
                    String ch1v = cheHao.substring(0,1);
                    String ch2v = cheHao.substring(1,2);
                    String ch3v = cheHao.substring(2);
                    // The two leading parts are matched by label, not by value, because the record
                    // stores only the combined plate text.
                    for (int i = 0 ;i < ch1.size() ; i++){
                        if (ch1.get(i).label.equals(ch1v) ){
                            ch1_spinner.setSelectedIndex(i);
                            ch1_position = i;
                            ch1_name = ch1.get(ch1_position).label;
                            ch1_value = ch1.get(ch1_position).value;
                            break;
                        }
                    }
                    for (int i = 0 ;i < ch2.size() ; i++){
                        if (ch2.get(i).label.equals(ch2v)){
                            ch2_spinner.setSelectedIndex(i);
                            ch2_position = i;
                            ch2_name = ch2.get(ch2_position).label;
                            ch2_value = ch2.get(ch2_position).value;
                            break;
                        }
                    }
                    ch3_edittext.setText(ch3v);
                }
                // loadingDate is split on spaces. Only a value with at least a day part and a time
                // part updates date and time; with no space, the pickers keep their previous
                // state.
                String[] date_r = defaultData.getString("loadingDate").split(" ");
                if (date_r.length > 1){
                    date = date_r[0];
                    time = date_r[1];
                    datepick.setText(date);
                    timepick.setText(time);
                }
                yfjz.setText(defaultData.getString("jWeight"));
                bz.setText(defaultData.getString("remark"));
                pcdh.setText(defaultData.getString("poundNumber"));
                sjxm.setText(defaultData.getString("driverName"));
                sjdh.setText(defaultData.getString("driverTelephone"));
                // Clearing the thumbnails means a save after loading sends only files attached in
                // this session, since untagged or removed views contribute no keys.
                fileLayout.removeAllViews();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each pick into the field set that matches the spinner's view id. Spinners with no
     * case here change nothing.
     */
    private class Selection implements NiceSpinnerSelection<DataClass> {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id, DataClass dataClass) {
            switch (parent.getId()){
                case R.id.xzgys:
                    ghfmc_position = position;
                    ghfmc_value=dataClass.value;
                    ghfmc_name=dataClass.label;
                    break;
                case R.id.cdmc:
                    cdmc_position = position;
                    cdmc_value=dataClass.value;
                    cdmc_name=dataClass.label;
                    break;
                case R.id.shdd:
                    khmc_position = position;
                    khmc_value=dataClass.value;
                    khmc_name=dataClass.label;
                    break;
                case R.id.shdw:
                    shdw_position = position;
                    shdw_value=dataClass.value;
                    shdw_name=dataClass.label;
                    break;
                case R.id.mzmc:
                    mzmc_position = position;
                    mzmc_value=dataClass.value;
                    mzmc_name=dataClass.label;
                    break;
                case R.id.xzejmk:
                    ejmk_position = position;
                    ejmk_value=dataClass.value;
                    ejmk_name=dataClass.label;
                    break;
                case R.id.ch1:
                    ch1_position = position;
                    ch1_value=dataClass.value;
                    ch1_name=dataClass.label;
                    break;
                case R.id.ch2:
                    ch2_position = position;
                    ch2_value=dataClass.value;
                    ch2_name=dataClass.label;
                    break;
                case R.id.cllx:
                    cllx_position = position;
                    cllx_value=dataClass.value;
                    cllx_name=dataClass.label;
                    break;
            }
        }
    }

    /**
     * Each child is one attachment thumbnail. Its tag is the server file key once the upload
     * succeeds and stays null until then; commitData reads these tags.
     */
    private  LinearLayout fileLayout;
    private FancyButton selectFile;
    /**
     * The limit counts all children of fileLayout, including uploads still running or that failed.
     */
    private final int FILE_MAX_COUNT = 8;

    /**
     * Opens a non-cancelable dialog offering camera, gallery or cancel. The limit is checked only
     * after a choice is made.
     */
    private class SelectFileClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ZCDBJ_Aty.this);
            alert.setTitle(R.string.mainTitle);
            alert.setMessage("选择附件");
            alert.setCancelable(false);
            alert.setPositiveButton("拍照", new ChoiceCamera());
            alert.setNegativeButton("相册", new ChoiceAlbum());
            alert.setNeutralButton("取消", null);
            alert.create().show();
        }
    }

    /**
     * Checks the attachment limit, then either opens the camera (result code 2) or asks for camera
     * and storage permissions, whose grant callback opens the camera.
     */
    private class ChoiceCamera implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With 8 thumbnails already present, 8 - 8 = 0, so no more can be added.
            if ((FILE_MAX_COUNT - fileLayout.getChildCount()) <= 0) {
                Toast("附件数量已达上限");
            } else {
                if (EasyPermissions.hasPermissions(ZCDBJ_Aty.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    CaptureUtils.openCapture(ZCDBJ_Aty.this,"com.solririx.keshang.fileprovider",2);
                } else {
                    // Request code 1 ties this request to permissionOk's annotation. The grant
                    // itself is handled in onPermissionsGranted.
                    EasyPermissions.requestPermissions(ZCDBJ_Aty.this, "拍照需要摄像头和存储写入权限", 1, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        }
    }

    /**
     * Checks the same limit, then opens any openable image content for picking.
     */
    private class ChoiceAlbum implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if ((FILE_MAX_COUNT - fileLayout.getChildCount()) <= 0) {
                Toast("附件数量已达上限");
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");//选择图片
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Request code 1 here is a result code for onActivityResult, separate from the
                // permission request that also uses 1.
                startActivityForResult(intent, 1);
            }
        }
    }


    /**
     * Code 2 is a camera capture and code 1 a gallery pick. Both add a thumbnail, show progress,
     * and upload the file with a callback bound to that thumbnail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            ViewGroup parent = fileLayout;
            LayoutInflater inflater = LayoutInflater.from(this);
            View item = inflater.inflate(R.layout.already_imageitem, parent, false);
            ImageView file_imageview = item.findViewById(R.id.image);
            // The thumbnail is added before the upload finishes, so it counts toward the limit at
            // once but adds no key until FileHttpCallBack tags it.
            parent.addView(item);
            // The captured file is located through the path CaptureUtils recorded when it opened
            // the camera.
            File file = UriUtils.uri2File(CaptureUtils.getFilepath());
            Glide.with(this).load(file).into(file_imageview);
            ShowProgress();
            HttpFilesInterface httpFilesInterface = new HttpFilesInterface();
            httpFilesInterface.setUrl(Config.SERVER_ADDRESS + "/coaltrans/upload");
            httpFilesInterface.addFile(file);
            httpFilesInterface.add("userId",Config.U_ID);
            httpFilesInterface.startHttp(new FileHttpCallBack(item), null);
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // A result without a Uri returns before any thumbnail is added, so nothing counts
            // toward the limit.
            if (uri == null) {
                return;
            }
            File file = UriUtils.uri2File(uri);
            final ViewGroup parent = fileLayout;
            View item = LayoutInflater.from(this).inflate(R.layout.already_imageitem, parent, false);
            ImageView file_imageview = item.findViewById(R.id.image);
            parent.addView(item);
            // Images get a real preview; any other file gets the generic file icon, but it is
            // still uploaded.
            if (ImageUtils.isImage(file)) {
                Glide.with(this).load(uri).into(file_imageview);
            } else {
                file_imageview.setImageResource(R.drawable.icon_file);
            }
            ShowProgress();
            HttpFilesInterface httpFilesInterface = new HttpFilesInterface();
            httpFilesInterface.setUrl(Config.SERVER_ADDRESS + "/coaltrans/upload");
            httpFilesInterface.addFile(file);
            httpFilesInterface.add("userId",Config.U_ID);
            httpFilesInterface.startHttp(new FileHttpCallBack(item), null);
        }
    }

    /**
     * Holds the thumbnail view so the server's file key can be stored on exactly the attachment
     * that was uploaded.
     */
    private class FileHttpCallBack implements HttpResultCallBack {
        private View view;

        public FileHttpCallBack(View view) {
            this.view = view;
        }

        @Override
        public void onResult(String data, boolean success) {
            // Progress is dismissed on every outcome, including network failure and malformed
            // responses.
            DismissProgress();
            if (!success) {
                Toast("网络错误");
                return;
            }
            try {
                JSONObject result = new JSONObject(data);
                int errorCode = result.getInt("errorCode");
                // Only errorCode 0 tags the view. Any other code shows errorMsg and leaves the
                // thumbnail untagged, so it is skipped at save but still counts toward the limit.
                if (errorCode == 0) {
                    String key = result.getString("data");
                    view.setTag(key);
                } else {
                    Toast(result.getString("errorMsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each stored boolean, when true, hides its form row; an absent key defaults to false, which
     * shows the row. Hiding a row does not change what check requires or what commitData sends.
     */
    private void defaultstate(){
        if (sp.getBoolean("mkmc", false)){
            findViewById(R.id.mkmcLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.mkmcLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("mzmc", false)){
            findViewById(R.id.mzmcLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.mzmcLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("sjxm", false)){
            findViewById(R.id.sjxmLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.sjxmLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("sjdh", false)){
            findViewById(R.id.sjdhLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.sjdhLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("pcdh", false)){
            findViewById(R.id.pcdhLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.pcdhLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("cdmc", false)){
            findViewById(R.id.cdmcLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.cdmcLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("bz", false)){
            findViewById(R.id.bzLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.bzLayout).setVisibility(View.VISIBLE);
        }
    }
}
