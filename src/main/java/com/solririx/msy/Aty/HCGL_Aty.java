/*
 * Lists yards to pick from, loading pages from the server and keeping a local SQLite copy that is
 * used instead in offline mode. Online, each request sends the current row count as an offset,
 * InitDataHttp appends the parsed page to hc_list and writes it to the hcdata table, and the
 * scroll listener asks for the next page near the list's end. A null entry in hc_list stands for
 * the loading footer, which the adapter renders with its own view type and onResult removes.
 * Tapping a row stores the yard in Config and opens a screen chosen by planStatus and clickType.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.Tool.RecyclerItemClick;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

// 选择货场界面
public class HCGL_Aty extends ParentActivity implements View.OnClickListener {
    private RecyclerView list;

    /**
     * From the launching intent: 1 and 2 choose both the title and the screen opened for a yard
     * without a plan; any other value keeps the layout's title.
     */
    private int clickType;
    private TextView tv_name;

    private RecyclerItemClick recyclerItemClick = new mItemClickListener();
    private Adapter adapter = new Adapter();

    /**
     * Blocks overlapping page requests; it stays true after a page shorter than 20 rows, which
     * stops further loading on this screen.
     */
    private boolean isloading = false;

    /**
     * The adapter reads this field on every call, so replacing the list in offline mode needs no
     * new adapter.
     */
    private List<DataClass> hc_list = new ArrayList<>();
    private SQLiteDatabase db;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hcgl_activity);
        // The table uses id as primary key, so each yard has at most one cached row.
        db = SQLiteDatabase.openOrCreateDatabase(getApplicationInfo().dataDir + "/zydb", null);
        db.execSQL("create table if not exists hcdata(id varchar(50) primary key , code varchar(50) , label varchar(255) , planStatus varchar(5));");
        // Runs before init attaches the adapter; offline, the list is already filled from the
        // table at first layout, while online the rows arrive later through InitDataHttp.
        getInitData();
        init();
    }


    private void init() {
        list = (RecyclerView) findViewById(R.id.hcList);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);

        tv_name=(TextView) findViewById(R.id.tv_name);
        clickType = getIntent().getIntExtra("clickType",0);
        if (clickType == 1){
            tv_name.setText("送货地列表");
        }else if (clickType == 2){
            tv_name.setText("提货地列表");
        }

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Loads when the last visible row is within two of the end, for example 20 items
                // with row 18 visible gives 20 < 21. Fewer than 20 items means the first page was
                // already short, so there is nothing more to fetch.
                if (!isloading && (totalCount < lastVisibleItem + 3)) {
                    if (totalCount < 20) {
                        return;
                    }
                    isloading = true;
                    // The null entry becomes the footer row; the notify is posted because
                    // RecyclerView does not allow adapter changes from inside a scroll callback.
                    hc_list.add(null);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // 访问数据,加载更多
                    getInitData();
                }
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onClick(View view) {

    }


    // 获取货场列表
    private void getInitData() {
        // Offline, the whole list is rebuilt from the cached table in insertion (rowid) order,
        // with no paging and no network call.
        if (Config.OFFLINE_LOGIN) {
            hc_list = new ArrayList<>();
            Cursor cursor = db.query("hcdata", new String[]{"label,code,id,planStatus"}, null, null, null, null, "rowid");
            while (cursor.moveToNext()) {
                hc_list.add(new DataClass(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
            cursor.close();
            return;
        }
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            InitDataHttp initDataHttp = new InitDataHttp(this);
            jsonObject.addProperty("modulType", "1");
            jsonObject.addProperty("userId", Config.U_ID);
            // The offset excludes the footer entry added before loading: 20 rows plus the footer
            // send "20", and an empty first request sends "0".
            jsonObject.addProperty("datacount", hc_list.size() - 1 >= 0 ? hc_list.size() - 1 + "" : "0");
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private class InitDataHttp extends HttpInterface_new{

        public InitDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/yard/getYardList");
        }

        @Override
        public void onResult(String data, boolean isok) {
            // The footer is removed on every outcome, so only data rows remain before new ones are
            // added.
            if (hc_list.size() != 0 && hc_list.get(hc_list.size() - 1) == null) {
                hc_list.remove(hc_list.size() - 1);
                adapter.notifyDataSetChanged();
            }
            List<DataClass> list = isok ? handleItemData(data) : null;
            if (list == null) {
                Toast.makeText(HCGL_Aty.this, R.string.neterror, Toast.LENGTH_LONG).show();
                // Clearing the flag after a failure lets the next scroll retry the same page.
                isloading = false;
                return;
            }
            // An empty list means this is the first page, so the cache is cleared and then rebuilt
            // page by page alongside hc_list.
            if (hc_list.isEmpty()) {
                db.delete("hcdata", null, null);
            }
            hc_list.addAll(list);
            for (DataClass yard : list) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", yard.id);
                contentValues.put("code", yard.value);
                contentValues.put("label", yard.label);
                contentValues.put("planStatus", yard.planStatus);
                // SQLiteDatabase.insert returns -1 rather than throwing when the id already
                // exists, so such a row is skipped in the cache but still appended to hc_list.
                db.insert("hcdata", null, contentValues);
            }
            // A page of 20 or more may have more behind it; a shorter one, for example 7 rows,
            // leaves isloading true so scrolling sends no more requests.
            if (list.size() >= 20) {
                isloading = false;
            }
            adapter.notifyDataSetChanged();

        }

        /**
         * Expects an object whose data array holds items with name, code, id and planStatus,
         * mapped to label, value, id and planStatus; any missing key or wrong shape returns null,
         * which onResult reports as a network error.
         */
        private List<DataClass> handleItemData(String str){
            List<DataClass> list = new LinkedList<>();
           try{
               JSONObject jsonObject = new JSONObject(str);
               JSONArray jsonArray =jsonObject.getJSONArray("data");
               for (int i = 0; i < jsonArray.length(); i++) {
                   JSONObject object = (JSONObject) jsonArray.get(i);
                   list.add(new DataClass(object.getString("name"), object.getString("code"),object.getString("id"),object.getString("planStatus")));
               }
           }catch (JSONException e){
               e.printStackTrace();
               return null;
           }
            return list;
        }
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mc;

        Holder(View itemView) {
            super(itemView);
            mc = (TextView) itemView.findViewById(R.id.tv_list_item);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            recyclerItemClick.itemClick(v, getLayoutPosition());
        }
    }

    //footer
    private class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }


    private class Adapter extends RecyclerView.Adapter {
        private static final int NORMAL = 1;
        private static final int FOOTER = 2;

        @Override
        public int getItemViewType(int position) {
            // A null entry is the only footer marker; every other entry is a normal text row.
            return hc_list.get(position) == null ? FOOTER : NORMAL;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == FOOTER) {
                return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer, parent, false));
            } else {
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_text, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof Holder) {
                Holder mholder = (Holder) holder;
                DataClass dataModel = hc_list.get(position);
                mholder.mc.setText(dataModel.label);
            }
        }

        @Override
        public int getItemCount() {
            return hc_list.size();
        }
    }

    // 点击货场事件
    private class mItemClickListener implements RecyclerItemClick {
        @Override
        public void itemClick(View view, int pos) {
            // The chosen yard's code, name and id go into static Config fields, which keep them
            // after this screen starts the next one.
            Config.HCID = hc_list.get(pos).value;
            Config.HCNAME = hc_list.get(pos).label;
            Config.YARDID= hc_list.get(pos).id;

            Intent intent=new Intent();
            // Only the exact string "0" counts as no plan; any other value, including null, opens
            // PLAN_Aty with clickType passed on.
            if ("0".equals(hc_list.get(pos).planStatus)){
                // 没有计划
                if (clickType == 1){
                    intent.setClass(HCGL_Aty.this, ZCDGL_Aty.class);
                }else if (clickType == 2){
                    intent.setClass(HCGL_Aty.this, PCDGL_Aty.class);
                }
            }else {
                // 计划状态 直接请求到计划
                intent.setClass(HCGL_Aty.this, PLAN_Aty.class).putExtra("clickType",clickType);
            }

            startActivity(intent);
        }
    }
}
