/*
 * Connects ListPresenter's paging to one Model: the constructor creates it for the given path, and
 * getModel returns that same instance on every call.
 */
package com.solririx.msy.Aty.base.presenter;

import com.solririx.msy.Aty.base.data.MainListData;
import com.solririx.msy.Aty.base.model.Model;
import com.solririx.msy.ListMVP.Model.ListModel;
import com.solririx.msy.ListMVP.Presenter.ListPresenter;
import com.solririx.msy.ListMVP.View.ListView;

/**
 * 基础资料列表的分页, path 为列表接口的相对路径
 */
public class MainListPresenter extends ListPresenter<ListView, MainListData.ItemData> {

    private Model model;

    public MainListPresenter(String path) {
        model = new Model(path);
    }

    @Override
    protected ListModel getModel() {
        return model;
    }
}
