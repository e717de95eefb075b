/*
 * Abstract contract for a detail presenter bound to any IView. It offers a history lookup and a
 * save, each taking plain strings that DetailPresenter forwards to Model.
 */
package com.solririx.msy.Aty.adjustPrice.presenter;

import com.solririx.msy.MVP.Presenter.BasePresenter;
import com.solririx.msy.MVP.View.IView;

public abstract class DetailIPresenter<T extends IView> extends BasePresenter<T> {

    public abstract void getHistoryData(String priceType,String fahuoId,String shouhuoId,String carTeamId,String coalTypeId);
    public abstract void saveCommit(String id, String itemPrice, String yfLuhaoType, String yfLuhao, String pointKkbz,
                                    String useDate, String inforCost, String hanshuiFlag, String shuilvs);

}
