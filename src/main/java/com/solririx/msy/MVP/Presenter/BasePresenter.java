/*
 * Holds the attached view and a CompositeDisposable of running requests. addDisposable registers
 * the observer and subscribes it, with the work on the io scheduler and the callbacks on the main
 * thread. getErrData maps a failure to the text shown to the user.
 */
package com.solririx.msy.MVP.Presenter;

import com.solririx.msy.MVP.View.IView;
import com.solririx.msy.Tool.Http.Exception.DataErrorException;
import com.solririx.msy.Tool.Http.Exception.NetWorkException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

/**
 * 持有 view 和所有请求; 页面销毁时先 unsubscribe 再 detachView
 */
public abstract class BasePresenter<V extends IView> {
    private V mvpView;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void attachView(V view) {
        mvpView = view;
    }

    public void detachView() {
        mvpView = null;
    }

    public V getMvpView() {
        return mvpView;
    }

    public boolean isViewAttached() {
        return mvpView != null;
    }

    public void checkViewAttached() {
        if (!isViewAttached())
            throw new RuntimeException("请求数据前请先调用 attachView");
    }

    /**
     * 取消所有未完成的请求
     */
    public void unsubscribe() {
        // clear disposes the current requests without terminating the composite, so later
        // addDisposable calls still work.
        compositeDisposable.clear();
    }

    /**
     * 在 io 线程请求, 在主线程回调 observer
     */
    @SuppressWarnings("unchecked")
    protected void addDisposable(Observable observable, DisposableObserver observer) {
        // Added before subscribing, so unsubscribe can cancel a request that has not emitted
        // anything yet.
        compositeDisposable.add(observer);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 异常转成提示文字
     */
    protected String getErrData(Throwable e) {
        // Order matters: SocketTimeoutException is an IOException, so it is tested before the
        // generic parse text. NetWorkException is tested first, so its own message wins. Example:
        // an HTTP 500 reply surfaces as HttpException and gives "异常请求:500".
        if (e instanceof NetWorkException)
            return e.getMessage();
        else if (e instanceof SocketTimeoutException)
            return "请求超时";
        else if (e instanceof IOException)
            return "数据解析异常";
        else if (e instanceof DataErrorException)
            return e.getMessage();
        else if (e instanceof HttpException)
            return "异常请求:" + ((HttpException) e).code();
        else
            return "发生异常,异常信息:" + e.getMessage();
    }
}
