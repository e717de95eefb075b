/*
 * Paged list presenter bound to the customer/list endpoint; everything else comes from
 * MainListPresenter.
 */
package com.solririx.msy.Aty.base.presenter;

public class CustomerListPresenter extends MainListPresenter {

    public CustomerListPresenter() {
        super("customer/list");
    }
}
