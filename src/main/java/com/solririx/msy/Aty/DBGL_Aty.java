/*
 * Shows a scrolling, page-by-page list of transfer (调拨) records with filter popups, column sorting
 * and tabs for outbound, inbound and overdue views. init wires the views, then getInitData fetches
 * the three popup option lists while getListData posts an encrypted query built from the current
 * filter fields. GetListDataHttp.onResult appends the returned rows to datalist and fills the
 * header totals. datalist is shared by the adapter, the paging scroll listener and the request's
 * datacount, and holds a trailing null as a loading footer while a next page is pending. Every
 * filter, sort or tab change clears datalist before requesting, so the server is asked for rows
 * from offset 0 again.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

/**
 * 调拨管理
 */
public class DBGL_Aty extends ParentActivity implements View.OnClickListener {
    private DrawerLayout drawerLayout;
    private Button db_chuku;
    private Button db_ruku;
    private RecyclerView list;
    private ProgressDialog pd;
    /**
     * Rows in display order. While a next page is being fetched, the last entry is null, which the
     * adapter draws as the loading footer and which getListData leaves out of its datacount.
     */
    private List<ListDataModel> datalist = new LinkedList<>();
    private Adapter adapter = new Adapter();
    /**
     * Blocks repeat page fetches from the scroll listener. It is set true when a fetch starts and
     * cleared in GetListDataHttp.onResult only after a full page, a network failure or a parse
     * error.
     */
    private boolean isloading = false;
    private RecyclerItemClick recyclerItemClick = new mItemClickListener();
    private TextView carnum;
    private TextView weight;
    //筛选布局
    private View sx_layout;
    private Intent data;
    private View fhd;
    private View shd;
    private View mz;
    private View dhzt;
    private TextView shd_text;
    private TextView mz_text;
    private TextView dhzt_text;
    private List<DataClass> zt = new LinkedList<>();
    private TextView fhd_text;
    private ImageView fhd_px_img;
    private ImageView cd_px_img;
    private ImageView mz_px_img;
    private ScreenItem screenItem = new ScreenItem();
    private List<DataClass> fhd_list;
    private List<DataClass> shd_list;
    private List<DataClass> mz_list;
    /**
     * Sort icons indexed by sort state: 0 unsorted, 1 the sort_up icon, 2 the sort_down icon. The
     * three *_px_num counters index into this array.
     */
    private int[] item = {R.drawable.sort, R.drawable.sort_up, R.drawable.sort_down};
    private View fhd_px;
    private View cd_px;
    private View mz_px;
    /**
     * Each column's sort state cycles 0→1→2→0. resetImage zeroes all three, so at most one column
     * shows a direction at a time.
     */
    private int fhd_px_num = 0;
    private int cd_px_num = 0;
    private int mz_px_num = 0;
    private Button db_chaoshi;

    /**
     * Sort code sent to the server: "0" means none, "1"/"2" come from fhd_px, "3"/"4" from cd_px
     * and "5"/"6" from mz_px.
     */
    private String sort = "0";
    private int rkType = 3;//类型 3:调拨出库 2:调拨入库
    /**
     * Set to the current timestamp only when the 超时 tab is chosen. The other two tabs send it
     * empty.
     */
    private String currentTime = "";//超时搜索方式

    //搜索条件初始值
    private String coalMineId = "";
    private String coalMineIdEj = "";
    private String carTeamId = "";
    private String paichedh = "";
    private String coaltypeid = "";
    private String coalFieldId = "";
    private String search_keyword = "";
    private String select_status = "";
    private String chaoshi = "0";//是否超时未到   1-超时   0-正常
    private String search_sdate = "";
    private String search_edate = "";
    /**
     * Filled from the "shdw" extra returned by Screen_Aty.
     */
    private String shUnitId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dbgl_activity);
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
        // The drawer cannot be swiped open. Extra filters are picked in Screen_Aty, opened from
        // sx_layout.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        sx_layout = findViewById(R.id.sx_layout);
        sx_layout.setOnClickListener(this);

        // Not cancelable, so the user waits for each list request. getListData shows it and
        // GetListDataHttp.onResult dismisses it on both success and failure.
        pd = new ProgressDialog(this);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        pd.setCancelable(false);

        fhd = findViewById(R.id.fhd);
        shd = findViewById(R.id.shd);
        mz = findViewById(R.id.mz);
        dhzt = findViewById(R.id.dhzt);
        fhd.setOnClickListener(this);
        shd.setOnClickListener(this);
        mz.setOnClickListener(this);
        dhzt.setOnClickListener(this);

        fhd_px = findViewById(R.id.fhd_px);
        cd_px = findViewById(R.id.cd_px);
        mz_px = findViewById(R.id.mz_px);
        fhd_px.setOnClickListener(this);
        cd_px.setOnClickListener(this);
        mz_px.setOnClickListener(this);

        db_chuku = (Button) findViewById(R.id.db_chuku);
        db_ruku = (Button) findViewById(R.id.db_ruku);
        db_chaoshi = (Button) findViewById(R.id.db_chaoshi);
        db_chuku.setOnClickListener(this);
        db_ruku.setOnClickListener(this);
        db_chaoshi.setOnClickListener(this);

        fhd_px_img = (ImageView) findViewById(R.id.fhd_px_img);
        cd_px_img = (ImageView) findViewById(R.id.cd_px_img);
        mz_px_img = (ImageView) findViewById(R.id.mz_px_img);

        fhd_text = (TextView) findViewById(R.id.fhd_text);
        shd_text = (TextView) findViewById(R.id.shd_text);
        mz_text = (TextView) findViewById(R.id.mz_text);
        dhzt_text = (TextView) findViewById(R.id.dhzt_text);


        carnum = (TextView) findViewById(R.id.carnum);
        weight = (TextView) findViewById(R.id.weight);

        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
        // Loads the next page near the end of the list. Example: totalCount 20 and last visible
        // position 18 gives 20 < 21, so a fetch starts. The totalCount >= 20 guard stops paging
        // when the first page held fewer than 20 rows.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isloading && (totalCount < (lastVisibleItem + 3)) && (totalCount >= 20)) {
                    isloading = true;
                    // Adds the footer placeholder before requesting, so datacount in getListData
                    // (size minus one) still equals the number of real rows.
                    datalist.add(null);
                    // Defers the refresh until the current scroll callback has returned, rather
                    // than changing adapter data inside onScrolled.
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

        // Starts on the outbound tab, which matches the default rkType of 3.
        selected(db_chuku);


        // The option lists and the first page load in parallel. The fhd, shd and mz popups ignore
        // taps until their list has arrived.
        getInitData();
        getListData();
    }

    @Override
    public void onClick(View v) {
        Mpopup mpopup;
        switch (v.getId()) {
            case R.id.cd_px:
                // The next state is computed before resetImage because resetImage zeroes this
                // counter too. Example: cd_px_num 1 is saved as 2, the reset runs, then 2 is
                // stored, giving sort "4".
                int nextCdPxNum = (cd_px_num + 1) % 3;
                resetImage();
                cd_px_num = nextCdPxNum;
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
                    default:
                        break;
                }
                // Emptying datalist makes getListData send datacount 0, so the reordered list
                // starts from the first page.
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.db_chaoshi:
                // The overdue tab keeps rkType 3 and adds a current timestamp, and it hides the
                // arrival-status filter.
                rkType = 3;
                currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                dhzt.setVisibility(View.GONE);
                selected(db_chaoshi);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.db_chuku:
                rkType = 3;
                currentTime = "";
                dhzt.setVisibility(View.VISIBLE);
                selected(db_chuku);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.db_ruku:
                rkType = 2;
                currentTime = "";
                dhzt.setVisibility(View.GONE);
                selected(db_ruku);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            // This popup is always usable because zt is filled locally in getInitData.
            case R.id.dhzt:
                mpopup = new Mpopup(this);
                mpopup.setTitle("状态选择");
                mpopup.setType("zt");
                mpopup.setData(zt);
                mpopup.setClick(screenItem);
                mpopup.showPopupWindow();
                break;
            case R.id.fhd:
                // fhd_list stays null until its InitDataHttp response arrives, so a tap before
                // then does nothing.
                if (fhd_list != null) {
                    mpopup = new Mpopup(this);
                    mpopup.setTitle("筛选发货地");
                    mpopup.setType("fhd");
                    mpopup.setData(fhd_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                }
                break;
            case R.id.fhd_px:
                int nextFhdPxNum = (fhd_px_num + 1) % 3;
                resetImage();
                fhd_px_num = nextFhdPxNum;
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
                    default:
                        break;
                }
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.mz:
                if (mz_list != null) {
                    mpopup = new Mpopup(this);
                    mpopup.setTitle("筛选煤种");
                    mpopup.setType("mz");
                    mpopup.setData(mz_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                }
                break;
            case R.id.mz_px:
                int nextMzPxNum = (mz_px_num + 1) % 3;
                resetImage();
                mz_px_num = nextMzPxNum;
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
                    default:
                        break;
                }
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.shd:
                if (shd_list != null) {
                    mpopup = new Mpopup(this);
                    mpopup.setTitle("筛选收货地");
                    mpopup.setType("shd");
                    mpopup.setData(shd_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                }
                break;
            case R.id.sx_layout://侧拉
                // Request code 1 pairs with the check in onActivityResult.
                Intent intent = new Intent(this, Screen_Aty.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the given button and resets the other two, comparing by reference.
     */
    private void selected(Button b) {//调拨入库、调拨出库、调拨超时
        Button[] button = {db_chuku, db_ruku,db_chaoshi};
        for (int i = 0; i < button.length; i++) {
            if (button[i] == b) {
                button[i].setBackgroundResource(R.drawable.select_button_bg);
                button[i].setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                button[i].setBackgroundResource(R.drawable.test_bg);
                button[i].setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        }
    }

    /**
     * Clears every column's sort state and icon, so only the column clicked next shows a
     * direction.
     */
    private void resetImage() {
        cd_px_num = fhd_px_num = mz_px_num=0;
        fhd_px_img.setImageResource(item[fhd_px_num]);
        cd_px_img.setImageResource(item[cd_px_num]);
        mz_px_img.setImageResource(item[mz_px_num]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 1 with resultCode 1 is handled. That is a custom code, not RESULT_OK
        // (-1), so any other result leaves the filters unchanged.
        if (requestCode == 1 && resultCode == 1) {
            datalist.clear();
            adapter.notifyDataSetChanged();
            // These five filter fields are replaced wholesale by the returned extras, and
            // getListData picks them up on its next call.
            carTeamId = data.getStringExtra("carTeamId");
            paichedh = data.getStringExtra("paichedh");
            shUnitId = data.getStringExtra("shdw");
            search_sdate = data.getStringExtra("search_sdate");
            search_edate = data.getStringExtra("search_edate");
            getListData();
        }
    }

    /**
     * Fires three separate requests to the same base-info endpoint. Each uses its own InitDataHttp
     * so that the type set on it routes the response to the right list. The query JSON is
     * DES-encrypted into the "data" parameter.
     */
    private void getInitData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            InitDataHttp initDataHttp = new InitDataHttp(this);
            JsonObject jsonObject = new JsonObject();
            //获取发货地名称
            initDataHttp.setType("ghfmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "4");
            jsonObject.addProperty("pid", "0");
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();
            //获取收货地名称
            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("khmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "4");
            jsonObject.addProperty("pid", "0");
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();
            //获取煤种名称
            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("mzmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "3");
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            //初始化到货状态数据
            zt.add(new DataClass("无", null, "",""));
            zt.add(new DataClass("未到货", "0", "",""));
            zt.add(new DataClass("已到货", "1", "",""));
            zt.add(new DataClass("超时未到货", "0", "",""));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("===DBGL_Aty:441===","调拨管理");
        }
    }

    /**
     * Builds the query from the current tab, sort and filter fields each time it is called, so
     * callers change those fields first and then call it.
     */
    private void getListData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            pd.show();
            HttpInterface_new getListDataHttp = new GetListDataHttp(this);
            getListDataHttp.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcd");
            jsonObject.addProperty("rkType", String.valueOf(rkType));//类型 3:调拨出库 2:调拨入库
            getListDataHttp.add("userid", Config.U_ID);
            jsonObject.addProperty("funMenuId", "coal_qy_db");
            jsonObject.addProperty("operType", "4");
            jsonObject.addProperty("coalMineId", coalMineId);
            jsonObject.addProperty("coalMineIdEj", coalMineIdEj);
            jsonObject.addProperty("carTeamId", carTeamId);
            jsonObject.addProperty("paichedh", paichedh);
            jsonObject.addProperty("coalTypeId", coaltypeid);
            jsonObject.addProperty("coalFieldId", coalFieldId);
            jsonObject.addProperty("daohuoFlag", select_status);//到货状态
            jsonObject.addProperty("beginZhuangCheDate", search_sdate);
            jsonObject.addProperty("endZhuangCheDate", search_edate);
            jsonObject.addProperty("usercode", Config.U_CODE);
            jsonObject.addProperty("sort", sort);
            jsonObject.addProperty("shUnitId", shUnitId);
            jsonObject.addProperty("outTimeFlag", chaoshi);
            // Offset of rows already loaded, not counting the footer null. Example: 20 rows plus
            // the footer gives size 21, so "20" is sent. An empty list gives -1, which is floored
            // to 0.
            jsonObject.addProperty("datacount", String.valueOf(datalist.size() - 1 < 0 ? 0 : datalist.size() - 1));
            jsonObject.addProperty("currentTime", currentTime);
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            getListDataHttp.add("data", des.encrypt(jsonObject.toString()));
            getListDataHttp.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("-----DBGL_Aty:540-----","异常信息!");
        }
    }

    //调拨信息datalist
    private ListDataModel handleData(JSONObject data) throws JSONException {
        ListDataModel listDataModel = new ListDataModel();
        listDataModel.jweight = data.getString("jweight");
        listDataModel.id = data.getString("id");
        listDataModel.licensn = data.getString("licensn");
        listDataModel.coalMineName = data.getString("coalMineName");
        listDataModel.daohuoFlag = data.getInt("daohuoFlag");
        listDataModel.coalTypeName = data.getString("coalTypeName");
        listDataModel.coalFieldName = data.getString("coalFieldName");
        listDataModel.zhuangCheDate = data.getString("zhuangCheDate");
        listDataModel.car_num = data.getString("car_num");
        listDataModel.totalweight = data.getString("totalweight");
        listDataModel.chaoshi = data.getInt("outTimeFlag");
        return listDataModel;
    }


    /**
     * A null entry in datalist renders as the loading footer, and any other entry renders as a
     * record row.
     */
    private class Adapter extends RecyclerView.Adapter {
        private static final int NORMAL = 1;
        private static final int FOOTER = 2;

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
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.zcdgl_item_3, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer holders have nothing to bind.
            if (holder instanceof Holder) {
                Holder mholder = (Holder) holder;
                ListDataModel dataModel = datalist.get(position);
                mholder.mc.setText(dataModel.coalMineName);
                mholder.ch.setText(dataModel.licensn);
                mholder.weight.setText(dataModel.jweight + "吨");
                mholder.mz.setText(dataModel.coalTypeName);
                mholder.zctime.setText(dataModel.zhuangCheDate);
                mholder.shdd.setText(dataModel.coalFieldName);
                // Status text comes from two flags. Example: daohuoFlag 0 with outTimeFlag 1 shows
                // "超时未到", and daohuoFlag 0 with outTimeFlag 0 shows "未到".
                if (dataModel.daohuoFlag == 0) {
                    if(dataModel.chaoshi == 1){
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
            return datalist.size();
        }
    }


    //数据Datalist类
    private class ListDataModel {
        String jweight;//净重
        String totalweight;//调拨总量
        String id;
        String licensn;
        String coalMineName;//发货地
        String coalTypeName;//煤种名称
        String coalFieldName;//收货地
        String zhuangCheDate;//装车时间
        String car_num;//车次合计
        int chaoshi;//等于1时，超时未到
        int daohuoFlag;//0:未到货，1：到货
    }

    //加载更多Footer Holder
    private class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    //调拨信息List Holder
    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mc;
        TextView ch;
        TextView weight;
        TextView mz;
        TextView zt;
        TextView zctime;
        TextView shdd;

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

    //获取调拨信息列表
    private class GetListDataHttp extends HttpInterface_new {

        GetListDataHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            if (!isok) {
                // On failure, the pending footer is removed and paging is re-enabled, so a later
                // scroll can retry.
                if (datalist.size() != 0 && datalist.get(datalist.size() - 1) == null) {
                    datalist.remove(datalist.size() - 1);
                    isloading = false;
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(DBGL_Aty.this, "网络连接失败", Toast.LENGTH_LONG).show();
                return;
            }
            System.out.println(data);
            try {
                // On success, the footer is dropped before the new rows are appended, so it never
                // ends up in the middle of the list.
                if (datalist.size() != 0 && datalist.get(datalist.size() - 1) == null) {
                    datalist.remove(datalist.size() - 1);
                }
                JSONArray json = new JSONArray(data);
                for (int i = 0; i < json.length(); i++) {
                    datalist.add(handleData((JSONObject) json.get(i)));
                }
                System.out.println(datalist.size());
                // Header totals come from the first row's car_num and totalweight. An empty result
                // shows zeros.
                if (datalist.size() != 0) {
                    carnum.setText(datalist.get(0).car_num + "车");
                    weight.setText(datalist.get(0).totalweight + "吨");
                } else {
                    carnum.setText("0车");
                    weight.setText("0吨");
                }
                // A page shorter than 20 rows is treated as the end of the data. isloading stays
                // true, so scrolling starts no further fetches.
                if (json.length() >= 20) {
                    isloading = false;
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse error, paging is re-enabled and the rows parsed so far are kept.
                isloading = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class mItemClickListener implements RecyclerItemClick {
        @Override
        public void itemClick(View view, int pos) {
            Intent intent = new Intent();
            intent.setClass(DBGL_Aty.this, DBinfo_Aty.class);
            intent.putExtra("id", datalist.get(pos).id);
            startActivity(intent);
        }
    }

    //初始化选框内数据
    private class InitDataHttp extends HttpInterface_new {
        private String methodType;

        void setType(String methodType) {
            this.methodType = methodType;
        }

        public InitDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/baseInfo/getBaseInfo");
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(methodType + ":" + data);
            // A failed request leaves the target list null, so its popup stays unavailable for the
            // life of the screen.
            if (isok) {
                List<DataClass> list = handleItemData(data);
                switch (methodType) {
                    case "mzmc":
                        mz_list = list;
                        break;
                    case "khmc":
                        shd_list = list;
                        break;
                    case "ghfmc":
                        fhd_list = list;
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Prepends a "无" entry with a null value as the clear option. Example: a response with two
         * items yields three entries, and pos 0 clears the filter. A parse error returns what was
         * built so far, which is at least that entry.
         */
        private List<DataClass> handleItemData(String data) {
            List<DataClass> list = new LinkedList<>();
            list.add(new DataClass("无", null, "",""));
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = (JSONObject) array.get(i);
                    list.add(new DataClass(json.getString("label"), json.getString("value"), "",""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * pos indexes the same list that was handed to the popup. A null value resets the label and
     * sets the filter id to "". The list is cleared before refetching so paging restarts from
     * offset 0.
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
                    if (mz_list.get(pos).value == null) {
                        mz_text.setText("煤种");
                        coaltypeid = "";
                    } else {
                        coaltypeid = mz_list.get(pos).value;
                        mz_text.setText(mz_list.get(pos).label);
                    }
                    getListData();
                    break;
                case "zt":
                    // Clearing resets both the arrival flag and the overdue flag. Only pos 3 sends
                    // outTimeFlag "1", alongside daohuoFlag "0".
                    if (zt.get(pos).value == null) {
                        dhzt_text.setText("到货状态");
                        select_status = "";
                        chaoshi = "0";
                    } else {
                        select_status = zt.get(pos).value;
                        dhzt_text.setText(zt.get(pos).label);
                        if(pos == 3) {//选择了超时未到
                            chaoshi = "1";
                        } else {
                            chaoshi = "0";
                        }
                    }
                    getListData();
                    break;
                default:
                    break;
            }
        }
    }
}
