/*
 * Drives the detail screen. Each action checks that a view is attached, shows loading, and
 * subscribes to a Model request through addDisposable. When the request finishes or fails, it
 * hides loading and reports the history, a success or the error. It does so only if a view is
 * still attached, since the reply can come after the screen has gone.
 */
package com.solririx.msy.Aty.adjustPrice.presenter;

import com.solririx.msy.Aty.adjustPrice.data.HistoryData;
import com.solririx.msy.Aty.adjustPrice.data.StatusData;
import com.solririx.msy.Aty.adjustPrice.model.Model;
import com.solririx.msy.Aty.adjustPrice.view.DetailActivityView;
import com.solririx.msy.Tool.Http.HttpDisposableObserver;

public class DetailPresenter extends DetailIPresenter<DetailActivityView> {

    /**
     * Created once per presenter; the list presenter builds its own separate Model.
     */
    private Model model;
    public DetailPresenter(){
        model = new Model();
    }

    @Override
    public void getHistoryData(String priceType, String fahuoId, String shouhuoId, String carTeamId, String coalTypeId) {
        // This check must come first, because the next line dereferences getMvpView.
        checkViewAttached();
        getMvpView().showLoading();
        addDisposable(model.getHistoryData(priceType,fahuoId,shouhuoId,carTeamId,coalTypeId), new HttpDisposableObserver<HistoryData>() {
            @Override
            public void next(HistoryData historyData) {
                // The view may have detached while the request ran; without this check,
                // hideLoading would be called on a missing view.
                if (isViewAttached()){
                    getMvpView().hideLoading();
                    getMvpView().showHistory(historyData);
                }
            }

            @Override
            public void error(Throwable e) {
                if (isViewAttached()){
                    getMvpView().hideLoading();
                    // getErrData turns the Throwable into what showErr takes, so both calls report
                    // errors the same way.
                    getMvpView().showErr(getErrData(e));
                }
            }
        });
    }

    @Override
    public void saveCommit(String id, String itemPrice, String yfLuhaoType, String yfLuhao, String pointKkbz,
                           String useDate, String inforCost, String hanshuiFlag, String shuilvs) {
        checkViewAttached();
        getMvpView().showLoading();
        addDisposable(model.saveChangeTransPrice(id, itemPrice, yfLuhaoType, yfLuhao, pointKkbz, useDate, inforCost, hanshuiFlag, shuilvs),
                new HttpDisposableObserver<StatusData>() {
            @Override
            public void next(StatusData statusData) {
                if (isViewAttached()){
                    getMvpView().hideLoading();
                    // The StatusData body is not read: any response that reaches next is reported
                    // as success.
                    getMvpView().success();
                }
            }

            @Override
            public void error(Throwable e) {
                if (isViewAttached()){
                    getMvpView().hideLoading();
                    getMvpView().showErr(getErrData(e));
                }
            }
        });
    }
}
