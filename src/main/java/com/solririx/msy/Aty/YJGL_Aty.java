/*
 * Shows a paged list of rate records fetched from the server and lets the user filter, sort and
 * act on them. All query state lives in string fields: getListData packs them with the sort code
 * and the current row count into JSON, DES-encrypts it and sends it. GetListDataHttp then appends
 * the parsed rows to datalist for Adapter. Each change that refetches (popups via ScreenItem,
 * Screen_Aty's result, sort headers, mode buttons) clears datalist first, so paging restarts at
 * zero. Scrolling near the end appends a null footer and requests the next page, and row taps
 * branch on currentStatus.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.Tool.Mpopup;
import com.solririx.msy.Tool.RecyclerItemClick;
import com.solririx.msy.Tool.Screen_popup_click;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

/**
 * Handles clicks itself for the sort headers, the filter headers, sx_layout and the mode buttons;
 * the close button, the screen view and the list rows use separate listeners.
 */
public class YJGL_Aty extends ParentActivity implements View.OnClickListener {
    private DrawerLayout drawerLayout;
    private View sx_layout;

    /**
     * Mode buttons: selected() highlights exactly one of them, and its view ID is kept in
     * currentStatus.
     */
    private Button yj_xiugai, yj_tiaojia, yj_shenhe, yj_fanshenhe;

    private RecyclerView list;
    /**
     * Loaded rows in display order. While a scroll-triggered page is pending, the last element is
     * null; Adapter renders it as a footer and GetListDataHttp removes it before appending.
     */
    private List<ListDataModel> datalist = new LinkedList<>();
    private Adapter adapter = new Adapter();
    /**
     * Set when a scroll-triggered page request starts. It is cleared only when a page of 20 or
     * more rows arrives, when parsing fails, or when a failed request removes the footer, so a
     * short page stops further scroll loading.
     */
    private boolean isloading = false;
    private RecyclerItemClick recyclerItemClick = new mItemClickListener();

    private View fhd, shd, mz, dhzt;
    private View fhd_px, cd_px, mz_px;
    private ImageView fhd_px_img, cd_px_img, mz_px_img;
    private TextView fhd_text, shd_text, mz_text, dhzt_text;
    /**
     * Options for the execution-status popup, filled by getInitData; the first entry has a null
     * value, meaning no status filter.
     */
    private List<DataClass> zt = new LinkedList<>();
    private TextView carnum, weight;
    private View screen;

    /**
     * One callback shared by all four filter popups; it tells them apart by the type string each
     * popup was given.
     */
    private ScreenItem screenItem = new ScreenItem();
    /**
     * Sort icons indexed by a header's counter: 0 unsorted, 1 sort_up, 2 sort_down.
     */
    private int item[] = {R.drawable.sort, R.drawable.sort_up, R.drawable.sort_down};
    /**
     * Popup options. mz_list is fixed, while fhd_list and shd_list stay null until InitDataHttp
     * stores them after a rate type is chosen. The fhd and shd popups refuse to open while their
     * list is null.
     */
    private List<DataClass> mz_list, fhd_list, shd_list;
    /**
     * Cycle position 0–2 of each sort header; at most one is non-zero, because resetImage zeroes
     * all three before one is set.
     */
    private int fhd_px_num = 0, cd_px_num = 0, mz_px_num = 0;
    private ProgressDialog pd;
    /**
     * Codes sent to the server: 0 none, 1/2 for fhd_px, 7/8 for cd_px, 5/6 for mz_px, matching
     * each header's up and down icons.
     */
    private String sort = "0";// 排序字段

    private String checkFlag = "0"; // 审核状态字段
                                    // 0：未审核
                                    // 1：已审核


    private int currentStatus = R.id.yj_xiugai;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() looks up views by ID, so it must run after setContentView.
        setContentView(R.layout.yjgl_activity);
        init();
    }



    private void init() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locks the drawer closed so it cannot be swiped open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        sx_layout = findViewById(R.id.sx_layout);
        sx_layout.setOnClickListener(this);

        pd = new ProgressDialog(this);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        // Not cancelable, so it stays up until a request callback dismisses it.
        pd.setCancelable(false);

        fhd = findViewById(R.id.fhd);
        shd = findViewById(R.id.shd);
        mz = findViewById(R.id.mz);
        dhzt = findViewById(R.id.dhzt);
        fhd.setOnClickListener(this);
        shd.setOnClickListener(this);
        mz.setOnClickListener(this);
        dhzt.setOnClickListener(this);

        yj_xiugai = (Button) findViewById(R.id.yj_xiugai);
        yj_tiaojia = (Button) findViewById(R.id.yj_tiaojia);
        yj_shenhe = (Button) findViewById(R.id.yj_shenhe);
        yj_fanshenhe = (Button) findViewById(R.id.yj_fanshenhe);

        yj_xiugai.setOnClickListener(this);
        yj_tiaojia.setOnClickListener(this);
        yj_shenhe.setOnClickListener(this);
        yj_fanshenhe.setOnClickListener(this);
        fhd_px = findViewById(R.id.fhd_px);
        cd_px = findViewById(R.id.cd_px);
        mz_px = findViewById(R.id.mz_px);
        fhd_px.setOnClickListener(this);
        cd_px.setOnClickListener(this);
        mz_px.setOnClickListener(this);
        fhd_px_img = (ImageView) findViewById(R.id.fhd_px_img);
        cd_px_img = (ImageView) findViewById(R.id.cd_px_img);
        mz_px_img = (ImageView) findViewById(R.id.mz_px_img);
        fhd_text = (TextView) findViewById(R.id.fhd_text);
        shd_text = (TextView) findViewById(R.id.shd_text);
        mz_text = (TextView) findViewById(R.id.mz_text);
        dhzt_text = (TextView) findViewById(R.id.dhzt_text);
        screen = findViewById(R.id.screen);
        carnum = (TextView) findViewById(R.id.carnum);
        weight = (TextView) findViewById(R.id.weight);

        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Loads the next page when the last visible position is within two of the end and
                // at least 20 items are present. For example, with 20 items a last visible index
                // of 18 gives 20 < 21 and triggers, while index 17 does not. isloading blocks
                // repeat requests until the response arrives.
                if (!isloading && totalCount < lastVisibleItem + 3 && totalCount >= 20) {
                    isloading = true;
                    // The null placeholder becomes the footer row. It also makes datacount in
                    // getListData equal the real row count: 21 entries send 20.
                    datalist.add(null);
                    // The notify is posted rather than called directly, because RecyclerView
                    // rejects adapter changes made inside a scroll callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    getListData();
                }
            }
        });
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(YJGL_Aty.this, YJTZ_Aty.class));
            }
        });
        // Highlights the button that matches the initial currentStatus, then builds the popup
        // options and loads the first page with checkFlag 0.
        selected(yj_xiugai);
        getInitData();
        getListData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sx_layout:
                Intent intent = new Intent(this, Screen_Aty.class);
                // Request code 1 is the one onActivityResult checks before reading the chosen
                // filters.
                startActivityForResult(intent, 1);
                break;
            case R.id.fhd_px:
                // The next value is computed before resetImage, which zeroes this counter too. For
                // example, fhd_px_num 1 gives 2; all counters are reset, then fhd_px_num becomes
                // 2, which shows sort_down and sets sort "2".
                int sfhd_px_num = (fhd_px_num + 1) % 3;
                resetImage();
                fhd_px_num = sfhd_px_num;
                fhd_px_img.setImageResource(item[fhd_px_num]);
                switch (fhd_px_num) {
                    case 0:
                        sort = "0";
                        break;
                    case 1:
                        sort = "1";
                        break;
                    case 2:
                        sort = "2";
                        break;
                }
                // A new sort restarts from the first page, because datacount is derived from
                // datalist's size.
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.cd_px:
                // Same cycle as fhd_px, but with codes 7 and 8.
                int scd_px_num = (cd_px_num + 1) % 3;
                resetImage();
                cd_px_num = scd_px_num;
                cd_px_img.setImageResource(item[cd_px_num]);
                switch (cd_px_num) {
                    case 0:
                        sort = "0";
                        break;
                    case 1:
                        sort = "7";
                        break;
                    case 2:
                        sort = "8";
                        break;
                }
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.mz_px:
                // Same cycle as fhd_px, but with codes 5 and 6.
                int smz_px_num = (mz_px_num + 1) % 3;
                resetImage();
                mz_px_num = smz_px_num;
                mz_px_img.setImageResource(item[mz_px_num]);
                switch (mz_px_num) {
                    case 0:
                        sort = "0";
                        break;
                    case 1:
                        sort = "5";
                        break;
                    case 2:
                        sort = "6";
                        break;
                }
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.fhd://筛选发货地
                // The place lists exist only after a rate type has been picked and its base-info
                // request has answered, hence the prompt.
                if (fhd_list != null) {
                    Mpopup mpopup = new Mpopup(this);
                    mpopup.setTitle("筛选发货地");
                    mpopup.setType("fhd");
                    mpopup.setData(fhd_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                } else {
                    Toast.makeText(this, "请先选择运价类型", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.shd://筛选收货地
                if (shd_list != null) {
                    Mpopup mpopup = new Mpopup(this);
                    mpopup.setTitle("筛选收货地");
                    mpopup.setType("shd");
                    mpopup.setData(shd_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                } else {
                    Toast.makeText(this, "请先选择运价类型", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.mz://筛选运价类型
                // mz_list is built by getInitData during init, so after startup this check passes.
                if (mz_list != null) {
                    Mpopup mpopup_mz = new Mpopup(this);
                    mpopup_mz.setTitle("运价类型");
                    mpopup_mz.setType("mz");
                    mpopup_mz.setData(mz_list);
                    mpopup_mz.setClick(screenItem);
                    mpopup_mz.showPopupWindow();
                }
                break;
            case R.id.dhzt://筛选执行状态
                Mpopup mpopup_zt = new Mpopup(this);
                mpopup_zt.setTitle("状态选择");
                mpopup_zt.setType("zt");
                mpopup_zt.setData(zt);
                mpopup_zt.setClick(screenItem);
                mpopup_zt.showPopupWindow();
                break;
            case R.id.yj_xiugai:
                // Shows the status filter and lists rows with checkFlag 0 and no status filter.
                dhzt.setVisibility(View.VISIBLE);
                currentStatus = R.id.yj_xiugai;
                checkFlag = "0";
                select_status = "";
                selected(yj_xiugai);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.yj_tiaojia:
                // Hides the status filter, fixes status to "0" and sends an empty checkFlag.
                dhzt.setVisibility(View.GONE);
                select_status = "0";
                checkFlag = "";
                currentStatus = R.id.yj_tiaojia;
                selected(yj_tiaojia);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.yj_shenhe:
                // Sends the same query as yj_xiugai; only row-tap behavior differs, since
                // currentStatus now routes taps to changeCheckFlag.
                dhzt.setVisibility(View.VISIBLE);
                select_status = "";
                checkFlag = "0";
                currentStatus = R.id.yj_shenhe;
                selected(yj_shenhe);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.yj_fanshenhe:
                // Only records the mode and moves the highlight; the list is not reloaded, and
                // checkFlag and select_status keep their previous values.
                currentStatus = R.id.yj_fanshenhe;
                selected(yj_fanshenhe);
                break;

        }
    }

    /**
     * Zeroes all three counters and icons, so at most one header shows a direction after the
     * caller sets its own.
     */
    private void resetImage() {// 当点击标题重置图片
        fhd_px_num = mz_px_num = cd_px_num = 0;
        fhd_px_img.setImageResource(item[fhd_px_num]);
        cd_px_img.setImageResource(item[cd_px_num]);
        mz_px_img.setImageResource(item[mz_px_num]);
    }

    /**
     * Compares by reference against the four mode buttons; any other argument leaves all four
     * unselected.
     */
    private void selected(Button button) {// 设置服务项按钮的选中状态
        Button[] allbtn = {yj_xiugai, yj_tiaojia, yj_shenhe, yj_fanshenhe};
        for (int i = 0; i < allbtn.length; i++) {
            if (allbtn[i] == button) {
                allbtn[i].setBackgroundResource(R.drawable.select_button_bg);
                allbtn[i].setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                allbtn[i].setBackgroundResource(R.drawable.test_bg);
                allbtn[i].setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        }
    }

    /**
     * For a rate-type code 0–3, starts two base-info requests: one tagged ghfmc, whose result
     * becomes fhd_list, and one tagged khmc, whose result becomes shd_list. userId is added in
     * plain form beside the encrypted data. Any other code starts nothing.
     */
    private void changeFaAndShou(String type) {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);// 加密工具
            switch (type) {
                // Type 0 sends methodType 1 without pid for the ghfmc list, and methodType 4 with
                // pid 0 for the khmc list.
                case "0":// 采购
                    InitDataHttp cgFhdHttp = new InitDataHttp(this);
                    JsonObject cgFhdParam = new JsonObject();
                    cgFhdHttp.setType("ghfmc");
                    cgFhdHttp.add("userId", Config.U_ID);
                    cgFhdParam.addProperty("methodType", "1");
                    cgFhdParam.addProperty("dataBaseName", Config.DATABASENAME);
                    cgFhdHttp.add("data", des.encrypt(cgFhdParam.toString()));
                    cgFhdHttp.startHttp();

                    InitDataHttp cgShdHttp = new InitDataHttp(this);
                    JsonObject cgShdParam = new JsonObject();
                    cgShdHttp.setType("khmc");
                    cgShdHttp.add("userId", Config.U_ID);
                    cgShdParam.addProperty("methodType", "4");
                    cgShdParam.addProperty("pid", "0");
                    cgShdParam.addProperty("dataBaseName", Config.DATABASENAME);
                    cgShdHttp.add("data", des.encrypt(cgShdParam.toString()));
                    cgShdHttp.startHttp();
                    break;
                // Type 1 sends methodType 4 for ghfmc and methodType 7 for khmc, both with pid 0.
                case "1":// 销售
                    InitDataHttp xsFhdHttp = new InitDataHttp(this);
                    JsonObject xsFhdParam = new JsonObject();
                    xsFhdHttp.setType("ghfmc");
                    xsFhdHttp.add("userId", Config.U_ID);
                    xsFhdParam.addProperty("methodType", "4");
                    xsFhdParam.addProperty("pid", "0");
                    xsFhdParam.addProperty("dataBaseName", Config.DATABASENAME);
                    xsFhdHttp.add("data", des.encrypt(xsFhdParam.toString()));
                    xsFhdHttp.startHttp();

                    InitDataHttp xsShdHttp = new InitDataHttp(this);
                    JsonObject xsShdParam = new JsonObject();
                    xsShdHttp.setType("khmc");
                    xsShdHttp.add("userId", Config.U_ID);
                    xsShdParam.addProperty("methodType", "7");
                    xsShdParam.addProperty("pid", "0");
                    xsShdParam.addProperty("dataBaseName", Config.DATABASENAME);
                    xsShdHttp.add("data", des.encrypt(xsShdParam.toString()));
                    xsShdHttp.startHttp();
                    break;
                // Type 2 sends methodType 4 with pid 0 for both lists.
                case "2":// 调拨
                    InitDataHttp dbFhdHttp = new InitDataHttp(this);
                    JsonObject dbFhdParam = new JsonObject();
                    dbFhdHttp.setType("ghfmc");
                    dbFhdHttp.add("userId", Config.U_ID);
                    dbFhdParam.addProperty("methodType", "4");
                    dbFhdParam.addProperty("pid", "0");
                    dbFhdParam.addProperty("dataBaseName", Config.DATABASENAME);
                    dbFhdHttp.add("data", des.encrypt(dbFhdParam.toString()));
                    dbFhdHttp.startHttp();

                    InitDataHttp dbShdHttp = new InitDataHttp(this);
                    JsonObject dbShdParam = new JsonObject();
                    dbShdHttp.setType("khmc");
                    dbShdHttp.add("userId", Config.U_ID);
                    dbShdParam.addProperty("methodType", "4");
                    dbShdParam.addProperty("pid", "0");
                    dbShdParam.addProperty("dataBaseName", Config.DATABASENAME);
                    dbShdHttp.add("data", des.encrypt(dbShdParam.toString()));
                    dbShdHttp.startHttp();
                    break;
                // Type 3 repeats type 0's ghfmc parameters and type 1's khmc parameters.
                case "3":// 直销
                    InitDataHttp zxFhdHttp = new InitDataHttp(this);
                    JsonObject zxFhdParam = new JsonObject();
                    zxFhdHttp.setType("ghfmc");
                    zxFhdHttp.add("userId", Config.U_ID);
                    zxFhdParam.addProperty("methodType", "1");
                    zxFhdParam.addProperty("dataBaseName", Config.DATABASENAME);
                    zxFhdHttp.add("data", des.encrypt(zxFhdParam.toString()));
                    zxFhdHttp.startHttp();

                    InitDataHttp zxShdHttp = new InitDataHttp(this);
                    JsonObject zxShdParam = new JsonObject();
                    zxShdHttp.setType("khmc");
                    zxShdHttp.add("userId", Config.U_ID);
                    zxShdParam.addProperty("methodType", "7");
                    zxShdParam.addProperty("pid", "0");
                    zxShdParam.addProperty("dataBaseName", Config.DATABASENAME);
                    zxShdHttp.add("data", des.encrypt(zxShdParam.toString()));
                    zxShdHttp.startHttp();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("===YJGL_Aty===", "发货地接口加密失败!");
        }
    }

    /**
     * Rebuilt on every changeCheckFlag call.
     */
    private AlertDialog.Builder shenheAlert;


    /**
     * Asks for confirmation, then sends the row's id with checkFlag 1 to /coaltrans/checkFlag.
     * datalist.get(pos) is read when the user confirms, not when the dialog opens. The list is not
     * reloaded afterwards; ChangeCheckFlagHttp only shows the server's message.
     */
    private void changeCheckFlag(final int pos) {
        shenheAlert = new AlertDialog.Builder(this);
        shenheAlert.setTitle(R.string.app_name);
        shenheAlert.setMessage("确定更改审核状态为\"已审核\"?");
        shenheAlert.setNegativeButton("取消", null);
        shenheAlert.setCancelable(false);
        shenheAlert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JsonObject checkFlagParam = new JsonObject();
                    DESUtil des = new DESUtil(Config.INTERFACE_KEY);// 加密工具
                    // Dismissed in ChangeCheckFlagHttp.onResult.
                    pd.show();
                    HttpInterface_new checkFlagHttp = new ChangeCheckFlagHttp(YJGL_Aty.this);
                    checkFlagParam.addProperty("id", datalist.get(pos).id);
                    checkFlagParam.addProperty("checkFlag", "1");
                    checkFlagParam.addProperty("dataBaseName", Config.DATABASENAME);
                    checkFlagHttp.add("data", des.encrypt(checkFlagParam.toString()));
                    checkFlagHttp.startHttp();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("===YJGL_Aty:559===", "审核接口异常!");
                }
            }
        });
        shenheAlert.create();
        shenheAlert.show();
    }

    /**
     * Filter values that getListData sends; an empty string means the filter is unset. The popups
     * set coalMineId, coalFieldId, coaltypeid and select_status, and onActivityResult overwrites
     * all of these fields.
     */
    private String coalMineId = "";// 发货地ID
    private String coalMineIdEj = "";// 发货厂ID
    private String carTeamId = "";// 车队ID
    private String paichedh = "";//排车单号
    private String coaltypeid = "";// 运价类型ID
    private String coalFieldId = "";// 收货地ID
    private String search_keyword = "";
    private String select_status = ""; // 执行状态
    private String search_sdate = "";// 开始日期
    private String search_edate = "";// 结束日期

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 1 is a custom code, not RESULT_OK (-1), so the filters are applied only when
        // Screen_Aty finishes with 1.
        if (requestCode == 1 && resultCode == 1) {
            datalist.clear();
            adapter.notifyDataSetChanged();
            // Each field is replaced even when its extra is absent, in which case getStringExtra
            // returns null.
            coalMineId = data.getStringExtra("coalMineId");
            coalMineIdEj = data.getStringExtra("coalMineIdEj");
            carTeamId = data.getStringExtra("carTeamId");
            paichedh = data.getStringExtra("paichedh");
            coaltypeid = data.getStringExtra("coaltypeid");
            coalFieldId = data.getStringExtra("coalFieldId");
            search_keyword = data.getStringExtra("search_keyword");
            select_status = data.getStringExtra("select_status");
            search_sdate = data.getStringExtra("search_sdate");
            search_edate = data.getStringExtra("search_edate");
            getListData();
        }
    }

    /**
     * Builds the fixed popup options. The leading entry carries a null value, which ScreenItem
     * treats as clearing that filter. The mz values 0–3 are the codes changeFaAndShou handles. zt
     * is appended to rather than replaced, so this must run only once.
     */
    private void getInitData() {
        mz_list = new LinkedList<>();
        mz_list.add(new DataClass("无", null, "", ""));
        mz_list.add(new DataClass("采购", "0", "", ""));
        mz_list.add(new DataClass("销售", "1", "", ""));
        mz_list.add(new DataClass("调拨", "2", "", ""));
        mz_list.add(new DataClass("直销", "3", "", ""));
        zt.add(new DataClass("无", null, "", ""));
        zt.add(new DataClass("执行未完成", "0", "", ""));
        zt.add(new DataClass("执行完成", "1", "", ""));
    }

    /**
     * Routes a row tap by currentStatus: yj_xiugai opens YJBJ_Aty and yj_tiaojia opens YJTJ_Aty
     * with the row id, while yj_shenhe asks to change the check flag.
     */
    private class mItemClickListener implements RecyclerItemClick {
        @Override
        public void itemClick(View view, int pos) {
            Intent intent = new Intent();
            switch (currentStatus) {
                case R.id.yj_xiugai:
                    intent.setClass(YJGL_Aty.this, YJBJ_Aty.class);
                    intent.putExtra("id", datalist.get(pos).id);
                    startActivity(intent);
                    break;
                case R.id.yj_tiaojia:
                    intent.setClass(YJGL_Aty.this, YJTJ_Aty.class);
                    intent.putExtra("id", datalist.get(pos).id);
                    startActivity(intent);
                    break;
                case R.id.yj_shenhe:
                    changeCheckFlag(pos);
                    break;
            }
        }
    }

    /**
     * Sends the full current query. GetListDataHttp appends the response to datalist, so any
     * caller that wants a fresh list clears datalist first.
     */
    private void getListData() {
        // Shown for every page, including scroll-triggered ones; GetListDataHttp dismisses it.
        pd.show();
        HttpInterface_new httpInterface_new = new GetListDataHttp(this);
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);// 加密工具
            JsonObject jsonObj = new JsonObject();
            httpInterface_new.setUrl(Config.SERVER_ADDRESS + "/coaltrans/yunjia");
            httpInterface_new.add("userid", Config.U_ID);
            jsonObj.addProperty("funMenuId", "coal_qy_zcd");
            jsonObj.addProperty("operType", "4");
            jsonObj.addProperty("checkFlag", checkFlag);
            jsonObj.addProperty("coalMineId", coalMineId);
            jsonObj.addProperty("coalMineIdEj", coalMineIdEj);
            jsonObj.addProperty("carTeamId", carTeamId);
            jsonObj.addProperty("coalTypeId", coaltypeid);
            jsonObj.addProperty("coalFieldId", coalFieldId);
            jsonObj.addProperty("beginZhuangCheDate", search_sdate);
            jsonObj.addProperty("endZhuangCheDate", search_edate);
            jsonObj.addProperty("usercode", Config.U_CODE);
            jsonObj.addProperty("sort", sort);
            jsonObj.addProperty("status", select_status);
            jsonObj.addProperty("dataBaseName", Config.DATABASENAME);
            // Size minus one, floored at zero. Every caller either clears datalist or appends the
            // footer first, so this equals the number of real rows held. For example, 21 entries
            // with a footer send 20, and a cleared list sends 0.
            jsonObj.addProperty("datacount", String.valueOf(datalist.size() - 1 < 0 ? 0 : datalist.size() - 1));
            httpInterface_new.add("data", des.encrypt(jsonObj.toString()));
            httpInterface_new.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("=====运价接口参数加密失败=====", "运价接口参数加密失败!");
        }
    }

    /**
     * Renders datalist: a null entry gets the recycler_footer layout, and every other entry gets a
     * zcdgl_item_3 row.
     */
    private class Adapter extends RecyclerView.Adapter{
        private static final int FOOTER = 2;
        private static final int NORMAL = 1;

        @Override
        public int getItemViewType(int position) {
            if (datalist.get(position) == null) {
                return FOOTER;
            }
            return NORMAL;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == FOOTER) {
                return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer, parent, false));
            }
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.zcdgl_item_3, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footers have nothing to bind.
            if (holder instanceof Holder) {
                Holder mholder = (Holder) holder;
                ListDataModel datamodel = datalist.get(position);
                mholder.mc.setText(datamodel.coalMineName);
                mholder.ch.setText(datamodel.licensn);
                // Shows jweight, which handleData fills from currPrice, prefixed with a yuan sign.
                mholder.weight.setText("￥" + datamodel.jweight);
                mholder.mz.setText(datamodel.coalTypeName);
                mholder.zctime.setText(datamodel.zhuangCheDate);
                mholder.shdd.setText(datamodel.coalFieldName);
                mholder.zt.setText(datamodel.strStatus);
            }
        }

        @Override
        public int getItemCount() {
            // Includes the footer when one is pending.
            return datalist.size();
        }
    }

    /**
     * Each row forwards taps to recyclerItemClick with its layout position, which indexes datalist
     * directly.
     */
    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mc, ch, zt, mz, shdd, weight, zctime;
        Holder(View itemView) {
            super(itemView);
            mc = (TextView) itemView.findViewById(R.id.mc);
            ch = (TextView) itemView.findViewById(R.id.ch);
            zt = (TextView) itemView.findViewById(R.id.zt);
            mz = (TextView) itemView.findViewById(R.id.mz);
            shdd = (TextView) itemView.findViewById(R.id.shdd);
            weight = (TextView) itemView.findViewById(R.id.weight);
            zctime = (TextView) itemView.findViewById(R.id.zctime);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            recyclerItemClick.itemClick(v, getLayoutPosition());
        }
    }

    /**
     * Has no click listener, so a tap on the footer never reaches mItemClickListener.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * One row as handleData fills it; licensn holds carTeamName, and count holds the total that
     * the server repeats on each row.
     */
    private class ListDataModel {
        String id;
        String licensn;
        String coalMineName;
        String coalFieldName;
        String jweight;
        String zhuangCheDate;
        String coalTypeName;
        String strStatus;// 执行状态
        String totalweight;
        String count;
    }


    /**
     * getString throws JSONException when a key is missing. That aborts the rest of the page in
     * GetListDataHttp, and rows added before the bad one stay.
     */
    private ListDataModel handleData(JSONObject jsonObject) throws JSONException {
        ListDataModel listDataModel = new ListDataModel();
        listDataModel.jweight = jsonObject.getString("currPrice");// 运费单价
        listDataModel.id = jsonObject.getString("id");
        listDataModel.licensn = jsonObject.getString("carTeamName");// 车队名称
        listDataModel.coalMineName = jsonObject.getString("fahuoName");// 发货地名称
        listDataModel.strStatus = jsonObject.getString("strStatus");// 执行状态
        listDataModel.coalTypeName = jsonObject.getString("coalTypeName");// 运价类型名称
        listDataModel.coalFieldName = jsonObject.getString("shouhuoName");// 收货地名称
        listDataModel.zhuangCheDate = jsonObject.getString("useDate");
        listDataModel.count = jsonObject.getString("count");// 总条数
        return listDataModel;
    }

    /**
     * Dismisses pd and shows the server's msg whether success is true or false; a parse error
     * shows nothing.
     */
    private class ChangeCheckFlagHttp extends HttpInterface_new {
        public ChangeCheckFlagHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/coaltrans/checkFlag");
        }

        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            System.out.println(data);
            if (isok) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(YJGL_Aty.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(YJGL_Aty.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(YJGL_Aty.this, "网络连接错误", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * methodType here is only a local tag, ghfmc or khmc, that chooses which list the result
     * replaces; it is not the methodType sent to the server. A failed request leaves the list as
     * it was.
     */
    private class InitDataHttp extends HttpInterface_new {
        private String methodType;

        void setType(String str) {
            methodType = str;
        }

        public InitDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/baseInfo/getBaseInfo");
        }

        @Override
        public void onResult(String data, boolean isok) {
            if (isok) {
                List<DataClass> mlist = handleItemData(data);
                switch (methodType) {
                    case "ghfmc"://供货方名称
                        fhd_list = mlist;
                        break;
                    case "khmc":// 客户名称
                        shd_list = mlist;
                        break;
                }
            }
        }

        /**
         * Expects an object with a data array of label/value objects; for example, [{label:A,
         * value:7}] yields the null entry followed by A/7. On a parse error the entries read so
         * far are kept, so the result always has at least the null entry.
         */
        private List<DataClass> handleItemData(String str) {
            List<DataClass> list = new LinkedList<>();
            list.add(new DataClass("无", null, "", ""));
            try {
                JSONArray array = new JSONObject(str).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    DataClass item = new DataClass(object.getString("label"), object.getString("value"), "", "");
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }


    private class GetListDataHttp extends HttpInterface_new {

        GetListDataHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            if (isok) {
                try {
                    // The footer is removed first, so new rows follow the real ones directly.
                    if (datalist.size() != 0 && datalist.get(datalist.size() - 1) == null) datalist.remove(datalist.size() - 1);
                    // The response body is a bare JSON array of rows, unlike the wrapped data
                    // array InitDataHttp reads.
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        datalist.add(handleData((JSONObject) jsonArray.get(i)));
                    }
                    // The total is repeated on each row, so row 0 supplies the count shown in the
                    // weight view.
                    if (datalist.size() != 0)
                        weight.setText(datalist.get(0).count + "条");
                    // 20 rows count as a full page: 20 rows re-enable scroll loading, while 7 rows
                    // leave isloading true, so no further page is requested.
                    if (jsonArray.length() >= 20)
                        isloading = false;
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    isloading = false;
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Only a scroll-triggered request has a footer to remove, so isloading is released
                // only in that case.
                if (datalist.size() != 0 && datalist.get(datalist.size() - 1) == null) {
                    datalist.remove(datalist.size() - 1);
                    isloading = false;
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(YJGL_Aty.this, "网络连接失败", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Clears the list, then for the popup's type either resets the filter and its label (when the
     * chosen entry's value is null) or stores the value and label. Each case then refetches.
     */
    private class ScreenItem implements Screen_popup_click {
        @Override
        public void itemclick(String type, int pos) {
            datalist.clear();
            adapter.notifyDataSetChanged();
            switch (type) {
                case "fhd":
                    if (fhd_list.get(pos).value == null) {
                        fhd_text.setText("发货地");
                        coalMineId = "";
                    } else {
                        coalMineId = fhd_list.get(pos).value;
                        fhd_text.setText(fhd_list.get(pos).label);
                    }
                    getListData();
                    break;
                case "shd":
                    if (shd_list.get(pos).value == null) {
                        shd_text.setText("收货地");
                        coalFieldId = "";
                    } else {
                        coalFieldId = shd_list.get(pos).value;
                        shd_text.setText(shd_list.get(pos).label);
                    }
                    getListData();
                    break;
                case "mz":
                    // A non-null rate type starts loading its place lists; choosing the null entry
                    // leaves them null.
                    if (mz_list.get(pos).value == null) {
                        mz_text.setText("运价类型");
                        coaltypeid = "";
                    } else {
                        coaltypeid = mz_list.get(pos).value;
                        mz_text.setText(mz_list.get(pos).label);
                        changeFaAndShou(coaltypeid);
                    }

                    // Place lists and place filters are dropped on every rate-type choice, after
                    // changeFaAndShou has started its requests. The fhd and shd popups open again
                    // only once InitDataHttp.onResult has stored a new list.
                    fhd_list = shd_list = null;
                    coalMineId = "";
                    coalFieldId = "";
                    fhd_text.setText("发货地");
                    shd_text.setText("收货地");

                    getListData();
                    break;
                case "zt":
                    // A null value clears the status filter; otherwise the chosen code, "0" or
                    // "1", is sent as status.
                    if (zt.get(pos).value == null) {
                        dhzt_text.setText("执行状态");
                        select_status = "";
                    } else {
                        select_status = zt.get(pos).value;
                        dhzt_text.setText(zt.get(pos).label);
                    }
                    getListData();
                    break;
            }
        }
    }
}
