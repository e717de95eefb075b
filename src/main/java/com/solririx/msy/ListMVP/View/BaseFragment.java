/*
 * Gives subclasses one hook, init, called from onViewCreated once the view exists. Toast shows a
 * long toast only while getActivity() is non-null; otherwise it does nothing.
 */
package com.solririx.msy.ListMVP.View;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * 视图创建后调用 init
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(savedInstanceState);
    }

    protected abstract void init(@Nullable Bundle savedInstanceState);

    public void Toast(String msg) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }
}
