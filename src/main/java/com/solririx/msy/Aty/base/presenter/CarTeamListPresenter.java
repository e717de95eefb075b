/*
 * Paged list presenter bound to the carteam/list endpoint; everything else comes from
 * MainListPresenter.
 */
package com.solririx.msy.Aty.base.presenter;

public class CarTeamListPresenter extends MainListPresenter {

    public CarTeamListPresenter() {
        super("carteam/list");
    }
}
