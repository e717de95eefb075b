/*
 * Shows a paged, filterable list of dispatch records for one plan, fetched from the server or,
 * when Config.OFFLINE_LOGIN is set, read from the local SQLite table zcddata. Intent extras from
 * the caller are kept in fields and forwarded to the entry and row screens. Filter, sort and page
 * fields are packed by getListData into a DES-encrypted request, and the GetListDataHttp callback
 * appends the parsed rows to datalist, the one list the Adapter renders. Every filter change
 * follows the same order: reset pageNum, clear datalist, notify the adapter, then call
 * getListData; onResume repeats this, so returning from any child screen reloads page one. In
 * offline mode the upload button logs in first, then posts all stored rows and deletes them from
 * the table only after the server reports success.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidkun.PullToRefreshRecyclerView;
import com.androidkun.callback.PullToRefreshListener;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.Tool.RecyclerItemClick;
import com.solririx.msy.Tool.Screen_popup_click;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

/**
 * Receives clicks on its own tab, sort and filter views, plus the list's pull-to-refresh and
 * load-more callbacks; all handlers share the fields below and the single progress dialog pd.
 */
public class PCDGL_Aty extends ParentActivity implements View.OnClickListener, PullToRefreshListener {
    private PullToRefreshRecyclerView list;
    private TextView carnum, weight, lrcount, commit_offline,lr_title;
    //sx_layout筛选布局，screen新增按钮
    private View screen, sx_layout;
    private RelativeLayout carNumSelect;
    /**
     * Rows shown by the adapter, in arrival order; a null entry is drawn as the footer row and is
     * removed by GetListDataHttp before new rows are appended.
     */
    private List<ListDataModel> datalist = new LinkedList<>();
    private Adapter adapter = new Adapter();
    private boolean isloading = false;
    private RecyclerItemClick recyclerItemClick = new mItemClickListener();
    private TextView dhzt_text, mz_text, fhd_text;
    private View fhd, mz, dhzt;
    /**
     * fhd_list and mz_list stay null until the matching InitDataHttp response arrives; zt is
     * filled locally by getInitData, its first entry having a null value that means no state
     * filter.
     */
    private List<DataClass> fhd_list, mz_list, zt = new LinkedList<>();
    private ScreenItem screenItem = new ScreenItem();
    private View fhd_px, cd_px, mz_px;
    private ImageView fhd_px_img, cd_px_img, mz_px_img;
    /**
     * Icons for the three sort states, indexed by the fhd_px_num, cd_px_num and mz_px_num
     * counters: 0 unsorted, 1 and 2 the two directions.
     */
    private int[] item = {R.drawable.sort, R.drawable.sort_up, R.drawable.sort_down};
    private int fhd_px_num = 0;
    private int cd_px_num = 0;
    private int mz_px_num = 0;
    /**
     * Sort code sent with each list request: "0" none, "1"/"2" for the fhd column, "3"/"4" for cd,
     * "5"/"6" for mz, set by the tap cycle in onClick.
     */
    private String sort = "0";
    /**
     * Filter values placed in every list request body; an empty string is sent as is.
     */
    private String supplierId = "";
    private String carrierUnitId = "";
    private String poundNumber = "";
    private String materielId = "";
    private String search_keyword = "";
    private String arrivalState = "";
    private String search_sdate = "";
    private String search_edate = "";
    private String vehicleNumber = "";
    private String jigouId = "";
    /**
     * Set alongside arrivalState by the tabs and by ScreenItem; getListData does not put it in the
     * request body.
     */
    private String chaoshi = "0";
    /**
     * Page to request, starting at 1; filter changes, refresh and resume set it back to 1, and
     * onLoadMore advances it.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private boolean isLoadMore = false;
    private DrawerLayout drawerLayout;
    private SQLiteDatabase db;
    private Intent data;
    private ProgressDialog pd;
    /**
     * Record count taken from the vehicleNumbers field of the last row parsed by handleData;
     * onLoadMore compares pages against it.
     */
    private int allTotal;
    /**
     * Plan passed by the caller; when non-empty it is sent as planCode on list requests and passed
     * to the entry screen.
     */
    private String planId;
    //===添加搜索框===
    private SearchView searchView;

    //===添加侧滑菜单===
    public LinearLayout ll_layout;

    private LinearLayout sieveLayout;
    private LinearLayout sortLayout;

    //===软键盘管理类===
    InputMethodManager imm;
    //弹窗
    private AlertDialog.Builder builder;
    /**
     * Plan details received in init and passed on unchanged to the entry screen; materielName also
     * goes to the row screens.
     */
    private String materielName;
    String coalPrice;
    String contractId;
    String isAllow;
    String planCars;
    String status;
    String planStartDate;
    String planEndDate;
    String mtCustomerId;
    String mtCustomerName;
    String mtSupplierId;
    String mtSupplierName;
    /**
     * Material from the caller, kept apart from materielId, which is the material filter set by
     * ScreenItem and sent in list requests.
     */
    private String materielIddata;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcdgl_activity);
        init();
    }

    private void init() {
        // Reads each plan extra once; a missing extra leaves its field null.
        planId = getIntent().getStringExtra("planId");
        materielIddata = getIntent().getStringExtra("materielId");
        materielName = getIntent().getStringExtra("materielName");
        coalPrice = getIntent().getStringExtra("coalPrice");
        mtCustomerId = getIntent().getStringExtra("mtCustomerId");
        mtCustomerName = getIntent().getStringExtra("mtCustomerName");
        mtSupplierId = getIntent().getStringExtra("mtSupplierId");
        mtSupplierName = getIntent().getStringExtra("mtSupplierName");
        contractId = getIntent().getStringExtra("contractId");
        planStartDate = getIntent().getStringExtra("planStartDate");
        planEndDate = getIntent().getStringExtra("planEndDate");
        isAllow = getIntent().getStringExtra("isAllow");
        planCars = getIntent().getStringExtra("planCars");
        status = getIntent().getStringExtra("status");

	    lr_title = (TextView) findViewById(R.id.list_title);
	    lr_title.setText("派车单管理");

        // Opens the local file zydb in the app data directory; it stays open until onDestroy and
        // backs both offline paths.
        db = SQLiteDatabase.openOrCreateDatabase(getApplicationInfo().dataDir + "/zydb", null);
        // Creates the offline table only when absent, so stored rows survive restarts; its column
        // names must match the queries in getOfflineData and httpByOffline.
        db.execSQL("create table if not exists zcddata(id integer primary key , " +
                "rkType varchar(5) , driver varchar(30) , driverTel varchar(30) , pcdNo varchar(30) , coalFieldName varchar(30) , " +
                "shUnitId varchar(100) , shUnit varchar(30) , materielId varchar(100) , coalTypeName varchar(30) , " +
                "supplierId varchar(100) , coalMineName varchar(30) , carrierUnitId varchar(100) , carrierUnitName varchar(30) , " +
                "zhuangCheDate varchar(30) , licensn varchar(20) , jweight varchar(20) , tranPrice varchar(20) , remark varchar(255) , " +
                "coalMineSubId varchar(30) , checkFlag varchar(5) , daohuoFlag varchar(5) , inputDate varchar(30) );");

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PCDGL_Aty.this.finish();
            }
        });

        //===添加搜索框===
        sieveLayout = (LinearLayout) findViewById(R.id.sieveLayout);
        sortLayout = (LinearLayout) findViewById(R.id.sortLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        commit_offline = (TextView) findViewById(R.id.commit_offline);

        // Starts the offline upload chain: login check, then httpByOffline, then
        // OffLineCommitHttp.
        commit_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLoginInfo();
            }
        });

        //设置DrawerLayout不响应滑动事件
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Filter button, hidden below, whose click opens Screen_Aty for a result.
        sx_layout = findViewById(R.id.sx_layout);
        sx_layout.setOnClickListener(this);

        // Works as a fourth tab that requests arrivalState "2".
        carNumSelect = (RelativeLayout) findViewById(R.id.carNumSelect);
        carNumSelect.setOnClickListener(this);

        // Shown before list, login and upload requests and dismissed by the handlers that end
        // those chains.
        pd = new ProgressDialog(this);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        pd.setCancelable(true);

        fhd = findViewById(R.id.fhd);
        mz = findViewById(R.id.mz);
        dhzt = findViewById(R.id.dhzt);
        fhd.setOnClickListener(this);
        mz.setOnClickListener(this);
        dhzt.setOnClickListener(this);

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
        mz_text = (TextView) findViewById(R.id.mz_text);
        dhzt_text = (TextView) findViewById(R.id.dhzt_text);
        // Starts on state "0", so the first load from onResume requests that state.
        arrivalState = "0";
        // The sort buttons and the filter button are hidden, though their click handlers stay
        // wired.
        cd_px.setVisibility(View.GONE);
        fhd_px.setVisibility(View.GONE);
        mz_px.setVisibility(View.GONE);
        sx_layout.setVisibility(View.GONE);
        //支持下拉刷新加载更多，并实现刷新和加载更多监听
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);

        // Add button that opens PCDLR_Aty with the plan extras.
        screen = findViewById(R.id.screen);
        carnum = (TextView) findViewById(R.id.carnum);
        weight = (TextView) findViewById(R.id.weight);
        lrcount = (TextView) findViewById(R.id.lrcount);
        list = (PullToRefreshRecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter reads datalist directly, so every change to that list must be followed by a
        // notify on the adapter.
        list.setAdapter(adapter);
        list.setPullRefreshEnabled(true);
        list.setLoadingMoreEnabled(true);
        //是否展示上次刷新时间
        list.displayLastRefreshTime(true);
        list.setPullToRefreshListener(this);

        //===添加搜索框===
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setSubmitButtonEnabled(true);
        // Fires when the search icon is opened: drops the state filter, keeps the current
        // vehicleNumber and reloads page one.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrivalState = "";
                pageNum = 1;
                list.setLoadingMoreEnabled(true);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting searches by the typed text as vehicleNumber from page one; returning
                // false lets SearchView run its own submit handling as well.
                pageNum = 1;
                list.setLoadingMoreEnabled(true);
                vehicleNumber = s;
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing only stores the text; nothing is requested until a submit or another
                // reload.
                vehicleNumber = s;
                return false;
            }
        });

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Drops initial focus so the keyboard is not opened on launch; the focus listener below
        // then shows or hides it as focus moves.
        searchView.clearFocus();

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PCDGL_Aty.this, PCDLR_Aty.class);
                // Forwards planId as planCode only when non-empty, the same test getListData uses;
                // the other extras are forwarded even when null.
                if (!"".equals(planId) && planId != null)
                    intent.putExtra("planCode", planId);
                intent.putExtra("materielId", materielIddata);
                intent.putExtra("materielName", materielName);
                intent.putExtra("coalPrice", coalPrice);
                intent.putExtra("mtCustomerId", mtCustomerId);
                intent.putExtra("mtCustomerName", mtCustomerName);
                intent.putExtra("mtSupplierId", mtSupplierId);
                intent.putExtra("mtSupplierName", mtSupplierName);
                intent.putExtra("contractId", contractId);
                intent.putExtra("planStartDate", planStartDate);
                intent.putExtra("planEndDate", planEndDate);
                intent.putExtra("isAllow", isAllow);
                intent.putExtra("planCars", planCars);
                intent.putExtra("status", status);
                startActivity(intent);
            }
        });
        // Loads the popup option lists once; the records themselves are loaded by onResume.
        getInitData();
    }

    @Override
    public void onClick(View view) {
        // Each tab sets arrivalState ("" for all, "0", "1" or "2"), clears any vehicle search,
        // highlights itself with test3_bg and the others with test2_bg, then reloads page one.
        switch (view.getId()) {
            case R.id.fhd:
                fhd.setBackgroundResource(R.drawable.test3_bg);
                mz.setBackgroundResource(R.drawable.test2_bg);
                dhzt.setBackgroundResource(R.drawable.test2_bg);
                carNumSelect.setBackgroundResource(R.drawable.test2_bg);
                arrivalState = "";
                //添加搜索全部车辆的筛选
                vehicleNumber = "";
                chaoshi = "0";
                pageNum = 1;
                list.setLoadingMoreEnabled(true);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.mz:
                chaoshi = "0";
                arrivalState = "0";

                //添加搜索全部车辆的筛选
                vehicleNumber = "";
                pageNum = 1;
                list.setLoadingMoreEnabled(true);
                fhd.setBackgroundResource(R.drawable.test2_bg);
                mz.setBackgroundResource(R.drawable.test3_bg);
                dhzt.setBackgroundResource(R.drawable.test2_bg);
                carNumSelect.setBackgroundResource(R.drawable.test2_bg);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.dhzt:
                chaoshi = "1";
                arrivalState = "1";

                //添加搜索全部车辆的筛选
                vehicleNumber = "";
                pageNum = 1;
                list.setLoadingMoreEnabled(true);
                fhd.setBackgroundResource(R.drawable.test2_bg);
                mz.setBackgroundResource(R.drawable.test2_bg);
                dhzt.setBackgroundResource(R.drawable.test3_bg);
                carNumSelect.setBackgroundResource(R.drawable.test2_bg);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            // Opens the filter screen; its answer arrives in onActivityResult under request code
            // 1.
            case R.id.sx_layout:
                startActivityForResult(new Intent(PCDGL_Aty.this, Screen_Aty.class), 1);
                break;
            case R.id.carNumSelect:
                arrivalState = "2";
                vehicleNumber = "";
                pageNum = 1;
                fhd.setBackgroundResource(R.drawable.test2_bg);
                mz.setBackgroundResource(R.drawable.test2_bg);
                dhzt.setBackgroundResource(R.drawable.test2_bg);
                carNumSelect.setBackgroundResource(R.drawable.test3_bg);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.fhd_px:
                // Computes the next state before resetImage zeroes all three counters, so the
                // tapped column advances while the other two return to unsorted. Example: fhd at
                // 1, a tap gives temp 2, the reset runs, fhd is set to 2, its icon becomes item[2]
                // and sort becomes "2".
                int temp_fhd_num = (fhd_px_num + 1) % 3;
                resetImage();
                fhd_px_num = temp_fhd_num;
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
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.cd_px:
                // Same cycle for cd, mapping states 1 and 2 to sort codes "3" and "4"; tapping cd
                // after fhd was sorted moves cd to 1 and puts the fhd icon back to item[0].
                int temp_cd_num = (cd_px_num + 1) % 3;
                resetImage();
                cd_px_num = temp_cd_num;
                cd_px_img.setImageResource(item[cd_px_num]);
                switch (cd_px_num) {
                    case 0:
                        sort = "0";
                        break;
                    case 1:
                        sort = "3";
                        break;
                    case 2:
                        sort = "4";
                        break;
                }
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.mz_px:
                // Same cycle for mz with codes "5" and "6"; a third tap returns it to state 0 and
                // sort "0".
                int temp_mz_num = (mz_px_num + 1) % 3;
                resetImage();
                mz_px_num = temp_mz_num;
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
        }
    }

    //===新增精确到车牌号的搜索===
    private void showCarNumDialog() {
        // Asks for an exact vehicle number in a dialog that only the confirm button can close; the
        // trimmed text replaces vehicleNumber and page one is reloaded.
        final EditText editText = new EditText(this);
        builder = new AlertDialog.Builder(this)
                .setTitle("请输入车牌号").setView(editText)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        pageNum = 1;
                        list.setLoadingMoreEnabled(true);
                        vehicleNumber = editText.getText().toString().trim();
                        datalist.clear();
                        adapter.notifyDataSetChanged();
                        getListData();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        // Offline, the local rows are read here and again inside getListData; in both modes each
        // resume restarts from page one, which is how changes made on child screens appear.
        if (Config.OFFLINE_LOGIN)
            getOfflineData();
        pageNum = 1;
        datalist.clear();
        adapter.notifyDataSetChanged();
        getListData();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the database opened in init.
        db.close();
        super.onDestroy();
    }

    /**
     * Returns all three sort counters to 0 and their icons to item[0]; callers save the tapped
     * column's next state before calling it.
     */
    private void resetImage() {
        mz_px_num = 0;
        cd_px_num = 0;
        fhd_px_num = 0;
        fhd_px_img.setImageResource(item[fhd_px_num]);
        cd_px_img.setImageResource(item[cd_px_num]);
        mz_px_img.setImageResource(item[mz_px_num]);
    }

    /**
     * Keeps the refresh indicator up for 3000 ms, then ends it and reloads page one without a
     * vehicle search; load-more is turned back on because an earlier empty response may have
     * turned it off.
     */
    @Override
    public void onRefresh() {
        //延时后结束刷新并重新加载第一页
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                list.setRefreshComplete();
                pageNum = 1;
                vehicleNumber = "";
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                list.setLoadingMoreEnabled(true);
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {
        list.post(new Runnable() {
            @Override
            public void run() {
                // Advances the page, then stops once it passes allTotal / pageSize + 1 in integer
                // division. Example: allTotal 25 and pageSize 10 give a limit of 3, so asking for
                // page 4 disables load-more; allTotal 20 also gives a limit of 3.
                pageNum++;
                isLoadMore = true;
                if (pageNum > (allTotal / pageSize + 1)) {
                    list.setLoadMoreFail();
                    list.setLoadingMoreEnabled(false);
                } else {
                    // The request is asynchronous, so this notify only redraws the rows already
                    // held; the new page is drawn by GetListDataHttp.
                    getListData();
                    adapter.notifyDataSetChanged();
                    list.setLoadMoreFail();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 comes back from the cancellation screen; the list is only cleared here, and
        // the reload comes from onResume, which runs after this callback.
        if (requestCode == 101 && resultCode == 1) {
            datalist.clear();
            adapter.notifyDataSetChanged();
        }

        // Request 1 comes back from the filter screen with result code 1; the new filters are
        // stored and used by the reload in onResume, and any other result code leaves them
        // unchanged.
        if (requestCode == 1 && resultCode == 1) {
            datalist.clear();
            adapter.notifyDataSetChanged();
            carrierUnitId = data.getStringExtra("carrierUnitId");
            poundNumber = data.getStringExtra("poundNumber");
            search_keyword = data.getStringExtra("search_keyword");
            search_sdate = data.getStringExtra("search_sdate");
            search_edate = data.getStringExtra("search_edate");
            vehicleNumber = data.getStringExtra("vehicleNumber");
            jigouId = data.getStringExtra("jigouId");
        }
    }

    /**
     * Requests the two option lists for ScreenItem, fhd_list with methodType "1" and mz_list with
     * methodType "3", each sent as a DES-encrypted data parameter. Offline, nothing is requested
     * and zt stays empty. zt is built only after both requests start, so an exception while
     * encrypting skips everything after it, zt included.
     */
    private void getInitData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);

            if (Config.OFFLINE_LOGIN)
                return;

            JsonObject jsObj = new JsonObject();
            InitDataHttp initDataHttp = new InitDataHttp(this);
            initDataHttp.setType("ghfmc");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsObj.addProperty("methodType", "1");
            //===给收机单位下属的发货单位接口添加集团标识===
            jsObj.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsObj.toString()));
            initDataHttp.startHttp();

            // A new InitDataHttp is needed per request because each keeps its own parameters, and
            // its methodType decides which list the response fills.
            initDataHttp = new InitDataHttp(this);
            jsObj = new JsonObject();
            initDataHttp.setType("mzmc");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsObj.addProperty("methodType", "3");
            //===给收机单位下属的发货单位接口添加集团标识===
            jsObj.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsObj.toString()));
            initDataHttp.startHttp();

            // Index 0 has a null value, read by ScreenItem as no state filter; indexes 1 and 2
            // carry the states "0" and "1".
            zt.add(new DataClass("无", null, "", ""));
            zt.add(new DataClass("未到货", "0", "", ""));
            zt.add(new DataClass("已到货", "1", "", ""));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("======ZCDGL_Aty=====", "=====煤矿装车单管理接口数据加密失败=====");
        }
    }

    /**
     * Loads one page for the current filters. Offline, it hides the sort and filter bars, shows
     * the upload button and reads the local table instead. Online, pageNum, pageSize and planCode
     * go as plain parameters, while the filters are packed into a JSON object, DES-encrypted with
     * Config.INTERFACE_KEY and sent as data; GetListDataHttp handles the reply.
     */
    private void getListData() {
        try {
            if (Config.OFFLINE_LOGIN) {
                sortLayout.setVisibility(View.GONE);
                sieveLayout.setVisibility(View.GONE);
                commit_offline.setVisibility(View.VISIBLE);
                getOfflineData();
                return;
            }
            // GetListDataHttp.onResult dismisses this when the reply arrives.
            pd.show();
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            GetListDataHttp httpInterface = new GetListDataHttp(this);
            httpInterface.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcd");
            httpInterface.add("userid", Config.U_ID);
            //添加yardCode等参数
            httpInterface.add("yardCode", Config.HCID);
            httpInterface.add("yardId", Config.YARDID);
            httpInterface.add("pageNum", String.valueOf(pageNum));
            httpInterface.add("pageSize", String.valueOf(pageSize));
            // planCode is added only for a non-empty planId; otherwise the key is left out of the
            // request.
            if (!"".equals(planId) && planId != null)
                httpInterface.add("planCode", planId);

            jsonObject.addProperty("companyId", Config.COMPANYID);
            jsonObject.addProperty("usercode", Config.U_CODE);
            // rkType is the fixed value "1" for this list.
            jsonObject.addProperty("rkType", "1");
            jsonObject.addProperty("supplierId", supplierId);
            jsonObject.addProperty("sort", sort);
            jsonObject.addProperty("materielId", materielId);
            jsonObject.addProperty("arrivalState", arrivalState);
            jsonObject.addProperty("poundNumber", poundNumber);
            jsonObject.addProperty("carrierUnitId", carrierUnitId);
            jsonObject.addProperty("vehicleNumber", vehicleNumber);
            jsonObject.addProperty("collectPlaceId", jigouId);
            jsonObject.addProperty("beginLoadingDate", search_sdate);
            jsonObject.addProperty("endLoadingDate", search_edate);
            // datacount is one less than the rows already held, floored at 0: 10 rows send "9",
            // while 1 or 0 rows send "0".
            int j = datalist.size() - 1;
            jsonObject.addProperty("datacount", String.valueOf(j >= 0 ? j : 0));
            httpInterface.add("data", des.encrypt(jsonObject.toString()));
            httpInterface.startHttp();
        } catch (Exception e) {
            // A failure while building or encrypting is logged, and no request is sent.
            e.printStackTrace();
            Log.e("===ZCDGL_Aty:563===", "");
        }
    }

    /**
     * Reads every stored row and renames coalFieldName, coalTypeName and supplierId through SQL
     * aliases, so getColumnIndex finds them under the server's field names. It then posts the rows
     * as one JSON array to zcdSomeSave. uid and name come from the login reply and are written
     * into each row as userId, userid, inputUserId and inputUserName. An empty table ends the
     * chain here: the cursor is closed, the dialog dismissed and a toast shown, with nothing sent.
     */
    private void httpByOffline(String uid, String name) {
        Cursor cursor = db.query("zcddata", new String[]{"id,rkType,driver,driverTel,pcdNo,coalFieldName collectPlaceName,shUnitId,shUnit,materielId," +
        "coalTypeName materielName,supplierId coalMineId,coalMineName,carrierUnitId,carrierUnitName,zhuangCheDate,licensn,jweight,tranPrice,remark," +
        "coalMineSubId,checkFlag,daohuoFlag,inputDate"}, null, null, null, null, null);
        //建立JSONArray对象
        JSONArray jsonArray = new JSONArray();
        if (cursor.getCount() <= 0) {
            cursor.close();
            pd.dismiss();
            Toast.makeText(this, "没有可提交的装车单数据", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject jsonObject = null;
        // A JSONException stops the loop, so rows read before it are still sent.
        while (cursor.moveToNext()) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("userId", uid);//用户ID
                jsonObject.put("userid", uid);//用户ID
                jsonObject.put("rkType", cursor.getString(cursor.getColumnIndex("rkType")));
                jsonObject.put("driver", cursor.getString(cursor.getColumnIndex("driver")));//司机姓名
                jsonObject.put("driverTel", cursor.getString(cursor.getColumnIndex("driverTel")));//司机电话
                jsonObject.put("inputUserName", name);//操作人姓名
                jsonObject.put("inputUserId", uid);//操作人id

                jsonObject.put("pcdNo", cursor.getString(cursor.getColumnIndex("pcdNo")));//派车单编号
                jsonObject.put("collectPlaceName", cursor.getString(cursor.getColumnIndex("collectPlaceName")));//机构名称
                jsonObject.put("shUnitId", cursor.getString(cursor.getColumnIndex("shUnitId")));//收货单位id
                jsonObject.put("shUnit", cursor.getString(cursor.getColumnIndex("shUnit")));//收货单位

                jsonObject.put("materielId", cursor.getString(cursor.getColumnIndex("materielId")));//材料ID
                jsonObject.put("materielName", cursor.getString(cursor.getColumnIndex("materielName")));//材料名称
                jsonObject.put("coalMineId", cursor.getString(cursor.getColumnIndex("coalMineId")));//矿点ID
                jsonObject.put("coalMineName", cursor.getString(cursor.getColumnIndex("coalMineName")));//矿点名称

                jsonObject.put("carrierUnitId", cursor.getString(cursor.getColumnIndex("carrierUnitId")));//承运单位ID
                jsonObject.put("carrierUnitName", cursor.getString(cursor.getColumnIndex("carrierUnitName")));//承运单位名称

                jsonObject.put("zhuangCheDate", cursor.getString(cursor.getColumnIndex("zhuangCheDate")));//装车时间

                jsonObject.put("licensn", cursor.getString(cursor.getColumnIndex("licensn")));//车牌号

                jsonObject.put("jweight", cursor.getString(cursor.getColumnIndex("jweight")));//净重

                jsonObject.put("tranPrice", cursor.getString(cursor.getColumnIndex("tranPrice")));//运价

                jsonObject.put("remark", cursor.getString(cursor.getColumnIndex("remark")));//备注
                jsonObject.put("coalMineSubId", cursor.getString(cursor.getColumnIndex("coalMineSubId")));
                jsonObject.put("checkFlag", cursor.getString(cursor.getColumnIndex("checkFlag")));//审核状态
                jsonObject.put("daohuoFlag", cursor.getString(cursor.getColumnIndex("daohuoFlag")));//到货状态

                jsonObject.put("inputDate", cursor.getString(cursor.getColumnIndex("inputDate")));//装车单录入时间
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                break;
            }
        }

        cursor.close();

        // The table is emptied only by OffLineCommitHttp after the server reports success, so a
        // failed upload keeps every row for another try.
        OffLineCommitHttp httpInterface = new OffLineCommitHttp(this);
        httpInterface.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcdSomeSave");
        httpInterface.add("data", jsonArray.toString());
        httpInterface.startHttp();
    }

    /**
     * Logs in again with the stored code and password before uploading; CheckLoginInfo goes on to
     * httpByOffline only on status 0. The dialog shown here stays up across the chain until a
     * handler dismisses it.
     */
    private void checkLoginInfo() {
        pd.show();
        CheckLoginInfo httpInterface = new CheckLoginInfo(this);
        httpInterface.setUrl(Config.SERVER_ADDRESS + "/mobileLogin");
        httpInterface.add("username", Config.U_CODE);
        httpInterface.add("password", Config.U_PASS);
        httpInterface.startHttp();
    }

    /**
     * Replaces datalist with every local row and fills the header from them. Each row's car_num
     * holds the table's row count, and the jweight values are parsed as floats and summed.
     * Example: rows "30.5" and "20" show "2车" and "50.5吨". The lrcount header is not changed on
     * this path.
     */
    private void getOfflineData() {
        datalist.clear();
        Cursor cursor = db.query("zcddata", new String[]{"id,jweight,licensn,coalMineName,coalFieldName,coalTypeName,zhuangCheDate"},
                null, null, null, null, null);
        Float totalWeight = 0f;
        int count = cursor.getCount();
        ListDataModel itemdata;
        while (cursor.moveToNext()) {
            itemdata = new ListDataModel();
            itemdata.car_num = String.valueOf(count);
            itemdata.jweight = cursor.getString(cursor.getColumnIndex("jweight"));
            totalWeight += Float.valueOf(itemdata.jweight);
            itemdata.id = cursor.getString(cursor.getColumnIndex("id"));
            itemdata.licensn = cursor.getString(cursor.getColumnIndex("licensn"));
            itemdata.coalMineName = cursor.getString(cursor.getColumnIndex("coalMineName"));
            itemdata.coalFieldName = cursor.getString(cursor.getColumnIndex("coalFieldName"));
            itemdata.coalTypeName = cursor.getString(cursor.getColumnIndex("coalTypeName"));
            datalist.add(itemdata);
        }
        carnum.setText(count + "车");
        weight.setText(totalWeight + "吨");
        adapter.notifyDataSetChanged();
        cursor.close();
    }

    /**
     * Maps one server row onto a ListDataModel, renaming fields such as vehicleNumber to licensn,
     * supplierName to coalMineName and arrivalState to daohuoFlag. Every field except createDate
     * is required, and a missing key throws JSONException to the caller. It also overwrites
     * allTotal with the row's vehicleNumbers, so the last row parsed decides paging.
     */
    private ListDataModel handleData(JSONObject jsonObject) throws JSONException {
        ListDataModel listDataModel = new ListDataModel();
        listDataModel.jweight = jsonObject.getString("jWeight");
        listDataModel.id = jsonObject.getString("id");
        listDataModel.licensn = jsonObject.getString("vehicleNumber");
        listDataModel.coalMineName = jsonObject.getString("supplierName");
        listDataModel.mtCustomerName = jsonObject.getString("mtCustomerName");

        listDataModel.daohuoFlag = jsonObject.getInt("arrivalState");
        listDataModel.coalTypeName = jsonObject.getString("materielName");
        listDataModel.coalFieldName = jsonObject.getString("collectPlaceName");
        listDataModel.driverTelephone = jsonObject.getString("driverTelephone");
        listDataModel.car_num = jsonObject.getString("vehicleNumbers");

        allTotal = Integer.parseInt(listDataModel.car_num);
        listDataModel.totalweight = jsonObject.getString("jweightSum");
        listDataModel.lrcount = jsonObject.getString("lrcount");

        //===添加派车时间===
        try {
            listDataModel.createDate = jsonObject.getString("createDate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listDataModel;
    }

    /**
     * Holder for a null datalist entry; it only inflates recycler_footer and binds nothing.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Holds one row's views and reports taps on the row to recyclerItemClick.
     */
    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mc, ch, zt, mz, shdd, weight, zctime, tv_create_time;
        Button btn_cancellation;
        public Holder(View itemView) {
            super(itemView);
            mc = (TextView) itemView.findViewById(R.id.mc);
            ch = (TextView) itemView.findViewById(R.id.ch);
            zt = (TextView) itemView.findViewById(R.id.zt);
            mz = (TextView) itemView.findViewById(R.id.mz);
            shdd = (TextView) itemView.findViewById(R.id.shdd);
            weight = (TextView) itemView.findViewById(R.id.weight);
            zctime = (TextView) itemView.findViewById(R.id.zctime);
            tv_create_time = (TextView) itemView.findViewById(R.id.tv_create_time);
            btn_cancellation = (Button) itemView.findViewById(R.id.btn_cancellation);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Subtracts one from the layout position before indexing datalist, so layout position
            // 1 maps to datalist index 0.
            recyclerItemClick.itemClick(v, getLayoutPosition() - 1);
        }
    }

    /**
     * One row as the adapter shows it, filled by handleData online or by getOfflineData offline;
     * car_num, totalweight and lrcount feed the header, which is read from datalist index 0.
     */
    private class ListDataModel {
        String jweight;
        String coalMineName;
        String licensn;
        String coalTypeName;
        String coalFieldName;
        String id;
        String lrcount;
        /**
         * Values 0, 1 and 2 choose the state label and whether the cancel button shows; any other
         * value leaves the state text as it was.
         */
        int daohuoFlag;
        int chaoshi;
        String driverTelephone;
        String car_num;
        String totalweight;
        String mtCustomerName;
        String createDate;
    }

    /**
     * Renders datalist directly; a null entry becomes FOOTER and any other entry NORMAL.
     */
    private class Adapter extends RecyclerView.Adapter {
        private final static int FOOTER = 2;
        private final static int NORMAL = 1;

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
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pcdgl_item5, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only NORMAL rows are bound; footers have nothing to fill.
            if (holder instanceof Holder) {
                final Holder mholder = (Holder) holder;
                final ListDataModel dataModel = datalist.get(position);
                mholder.mc.setText(dataModel.coalMineName);
                mholder.ch.setText("车号:" + dataModel.licensn);
                mholder.weight.setText(dataModel.jweight + "吨");
                mholder.mz.setText(dataModel.coalTypeName);
                //===添加派车时间===
                if (!StringUtils.isEmpty(dataModel.createDate)) {
                    mholder.tv_create_time.setVisibility(View.VISIBLE);
                    mholder.tv_create_time.setText("派车时间:" + dataModel.createDate);
                } else {
                    mholder.tv_create_time.setText("派车时间:");
                }

                // The phone line, its icon and its tap-to-dial listener are set only when a number
                // exists; a tap dials only if RegexUtils accepts the text as a mobile number.
                if (!StringUtils.isEmpty(dataModel.driverTelephone)) {
                    mholder.zctime.setText("司机电话：" + dataModel.driverTelephone);
                    Drawable drawable = getResources().getDrawable(R.drawable.lxdh1);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mholder.zctime.setCompoundDrawablesRelative(null, null, drawable, null);
                    mholder.zctime.setCompoundDrawablePadding(10);
                    mholder.zctime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (RegexUtils.isMobileSimple(dataModel.driverTelephone)) {
                                PhoneUtils.dial(dataModel.driverTelephone);
                            }
                        }
                    });
                }

                mholder.shdd.setText(dataModel.mtCustomerName);

                // State 0 shows the cancel button, with the overdue label when the row's chaoshi
                // is 1; states 1 and 2 hide it.
                if (dataModel.daohuoFlag == 0) {
                    //===添加作废按钮===
                    mholder.btn_cancellation.setVisibility(View.VISIBLE);
                    if (dataModel.chaoshi == 1)
                        mholder.zt.setText("超时未装车");
                    else
                        mholder.zt.setText("未装车");
                } else if (dataModel.daohuoFlag == 1) {
                    mholder.zt.setText("已装车");
                    mholder.btn_cancellation.setVisibility(View.GONE);
                } else if (dataModel.daohuoFlag == 2) {
                    mholder.zt.setText("已作废");
                    mholder.btn_cancellation.setVisibility(View.GONE);
                }

                //===给作废按钮添加监听===
                mholder.btn_cancellation.setOnClickListener(new View.OnClickListener() {
                    // Opens PCDinfo_Aty with zt "2" and the row id under request code 101, whose
                    // result clears the list in onActivityResult.
                    @Override
                    public void onClick(View v) {
                        //跳转到作废页面
                        startActivityForResult(new Intent(PCDGL_Aty.this, PCDinfo_Aty.class)
                                .putExtra("zt", "2").putExtra("id", dataModel.id), 101);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Footer entries are counted too, so FOOTER rows get a position.
            return datalist.size();
        }
    }

    /**
     * Handles the upload reply. On success the whole local table is deleted and the list cleared,
     * so rows go only after the server accepts them; on failure the server's msg is shown and the
     * rows stay. A reply that is not JSON is only logged.
     */
    private class OffLineCommitHttp extends HttpInterface_new {

        public OffLineCommitHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            if (!isok) {
                Toast.makeText(PCDGL_Aty.this, "网络错误", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getString("success").equals("true")) {
                    Toast.makeText(PCDGL_Aty.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    db.execSQL("DELETE FROM zcddata");
                    datalist.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(PCDGL_Aty.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println(data);
        }
    }

    /**
     * Ends the chain with a toast on network failure or a non-zero status; status 0 hands the
     * returned id and name to httpByOffline and leaves the dialog up for the upload.
     */
    private class CheckLoginInfo extends HttpInterface_new {

        public CheckLoginInfo(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            if (!isok) {
                pd.dismiss();
                Toast.makeText(PCDGL_Aty.this, R.string.neterror, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("status") == 0) {
                    httpByOffline(jsonObject.getString("id"), jsonObject.getString("name"));
                } else {
                    pd.dismiss();
                    Toast.makeText(PCDGL_Aty.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                pd.dismiss();
            }
        }
    }

    /**
     * Appends a returned page to datalist and refreshes the header.
     */
    private class GetListDataHttp extends HttpInterface_new {
        GetListDataHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            // An empty body is taken as no more pages and turns off load-more whatever isok is;
            // the network-error toast shows only when a body came back with isok false.
            if (!StringUtils.isEmpty(data)) {
                LogUtils.iTag("计划管理列表 data--", data);
                if (!isok) {
                    Toast.makeText(PCDGL_Aty.this, "网络连接失败", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // Removes a trailing footer entry before appending, so no footer is left
                    // between two pages.
                    if (datalist.size() != 0) {
                        if (datalist.get(datalist.size() - 1) == null) {
                            datalist.remove(datalist.size() - 1);
                        }
                    }
                    // The body is a JSON array of rows; a parse error keeps the rows added before
                    // it but skips the header update and the notify.
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        datalist.add(handleData((JSONObject) jsonArray.get(i)));
                    }
                    // Header text is read from the first row, so after load-more it still shows
                    // the values that came with page one.
                    if (datalist.size() != 0) {
                        carnum.setText(datalist.get(0).car_num + "车");
                        weight.setText(datalist.get(0).totalweight + "吨");
                        lrcount.setText("今日录入" + datalist.get(0).lrcount + "条");
                    } else {
                        carnum.setText("0车");
                        weight.setText("0吨");
                        lrcount.setText("今日录入0条");
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                list.setLoadingMoreEnabled(false);     //设置是否可以加载更多
            }
        }
    }

    /**
     * Fetches one option list from getBaseInfo. setType must be called before startHttp, since
     * onResult uses methodType to choose fhd_list or mz_list. A failed reply leaves the target
     * list unchanged, or null if nothing has arrived yet.
     */
    private class InitDataHttp extends HttpInterface_new {
        private String methodType;

        void setType(String type) {
            this.methodType = type;
        }


        public InitDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/baseInfo/getBaseInfo");
        }

        @Override
        public void onResult(String data, boolean isok) {
            if (isok) {
                List<DataClass> list = handleItemData(data);
                switch (methodType) {
                    case "ghfmc":
                        fhd_list = list;
                        break;
                    case "mzmc":
                        mz_list = list;
                        break;
                }
            }
        }

        /**
         * Always starts with a "无" entry whose null value means no filter, then adds one entry per
         * label and value pair from the data array; a parse error returns what was read so far, at
         * least that placeholder.
         */
        private List<DataClass> handleItemData(String str) {
            List<DataClass> list = new LinkedList<>();
            list.add(new DataClass("无", null, "", ""));
            try {
                JSONArray jsonArray = new JSONObject(str).getJSONArray("data");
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
     * Row taps do nothing offline. Rows with daohuoFlag 0 open the edit screen PCDBJ_Aty and all
     * others the detail screen PCDinfo_Aty, each given the row id and the caller's material.
     */
    private class mItemClickListener implements RecyclerItemClick {
        @Override
        public void itemClick(View view, int pos) {
            if (Config.OFFLINE_LOGIN)
                return;
            Intent intent = new Intent();
            if (datalist.get(pos).daohuoFlag == 0) {
                intent.setClass(PCDGL_Aty.this, PCDBJ_Aty.class);
            } else {
                intent.setClass(PCDGL_Aty.this, PCDinfo_Aty.class);
            }
            intent.putExtra("materielId",materielIddata);
            intent.putExtra("materielName",materielName);
            intent.putExtra("id", datalist.get(pos).id);
            startActivity(intent);
        }
    }

    /**
     * Applies a choice from a filter popup: type "fhd" sets supplierId, "mz" sets materielId and
     * "zt" sets arrivalState, each read from the entry at pos in its list. A null value resets the
     * filter to empty and the label to its default. The list is cleared and reloaded after each
     * choice, and fhd_list and mz_list must already hold the InitDataHttp results.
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
                        supplierId = "";
                    } else {
                        supplierId = fhd_list.get(pos).value;
                        fhd_text.setText(fhd_list.get(pos).label);
                    }
                    getListData();

                    break;
                case "mz":
                    if (mz_list.get(pos).value == null) {
                        mz_text.setText("煤种");
                        materielId = "";
                    } else {
                        materielId = mz_list.get(pos).value;
                        mz_text.setText(mz_list.get(pos).label);
                    }
                    getListData();
                    break;
                case "zt":
                    if (zt.get(pos).value == null) {
                        dhzt_text.setText("到货状态");
                        arrivalState = "";
                        chaoshi = "0";
                    } else {
                        arrivalState = zt.get(pos).value;
                        dhzt_text.setText(zt.get(pos).label);
                        // Index 3 sets chaoshi to "1"; every other choice with a value sets it to
                        // "0".
                        if (pos == 3) {
                            chaoshi = "1";
                        } else {
                            chaoshi = "0";
                        }
                    }
                    getListData();
                    break;
            }
        }
    }

//===软键盘监听===

    void regeKeyListener(View activityRootView) {
        //给当前的布局视图添加Layout监听器
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // On each layout pass, if the focused view is the text field inside SearchView
                    // and isKeyUp is still true, clears focus from it and from searchView.
                    @Override
                    public void onGlobalLayout() {
                        //获取当前获得焦点的视图
                        View focusView = getCurrentFocus();
                        if (focusView != null) {
                            String name = focusView.getClass().getName();
                            // Compares the class name with SearchView's nested SearchAutoComplete
                            // class, the text field inside searchView.
                            if (!StringUtils.isEmpty(name) && isKeyUp)
                                if (name.equals("android.widget.SearchView$SearchAutoComplete")) {
                                    focusView.clearFocus();
                                    searchView.clearFocus();
                                    isKeyUp = false;
                                }

                        }
                    }
                });
    }


    /**
     * Starts true and is set false after the first clear, so later layout passes leave focus
     * alone.
     */
    boolean isKeyUp = true;
}
