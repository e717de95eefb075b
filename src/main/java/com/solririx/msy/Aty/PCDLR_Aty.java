/*
 * Collects and submits one vehicle dispatch order. On creation it reads plan data from the
 * launching intent, then sends eight encrypted lookup requests. Their responses are cached in a
 * local SQLite file, reordered so the last-used item comes first, and attached to the spinners.
 * Once the seven required lists are present, stored defaults are applied. The plate can come from
 * a spinner pick, a plate-recognizer event or OCR of a weighing slip. Attachments are uploaded as
 * soon as they are picked, and their returned ids are kept as view tags. Saving validates the
 * form, encrypts one JSON payload and closes the screen when the server reports success.
 */
package com.solririx.msy.Aty;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.TextKeyListener;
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.ocr.data.ResultData;
import com.baidu.ocr.data.Words;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraOcrActivity;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kernal.plateid.MemoryCameraActivity;
import com.kernal.plateid.PermissionActivity;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.Capture.CaptureUtils;
import com.solririx.msy.Tool.Http.CallBack.HttpResultCallBack;
import com.solririx.msy.Tool.Http.HttpFilesInterface;
import com.solririx.msy.Tool.HttpInterface_new;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.angmarch.views.NiceSpinnerSelection;
import org.angmarch.views.NiceSpinnerSx;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import utills.CheckPermission;
import utills.DESUtil;

/**
 * Implements both the shared click listener for the form buttons and the EasyPermissions callbacks
 * used by the camera-attachment path.
 */
public class PCDLR_Aty extends ParentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Tapping this opens the default-settings screen. On return, onResume reapplies the stored
     * defaults.
     */
    private View bjmb;//请选择默认数据
    private NiceSpinnerSx ghfmc_spinner;//供货方名称
    private EditText khmc_edittext;//客户名称,收货单位,运输公司
    private NiceSpinnerSx cdmc_spinner;//承运单位
    private TextView mzmc_tv,lr_title;//矿种名称
    private NiceSpinnerSx ch1_spinner,ch2_spinner,ywd_spinner;//省份缩写，车号第二位，业务点
    private NiceSpinnerSx ejmk_spinner, cllx_spinner, mzmc_spinner;//计量点，车辆类型，矿种名称
    private EditText ch3_edittext, ywddz;//车号后几位，业务点地址
    private EditText sjxm,bz,sfz,yj,pcdh;//司机姓名，备注，身份证
    private EditText sjdh,yfjz,zs;//司机电话
    private Button save, datepick, timepick, lpr,ocrBtn;//保存数据，日期选择
    /**
     * Each lookup list stays null until its server response arrives. Null therefore means "not
     * loaded yet", and several guards rely on that. When loaded, index 0 is always the "请选择"
     * placeholder added by handleItemData.
     */
    private List<DataClass> ghfmc, mzmc, cdmc, ch1, ch2, shdw, ywd, cllx, ejmk, khmc;
    /**
     * The name, value and position fields form one triplet per list. Selection, setDefaultData,
     * setCarNo and onNumberCallBack write them. commitData and saveCommitOpt read them, so all
     * writers must keep the three in step.
     */
    private String mzmc_name,cdmc_name,ch1_name,ch2_name,khmc_name,shdw_name,ywd_name,ghfmc_name,cllx_name,ejmk_name;
    private String mzmc_value,cdmc_value,ch1_value,ch2_value,khmc_value,shdw_value,ywd_value,ghfmc_value,cllx_value,ejmk_value;
    private int mzmc_position,cdmc_position,ch1_position,ch2_position,khmc_position,shdw_position,ywd_position,ghfmc_position,cllx_position,ejmk_position;
    /**
     * Both start from the current clock in getInitData and are replaced by the picker dialogs. The
     * OCR path updates only the button texts, not these fields.
     */
    private String date, time;
    private FancyButton selectFile;
    private LinearLayout fileLayout;
    /**
     * The cap counts every child of fileLayout, including items whose upload failed or is still
     * running.
     */
    private final int FILE_MAX_COUNT = 8;
    /**
     * Per-yard preferences named from Config.HCID plus "_1". They hold both the "pre_*" last-used
     * ids and the "pcd_default_*" defaults.
     */
    private SharedPreferences sp;
    private ProgressDialog pd;
    private SQLiteDatabase db;

    private AlertDialog.Builder alertDialog;
    /**
     * These come from the launching intent. When materielId is present, it overrides any stored
     * default for the mineral type in setDefaultData.
     */
    private String materielIddata,materielName,planCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // init must run before getInitData. getInitData writes to datepick and timepick, and the
        // response handlers use sp and db, which init creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcdlr_activity);
        alertDialog = new AlertDialog.Builder(this);
        init();
        getInitData();
    }

    /**
     * Used only by jumpTakePic to decide whether the plate camera must first go through
     * PermissionActivity.
     */
    static final String[] PERMISSION = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储读写
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET,
    };

    /**
     * Set only by the OCR token callback. checkTokenStatus reads it to block the OCR button until
     * a token exists.
     */
    private boolean hasGotToken = false;

    /**
     * Requests the OCR access token asynchronously with the key pair from Config. Only success
     * flips hasGotToken.
     */
    private void initAccessTokenWithAkSk() {
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                result.getAccessToken();
                hasGotToken = true;
            }
            @Override
            public void onError(OCRError error) {
                // A failed token request is only logged. Nothing here retries, so the OCR button
                // keeps refusing for the life of this screen.
                error.printStackTrace();
            }
        }, getApplicationContext(),  Config.ak, Config.sk);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * EasyPermissions calls methods with this annotation once request code 1 is fully granted. The
     * camera itself is opened from onPermissionsGranted.
     */
    @AfterPermissionGranted(1)//处理权限回调
    private void permissionOk() {
        //什么都不用加,只要注解标签就行
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A toast appears only when the user chose never to be asked again. A plain denial stays
        // silent, and the dialog can be retried.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast("摄像头或权限被拒绝,无法使用拍照");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Same capture call and request code 2 as the direct path in ChoiceCamera, so
        // onActivityResult handles both alike.
        CaptureUtils.openCapture(this, "com.solririx.keshang.fileprovider", 2);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the camera capture. The photo path comes from CaptureUtils, not from
        // the returned intent, which is why data is not read here.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            final ViewGroup fileParent = fileLayout;
            LayoutInflater inflater = LayoutInflater.from(this);
            // The thumbnail row is added before the upload starts. FileHttpCallBack receives this
            // same view and tags it with the server file id. commitData later reads those tags.
            final View view = inflater.inflate(R.layout.already_imageitem, fileParent, false);
            final ImageView image = (ImageView) view.findViewById(R.id.image);

            fileParent.addView(view);

            final File file = UriUtils.uri2File(CaptureUtils.getFilepath());
            Glide.with(this).load(file).into(image);
            ShowProgress();
            final HttpFilesInterface httpFilesInterface = new HttpFilesInterface();
            // Both attachment paths post the file and userId to the same upload endpoint.
            httpFilesInterface.setUrl(Config.SERVER_ADDRESS + "/coaltrans/upload");
            httpFilesInterface.addFile(file);

            httpFilesInterface.add("userId", Config.U_ID);
            // The progress shown just above is dismissed in FileHttpCallBack.onResult, whether the
            // upload succeeds or fails.
            httpFilesInterface.startHttp(new FileHttpCallBack(view), null);


        }
        // Request code 1 is the album pick started by ChoiceAlbum with ACTION_GET_CONTENT. Here
        // the chosen file arrives as the intent's data URI.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A missing URI ends handling before any view is added, so no empty row counts against
            // FILE_MAX_COUNT.
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            final File file = UriUtils.uri2File(uri);
            ViewGroup fileParent = fileLayout;
            View view = LayoutInflater.from(this).inflate(R.layout.already_imageitem, fileParent, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            fileParent.addView(view);
            // Non-image files still get a row and are uploaded. They only show a generic file icon
            // instead of a preview.
            if (ImageUtils.isImage(file)) {

                Glide.with(this).load(uri).into(image);
            } else {
                image.setImageResource(R.drawable.icon_file);

            }
            ShowProgress();
            final HttpFilesInterface httpFilesInterface = new HttpFilesInterface();
            httpFilesInterface.setUrl(Config.SERVER_ADDRESS + "/coaltrans/upload");
            httpFilesInterface.addFile(file);

            httpFilesInterface.add("userId", Config.U_ID);
            httpFilesInterface.startHttp(new FileHttpCallBack(view), null);

        }
        // Request code 107 returns from the OCR camera. The photo was written to the path passed
        // as outputFilePath in onClick.
        if (requestCode == REQUEST_CODE_ACCURATE_BASIC && resultCode == Activity.RESULT_OK) { // 识别成功回调，通用文字识别
            // Must match the file name and directory used when starting CameraOcrActivity,
            // otherwise recognition reads a missing or stale image.
            File file = new File(getApplicationContext().getFilesDir(), "pic.jpg");
            RecognizeService.recAccurateBasic(this, file.getAbsolutePath(),
                    new RecognizeService.ServiceListener() {
                        @Override
                        public void onResult(String result) {
                            Gson gs = new Gson();
                            ResultData data = gs.fromJson(result,ResultData.class);
                            // The recognized lines are scanned in order. A later line with the
                            // same keyword overwrites an earlier result, and a line holding
                            // several keywords fills each matching field.
                            if(data.getWords_result() != null && data.getWords_result().size()>0){
                                List<Words> words = data.getWords_result();
                                for(int i = 0; i < words.size(); i++){
                                    Words word = words.get(i);
                                    // The text after the "净重" (net weight) keyword fills the
                                    // expected net weight field.
                                    if(word.getWords().contains("净重")){
                                        yfjz.setText(ZCDLR_Aty.recognizedValue(words, i, "净重"));
                                    }
                                    if(word.getWords().contains("车号")){
                                        String carNo = ZCDLR_Aty.recognizedValue(words, i, "车号");
                                        // The length check matters because setCarNo takes
                                        // substring(2) without a guard. For a seven-character
                                        // plate, character 0 picks the province, character 1 the
                                        // letter and the last five go to the text field.
                                        if (carNo.length() > 3) setCarNo(carNo);
                                    }
                                    if(word.getWords().contains("过磅时间")){

                                        // Dashes, colons and spaces are removed so the text
                                        // matches the compact pattern yyyyMMddHHmmss. For example,
                                        // "yyyy-MM-dd HH:mm:ss" becomes fourteen digits before
                                        // parsing.
                                        String time = ZCDLR_Aty.recognizedValue(words, i, "过磅时间").replace("-","").replace(":","").replace(" ","");
                                        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
                                        SimpleDateFormat sdfTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                        Date gbDate;
                                        try {
                                            gbDate = sdf.parse(time);
                                            String gbTime = sdfTime.format(gbDate);
                                            // The reformatted text is always 19 characters long.
                                            // Index 0–9 is the date, index 10 is the space and
                                            // index 11 onward is the time.
                                            datepick.setText(gbTime.substring(0,10));
                                            timepick.setText(gbTime.substring(11));

                                        } catch (ParseException e) {
                                            // Unparseable time text leaves both buttons as they
                                            // were.
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Intent extras are read first so that mzmc_value and mzmc_name are set before setDefaultData
     * runs. That method skips the stored mineral default when materielId is present.
     */
    private void init() {
        planCode = getIntent().getStringExtra("planCode");
        materielIddata = getIntent().getStringExtra("materielId");
        materielName = getIntent().getStringExtra("materielName");
        // Only non-empty extras override, so an empty or missing materielId leaves the triplet
        // null until a default is applied.
        if(!StringUtils.isEmpty(materielIddata))mzmc_value = materielIddata;
        if(!StringUtils.isEmpty(materielName))mzmc_name = materielName;
        
        // These plan fields are never shown or edited. They are passed through unchanged into the
        // submit payload.
        coalPrice = getIntent().getStringExtra("coalPrice");
        mtCustomerId = getIntent().getStringExtra("mtCustomerId");
        mtCustomerName= getIntent().getStringExtra("mtCustomerName");
        mtSupplierId= getIntent().getStringExtra("mtSupplierId");
        mtSupplierName= getIntent().getStringExtra("mtSupplierName");
        contractId= getIntent().getStringExtra("contractId");
        planStartDate= getIntent().getStringExtra("planStartDate");
        planEndDate= getIntent().getStringExtra("planEndDate");
        isAllow= getIntent().getStringExtra("isAllow");
        planCars= getIntent().getStringExtra("planCars");
        status= getIntent().getStringExtra("status");
        
        
        lr_title = (TextView) findViewById(R.id.luruTitle);
        lr_title.setText("派车单录入");
        // Registration here pairs with unregister in onDestroy. Without it, onNumberCallBack would
        // never receive recognizer results.
        EventBus.getDefault().register(this);
        initAccessTokenWithAkSk();

        // The cache file lives in the app's data directory and is shared by every table below.
        db = SQLiteDatabase.openOrCreateDatabase(this.getApplicationInfo().dataDir + "/zydb", null);
        // When online, the cached lookup tables are dropped so each response repopulates them from
        // scratch. Offline login keeps them. Repeated inserts of an existing id then hit the
        // primary key, and SQLiteDatabase.insert returns -1 instead of throwing.
        if (!Config.OFFLINE_LOGIN) {
            db.execSQL("drop table if exists gysdata");
            db.execSQL("drop table if exists shddata");
            db.execSQL("drop table if exists shdwdata");
            db.execSQL("drop table if exists ywddata");
            db.execSQL("drop table if exists mzdata");
            db.execSQL("drop table if exists cddata");

            db.execSQL("drop table if exists csdata");
            db.execSQL("drop table if exists sfdata");
        }
        // All cache tables share one shape: the item value as primary key and its display label.
        db.execSQL("create table if not exists gysdata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists shddata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists shdwdata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists ywddata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists mzdata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists cddata(id varchar(50) primary key , label varchar(255));");

        db.execSQL("create table if not exists csdata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists sfdata(id varchar(50) primary key , label varchar(255));");

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sp = getSharedPreferences(Config.HCID + "_" + "1", Context.MODE_PRIVATE);

        // One listener instance serves all spinners. It tells them apart by the parent view id in
        // onItemSelected.
        NiceSpinnerSelection nss = new Selection();

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");

        bjmb = findViewById(R.id.bjmb);
        ghfmc_spinner = (NiceSpinnerSx) findViewById(R.id.xzgys);
        khmc_edittext = (EditText) findViewById(R.id.shdd);
        ywd_spinner = (NiceSpinnerSx) findViewById(R.id.ywd);
        cdmc_spinner = (NiceSpinnerSx) findViewById(R.id.cdmc);
        mzmc_tv = (TextView) findViewById(R.id.mzmc);//矿种名称
        mzmc_tv.setText(materielName);
 
        ejmk_spinner = (NiceSpinnerSx) findViewById(R.id.xzejmk);
        ch1_spinner = (NiceSpinnerSx) findViewById(R.id.ch1);
        ch2_spinner = (NiceSpinnerSx) findViewById(R.id.ch2);
        cllx_spinner = (NiceSpinnerSx) findViewById(R.id.cllx);//车辆类型
        ch3_edittext = (EditText) findViewById(R.id.ch3);//车号后几位
        ywddz = (EditText) findViewById(R.id.ywddz);
        sjxm = (EditText) findViewById(R.id.sjxm);      sjdh = (EditText) findViewById(R.id.sjdh);
        sfz = (EditText) findViewById(R.id.sfz);
        yfjz = (EditText) findViewById(R.id.yfjz);// 预计净重
        yj = (EditText) findViewById(R.id.yj);
        bz = (EditText) findViewById(R.id.bz);
        zs = (EditText) findViewById(R.id.zs);
        pcdh = (EditText) findViewById(R.id.pcdh);//派车单号


        // The ID card field reports a phone input type, so the soft keyboard opens in phone
        // layout. The TextKeyListener still accepts any typed text.
        sfz.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false) {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;

            }
        });

        ghfmc_spinner.setSpinnerSelection(nss);
        ejmk_spinner.setSpinnerSelection(nss);
        // The customer field is fixed to the current yard's name and id rather than a spinner
        // choice. Both values go into the payload as coalFieldName and coalFieldId.
        khmc_edittext.setText(khmc_name = Config.HCNAME);//本栏显示本货场
        khmc_value = Config.YARDID;
        cdmc_spinner.setSpinnerSelection(nss);

        ch1_spinner.setSpinnerSelection(nss);
        ch2_spinner.setSpinnerSelection(nss);
        cllx_spinner.setSpinnerSelection(nss);
        ywd_spinner.setSpinnerSelection(nss);

        datepick = (Button) findViewById(R.id.datepick);
        timepick = (Button) findViewById(R.id.timepick);
        lpr = (Button) findViewById(R.id.lpr);
        ocrBtn = (Button) findViewById(R.id.ocrBtn);
 
        selectFile = (FancyButton) findViewById(R.id.selectFile);
        fileLayout = (LinearLayout) findViewById(R.id.fileLayout);

        // The attachment button gets its own listener. The other buttons all go through this
        // activity's onClick switch.
        selectFile.setOnClickListener(new SelectFileClick());

       
        bjmb.setOnClickListener(this);
        datepick.setOnClickListener(this);
        timepick.setOnClickListener(this);

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);

        lpr.setOnClickListener(this);
        ocrBtn.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread, which allows spinner and text updates. It listens for ZCDLR_Aty's
     * NumberMessage type, posted by the plate recognizer flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNumberCallBack(ZCDLR_Aty.NumberMessage numberMessage) {

        // Both a null reference and the literal text "null" are treated as "no plate recognized".
        if (numberMessage.carno == null) {
            return;
        }
        if (numberMessage.carno.equals("null")) {
            return;
        }

        String ch1,ch2,ch3;
        // Plates of three characters or fewer are ignored. Longer ones are split like setCarNo:
        // first character is the province, second the letter, the rest the suffix.
        if (numberMessage.carno.length() > 3) {
            ch1 = numberMessage.carno.substring(0,1);
            ch2 = numberMessage.carno.substring(1,2);
            ch3 = numberMessage.carno.substring(2);
        } else {
            return;
        }
        // this.ch1 and this.ch2 must already be loaded. onClick only starts the recognizer after
        // checking that. When no label matches, the current spinner selection and triplet stay
        // unchanged.
        for (int i = 0; i < this.ch1.size(); i++) {
            if (this.ch1.get(i).label.equals(ch1)) {
                ch1_spinner.setSelectedIndex(i);
                ch1_position = i;
                ch1_name = this.ch1.get(ch1_position).label;
                ch1_value = this.ch1.get(ch1_position).value;
                break;
            }
        }

        for (int i = 0; i < this.ch2.size(); i++) {
            if (this.ch2.get(i).label.equals(ch2)) {
                ch2_spinner.setSelectedIndex(i);
                ch2_position = i;
                ch2_name = this.ch2.get(ch2_position).label;
                ch2_value = this.ch2.get(ch2_position).value;
                break;
            }
        }
        // The suffix is always written, even when the province or letter found no match.
        ch3_edittext.setText(ch3);

    }

    /**
     * Callers must pass at least three characters and have ch1 and ch2 loaded. The OCR handler
     * checks length greater than 3 before calling.
     */
    public void setCarNo(String carNo){
        String ch1,ch2,ch3;

        ch1 = carNo.substring(0,1);
        ch2 = carNo.substring(1,2);
        ch3 = carNo.substring(2);

        // Matching is done on the display label, not the value, since the recognized text holds
        // the plate characters themselves.
        for (int i = 0; i < this.ch1.size(); i++) {
            if (this.ch1.get(i).label.equals(ch1)) {
                ch1_spinner.setSelectedIndex(i);
                ch1_position = i;
                ch1_name = this.ch1.get(ch1_position).label;
                ch1_value = this.ch1.get(ch1_position).value;
                break;
            }
        }

        for (int i = 0; i < this.ch2.size(); i++) {
            if (this.ch2.get(i).label.equals(ch2)) {
                ch2_spinner.setSelectedIndex(i);
                ch2_position = i;
                ch2_name = this.ch2.get(ch2_position).label;
                ch2_value = this.ch2.get(ch2_position).value;
                break;
            }
        }
        ch3_edittext.setText(ch3);

    }
    /**
     * Applies field-visibility flags from the shared "com.solririx.msy" preferences. It runs on
     * every onResume, so changes made on the settings screen take effect when returning.
     */
    private void defaultstate() {
        SharedPreferences sp = getSharedPreferences("com.solririx.msy", MODE_PRIVATE);//ZCDFieldset_activity 写在这里
        boolean mkmc = sp.getBoolean("mkmc", false);
        // The mkmc, ejmk and cdmc rows are only ever hidden here, never shown again. Clearing
        // their flag has no effect until the screen is recreated. The mzmc, sjxm, sjdh, pcdh and
        // bz rows are set both ways.
        if (mkmc) {
            findViewById(R.id.mkmcLayout).setVisibility(View.GONE);
        }
         boolean mzmcFlag = sp.getBoolean("mzmc", false); 
        if (mzmcFlag) {
            findViewById(R.id.mzmcLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.mzmcLayout).setVisibility(View.VISIBLE);
        }

        boolean ejmk = sp.getBoolean("ejmk", false);
        if (ejmk) {
            findViewById(R.id.ejmkLayout).setVisibility(View.GONE);
        }
        boolean sjxm = sp.getBoolean("sjxm", false);
        if (sjxm) {
            findViewById(R.id.sjxmLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.sjxmLayout).setVisibility(View.VISIBLE);
        }
        boolean sjdh = sp.getBoolean("sjdh", false);
        // The same "sjdh" flag also turns off the phone-number check in check(), so a hidden phone
        // field is never required.
        if (sjdh) {
            findViewById(R.id.sjdhLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.sjdhLayout).setVisibility(View.VISIBLE);
        }
        //派车单号要么显示要么移除，不能隐藏
        boolean pcdh = sp.getBoolean("pcdh", false);
        if (pcdh) {
            findViewById(R.id.pcdhLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.pcdhLayout).setVisibility(View.VISIBLE);
        }

        boolean cdmc = sp.getBoolean("cdmc", false);
        if (cdmc) {
            findViewById(R.id.cdmcLayout).setVisibility(View.GONE);
        }
         boolean bz = sp.getBoolean("bz", false);
        if (bz) {
            findViewById(R.id.bzLayout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.bzLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers returning to a screen whose lists are already loaded. On first creation the lists
        // are still null here, and InitDataHttp.onResult applies the defaults instead. cllx is not
        // required for this.
        if (this.ghfmc != null && cdmc != null && mzmc != null && ch1 != null && ch2 != null && shdw != null && ywd != null) {
            setDefaultData();
        }

         // Runs even before the lists arrive, because it only touches layout visibility.
         defaultstate();
    }


    /**
     * Seeds the date and time from the clock, then sends one request per lookup list. Each request
     * carries userId, yardCode and yardId. Its DES-encrypted "data" JSON differs only in
     * methodType and, for most lists, companyId.
     */
    private void getInitData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date_r = format.format(new Date());
            // The formatted text "yyyy-MM-dd HH:mm:ss" splits at its single space into the date
            // part and the time part.
            String[] date_r1 = date_r.split(" ");
            this.date = date_r1[0];
            this.time = date_r1[1];
            datepick.setText(date);
            timepick.setText(time);

            // 供货方名称
            InitDataHttp init_ghfmc = new InitDataHttp(this);
            JsonObject gys = new JsonObject();
            // The type tag set here is what InitDataHttp.onResult switches on to store and cache
            // the response. It must be one of the names handled there.
            init_ghfmc.setType("ghfmc");
            init_ghfmc.add("userId", Config.U_ID);
            init_ghfmc.add("yardCode", Config.HCID);
            init_ghfmc.add("yardId", Config.YARDID);
            gys.addProperty("methodType", "1");
            gys.addProperty("companyId", Config.COMPANYID);
            // DESUtil is built once with Config.INTERFACE_KEY and reused for every request
            // payload.
            init_ghfmc.add("data", des.encrypt(gys.toString()));

            init_ghfmc.startHttp();
// 矿种类型
            InitDataHttp initDataHttp_mzmc = new InitDataHttp(this);
            JsonObject load_mzmc = new JsonObject();
            initDataHttp_mzmc.setType("mzmc");
            initDataHttp_mzmc.add("userId", Config.U_ID);
            initDataHttp_mzmc.add("yardCode", Config.HCID);
            initDataHttp_mzmc.add("yardId", Config.YARDID);
            load_mzmc.addProperty("methodType", "3");
            load_mzmc.addProperty("companyId", Config.COMPANYID);
            initDataHttp_mzmc.add("data", des.encrypt(load_mzmc.toString()));

            initDataHttp_mzmc.startHttp();
//承运单位 
            InitDataHttp init_cdmc = new InitDataHttp(this);
            JsonObject cydw = new JsonObject();
            init_cdmc.setType("cdmc");
            init_cdmc.add("userId", Config.U_ID);
            init_cdmc.add("yardCode", Config.HCID);
            init_cdmc.add("yardId", Config.YARDID);
            cydw.addProperty("methodType", "2");
            cydw.addProperty("companyId", Config.COMPANYID);
            init_cdmc.add("data", des.encrypt(cydw.toString()));

            init_cdmc.startHttp();
//省份简写
            InitDataHttp init_ch1 = new InitDataHttp(this);
            JsonObject load_ch1 = new JsonObject();
            init_ch1.setType("province");
            init_ch1.add("userId", Config.U_ID);
            init_ch1.add("yardCode", Config.HCID);
            init_ch1.add("yardId", Config.YARDID);
            load_ch1.addProperty("methodType", "5");
            // The province and letter requests send no companyId, unlike the other lists.
            init_ch1.add("data", des.encrypt(load_ch1.toString()));

            init_ch1.startHttp();
//车号第二位
            InitDataHttp init_ch2 = new InitDataHttp(this);
            JsonObject load_ch2 = new JsonObject();
            init_ch2.setType("letter");
            init_ch2.add("userId", Config.U_ID);
            init_ch2.add("yardCode", Config.HCID);
            init_ch2.add("yardId", Config.YARDID);
            load_ch2.addProperty("methodType", "6");
            init_ch2.add("data", des.encrypt(load_ch2.toString()));

            init_ch2.startHttp();
//车辆类型
            InitDataHttp init_cllx = new InitDataHttp(this);
            JsonObject load_cllx = new JsonObject();
            init_cllx.setType("cllx");
            init_cllx.add("userId", Config.U_ID);
            init_cllx.add("yardCode", Config.HCID);
            init_cllx.add("yardId", Config.YARDID);
            load_cllx.addProperty("methodType", "9");
            load_cllx.addProperty("companyId", Config.COMPANYID);
            init_cllx.add("data", des.encrypt(load_cllx.toString()));

            init_cllx.startHttp();
//收货单位
            InitDataHttp init_shdw = new InitDataHttp(this);
            JsonObject load_shdw = new JsonObject();
            init_shdw.setType("shdw");
            init_shdw.add("userId", Config.U_ID);
            init_shdw.add("yardCode", Config.HCID);
            init_shdw.add("yardId", Config.YARDID);
            load_shdw.addProperty("methodType", "8");
            load_shdw.addProperty("companyId", Config.COMPANYID);
            init_shdw.add("data", des.encrypt(load_shdw.toString()));

            init_shdw.startHttp();
//业务点
            InitDataHttp init_ywd = new InitDataHttp(this);
            JsonObject load_ywd = new JsonObject();
            init_ywd.setType("ywd");
            init_ywd.add("userId", Config.U_ID);
            init_ywd.add("yardCode", Config.HCID);
            init_ywd.add("yardId", Config.YARDID);
            load_ywd.addProperty("methodType", "10");
            load_ywd.addProperty("companyId", Config.COMPANYID);
            init_ywd.add("data", des.encrypt(load_ywd.toString()));

            // All requests share one try block. An exception in any of them, for instance from
            // encrypt, skips every request after it, and those lists stay null.
            init_ywd.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Request code for the OCR camera, kept apart from 1 (album) and 2 (photo capture) in
     * onActivityResult.
     */
    private final static int REQUEST_CODE_ACCURATE_BASIC = 107;


    /**
     * Opens the plate-recognition camera. Its result comes back through EventBus to
     * onNumberCallBack, not through onActivityResult.
     */
    public void jumpTakePic() {
        Intent cameraintent = new Intent(PCDLR_Aty.this,
                MemoryCameraActivity.class);
        if (Build.VERSION.SDK_INT >= 23) {
            CheckPermission checkPermission = new CheckPermission(
                    PCDLR_Aty.this);
            // When permissionSet returns true, the camera is reached through PermissionActivity
            // with request code 0 and the full PERMISSION list. Otherwise, and on API levels below
            // 23, MemoryCameraActivity starts directly.
            if (checkPermission.permissionSet(PERMISSION)) {
                PermissionActivity.startActivityForResult(PCDLR_Aty.this, 0, "false",
                        PERMISSION);
            } else {
                cameraintent.putExtra("camera", false);
                startActivity(cameraintent);
            }
        } else {
            cameraintent.putExtra("camera", false);
            startActivity(cameraintent);
        }
    }

    @Override
    public void onClick(View v) {
        Calendar c = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.bjmb:
                // Always true inside this case. The default-settings screen opens, and the
                // defaults are reapplied in onResume on return.
                if (bjmb.getId() == v.getId()) {
                    startActivity(new Intent(this, PcdDefultActivity.class));
                }
                break;
            case R.id.datepick:
                new DatePickerDialog(PCDLR_Aty.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1. Parts are not
                        // zero-padded, so month index 2 and day 5 give "…-3-5".
                        date = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
                        datepick.setText(date);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.timepick:
                new TimePickerDialog(PCDLR_Aty.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Seconds are fixed at zero and parts are not padded. Hour 9 and minute 5
                        // give "9:5:00".
                        time = hourOfDay + ":" + minute + ":00";
                        timepick.setText(time);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                break;
            case R.id.lpr:
                // Both plate paths need the province and letter lists, because their results are
                // matched against them. Without this guard onNumberCallBack would dereference null
                // lists.
                if (ch1 == null || ch2 == null) {
                    Toast.makeText(this, "数据载入中,请载入后重试", Toast.LENGTH_LONG).show();
                    return;
                }
                jumpTakePic();
                break; 
            case R.id.ocrBtn:
                
                if (ch1 == null || ch2 == null) {
                    Toast.makeText(this, "数据载入中,请载入后重试", Toast.LENGTH_LONG).show();
                    return;
                }

                // OCR needs the access token from initAccessTokenWithAkSk. checkTokenStatus shows
                // its own toast when the token is missing.
                if (!checkTokenStatus()) {
                    return;
                }
                // The output path passed here must match the file read back in onActivityResult
                // for request code 107.
                Intent intent = new Intent(PCDLR_Aty.this, CameraOcrActivity.class);
                File file = new File(getApplication().getFilesDir(),
                        "pic.jpg");
                intent.putExtra("outputFilePath",
                        file.getAbsolutePath());
                // 通用文字识别模式
                intent.putExtra("contentType",
                        "general");
                startActivityForResult(intent, REQUEST_CODE_ACCURATE_BASIC);
                    
                break;
            case R.id.save:
                // Validation runs before the offline check, so the user still sees input errors in
                // offline mode. Nothing is then submitted.
                if (!check()) {
                    return;
                }
                if (Config.OFFLINE_LOGIN) {
                    return;
                }
                commitData();
                break;

            default:
                break;


        }
    }

    /**
     * Returns hasGotToken unchanged and shows a toast only when it is false.
     */
    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    

    /**
     * Checks run in a fixed order and stop at the first failure, with one toast each. The order
     * is: vehicle type, plate parts, optional five-character suffix, phone number and 18-digit ID
     * card.
     */
    private boolean check() {
        // The placeholder at index 0 has an empty value, so leaving a spinner on "请选择" fails these
        // isEmpty checks.
        if (cllx == null || StringUtils.isEmpty(cllx_value)) {
            Toast.makeText(this, "请选择车辆类型", Toast.LENGTH_LONG).show();
            return false;
        }
        if (ch1 == null || ch2 == null || StringUtils.isEmpty(ch1_value) || StringUtils.isEmpty(ch2_value) || ch3_edittext.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请录入车号", Toast.LENGTH_LONG).show();
            return false;
        }
 
        // Only when the "xzch" flag is on must the trimmed suffix be exactly five characters.
        // Otherwise any non-empty suffix passes.
        if (getSharedPreferences("com.solririx.msy", MODE_PRIVATE).getBoolean("xzch", false)) {
            if (ch3_edittext.getText().toString().trim().length() != 5) {
                Toast.makeText(this, "车号非法,请输入正确车号", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // The phone check is skipped when "sjdh" is set, the same flag that hides the phone row in
        // defaultstate.
        if (!getSharedPreferences("com.solririx.msy", MODE_PRIVATE).getBoolean("sjdh", false) && !RegexUtils.isMobileSimple(sjdh.getText())) { 
            ToastUtils.showLong("司机电话号码非法，请输入正确手机号");
            return false;
        } 
        // The ID card is always required and validated as an 18-digit number, regardless of any
        // visibility flag.
        if (!RegexUtils.isIDCard18(sfz.getText())) { 
            ToastUtils.showLong("司机身份证号非法，请输入正确身份证号");
            return false;
        }

        return true;
    }

    /**
     * Moves the item whose value equals id to index 1, just after the placeholder. For example,
     * [placeholder, a, b, c] with c's id becomes [placeholder, c, a, b]. A null id or no match
     * leaves the list unchanged.
     */
    private void changeList(List<DataClass> list, String id) {
        if (id == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).value == null) {
                continue;
            }
            if (!list.get(i).value.equals(id)) {
                continue;
            }
            DataClass temp = list.get(i);
            // The item is removed before being re-inserted, so the list keeps its size, and the
            // loop stops right after the move.
            list.remove(i);
            list.add(1, temp);
            break;
        }
    }


    /**
     * Selects the stored default in each list by value. When a default is absent or not found,
     * that list's current selection is kept. Callers first ensure that ch1, ch2, ghfmc, mzmc, cdmc
     * and ywd are non-null.
     */
    private void setDefaultData() {
        // These "pcd_default_*" keys are separate from the "pre_*" keys written by saveCommitOpt.
        // A default selects an item, while "pre_*" only reorders the list.
        String default_mk = sp.getString("pcd_default_mk", null);
        String default_mz = sp.getString("pcd_default_mz", null);
        String default_ch1 = sp.getString("pcd_default_ch1", null);
        String default_ch2 = sp.getString("pcd_default_ch2", null);
        String default_cdmc = sp.getString("pcd_default_cdmc", null);
        String default_ywd = sp.getString("pcd_default_ywd", null);

        if (default_ch1 != null) {
            for (int i = 0; i < ch1.size(); i++) {
                if (ch1.get(i) == null || ch1.get(i).value == null) {
                    continue;
                }

                if (ch1.get(i).value.equals(default_ch1)) {
                    ch1_spinner.setSelectedIndex(i);
                    ch1_position = i;
                    ch1_value = ch1.get(i).value;
                    ch1_name = ch1.get(i).label;
                    break;
                }
            }
        }

        if (default_ch2 != null) {
            for (int i = 0; i < ch2.size(); i++) {
                if (ch2.get(i) == null || ch2.get(i).value == null) {
                    continue;
                }
                if (ch2.get(i).value.equals(default_ch2)) {
                    ch2_spinner.setSelectedIndex(i);
                    ch2_position = i;
                    ch2_value = ch2.get(i).value;
                    ch2_name = ch2.get(i).label;
                    break;
                }
            }
        }

        if (default_mk != null) {
            for (int i = 0; i < ghfmc.size(); i++) {
                if (ghfmc.get(i) == null || ghfmc.get(i).value == null) {
                    continue;
                }
                if (ghfmc.get(i).value.equals(default_mk)) {
                    ghfmc_spinner.setSelectedIndex(i);
                    ghfmc_position = i;
                    ghfmc_value = ghfmc.get(i).value;
                    ghfmc_name = ghfmc.get(i).label;
                    break;
                }
            }
        }

        // The mineral default applies only when the intent gave no materielId. There is no spinner
        // for it, so only the TextView and the triplet change.
        if (default_mz != null && StringUtils.isEmpty(materielIddata)) {
            for (int i = 0; i < mzmc.size(); i++) {
                if (mzmc.get(i) == null || mzmc.get(i).value == null) {
                    continue;
                }
                if (mzmc.get(i).value.equals(default_mz)) {
                    mzmc_tv.setText(mzmc.get(i).label);
                    mzmc_position = i;
                    mzmc_value = mzmc.get(i).value;
                    mzmc_name = mzmc.get(i).label;
                    break;
                }
            }
        }

        if (default_cdmc != null) {
            for (int i = 0; i < cdmc.size(); i++) {
                if (cdmc.get(i) == null || cdmc.get(i).value == null) {
                    continue;
                }
                if (cdmc.get(i).value.equals(default_cdmc)) {
                    cdmc_spinner.setSelectedIndex(i);
                    cdmc_position = i;
                    cdmc_value = cdmc.get(i).value;
                    cdmc_name = cdmc.get(i).label;
                    break;
                }
            }
        }

        // The early return affects only the last block, since all earlier lists are already
        // handled.
        if (default_ywd == null) {
            return;
        }
        for (int i = 0; i < ywd.size(); i++) {
            if (ywd.get(i) == null || ywd.get(i).value == null) {
                continue;
            }
            if (ywd.get(i).value.equals(default_ywd)) {
                ywd_spinner.setSelectedIndex(i);
                 ywd_position = i;
                ywd_value = ywd.get(i).value;
                 ywd_name = ywd.get(i).label;
                break;
            }
        }
    }
/**
 * Plan fields copied from the intent in init and sent unchanged in commitData.
 */
String coalPrice,mtCustomerId,mtCustomerName,mtSupplierId,mtSupplierName,contractId,planStartDate,planEndDate,isAllow,planCars,status;
//提交数据
    private void commitData() {
        // Builds two layers. The outer request carries the ids, and the form itself is one JSON
        // object that is DES-encrypted into "data". The progress dialog shown next is dismissed in
        // CommitHttp.onResult.
        try {

            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            pd.show();

            CommitHttp http_submit = new CommitHttp(this);

            http_submit.setUrl(Config.SERVER_ADDRESS +"/coaltrans/zcdSave");
            // 拼接附件文件id
            StringBuilder fileIds = new StringBuilder();
            // Only rows tagged by a successful upload contribute an id. For example, children
            // tagged "a", "b" and null give "a,b" after the trailing comma is cut. With no tagged
            // rows, an empty string is sent.
            for (int i = 0; i < fileLayout.getChildCount(); i++) {
                String id = (String) fileLayout.getChildAt(i).getTag();
                if (id == null) continue;//上传失败或未完成的附件没有文件id
                fileIds.append(id).append(",");
            }
            if(fileIds.length() != 0) {
                jsonObject.addProperty("fileIds", fileIds.toString().substring(0,fileIds.length() - 1));
            }else {
                jsonObject.addProperty("fileIds","");
            }

            http_submit.add("userId", Config.U_ID);
            http_submit.add("userid", Config.U_ID);
            http_submit.add("yardCode", Config.HCID);
            http_submit.add("yardId", Config.YARDID);
            // planCode goes on the outer request, and only when non-empty. The funMenuId that
            // follows on the same line is always part of the JSON.
            if(!"".equals(planCode) && planCode != null)http_submit.add("planCode", planCode);   jsonObject.addProperty("funMenuId", "coal_qy_zcd");
           
            jsonObject.addProperty("operType", "0");
            jsonObject.addProperty("rkType", "1");
            
            jsonObject.addProperty("driverName", sjxm.getText().toString());
            jsonObject.addProperty("driverTelephone", sjdh.getText().toString());
            jsonObject.addProperty("driverNumber", sfz.getText().toString().trim());
            jsonObject.addProperty("carType", cllx_value);

            jsonObject.addProperty("inputUserName", Config.U_NAME);
            jsonObject.addProperty("inputUserId", Config.U_ID);

            jsonObject.addProperty("poundNumber", pcdh.getText().toString());

            jsonObject.addProperty("coalFieldId", khmc_value);//客户名称
            jsonObject.addProperty("coalFieldName", khmc_name);
            jsonObject.addProperty("transportTo", ywd_value);//业务点
            jsonObject.addProperty("transportToDetail", ywddz.getText().toString().trim());//业务点地址

            jsonObject.addProperty("materielId", mzmc_value);//矿种
            jsonObject.addProperty("materielName", mzmc_name);//矿种名称

            jsonObject.addProperty("coalPrice", coalPrice);//煤炭价格
            jsonObject.addProperty("mtCustomerId", mtCustomerId);//客户id
            jsonObject.addProperty("mtCustomerName", mtCustomerName);//客户名称
            jsonObject.addProperty("mtSupplierId", mtSupplierId);//供应商id
            jsonObject.addProperty("mtSupplierName", mtSupplierName);//供应商名称
            jsonObject.addProperty("contractId", contractId);//合同id
            jsonObject.addProperty("planStartDate", planStartDate);//开始时间
            jsonObject.addProperty("planEndDate", planEndDate);//结束时间
            jsonObject.addProperty("isAllow", isAllow);
            jsonObject.addProperty("planCars", planCars);//车数
            jsonObject.addProperty("status", status);//状态
            
            jsonObject.addProperty("carrierUnitId", cdmc_value == null ? "" : cdmc_value);//承运单位id
            jsonObject.addProperty("carrierUnitName", cdmc_name == null ? "" : cdmc_name);//承运单位名称
            jsonObject.addProperty("yardCodeName", Config.HCNAME);


            // The plate is the labels of the two spinners joined with the trimmed, upper-cased
            // suffix. An unselected spinner contributes its placeholder label.
            jsonObject.addProperty("vehicleNumber", ch1_name + ch2_name +
                    ch3_edittext.getText().toString().trim().toUpperCase());//车号,统一转大写
            jsonObject.addProperty("vehicleHzWeight", yfjz.getText().toString().trim());
            jsonObject.addProperty("remark", bz.getText().toString());//备注
            jsonObject.addProperty("axleNumber", zs.getText().toString());//轴数

            jsonObject.addProperty("checkFlag", "0");
            jsonObject.addProperty("arrivalState", "0");
            jsonObject.addProperty("companyId", Config.COMPANYID);


            // The whole form is encrypted as one string. Any exception before startHttp, such as
            // from encrypt, is only logged and no request is sent.
            http_submit.add("data", des.encrypt(jsonObject.toString()));
            http_submit.startHttp();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZCDLR_Aty:1173", "装车单录入信息参数加密!");
        }

    }

    //将page等界面默认选项记录下来
    private void saveCommitOpt() {

        // Stores the value at each list's current position under a "pre_*" key. The next
        // InitDataHttp response passes it to changeList, which moves that item to the top.
        SharedPreferences.Editor editor = sp.edit();
        if (ghfmc != null) {
            if (ghfmc.get(ghfmc_position).value != null) {
                editor.putString("pre_ghfmc", ghfmc.get(ghfmc_position).value);
            }
        }

        if (ejmk != null) {
            if (ejmk.get(ejmk_position).value != null) {
                editor.putString("pre_ejmk", ejmk.get(ejmk_position).value);
            }
        }

        if (khmc != null) {
            if (khmc.get(khmc_position).value != null) {
                editor.putString("pre_khmc", khmc.get(khmc_position).value);
            }
        }

        if (cdmc != null) {
            if (cdmc.get(cdmc_position).value != null) {
                editor.putString("pre_cdmc", cdmc.get(cdmc_position).value);
            }
        }

        if (mzmc != null) {
            if (mzmc.get(mzmc_position).value != null) {
                editor.putString("pre_mzmc", mzmc.get(mzmc_position).value);
            }
        }

        if (cllx != null) {
            if (cllx.get(cllx_position).value != null) {
                editor.putString("pre_cllx", cllx.get(cllx_position).value);
            }
        }

        // The province and letter are saved only as a pair, so a later reorder never uses one
        // without the other.
        if (ch1 != null && ch2 != null) {
            if (ch1.get(ch1_position).value != null && ch2.get(ch2_position).value != null) {
                editor.putString("pre_ch1", ch1.get(ch1_position).value);
                editor.putString("pre_ch2", ch2.get(ch2_position).value);
            }
        }

        // commit() writes synchronously. The values are on disk before CommitHttp finishes the
        // activity.
        editor.commit();
    }

    //初始化，载入数据
    private class InitDataHttp extends HttpInterface_new {

        /**
         * Holds the type tag from setType, not the numeric methodType sent to the server. setType
         * must be called before startHttp, because switching on a null String throws
         * NullPointerException.
         */
        private String methodType;

        void setType(String type) {
            this.methodType = type;
        }

        /**
         * Every lookup request goes to the same base-info endpoint. Only the encrypted payload
         * tells them apart.
         */
        public InitDataHttp(Activity act) {
            super(act);
            this.setUrl(Config.SERVER_ADDRESS + "/baseInfo/getBaseInfo");
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(methodType + ":" + data);
            // A failed request leaves its list null. setDefaultData then never runs from this
            // path, and the buttons that guard on ch1 and ch2 keep refusing.
            if (isok) {
                List<DataClass> list = handleItemData(data);


                // Each case follows the same order: store the list, cache it, reorder by the
                // last-used id, then attach it to the spinner. The reorder must come before
                // attachment so the spinner shows the moved order.
                switch (methodType) {
                    case "ghfmc": // 供货单位名称
                        PCDLR_Aty.this.ghfmc = list;
                        insertAllData("gysdata", ghfmc);
                        changeList(ghfmc, sp.getString("pre_ghfmc", null));
                        ghfmc_spinner.attachDataSource(ghfmc);
                        break;
                    case "cdmc": // 承运单位
                        PCDLR_Aty.this.cdmc = list;
                        insertAllData("cddata", cdmc);
                        changeList(cdmc, sp.getString("pre_cdmc", null));
                        cdmc_spinner.attachDataSource(cdmc);
                        break;

                    case "mzmc": // 矿种名称
                        PCDLR_Aty.this.mzmc = list;
                        insertAllData("mzdata", mzmc);
                        // The mineral list has no spinner. It is only kept for setDefaultData and
                        // saveCommitOpt.
                        changeList(mzmc, sp.getString("pre_mzmc", null));
                        break;
                    case "cllx":  // 车辆类型
                        PCDLR_Aty.this.cllx = list;
                        changeList(cllx, sp.getString("pre_cllx", null));
                        cllx_spinner.attachDataSource(cllx);
                        break;
                    case "province": // 省份简写
                        PCDLR_Aty.this.ch1 = list;
                        insertAllData("sfdata", ch1);
                        changeList(ch1, sp.getString("pre_ch1", null));
                        ch1_spinner.attachDataSource(ch1);
                        break;
                    case "letter": // 车号第二位
                        PCDLR_Aty.this.ch2 = list;
                        insertAllData("csdata", ch2);
                        changeList(ch2, sp.getString("pre_ch2", null));
                        ch2_spinner.attachDataSource(ch2);
                        break;
                    
                    case "mkinfo_ej": //  查询计量点二级名称  
                        PCDLR_Aty.this.ejmk = list;
                        changeList(ejmk, sp.getString("pre_ejmk", null));
                        ejmk_spinner.attachDataSource(ejmk);
                        break;
                    case "shdw": // 收货单位
                        PCDLR_Aty.this.shdw = list;
                        insertAllData("shdwdata", shdw);
                        changeList(shdw, sp.getString("pre_shdw", null));
                        break;
                    case "ywd": // 业务点
                        
                        PCDLR_Aty.this.ywd = list;
                        insertAllData("ywddata", ywd);
                        changeList(ywd, sp.getString("pre_ywd", null));
                        ywd_spinner.attachDataSource(ywd);
                       
                        break;
                    default:
                        break;
                }

                // This runs after each response, so defaults are applied once the last of these
                // seven lists arrives, whatever the arrival order. A later duplicate response
                // would apply them again.
                if (ghfmc != null && cdmc != null && mzmc != null && ch1 != null && ch2 != null && shdw != null && ywd != null) {
                    setDefaultData();
                }
            }
        }

        /**
         * Rows with a null value are skipped. The placeholder has an empty, non-null value, so it
         * is inserted too.
         */
        private void insertAllData(String tablename, List<DataClass> list) {
            for (int i = 0; i < list.size(); i++) {
                DataClass itemdata = list.get(i);
                if (itemdata.value == null) {
                    continue;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", itemdata.value);
                contentValues.put("label", itemdata.label);
                // With a duplicate primary key the insert returns -1 without throwing, so the
                // existing cached row is kept.
                db.insert(tablename, null, contentValues);
            }
        }

        /**
         * Turns the response's "data" array of label/value objects into a list that starts with
         * the "请选择" placeholder.
         */
        private List<DataClass> handleItemData(String str) {
            List<DataClass> list = new LinkedList<>();

            try {
                JSONObject jsonObject = new JSONObject(str);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // The placeholder is added only after "data" is found. If parsing fails before
                // that, an empty list is returned. If an item fails, the items before it are kept.
                list.add(new DataClass("请选择", "", "", ""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = (JSONObject) jsonArray.get(i);
                    list.add(new DataClass(jo.getString("label"), jo
                            .getString("value"), "", ""));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;

        }
    }

    /**
     * Handles the save response. pd is shown in commitData and dismissed first thing here.
     */
    private class CommitHttp extends HttpInterface_new {

        public CommitHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            if (!isok) {
                Toast.makeText(PCDLR_Aty.this, "网络连接失败", Toast.LENGTH_LONG).show();
                return;
            }

            
            try {
                JSONObject jsonObject = new JSONObject(data);
                // On success, the current choices are saved for next time and the free-text fields
                // are cleared. The spinners and the ID card field keep their values.
                if (jsonObject.getBoolean("success")) {  //这里成功会清空数据
                    saveCommitOpt();
                    ch3_edittext.setText("");
                    yfjz.setText("");
                    sjxm.setText("");
                    sjdh.setText("");
                    pcdh.setText("");
                    bz.setText("");
                    yj.setText("");
                }

                // The server's "msg" is shown in every case. The screen closes only on success. A
                // JSON error leaves the screen open with no toast.
                Toast.makeText(PCDLR_Aty.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                if (jsonObject.getBoolean("success")) {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Keeps each list's position, value and label triplet in step with the spinner the user
     * touched. Unknown ids return without changes.
     */
    private class Selection implements NiceSpinnerSelection<DataClass> {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id, DataClass object) {
            switch (parent.getId()) {
                case R.id.xzgys: // 供货方名称
                    ghfmc_position = position;
                    ghfmc_value = object.value;
                    ghfmc_name = object.label;
                    break;
                case R.id.xzejmk: // 计量点
                    ejmk_position = position;
                    ejmk_value = object.value;
                    ejmk_name = object.label;
                    break;
                case R.id.shdd: // 客户名称,收货单位,运输公司
                    khmc_position = position;
                    khmc_value = object.value;
                    khmc_name = object.label;
                    break;
                case R.id.cdmc: // 承运单位名称
                    cdmc_position = position;
                    cdmc_value = object.value;
                    cdmc_name = object.label;
                    break;
                case R.id.mzmc: // 矿种名称
                    mzmc_position = position;
                    mzmc_value = object.value;
                    mzmc_name = object.label;
                    break;
                case R.id.cllx: // 车辆类型
                    cllx_position = position;
                    cllx_value = object.value;
                    cllx_name = object.label;
                    break;
                case R.id.ch1:  //车牌 :省份简写
                    ch1_position = position;
                    ch1_value = object.value;
                    ch1_name = object.label;
                    break;
                case R.id.ch2:  //车牌 :第二位
                    ch2_position = position;
                    ch2_value = object.value;
                    ch2_name = object.label;
                    break;
                case R.id.shdw: // 收货单位
                    shdw_position = position;
                    shdw_value = object.value;
                    shdw_name = object.label;
                    break;
                case R.id.ywd: // 业务点
                    ywd_position = position;
                    ywd_value = object.value;
                    ywd_name = object.label;
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * Carries one recognized plate string.
     */
    public static class NumberMessage {
        String carno;

        public NumberMessage(String carno) {
            this.carno = carno;
        }
    }

    /**
     * Offers camera or album. Both choices check the FILE_MAX_COUNT limit before starting
     * anything.
     */
    private class SelectFileClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AlertDialog.Builder alert = new AlertDialog.Builder(PCDLR_Aty.this);

            alert.setTitle(R.string.mainTitle);
            alert.setMessage("选择附件");
            alert.setCancelable(false);
            // "拍照" (take photo) leads to request code 2 and "相册" (album) to request code 1 in
            // onActivityResult.
            alert.setPositiveButton("拍照", new ChoiceCamera());
            alert.setNegativeButton("相册", new ChoiceAlbum());
            alert.setNeutralButton("取消", null);

            alert.create().show();
        }
    }

    private class ChoiceCamera implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With 8 rows already present, 8 − 8 = 0 and the capture is refused. Failed uploads
            // still count as rows.
            if (PCDLR_Aty.this.FILE_MAX_COUNT - fileLayout.getChildCount() <= 0) {
                PCDLR_Aty.this.Toast("附件数量已达上限");
                return;
            }

            // The camera and storage-write permissions are both needed. When either is missing,
            // EasyPermissions asks with request code 1, and onPermissionsGranted opens the capture
            // afterwards.
            if (EasyPermissions.hasPermissions(PCDLR_Aty.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CaptureUtils.openCapture(PCDLR_Aty.this, "com.solririx.keshang.fileprovider", 2);
            } else {
                EasyPermissions.requestPermissions(PCDLR_Aty.this, "拍照需要摄像头和存储写入权限", 1, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    private class ChoiceAlbum implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Same limit as ChoiceCamera. For example, 5 existing rows leave 3 slots, but only one
            // file is picked per request.
            int num = FILE_MAX_COUNT - fileLayout.getChildCount();
            if (num <= 0) {
                PCDLR_Aty.this.Toast("附件数量已达上限");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Bound to the one attachment row it was created with. Its upload result lands on that row
     * alone.
     */
    private class FileHttpCallBack implements HttpResultCallBack {

        private View view;

        public FileHttpCallBack(View view) {
            this.view = view;
        }

        @Override
        public void onResult(String data, boolean success) {
            // Always called first, so the progress from onActivityResult closes even on failure.
            DismissProgress();

            if (!success) {
                PCDLR_Aty.this.Toast("网络错误");
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(data);
                // errorCode 0 marks success, and the returned "data" becomes the row's tag, later
                // joined into fileIds. Any other code leaves the row untagged, so commitData skips
                // it.
                if (jsonObject.getInt("errorCode") == 0) {
                    view.setTag(jsonObject.getString("data"));
                } else {
                    PCDLR_Aty.this.Toast(jsonObject.getString("errorMsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
