/*
 * Concrete list presenter: it hands its own Model to the paging framework and names the page
 * parameter pageNo. It exposes rows by position through the inherited getItemData.
 */
package com.solririx.msy.Aty.adjustPrice.presenter;

import com.solririx.msy.Aty.adjustPrice.data.MainListData;
import com.solririx.msy.Aty.adjustPrice.model.Model;
import com.solririx.msy.Aty.adjustPrice.view.ListAtyView;
import com.solririx.msy.ListMVP.Model.ListModel;

public class ListPresenter extends ListIPresenter<ListAtyView, MainListData.ItemData> {

    private Model model;
    public ListPresenter(){
        model = new Model();
    }
    @Override
    protected ListModel getModel() {
        return model;
    }

    @Override
    protected String getPageName() {
        return "pageNo";
    }

    @Override
    public MainListData.ItemData getListItemData(int pos) {
        // Delegates to getItemData, so an out-of-range position behaves as that method does.
        return getItemData(pos);
    }
}
