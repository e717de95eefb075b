/*
 * Fills the basic block from the extras put by the list screen, then asks the presenter for the
 * route's history using the price type and the four ids. showHistory later fills the earlier and
 * current blocks from the reply. On commit, the five text inputs and the picked date are checked
 * in order, and the two spinners' selected indexes are mapped to fixed keys. All of these then go
 * to presenter.saveCommit together with the record id. showLoading and hideLoading map to the base
 * class's progress dialog, and showErr maps to a toast.
 */
package com.solririx.msy.Aty.adjustPrice.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solririx.msy.Aty.adjustPrice.data.FlagData;
import com.solririx.msy.Aty.adjustPrice.data.HistoryData;
import com.solririx.msy.Aty.adjustPrice.data.MainListData;
import com.solririx.msy.Aty.adjustPrice.presenter.DetailIPresenter;
import com.solririx.msy.Aty.adjustPrice.presenter.DetailPresenter;
import com.solririx.msy.MVP.BaseMvpActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.DateTimePicker;

import java.util.Arrays;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.angmarch.views.NiceSpinner;

/**
 * Shows the chosen price record from the intent extras, with the earlier and the current price of
 * its route, and submits new price terms for it. On success it returns result 1 to the list screen.
 */
public class DetailActivity extends BaseMvpActivity<DetailIPresenter> implements DetailActivityView, View.OnClickListener {


    private TextView strPriceType;//编号
    private TextView fahuoName;//装货单位
    private TextView shouhuoName;//到货单位
    private TextView carTeamName;//承运单位
    private TextView coalTypeName;//煤种
    private TextView inforCost;//信息费
    private TextView strYfLuhaoType;//路耗标准
    private TextView yfLuhao;//路耗
    private TextView kkbz;//扣款标准
    private TextView daohuoQx;//到货期限
    private TextView strYfjsType;//运费类型
    private TextView useDate;//执行日期

    private TextView history_currPrice;//运价
    private TextView history_strYfLuhaoType;//路耗标准类型
    private TextView history_yfLuhao;//路耗标准
    private TextView history_kkbz;//扣款标准
    private TextView history_useDate;//启动日期
    private TextView history_inforCost;//信息费
    private TextView history_strHanshuiFlag;//是否含税
    private TextView history_shuilv;//税率

    private TextView current_currPrice;//运价
    private TextView current_strYfLuhaoType;//路耗标准类型
    private TextView current_yfLuhao;//路耗标准
    private TextView current_kkbz;//扣款标准
    private TextView current_useDate;//启动日期
    private TextView current_inforCost;//信息费
    private TextView current_strHanshuiFlag;//是否含税
    private TextView current_shuilv;//税率

    private EditText yj;//运价
    private EditText lhbz;//路耗标准
    private EditText kkbz_e;//扣款标准
    private EditText xxf;//信息费
    private EditText sl;//税率

    private NiceSpinner lhlx;//路耗类型
    private FancyButton zxrq;//执行日期

    private NiceSpinner hs;//含税

    /**
     * Stays null until the date picker returns, and it is set nowhere else, so commit is refused
     * until a date has been picked.
     */
    private String zxrqStr;//执行时间


    /**
     * The list order must match the spinner's indexes, because commit sends the key at the
     * selected index. For example, index 1 (吨数) sends "1".
     */
    private List<FlagData> lhlxList = Arrays.asList(
            new FlagData("百分比或千分比", "0"),
            new FlagData("吨数", "1"),
            new FlagData("不计路耗", "2"));

    /**
     * Same mapping for the tax flag: index 0 sends "0" and index 1 sends "1".
     */
    private List<FlagData> hsList = Arrays.asList(
            new FlagData("不含税", "0"),
            new FlagData("含税", "1")
    );

    @Override
    protected int getLayoutResource() {
        return R.layout.adjust_price_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Attached before getHistoryData at the end of init, so the presenter has a view to report
        // back to.
        presenter.attachView(this);

        //---基础信息---
        strPriceType = (TextView) findViewById(R.id.strPriceType);//编号
        fahuoName = (TextView) findViewById(R.id.fahuoName);//装货单位
        shouhuoName = (TextView) findViewById(R.id.shouhuoName);//到货单位
        carTeamName = (TextView) findViewById(R.id.carTeamName);//承运单位
        coalTypeName = (TextView) findViewById(R.id.coalTypeName);//煤种
        inforCost = (TextView) findViewById(R.id.inforCost);//信息费
        strYfLuhaoType = (TextView) findViewById(R.id.strYfLuhaoType);//路耗标准
        yfLuhao = (TextView) findViewById(R.id.yfLuhao);//路耗
        kkbz = (TextView) findViewById(R.id.kkbz);//扣款标准
        daohuoQx = (TextView) findViewById(R.id.daohuoQx);//到货期限
        strYfjsType = (TextView) findViewById(R.id.strYfjsType);//运费类型
        useDate = (TextView) findViewById(R.id.useDate);//执行日期

        // These extras are the ones put by the list's row click. An extra that was never put reads
        // as null here.
        strPriceType.setText(getIntent().getStringExtra("strPriceType"));
        fahuoName.setText(getIntent().getStringExtra("fahuoName"));
        shouhuoName.setText(getIntent().getStringExtra("shouhuoName"));
        carTeamName.setText(getIntent().getStringExtra("carTeamName"));
        coalTypeName.setText(getIntent().getStringExtra("coalTypeName"));
        inforCost.setText(getIntent().getStringExtra("inforCost"));
        strYfLuhaoType.setText(getIntent().getStringExtra("strYfLuhaoType"));
        yfLuhao.setText(getIntent().getStringExtra("yfLuhao"));
        kkbz.setText(getIntent().getStringExtra("kkbz"));
        daohuoQx.setText(getIntent().getStringExtra("daohuoQx"));
        strYfjsType.setText(getIntent().getStringExtra("strYfjsType"));
        useDate.setText(getIntent().getStringExtra("useDate"));

        //---历史调运信息---
        history_currPrice = (TextView) findViewById(R.id.history_currPrice);//运价
        history_strYfLuhaoType = (TextView) findViewById(R.id.history_strYfLuhaoType);//路耗标准类型
        history_yfLuhao = (TextView) findViewById(R.id.history_yfLuhao);//路耗标准
        history_kkbz = (TextView) findViewById(R.id.history_kkbz);//扣款标准
        history_useDate = (TextView) findViewById(R.id.history_useDate);//启动日期
        history_inforCost = (TextView) findViewById(R.id.history_inforCost);//信息费
        history_strHanshuiFlag = (TextView) findViewById(R.id.history_strHanshuiFlag);//是否含税
        history_shuilv = (TextView) findViewById(R.id.history_shuilv);//税率

        //---当前信息---
        current_currPrice = (TextView) findViewById(R.id.current_currPrice);
        current_strYfLuhaoType = (TextView) findViewById(R.id.current_strYfLuhaoType);
        current_yfLuhao = (TextView) findViewById(R.id.current_yfLuhao);
        current_kkbz = (TextView) findViewById(R.id.current_kkbz);
        current_useDate = (TextView) findViewById(R.id.current_useDate);
        current_inforCost = (TextView) findViewById(R.id.current_inforCost);
        current_strHanshuiFlag = (TextView) findViewById(R.id.current_strHanshuiFlag);
        current_shuilv = (TextView) findViewById(R.id.current_shuilv);

        //---输入数据---
        yj = (EditText) findViewById(R.id.yj);
        lhbz = (EditText) findViewById(R.id.lhbz);
        kkbz_e = (EditText) findViewById(R.id.kkbz_e);
        xxf = (EditText) findViewById(R.id.xxf);
        sl = (EditText) findViewById(R.id.sl);

        lhlx = (NiceSpinner)findViewById(R.id.lhlx);//路耗类型
        // Each spinner shows its FlagData list, and its selected index is read back at commit.
        lhlx.attachDataSource(lhlxList);

        hs = (NiceSpinner)findViewById(R.id.hs);//含税
        hs.attachDataSource(hsList);

        zxrq = (FancyButton) findViewById(R.id.zxrq);
        zxrq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new picker. Its callback stores the chosen string in zxrqStr,
                // which commit sends, and also shows it as the button's label.
                new DateTimePicker(DetailActivity.this, new DateTimePicker.DateTimeCallBack() {
                    @Override
                    public void onResult(String date) {
                        zxrqStr = date;
                        zxrq.setText(date);
                    }
                });
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The commit button is the only view using this activity as its click listener, so onClick
        // below handles only commit.
        findViewById(R.id.commit).setOnClickListener(this);

        // The four ids and the price type name the route whose history fills the two blocks above.
        presenter.getHistoryData(getIntent().getStringExtra("priceType"),
                getIntent().getStringExtra("fahuoId"),
                getIntent().getStringExtra("shouhuoId"),
                getIntent().getStringExtra("carTeamId"),
                getIntent().getStringExtra("coalTypeId"));
    }

    @Override
    public DetailIPresenter initPresenter() {
        return new DetailPresenter();
    }

    @Override
    public void showLoading() {
        // Both loading methods go to the progress dialog provided by the base activity.
        ShowProgress();
    }

    @Override
    public void hideLoading() {
        DismissProgress();
    }

    @Override
    public void showHistory(HistoryData data) {
        // Both blocks use the same helper, so either part of the reply may be missing without
        // affecting the other block.
        show(data.getHistory(), history_currPrice, history_strYfLuhaoType, history_yfLuhao, history_kkbz,
                history_useDate, history_inforCost, history_strHanshuiFlag, history_shuilv);
        show(data.getCurrent(), current_currPrice, current_strYfLuhaoType, current_yfLuhao, current_kkbz,
                current_useDate, current_inforCost, current_strHanshuiFlag, current_shuilv);
    }

    /**
     * Writes one ItemData into one block of eight views. The caller passes the views in the same
     * order as the item's getters.
     */
    private void show(MainListData.ItemData item, TextView currPrice, TextView strYfLuhaoType, TextView yfLuhao, TextView kkbz,
                      TextView useDate, TextView inforCost, TextView strHanshuiFlag, TextView shuilv) {
        // A null item leaves that block with whatever text the layout already has.
        if (item == null)
            return;
        currPrice.setText(item.getCurrPrice());
        strYfLuhaoType.setText(item.getStrYfLuhaoType());
        yfLuhao.setText(item.getYfLuhao());
        kkbz.setText(item.getKkbz());
        useDate.setText(item.getUseDate());
        inforCost.setText(item.getInforCost());
        strHanshuiFlag.setText(item.getStrHanshuiFlag());
        shuilv.setText(item.getShuilv());
    }

    @Override
    public void showErr(String msg) {
        Toast(msg);
    }

    @Override
    public void onClick(View v) {
        // The inputs are trimmed, so a field holding only spaces counts as empty below.
        String yj = this.yj.getText().toString().trim();
        String lhbz = this.lhbz.getText().toString().trim();
        String kkbz = this.kkbz_e.getText().toString().trim();
        String xxf = this.xxf.getText().toString().trim();
        String sl = this.sl.getText().toString().trim();

        // The checks run in order and stop at the first gap. For example, with both the price and
        // the tax rate empty, only the price prompt appears.
        if(yj.isEmpty()){
            Toast("请填写运价");
            return;
        }

        if(lhbz.isEmpty()){
            Toast("请填写路耗标准");
            return;
        }

        if(kkbz.isEmpty()){
            Toast("请填写扣款标准");
            return;
        }

        if(xxf.isEmpty()){
            Toast("请填写信息费");
            return;
        }

        if(sl.isEmpty()){
            Toast("请填写税率");
            return;
        }

        // Checked last, so a missing date is only reported once every text field is filled.
        if(zxrqStr == null){
            Toast("请选择执行日期");
            return;
        }

        // The inputs are sent as text in this order: id, price, loss type key, loss standard,
        // deduction, date, info fee, tax key, rate. No numeric parsing happens here.
        presenter.saveCommit(getIntent().getStringExtra("id"),
                yj,
                lhlxList.get( lhlx.getSelectedIndex()).getKey(),
                lhbz,
                kkbz,
                zxrqStr,
                xxf,
                hsList.get( hs.getSelectedIndex()).getKey(),
                sl
                );
    }

    @Override
    public void success() {
        Toast("保存成功");
        // Result 1 is what the list screen's onActivityResult waits for before reloading.
        setResult(1);
        finish();
    }
}
