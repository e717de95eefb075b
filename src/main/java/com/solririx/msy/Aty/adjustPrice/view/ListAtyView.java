/*
 * Adds nothing to ListActivity; Activity extends it with its own presenter type.
 */
package com.solririx.msy.Aty.adjustPrice.view;

import com.solririx.msy.ListMVP.Presenter.ListPresenter;
import com.solririx.msy.ListMVP.View.ListActivity;

public abstract class ListAtyView<T extends ListPresenter> extends ListActivity<T> {
}
