/*
 * Base for ViewPager pages: onViewCreated passes the new view to initView, which does nothing
 * unless a subclass overrides it to look up its views. Toast skips the message when getActivity()
 * is null, as for a detached page.
 */
package com.solririx.msy.ListMVP.View;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * ViewPager 里的页面: 视图创建后调用 initView
 */
public abstract class PagerFragment extends Fragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
    }

    protected void initView(View view, @Nullable Bundle savedInstanceState) {
    }

    public void Toast(String msg) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }
}
