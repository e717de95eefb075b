/*
 * Paged list presenter bound to the supplier/list endpoint; everything else comes from
 * MainListPresenter.
 */
package com.solririx.msy.Aty.base.presenter;

public class SupplierListPresenter extends MainListPresenter {

    public SupplierListPresenter() {
        super("supplier/list");
    }
}
