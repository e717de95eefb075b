/*
 * Observer that disposes itself on every signal, passing each value to next and each error to
 * error; completion only disposes and calls neither.
 */
package com.solririx.msy.Tool.Http;

import io.reactivex.observers.DisposableObserver;

public abstract class HttpDisposableObserver<T> extends DisposableObserver<T> {
    @Override
    public void onNext(T t) {
        this.dispose();
        next(t);
    }

    @Override
    public void onError(Throwable e) {
        this.dispose();
        error(e);
    }

    @Override
    public void onComplete() {
        this.dispose();
    }

    public abstract void next(T t);
    public abstract void error(Throwable e);
}
