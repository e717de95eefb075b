/*
 * Shows a searchable, pull-to-refresh customer list, with CustomerListPresenter driving the data,
 * loading and paging and this activity acting as its view. init attaches the view, wires the
 * buttons, binds the adapter to the presenter's list and then calls presenter.initData. The search
 * button stores the typed keyword and reloads, and setListDataParam turns that keyword into an
 * encrypted data parameter. Tapping a row or the add button opens CustomerAddAty for a result, and
 * a returned code of 100 or 101 triggers a fresh initData; pull-to-refresh goes to
 * presenter.refreshData, and refreshComplet ends the spinner.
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
import com.solririx.msy.Aty.base.presenter.CustomerListPresenter;
import com.solririx.msy.Config;
import com.solririx.msy.R;
import com.solririx.msy.Tool.RecyclerAdapter;
import com.solririx.msy.Tool.RecyclerItemClick;

import java.util.Map;

import utills.DESUtil;

public class CustomerListAty extends ListAtyView<CustomerListPresenter> implements View.OnClickListener {

    /**
     * This is the shared target for every Holder's row click; Holder.onClick passes it the clicked
     * layout position.
     */
    private RecyclerItemClick recyclerItemClick = new mItemClickListener();
    private PullToRefreshRecyclerView pullToRefreshRV;
    private RecyclerView recyclerView;
    private View addBtn;
    /**
     * Holds the last text taken from searchTv when search is tapped. It stays null until the first
     * search, and only a non-empty value adds a filter in setListDataParam.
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
        // The view is attached before any other presenter call in init, including initData at the
        // end.
        presenter.attachView(this);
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
        // The adapter, layout manager and divider go on the inner RecyclerView that the
        // pull-to-refresh wrapper hosts, not on the wrapper itself.
        recyclerView = pullToRefreshRV.getRefreshableView();
        pullToRefreshRV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.refreshData();
            }
        });
        // The adapter is given presenter.getListData() and the customer_list_item row layout, and
        // 20 is the value passed to usePageRows for this RecyclerView.
        adapter.setData(presenter.getListData()).setLayout(R.layout.customer_list_item).attachView(recyclerView).usePageRows(recyclerView, 20);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // The first load runs last, after the adapter is attached to the RecyclerView.
        presenter.initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This matches on the result code the child sets, not on the request code. Any returned
        // 100 or 101 reloads through initData, while a plain back press (RESULT_CANCELED, which is
        // 0) does not.
        if (resultCode == 100 || resultCode == 101) {
            presenter.initData();
        }
    }

    @Override
    public CustomerListPresenter initPresenter() {
        return new CustomerListPresenter();
    }

    @Override
    public void setListDataParam(Map<String, String> fieldMap) {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);

            // A null or empty keyword leaves fieldMap untouched, so no filter entry is added.
            // Otherwise, for example, keyword "abc" becomes JSON with quancheng=abc plus the
            // database name, DES-encrypted with Config.INTERFACE_KEY into the data entry.
            if (keyword != null && !"".equals(keyword)) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("quancheng", keyword);
                jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
                String encrypt = des.encrypt(jsonObject.toString());
                fieldMap.put("data", encrypt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void refreshComplet() {
        pullToRefreshRV.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBtn:
                startActivityForResult(new Intent(this, CustomerAddAty.class), 100);
                break;
            case R.id.search_btn:
                // The keyword is captured on tap, not as the user types, so edits to searchTv have
                // no effect until search is pressed again.
                keyword = searchTv.getText().toString();
                Log.i("tag", "onClick: " + keyword);
                presenter.initData();
                break;
        }
    }

    public class ListAdapter extends RecyclerAdapter<Holder, MainListData.ItemData> {


        @Override
        public void BindViewHolder(Holder holder, MainListData.ItemData itemData, int position) {

            if (holder instanceof Holder) {
                holder.nameValueTv.setText(itemData.getQuancheng());
                holder.codeValueTv.setText(itemData.getCode());
                // A state of "0" shows 启用; every other value, null included, shows 禁用.
                if ("0".equals(itemData.getState())) {
                    holder.stateTv.setText("启用");
                } else {
                    holder.stateTv.setText("禁用");
                }
            }
        }

        @Override
        public Holder getHolder(View itemView) {
            return new Holder(itemView);
        }

        @Override
        public void onScrollCallBack() {
            // Scrolling asks for further rows through presenter.loadData, whereas search and
            // returned results restart with initData.
            presenter.loadData();
        }
    }

    private class mItemClickListener implements RecyclerItemClick {
        @Override
        public void itemClick(View view, int pos) {
            // In offline login mode, row taps open nothing.
            if (Config.OFFLINE_LOGIN) {
                return;
            }
            Intent intent = new Intent(CustomerListAty.this, CustomerAddAty.class);
            // pos indexes the presenter's list directly, and the row's ItemData goes to
            // CustomerAddAty as the "item" extra with request code 101.
            intent.putExtra("item", presenter.getListData().get(pos));
            startActivityForResult(intent, 101);
        }
    }


    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameValueTv;
        private TextView codeValueTv;
        private TextView stateTv;

        Holder(View itemView) {
            super(itemView);
            nameValueTv = (TextView) itemView.findViewById(R.id.nameValueTv);
            codeValueTv = (TextView) itemView.findViewById(R.id.codeValueTv);
            stateTv = (TextView) itemView.findViewById(R.id.stateTv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position as currently laid out, which itemClick
            // uses as the list index.
            recyclerItemClick.itemClick(v, getLayoutPosition());
        }
    }
}
