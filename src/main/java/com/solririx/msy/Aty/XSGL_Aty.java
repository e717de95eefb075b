/*
 * Shows a paged list of records from the /coaltrans/zcd endpoint, with filter popups, three
 * sortable columns and three tab buttons. init wires the views, then getInitData fetches the
 * customer and shipping-place lookup lists through InitDataHttp. getListData then posts the
 * encrypted filter, sort and offset parameters, and GetListDataHttp parses the returned rows into
 * datalist for Adapter. Each filter, sort or tab change clears datalist first, so the next request
 * starts at offset 0; scrolling near the end instead appends a null footer and asks for the next
 * page. ScreenItem applies popup choices to the filter fields, and onActivityResult applies
 * choices returned by Screen_Aty or reloads after the editing screen reports a change.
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
import com.solririx.msy.Tool.JSONUtil;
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

public class XSGL_Aty extends ParentActivity implements View.OnClickListener {
    private DrawerLayout drawerLayout;
    private Button db_chuku, db_ruku, db_chaoshi;
    private View fhd, shd, mz, dhzt;
    private View sx_layout;
    private View fhd_px, cd_px, mz_px;
    private ImageView fhd_px_img, cd_px_img, mz_px_img;
    private TextView fhd_text, shd_text, mz_text, dhzt_text;
    private TextView carnum, weight, weightt;

    private RecyclerView list;
    private ProgressDialog pd;
    /**
     * Rows shown by Adapter, in server order; while a page request is pending, a trailing null
     * entry stands for the loading footer.
     */
    private List<ListDataModel> datalist = new LinkedList<>();
    private Adapter adapter = new Adapter();
    /**
     * Guards the scroll listener so only one page request runs at a time; it is cleared on a
     * failed page, a parse error or a full page of 20 rows.
     */
    private boolean isloading = false;
    private RecyclerItemClick recyclerItemClick = new mItemClickListener();

    /**
     * These stay null until InitDataHttp stores a parsed list; onClick opens a popup only when the
     * matching list is non-null.
     */
    private List<DataClass> fhd_list, shd_list, mz_list;//客户，收货地，发货地的数据
    /**
     * Fixed status choices filled by getInitData; entries 1 and 3 share value "0" and are told
     * apart only by position in ScreenItem.
     */
    private List<DataClass> zt = new LinkedList<>();
    private ScreenItem screenItem = new ScreenItem();
    /**
     * Icon for each sort state, indexed by the per-column counters: 0 unsorted, 1 and 2 the two
     * sort directions.
     */
    private int[] item = {R.drawable.sort, R.drawable.sort_up, R.drawable.sort_down};
    /**
     * Each counter cycles 0, 1, 2 and only one of them is non-zero at a time, because resetImage
     * zeroes all three before one is advanced.
     */
    private int fhd_px_num = 0, cd_px_num = 0, mz_px_num = 0;
    private String sort = "0";
    /**
     * Current tab: 1, 2 or 3 for the three buttons; only value 2 changes where a row click leads.
     */
    private int change = 1;
    /**
     * Sent as currentTime; it is empty except on the third tab, where it holds the moment that tab
     * was pressed.
     */
    private String currentTime = "";
    /**
     * Filter values sent with every list request; an empty string is sent while no choice is made
     * for a filter.
     */
    private String coalMineId = "", coalMineIdEj = "",carTeamId = "", paichedh = "", coaltypeid = "", coalFieldId = "", coalFieldSubId = "",
            search_keyword = "", select_status = "", search_sdate = "", search_edate = "";
    private String chaoshi = "0";//超时  1超  0正常

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xsgl_activity);
        init();
    }

    /**
     * Calls at the end run in a fixed order: highlight the first tab, start the lookup-list
     * requests, then load the first page with the default empty filters.
     */
    private void init() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is locked shut, so it cannot be opened by a swipe; filtering is done through
        // the popups and Screen_Aty instead.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        sx_layout = findViewById(R.id.sx_layout);
        sx_layout.setOnClickListener(this);
        pd = new ProgressDialog(this);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        // Non-cancelable, so the dialog stays up until GetListDataHttp.onResult dismisses it.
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
        weightt = (TextView) findViewById(R.id.weightt);

        list = (RecyclerView) findViewById(R.id.list);

        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isloading && totalCount < lastVisibleItem + 3 && totalCount >= 20) {
                    isloading = true;
                    // The null entry becomes a FOOTER row, and its presence also makes getListData
                    // send size minus one as the offset.
                    datalist.add(null);
                    // The adapter refresh is posted so it runs after this scroll callback returns
                    // rather than inside it.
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
        selected(db_chuku);
        getInitData();
        getListData();
    }

    @Override
    public void onClick(View v) {
        Mpopup mpopup;
        switch (v.getId()) {
            case R.id.fhd://客户
                if (fhd_list != null) {
                    mpopup = new Mpopup(this);
                    mpopup.setTitle("筛选客户");
                    mpopup.setType("fhd");
                    mpopup.setData(fhd_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                }
                break;
            case R.id.shd://收货地
                // shd_list is null until a customer is chosen and its second-level list has
                // arrived, so this branch prompts the user to pick a customer first.
                if (shd_list != null) {
                    mpopup = new Mpopup(this);
                    mpopup.setTitle("筛选收货地");
                    mpopup.setType("shd");
                    mpopup.setData(shd_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                }else{
                    Toast.makeText(this,"请先选择客户",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.mz://发货地
                if (mz_list != null) {
                    mpopup = new Mpopup(this);
                    mpopup.setTitle("筛选发货地");
                    mpopup.setType("mz");
                    mpopup.setData(mz_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                }
                break;
            case R.id.sx_layout://打开筛选页面
                startActivityForResult(new Intent(this, Screen_Aty.class), 1);
                break;
            case R.id.fhd_px://客户排序
                // The next state is computed before resetImage, because resetImage zeroes this
                // same counter. Example: fhd_px_num 1 gives next 2, then sort "2"; computing after
                // the reset would always yield 1.
                int nextPxNum = (fhd_px_num + 1) % 3;
                resetImage();
                fhd_px_num = nextPxNum;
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
                // Same cycle as the customer column, but mapping to sort codes 0, 3 and 4.
                // Switching columns starts from state 1, because the other counters are already 0.
                nextPxNum = (cd_px_num + 1) % 3;
                resetImage();
                cd_px_num = nextPxNum;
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
                // Sort codes 0, 5 and 6 for this column; the server receives only one sort value,
                // so one column sorts at a time.
                nextPxNum = (mz_px_num + 1) % 3;
                resetImage();
                mz_px_num = nextPxNum;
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
            case R.id.dhzt: //状态选择
                mpopup = new Mpopup(this);
                mpopup.setTitle("状态选择");
                mpopup.setType("zt");
                mpopup.setData(zt);
                mpopup.setClick(screenItem);
                mpopup.showPopupWindow();
                break;
            // The first tab clears the status filter and currentTime, so all arrival states are
            // listed.
            case R.id.db_chuku:
                change = 1;
                select_status = "";
                currentTime = "";
                selected(db_chuku);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.db_ruku:
                change = 2;
                select_status = "0";//select_status=0 未到货
                currentTime = "";
                selected(db_ruku);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            // Like the second tab, it filters on status "0", but it also stamps currentTime with
            // the current local time, formatted yyyy-MM-dd HH:mm:ss, for the server.
            case R.id.db_chaoshi:
                change = 3;
                select_status = "0";//select_status=0 未到货
                currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                selected(db_chaoshi);
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
        }
    }

    private void selected(Button btn) {//设置选中模式
        // Exactly one button gets the selected background and white text; the other two get the
        // plain background and black text.
        Button[] allbtn = {db_chuku, db_ruku, db_chaoshi};
        for (int i = 0; i < allbtn.length; i++) {
            if (allbtn[i] == btn) {
                allbtn[i].setBackgroundResource(R.drawable.select_button_bg);
                allbtn[i].setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                allbtn[i].setBackgroundResource(R.drawable.test_bg);
                allbtn[i].setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        }
    }

    private void resetImage() {//重置排序图片
        // Sets all three counters to 0 and the icons to item[0], so a previously sorted column
        // shows as unsorted when another column is clicked.
        fhd_px_num = cd_px_num = mz_px_num = 0;
        fhd_px_img.setImageResource(item[fhd_px_num]);
        cd_px_img.setImageResource(item[cd_px_num]);
        mz_px_img.setImageResource(item[mz_px_num]);
    }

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
            // getLayoutPosition indexes straight into datalist; footer rows use FooterHolder and
            // have no click listener.
            recyclerItemClick.itemClick(v, getLayoutPosition());
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends RecyclerView.Adapter {
        /**
         * A null entry in datalist selects FOOTER; every other entry is a NORMAL data row.
         */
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
            } else {
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.zcdgl_item_3, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer holders bind nothing; only data rows are filled from their ListDataModel.
            if (holder instanceof Holder) {
                Holder mholder = (Holder) holder;
                ListDataModel dataModel = datalist.get(position);
                mholder.mc.setText(dataModel.coalMineName);
                mholder.ch.setText("车号:" + dataModel.licensn);
                mholder.weight.setText(dataModel.jweight + "吨");
                mholder.mz.setText(dataModel.coalTypeName);
                mholder.zctime.setText(dataModel.zhuangCheDate);
                mholder.shdd.setText(dataModel.coalFieldName);
                // Arrival flag 0 shows not-arrived, or overdue-not-arrived when outTimeFlag was 1;
                // flag 1 shows arrived. Only these two values set a status text.
                if (dataModel.daohuoFlag == 0) {
                    if (dataModel.chaoshi==1){
                        mholder.zt.setText("超时未到");
                    }else{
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

    /**
     * Requests the second-level customer list (methodType 7) for the given customer value; its
     * result reaches shd_list through InitDataHttp type "khmc". Unlike getInitData, userId goes
     * inside the encrypted JSON here.
     */
    private void getKehuEj(String pid) {//客户二级
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            InitDataHttp initDataHttp = new InitDataHttp(this);
            initDataHttp.setType("khmc");
            jsonObject.addProperty("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "7");
            jsonObject.addProperty("pid", pid);
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            // The server receives the request JSON only as a DES-encrypted string under the form
            // field "data"; an encryption failure is caught and logged, and no request is sent.
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("===XSGL_Aty:411===", "获取客户二级数据接口加密失败!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is Screen_Aty; on result code 1, its five extras replace the car-team,
        // dispatch-number, keyword and date-range filters before a fresh first page.
        if (requestCode == 1 && resultCode == 1) {
            datalist.clear();
            adapter.notifyDataSetChanged();
            carTeamId = data.getStringExtra("carTeamId");
            paichedh = data.getStringExtra("paichedh");
            search_keyword = data.getStringExtra("search_keyword");
            search_sdate = data.getStringExtra("search_sdate");
            search_edate = data.getStringExtra("search_edate");
            getListData();
        }
        // Request 0 is the second-tab editing screen; result code 1 means the list is reloaded
        // from offset 0.
        if (requestCode == 0 && resultCode == 1) {
            datalist.clear();
            adapter.notifyDataSetChanged();
            getListData();
        }
    }

    private void getInitData() {//获取初始数据
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            InitDataHttp initDataHttp = new InitDataHttp(this);
            // Type "ghfmc" fills fhd_list from methodType 7 with pid "0", i.e. the top-level
            // customer list; here userId travels as a plain form field.
            initDataHttp.setType("ghfmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "7");
            jsonObject.addProperty("pid", "0");
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            // A new InitDataHttp is needed because each instance carries its own type key for
            // onResult; this one fills mz_list from methodType 4.
            initDataHttp.setType("mzmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "4");
            jsonObject.addProperty("pid", "0");
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            // The first entry has a null value, which ScreenItem treats as clearing the status
            // filter.
            zt.add(new DataClass("无",null,"",""));
            zt.add(new DataClass("未到货","0","",""));
            zt.add(new DataClass("已到货","1","",""));
            // Shares value "0" with the second entry; ScreenItem recognizes it by position 3 and
            // sends outTimeFlag 1.
            zt.add(new DataClass("超时未到货","0","",""));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("===XSGL_Aty:481====", "接口加密异常!");
        }
    }

    private void getListData() {//获取列表数据
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            // The progress dialog is shown for every page request, including scroll-triggered
            // ones, and is dismissed only in GetListDataHttp.onResult.
            pd.show();
            JsonObject jsonObject = new JsonObject();
            HttpInterface_new httpInterface = new GetListDataHttp(this);
            httpInterface.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcd");
            jsonObject.addProperty("rkType", "1");
            httpInterface.add("userid", Config.U_ID);
            jsonObject.addProperty("funMenuId", "coal_qy_xs");
            jsonObject.addProperty("operType", "4");
            jsonObject.addProperty("coalFieldId", coalFieldId);
            jsonObject.addProperty("coalMineIdEj", coalMineIdEj);
            jsonObject.addProperty("carTeamId", carTeamId);
            jsonObject.addProperty("paichedh", paichedh);
            jsonObject.addProperty("coalMineId", coalMineId);
            jsonObject.addProperty("coalFieldSubId", coalFieldSubId);
            jsonObject.addProperty("daohuoFlag", select_status);
            jsonObject.addProperty("beginZhuangCheDate", search_sdate);
            jsonObject.addProperty("endZhuangCheDate", search_edate);
            jsonObject.addProperty("usercode", Config.U_CODE);
            jsonObject.addProperty("sort", sort);//排序值
            jsonObject.addProperty("outTimeFlag", chaoshi);//超时  1超0正常
            // The offset excludes the trailing null footer. Example: 20 rows plus footer gives
            // size 21 and sends 20; an empty list gives max(-1, 0), which is 0.
            jsonObject.addProperty("datacount", String.valueOf(datalist.size() - 1 < 0 ? 0 : datalist.size() - 1));//分页参数
            jsonObject.addProperty("currentTime", currentTime);
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            httpInterface.add("data", des.encrypt(jsonObject.toString()));
            httpInterface.startHttp();
        } catch (Exception e) {
            Log.e("====XSGL_Aty:567====", "接口加密异常!");
        }
    }

    private class GetListDataHttp extends HttpInterface_new {
        GetListDataHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(data);
            pd.dismiss();
            if (!isok) {
                if (datalist.size() != 0 && datalist.get(datalist.size() - 1) == null) {
                    datalist.remove(datalist.size() - 1);
                    isloading = false;
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(XSGL_Aty.this, "网络连接失败", Toast.LENGTH_LONG).show();
                return;
            }
            System.out.println(data);
            try {
                // The footer comes off before parsing so that new rows are appended directly after
                // the existing data rows.
                if (datalist.size() != 0 && datalist.get(datalist.size() - 1) == null) {
                    datalist.remove(datalist.size() - 1);
                }
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    datalist.add(handleData((JSONObject) jsonArray.get(i)));
                }
                // Totals are read from the first row of the whole list, not of this page; with no
                // rows at all, the header shows zeros.
                if (datalist.size() != 0) {
                    carnum.setText(datalist.get(0).car_num+"车");
                    weight.setText(datalist.get(0).dhtotalweight+"吨");
                    weightt.setText(datalist.get(0).totalweight+"吨");
                }else{
                    carnum.setText("0车");
                    weight.setText("0吨");
                    weightt.setText("0吨");
                }
                // A page shorter than 20 rows leaves isloading true, so the scroll listener stops
                // asking for further pages of this result set.
                if (jsonArray.length() >= 20) {
                    isloading = false;
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                isloading = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * getString and getInt throw JSONException when a key is absent, which makes GetListDataHttp
     * drop the whole page; outTimeFlag must be numeric.
     */
    private ListDataModel handleData(JSONObject jsonObject) throws JSONException {
        ListDataModel listDataModel = new ListDataModel();
        listDataModel.jweight = jsonObject.getString("jweight");
        listDataModel.id = jsonObject.getString("id");
        listDataModel.licensn = jsonObject.getString("licensn");
        listDataModel.coalMineName = jsonObject.getString("coalMineName");
        listDataModel.daohuoFlag = JSONUtil.getInt(jsonObject, "daohuoFlag");
        listDataModel.coalTypeName = jsonObject.getString("coalTypeName");
        listDataModel.coalFieldName = jsonObject.getString("coalFieldName");
        listDataModel.zhuangCheDate = jsonObject.getString("zhuangCheDate");
        listDataModel.car_num = jsonObject.getString("car_num");
        listDataModel.totalweight = jsonObject.getString("totalweight");
        listDataModel.dhtotalweight = jsonObject.getString("dhtotalweight");
        listDataModel.chaoshi = jsonObject.getInt("outTimeFlag");
        return listDataModel;
    }

    private class InitDataHttp extends HttpInterface_new {
        /**
         * Holds the local list key ("ghfmc", "mzmc" or "khmc") that decides which field receives
         * the result, not the methodType sent to the server.
         */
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
            System.out.println(methodType+":"+data);
            // Failed requests change nothing, so the matching list stays null and its popup stays
            // unavailable.
            if (isok) {
                List<DataClass> list = handleItemData(data);
                switch (methodType) {
                    case "ghfmc"://客户
                        fhd_list = list;
                        break;
                    case "mzmc"://发货地
                        mz_list = list;
                        break;
                    case "khmc"://客户二级（收货地）
                        shd_list = list;
                        break;
                }
            }
        }

        private List<DataClass> handleItemData(String str) {
            // Each list starts with an entry whose value is null, so a "none" choice is always
            // offered; if parsing fails, that entry is all the list holds.
            List<DataClass> list = new LinkedList<>();
            list.add(new DataClass("无",null,"",""));
            try {
                // Expects an object whose "data" array holds label/value pairs; the label is shown
                // in the popup and the value becomes the filter sent to the server.
                JSONArray jsonArray = new JSONObject(str).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    list.add(new DataClass(jsonObject.getString("label"), jsonObject.getString("value"),"",""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    private class mItemClickListener implements RecyclerItemClick {
        @Override
        public void itemClick(View view, int pos) {
            Intent intent = new Intent();
            // Rows on the second tab open XSLRinfo_Aty for a result, with request code 0, so
            // onActivityResult can reload; other tabs open XSinfo_Aty without waiting for a
            // result. Both receive the row id.
            if (change == 2) {
                intent.setClass(XSGL_Aty.this, XSLRinfo_Aty.class);
                intent.putExtra("id", datalist.get(pos).id);
                startActivityForResult(intent, 0);
            } else {
                intent.setClass(XSGL_Aty.this, XSinfo_Aty.class);
                intent.putExtra("id", datalist.get(pos).id);
                startActivity(intent);
            }
        }
    }

    private class ScreenItem implements Screen_popup_click {
        @Override
        public void itemclick(String type, int pos) {
            // Every popup choice clears the list first, so each branch's getListData starts from
            // offset 0.
            datalist.clear();
            adapter.notifyDataSetChanged();
            switch (type) {
                case "fhd":
                    // A null value is the prepended "none" entry, which restores the header label
                    // and empties the filter; any other choice also starts the second-level
                    // request for that customer.
                    if (fhd_list.get(pos).value == null) {
                        fhd_text.setText("客户");
                        coalFieldId = "";
                    } else {
                        coalFieldId = fhd_list.get(pos).value;
                        fhd_text.setText(fhd_list.get(pos).label);
                        getKehuEj(coalFieldId);
                    }
                    // The receiving-place filter is cleared on any customer choice, because its
                    // options depend on the customer; shd_list is null until the new second-level
                    // list is stored.
                    shd_list = null;
                    coalFieldSubId = "";
                    shd_text.setText("收货地");
                    getListData();
                    break;
                case "mz":
                    if (mz_list.get(pos).value == null) {
                        mz_text.setText("发货地");
                        coalMineId = "";
                    } else {
                        coalMineId = mz_list.get(pos).value;
                        mz_text.setText(mz_list.get(pos).label);
                    }
                    getListData();
                    break;
                case "shd":
                    if (shd_list.get(pos).value == null) {
                        shd_text.setText("收货地");
                        coalFieldSubId = "";
                    } else {
                        coalFieldSubId = shd_list.get(pos).value;
                        shd_text.setText(shd_list.get(pos).label);
                    }
                    getListData();
                    break;
                case "zt":
                    if (zt.get(pos).value == null) {
                        dhzt_text.setText("到货状态");
                        select_status = "";
                        chaoshi = "0";
                    } else {
                        select_status = zt.get(pos).value;
                        dhzt_text.setText(zt.get(pos).label);
                        // Position 3 is the overdue entry: it sends the same daohuoFlag "0" as
                        // position 1, but sets outTimeFlag to 1.
                        if (pos==3){
                            chaoshi = "1";
                        }else{
                            chaoshi = "0";
                        }
                    }
                    getListData();
                    break;
            }
        }
    }

    private class ListDataModel {
        String id, licensn, coalMineName, coalTypeName, coalFieldName, zhuangCheDate, car_num, totalweight, dhtotalweight, jweight;
        /**
         * Rows are built only by handleData, which fills every field from the server row.
         */
        int daohuoFlag;//0未到，1已到
        /**
         * Copied from outTimeFlag; 1 together with daohuoFlag 0 shows the overdue-not-arrived
         * label.
         */
        int chaoshi;
    }
}
