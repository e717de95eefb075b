/*
 * Loads a list through a ListModel and keeps its rows in one list that the view reads and is told
 * to redraw. initData and refreshData replace the whole list from the first page. loadData appends
 * the next page behind a footer placeholder row. Both paths share the page counter, which holds
 * the last loaded page; each request asks for page + 1. Public entry points require an attached
 * view, and response callbacks do nothing once the view is detached.
 */
package com.solririx.msy.ListMVP.Presenter;

import com.solririx.msy.ListMVP.Data.ListData;
import com.solririx.msy.ListMVP.Model.ListModel;
import com.solririx.msy.ListMVP.View.ListView;
import com.solririx.msy.MVP.Presenter.BasePresenter;
import com.solririx.msy.Tool.Http.Exception.DataErrorException;
import com.solririx.msy.Tool.Http.Exception.NetWorkException;
import com.solririx.msy.Tool.Http.HttpDisposableObserver;

import io.reactivex.Observable;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

public abstract class ListPresenter<V extends ListView, I> extends BasePresenter<V> {

    protected abstract ListModel getModel();

    /**
     * One instance for the presenter's lifetime, returned by getListData, so a view holding it
     * sees every in-place change.
     */
    private final List<I> listData = new LinkedList<>();

    /**
     * Last page loaded; with the default start of 0, the first request asks for page 1.
     */
    private int page = startPage();

    protected int startPage() {
        return 0;
    }

    public void refreshData() {
        checkViewAttached();
        getData(false);
    }

    public void initData() {
        checkViewAttached();
        getData(true);
    }

    public void loadData() {
        checkViewAttached();
        if (!usePaging())
            throw new RuntimeException("usePaging is false,can not call loadData");
        // The placeholder is appended before the request so the list shows a trailing loading row
        // while it waits; by default it is null.
        I item = getFooterViewData();
        listData.add(item);
        getMvpView().listDataChange();
        Observable<? extends ListData> observable = getModel().getListData(getListDataParam());
        addDisposable(observable, new HttpDisposableObserver<ListData<I>>() {
            @Override
            public void next(ListData<I> data) {
                if (isViewAttached()) {
                    getMvpView().loadComplet();
                    // The last row is dropped only if it is still the placeholder, because a
                    // refresh can clear the list while this request is pending.
                    if (!listData.isEmpty() && isEquals(listData.get(listData.size() - 1), getFooterViewData()))
                        listData.remove(listData.size() - 1);
                    listData.addAll(data.getData());
                    page++;
                    // A short page marks the end: with 20 rows per page, getting 7 items after
                    // page 1 sets page to 2 and calls dataEnd.
                    if (data.getData().size() < getRowsSize())
                        getMvpView().dataEnd();
                    getMvpView().listDataChange();
                }
            }

            @Override
            public void error(Throwable e) {
                if (isViewAttached()) {
                    getMvpView().loadComplet();
                    // The page counter is left unchanged on failure, so the next loadData asks for
                    // the same page again.
                    if (!listData.isEmpty() && isEquals(listData.get(listData.size() - 1), getFooterViewData())) {
                        listData.remove(listData.size() - 1);
                        getMvpView().listDataChange();
                    }
                    String errMsg;
                    // SocketTimeoutException must be tested before IOException because it is a
                    // subclass of it. NetWorkException and DataErrorException pass their own
                    // message, HttpException reports its status code, and anything else appends
                    // the exception message.
                    if (e instanceof NetWorkException)
                        errMsg = e.getMessage();
                    else if (e instanceof SocketTimeoutException)
                        errMsg = "请求超时";
                    else if (e instanceof IOException)
                        errMsg = "数据解析异常";
                    else if (e instanceof DataErrorException)
                        errMsg = e.getMessage();
                    else if (e instanceof HttpException) {
                        int code = ((HttpException) e).code();
                        errMsg = "异常请求:" + code;
                    } else
                        errMsg = "发生异常,异常信息:" + e.getMessage();
                    getMvpView().showDataErr(errMsg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Identity comparison matches the default null placeholder; a subclass whose getFooterViewData
     * returns a new object on each call must override this, or the placeholder is never removed.
     */
    protected boolean isEquals(I item, I footerItem) {
        return item == footerItem;
    }

    private void getData(final boolean isShow) {
        final int shownPage = page; // a failure keeps the old rows, and so gives back their page
        // Reset before building parameters so this request asks for startPage() + 1.
        page = startPage();
        getMvpView().dataStart();
        if (isShow) {
            getMvpView().showLoading();
        }
        Observable<? extends ListData> observable = getModel().getListData(getListDataParam());
        this.addDisposable(observable, new HttpDisposableObserver<ListData<I>>() {
            @Override
            public void next(ListData<I> data) {
                if (isViewAttached()) {
                    if (isShow) {
                        getMvpView().hideLoading();
                    } else {
                        getMvpView().refreshComplet();
                    }
                    // Replacing rather than appending also drops any placeholder left by an
                    // unfinished loadData.
                    listData.clear();
                    listData.addAll(data.getData());
                    // The counter now points at the first page, so a following loadData asks for
                    // the second.
                    page = startPage() + 1;
                    getMvpView().listDataChange();
                    getMvpView().dataRefreshSuccess();

                }

            }

            @Override
            public void error(Throwable e) {
                if (isViewAttached()) {
                    page = shownPage;
                    if (isShow) {
                        getMvpView().hideLoading();
                    } else {
                        getMvpView().refreshComplet();
                    }
                    String errMsg;
                    if (e instanceof NetWorkException)
                        errMsg = e.getMessage();
                    else if (e instanceof SocketTimeoutException)
                        errMsg = "请求超时";
                    else if (e instanceof IOException)
                        errMsg = "数据解析异常";
                    else if (e instanceof DataErrorException)
                        errMsg = e.getMessage();
                    else if (e instanceof HttpException) {
                        int code = ((HttpException) e).code();
                        errMsg = "异常请求:" + code;
                    } else
                        errMsg = "发生异常,异常信息:" + e.getMessage();
                    getMvpView().showDataErr(errMsg);
                    e.printStackTrace();
                }
            }
        });
    }

    private Map<String, String> getListDataParam() {
        Map<String, String> param = new HashMap<>();
        getMvpView().setListDataParam(param);
        if (usePaging()) {
            // Paging keys are put after the view fills the map, so they override same-named keys
            // it set; page 0 with defaults gives page=1 and rows=20.
            param.put(getPageName(), String.valueOf(page + 1));
            param.put(getRowsName(), String.valueOf(getRowsSize()));
        }
        return param;
    }

    protected boolean usePaging() {
        return true;
    }

    /**
     * the paging key name
     */
    protected String getPageName() {
        return "page";
    }

    /**
     * the rows key name
     */
    protected String getRowsName() {
        return "rows";
    }

    /**
     * the number of data everytime
     */
    protected int getRowsSize() {
        return 20;
    }

    protected I getFooterViewData() {
        return null;
    }

    public List<I> getListData() {
        return listData;
    }

    /**
     * An empty list yields null for any position; otherwise pos must be in range or the list
     * throws.
     */
    protected I getItemData(int pos) {
        if (!listData.isEmpty())
            return listData.get(pos);
        return null;
    }

}
