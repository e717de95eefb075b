/*
 * Pager fragment base that creates its presenter in initView and forwards the ListView callbacks
 * to a RecyclerAdapter, showing progress through the host activity. Subclasses supply the adapter
 * and presenter, plus refreshComplet and setListDataParam, which are left unimplemented here.
 */
package com.solririx.msy.ListMVP.View;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.solririx.msy.ListMVP.Presenter.ListPresenter;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.Tool.RecyclerAdapter;

/*
需要继承此类
 */
public abstract class ListPageFragment<T extends ListPresenter> extends PagerFragment implements ListView {

    protected T presenter;

    /**
     * Assigned during construction, before subclass fields are initialized, so getAdapter must not
     * rely on them.
     */
    protected final RecyclerAdapter adapter = getAdapter();

    protected abstract RecyclerAdapter getAdapter();

    public abstract T initPresenter();

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {

        // The presenter is assigned before super.initView, so it is already set for anything that
        // call does.
        presenter = initPresenter();
        super.initView(view,savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
        presenter.detachView();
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
        // Progress appears only when the host is a ParentActivity; with any other host, or none,
        // nothing is shown.
        if(getActivity() instanceof ParentActivity)
            ((ParentActivity)getActivity()).ShowProgress();
    }

    @Override
    public void hideLoading() {
        if(getActivity() instanceof ParentActivity)
            ((ParentActivity)getActivity()).DismissProgress();
    }

    @Override
    public void dataRefreshSuccess() {

    }

}
