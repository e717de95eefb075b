/*
 * Fragment base that creates its presenter in init and forwards the ListView callbacks to a
 * RecyclerAdapter, showing progress through the host activity. Subclasses supply the adapter and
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
public abstract class ListFragment<T extends ListPresenter> extends BaseFragment implements ListView {

    protected T presenter;

    /**
     * Assigned during construction, before subclass fields are initialized, so getAdapter must not
     * rely on them.
     */
    protected final RecyclerAdapter adapter = getAdapter();

    protected abstract RecyclerAdapter getAdapter();

    public abstract T initPresenter();

    @Override
    protected void init(@Nullable Bundle savedInstanceState) {
        presenter = initPresenter();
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
