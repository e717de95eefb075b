/*
 * Shows a pull-to-refresh, paged list of materiel items loaded by MaterielListPresenter, with a
 * search box, an add button and tap-to-edit rows. init wires the views, attaches this view to the
 * presenter, hands the presenter's list to ListAdapter and starts the first load. Later loads come
 * from pull-down (refreshData), scrolling (loadData), and a search or a returning editor
 * (initData). The search keyword waits in a field until setListDataParam packs it into
 * DES-encrypted JSON. The add button and row taps both open MaterielAddAty for a result, and
 * result code 100 or 101 triggers a reload.
 */
package com.solririx.msy.Aty.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.solririx.msy.Aty.adjustPrice.view.ListAtyView;
import com.solririx.msy.Aty.base.data.MainListData;
import com.solririx.msy.Aty.base.presenter.MaterielListPresenter;
import com.solririx.msy.Config;
import com.solririx.msy.R;
import com.solririx.msy.Tool.RecyclerAdapter;
import com.solririx.msy.Tool.RecyclerItemClick;

import java.util.Map;

import utills.DESUtil;

public class MaterielListAty extends ListAtyView<MaterielListPresenter> implements View.OnClickListener {
    /**
     * Shared by every Holder, which passes it the tapped view and its layout position.
     */
    private RecyclerItemClick recyclerItemClick = new mItemClickListener();
    private TextView titleTv;
    private View addBtn;

    /**
     * Last text submitted with the search button; it is null until the first search and is sent
     * only when non-empty.
     */
    private String keyword = null;
    private EditText searchTv = null;
    private ImageView searchBtn = null;
    @Override
    protected int getLayoutResource() {
        return R.layout.custoemr_list_activity;
    }

    @Override
    protected RecyclerAdapter getAdapter() {
        return new ListAdapter();
    }

    @Override
    public MaterielListPresenter initPresenter() {
        return new MaterielListPresenter();
    }

    private PullToRefreshRecyclerView pullToRefreshRV;
    private RecyclerView recyclerView;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Done before getListData and initData are called further down.
        presenter.attachView(this);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("物料管理");

        searchTv=((EditText) findViewById(R.id.searchTv));
        searchBtn =((ImageView)findViewById(R.id.search_btn));
        searchBtn.setOnClickListener(this);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        addBtn = findViewById(R.id.addBtn);
        addBtn.setOnClickListener(this);

        pullToRefreshRV = (PullToRefreshRecyclerView) findViewById(R.id.list);
        // The RecyclerView inside the pull-to-refresh wrapper; the adapter, layout manager and
        // divider below are all set on this inner view.
        recyclerView = pullToRefreshRV.getRefreshableView();
        pullToRefreshRV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // refreshComplet later ends the pull-down spinner through onRefreshComplete.
                presenter.refreshData();
            }
        });
        // The adapter gets the presenter's own list, the same list mItemClickListener indexes by
        // position, and 20 as the page row count; onScrollCallBack passes paging to the presenter.
        adapter.setData(presenter.getListData()).setLayout(R.layout.customer_list_item)
                .attachView(recyclerView)
                .usePageRows(recyclerView, 20);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        // First load; keyword is still null here, so setListDataParam adds no data field.
        presenter.initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is tested, not the request code, so the add launch (100) and the edit
        // launch (101) both reload when the child returns 100 or 101; a cancelled child returns
        // neither and leaves the list as it is.
        if(resultCode == 100 || resultCode == 101){
            presenter.initData();
        }
    }

    @Override
    public void setListDataParam(Map<String, String> fieldMap) {
        //组装接口需要的json,然后加密
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            // A null or empty keyword leaves fieldMap untouched, so a cleared search box sends no
            // name filter; for keyword "bolt" the encrypted text is
            // {"name":"bolt","dataBaseName":...}.
            if(keyword!=null&&!"".equals(keyword)){
                jsonObject.addProperty("name", keyword);
                jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
                fieldMap.put("data", des.encrypt(jsonObject.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("========物料加密失败=======", "物料加密失败");
        }
    }

    @Override
    public void refreshComplet() {
        pullToRefreshRV.onRefreshComplete();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addBtn:
                Intent intent = new Intent(this, MaterielAddAty.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.search_btn:
                // The keyword is captured only here, not on each keystroke, and initData then
                // reloads the list with it.
                keyword= searchTv.getText().toString();
                Log.i("tag", "onClick: "+keyword);
                presenter.initData();
                break;
        }
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameValueTv,codeValueTv,stateTv;

        Holder(View itemView) {
            super(itemView);

            nameValueTv= (TextView)itemView.findViewById(R.id.nameValueTv);
            codeValueTv= (TextView)itemView.findViewById(R.id.codeValueTv);
            stateTv= (TextView)itemView.findViewById(R.id.stateTv);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row's current position in the layout, used as the index
            // into the presenter's list.
            recyclerItemClick.itemClick(view, getLayoutPosition());
        }
    }

    public class ListAdapter extends RecyclerAdapter<Holder, MainListData.ItemData> {

        @Override
        public void BindViewHolder(Holder holder, MainListData.ItemData itemData, int position) {
            if (holder instanceof Holder) {
                ((Holder) holder).nameValueTv.setText(itemData.getName());
                ((Holder) holder).codeValueTv.setText(itemData.getCode());

                // State "0" shows the enabled label; any other value, null included, shows the
                // disabled label.
                if("0".equals(itemData.getState())){
                    ((Holder) holder).stateTv.setText("启用");
                }else{
                    ((Holder) holder).stateTv.setText("禁用");
                }
            }
        }

        @Override
        public Holder getHolder(View view) {
            return new Holder(view);
        }

        @Override
        public void onScrollCallBack() {
            // Scroll hook of RecyclerAdapter; loading further rows is left to the presenter's
            // loadData.
            presenter.loadData();
        }
    }

    private class mItemClickListener implements RecyclerItemClick {
        @Override
        public void itemClick(View view, int pos) {
            // With offline login, rows are read-only and taps do nothing.
            if (Config.OFFLINE_LOGIN) {
                return;
            }
            Intent intent = new Intent(MaterielListAty.this, MaterielAddAty.class);
            // The tapped ItemData travels as the "item" extra, and request code 101 marks this as
            // an edit launch.
            intent.putExtra("item", presenter.getListData().get(pos));
            startActivityForResult(intent,101);
        }
    }
}
