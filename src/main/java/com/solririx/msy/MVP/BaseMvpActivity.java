/*
 * Fixes the setup order for MVP screens: onCreate sets the layout from getLayoutResource, creates
 * the presenter and then calls init, so init can use both the views and the presenter. onDestroy
 * cancels the presenter's pending requests before detaching the view, then drops the reference.
 */
package com.solririx.msy.MVP;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solririx.msy.MVP.Presenter.BasePresenter;
import com.solririx.msy.ParentActivity;

/*
需要继承此类: 先设置布局, 再创建 presenter, 最后 init
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends ParentActivity {

    protected P presenter;

    protected abstract int getLayoutResource();

    protected abstract void init(Bundle savedInstanceState);

    public abstract P initPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        presenter = initPresenter();
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
        presenter.detachView();
        presenter = null;
    }
}
