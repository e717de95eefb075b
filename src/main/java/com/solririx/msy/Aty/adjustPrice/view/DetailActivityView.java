package com.solririx.msy.Aty.adjustPrice.view;

import com.solririx.msy.MVP.View.IView;

/**
 * 调价详情页面
 */
public interface DetailActivityView extends IView {
    /**
     * 错误信息显示
     */
    void showErr(String msg);

    /**
     * 保存成功
     */
    void success();
}
