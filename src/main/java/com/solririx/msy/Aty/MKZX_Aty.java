/*
 * Shows a paged, filterable and sortable list of coal loading records from the server, with a
 * header giving vehicle count, total weight and today's entries. init wires the views and calls
 * getInitData, whose three requests fill the shipper, receiver and coal-type filter lists.
 * onResume clears the list and calls getListData, which DES-encrypts every current filter and sort
 * field and posts them. GetListDataHttp appends the parsed rows to datalist, which the Adapter
 * binds and extends by calling getListData again on scroll. ScreenItem, the sort headers and the
 * Screen_Aty result all change the shared filter fields and clear datalist before the next load.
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
import android.view.View;
import android.widget.Button;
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
import com.solririx.msy.Tool.RecyclerViewAdapter;
import com.solririx.msy.Tool.Screen_popup_click;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

/**
 * Serves as the click listener for the filter headers, sort headers, direction buttons and
 * sx_layout; the close button, commit_offline and screen use their own anonymous listeners.
 */
public class MKZX_Aty extends ParentActivity implements View.OnClickListener {
    private DrawerLayout drawerLayout;
    private View fhd, shd, mz, dhzt,screen,sx_layout;
    private View fhd_px, cd_px, mz_px;
    private TextView commit_offline;
    private ImageView fhd_px_img, cd_px_img, mz_px_img;
    private TextView fhd_text, shd_text, mz_text, dhzt_text,carnum,weight,lrcount;

    private RecyclerView list;
    private RecyclerViewAdapter adapter;
    private ProgressDialog pd;
    private Intent data;
    private LinearLayout sortLayout,sieveLayout;

    /**
     * Set by db_chuku (0) or db_ruku (1); it is not sent to the server and only decides which
     * screen an unarrived row opens.
     */
    private int type=0;//0出库 1入库
    private Button db_chuku,db_ruku;

    /**
     * 接口数据
     */
    private List<ListDataModel> datalist = new LinkedList<>();
    private boolean isloading = false;
    /**
     * Shared by every Holder, so all row taps reach mItemClickListener with the tapped position.
     */
    private RecyclerItemClick recyclerItemClick=new mItemClickListener();

    /**
     * Only zt is initialised here; the other three stay null until their InitDataHttp response
     * arrives, which is why onClick checks them for null before opening a popup.
     */
    private List<DataClass> fhd_list, shd_list, mz_list, zt = new LinkedList<>();
    private ScreenItem screenItem = new ScreenItem();
    /**
     * Indexed by a sort column's counter, which cycles 0, 1, 2 through the modulo-3 step in
     * onClick.
     */
    private int[] item = {R.drawable.sort, R.drawable.sort_up, R.drawable.sort_down};
    /**
     * At most one counter is non-zero at a time, because resetImage zeroes all of them before the
     * clicked one is set.
     */
    private int fhd_px_num = 0, cd_px_num = 0, mz_px_num = 0;
    /**
     * Sort code sent to the server: "0" for none, "1"/"2" from fhd_px, "3"/"4" from cd_px, "5"/"6"
     * from mz_px.
     */
    private String sort = "0";
    /**
     * Filter values copied into each list request by getListData; the popups set coalMineId,
     * coalFieldId and coaltypeid, and their 无 entry resets them to empty strings.
     */
    private String coalMineId = "";
    private String coalMineIdEj = "";
    private String carTeamId = "";
    private String paichedh = "";
    private String coaltypeid = "";
    private String coalFieldId = "";
    private String search_keyword = "";
    private String select_status = "";
    private String search_sdate = "";
    private String search_edate = "";
    private String carno = "";
    private String jigouId = "";
    /**
     * Sent as outTimeFlag; it becomes "1" only when the fourth status entry is picked, since that
     * entry shares the value "0" with 未到货.
     */
    private String chaoshi="0";//是否超时
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkzx_activity);
        // The first list load comes from onResume, which runs after onCreate, not from init.
        init();
    }

    private void init() {

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sieveLayout=(LinearLayout)findViewById(R.id.sieveLayout);
        sortLayout=(LinearLayout)findViewById(R.id.sortLayout);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        commit_offline = (TextView) findViewById(R.id.commit_offline);
        commit_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLoginInfo();
            }
        });
        // Locked closed so the drawer cannot be swiped open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        sx_layout = findViewById(R.id.sx_layout);
        sx_layout.setOnClickListener(this);

        // One dialog shared by list loads and the login check; each response handler dismisses it,
        // and it cannot be cancelled by the user meanwhile.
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

        fhd_px_img = (ImageView) findViewById(R.id.fhd_px_img);
        cd_px_img = (ImageView) findViewById(R.id.cd_px_img);
        mz_px_img = (ImageView) findViewById(R.id.mz_px_img);

        fhd_text = (TextView) findViewById(R.id.fhd_text);
        shd_text = (TextView) findViewById(R.id.shd_text);
        mz_text = (TextView) findViewById(R.id.mz_text);
        dhzt_text = (TextView) findViewById(R.id.dhzt_text);

        // The label and select_status "0" match, so the first list request carries daohuoFlag "0".
        dhzt_text.setText("未到货");//出库界面默认显示未到货
        select_status="0";

        screen=findViewById(R.id.screen);

        carnum=(TextView)findViewById(R.id.carnum);
        weight=(TextView)findViewById(R.id.weight);
        lrcount=(TextView)findViewById(R.id.lrcount);

        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The page size of 20 matches the threshold in GetListDataHttp that re-enables loading
        // after a full page.
        adapter = new Adapter(R.layout.zcdgl_item5, Holder.class, datalist, this, 20);
        list.setAdapter(adapter);
        // Scrolling is watched by the adapter's own listener; the onScrollCallBack override below
        // fetches more rows.
        list.addOnScrollListener(adapter.new onScrollListener());

        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MKZX_Aty.this,MKZXLR_Aty.class));
            }
        });

        db_chuku=(Button)findViewById(R.id.db_chuku);
        db_ruku=(Button)findViewById(R.id.db_ruku);
        db_chuku.setOnClickListener(this);
        db_ruku.setOnClickListener(this);
        // getInitData runs once; in offline login it sends nothing and leaves zt empty.
        getInitData();
        // Highlights db_chuku to match the default type 0.
        selected(db_chuku);
    }

    /**
     * Gives the passed button the selected background and white text and the other the plain
     * background and black text; a button that is neither leaves both unselected.
     */
    private void selected(Button btn){
        Button[] allbtn={db_chuku,db_ruku};
        for(int i=0;i<allbtn.length;i++){
            if(allbtn[i]==btn){
                allbtn[i].setBackgroundResource(R.drawable.select_button_bg);
                allbtn[i].setTextColor(ContextCompat.getColor(this,R.color.white));
            }else{
                allbtn[i].setBackgroundResource(R.drawable.test_bg);
                allbtn[i].setTextColor(ContextCompat.getColor(this,R.color.black));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fhd:
                // fhd_list is null until the ghfmc response arrives, so a tap before then, after a
                // failed request or offline does nothing.
                if (fhd_list != null) {
                    Mpopup mpopup = new Mpopup(this);
                    mpopup.setTitle("筛选发货地");
                    mpopup.setType("fhd");
                    mpopup.setData(fhd_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                }
                break;
            case R.id.shd:
                if (shd_list != null) {
                    Mpopup mpopup = new Mpopup(this);
                    mpopup.setTitle("筛选收货地");
                    mpopup.setType("shd");
                    mpopup.setData(shd_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                }
                break;
            case R.id.mz:
                if (mz_list != null) {
                    Mpopup mpopup = new Mpopup(this);
                    mpopup.setTitle("筛选煤种");
                    mpopup.setType("mz");
                    mpopup.setData(mz_list);
                    mpopup.setClick(screenItem);
                    mpopup.showPopupWindow();
                }
                break;
            case R.id.dhzt:
                // zt is filled locally, so there is no null check; offline it holds no entries.
                Mpopup mpopup = new Mpopup(this);
                mpopup.setTitle("状态选择");
                mpopup.setType("zt");
                mpopup.setData(zt);
                mpopup.setClick(screenItem);
                mpopup.showPopupWindow();
                break;
            case R.id.fhd_px:
                // The next state is computed before resetImage zeroes every counter; e.g.
                // fhd_px_num 1 gives 2, all counters go to 0, then fhd_px_num becomes 2 with icon
                // item[2] and sort "2". A further tap gives (2+1)%3 = 0, back to no sort.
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
                }
                // Clearing first makes getListData send datacount "0", so the first page in the
                // new order is fetched.
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.mz_px:
                // Same cycle as fhd_px, mapped to sort codes "5" and "6".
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
                }
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;
            case R.id.cd_px:
                // Same cycle, mapped to sort codes "3" and "4".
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
                }
                datalist.clear();
                adapter.notifyDataSetChanged();
                getListData();
                break;

            case R.id.db_chuku:
                // Only changes which screen unarrived rows open; the list is not reloaded.
                type=0;
                selected(db_chuku);
                break;

            case R.id.db_ruku:
                type=1;
                selected(db_ruku);
                break;

            case R.id.sx_layout:
                // Request code 1 is matched in onActivityResult, which also requires result code
                // 1.
                startActivityForResult(new Intent(MKZX_Aty.this,Screen_Aty.class),1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Reloads from the first page each time the screen returns to the foreground, including
        // after Screen_Aty and the detail screens.
        datalist.clear();
        adapter.notifyDataSetChanged();
        getListData();
        super.onResume();
    }

    /**
     * Returns all three counters and icons to state 0 so only the clicked column shows a
     * direction.
     */
    private void resetImage() {
        mz_px_num = 0;
        cd_px_num = 0;
        fhd_px_num = 0;
        fhd_px_img.setImageResource(item[fhd_px_num]);
        cd_px_img.setImageResource(item[cd_px_num]);
        mz_px_img.setImageResource(item[mz_px_num]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result leaves the filters unchanged. The list is cleared here and reloaded by
        // onResume, which runs after this callback.
        if(requestCode==1 && resultCode==1){
            datalist.clear();
            adapter.notifyDataSetChanged();

            carTeamId=data.getStringExtra("carTeamId");
            paichedh=data.getStringExtra("paichedh");
            search_keyword=data.getStringExtra("search_keyword");
            search_sdate=data.getStringExtra("search_sdate");
            search_edate=data.getStringExtra("search_edate");
            carno=data.getStringExtra("carno");
            // The receiver unit comes back under the key shdw and is sent as shUnitId.
            jigouId=data.getStringExtra("shdw");
        }
    }

    private class mItemClickListener implements RecyclerItemClick {
        @Override
        public void itemClick(View view, int pos) {
            // In offline login rows cannot be opened.
            if (Config.OFFLINE_LOGIN) {
                return;
            }
            Intent intent = new Intent();
            ListDataModel itemdata=datalist.get(pos);
            // Arrived rows open MKZXinfo2_Aty whatever the direction; unarrived rows open
            // MKZXBJ_Aty for type 0 and MKZXinfo_Aty for type 1, and each gets the row id under
            // the key id.
            if(itemdata.daohuoFlag==1){//已到货情况
               intent.setClass(MKZX_Aty.this, MKZXinfo2_Aty.class);
            }else{
                if(type==0){
                    intent.setClass(MKZX_Aty.this, MKZXBJ_Aty.class);
                }else{
                    intent.setClass(MKZX_Aty.this, MKZXinfo_Aty.class);
                }
            }
            intent.putExtra("id",datalist.get(pos).id);
            startActivity(intent);
        }
    }

    /**
     * 获取筛选数据
     */
    private void getInitData() {
        try {
            // The cipher is built before the offline check; a failure building it or encrypting is
            // caught below and only logged.
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            InitDataHttp initDataHttp;
            JsonObject jsonObject;
            if (Config.OFFLINE_LOGIN) {
                return;
            }
            // Each request needs its own InitDataHttp because setType stores the kind on the
            // instance and onResult uses it to choose which list to fill.
            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("ghfmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "1");
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("khmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "7");
            jsonObject.addProperty("pid", "0");
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(this);
            jsonObject = new JsonObject();
            initDataHttp.setType("mzmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "3");
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            // Built locally: 无 has a null value that clears the filter, and 超时未到货 reuses "0" and
            // is told apart by its position 3 in ScreenItem.
            zt.add(new DataClass("无", null, "", ""));
            zt.add(new DataClass("未到货", "0", "", ""));
            zt.add(new DataClass("已到货", "1", "", ""));
            zt.add(new DataClass("超时未到货", "0", "", ""));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MKZX_Aty:454","煤矿直销接口数据加密异常!");
        }
    }

    /**
     * 请求数据
     */
    private void getListData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            // Dismissed in GetListDataHttp.onResult once the reply comes back.
            pd.show();
            HttpInterface_new httpInterface = new GetListDataHttp(this);
            httpInterface.setUrl(Config.SERVER_ADDRESS+"/coaltrans/zcd");
            httpInterface.add("rkType", "4");
            httpInterface.add("userid", Config.U_ID);
            jsonObject.addProperty("funMenuId", "coal_qy_zx");
            jsonObject.addProperty("operType", "4");
            jsonObject.addProperty("coalMineId", coalMineId);
            jsonObject.addProperty("coalMineIdEj", coalMineIdEj);
            jsonObject.addProperty("carTeamId", carTeamId);
            jsonObject.addProperty("paichedh", paichedh);
            jsonObject.addProperty("coalTypeId", coaltypeid);
            jsonObject.addProperty("coalFieldId", coalFieldId);
            jsonObject.addProperty("daohuoFlag", select_status);
            jsonObject.addProperty("beginZhuangCheDate", search_sdate);
            jsonObject.addProperty("endZhuangCheDate", search_edate);
            jsonObject.addProperty("usercode",Config.U_CODE);
            jsonObject.addProperty("sort", sort);
            jsonObject.addProperty("outTimeFlag",chaoshi);
            jsonObject.addProperty("licensn",carno);
            jsonObject.addProperty("shUnitId",jigouId);
            // Counts rows already held, excluding one trailing entry when present; e.g. 20 rows
            // plus a null loading placeholder give size 21 and "20", while an empty list gives -1,
            // clamped to "0".
            jsonObject.addProperty("datacount", String.valueOf(datalist.size() - 1 < 0 ? 0 : datalist.size() - 1));
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            // Only the filter payload is DES-encrypted; rkType and userid are sent as plain
            // parameters.
            httpInterface.add("data", des.encrypt(jsonObject.toString()));
            httpInterface.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored user code and password to /mobileLogin; the reply only yields a toast on
     * network failure, a non-zero status or a parse error.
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
     * getString and getInt throw JSONException on a missing key, which stops the whole page in
     * GetListDataHttp. car_num, totalweight and lrcount are read for every row, but only row 0's
     * values reach the header.
     */
    private ListDataModel handleData(JSONObject jsonObject) throws JSONException {
        ListDataModel listDataModel = new ListDataModel();
        listDataModel.jweight = jsonObject.getString("jweight");
        listDataModel.id = jsonObject.getString("id");
        listDataModel.licensn = jsonObject.getString("licensn");
        listDataModel.coalMineName = jsonObject.getString("coalMineName");
        listDataModel.daohuoFlag = jsonObject.getInt("daohuoFlag");
        listDataModel.coalTypeName = jsonObject.getString("coalTypeName");
        listDataModel.coalFieldName = jsonObject.getString("coalFieldName");
        listDataModel.zhuangCheDate = jsonObject.getString("zhuangCheDate");
        listDataModel.car_num = jsonObject.getString("car_num");
        listDataModel.totalweight = jsonObject.getString("totalweight");
        listDataModel.chaoshi=jsonObject.getInt("outTimeFlag");
        listDataModel.lrcount=jsonObject.getString("lrcount");
        return listDataModel;
    }

    private class CheckLoginInfo extends HttpInterface_new {

        public CheckLoginInfo(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            if (!isok) {
                Toast.makeText(MKZX_Aty.this, R.string.neterror, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Status 0 is treated as success and shows nothing.
                if (jsonObject.getInt("status") != 0) {
                    Toast.makeText(MKZX_Aty.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(MKZX_Aty.this, "数据解析异常", Toast.LENGTH_LONG).show();
            }
        }
    }

    class Adapter extends RecyclerViewAdapter {
        public Adapter(int id, Class holderClass, List datalist, Object outClass, int datacount) {
            super(id, holderClass, datalist, outClass, datacount);
        }

        @Override
        public void BindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder mholder = (Holder) holder;
            ListDataModel dataModel = datalist.get(position);
            mholder.mc.setText(dataModel.coalMineName);
            mholder.ch.setText("车号:" + dataModel.licensn);
            mholder.weight.setText(dataModel.jweight + "吨");
            mholder.mz.setText(dataModel.coalTypeName);
            mholder.zctime.setText(dataModel.zhuangCheDate);
            mholder.shdd.setText(dataModel.coalFieldName);
            // daohuoFlag 0 splits on outTimeFlag, 1 giving 超时未到 and anything else 未到; flag 1 gives
            // 已到, and other values leave the text as it is.
            if(dataModel.daohuoFlag==0){
                if(dataModel.chaoshi==1){
                    mholder.zt.setText("超时未到");
                }else{
                    mholder.zt.setText("未到");
                }
            }else if(dataModel.daohuoFlag==1){
                mholder.zt.setText("已到");
            }
        }

        @Override
        public void onScrollCallBack() {
            getListData();
        }
    }

    /**
     * Holds the row views of zcdgl_item5 and is passed as Holder.class to the base adapter.
     */
    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mc, ch, zt, mz, shdd,weight,zctime;

        Holder(View itemView) {
            super(itemView);
            mc = (TextView) itemView.findViewById(R.id.mc);
            ch = (TextView) itemView.findViewById(R.id.ch);
            zt = (TextView) itemView.findViewById(R.id.zt);
            mz = (TextView) itemView.findViewById(R.id.mz);
            shdd = (TextView) itemView.findViewById(R.id.shdd);
            weight=(TextView)itemView.findViewById(R.id.weight);
            zctime=(TextView)itemView.findViewById(R.id.zctime);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position is used directly as an index into datalist in itemClick.
            recyclerItemClick.itemClick(v,getLayoutPosition());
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
                // A trailing null in datalist is taken as the loading placeholder; on failure it
                // is removed and the loading flag cleared so a later scroll can retry.
                if (datalist.size() != 0 && datalist.get(datalist.size() - 1) == null) {
                    datalist.remove(datalist.size() - 1);
                    adapter.setIsloading(false);
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(MKZX_Aty.this, "网络连接失败", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Drops the placeholder before appending so new rows follow the real ones.
                if (datalist.size() != 0 && datalist.get(datalist.size() - 1) == null) {
                    datalist.remove(datalist.size() - 1);
                }
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    datalist.add(handleData((JSONObject) jsonArray.get(i)));
                }

                //设置顶部数据
                if(datalist.size()!=0){
                    // Header totals come only from row 0; with no rows at all, zeros are shown.
                    carnum.setText(datalist.get(0).car_num+"车");
                    weight.setText(datalist.get(0).totalweight+"吨");
                    lrcount.setText("今日录入"+datalist.get(0).lrcount+"条");
                }else{
                    carnum.setText("0车");
                    weight.setText("0吨");
                    lrcount.setText("今日录入0条");
                }

                // A page of 20 or more re-enables loading for the next scroll; a shorter page
                // leaves the flag as the adapter set it.
                if (jsonArray.length() >= 20) {
                    adapter.setIsloading(false);
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // Rows added before the bad item stay in datalist, the header is not updated and
                // loading is re-enabled.
                e.printStackTrace();
                adapter.setIsloading(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Receives popup choices keyed by the type string given to Mpopup.setType; every choice clears
     * datalist and reloads from the first page.
     */
    private class ScreenItem implements Screen_popup_click {

        @Override
        public void itemclick(String type, int pos) {
            datalist.clear();
            adapter.notifyDataSetChanged();
            switch (type) {
                case "fhd":
                    // A null value marks the 无 entry, which restores the header label and clears
                    // the filter id.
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
                    if (zt.get(pos).value == null) {
                        dhzt_text.setText("到货状态");
                        select_status = "";
                        chaoshi="0";
                    } else {
                        select_status = zt.get(pos).value;
                        dhzt_text.setText(zt.get(pos).label);
                        // Position 3 is 超时未到货; its value "0" equals 未到货, so the position alone
                        // sets outTimeFlag.
                        if(pos==3){
                            chaoshi="1";
                        }else{
                            chaoshi="0";
                        }
                    }
                    getListData();
                    break;
            }
        }
    }


    /**
     * The URL is fixed in the constructor; callers set only the kind through setType and the
     * parameters.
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
            // On failure the matching list stays null, so its filter header still does nothing
            // when tapped.
            if (isok) {
                List<DataClass> list = handleItemData(data);
                switch (methodType) {
                    case "ghfmc"://供货方
                        fhd_list = list;
                        break;
                    case "khmc"://客户
                        shd_list = list;
                        break;
                    case "mzmc"://煤种
                        mz_list = list;
                        break;
                }
            }
        }

        /**
         * Always starts with 无 (null value) so a filter can be cleared; if parsing fails partway,
         * the entries read so far are returned, so the list is never empty.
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
     * chaoshi holds outTimeFlag and daohuoFlag the arrival flag; both are ints compared with 0 and
     * 1 when a row is bound or opened.
     */
    private class ListDataModel {
        int chaoshi;
        String id;
        String licensn;
        String coalMineName;
        int daohuoFlag;
        String coalTypeName;
        String coalFieldName;
        String zhuangCheDate;
        String jweight;
        String car_num, totalweight,lrcount;
    }
}
