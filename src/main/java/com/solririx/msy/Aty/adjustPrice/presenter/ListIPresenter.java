/*
 * Extends the list framework's presenter with one method that returns the price row at a given
 * position.
 */
package com.solririx.msy.Aty.adjustPrice.presenter;

import com.solririx.msy.Aty.adjustPrice.data.MainListData;
import com.solririx.msy.ListMVP.View.ListView;

public abstract class ListIPresenter<V extends ListView,I> extends com.solririx.msy.ListMVP.Presenter.ListPresenter<V,I> {

    public abstract MainListData.ItemData getListItemData(int pos);
}
