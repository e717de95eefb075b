/*
 * Callbacks a list presenter drives: list redraws, paging and refresh state, loading indicators,
 * errors, and the view's own request parameters.
 */
package com.solririx.msy.ListMVP.View;

import com.solririx.msy.MVP.View.IView;

import java.util.Map;

public interface ListView extends IView{

    void listDataChange();

    void showDataErr(String err);

    void loadComplet();

    void dataEnd();

    void dataStart();

    void refreshComplet();

    void setListDataParam(Map<String,String> param);

    void dataRefreshSuccess();

}
