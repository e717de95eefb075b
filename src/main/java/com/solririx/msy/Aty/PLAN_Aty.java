/*
 * Shows a paged list of plans fetched from the getPlanInfo endpoint, filtered by a plan type taken
 * from the launching intent's clickType and by a status tab the user picks. Each reload clears
 * datalist and calls getListData, which sends the user and yard fields, both filters and a
 * DES-encrypted row offset. GetListDataHttp appends the parsed rows, and only the reply to the
 * request held in listHttp is used. Scrolling near the end appends a null footer entry, which the
 * adapter draws as a loading row, and isloading gates the next page. Tapping a row opens a detail
 * screen chosen by clickType, and in offline login mode no request is sent.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.Tool.RecyclerItemClick;
import com.solririx.msy.Tool.Screen_popup_click;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

/**
 * 计划信息
 * */
public class PLAN_Aty extends ParentActivity implements View.OnClickListener {

    private View dhzt,rl_zxz,fhd;
    private TextView dhzt_text,fhd_text,commit_offline;
    /**
     * Set once from the launching intent. A value of 1 selects planType "1" and opens ZCDGL_Aty on
     * tap, 2 selects planType "0" and opens PCDGL_Aty, and any other value leaves planType empty.
     */
    private int clickType;
    private ProgressDialog pd;
    private LinearLayout sortLayout,sieveLayout;
    private RecyclerView list;
    private View screen;
    private DrawerLayout drawerLayout;
    /**
     * Rows shown by the adapter. A trailing null entry is the loading footer while a next page is
     * in flight, so the size minus one is the offset sent to the server.
     */
    private List<ListDataModel> datalist = new LinkedList<ListDataModel>();
    private Adapter adapter = new Adapter();
    /**
     * True while a page request is pending, and also after a page shorter than 20 rows has
     * arrived; while it is set, scrolling requests no more pages.
     */
    private boolean isloading = false;
    private HttpInterface_new listHttp;     //最后发出的列表请求, 之前的回复不再加入列表
    private RecyclerItemClick recyclerItemClick =new mItemClickListener();

    //筛选
    private String planType="",plan_status = "";
    private List<DataClass> plan_list = new LinkedList<>();
    private List<DataClass> zt = new LinkedList<>();
    private ScreenItem screenItem = new ScreenItem();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_activity);
        init();
    }

    private void init() {
        clickType = getIntent().getIntExtra("clickType", 0);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sieveLayout=(LinearLayout)findViewById(R.id.sieveLayout);
        sortLayout = (LinearLayout)findViewById(R.id.sortLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        commit_offline = (TextView)findViewById(R.id.commit_offline);
        commit_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Locked closed, so the drawer cannot be opened by a swipe gesture.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // One dialog is reused for every request, and only the reply to the current request
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        pd.setCancelable(true);

        fhd = findViewById(R.id.fhd);
        fhd.setOnClickListener(this);
        dhzt = findViewById(R.id.dhzt);
        dhzt.setOnClickListener(PLAN_Aty.this);
        rl_zxz = findViewById(R.id.rl_zxz);
        rl_zxz.setOnClickListener(this);

        fhd_text=(TextView)findViewById(R.id.fhd_text);
        dhzt_text = (TextView)findViewById(R.id.dhzt_text);

        if(clickType==1){
            planType="1";   //采购计划
        } else if (clickType == 2) {
            planType="0";   //计划类型： 0—销售计划，1—采购计划
        }

        // Starts on status "0", the same value the dhzt tab sets.
        plan_status="0";   //0.审核未派车 2.执行中 3.完成

        screen = findViewById(R.id.screen);
        list = (RecyclerView)findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        list.setAdapter(adapter);
        // Paging is only wired up online. Offline, getListData returns before sending anything, so
        // a page could never arrive to remove the footer.
        if(!Config.OFFLINE_LOGIN)
        {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    //接近列表末尾时加载下一页
                    if(!isloading&&totalCount < lastVisibleItem + 3 && totalCount>=20){
                        isloading=true;
                        // The null entry becomes the footer row and also makes getListData send
                        // the current row count as datacount. The notify is posted because
                        // RecyclerView rejects adapter changes made inside a scroll callback.
                        datalist.add(null);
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
        }
        // An empty listener still makes the view clickable, so taps on it are consumed rather than
        // passed to views behind it.
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Only fills the filter option lists. The first list load comes from onResume, which
        // Android calls after onCreate.
        getInitData();
    }

    @Override
    public void onClick(View v) {
        // Each tab sets its plan_status, marks itself with test3_bg and gives the other two
        // test_bg. Any click then drops the current rows and reloads from offset 0.
        switch (v.getId()){
            case R.id.fhd:      //完成
                plan_status = "3";
                fhd.setBackgroundResource(R.drawable.test3_bg);
                dhzt.setBackgroundResource(R.drawable.test_bg);
                rl_zxz.setBackgroundResource(R.drawable.test_bg);
                break;
            case R.id.dhzt://审核未派车
                plan_status = "0";
                fhd.setBackgroundResource(R.drawable.test_bg);
                dhzt.setBackgroundResource(R.drawable.test3_bg);
                rl_zxz.setBackgroundResource(R.drawable.test_bg);
                break;
            case R.id.rl_zxz:   //执行中
                plan_status = "2";
                fhd.setBackgroundResource(R.drawable.test_bg);
                dhzt.setBackgroundResource(R.drawable.test_bg);
                rl_zxz.setBackgroundResource(R.drawable.test3_bg);
                break;
        }
        datalist.clear();
        adapter.notifyDataSetChanged();
        getListData();
    }

    @Override
    protected void onResume() {
        // Refetches from offset 0 each time the screen comes to the foreground, including the
        // first time after onCreate and each return from a detail screen.
        datalist.clear();
        adapter.notifyDataSetChanged();
        getListData();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload for this case happens in onResume, which Android calls after
        // onActivityResult.
        if(requestCode==1 && resultCode==1){
            datalist.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void getInitData(){
        try {
            //筛选数据
            zt.add(new DataClass("销售计划","0","",""));     //: 0—销售计划，1—采购计划
            zt.add(new DataClass("采购计划","1","",""));

            //plan_status 计划状态     0.审核未派车 2.执行中 3.完成
            plan_list.add(new DataClass("审核未派车","0","",""));
            plan_list.add(new DataClass("执行中","2","",""));
            plan_list.add(new DataClass("完成","3","",""));


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getListData(){
        try {
            // Offline mode only swaps the filter bars for commit_offline and sends nothing,
            // leaving the list as it is.
            if(Config.OFFLINE_LOGIN)
            {
                sortLayout.setVisibility(View.GONE);
                sieveLayout.setVisibility(View.GONE);
                commit_offline.setVisibility(View.VISIBLE);
                return;
            }
            pd.show();
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject parm = new JsonObject();
            // datacount is the offset of the next page. With 20 rows plus the null footer the size
            // is 21, so "20" is sent. After a clear the size is 0, size minus one is -1, and "0"
            // is sent.
            parm.addProperty("datacount", datalist.size() - 1 >= 0 ? datalist.size() - 1 + "" : "0");

            // Storing the request in listHttp makes any earlier request that is still running
            // stale, and its onResult returns before touching the list.
            HttpInterface_new http = listHttp = new GetListDataHttp(this);
            http.setUrl(Config.SERVER_ADDRESS+"/appPlan/getPlanInfo");
            http.add("userId", Config.U_ID);
            http.add("yardCode", Config.HCID);
            http.add("yardId", Config.YARDID);
            http.add("planType", planType);       //计划类型： 0—销售计划，1—采购计划
            http.add("planStatus", plan_status);  //计划状态     0.审核未派车 2.执行中 3.完成
            // Only the offset is encrypted, with DESUtil under Config.INTERFACE_KEY. The filter
            // and user fields go as plain parameters.
            http.add("data", des.encrypt(parm.toString()));
            http.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("===ZCDGL_Aty:563===", "");
        }
    }

    //处理List数据
    private ListDataModel handleData(JSONObject jsonObject)throws JSONException {
        // getString throws JSONException when a key is missing, so one incomplete row stops the
        // loop in onResult, and the rows added before it stay in the list.
        ListDataModel model =new ListDataModel();
        model.planCode= jsonObject.getString("planCode");
        model.id = jsonObject.getString("id");
        model.materielName = jsonObject.getString("materielName");
        model.materielId = jsonObject.getString("materielId");
        model.mtCarteamName = jsonObject.getString("mtCarteamName");
        model.planCars = jsonObject.getString("planCars");
        model.planStartDate = jsonObject.getString("planStartDate");
        model.coalPrice = jsonObject.getString("coalPrice");
        model.mtCustomerId = jsonObject.getString("mtCustomerId");
        model.mtCustomerName = jsonObject.getString("mtCustomerName");
        model.mtSupplierId = jsonObject.getString("mtSupplierId");
        model.mtSupplierName = jsonObject.getString("mtSupplierName");
        model.contractId = jsonObject.getString("contractId");
        model.planEndDate = jsonObject.getString("planEndDate");
        model.isAllow = jsonObject.getString("isAllow");
        model.status = jsonObject.getString("status");
        return model;
    }

    private class GetListDataHttp extends HttpInterface_new{
        GetListDataHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            // Replies to superseded requests are dropped here, before the dialog is dismissed or
            // the list is changed.
            if(this!=listHttp){
                return;
            }
            pd.dismiss();
            if(data!=null){
                LogUtils.iTag("getPlanInfo--", data);
            }
            // On failure the footer is removed and isloading is cleared, so scrolling can retry
            // the same page. If no footer is present the list is left as it was.
            if(!isok){
                Toast.makeText(PLAN_Aty.this, "网络连接失败", Toast.LENGTH_LONG).show();
                if(datalist.size()!=0&&datalist.get(datalist.size()-1)==null){
                    datalist.remove(datalist.size()-1);
                    isloading=false;
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            try {
                JSONObject obj;
                // The footer is removed before parsing, so it is gone even when the reply cannot
                // be parsed.
                if(datalist.size()!=0){
                    if(datalist.get(datalist.size()-1) ==null){
                        datalist.remove(datalist.size()-1);
                    }
                }
                obj = new JSONObject(data);      //将字符串转换为对象
                // Rows are read from the "data" field, re-parsed from its string form. A missing
                // field or a value that is not an array throws JSONException.
                JSONArray jsonArray = new JSONArray(obj.get("data").toString());
                for(int i=0;i<jsonArray.length();i++){
                    datalist.add(handleData((JSONObject) jsonArray.get(i)));
                }
                // A page of 20 or more rows re-enables paging. A shorter page means there are no
                // further rows, so isloading stays true and onScrolled stops asking.
                if(jsonArray.length()>=20){
                    isloading=false;
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e1) {
                e1.printStackTrace();
                isloading=false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Row views for one plan. A click reports getLayoutPosition to recyclerItemClick, which uses
     * it as an index into datalist.
     */
    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView mc,ch,zt,mz,shdd,tv_gys,jszt,weight,zctime,endTime;
        Holder(View v){
            super(v);
            mc =(TextView)v.findViewById(R.id.mc);
            ch =(TextView)v.findViewById(R.id.ch);
            zt =(TextView)v.findViewById(R.id.zt);
            mz =(TextView)v.findViewById(R.id.mz);
            shdd =(TextView)v.findViewById(R.id.shdd);
            tv_gys =(TextView)v.findViewById(R.id.tv_gys);
            jszt =(TextView)v.findViewById(R.id.jszt);
            weight =(TextView)v.findViewById(R.id.weight);
            zctime =(TextView)v.findViewById(R.id.zctime);
            endTime =(TextView)v.findViewById(R.id.endTime);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            recyclerItemClick.itemClick(v,getLayoutPosition());
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder{
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each null entry in datalist is drawn as the recycler_footer row, and every other entry as a
     * plan_item row.
     */
    private class Adapter extends RecyclerView.Adapter{
        private static final int NORMAL=1;
        private static final int FOOTER=2;
        @Override
        public int getItemViewType(int position) {
            if(datalist.get(position)==null){
                return FOOTER;
            }
            return NORMAL;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType==FOOTER){
                return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer,parent,false));
            }
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_item,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer holders get no binding; they only show the footer layout.
            if(holder instanceof Holder){
                Holder mholder = (Holder)holder;
                ListDataModel dataModel = datalist.get(position);
                mholder.mc.setText(dataModel.planCode);        // 计划单号
                mholder.mz.setText(dataModel.materielName);
                mholder.tv_gys.setText(dataModel.mtSupplierName);
                // Status codes 0, 2 and 3 get labels. Any other code sets empty text, so a
                // recycled row shows no stale label.
                if(dataModel.status.equals("0")){
                    mholder.jszt.setText("审核未到车");
                }
                else if(dataModel.status.equals("2")){
                    mholder.jszt.setText("执行中");
                }
                else if(dataModel.status.equals("3")){
                    mholder.jszt.setText("完成");
                }
                else{
                    mholder.jszt.setText("");
                }

                try {
                    // Each date is parsed and re-formatted with one pattern. A ParseException on
                    // either date leaves both date views with their previous text.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
                    String timeStart = sdf.format(sdf.parse(dataModel.planStartDate));
                    String timeEnd = sdf.format(sdf.parse(dataModel.planEndDate));
                    mholder.zctime.setText(timeStart);
                    mholder.endTime.setText(timeEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                mholder.shdd.setText(dataModel.mtCustomerName);
            }
        }
        @Override
        public int getItemCount() {
            return datalist.size();
        }
    }

    private class mItemClickListener implements RecyclerItemClick{
        @Override
        public void itemClick(View view, int pos) {
            // A clickType of 1 sends only planId to ZCDGL_Aty. A clickType of 2 also passes the
            // row's material, customer, supplier, contract, date, car, isAllow and status fields
            // to PCDGL_Aty.
            Intent intent=new Intent();
            if(clickType==1){
                intent.setClass(PLAN_Aty.this,ZCDGL_Aty.class);
            }
            else if (clickType == 2) {
                intent.setClass(PLAN_Aty.this,PCDGL_Aty.class);
                intent.putExtra("materielId",datalist.get(pos).materielId);
                intent.putExtra("materielName",datalist.get(pos).materielName);
                intent.putExtra("coalPrice",datalist.get(pos).coalPrice);
                intent.putExtra("mtCustomerId",datalist.get(pos).mtCustomerId);
                intent.putExtra("mtCustomerName",datalist.get(pos).mtCustomerName);
                intent.putExtra("mtSupplierId",datalist.get(pos).mtSupplierId);
                intent.putExtra("mtSupplierName",datalist.get(pos).mtSupplierName);
                intent.putExtra("contractId",datalist.get(pos).contractId);
                intent.putExtra("planStartDate",datalist.get(pos).planStartDate);
                intent.putExtra("planEndDate",datalist.get(pos).planEndDate);
                intent.putExtra("isAllow",datalist.get(pos).isAllow);
                intent.putExtra("planCars",datalist.get(pos).planCars);
                intent.putExtra("status",datalist.get(pos).status);

            }
            // The extra named planId carries the row's planCode, not its id field.
            intent.putExtra("planId",datalist.get(pos).planCode);
            startActivity(intent);
        }
    }


    /**筛选数据*/
    private class ScreenItem implements Screen_popup_click {
        @Override
        public void itemclick(String data, int pos) {
            // Clears the list first, then updates the filter named by data. "zt" sets planType and
            // "fhd" sets plan_status from the chosen entry, and a null value resets the label and
            // sends an empty filter. Any other key clears the list without reloading.
            datalist.clear();
            adapter.notifyDataSetChanged();
            switch (data) {
                case "zt":
                    if(zt.get(pos).value==null){
                        dhzt_text.setText("计划类型");
                        planType = "";
                    }
                    else {
                        planType = zt.get(pos).value;
                        dhzt_text.setText(zt.get(pos).label);
                    }
                    getListData();
                    break;
                case "fhd":
                    if(plan_list.get(pos).value==null){
                        fhd_text.setText("计划状态");
                        plan_status = "";
                    }
                    else {

                        plan_status = plan_list.get(pos).value;
                        fhd_text.setText(plan_list.get(pos).label);
                    }
                    getListData();
                    break;
            }
        }
    }

    /**
     * One plan row as filled by handleData. Every field holds the string that getString returned,
     * including codes such as status.
     */
    private class ListDataModel implements Serializable{
        String planCode;             //计划单号
        String id;
        String materielName;         //物料名
        String materielId;           //物料Id
        String mtCarteamName;
        String planCars;             //计划车
        String planStartDate;        //计划开始时间
        String coalPrice;            //煤价
        String mtCustomerId;         //客户Id
        String mtCustomerName;       //客户名
        String mtSupplierId;
        String mtSupplierName;       //供应商名
        String contractId;           //合同Id
        String planEndDate;          //计划结束时间
        String isAllow;
        String status;               //计划状态 0.审核未到车 2.执行中 3.完成
    }
}
