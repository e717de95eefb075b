/*
 * Paged list presenter bound to the materiel/list endpoint; everything else comes from
 * MainListPresenter.
 */
package com.solririx.msy.Aty.base.presenter;

public class MaterielListPresenter extends MainListPresenter {

    public MaterielListPresenter() {
        super("materiel/list");
    }
}
