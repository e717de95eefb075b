/*
 * Shows a paged, filterable and sortable list of loading orders fetched from the server, or, in
 * offline mode, the rows kept in a local SQLite table, which can be uploaded in one batch. Online,
 * the filter and sort choices live in fields. Each change clears datalist and calls getListData,
 * which DES-encrypts those fields into a request; the GetListDataHttp callback appends the parsed
 * rows and refreshes the summary counters. Scrolling near the end appends a null footer entry and
 * requests the next page, using the current row count as the offset. Offline, an upload runs
 * checkLoginInfo, then httpByOffline, then OffLineCommitHttp, which deletes the local rows once
 * the server reports success.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 装车单管理
 */

public class ZCDGL_Aty extends ParentActivity implements View.OnClickListener {
    //List
    private RecyclerView list;
    /**
     * Rows bound by the adapter. A trailing null entry is the loading footer while a next page is
     * being fetched, which is why the page offset sent to the server is size minus one.
     */
    private List<ListDataModel> datalist = new LinkedList<>();
    private Adapter adapter = new Adapter();
    private SQLiteDatabase db;//离线保存数据库
    private ProgressDialog pd;
    /**
     * Set when scrolling starts a page request. It is cleared on a network failure, on a parse
     * error, or when a page of 20 or more rows arrives. A shorter page leaves it set, so scrolling
     * requests no further pages.
     */
    private boolean isloading = false;
    /**
     * Shared by every Holder, which forwards row taps here together with the row's layout
     * position.
     */
    private RecyclerItemClick recyclerItemClick = new mItemClickListener();
    private View fhd, mz, dhzt;
    private TextView fhd_text, mz_text, dhzt_text;
    /**
     * Stays null until the InitDataHttp response for "ghfmc" arrives; the popup handler in onClick
     * checks for null and does nothing until then.
     */
    private List<DataClass> fhd_list;//发货地
    /**
     * Filled by the "mzmc" InitDataHttp response; null until then, and the popup is skipped while
     * it is null.
     */
    private List<DataClass> mz_list;//煤种
    /**
     * Filled in getInitData with a clearing entry and two states; it stays empty in offline mode
     * because getInitData returns before adding them.
     */
    private List<DataClass> zt = new LinkedList<>();
    private ScreenItem screenItem = new ScreenItem();
    private View fhd_px, cd_px, mz_px;
    private ImageView fhd_px_img, cd_px_img, mz_px_img;
    /**
     * Holds an Intent reference for the activity.
     */
    private Intent data;
    private View sx_layout;
    private LinearLayout sieveLayout, sortLayout;
    private TextView commit_offline;
    private String planId;
    private DrawerLayout drawerLayout;
    private TextView carnum, weight, lrcount;
    private View screen;
    /**
     * Indexed by the three sort counters below, whose values cycle 0, 1, 2, 0, so a counter value
     * directly selects the icon its column shows.
     */
    private int[] item = {R.drawable.sort, R.drawable.sort_up, R.drawable.sort_down};
    /**
     * At most one counter is non-zero at a time, because resetImage zeroes all of them before the
     * clicked column's new value is stored.
     */
    private int fhd_px_num = 0, cd_px_num = 0, mz_px_num = 0;
    /**
     * Sort code sent to the server. "0" is used whenever a column cycles back to 0, and each
     * column owns a pair of codes: loading date 3/4, supplier 1/2, material 5/6.
     */
    private String sort = "0";


    //筛选初始化参数
    private String supplierId = "";
    private String carrierUnitId = "";
    private String poundNumber = "";
    /**
     * Filled from a material popup entry's value, or reset to "" when the entry with a null value
     * is picked.
     */
    private String materielId = "";//煤种ID
    private String search_keyword = "";
    /**
     * Starts as "0" in init together with the "未到货" label, so the first request is already
     * filtered on that state.
     */
    private String arrivalState = "";
    private String search_sdate = "";
    private String search_edate = "";
    private String vehicleNumber = "";
    private String jigouId = "";
    private String chaoshi = "0";//是否超时


    /**
     * The layout must be set before init, because init looks up every view by id.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcdgl_activity);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        planId = intent.getStringExtra("planId");

        // The database file sits in the app's data directory, and the table is created only if it
        // is absent, so offline rows survive restarts and are read back by getOfflineData and
        // httpByOffline.
        db = SQLiteDatabase.openOrCreateDatabase(this.getApplicationInfo().dataDir + "/zydb", null);
        db.execSQL("create table if not exists zcddata(id integer primary key , rkType varchar(5) , " +
                "driver varchar(30) , driverTel varchar(30) , pcdNo varchar(30) , coalFieldName varchar(30) , " +
                "shUnitId varchar(100) , shUnit varchar(30) , materielId varchar(100) , coalTypeName varchar(30) , " +
                "supplierId varchar(100) , coalMineName varchar(30) , carrierUnitId varchar(100) , carrierUnitName varchar(30) , " +
                "zhuangCheDate varchar(30) , licensn varchar(20) , jweight varchar(20) , " +
                "tranPrice varchar(20) , remark varchar(255) , coalMineSubId varchar(30) , checkFlag varchar(5) , daohuoFlag varchar(5) ," +
                " inputDate varchar(30) );");

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sieveLayout = (LinearLayout) findViewById(R.id.sieveLayout);
        sortLayout = (LinearLayout) findViewById(R.id.sortLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        commit_offline = (TextView) findViewById(R.id.commit_offline);
        commit_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLoginInfo();
            }
        });
        // Locks the drawer closed so it cannot be swiped open; it can still be opened from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//设置eft菜单不可滑动,但可强制打开

        sx_layout = findViewById(R.id.sx_layout);
        sx_layout.setOnClickListener(this);

        pd = new ProgressDialog(this);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        pd.setCancelable(false);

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
        dhzt_text.setText("未到货");
        arrivalState = "0";
        screen = findViewById(R.id.screen);
        carnum = (TextView) findViewById(R.id.carnum);
        weight = (TextView) findViewById(R.id.weight);
        lrcount = (TextView) findViewById(R.id.lrcount);

        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
        // Scroll paging is attached only online; offline, getOfflineData loads every local row at
        // once.
        if (!Config.OFFLINE_LOGIN) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Paging starts only when at least 20 rows are loaded and the last visible row
                    // is within three of the end. With 20 rows, a last visible index of 17 gives
                    // 20 < 20, which is false; an index of 18 gives 20 < 21, which is true.
                    if (!isloading && totalCount < lastVisibleItem + 3 && totalCount >= 20) {
                        isloading = true;
                        // The null entry makes the adapter show the footer. The notification is
                        // posted to run after the current scroll callback, not from inside it.
                        datalist.add(null);
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // Runs after the footer is added, so getListData sends the offset as size
                        // minus one, which leaves out the footer.
                        getListData();
                    }
                }
            });
        }

        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZCDGL_Aty.this, ZCDLR_Aty.class);
                // The plan id is forwarded only when it is non-empty, matching the check in
                // getListData.
                if (!"".equals(planId) && planId != null) {
                    intent.putExtra("planCode", planId);
                }
                startActivity(intent);
            }
        });

        // The list itself is not fetched here; onResume, which follows onCreate, performs the
        // first fetch.
        getInitData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cd_px://装车日期排序

                // The next value is computed before resetImage, because resetImage zeroes every
                // counter. For example, cd_px_num 1 gives temp 2; after the reset, the date icon
                // becomes index 2 and sort becomes "4", while the other two columns fall back to
                // 0.
                int temp = (cd_px_num + 1) % 3;
                resetImage();
                cd_px_num = temp;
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
                // Clearing before the request makes the offset 0, so the reordered list is rebuilt
                // from its first page.
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;

            case R.id.dhzt://到货状态
                // Popup clicks come back through screenItem with the type "zt" and the picked
                // index into zt.
                Mpopup mpopup = new Mpopup(ZCDGL_Aty.this);
                mpopup.setTitle("状态选择");
                mpopup.setType("zt");
                mpopup.setData(zt);
                mpopup.setClick(screenItem);
                mpopup.showPopupWindow();
                break;

            case R.id.fhd://发货地
                // Ignored until the base-data response has filled fhd_list.
                if (null != fhd_list) {
                    mpopup = new Mpopup(ZCDGL_Aty.this);
                    mpopup.setTitle("筛选发货地");
                    mpopup.setType("fhd");
                    mpopup.setData(fhd_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                }

                break;

            case R.id.fhd_px://发货地排序
                // Same reset-then-set cycle as the date column, but mapped to codes 1 and 2.
                temp = (fhd_px_num + 1) % 3;
                resetImage();
                fhd_px_num = temp;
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

            case R.id.mz:
                if (null != mz_list) {
                    mpopup = new Mpopup(ZCDGL_Aty.this);
                    mpopup.setTitle("筛选煤种");
                    mpopup.setType("mz");
                    mpopup.setData(mz_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                }

                break;

            case R.id.mz_px://煤种排序
                // Same cycle, mapped to codes 5 and 6.
                temp = (mz_px_num + 1) % 3;
                resetImage();
                mz_px_num = temp;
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

            case R.id.sx_layout:
                // Request code 1 is the one onActivityResult matches before reading the filter
                // extras.
                startActivityForResult(new Intent(this, Screen_Aty.class), 1);
                break;
        }
    }


    /**
     * Runs after onCreate and again on every return from another screen, including after
     * onActivityResult has stored new filters. The list is therefore refetched from offset 0 each
     * time. Offline, the local rows are loaded first; getListData then takes its offline branch as
     * well.
     */
    @Override
    protected void onResume() {
        if (Config.OFFLINE_LOGIN) {
            getOfflineData();
        }
        datalist.clear();
        adapter.notifyDataSetChanged();
        getListData();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in init; the callbacks that use db must not run after this
        // point.
        db.close();
        super.onDestroy();
    }

    /**
     * Puts all three sort columns back to the neutral icon and value 0, so only one column shows a
     * direction at a time.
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
     * type is the string given to Mpopup.setType, and pos indexes the same list given to setData.
     * The entry with a null value is the "无" item: it clears the filter and restores the column's
     * default label. Every choice clears the rows first, so the request starts at offset 0.
     */
    private class ScreenItem implements Screen_popup_click {
        @Override
        public void itemclick(String type, int pos) {
            datalist.clear();
            adapter.notifyDataSetChanged();
            switch (type) {
                case "fhd":
                    // Assumes fhd_list is non-null, which holds because the popup is shown only
                    // after the null check in onClick.
                    if (null == fhd_list.get(pos).value) {
                        fhd_text.setText("发货地");
                        supplierId = "";
                    } else {
                        supplierId = fhd_list.get(pos).value;
                        fhd_text.setText(fhd_list.get(pos).label);
                    }
                    getListData();
                    break;

                case "mz":
                    if (null == mz_list.get(pos).value) {
                        mz_text.setText("煤种");
                        materielId = "";
                    } else {
                        materielId = mz_list.get(pos).value;
                        mz_text.setText(mz_list.get(pos).label);
                    }
                    getListData();
                    break;

                case "zt":
                    if (null == zt.get(pos).value) {
                        dhzt_text.setText("到货状态");
                        arrivalState = "";
                        chaoshi = "0";
                    } else {
                        arrivalState = zt.get(pos).value;
                        dhzt_text.setText(zt.get(pos).label);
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

    /**
     * Only result code 1 for request 1 applies the filters. No fetch is started here, because
     * onResume runs right after and fetches from offset 0 with the new values. Any extra that is
     * missing becomes a null field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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

    //获取发货地、煤种基础数据
    private void getInitData() {
        // Offline, this returns before any request, so fhd_list and mz_list stay null and the
        // three state entries are never added.
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            if (Config.OFFLINE_LOGIN) {
                return;
            }
            InitDataHttp initDataHttp;
            JsonObject jsObj;

            initDataHttp = new InitDataHttp(this);
            jsObj = new JsonObject();
            // setType chooses which field the response fills; the two requests are independent and
            // may finish in either order.
            initDataHttp.setType("ghfmc");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsObj.addProperty("methodType", "1");
            jsObj.addProperty("companyId", Config.COMPANYID);
            // The JSON body is DES-encrypted with Config.INTERFACE_KEY and sent as the data
            // parameter, alongside the plain user and yard parameters.
            initDataHttp.add("data", des.encrypt(jsObj.toString()));
            initDataHttp.startHttp();


            initDataHttp = new InitDataHttp(this);
            jsObj = new JsonObject();
            initDataHttp.setType("mzmc");
            initDataHttp.add("userId", Config.U_ID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            jsObj.addProperty("methodType", "3");
            jsObj.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("data", des.encrypt(jsObj.toString()));
            initDataHttp.startHttp();

            // A null value marks the clearing entry, which ScreenItem checks for; index 0
            // therefore always means no state filter.
            zt.add(new DataClass("无", null, "", ""));
            zt.add(new DataClass("未到货", "0", "", ""));
            zt.add(new DataClass("已到货", "1", "", ""));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("======ZCDGL_Aty=====", "=====煤矿装车单管理接口数据加密失败=====");
        }
    }

    /**
     * Offline, this hides the sort and filter bars, shows the upload button and loads local rows
     * instead of sending a request. Online, the dialog shown here is dismissed by
     * GetListDataHttp.onResult.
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
            pd.show();
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            HttpInterface_new httpInterface = new GetListDataHttp(this);
            httpInterface.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcd");//装车单管理接口
            httpInterface.add("userid", Config.U_ID);
            httpInterface.add("yardCode", Config.HCID);
            httpInterface.add("yardId", Config.YARDID);
            // planCode is added only for a non-empty plan id, so without one the list is not
            // limited to a plan.
            if (!"".equals(planId) && planId != null) {
                httpInterface.add("planCode", planId);
            }
            jsonObject.addProperty("companyId", Config.COMPANYID);
            jsonObject.addProperty("usercode", Config.U_CODE);
            jsonObject.addProperty("rkType", "5");
            jsonObject.addProperty("supplierId", supplierId);//发货地
            jsonObject.addProperty("sort", sort);//排序
            jsonObject.addProperty("materielId", materielId);//煤质ID
            jsonObject.addProperty("arrivalState", arrivalState);//到货状态
            jsonObject.addProperty("poundNumber", poundNumber);//过衡号
            jsonObject.addProperty("carrierUnitId", carrierUnitId);//承运商
            jsonObject.addProperty("vehicleNumber", vehicleNumber);//车号
            jsonObject.addProperty("collectPlaceId", jigouId);//煤矿基地
            jsonObject.addProperty("beginLoadingDate", search_sdate);//装车开始日期
            jsonObject.addProperty("endLoadingDate", search_edate);//装车结束日期
            // The offset leaves out the footer entry. With 20 rows plus the footer the size is 21
            // and "20" is sent; with an empty list "0" is sent.
            jsonObject.addProperty("datacount", datalist.size() - 1 >= 0 ? datalist.size() - 1 + "" : "0");
            // The whole filter object travels encrypted in one data parameter.
            httpInterface.add("data", des.encrypt(jsonObject.toString()));
            httpInterface.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("===ZCDGL_Aty:563===", "");
        }

    }

    /**
     * Called from CheckLoginInfo once the login succeeds, with the id and name it returned. The
     * projection is one comma-joined string, and its aliases rename table columns to server field
     * names: coalFieldName becomes collectPlaceName, coalTypeName becomes materielName, and
     * supplierId becomes coalMineId.
     */
    private void httpByOffline(String uid, String name) {
        Cursor cursor = db.query("zcddata", new String[]{"id,rkType,driver,driverTel,pcdNo,coalFieldName collectPlaceName,shUnitId," +
                        "shUnit,materielId,coalTypeName materielName,supplierId coalMineId,coalMineName,carrierUnitId,carrierUnitName,zhuangCheDate," +
                        "licensn,jweight,tranPrice,remark,coalMineSubId,checkFlag,daohuoFlag,inputDate"},
                null, null, null, null, null);
        JSONArray jsonArray = new JSONArray();
        // With no saved rows, the dialog left open by checkLoginInfo is dismissed here and no
        // request is sent.
        if (cursor.getCount() <= 0) {
            cursor.close();
            pd.dismiss();
            Toast.makeText(ZCDGL_Aty.this, "没有可提交的装车单数据", Toast.LENGTH_LONG).show();
            return;
        }
        while (cursor.moveToNext()) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The server-returned user id is written under userId, userid and inputUserId, so
                // the upload carries the account that passed the login check.
                jsonObject.put("userId", uid);
                jsonObject.put("userid", uid);
                jsonObject.put("rkType", cursor.getString(cursor.getColumnIndex("rkType")));
                jsonObject.put("driver", cursor.getString(cursor.getColumnIndex("driver")));
                jsonObject.put("driverTel", cursor.getString(cursor.getColumnIndex("driverTel")));
                jsonObject.put("inputUserName", name);
                jsonObject.put("inputUserId", uid);
                jsonObject.put("pcdNo", cursor.getString(cursor.getColumnIndex("pcdNo")));
                jsonObject.put("collectPlaceName", cursor.getString(cursor.getColumnIndex("collectPlaceName")));
                jsonObject.put("shUnitId", cursor.getString(cursor.getColumnIndex("shUnitId")));
                jsonObject.put("shUnit", cursor.getString(cursor.getColumnIndex("shUnit")));
                jsonObject.put("materielId", cursor.getString(cursor.getColumnIndex("materielId")));
                jsonObject.put("materielName", cursor.getString(cursor.getColumnIndex("materielName")));
                jsonObject.put("coalMineId", cursor.getString(cursor.getColumnIndex("coalMineId")));
                jsonObject.put("coalMineName", cursor.getString(cursor.getColumnIndex("coalMineName")));
                jsonObject.put("carrierUnitId", cursor.getString(cursor.getColumnIndex("carrierUnitId")));
                jsonObject.put("carrierUnitName", cursor.getString(cursor.getColumnIndex("carrierUnitName")));
                jsonObject.put("zhuangCheDate", cursor.getString(cursor.getColumnIndex("zhuangCheDate")));
                jsonObject.put("licensn", cursor.getString(cursor.getColumnIndex("licensn")));
                jsonObject.put("jweight", cursor.getString(cursor.getColumnIndex("jweight")));
                jsonObject.put("tranPrice", cursor.getString(cursor.getColumnIndex("tranPrice")));
                jsonObject.put("remark", cursor.getString(cursor.getColumnIndex("remark")));
                jsonObject.put("coalMineSubId", cursor.getString(cursor.getColumnIndex("coalMineSubId")));
                jsonObject.put("checkFlag", cursor.getString(cursor.getColumnIndex("checkFlag")));
                jsonObject.put("daohuoFlag", cursor.getString(cursor.getColumnIndex("daohuoFlag")));
                jsonObject.put("inputDate", cursor.getString(cursor.getColumnIndex("inputDate")));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                // A JSON error stops reading further rows, and the rows built so far are still
                // sent.
                break;
            }
        }
        cursor.close();
        HttpInterface_new httpInterface = new OffLineCommitHttp(this);
        httpInterface.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcdSomeSave");
        // This payload is plain JSON, not DES-encrypted like the list and base-data requests.
        httpInterface.add("data", jsonArray.toString());
        httpInterface.startHttp();
    }

    /**
     * The first step of an offline upload: the saved credentials are checked against the server
     * before any row is sent. The progress dialog stays open through httpByOffline until
     * OffLineCommitHttp or a failure path dismisses it.
     */
    private void checkLoginInfo() {
        pd.show();
        HttpInterface_new httpInterface = new CheckLoginInfo(this);
        httpInterface.setUrl(Config.SERVER_ADDRESS + "/mobileLogin");
        httpInterface.add("username", Config.U_CODE);
        httpInterface.add("password", Config.U_PASS);
        httpInterface.startHttp();
    }

    /**
     * Rebuilds datalist from every local row and sums the weights for the header. For two rows
     * with jweight "30" and "20", count is 2 and totalWeight is 50.0f, so the header shows "2车"
     * and "50.0吨".
     */
    private void getOfflineData() {
        datalist.clear();
        Float totalWeight = 0f;
        Cursor cursor = db.query("zcddata", new String[]{"id,jweight,licensn,coalMineName,coalFieldName,coalTypeName,zhuangCheDate"}, null, null, null, null, null);
        int count = cursor.getCount();
        while (cursor.moveToNext()) {
            ListDataModel itemdata = new ListDataModel();
            // Each row stores the total row count, not its own index.
            itemdata.car_num = String.valueOf(count);
            itemdata.jweight = cursor.getString(cursor.getColumnIndex("jweight"));
            // jweight must parse as a float; a non-numeric value makes Float.valueOf throw
            // NumberFormatException out of this method.
            totalWeight += Float.valueOf(itemdata.jweight);
            itemdata.id = cursor.getString(cursor.getColumnIndex("id"));
            itemdata.licensn = cursor.getString(cursor.getColumnIndex("licensn"));
            itemdata.coalMineName = cursor.getString(cursor.getColumnIndex("coalMineName"));
            itemdata.coalFieldName = cursor.getString(cursor.getColumnIndex("coalFieldName"));
            itemdata.coalTypeName = cursor.getString(cursor.getColumnIndex("coalTypeName"));
            itemdata.zhuangCheDate = cursor.getString(cursor.getColumnIndex("zhuangCheDate"));
            datalist.add(itemdata);
        }
        carnum.setText(count + "车");
        weight.setText(totalWeight + "吨");
        adapter.notifyDataSetChanged();
        // lrcount is not updated offline, only the car count and weight.
        cursor.close();
    }


    //===========点击接口=========================

    private class mItemClickListener implements RecyclerItemClick {
        /**
         * Taps do nothing offline. Online, a row with daohuoFlag 0 opens ZCDBJ_Aty and any other
         * value opens ZCDinfo_Aty, both receiving the row id as "id".
         */
        @Override
        public void itemClick(View view, int pos) {
            if (Config.OFFLINE_LOGIN) {
                return;
            }
            Intent intent = new Intent();
            if (datalist.get(pos).daohuoFlag == 0) {
                intent.setClass(ZCDGL_Aty.this, ZCDBJ_Aty.class);
            } else {
                intent.setClass(ZCDGL_Aty.this, ZCDinfo_Aty.class);
            }
            intent.putExtra("id", datalist.get(pos).id);
            startActivity(intent);
        }
    }

    // ================自定义类========================

    private class GetListDataHttp extends HttpInterface_new {
        GetListDataHttp(Activity act) {
            super(act);
        }

        /**
         * Both branches first remove a trailing footer if present, so new rows follow the real
         * rows and the footer does not remain. A request started by a filter or sort has no
         * footer, so nothing is removed in that case.
         */
        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            if (!isok) {
                // On failure the footer is removed and isloading is cleared, so scrolling can
                // retry the same page.
                if (datalist.size() != 0 && datalist.get(datalist.size() - 1) == null) {
                    datalist.remove(datalist.size() - 1);
                    isloading = false;
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(ZCDGL_Aty.this, "网络连接失败", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                if (datalist.size() != 0 && datalist.get(datalist.size() - 1) == null) {
                    datalist.remove(datalist.size() - 1);
                }
                // The response is a bare JSON array of rows; each element goes through handleData.
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    datalist.add(handleData((JSONObject) jsonArray.get(i)));
                }
                // Summary figures are read from the first row, since every server row carries the
                // totals; with no rows the header shows zeros.
                if (datalist.size() != 0) {
                    carnum.setText(datalist.get(0).car_num + "车");
                    weight.setText(datalist.get(0).totalweight + "吨");
                    lrcount.setText("今日录入" + datalist.get(0).lrcount + "条");
                } else {
                    carnum.setText("0车");
                    weight.setText("0吨");
                    lrcount.setText("今日录入0条");
                }
                // Only a full page of 20 or more rows re-enables paging; a shorter page is taken
                // as the last one.
                if (jsonArray.length() >= 20) {
                    isloading = false;
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // Rows appended before the element that failed to parse stay in the list, and
                // paging is re-enabled.
                e.printStackTrace();
                isloading = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class CheckLoginInfo extends HttpInterface_new {
        public CheckLoginInfo(Activity act) {
            super(act);
        }

        /**
         * A status of 0 means the credentials were accepted and the upload continues with the
         * returned id and name. The dialog is left open on that path because httpByOffline or
         * OffLineCommitHttp closes it. Any other status shows the server's message.
         */
        @Override
        public void onResult(String data, boolean isok) {
            if (!isok) {
                pd.dismiss();
                Toast.makeText(ZCDGL_Aty.this, R.string.neterror, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("status") == 0) {
                    httpByOffline(jsonObject.getString("id"), jsonObject.getString("name"));
                } else {
                    pd.dismiss();
                    Toast.makeText(ZCDGL_Aty.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pd.dismiss();
            }
        }
    }

    private class OffLineCommitHttp extends HttpInterface_new {
        public OffLineCommitHttp(Activity act) {
            super(act);
        }

        /**
         * Only a success value of "true" deletes every local row and clears the list. A failure or
         * any other reply keeps the rows for a later retry.
         */
        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            if (!isok) {
                Toast.makeText(ZCDGL_Aty.this, "网络错误", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getString("success").equals("true")) {
                    Toast.makeText(ZCDGL_Aty.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    db.execSQL("DELETE FROM zcddata");
                    datalist.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ZCDGL_Aty.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println(data);
        }
    }

    /**
     * The URL is fixed in the constructor. setType must be called before startHttp, because
     * onResult chooses the target list from methodType. A failed request returns early and leaves
     * that list null.
     */
    private class InitDataHttp extends HttpInterface_new {
        private String methodType;
        public InitDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS+"/baseInfo/getBaseInfo");
        }

        void setType(String type) {
            methodType = type;
        }

        @Override
        public void onResult(String data, boolean isok) {
            if (!isok) {
                return;
            }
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

        /**
         * The list always begins with the clearing entry whose value is null. If parsing fails,
         * the entries read so far are returned, so even a bad response yields at least the
         * clearing entry.
         */
        private List<DataClass> handleItemData(String data) {
            List<DataClass> list = new LinkedList<>();
            list.add(new DataClass("无", null, "", ""));
            try {
                JSONArray jsonArray = new JSONObject(data).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = (JSONObject) jsonArray.get(i);
                    list.add(new DataClass(json.getString("label"), json.getString("value"), "", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * Maps server keys onto the model, for example vehicleNumber to licensn and supplierName to
     * coalMineName. A missing key, or an arrivalState that is not an integer, throws JSONException
     * to GetListDataHttp.onResult.
     */
    private ListDataModel handleData(JSONObject jsonObject) throws JSONException {
        ListDataModel listDataModel = new ListDataModel();
        listDataModel.jweight = jsonObject.getString("jWeight");
        listDataModel.id = jsonObject.getString("id");
        listDataModel.licensn = jsonObject.getString("vehicleNumber");
        listDataModel.coalMineName = jsonObject.getString("supplierName");
        listDataModel.daohuoFlag = jsonObject.getInt("arrivalState");
        listDataModel.coalTypeName = jsonObject.getString("materielName");
        listDataModel.coalFieldName = jsonObject.getString("collectPlaceName");
        listDataModel.zhuangCheDate = jsonObject.getString("loadingDate");
        listDataModel.car_num = jsonObject.getString("vehicleNumbers");
        listDataModel.totalweight = jsonObject.getString("jweightSum");
        listDataModel.lrcount = jsonObject.getString("lrcount");
        return listDataModel;
    }

    /**
     * A null entry in datalist is the loading footer; every other entry is a normal row.
     */
    private class Adapter extends RecyclerView.Adapter {
        static final private int NORMAL = 1;
        static final private int FOOTER = 2;

        @Override
        public int getItemViewType(int position) {
            if (datalist.get(position) == null) {
                return FOOTER;
            } else {
                return NORMAL;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == FOOTER) {
                return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer, parent, false));
            } else {
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.zcdgl_item5, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer holders have nothing to bind, so only normal rows are filled.
            if (holder instanceof Holder) {
                Holder mholder = (Holder) holder;
                ListDataModel dataModel = datalist.get(position);
                mholder.mc.setText(dataModel.coalMineName);
                mholder.ch.setText("车号:" + dataModel.licensn);
                mholder.weight.setText(dataModel.jweight + "吨");
                mholder.mz.setText(dataModel.coalTypeName);
                mholder.zctime.setText(dataModel.zhuangCheDate);
                mholder.shdd.setText(dataModel.coalFieldName);
                // Flag 0 shows "not arrived", or its overdue variant when chaoshi is 1, and flag 1
                // shows "arrived". Other values leave the text as the holder had it.
                if (dataModel.daohuoFlag == 0) {
                    if (dataModel.chaoshi == 1) {
                        mholder.zt.setText("超时未到");
                    } else {
                        mholder.zt.setText("未到");
                    }
                } else if (dataModel.daohuoFlag == 1) {
                    mholder.zt.setText("已到");
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts the footer entry too, so the footer occupies the last position.
            return datalist.size();
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One row of the list. Online rows also carry car_num, totalweight and lrcount, but the header
     * reads them only from the first row. Offline rows set car_num and leave totalweight and
     * lrcount null.
     */
    private class ListDataModel {
        String id;
        String jweight;
        String licensn;
        String coalMineName;
        String coalFieldName;
        String coalTypeName;
        String zhuangCheDate;
        int daohuoFlag;
        String car_num;
        String totalweight;
        String lrcount;
        int chaoshi;
    }

    /**
     * Looks up its text views once, then forwards taps to recyclerItemClick with the current
     * layout position, which indexes datalist.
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
        public void onClick(View view) {
            recyclerItemClick.itemClick(view, getLayoutPosition());
        }
    }
}
