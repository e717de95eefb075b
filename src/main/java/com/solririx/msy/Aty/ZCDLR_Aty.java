/*
 * Lets the user fill in a loading record: supplier, coal type, receiving unit, fleet, vehicle
 * type, plate, net weight, loading date and time, and attachments. It then either sends the record
 * DES-encrypted to the server or, under offline login, writes it to a local SQLite table. On start
 * it sends several base-info requests, and each response fills one spinner and is cached in its
 * own table; offline sessions read those tables back instead. Plate recognition and weigh-slip OCR
 * fill the plate, weight and time fields. Attachments upload as soon as they are picked, and the
 * returned ids are collected when the record is committed.
 */
package com.solririx.msy.Aty;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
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

import com.baidu.ocr.data.ResultData;
import com.baidu.ocr.data.Words;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraOcrActivity;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.StringUtils;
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

public class ZCDLR_Aty extends ParentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Permission set checked by jumpTakePic before the plate camera opens, and handed on to
     * PermissionActivity when that check asks for it.
     */
    static final String[] PERMISSION = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
            "android.permission.VIBRATE", "android.permission.INTERNET"};
    /**
     * Each spinner pairs with a list, a position, a name and a value field of the same prefix; the
     * shared Selection listener keeps them in step when the user picks an item.
     */
    private NiceSpinnerSx ghfmc_spinner, cdmc_spinner, mzmc_spinner, ejmk_spinner, ch1_spinner, ch2_spinner, shdw_spinner, cllx_spinner;
    /**
     * Each _name/_value pair holds the label and id of the current choice. date and time are
     * joined as "date time" for the loading date. planCode comes from the launching intent and is
     * sent only when it is non-empty.
     */
    private String ghfmc_name, ghfmc_value, date, time, cdmc_name, cdmc_value, mzmc_name, mzmc_value, ejmk_name, ejmk_value, shdw_name, shdw_value, ch1_name, ch1_value, ch2_name, ch2_value, khmc_name, khmc_value, cllx_name, cllx_value, planCode;
    /**
     * Positions index into the matching list and are read back by saveCommitOpt. They start at 0,
     * which is the placeholder entry in lists built from server data.
     */
    private int ghfmc_position, cdmc_position, mzmc_position, ejmk_position, ch1_position, ch2_position, shdw_position, cllx_position, khmc_position;
    private EditText sjxm, sjdh, yfjz, ch3_edittext, yj, bz, pcdh, khmc_edittext;
    private Button datepick, timepick, save, lpr, ocrBtn;
    private FancyButton selectFile;
    private LinearLayout fileLayout;
    private SharedPreferences sp;
    private ProgressDialog pd;
    /**
     * A list stays null until its InitDataHttp response is handled, so the null checks in onClick,
     * check, onResume and saveCommitOpt mean "not loaded yet".
     */
    private List<DataClass> ghfmc, khmc, shdw, mzmc, cdmc, ch1, ch2, ejmk, cllx;
    /**
     * Local database file in the app data directory; it holds the eight base-info cache tables and
     * the zcddata table used by saveOffline.
     */
    private SQLiteDatabase db;
    private AlertDialog.Builder alertDialog;
    private View bjmb;
    /**
     * Request code for the weigh-slip OCR camera. onActivityResult also handles 1 for the album
     * picker and 2 for the attachment camera.
     */
    private static final int REQUEST_CODE_ACCURATE_BASIC = 107;
    /**
     * Event posted on the EventBus carrying a plate string; onNumberCallBack consumes it on the
     * main thread.
     */
    public static class NumberMessage {
        String carno;

        public NumberMessage(String carno) {
            this.carno = carno;
        }
    }
    /**
     * Cap on fileLayout children. Every picked file adds a child before its upload finishes, so
     * failed uploads count toward the cap too.
     */
    private final int FILE_MAX_COUNT = 8;
    /**
     * Gate for the OCR button: shows a toast while the access token is missing, and returns the
     * flag so the caller can stop.
     */
    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    /**
     * Set only by the success callback in initAccessTokenWithAkSk; an error just prints its stack
     * trace, so the flag stays false and OCR stays blocked for this screen.
     */
    private boolean hasGotToken = false;
    /*初始化方法*/
    private void initAccessTokenWithAkSk() {
        // Asynchronous token request started from init, using the key pair from Config; until
        // onResult runs, checkTokenStatus rejects OCR.
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                result.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, getApplicationContext(), Config.ak, Config.sk);
    }

    /*设置权限*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * EasyPermissions calls a method annotated with the request code once every permission of that
     * request is granted; this one does nothing, and capture is started from onPermissionsGranted
     * instead.
     */
    @AfterPermissionGranted(1)
    private void permissionOk() {
    }
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A plain denial is silent. Only a permanent denial, where the system dialog will no
        // longer appear, gets a toast.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast("摄像头或权限被拒绝,无法使用拍照");
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Request code 2 matches the camera branch of onActivityResult, which reads back the path
        // that CaptureUtils stored for this capture.
        CaptureUtils.openCapture(this, "com.solririx.keshang.fileprovider", 2);
    }

    /*覆写拍照,选取相片方法*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: adds a thumbnail item to fileLayout before the upload starts, so it
        // counts toward FILE_MAX_COUNT at once. It then shows progress and uploads the file;
        // FileHttpCallBack tags the item with the returned id.
        if (requestCode == 2 && resultCode == RESULT_OK) {   //拍照上传
            ViewGroup fileParent = fileLayout;
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.already_imageitem, fileParent, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            fileParent.addView(view);

            // The photo path comes from CaptureUtils, which remembers where openCapture told the
            // camera to write.
            File file = UriUtils.uri2File(CaptureUtils.getFilepath());
            Glide.with(this).load(file).into(image);

            ShowProgress();

            HttpFilesInterface httpFilesInterface = new HttpFilesInterface();
            httpFilesInterface.setUrl(Config.SERVER_ADDRESS + "/coaltrans/upload");
            httpFilesInterface.addFile(file);
            httpFilesInterface.add("userId", Config.U_ID);
            httpFilesInterface.startHttp(new FileHttpCallBack(view), null);
        }
        // Album result from the ACTION_GET_CONTENT intent. A null uri returns before any item is
        // added, so nothing counts toward the cap.
        if (requestCode == 1 && resultCode == RESULT_OK) {    //相册中取出图片
            Uri uri = data.getData();
            if (uri == null) return;
            File file = UriUtils.uri2File(uri);
            ViewGroup fileParent = fileLayout;
            LayoutInflater inflater = LayoutInflater.from(this);
            final View view = inflater.inflate(R.layout.already_imageitem, fileParent, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            fileParent.addView(view);
            // Non-image files get a generic file icon in place of a Glide-loaded preview; the
            // upload goes ahead either way.
            if (ImageUtils.isImage(file)) {
                Glide.with(this).load(uri).into(image);
            } else {
                image.setImageResource(R.drawable.icon_file);
            }
            ShowProgress();
            HttpFilesInterface httpFilesInterface = new HttpFilesInterface();
            httpFilesInterface.setUrl(Config.SERVER_ADDRESS + "/coaltrans/upload");
            httpFilesInterface.addFile(file);
            httpFilesInterface.add("userId", Config.U_ID);

            httpFilesInterface.startHttp(new FileHttpCallBack(view), null);
        }
        // OCR result: CameraOcrActivity has written pic.jpg in the app files directory (the path
        // passed in onClick). That file is sent to RecognizeService, and the listener maps
        // recognized words onto the weight, plate and date/time fields.
        if (requestCode == REQUEST_CODE_ACCURATE_BASIC && resultCode == Activity.RESULT_OK) {   //拍摄过磅单
            RecognizeService.ServiceListener listener = new RecognizeService.ServiceListener() {
                @Override
                public void onResult(String result) {
                    // The JSON result is parsed into the OCR SDK's ResultData; with no word
                    // results nothing is filled in.
                    Gson gs = new Gson();
                    ResultData data = gs.fromJson(result, ResultData.class);
                    if(data.getWords_result()==null || data.getWords_result().size()<=0){
                        return;
                    }
                    List<Words> words = data.getWords_result();
                    // Every word is checked against all three labels, so if a label appears more
                    // than once the later word overwrites the field.
                    for (int i = 0; i < words.size(); i++){
                        Words word = words.get(i);
                        //识别净重
                        if(word.getWords().contains("净重")){
                            yfjz.setText(recognizedValue(words, i, "净重"));
                        }
                        //识别车牌
                        if (word.getWords().contains("车号")){
                            String carNo = recognizedValue(words, i, "车号");
                            // A plate is applied only when it is longer than 3 characters, so that
                            // the splits at 1 and 2 in setCarNo leave a non-empty remainder.
                            if (carNo.length() > 3) setCarNo(carNo);
                        }
                        //识别过磅时间
                        if (word.getWords().contains("过磅时间")){
                            // Dashes, colons and spaces are stripped so that a value shaped like
                            // "yyyy-MM-dd HH:mm:ss" becomes 14 digits for the yyyyMMddHHmmss
                            // parser. It is then reformatted to the dashed form.
                            String time = recognizedValue(words, i, "过磅时间").replace("-","").replace(":","").replace(" ","");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date gbDate = sdf.parse(time);
                                String gbTime  = sdfTime.format(gbDate);
                                // In the reformatted "yyyy-MM-dd HH:mm:ss" string, characters 0–9
                                // are the date and 11 onward the time. The assignments update both
                                // the button text and the date/time fields used on save.
                                datepick.setText(date = gbTime.substring(0,10));
                                timepick.setText(ZCDLR_Aty.this.time = gbTime.substring(11));
                            } catch (ParseException e) {
                                // If parsing fails, the date and time stay as they were (the time
                                // of opening, or the user's picks).
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            // Must match the outputFilePath given to CameraOcrActivity in onClick, or the wrong or
            // a missing image gets recognized.
            File file = new File(getApplicationContext().getFilesDir(), "pic.jpg");
            RecognizeService.recAccurateBasic(this,file.getAbsolutePath(),listener);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before getInitData, because getInitData writes the current date and time
        // into the picker buttons that init looks up.
        setContentView(R.layout.zcdlr_activity);
        alertDialog = new AlertDialog.Builder(this);
        init();
        getInitData();
    }

    //initialize
    private void init() {
        // Optional plan code from the launching intent; commitData forwards it only when it is
        // present and non-empty.
        planCode = getIntent().getStringExtra("planCode");
        // Registered here for NumberMessage events and unregistered in onDestroy; without the
        // unregister the bus would keep a reference to a finished activity.
        EventBus.getDefault().register(this);   //注册Eventbus
        initAccessTokenWithAkSk();
        db = SQLiteDatabase.openOrCreateDatabase(getApplicationInfo().dataDir + "/zydb", null);
        // Online sessions drop the cache tables so they are rebuilt from this session's responses.
        // Offline sessions keep them, because InitDataHttp reads them back.
        if (!Config.OFFLINE_LOGIN) {
            db.execSQL("drop table if exists gysdata");
            db.execSQL("drop table if exists shddata");
            db.execSQL("drop table if exists shdwdata");
            db.execSQL("drop table if exists mzdata");
            db.execSQL("drop table if exists cddata");
            db.execSQL("drop table if exists csdata");
            db.execSQL("drop table if exists sfdata");
            db.execSQL("drop table if exists cllxdata");
        }
        // id is the primary key, so a second row with the same id fails to insert;
        // SQLiteDatabase.insert then returns -1 rather than throwing, and the loop in
        // insertAllData goes on.
        db.execSQL("create table if not exists gysdata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists shddata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists shdwdata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists mzdata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists cddata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists csdata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists sfdata(id varchar(50) primary key , label varchar(255));");
        db.execSQL("create table if not exists cllxdata(id varchar(50) primary key , label varchar(255));");
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Preferences are named by the yard code, so each yard keeps its own default_* and pre_*
        // selections.
        sp = getSharedPreferences(Config.HCID, MODE_PRIVATE);
        // One listener is shared by all spinners and tells them apart by the parent view id.
        Selection selection = new Selection();

        pd = new ProgressDialog(this);
        // Not cancelable, so the user cannot leave the dialog while a commit is running;
        // CommitHttp.onResult dismisses it.
        pd.setCancelable(false);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");

        bjmb = findViewById(R.id.bjmb);
        ghfmc_spinner = (NiceSpinnerSx) findViewById(R.id.xzgys);
        khmc_edittext = (EditText) findViewById(R.id.shdd);
        shdw_spinner = (NiceSpinnerSx) findViewById(R.id.shdw);
        cdmc_spinner = (NiceSpinnerSx) findViewById(R.id.cdmc);
        mzmc_spinner = (NiceSpinnerSx) findViewById(R.id.mzmc);
        ejmk_spinner = (NiceSpinnerSx) findViewById(R.id.xzejmk);
        ch1_spinner = (NiceSpinnerSx) findViewById(R.id.ch1);
        ch2_spinner = (NiceSpinnerSx) findViewById(R.id.ch2);
        cllx_spinner = findViewById(R.id.cllx);
        ch3_edittext = findViewById(R.id.ch3);
        sjxm = findViewById(R.id.sjxm);
        sjdh = findViewById(R.id.sjdh);
        yfjz = findViewById(R.id.yfjz);
        yj = findViewById(R.id.yj);
        bz = findViewById(R.id.bz);
        pcdh = findViewById(R.id.pcdh);
        ghfmc_spinner.setSpinnerSelection(selection);
        ejmk_spinner.setSpinnerSelection(selection);
        // The receiving place is fixed to this yard's name and id from Config and is not chosen
        // from a list.
        khmc_edittext.setText(khmc_name = Config.HCNAME);//收货地点是本货场
        khmc_value = Config.YARDID;
        mzmc_spinner.setSpinnerSelection(selection);
        cdmc_spinner.setSpinnerSelection(selection);
        cllx_spinner.setSpinnerSelection(selection);
        ch1_spinner.setSpinnerSelection(selection);
        ch2_spinner.setSpinnerSelection(selection);
        shdw_spinner.setSpinnerSelection(selection);
        datepick = (Button) findViewById(R.id.datepick);
        timepick = (Button) findViewById(R.id.timepick);
        lpr = (Button) findViewById(R.id.lpr);
        ocrBtn = (Button)findViewById(R.id.ocrBtn);
        selectFile = (FancyButton) findViewById(R.id.selectFile);
        fileLayout = (LinearLayout) findViewById(R.id.fileLayout);
        // Opens the camera-or-album chooser; the FILE_MAX_COUNT check happens after the choice, in
        // ChoiceCamera and ChoiceAlbum.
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
        // Pairs with the register call in init.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Splits a plate string into the first character, the second character and the rest. For
     * example "PL12345" gives "P", "L" and "12345". The first two are matched by label against the
     * ch1 and ch2 lists; when a label is not found, that spinner keeps its selection. Strings of 3
     * characters or fewer, null, or the literal "null" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNumberCallBack(NumberMessage numberMessage) {
        if (numberMessage.carno == null || numberMessage.carno.equals("null"))
            return;
        if (numberMessage.carno.length() > 3) {
            String ch1 = numberMessage.carno.substring(0, 1);
            String ch2 = numberMessage.carno.substring(1, 2);
            String ch3 = numberMessage.carno.substring(2);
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
    }
    //识别结果第i个词中标签(及其后的冒号)之后的值; 标签单独成词时, 值是下一个词
    static String recognizedValue(List<Words> words, int i, String label) {
        String value = words.get(i).getWords().replaceAll(".*" + label + "[:：]?", "").trim();
        return value.isEmpty() && i + 1 < words.size() ? words.get(i + 1).getWords() : value;
    }

    //从识别结果获取车牌
    public void setCarNo(String carNo) {
        String ch1 = carNo.substring(0, 1);
        String ch2 = carNo.substring(1, 2);
        String ch3 = carNo.substring(2);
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
     * Reads field-visibility flags from the "com.solririx.msy" preferences, a different file from
     * sp; true hides the layout and false shows it. The ejmk flag can only hide its layout, never
     * show it again. Runs on every resume, so changes made on the settings screen apply when the
     * user returns.
     */
    private void defaultstate() {
        SharedPreferences sp = getSharedPreferences("com.solririx.msy", MODE_PRIVATE);//ZCDFieldset_activity 写在这里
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

        if (sp.getBoolean("ejmk", false)) {
            findViewById(R.id.ejmkLayout).setVisibility(View.GONE);
        }

        if (sp.getBoolean("sjxm", false)) {
            findViewById(R.id.sjxmLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.sjxmLayout).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("sjdh", false)) {
            findViewById(R.id.sjdhLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.sjdhLayout).setVisibility(View.VISIBLE);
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

        if (sp.getBoolean("cllx", false)) {
            findViewById(R.id.carType).setVisibility(View.GONE);
        } else {
            findViewById(R.id.carType).setVisibility(View.VISIBLE);
        }

        if (sp.getBoolean("bz", false)) {
            findViewById(R.id.bzLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bzLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * On the first resume the lists are still loading and only visibility is applied; InitDataHttp
     * calls setDefaultData once the data arrives. On later resumes, for example after
     * MkmzSetActivity, defaults are applied again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ghfmc != null && cdmc != null && mzmc != null && ch1 != null && ch2 != null && shdw != null)
            setDefaultData();
        defaultstate();
    }

    /**
     * Fills the date and time with the current moment, then sends seven base-info requests, one
     * per list. Responses can arrive in any order; each is routed by its setType tag in
     * InitDataHttp.onResult. The province and letter requests carry no companyId. Any exception,
     * for example from encryption, skips the remaining requests.
     */
    private void getInitData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);

            // Splitting the formatted timestamp at the space gives the date part first and the
            // time part second.
            String[] date_r = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).split(" ");
            date = date_r[0];
            time = date_r[1];
            datepick.setText(date);
            timepick.setText(time);

            InitDataHttp initDataHttp;
            JsonObject jsonObject;

            //供应商
            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            // setType only names which list the response fills; methodType goes inside the
            // DES-encrypted data payload.
            initDataHttp.setType("ghfmc");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsonObject.addProperty("methodType", "1");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            //煤种
            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("mzmc");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsonObject.addProperty("methodType", "3");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            //车队名称
            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("cdmc");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsonObject.addProperty("methodType", "2");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            //车辆类型
            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("cllx");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsonObject.addProperty("methodType", "9");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            //省份
            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("province");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsonObject.addProperty("methodType", "5");
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            //城市
            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("letter");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsonObject.addProperty("methodType", "6");
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            //收货单位
            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("shdw");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsonObject.addProperty("methodType", "8");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and above, CheckPermission is consulted first: when permissionSet returns true,
     * PermissionActivity is started with the PERMISSION list; otherwise the plate camera opens
     * directly. Below API 23 it always opens directly, with the camera extra set to false.
     */
    public void jumpTakePic() {
        Intent cameraintent = new Intent(this, MemoryCameraActivity.class);
        if (Build.VERSION.SDK_INT >= 23) {
            CheckPermission checkPermission = new CheckPermission(this);      //检查这做个权限
            if (checkPermission.permissionSet(PERMISSION)) {
                PermissionActivity.startActivityForResult(this, 0, "false", PERMISSION);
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
        // Current time, used only as the initial value for the date and time pickers.
        Calendar c = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.bjmb://活动跳转  保存提交模板
                if (R.id.bjmb == v.getId()) {
                    startActivity(new Intent(this, MkmzSetActivity.class));
                }
                break;
            case R.id.datepick://日期选择器选择日期
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based, hence the +1. Parts are not zero-padded,
                        // so month index 2 and day 5 give "<year>-3-5".
                        ZCDLR_Aty.this.date = year + "-" + (month + 1) + "-" + dayOfMonth;
                        datepick.setText(date);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.timepick://日期选择器选择时间
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // No zero padding here either: 9:05 becomes "9:5:00". The seconds are
                        // always zero.
                        ZCDLR_Aty.this.time = hourOfDay + ":" + minute + ":00";
                        timepick.setText(time);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                break;
            case R.id.lpr://车牌识别btn
                if (R.id.lpr == v.getId()) {
                    // The plate camera needs the ch1 and ch2 lists, because its result is matched
                    // against their labels.
                    if (ch1 == null || ch2 == null) {
                        Toast.makeText(this, "数据载入中,请载入后重试", Toast.LENGTH_LONG).show();
                        break;
                    }
                    jumpTakePic();
                }
                break;
            case R.id.ocrBtn://识别过磅单btn
                // OCR needs both the plate lists and the access token; without the token, return
                // leaves onClick at once after checkTokenStatus shows its toast.
                if (ch1 == null || ch2 == null) {
                    Toast.makeText(this, "数据载入中,请载入后重试", Toast.LENGTH_LONG).show();
                    break;
                }
                if (!checkTokenStatus()) {
                    return;
                }
                //打开相机拍摄
                Intent intent = new Intent(this, CameraOcrActivity.class);
                intent.putExtra("outputFilePath",
                        new File(getApplication().getFilesDir(),"pic.jpg").getAbsolutePath());
                intent.putExtra("contentType",
                        "general");
                startActivityForResult(intent, REQUEST_CODE_ACCURATE_BASIC);
                break;
            // check shows the first failing field's toast. Only a complete form is either posted
            // or written locally, depending on the offline-login flag.
            case R.id.save:
                if (!check())
                    break;
                if (!Config.OFFLINE_LOGIN)
                    commitData();
                else
                    saveOffline();
                break;
        }
    }

    /**
     * Tests run in order and only the first failure is shown. The fleet check only requires its
     * list to be loaded, not a selection. When the xzch flag is on, the plate remainder must be
     * exactly 5 characters after trim: "12345" passes, "1234" fails.
     */
    private boolean check() {
        if (ghfmc == null || StringUtils.isEmpty(ghfmc_value))
            Toast.makeText(this, "请选择供应商", Toast.LENGTH_LONG).show();
        else if (mzmc == null || StringUtils.isEmpty(mzmc_value))
            Toast.makeText(this, "请选择煤种信息", Toast.LENGTH_LONG).show();
        else if (shdw == null || StringUtils.isEmpty(shdw_value))
            Toast.makeText(this, "请选择收货单位", Toast.LENGTH_LONG).show();
        else if (cllx == null || StringUtils.isEmpty(cllx_value))
            Toast.makeText(this, "请选择车辆类型", Toast.LENGTH_LONG).show();
        else if (date == null)
            Toast.makeText(this, "请选择装车日期", Toast.LENGTH_LONG).show();
        else if (time == null)
            Toast.makeText(this, "请选择装车时间", Toast.LENGTH_LONG).show();
        else if (cdmc == null)
            Toast.makeText(this, "请选择车队", Toast.LENGTH_LONG).show();
        else if (ch1 == null || ch2 == null || StringUtils.isEmpty(ch1_value) || StringUtils.isEmpty(ch2_value) || ch3_edittext.getText().toString().trim().equals(""))
            Toast.makeText(this, "请录入车号", Toast.LENGTH_LONG).show();
        else if (getSharedPreferences("com.solririx.msy", MODE_PRIVATE).getBoolean("xzch", false) && ch3_edittext.getText().toString().trim().length() != 5)
            Toast.makeText(this, "车号非法,请输入正确车号", Toast.LENGTH_LONG).show();
        else if (yfjz.getText().toString().trim().equals(""))
            Toast.makeText(this, "请录入原发净重", Toast.LENGTH_LONG).show();
        else
            return true;
        return false;
    }

    /**
     * Moves the item whose value equals the remembered one to index 1, just after the placeholder
     * at index 0. Example: [placeholder, A, B, C] with C's value becomes [placeholder, C, A, B].
     * With a null value or no match the list is unchanged, and only the first match moves.
     */
    private void changeList(List<DataClass> list, String value) {
        if (value == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).value != null && list.get(i).value.equals(value)) {
                DataClass temp = list.get(i);
                list.remove(i);
                list.add(1, temp);
                return;
            }
        }
    }

    /**
     * Applies the default_* selections stored in sp by matching item values. For each match it
     * sets the spinner index and also writes the position, value and label fields directly, which
     * save reads. Vehicle type has no default here.
     */
    private void setDefaultData() {
        String default_mk = sp.getString("default_mk", null);
        String default_mz = sp.getString("default_mz", null);
        String default_ch1 = sp.getString("default_ch1", null);
        String default_ch2 = sp.getString("default_ch2", null);
        String default_cdmc = sp.getString("default_cdmc", null);
        String default_shdw = sp.getString("default_shdw", null);

        if (default_ch1 != null) {
            for (int i = 0; i < ch1.size(); i++) {
                if (ch1.get(i) != null && ch1.get(i).value != null && ch1.get(i).value.equals(default_ch1)) {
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
                if (ch2.get(i) != null && ch2.get(i).value != null && ch2.get(i).value.equals(default_ch2)) {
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
                if (ghfmc.get(i) != null && ghfmc.get(i).value != null && ghfmc.get(i).value.equals(default_mk)) {
                    ghfmc_spinner.setSelectedIndex(i);
                    ghfmc_position = i;
                    ghfmc_value = ghfmc.get(i).value;
                    ghfmc_name = ghfmc.get(i).label;
                    break;
                }
            }
        }
        if (default_mz != null) {
            for (int i = 0; i < mzmc.size(); i++) {
                if (mzmc.get(i) != null && mzmc.get(i).value != null && mzmc.get(i).value.equals(default_mz)) {
                    mzmc_spinner.setSelectedIndex(i);
                    mzmc_position = i;
                    mzmc_value = mzmc.get(i).value;
                    mzmc_name = mzmc.get(i).label;
                    break;
                }
            }
        }
        if (default_cdmc != null) {
            for (int i = 0; i < cdmc.size(); i++) {
                if (cdmc.get(i) != null && cdmc.get(i).value != null && cdmc.get(i).value.equals(default_cdmc)) {
                    cdmc_spinner.setSelectedIndex(i);
                    cdmc_position = i;
                    cdmc_value = cdmc.get(i).value;
                    cdmc_name = cdmc.get(i).label;
                    break;
                }
            }
        }
        if (default_shdw != null) {
            for (int i = 0; i < shdw.size(); i++) {
                if (shdw.get(i) != null && shdw.get(i).value != null && shdw.get(i).value.equals(default_shdw)) {
                    shdw_spinner.setSelectedIndex(i);
                    shdw_position = i;
                    shdw_value = shdw.get(i).value;
                    shdw_name = shdw.get(i).label;
                    break;
                }
            }
        }
    }

    /**
     * Upload callback bound to the thumbnail view it was created for, so each view gets its own
     * file id even when uploads finish out of order.
     */
    private class FileHttpCallBack implements HttpResultCallBack {
        private View view;

        public FileHttpCallBack(View view) {
            this.view = view;
        }

        @Override
        public void onResult(String data, boolean success) {
            DismissProgress();
            if (!success) {
                Toast("网络错误");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A non-zero errorCode leaves the view without a tag; commitData skips untagged
                // views, so that file is not referenced.
                if (jsonObject.getInt("errorCode") != 0) {
                    Toast(jsonObject.getString("errorMsg"));
                } else {
                    // The server's file id is stored as the view tag and later joined into
                    // fileIds.
                    view.setTag(jsonObject.getString("data"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers camera, album or cancel; it is not cancelable by tapping outside, so one of the
     * buttons must be chosen.
     */
    private class SelectFileClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ZCDLR_Aty.this);
            alert.setTitle(R.string.mainTitle);
            alert.setMessage("选择附件");
            alert.setCancelable(false);
            alert.setPositiveButton("拍照", new ChoiceCamera());
            alert.setNegativeButton("相册", new ChoiceAlbum());
            alert.setNeutralButton("取消", null);
            alert.create().show();
        }
    }

    private class ChoiceCamera implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With 8 children already present, 8 − 8 = 0 and the pick is refused.
            if (FILE_MAX_COUNT - fileLayout.getChildCount() <= 0) {
                Toast("附件数量已达上限");
                return;
            }
            // Capture starts only when camera and storage permission are both held; otherwise
            // request code 1 is used, whose grant callback onPermissionsGranted starts the
            // capture.
            if (EasyPermissions.hasPermissions(ZCDLR_Aty.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CaptureUtils.openCapture(ZCDLR_Aty.this, "com.solririx.keshang.fileprovider", 2);
            } else {
                EasyPermissions.requestPermissions(ZCDLR_Aty.this, "拍照需要摄像头和存储写入权限", 1, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    private class ChoiceAlbum implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (FILE_MAX_COUNT - fileLayout.getChildCount() <= 0) {
                Toast("附件数量已达上限");
                return;
            }
            Intent intent;
            // Opens any openable image; the result comes back under request code 1.
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Builds the record JSON, encrypts it into the single data parameter and posts it to zcdSave.
     * CommitHttp handles the reply. The progress dialog is shown before the request is built.
     */
    private void commitData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);

            JsonObject jsonObject = new JsonObject();

            pd.show();

            CommitHttp commitHttp = new CommitHttp(this);
            commitHttp.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcdSave");

            //附件
            StringBuilder sb = new StringBuilder();
            // Untagged children (failed or unfinished uploads) are skipped. Tags "a" and "b" build
            // "a,b," and the trailing comma is cut to give "a,b"; with no tags, fileIds is an
            // empty string.
            for (int i = 0; i < fileLayout.getChildCount(); i++) {
                if (fileLayout.getChildAt(i).getTag() == null) continue;//上传失败或未完成的附件没有文件id
                sb.append((String) fileLayout.getChildAt(i).getTag());
                sb.append(",");
            }
            if (sb.length() != 0)
                jsonObject.addProperty("fileIds", sb.toString().substring(0, sb.length() - 1));
            else
                jsonObject.addProperty("fileIds", "");

            commitHttp.add("userId", Config.U_ID);
            // The user id is sent under both key spellings, userId and userid.
            commitHttp.add("userid", Config.U_ID);
            commitHttp.add("yardCode", Config.HCID);
            commitHttp.add("yardId", Config.YARDID);
            // Sent only when planCode is neither null nor empty.
            if (!"".equals(planCode) && planCode != null)
                commitHttp.add("planCode", planCode);

            jsonObject.addProperty("funMenuId", "coal_qy_zcd");
            jsonObject.addProperty("operType", "0");
            jsonObject.addProperty("rkType", "5");

            jsonObject.addProperty("driverName", sjxm.getText().toString());
            jsonObject.addProperty("driverTelephone", sjdh.getText().toString());
            jsonObject.addProperty("carType", cllx_value);
            jsonObject.addProperty("inputUserName", Config.U_NAME);
            jsonObject.addProperty("inputUserId", Config.U_ID);
            jsonObject.addProperty("poundNumber", pcdh.getText().toString());
            jsonObject.addProperty("coalFieldId", khmc_value);
            jsonObject.addProperty("coalFieldName", khmc_name);
            jsonObject.addProperty("shUnitId", shdw_value);
            jsonObject.addProperty("shUnit", shdw_name);
            jsonObject.addProperty("materielId", mzmc_value);
            jsonObject.addProperty("materielName", mzmc_name);
            jsonObject.addProperty("supplierId", ghfmc_value);
            jsonObject.addProperty("supplierName", ghfmc_name);
            // The fleet is optional (check only needs its list loaded), so a null id or name is
            // sent as an empty string.
            jsonObject.addProperty("carrierUnitId", cdmc_value == null ? "" : cdmc_value);
            jsonObject.addProperty("carrierUnitName", cdmc_name == null ? "" : cdmc_name);
            jsonObject.addProperty("loadingDate", date + " " + time);
            jsonObject.addProperty("yardCodeName", Config.HCNAME);
            // Province label + letter label + uppercased remainder: "P", "L" and " ab123 " give
            // "PLAB123".
            jsonObject.addProperty("vehicleNumber", ch1_name + ch2_name + ch3_edittext.getText().toString().trim().toUpperCase());
            jsonObject.addProperty("jWeight", yfjz.getText().toString().trim());
            jsonObject.addProperty("remark", bz.getText().toString());
            jsonObject.addProperty("checkFlag", "0");
            jsonObject.addProperty("arrivalState", "0");
            jsonObject.addProperty("companyId", Config.COMPANYID);

            commitHttp.add("data", des.encrypt(jsonObject.toString()));
            commitHttp.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZCDLR_Aty:1173", "装车单录入信息参数加密!");
        }
    }

    //离线时存入本机的 zcddata, 由装车单管理的"提交离线数据"上传
    private void saveOffline() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("rkType", "5");
        contentValues.put("driver", sjxm.getText().toString());
        contentValues.put("driverTel", sjdh.getText().toString());
        contentValues.put("pcdNo", pcdh.getText().toString());
        contentValues.put("coalFieldName", khmc_name);
        contentValues.put("shUnitId", shdw_value);
        contentValues.put("shUnit", shdw_name);
        contentValues.put("materielId", mzmc_value);
        contentValues.put("coalTypeName", mzmc_name);
        contentValues.put("supplierId", ghfmc_value);
        contentValues.put("coalMineName", ghfmc_name);
        contentValues.put("carrierUnitId", cdmc_value == null ? "" : cdmc_value);
        contentValues.put("carrierUnitName", cdmc_name == null ? "" : cdmc_name);
        contentValues.put("zhuangCheDate", date + " " + time);
        contentValues.put("licensn", ch1_name + ch2_name + ch3_edittext.getText().toString().trim().toUpperCase());
        contentValues.put("jweight", yfjz.getText().toString().trim());
        contentValues.put("remark", bz.getText().toString());
        contentValues.put("checkFlag", "0");
        contentValues.put("daohuoFlag", "0");
        contentValues.put("inputDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // insert returns -1 on failure rather than throwing, and saved runs either way.
        db.insert("zcddata", null, contentValues);
        saved("已离线保存");
    }

    /**
     * Remembers the current selections, clears the free-text fields, and then opens the management
     * screen (ZCDGL_Aty). The spinners and the date/time keep their values, so the next record can
     * reuse them.
     */
    private void saved(String msg) {
        saveCommitOpt();
        ch3_edittext.setText("");
        yfjz.setText("");
        sjxm.setText("");
        sjdh.setText("");
        pcdh.setText("");
        bz.setText("");
        yj.setText("");
        Toast.makeText(ZCDLR_Aty.this, msg, Toast.LENGTH_LONG).show();
        startActivity(new Intent(ZCDLR_Aty.this, ZCDGL_Aty.class));
    }

    /**
     * Stores the value of each list's current item under pre_*, read by InitDataHttp on the next
     * load to move that item up. Position 0 is the placeholder with value "", which is non-null,
     * so it is stored as "". Lists still null are skipped.
     */
    private void saveCommitOpt() {
        SharedPreferences.Editor editor = sp.edit();
        if (ghfmc != null && ghfmc.get(ghfmc_position).value != null)
            editor.putString("pre_ghfmc", ghfmc.get(ghfmc_position).value);
        if (ejmk != null && ejmk.get(ejmk_position).value != null)
            editor.putString("pre_ejmk", ejmk.get(ejmk_position).value);
        if (khmc != null && khmc.get(khmc_position).value != null)
            editor.putString("pre_khmc", khmc.get(khmc_position).value);
        if (cdmc != null && cdmc.get(cdmc_position).value != null)
            editor.putString("pre_cdmc", cdmc.get(cdmc_position).value);
        if (cllx != null && cllx.get(cllx_position).value != null)
            editor.putString("pre_cllx", cllx.get(cllx_position).value);
        if (mzmc != null && mzmc.get(mzmc_position).value != null)
            editor.putString("pre_mzmc", mzmc.get(mzmc_position).value);
        if (ch1 != null && ch2 != null && ch1.get(ch1_position).value != null && ch2.get(ch2_position).value != null) {
            editor.putString("pre_ch1", ch1.get(ch1_position).value);
            editor.putString("pre_ch2", ch2.get(ch2_position).value);
        }
        // commit writes synchronously, so the values are on disk before the next screen opens.
        editor.commit();
    }

    /**
     * Handles the save reply: dismisses progress; on network failure it toasts. On success it
     * resets the form via saved; otherwise it shows the server message.
     */
    private class CommitHttp extends HttpInterface_new {
        public CommitHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            if (!isok) {
                Toast.makeText(ZCDLR_Aty.this, "网络连接失败", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                // success and msg are read from the reply JSON; a reply without them throws
                // JSONException, which is only printed, and the form stays as it was.
                if (jsonObject.getBoolean("success"))
                    saved(jsonObject.getString("msg"));
                else
                    Toast.makeText(ZCDLR_Aty.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One instance per list request, all posting to getBaseInfo; methodType here is the local
     * routing tag set by setType, not the server field of the same name.
     */
    private class InitDataHttp extends HttpInterface_new {
        private String methodType;

        void setType(String type) {
            methodType = type;
        }

        public InitDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/baseInfo/getBaseInfo");
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(methodType + ":" + data);
            // Online success parses the reply; offline login with a failed request passes null, so
            // insertAllData reads the cached table instead. An online failure changes nothing, and
            // that list stays null.
            if (isok || Config.OFFLINE_LOGIN) {
                final List<DataClass> list = isok ? handleItemData(data) : null;
                switch (methodType) {
                    case "ghfmc":
                        ghfmc = insertAllData("gysdata", list);
                        ZCDLR_Aty.this.changeList(ghfmc, sp.getString("pre_ghfmc", null));
                        ZCDLR_Aty.this.ghfmc_spinner.attachDataSource(ZCDLR_Aty.this.ghfmc);
                        break;
                    case "cdmc":
                        cdmc = insertAllData("cddata", list);
                        ZCDLR_Aty.this.changeList(cdmc, sp.getString("pre_cdmc", null));
                        ZCDLR_Aty.this.cdmc_spinner.attachDataSource(cdmc);
                        break;
                    case "mzmc":
                        mzmc = insertAllData("mzdata", list);
                        ZCDLR_Aty.this.changeList(mzmc, sp.getString("pre_mzmc", null));
                        ZCDLR_Aty.this.mzmc_spinner.attachDataSource(mzmc);
                        break;
                    case "mkinfo_ej":
                        ejmk = list;
                        ZCDLR_Aty.this.changeList(ejmk, sp.getString("pre_ejmk", null));
                        ZCDLR_Aty.this.ejmk_spinner.attachDataSource(ejmk);
                        break;
                    case "letter":
                        ch2 = insertAllData("csdata", list);
                        ZCDLR_Aty.this.changeList(ch2, sp.getString("pre_ch2", null));
                        ZCDLR_Aty.this.ch2_spinner.attachDataSource(ch2);
                        break;
                    case "shdw":
                        shdw = insertAllData("shdwdata", list);
                        ZCDLR_Aty.this.changeList(shdw, sp.getString("pre_shdw", null));
                        ZCDLR_Aty.this.shdw_spinner.attachDataSource(shdw);
                        break;
                    case "province":
                        ch1 = insertAllData("sfdata", list);
                        ZCDLR_Aty.this.changeList(ch1, sp.getString("pre_ch1", null));
                        ZCDLR_Aty.this.ch1_spinner.attachDataSource(ch1);
                        break;
                    case "cllx":
                        cllx = insertAllData("cllxdata", list);
                        ZCDLR_Aty.this.changeList(cllx, sp.getString("pre_cllx", null));
                        ZCDLR_Aty.this.cllx_spinner.attachDataSource(cllx);
                        break;
                }
                // Runs after every response but only acts once all six required lists are loaded;
                // vehicle type is not among them.
                if (ghfmc != null && cdmc != null && mzmc != null && ch1 != null && ch2 != null && shdw != null)
                    setDefaultData();
            }
        }

        //在线时存下列表, 离线(list 为 null)时读回存下的列表
        private List<DataClass> insertAllData(String tablename, List<DataClass> list) {
            if (list == null) {
                list = new LinkedList<>();
                // Ordered by rowid so the cached rows come back in the order they were inserted,
                // which is the server's order. Column 0 is the id and column 1 the label, matching
                // the DataClass(label, value, …) arguments.
                Cursor cursor = db.query(tablename, new String[]{"id,label"}, null, null, null, null, "rowid");
                while (cursor.moveToNext())
                    list.add(new DataClass(cursor.getString(1), cursor.getString(0), "", ""));
                cursor.close();
                return list;
            }
            ContentValues contentValues;
            for (int i = 0; i < list.size(); i++) {
                DataClass itemdata = list.get(i);
                if (itemdata.value != null) {
                    contentValues = new ContentValues();
                    contentValues.put("id", itemdata.value);
                    contentValues.put("label", itemdata.label);
                    db.insert(tablename, null, contentValues);
                }
            }
            return list;
        }

        /**
         * Always puts a placeholder with an empty value at index 0, so the server items start at
         * index 1, which changeList relies on. A parse error returns what was built so far,
         * possibly just the placeholder.
         */
        private List<DataClass> handleItemData(String json) {
            List<DataClass> list = new LinkedList<>();
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                list.add(new DataClass("请选择", "", "", ""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                    list.add(new DataClass(jsonObject1.getString("label"), jsonObject1.getString("value"), "", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * Copies position, value and label of the picked item into the fields matching the spinner's
     * view id. check, commitData, saveOffline and saveCommitOpt all read these fields rather than
     * the spinners.
     */
    private class Selection implements NiceSpinnerSelection<DataClass> {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id, DataClass data) {
            switch (parent.getId()) {
                case R.id.xzgys:
                    ghfmc_position = position;
                    ZCDLR_Aty.this.ghfmc_value = data.value;
                    ghfmc_name = data.label;
                    break;
                case R.id.xzejmk:
                    ejmk_position = position;
                    ZCDLR_Aty.this.ejmk_value = data.value;
                    ejmk_name = data.label;
                    break;
                case R.id.shdw:
                    shdw_position = position;
                    ZCDLR_Aty.this.shdw_value = data.value;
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
                case R.id.cllx:
                    cllx_position = position;
                    cllx_value = data.value;
                    cllx_name = data.label;
                    break;
            }
        }
    }


}
