/*
 * Lets a user edit an existing dispatch record, identified by the "id" intent extra, and send it
 * back to the server. init wires the views and starts eight base-data requests. Each InitDataHttp
 * response fills one list and, for most of them, one spinner. Once the five lists the form needs
 * are all set, getDefaultData loads the saved record, and GetDefaultData selects the matching
 * spinner entries and fills the text fields. Picked photos or files are uploaded one by one, and
 * each row keeps the returned file id as its tag. Save runs check and then commitData, which sends
 * the collected ids and field values as one DES-encrypted JSON string.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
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

/**
 * Serves as the click listener for the date, time and save buttons and as the EasyPermissions
 * callback for the camera permission request.
 */
public class PCDBJ_Aty extends ParentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Shown by getInitData and commitData. It is dismissed only in the GetDefaultData and
     * CommitHttp callbacks, or when the user cancels it, since it is built as cancelable.
     */
    private ProgressDialog pd;                   //加载页面
    private Button timepick, datepick;           //时间，日期
    private Button save;                         //提交保存
    private EditText sjxm, sjdh, sfz, pcdh;   //司机姓名, 司机电话, 司机身份证, 磅单号
    /**
     * Filled only by the picker callbacks in onClick; they stay null until the user picks a value.
     */
    private String date, time;                              //日期, 时间
    /**
     * Each list stays null until its InitDataHttp response arrives. Index 0 is always the
     * placeholder entry added by handleItemData, so list indices match spinner indices.
     */
    private List<DataClass> ghfmc, cdmc, cllx, mzmc, ch1, ch2;     //供货方名称, 承运单位, 车厢类型
    private List<DataClass> khmc, shdw,ejmk;              //客户名称, 收货单位
    /**
     * Copied from the DataClass picked in a spinner or matched in GetDefaultData. They are null
     * until then, which is why commitData swaps null for an empty string for the carrier fields.
     */
    private String ghfmc_value, cdmc_value, cllx_value, mzmc_value, ch1_value, ch2_value, shdw_value, ejmk_value; //供货方名称, 承运单位, 车厢类型Value
    private String cdmc_name, cllx_name, ghfmc_name, mzmc_name, shdw_name, ch1_name, ch2_name, ejmk_name;//承运单位, 车厢类型, 供货方名称, 材料名称, 收货单位 车类型，省份简称，号牌首位name
    private String id;
    private String materielName, materielIddata;  //传过来的材料名称和id
    private String ml_jltype;
    private String khmc_name, khmc_value;

    private SharedPreferences sp;
    private TextView lr_title;
    private NiceSpinnerSx ghfmc_spinner, cdmc_spinner, cllx_spinner, shdw_spinner, ejmk_spinner;  //供货方名称, 承运单位, 车厢类型, 收货单位, 专用码口下拉框
    private NiceSpinnerSx ch1_spinner, ch2_spinner;
    private EditText ch3_edittext;
    private EditText ywddz, yj, yfjz, bz, mzmc_edittext, khmc_edittext, zs; //业务单地址, 运价, 预付金额, 备注，码种名称，客户名称，轴数
    private FancyButton selectFile;
    private LinearLayout fileLayout;
    /**
     * Compared with fileLayout's child count. That count includes rows whose upload is still
     * running or has failed, so those rows also use up slots.
     */
    private final int FILE_MAX_COUNT = 8;
    /**
     * All default to 0, which points at the placeholder entry until a selection or a loaded
     * default changes them.
     */
    private int cdmc_position, cllx_position, ghfmc_position, shdw_position, mzmc_position, ejmk_position;
    private int khmc_position;
    private int ch1_position, ch2_position;
    /**
     * Set from the loaded record's vehicleNumber and passed to the map screen. It is null if the
     * map button is tapped before the record has loaded.
     */
    private String licensn;


    /**
     * One shared listener for every spinner. It tells them apart by the spinner's view id and
     * keeps the position, value and label of the chosen entry in matching fields.
     */
    private class Selection implements NiceSpinnerSelection<DataClass> {


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id, DataClass dataClass) {
            // Cases whose id does not belong to a spinner with this listener are never reached.
            // Any unmatched id falls through, so nothing is stored.
            switch (parent.getId()) {
                case R.id.xzgys:
                    ghfmc_position = position;
                    ghfmc_value = dataClass.value;
                    ghfmc_name = dataClass.label;
                    break;
                case R.id.cdmc:
                    cdmc_position = position;
                    cdmc_value = dataClass.value;
                    cdmc_name = dataClass.label;
                    break;
                case R.id.ch1:
                    ch1_position = position;
                    ch1_value = dataClass.value;
                    ch1_name = dataClass.label;
                    break;
                case R.id.ch2:
                    ch2_position = position;
                    ch2_value = dataClass.value;
                    ch2_name = dataClass.label;
                    break;
                case R.id.shdw:
                    shdw_position = position;
                    shdw_value = dataClass.value;
                    shdw_name = dataClass.label;
                    break;
                case R.id.cllx:
                    cllx_position = position;
                    cllx_value = dataClass.value;
                    cllx_name = dataClass.label;
                    break;
                case R.id.xzejmk:
                    ejmk_position = position;
                    ejmk_value = dataClass.value;
                    ejmk_name = dataClass.label;
                    break;
                case R.id.mzmc:
                    mzmc_position = position;
                    mzmc_value = dataClass.value;
                    mzmc_name = dataClass.label;
                    break;
                case R.id.shdd:
                    khmc_position = position;
                    khmc_value = dataClass.value;
                    khmc_name = dataClass.label;
                    break;
            }
        }
    }

    /**
     * Offers camera (positive button) or gallery (negative button). The dialog cannot be dismissed
     * by tapping outside it, only by one of its three buttons.
     */
    private class SelectFileClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(PCDBJ_Aty.this);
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
     * Opens the camera only while attachment slots remain and both camera and storage-write
     * permissions are held. Otherwise it asks for them with request code 1.
     */
    private class ChoiceCamera implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With FILE_MAX_COUNT at 8, a ninth attempt leaves 8 - 8 = 0 free slots, so the toast
            // is shown instead.
            if (FILE_MAX_COUNT - fileLayout.getChildCount() <= 0) {
                Toast("附件数量已达上限");
            } else {
                if (EasyPermissions.hasPermissions(PCDBJ_Aty.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Request code 2 is what onActivityResult uses to treat the result as a camera
                    // capture that is read back from CaptureUtils.getFilepath.
                    CaptureUtils.openCapture(PCDBJ_Aty.this, "com.solririx.keshang.fileprovider", 2);
                } else {
                    EasyPermissions.requestPermissions(PCDBJ_Aty.this, "拍照需要摄像头和存储写入权限", 1, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        }
    }

    @AfterPermissionGranted(1)
    private void permissionOk() {
    }

    /**
     * Runs after the user grants the request made in ChoiceCamera and opens the camera with the
     * same request code 2, so the capture ends up in the same onActivityResult branch.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        CaptureUtils.openCapture(this, "com.solririx.keshang.fileprovider", 2);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Shows a toast only if a permission was permanently denied. An ordinary denial just
        // returns, and the user can tap again to be asked again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast("摄像头或权限被拒绝,无法使用拍照");
        }
    }

    /**
     * Opens the system picker for openable images. Request code 1 sends the picked URI to the
     * gallery branch of onActivityResult.
     */
    private class ChoiceAlbum implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (FILE_MAX_COUNT - fileLayout.getChildCount() <= 0) {
                Toast("附件数量已达上限");
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Handles the response for one uploaded attachment. It keeps the attachment row it belongs to,
     * so the returned file id ends up on the right view.
     */
    private class FileHttpCallBack implements HttpResultCallBack {
        private View view;

        public FileHttpCallBack(View v) {
            view = v;
        }

        @Override
        public void onResult(String data, boolean isok) {
            // Paired with the ShowProgress call made just before each upload starts.
            DismissProgress();
            if (!isok) {
                Toast("网络错误");
                return;
            }
            try {
                JSONObject object = new JSONObject(data);
                // A non-zero errorCode shows the server message and leaves the row untagged.
                // commitData then skips that row when it builds fileIds.
                int code = object.getInt("errorCode");
                if (code != 0) {
                    Toast(object.getString("errorMsg"));
                } else {
                    // The tag becomes the file id that commitData collects. A JSON parse failure
                    // also leaves the tag null.
                    view.setTag(object.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcdbj_activity);
        init();
    }

    /**
     * Must run before anything else touches the views: the InitDataHttp and GetDefaultData
     * callbacks write into the spinners and edit texts looked up here.
     */
    private void init() {
        lr_title = (TextView) findViewById(R.id.bjTitle);
        lr_title.setText("派车单修改");
        sp = getSharedPreferences("com.solririx.msy", MODE_PRIVATE);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pd = new ProgressDialog(this);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        pd.setCancelable(true);
        //从上个页面传过来的派车单主键id
        id = getIntent().getStringExtra("id");
        materielIddata = getIntent().getStringExtra("materielId");
        materielName = getIntent().getStringExtra("materielName");

        // Only non-empty extras overwrite the material fields, so a missing extra leaves them
        // null.
        if (!StringUtils.isEmpty(materielIddata)) {
            mzmc_value = materielIddata;
        }
        if (!StringUtils.isEmpty(materielName)) {
            mzmc_name = materielName;
        }


        ml_jltype = getIntent().getStringExtra("ml_jltype");

        // A single Selection instance serves all spinners, since it dispatches on the parent view
        // id.
        Selection selection = new Selection();

        ghfmc_spinner = (NiceSpinnerSx) findViewById(R.id.xzgys);
        khmc_edittext = (EditText) findViewById(R.id.shdd);//客户名称为编辑框
        cdmc_spinner = (NiceSpinnerSx) findViewById(R.id.cdmc);
        shdw_spinner = (NiceSpinnerSx) findViewById(R.id.shdw);
        mzmc_edittext = (EditText) findViewById(R.id.mzmc);
        mzmc_edittext.setText(materielName);
        ejmk_spinner = (NiceSpinnerSx) findViewById(R.id.xzejmk);
        ch1_spinner = (NiceSpinnerSx) findViewById(R.id.ch1);
        ch2_spinner = (NiceSpinnerSx) findViewById(R.id.ch2);
        cllx_spinner = (NiceSpinnerSx) findViewById(R.id.cllx);
        ch3_edittext = (EditText) findViewById(R.id.ch3);
        ywddz = (EditText) findViewById(R.id.ywddz);
        sjxm = (EditText) findViewById(R.id.sjxm);
        sjdh = (EditText) findViewById(R.id.sjdh);
        sfz = (EditText) findViewById(R.id.sfz);
        yfjz = (EditText) findViewById(R.id.yfjz);
        yj = (EditText) findViewById(R.id.yj);
        bz = (EditText) findViewById(R.id.bz);
        zs = (EditText) findViewById(R.id.zs);
        pcdh = (EditText) findViewById(R.id.pcdh);
        selectFile = (FancyButton) findViewById(R.id.selectFile);
        fileLayout = (LinearLayout) findViewById(R.id.fileLayout);

        selectFile.setOnClickListener(new SelectFileClick());

        ghfmc_spinner.setSpinnerSelection(selection);
        ejmk_spinner.setSpinnerSelection(selection); //专用码口
        // The customer-name box is prefilled from Config.HCNAME rather than from a spinner; the
        // khmc list loaded later is stored but is not shown here.
        khmc_edittext.setText(Config.HCNAME);
        cdmc_spinner.setSpinnerSelection(selection);
        ch1_spinner.setSpinnerSelection(selection);
        ch2_spinner.setSpinnerSelection(selection);
        cllx_spinner.setSpinnerSelection(selection);
        shdw_spinner.setSpinnerSelection(selection);

        datepick = (Button) findViewById(R.id.datepick);
        timepick = (Button) findViewById(R.id.timepick);

        datepick.setOnClickListener(PCDBJ_Aty.this);
        timepick.setOnClickListener(PCDBJ_Aty.this);

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(PCDBJ_Aty.this);

        // Visibility is applied before the network requests start. check reads the same preference
        // flags, so a hidden phone row is also exempt from phone validation.
        defaultstate();
        getInitData();
        // The map button is only made visible when Config.QY_ZCD_GPS is set. Its listener is
        // attached either way.
        if (Config.QY_ZCD_GPS) {
            findViewById(R.id.qy_zcd_gps).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.qy_zcd_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PCDBJ_Aty.this, ColourfulPolylineActivity.class);
                intent.putExtra("licensn", licensn);
                startActivity(intent);
            }
        });
    }

    /**
     * The pickers open at the current date and time taken from a fresh Calendar.
     */
    @Override
    public void onClick(View v) {
        // 日期和时间选择器
        Calendar c = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.datepick:
                //日期选择
                new DatePickerDialog(PCDBJ_Aty.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based, so index 2 becomes "3". Parts are not
                        // zero-padded: day 5 stays "5".
                        date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        datepick.setText(date);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.timepick:
                //时间选择
                new TimePickerDialog(PCDBJ_Aty.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Also unpadded: hour 9 and minute 5 give "9:5:00".
                        time = hourOfDay + ":" + minute + ":00";
                        timepick.setText(time);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                break;
            case R.id.save:
                if (check()) {
                    commitData();
                }
                break;
        }
    }

    //检查数据
    private boolean check() {
        // Checks run in a fixed order, and only the first failure is reported. Leaving a spinner
        // on its placeholder at index 0 fails here, because that entry's value is the empty
        // string.
        if (cllx == null || StringUtils.isEmpty(cllx.get(cllx_position).value)) {
            Toast.makeText(PCDBJ_Aty.this, "请选择车辆类型", Toast.LENGTH_LONG).show();
            return false;
        } else if (ch1 == null || ch2 == null || StringUtils.isEmpty(ch1.get(ch1_position).value) || StringUtils.isEmpty(ch2.get(ch2_position).value) || ch3_edittext.getText().toString().trim().equals("")) {
            Toast.makeText(PCDBJ_Aty.this, "请录入车号", Toast.LENGTH_LONG).show();
            return false;
        } else if (sp.getBoolean("xzch", false) && ch3_edittext.getText().toString().trim().length() != 5) {
            Toast.makeText(PCDBJ_Aty.this, "车号非法,请输入正确车号", Toast.LENGTH_LONG).show();
            return false;
        } else if (!sp.getBoolean("sjdh", false) && !RegexUtils.isMobileSimple(sjdh.getText())) {
            ToastUtils.showLong("司机电话号码非法，请输入正确手机号");
            return false;
        } else if (!RegexUtils.isIDCard18(sfz.getText())) {
            ToastUtils.showLong("司机身份证号非法，请输入正确身份证号");
            return false;
        } else {
            return true;
        }
    }

    //提交
    private void commitData() {
        // Builds two layers: plain form fields added to commitHttp for the user and yard, and one
        // JSON object that is DES-encrypted and sent as "data". Any exception, including one from
        // encryption, is logged and nothing is sent.
        try {
            pd.show();

            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            CommitHttp commitHttp = new CommitHttp(this);
            commitHttp.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcdSave");
            StringBuilder stringBuilder = new StringBuilder();
            // Rows without a tag are skipped: the upload failed, returned an error, or has not
            // finished yet.
            for (int i = 0; i < fileLayout.getChildCount(); i++) {
                View v = fileLayout.getChildAt(i);
                if (v.getTag() == null) continue;//上传失败或未完成的附件没有文件id
                stringBuilder.append((String) v.getTag());
                stringBuilder.append(",");
            }

            // With tags "11" and "12" the builder holds "11,12,", and the substring drops the
            // trailing comma to give "11,12". With no tagged rows, an empty string is sent.
            if (stringBuilder.length() != 0)
                jsonObject.addProperty("fileIds", stringBuilder.toString().substring(0, stringBuilder.length() - 1));
            else
                jsonObject.addProperty("fileIds", "");
            jsonObject.addProperty("id", id);

            // The user id is sent under both "userId" and "userid".
            commitHttp.add("userId", Config.U_ID);
            commitHttp.add("userid", Config.U_ID);
            commitHttp.add("yardCode", Config.HCID);
            commitHttp.add("yardId", Config.YARDID);

            jsonObject.addProperty("funMenuId", "coal_qy_zcd");
            jsonObject.addProperty("operType", "0");
            jsonObject.addProperty("rkType", "1");  //入库类型

            jsonObject.addProperty("driverName", sjxm.getText().toString());//司机姓名
            jsonObject.addProperty("driverTelephone", sjdh.getText().toString());//司机电话
            jsonObject.addProperty("driverNumber", sfz.getText().toString());//司机身份证
            jsonObject.addProperty("carType", cllx_value);//车类型
            jsonObject.addProperty("inputUserName", Config.U_NAME);//用户姓名
            jsonObject.addProperty("inputUserId", Config.U_ID);//用户Id
            jsonObject.addProperty("poundNumber", pcdh.getText().toString());//磅单号
            jsonObject.addProperty("carrierUnitId", cdmc_value == null?"":cdmc_value);//承运单位id
            jsonObject.addProperty("carrierUnitName", cdmc_name == null?"":cdmc_name);//承运单位名称
            jsonObject.addProperty("yardCodeName", Config.HCNAME);
            // Rebuilds the full plate from the two spinner labels plus the trimmed, upper-cased
            // typed part. This is the reverse of the split done in GetDefaultData.
            jsonObject.addProperty("vehicleNumber", ch1_name + ch2_name + ch3_edittext.getText().toString().trim().toUpperCase());
            jsonObject.addProperty("vehicleHzWeight", yfjz.getText().toString().trim());
            jsonObject.addProperty("remark", bz.getText().toString());
            jsonObject.addProperty("axleNumber", zs.getText().toString());
            jsonObject.addProperty("checkFlag", "0");
            jsonObject.addProperty("transportTo", shdw_value);
            jsonObject.addProperty("transportToDetail", ywddz.getText().toString().trim());
            jsonObject.addProperty("arrivalState", "0");
            jsonObject.addProperty("companyId", Config.COMPANYID);

            // The whole JSON object is encrypted with Config.INTERFACE_KEY, so every record field
            // travels inside this one "data" parameter.
            commitHttp.add("data", des.encrypt(jsonObject.toString()));
            commitHttp.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZCDBJ_Aty:416", "修改装车单录入信息参数加密失败!");
        }
    }

    /**
     * Dismisses the progress dialog and shows the server's "msg" either way. The screen stays open
     * after a save.
     */
    private class CommitHttp extends HttpInterface_new {

        public CommitHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(data);
            pd.dismiss();
            if (!isok) {
                Toast.makeText(PCDBJ_Aty.this, "网络连接失败", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject object = new JSONObject(data);
                // JSONObject.getString throws if "msg" is missing; the exception is only printed,
                // so the user then sees no message.
                Toast.makeText(PCDBJ_Aty.this, object.getString("msg"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    //获取初始数据-下拉框
    private void getInitData() {
        // Starts eight base-data requests that share one DES key and the same plain user and yard
        // fields. Each inner JSON carries a server-side methodType code, while setType only picks
        // which field the response is stored in.
        try {
            pd.show();
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);

            //供货方名称
            InitDataHttp ghfmcHttp = new InitDataHttp(this);
            JsonObject ghfmcJson = new JsonObject();
            // The local tag chosen here must match a case in InitDataHttp.onResult, or the
            // response is parsed and then dropped.
            ghfmcHttp.setType("ghfmc");
            ghfmcHttp.add("userId", Config.U_ID);
            ghfmcHttp.add("yardCode", Config.HCID);
            ghfmcHttp.add("yardId", Config.YARDID);
            ghfmcJson.addProperty("methodType", "1");
            ghfmcJson.addProperty("companyId", Config.COMPANYID);
            ghfmcHttp.add("data", des.encrypt(ghfmcJson.toString()));
            ghfmcHttp.startHttp();

            //客户名称
            InitDataHttp khmcHttp = new InitDataHttp(this);
            JsonObject khmcJson = new JsonObject();
            khmcHttp.setType("khmc");
            khmcHttp.add("userId", Config.U_ID);
            khmcHttp.add("yardCode", Config.HCID);
            khmcHttp.add("yardId", Config.YARDID);
            khmcJson.addProperty("methodType", "4");
            khmcJson.addProperty("companyId", Config.COMPANYID);
            khmcJson.addProperty("pid", "0");
            khmcHttp.add("data", des.encrypt(khmcJson.toString()));
            khmcHttp.startHttp();

            //煤种名称
            InitDataHttp mzmcHttp = new InitDataHttp(this);
            JsonObject mzmcJson = new JsonObject();
            mzmcHttp.setType("mzmc");
            mzmcHttp.add("userId", Config.U_ID);
            mzmcHttp.add("yardCode", Config.HCID);
            mzmcHttp.add("yardId", Config.YARDID);
            mzmcJson.addProperty("methodType", "3");
            mzmcJson.addProperty("companyId", Config.COMPANYID);
            mzmcHttp.add("data", des.encrypt(mzmcJson.toString()));
            mzmcHttp.startHttp();

            //承运单位名称
            InitDataHttp cdmcHttp = new InitDataHttp(this);
            JsonObject cdmcJson = new JsonObject();
            cdmcHttp.setType("cdmc");
            cdmcHttp.add("userId", Config.U_ID);
            cdmcHttp.add("yardCode", Config.HCID);
            cdmcHttp.add("yardId", Config.YARDID);
            cdmcJson.addProperty("methodType", "2");
            cdmcJson.addProperty("companyId", Config.COMPANYID);
            cdmcHttp.add("data", des.encrypt(cdmcJson.toString()));
            cdmcHttp.startHttp();

            //车号第一位名称
            InitDataHttp provinceHttp = new InitDataHttp(this);
            JsonObject provinceJson = new JsonObject();
            provinceHttp.setType("province");
            provinceHttp.add("userId", Config.U_ID);
            provinceHttp.add("yardCode", Config.HCID);
            provinceHttp.add("yardId", Config.YARDID);
            // The two car-number prefix requests send no companyId, unlike the other six.
            provinceJson.addProperty("methodType", "5");
            provinceHttp.add("data", des.encrypt(provinceJson.toString()));
            provinceHttp.startHttp();

            //车辆类型
            InitDataHttp cllxHttp = new InitDataHttp(this);
            JsonObject cllxJson = new JsonObject();
            cllxHttp.setType("cllx");
            cllxHttp.add("userId", Config.U_ID);
            cllxHttp.add("yardCode", Config.HCID);
            cllxHttp.add("yardId", Config.YARDID);
            cllxJson.addProperty("methodType", "9");
            cllxJson.addProperty("companyId", Config.COMPANYID);
            cllxHttp.add("data", des.encrypt(cllxJson.toString()));
            cllxHttp.startHttp();

            //车号第二位名称
            InitDataHttp letterHttp = new InitDataHttp(this);
            JsonObject letterJson = new JsonObject();
            letterHttp.setType("letter");
            letterHttp.add("userId", Config.U_ID);
            letterHttp.add("yardCode", Config.HCID);
            letterHttp.add("yardId", Config.YARDID);
            letterJson.addProperty("methodType", "6");
            letterHttp.add("data", des.encrypt(letterJson.toString()));
            letterHttp.startHttp();

            //收货单位
            InitDataHttp shdwHttp = new InitDataHttp(this);
            JsonObject shdwJson = new JsonObject();
            shdwHttp.setType("shdw");
            shdwHttp.add("userId", Config.U_ID);
            shdwHttp.add("yardCode", Config.HCID);
            shdwHttp.add("yardId", Config.YARDID);
            shdwJson.addProperty("methodType", "10");
            shdwJson.addProperty("companyId", Config.COMPANYID);
            shdwHttp.add("data", des.encrypt(shdwJson.toString()));
            shdwHttp.startHttp();

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("ZCDGJ_Aty:477", "参数加密失败!");
        }
    }

    /**
     * Every instance posts to the base-info endpoint. The tag set through setType decides where
     * the parsed list goes once onResult runs.
     */
    private class InitDataHttp extends HttpInterface_new {
        private String methodType;

        public InitDataHttp(Activity act) {
            super(act);
            // The URL is fixed in the constructor, so callers only add parameters and call
            // startHttp.
            setUrl(Config.SERVER_ADDRESS + "/baseInfo/getBaseInfo");
        }

        void setType(String mT) {
            methodType = mT;
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(methodType + ":" + data);

            // A failed request leaves its list null. If that list is one of the five the gate
            // below waits for, getDefaultData never runs and the progress dialog stays until the
            // user cancels it.
            if (!isok) {
                return;
            }
            // handleItemData always returns at least the placeholder entry, so a list is non-null
            // even when the response cannot be parsed.
            List<DataClass> list = handleItemData(data);

            // The khmc and mzmc lists are only stored; no spinner is filled from them.
            switch (methodType) {
                case "ghfmc":
                    ghfmc = list;
                    ghfmc_spinner.attachDataSource(ghfmc);
                    break;
                case "cdmc":
                    cdmc = list;
                    cdmc_spinner.attachDataSource(cdmc);
                    break;
                case "khmc":
                    khmc = list;
                    break;
                case "shdw":
                    shdw = list;
                    shdw_spinner.attachDataSource(shdw);
                    break;
                case "mkinfo_ej":
                    ejmk = list;
                    ejmk_spinner.attachDataSource(ejmk);
                    break;
                case "mzmc":
                    mzmc = list;
                    break;
                case "cllx":
                    cllx = list;
                    cllx_spinner.attachDataSource(cllx);
                    break;
                case "province":
                    ch1 = list;
                    ch1_spinner.attachDataSource(ch1);
                    break;
                case "letter":
                    ch2 = list;
                    ch2_spinner.attachDataSource(ch2);
                    break;
            }

            // 下拉数据全部到齐后再加载页面默认数据
            if (cllx != null && ch1 != null && ch2 != null && shdw != null && cdmc != null) {
                // The gate is checked after every response. So once the five lists exist, each
                // later response, such as ghfmc arriving last, calls getDefaultData again and the
                // record is reloaded and reapplied.
                getDefaultData();
            }
        }

        //处理返回数据
        private List<DataClass> handleItemData(String data) {
            // Index 0 is the placeholder with an empty value, and server items follow from index
            // 1. For a two-item response the list has three entries, and the second server item
            // sits at index 2.
            List<DataClass> list = new LinkedList<>();
            list.add(new DataClass("请选择", "", "", ""));
            try {
                JSONObject json = new JSONObject(data);
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    // Only label and value are read from each element; the other two constructor
                    // arguments are always empty strings. A JSONException part way through keeps
                    // the entries already added.
                    list.add(new DataClass(object.getString("label"),
                            object.getString("value"),
                            "",
                            ""));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return list;
        }
    }

    //获得页面默认数据
    private void getDefaultData() {

        // Requests the saved record by the id extra. The outer fields use "userid" only, with no
        // "userId".
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            HttpInterface_new httpInterface_new = new GetDefaultData(this);
            httpInterface_new.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcd");
            jsonObject.addProperty("rkType", "1");        //入库类型
            jsonObject.addProperty("id", id);             //派车单主键id
            httpInterface_new.add("yardCode", Config.HCID);
            httpInterface_new.add("yardId", Config.YARDID);
            httpInterface_new.add("userid", Config.U_ID);
            jsonObject.addProperty("companyId", Config.COMPANYID);
            httpInterface_new.add("data", des.encrypt(jsonObject.toString()));
            httpInterface_new.startHttp();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("ZCDBJ_Aty:648", "参数加密异常1");
        }


    }

    /**
     * Applies the saved record to the form. It reads only the first element of a top-level JSON
     * array, and it depends on the shdw, cdmc, cllx, ch1 and ch2 lists that the gate made sure are
     * non-null.
     */
    private class GetDefaultData extends HttpInterface_new {

        public GetDefaultData(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String result, boolean isok) {
            System.out.println(result);
            // This is the only place the dialog shown by getInitData is dismissed.
            pd.dismiss();
            if (!isok) {
                Toast.makeText(PCDBJ_Aty.this, "网络错误", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // The response must be a JSON array; a JSON object or an empty array throws here
                // and leaves the whole form unfilled.
                JSONArray jsonArray = new JSONArray(result);
                JSONObject object = jsonArray.getJSONObject(0);

                //向Spinner列表显示从服务器端获得的数据

                //收货单位
                for (int i = 0; i < shdw.size(); i++) {
                    // Receiver, carrier and car type are matched by value. If nothing matches, the
                    // spinner and its position fields stay as they were.
                    if (shdw.get(i).value != null && shdw.get(i).value.equals(object.getString("transportTo"))) {
                        shdw_spinner.setSelectedIndex(i);
                        shdw_position = i;
                        shdw_name = shdw.get(shdw_position).label;
                        shdw_value = shdw.get(shdw_position).value;
                        break;
                    }

                }

                //承运单位
                for (int i = 0; i < cdmc.size(); i++) {
                    if (cdmc.get(i).value != null && cdmc.get(i).value.equals(object.getString("carrierUnitId"))) {
                        cdmc_spinner.setSelectedIndex(i);
                        cdmc_position = i;
                        cdmc_name = cdmc.get(i).label;
                        cdmc_value = cdmc.get(i).value;
                        break;
                    }
                }

                //车类型
                for (int i = 0; i < cllx.size(); i++) {
                    if (cllx.get(i).value != null && cllx.get(i).value.equals(object.getString("carType"))) {
                        cllx_spinner.setSelectedIndex(i);
                        cllx_position = i;
                        cllx_name = cllx.get(cllx_position).label;
                        cllx_value = cllx.get(cllx_position).value;
                        break;
                    }
                }

                //车号第一位和第二位
                String cmph_value = object.getString("vehicleNumber");
                // Kept even when it is too short to split, so the map screen still gets the full
                // string.
                licensn = object.getString("vehicleNumber");
                // A value longer than 3 characters is split into the first character, the second
                // character and the rest. A 7-character plate gives one character for each spinner
                // and 5 for the edit text, which also passes the 5-character check. A shorter
                // value leaves the car-number controls untouched.
                if (cmph_value.length() > 3) {
                    String cmph_province = cmph_value.substring(0, 1);
                    String cmph_name = cmph_value.substring(1, 2);
                    String cmph_num = cmph_value.substring(2);
                    for (int i = 0; i < ch1.size(); i++) {
                        // Prefix parts are matched by label, not value, because the plate text
                        // holds the displayed labels.
                        if (ch1.get(i).label.equals(cmph_province)) {
                            ch1_spinner.setSelectedIndex(i);
                            ch1_position = i;
                            ch1_name = ch1.get(ch1_position).label;
                            ch1_value = ch1.get(ch1_position).value;
                            break;
                        }
                    }

                    for (int i = 0; i < ch2.size(); i++) {
                        if (ch2.get(i).label.equals(cmph_name)) {
                            ch2_spinner.setSelectedIndex(i);
                            ch2_position = i;
                            ch2_name = ch2.get(ch2_position).label;
                            ch2_value = ch2.get(ch2_position).value;
                            break;
                        }
                    }
                    // Any spaces or lower-case letters in the rest of the plate appear here as
                    // stored; commitData trims and upper-cases them again on save.
                    ch3_edittext.setText(cmph_num);
                }

                // Any missing key throws in JSONObject.getString and stops the remaining fields
                // from being filled. The last step clears fileLayout, which also drops any
                // attachment rows added before the record arrived.
                ywddz.setText(object.getString("transportToDetail"));
                yfjz.setText(object.getString("vehicleHzWeight"));
                bz.setText(object.getString("remark"));

                pcdh.setText(object.getString("poundNumber"));
                sjxm.setText(object.getString("driverName"));
                sjdh.setText(object.getString("driverTelephone"));
                sfz.setText(object.getString("driverNumber"));
                zs.setText(object.getString("axleNumber"));
                //附件
                fileLayout.removeAllViews();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //显示文件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is a camera capture and 1 is a gallery pick. Both add a row first and tag
        // it with the server's file id only once its upload succeeds.
        super.onActivityResult(requestCode, resultCode, data);
        // The photo is read from the path CaptureUtils kept, not from the returned intent.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            //添加附件
            LinearLayout parent = fileLayout;
            LayoutInflater inflater = LayoutInflater.from(PCDBJ_Aty.this);
            View view = inflater.inflate(R.layout.already_imageitem, parent, false);
            ImageView img = (ImageView) view.findViewById(R.id.image);
            // The row is added before uploading so it counts toward FILE_MAX_COUNT at once, even
            // if the upload later fails.
            parent.addView(view);

            File file = UriUtils.uri2File(CaptureUtils.getFilepath());
            Glide.with(this).load(file).into(img);
            ShowProgress();
            HttpFilesInterface files = new HttpFilesInterface();
            files.setUrl(Config.SERVER_ADDRESS + "/coaltrans/upload");
            files.addFile(file);
            files.add("userId", Config.U_ID);
            // The callback keeps this row, so the file id is stored on the attachment it belongs
            // to even when several uploads overlap.
            FileHttpCallBack callBack = new FileHttpCallBack(view);
            files.startHttp(callBack, null);
        }

        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A result without a URI returns before any row is added or upload is started.
            Uri uri = data.getData();
            if (uri == null) return;
            File file = UriUtils.uri2File(uri);
            LinearLayout parent = fileLayout;
            LayoutInflater inflater = LayoutInflater.from(PCDBJ_Aty.this);
            View view = inflater.inflate(R.layout.already_imageitem, parent, false);
            ImageView img = (ImageView) view.findViewById(R.id.image);
            parent.addView(view);

            // Non-image files get a generic icon instead of a preview, but they are uploaded the
            // same way.
            if (ImageUtils.isImage(file))
                Glide.with(this).load(uri).into(img);
            else
                img.setImageResource(R.drawable.icon_file);
            ShowProgress();
            HttpFilesInterface files = new HttpFilesInterface();
            files.setUrl(Config.SERVER_ADDRESS + "/coaltrans/upload");
            files.addFile(file);
            files.add("userId", Config.U_ID);
            FileHttpCallBack callBack = new FileHttpCallBack(view);
            files.startHttp(callBack, null);
        }
    }

    //判断页面控件显示与否
    private void defaultstate() {
        // Each true flag hides its row. The material, driver name, phone, pound number and remark
        // rows are shown again when the flag is false, while the mkmc and carrier rows are left at
        // their layout default.
        if (sp.getBoolean("mkmc", false))
            findViewById(R.id.mkmcLayout).setVisibility(View.GONE);
        if (sp.getBoolean("mzmc", false))
            findViewById(R.id.mzmcLayout).setVisibility(View.GONE);
        else
            findViewById(R.id.mzmcLayout).setVisibility(View.VISIBLE);
        if (sp.getBoolean("sjxm", false))
            findViewById(R.id.sjxmLayout).setVisibility(View.GONE);
        else
            findViewById(R.id.sjxmLayout).setVisibility(View.VISIBLE);
        // The same "sjdh" flag also turns off the phone check in check, so a hidden phone field is
        // never validated.
        if (sp.getBoolean("sjdh", false))
            findViewById(R.id.sjdhLayout).setVisibility(View.GONE);
        else
            findViewById(R.id.sjdhLayout).setVisibility(View.VISIBLE);
        if (sp.getBoolean("pcdh", false))
            findViewById(R.id.pcdhLayout).setVisibility(View.GONE);
        else
            findViewById(R.id.pcdhLayout).setVisibility(View.VISIBLE);
        if (sp.getBoolean("cdmc", false))
            findViewById(R.id.cdmcLayout).setVisibility(View.GONE);
        if (sp.getBoolean("bz", false))
            findViewById(R.id.bzLayout).setVisibility(View.GONE);
        else
            findViewById(R.id.bzLayout).setVisibility(View.VISIBLE);

    }

}
