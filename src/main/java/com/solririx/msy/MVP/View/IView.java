package com.solririx.msy.MVP.View;

/**
 * MVP 的 view: presenter 请求时显示/隐藏加载框
 */
public interface IView {
    void showLoading();

    void hideLoading();
}
