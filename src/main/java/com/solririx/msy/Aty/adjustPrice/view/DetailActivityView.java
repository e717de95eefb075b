package com.solririx.msy.Aty.adjustPrice.view;

import com.solririx.msy.Aty.adjustPrice.data.HistoryData;
import com.solririx.msy.MVP.View.IView;

/**
 * 调价详情页面
 */
public interface DetailActivityView extends IView {
    /**
     * 历史调价数据显示
     */
    void showHistory(HistoryData data);

    /**
     * 错误信息显示
     */
    void showErr(String msg);

    /**
     * 保存成功
     */
    void success();
}
