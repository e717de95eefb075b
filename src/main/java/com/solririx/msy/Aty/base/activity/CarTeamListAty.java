/*
 * Shows a paged, pull-to-refresh list of car team records held by CarTeamListPresenter, and opens
 * CarTeamAddAty to add or edit one. The presenter and adapter come from the ListAtyView base. init
 * attaches this view to the presenter, binds the adapter to the presenter's list and asks for the
 * first load. A non-empty search keyword is encrypted into the request parameters through
 * setListDataParam. Returning from the add/edit screen with result code 100 or 101 calls
 * presenter.initData() again.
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
import com.solririx.msy.Aty.base.presenter.CarTeamListPresenter;
import com.solririx.msy.Config;
import com.solririx.msy.R;
import com.solririx.msy.Tool.RecyclerAdapter;
import com.solririx.msy.Tool.RecyclerItemClick;

import java.util.Map;

import utills.DESUtil;

public class CarTeamListAty extends ListAtyView<CarTeamListPresenter> implements View.OnClickListener {
    private TextView titleTv;
    private View addBtn;
    private RecyclerView recyclerView;
    private PullToRefreshRecyclerView pullToRefreshRV;
    /**
     * One listener shared by every Holder, which forwards row taps to it.
     */
    private RecyclerItemClick recyclerItemClick = new mItemClickListener();
    /**
     * Null until the first search; setListDataParam reads it on each load.
     */
    private String keyword = null;
    private EditText searchTv = null;
    private ImageView searchBtn = null;

    @Override
    protected RecyclerAdapter getAdapter() {
        return new ListAdapter();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.custoemr_list_activity;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        //MVP绑定view
        presenter.attachView(this);

        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("承运商管理");
        searchTv = (EditText) findViewById(R.id.searchTv);
        searchBtn = (ImageView) findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addBtn = findViewById(R.id.addBtn);
        addBtn.setOnClickListener(this);

        pullToRefreshRV = (PullToRefreshRecyclerView) findViewById(R.id.list);
        recyclerView = pullToRefreshRV.getRefreshableView();
        // Pull-to-refresh goes through the presenter; refreshComplet() is what ends the pull
        // animation.
        pullToRefreshRV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.refreshData();
            }
        });

        // The adapter shows the presenter's own list, so a row position also indexes
        // presenter.getListData() in the item click handler; 20 is passed as the page row count.
        adapter.setData(presenter.getListData())
                .setLayout(R.layout.customer_list_item)
                .attachView(recyclerView).usePageRows(recyclerView, 20);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // Called after the adapter is attached, so loaded rows have somewhere to appear.
        presenter.initData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. CarTeamAddAty sets 100 on a successful save, while backing
        // out leaves RESULT_CANCELED and triggers no reload.
        if (resultCode==100 || resultCode==101) {
            presenter.initData();
        }
    }

    @Override
    public CarTeamListPresenter initPresenter() {
        return new CarTeamListPresenter();
    }

    @Override
    public void setListDataParam(Map<String, String> map) {
        try {
            DESUtil desUtil = new DESUtil(Config.INTERFACE_KEY);
            // A null or empty keyword adds no "data" entry, so the list is unfiltered; clearing
            // the box and searching again returns the full list.
            if (this.keyword != null && !"".equals(this.keyword)) {
                JsonObject jsonObj = new JsonObject();
                jsonObj.addProperty("name", this.keyword);
                // The encrypted filter carries the configured database name together with the name
                // keyword.
                jsonObj.addProperty("dataBaseName", Config.DATABASENAME);
                String data = desUtil.encrypt(jsonObj.toString());
                map.put("data",data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("=====承运单位加密异常=====", "承运单位加密异常!");
        }
    }

    @Override
    public void refreshComplet() {
        pullToRefreshRV.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addBtn:
                startActivityForResult(new Intent(this, CarTeamAddAty.class), 100);
                break;
            case R.id.search_btn:
                // The keyword is captured only on this click; typing in the box alone does not
                // change what is loaded.
                keyword = searchTv.getText().toString();
                Log.i("tag","onClick: " + keyword);
                presenter.initData();
                break;
            default:
                break;
        }
    }

    private class mItemClickListener implements RecyclerItemClick {
        @Override
        public void itemClick(View view, int pos) {
            // In offline login mode, row taps do nothing.
            if (Config.OFFLINE_LOGIN) return;
            Intent intent = new Intent(CarTeamListAty.this, CarTeamAddAty.class);
            // The row's ItemData goes as the "item" extra, which CarTeamAddAty reads to switch
            // into edit mode.
            intent.putExtra("item", presenter.getListData().get(pos));
            startActivityForResult(intent, 101);
        }
    }

    public class ListAdapter extends RecyclerAdapter<Holder, MainListData.ItemData> {
        @Override
        public void BindViewHolder(Holder holder, MainListData.ItemData data, int pos) {
            if (holder instanceof Holder) {
                holder.nameValueTv.setText(data.getName());
                holder.codeValueTv.setText(data.getCode());
                // State "0" gets the first label; any other value, including null, gets the
                // second.
                if ("0".equals(data.getState())) {
                    holder.stateTv.setText("启用");
                } else {
                    holder.stateTv.setText("禁用");
                }
            }
        }

        @Override
        public Holder getHolder(View v) {
            return new Holder(v);
        }

        @Override
        public void onScrollCallBack() {
            // Reaching the end of the loaded rows asks the presenter for the next page.
            presenter.loadData();
        }
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameValueTv;
        private TextView codeValueTv;
        private TextView stateTv;

        Holder(View v) {
            super(v);
            nameValueTv = (TextView) v.findViewById(R.id.nameValueTv);
            codeValueTv = (TextView) v.findViewById(R.id.codeValueTv);
            stateTv = (TextView) v.findViewById(R.id.stateTv);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition() indexes the presenter's list, which the adapter displays
            // directly.
            recyclerItemClick.itemClick(v, getLayoutPosition());
        }
    }
}
