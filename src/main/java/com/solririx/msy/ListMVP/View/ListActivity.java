/*
 * Activity base that hosts a ListPresenter and maps the ListView callbacks onto a RecyclerAdapter
 * and the parent activity's progress and toast helpers. Subclasses supply the layout, adapter and
 * presenter, plus refreshComplet and setListDataParam, which are left unimplemented here.
 */
package com.solririx.msy.ListMVP.View;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solririx.msy.ListMVP.Presenter.ListPresenter;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.Tool.RecyclerAdapter;

/*
需要继承此类
 */
public abstract class ListActivity<T extends ListPresenter> extends ParentActivity implements ListView {

    protected T presenter;

    /**
     * Assigned during construction, before subclass fields are initialized, so getAdapter must not
     * rely on them.
     */
    protected final RecyclerAdapter adapter = getAdapter();

    protected abstract int getLayoutResource();

    protected abstract void init(Bundle savedInstanceState);

    public abstract T initPresenter();

    protected abstract RecyclerAdapter getAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        // The presenter exists before init runs, so init can use it.
        presenter = initPresenter();
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
        presenter.detachView();
        // Any presenter call after destruction fails with a NullPointerException.
        presenter = null;
    }

    @Override
    public void listDataChange() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDataErr(String errMsg) {
        Toast(errMsg);
    }

    @Override
    public void loadComplet() {
        adapter.loadComplet();

    }

    @Override
    public void dataEnd() {
        adapter.dataEnd();
    }

    @Override
    public void dataStart() {
        adapter.dataStart();
    }

    @Override
    public void showLoading() {
        ShowProgress();
    }

    @Override
    public void hideLoading() {
        DismissProgress();
    }

    @Override
    public void dataRefreshSuccess() {

    }

}
