/*
 * Lists the price records of the price type given by the launching intent, with pull-to-refresh,
 * loading on scroll and a filter dialog. init wires the views and the adapter to the presenter's
 * list data, then calls presenter.initData for the first load. setListDataParam adds the intent's
 * price type and the current filters to each request's field map. The map field is shared between
 * onScreen, which replaces it, and setListDataParam, which reads it. Tapping a row with status 0
 * opens DetailActivity with that row's fields as extras. When that screen ends with result 1 for
 * request 1, initData runs again.
 */
package com.solririx.msy.Aty.adjustPrice.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.solririx.msy.Aty.adjustPrice.data.MainListData;
import com.solririx.msy.Aty.adjustPrice.presenter.ListIPresenter;
import com.solririx.msy.Aty.adjustPrice.presenter.ListPresenter;
import com.solririx.msy.R;
import com.solririx.msy.Tool.BaseScreenDialog;
import com.solririx.msy.Tool.RecyclerAdapter;

import java.util.HashMap;
import java.util.Map;

public class Activity extends ListAtyView<ListIPresenter> implements BaseScreenDialog.CallBack {

    private PullToRefreshRecyclerView list;
    private RecyclerView listView;
    private TextView screen;
    /**
     * Filters from the last ScreenDialog submission. It starts empty, so the first load carries no
     * filters. onScreen replaces the whole map rather than merging into it, so a field left blank
     * in the dialog drops that filter.
     */
    private Map<String, String> map = new HashMap<>();

    @Override
    protected RecyclerAdapter getAdapter() {
        return new ListAdapter();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.coal_cartrans;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The presenter gets this view before the presenter calls below in init use it.
        presenter.attachView(this);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        list = (PullToRefreshRecyclerView) findViewById(R.id.list);
        // The wrapper only supplies the pull gesture; the layout manager, divider and adapter go
        // on the inner RecyclerView it returns.
        listView = list.getRefreshableView();
        screen = (TextView) findViewById(R.id.screen);

        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, and this activity is its callback, so
                // onScreen receives whatever it submits.
                new ScreenDialog()
                        .setCallBack(Activity.this)
                        .setFragmentManager(getSupportFragmentManager())
                        .show();
            }
        });

        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The pull gesture only asks the presenter to refresh; refreshComplet is what
                // later stops the refresh indicator.
                presenter.refreshData();
            }
        });


        // The adapter from getAdapter is bound to the presenter's list object and configured
        // against listView before it is set as listView's adapter below.
        adapter
                .setData(presenter.getListData())
                .setLayout(R.layout.coal_cartrans_item)
                .attachView(listView)
                .usePageRows(listView, 20);


        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.setAdapter(adapter);

        // Runs last so that the adapter and layout manager are already in place when the first
        // data arrives.
        presenter.initData();
    }

    @Override
    public ListIPresenter initPresenter() {
        return new ListPresenter();
    }

    @Override
    public void setListDataParam(Map<String, String> fieldMap) {
        // The price type is put first and the filters are merged after it. The dialog only uses
        // the keys status, checkFlag, shouhuoName and fahuoName, so the price type is never
        // overwritten.
        fieldMap.put("priceType", getIntent().getStringExtra("priceType"));
        fieldMap.putAll(map);
    }

    @Override
    public void onScreen(Map<String, String> param) {
        // The new filters take effect only through the initData call that follows.
        map = param;
        presenter.initData();
    }

    @Override
    public void refreshComplet() {
        // Stops the pull-to-refresh indicator started by onRefresh.
        list.onRefreshComplete();
    }

    /**
     * Holds the views of one list row; the whole row is clickable and opens the adjust screen for
     * that row.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView ch;//调运编号
        TextView zctime;//装车日期
        TextView mc;//装货单位
        TextView shdd;//到货单位
        TextView mz;//煤种
        TextView weight;//观察吨
        TextView zt;//是否含税

        TextView carTeamName;// 承运单位
        TextView currPrice;//	当前运价
        TextView shuilv;// 当前税率
        TextView useDate;//	启用日期
        TextView endDate;// 停用日期
        TextView yfLuhao;// 当前路耗标准
        TextView inforCost;// 当前信息费
        TextView daohuoQx;// 当前到货期限
        TextView strYfLuhaoType;// 运费路耗标准类型
        TextView strYfjsType;// 运费结算类型
        TextView strIsStop;// 停用
        TextView strCheckFlag;// 审核状态
        TextView strStatus;// 运价执行状态
        TextView remarks;// 备注

        public Holder(View itemView) {
            super(itemView);

            ch = (TextView) itemView.findViewById(R.id.ch);//调运编号
            zctime = (TextView) itemView.findViewById(R.id.zctime);//装车日期
            mc = (TextView) itemView.findViewById(R.id.mc);//装货单位
            shdd = (TextView) itemView.findViewById(R.id.shdd);//到货单位
            mz = (TextView) itemView.findViewById(R.id.mz);//煤种
            weight = (TextView) itemView.findViewById(R.id.weight);//观察吨
            zt = (TextView) itemView.findViewById(R.id.zt);//是否含税


            carTeamName = (TextView) itemView.findViewById(R.id.carTeamName);// 承运单位
            currPrice = (TextView) itemView.findViewById(R.id.currPrice);//	当前运价
            shuilv = (TextView) itemView.findViewById(R.id.shuilv);// 当前税率
            useDate = (TextView) itemView.findViewById(R.id.useDate);//	启用日期
            endDate = (TextView) itemView.findViewById(R.id.endDate);// 停用日期
            yfLuhao = (TextView) itemView.findViewById(R.id.yfLuhao);// 当前路耗标准
            inforCost = (TextView) itemView.findViewById(R.id.inforCost);// 当前信息费
            daohuoQx = (TextView) itemView.findViewById(R.id.daohuoQx);// 当前到货期限
            strYfLuhaoType = (TextView) itemView.findViewById(R.id.strYfLuhaoType);// 运费路耗标准类型
            strYfjsType = (TextView) itemView.findViewById(R.id.strYfjsType);// 运费结算类型
            strIsStop = (TextView) itemView.findViewById(R.id.strIsStop);// 停用
            strCheckFlag = (TextView) itemView.findViewById(R.id.strCheckFlag);// 审核状态
            strStatus = (TextView) itemView.findViewById(R.id.strStatus);// 运价执行状态
            remarks = (TextView) itemView.findViewById(R.id.remarks);// 备注
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position is used as the index into the presenter's list data, so it must
            // match the order the adapter shows.
            int pos = getLayoutPosition();
            MainListData.ItemData data = presenter.getListItemData(pos);

            // Only status 0 may be adjusted, which is the "0" key labelled 执行中 in the filter
            // dialog. For example, a row with status 1 only shows the toast and opens nothing.
            if (data.getStatus() != 0) {
                Toast("只有执行中运价可以调价");
                return;
            }
            Intent intent = new Intent(Activity.this, DetailActivity.class);
            // The price type comes from this screen's own intent, not from the row. The four ids
            // and id are what DetailActivity uses to load the route history and to save the new
            // price.
            intent.putExtra("priceType", getIntent().getStringExtra("priceType"));
            intent.putExtra("fahuoId", data.getFahuoId());//发货
            intent.putExtra("shouhuoId", data.getShouhuoId());//收货
            intent.putExtra("carTeamId", data.getCarTeamId());//车队
            intent.putExtra("coalTypeId", data.getCoalTypeId());//煤种
            intent.putExtra("id", data.getId());
            intent.putExtra("strPriceType", data.getStrPriceType());//编号
            intent.putExtra("fahuoName", data.getFahuoName());//装货单位
            intent.putExtra("shouhuoName", data.getShouhuoName());//到货单位
            intent.putExtra("carTeamName", data.getCarTeamName());//承运单位
            intent.putExtra("coalTypeName", data.getCoalTypeName());//煤种
            intent.putExtra("inforCost", data.getInforCost());//信息费
            intent.putExtra("strYfLuhaoType", data.getStrYfLuhaoType());//路耗标准
            intent.putExtra("yfLuhao", data.getYfLuhao());//路耗
            intent.putExtra("kkbz", data.getKkbz());//扣款标准
            intent.putExtra("daohuoQx", data.getDaohuoQx());//到货期限
            intent.putExtra("strYfjsType", data.getStrYfjsType());//运费类型
            intent.putExtra("useDate", data.getUseDate());//执行日期

            // Request code 1 is what onActivityResult checks before reloading.
            startActivityForResult(intent, 1);
        }
    }


    /**
     * Copies each record's text fields onto its row. The row's code text shows strPriceType.
     */
    public class ListAdapter extends RecyclerAdapter<Holder, MainListData.ItemData> {

        @Override
        public void BindViewHolder(Holder holder, MainListData.ItemData itemData, int position) {

            holder.ch.setText(itemData.getStrPriceType());
            holder.mc.setText(itemData.getFahuoName());
            holder.shdd.setText(itemData.getShouhuoName());
            holder.mz.setText(itemData.getCoalTypeName());
            holder.zt.setText(itemData.getStrHanshuiFlag());
            holder.carTeamName.setText(itemData.getCarTeamName());// 承运单位
            holder.currPrice.setText(itemData.getCurrPrice());//	当前运价
            holder.shuilv.setText(itemData.getShuilv());// 当前税率
            holder.useDate.setText(itemData.getUseDate());//	启用日期
            holder.endDate.setText(itemData.getEndDate());// 停用日期
            holder.yfLuhao.setText(itemData.getYfLuhao());// 当前路耗标准
            holder.inforCost.setText(itemData.getInforCost());// 当前信息费
            holder.daohuoQx.setText(itemData.getDaohuoQx());// 当前到货期限
            holder.strYfLuhaoType.setText(itemData.getStrYfLuhaoType());// 运费路耗标准类型
            holder.strYfjsType.setText(itemData.getStrYfjsType());// 运费结算类型
            holder.strIsStop.setText(itemData.getStrIsStop());// 停用
            holder.strCheckFlag.setText(itemData.getStrCheckFlag());// 审核状态
            holder.strStatus.setText(itemData.getStrStatus());// 运价执行状态
            holder.remarks.setText(itemData.getRemarks());// 备注
        }

        @Override
        public Holder getHolder(View itemView) {
            return new Holder(itemView);
        }

        @Override
        public void onScrollCallBack() {
            // Reaching the scroll trigger is handed straight to presenter.loadData.
            presenter.loadData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DetailActivity.success sets result 1. Closing that screen any other way leaves the
        // default result, so the list is not reloaded.
        if (1 == requestCode && 1 == resultCode) {//调价结果返回
            presenter.initData();
        }
    }
}
