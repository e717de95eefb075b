/*
 * Shows the user settings page and routes taps on its five entries. onCreateView inflates the
 * layout, then init looks up each entry view and registers the fragment itself as the click
 * listener of all five. onClick switches on the tapped view's id: three entries open a settings
 * screen, one clears stored user info through Config and finishes the host activity, and one asks
 * the host activity to check for updates and shows a toast.
 */
package com.solririx.msy.Frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solririx.msy.Aty.BaseActivity;
import com.solririx.msy.Aty.MkmzSetActivity;
import com.solririx.msy.Aty.NetSetActivity;
import com.solririx.msy.Aty.ZCDFieldset_activity;
import com.solririx.msy.Config;
import com.solririx.msy.R;

public class FragmentMy extends Fragment implements View.OnClickListener{
    private View view;
    private View loginout;
    //网络设置
    private View netset;
    //名口名州设置
    private View mkmzset;
    //坐次单
    private View fieldSet;
    //检查更新
    private View checkupdate;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my,null);
        // init must follow the inflate since it looks up the entry views inside view.
        init();
        return view;
    }
    private void  init(){
        loginout = view.findViewById(R.id.loginout);
        netset = view.findViewById(R.id.netset);
        mkmzset = view.findViewById(R.id.mkmzset);
        fieldSet = view.findViewById(R.id.fieldSet);
        checkupdate = view.findViewById(R.id.checkupdate);


        //名口名州设置
        mkmzset.setOnClickListener(this);
        //注销
        loginout.setOnClickListener(this);
        //网络设置
        netset.setOnClickListener(this);
        //坐次单
        fieldSet.setOnClickListener(this);
        //检查更新
        checkupdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The fragment is the shared listener of all five entries, so the view id tells them
        // apart; an id not listed here does nothing.
        switch (v.getId()){
            //名口名州设置
            case R.id.mkmzset:
                startActivity(new Intent(getActivity(), MkmzSetActivity.class));
                break;
            //注销
            case R.id.loginout:
                Config.clearUserInfo(getActivity());
                // Stored user info is cleared first, then the host activity is finished, which
                // closes this page with it.
                getActivity().finish();
                break;
            //检查更新
            case R.id.checkupdate:
                ((BaseActivity)getActivity()).update();
                // The update() call just before this casts the host to BaseActivity, so a host of
                // any other type throws ClassCastException before the toast appears; the toast
                // shows once update() returns.
                Toast.makeText(getActivity(),"正在检查更新,请稍后",Toast.LENGTH_LONG).show();
                break;
            //网络设置
            case R.id.netset:
                startActivity(new Intent(getActivity(), NetSetActivity.class));
                break;
            //坐次单
            case R.id.fieldSet:
                startActivity(new Intent(getActivity(), ZCDFieldset_activity.class));
                break;

        }
    }
}
