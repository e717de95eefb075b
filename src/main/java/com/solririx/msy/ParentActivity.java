/*
 * Base class for every screen. onCreate adds the activity to the static activityList and onDestroy
 * removes it, which lets closeToLogin finish every open screen and then start LoginActivity. Each
 * activity lazily creates one non-cancelable progress dialog, which ShowProgress reuses and
 * onDestroy dismisses. Permission results are forwarded to EasyPermissions with this activity as
 * the receiver.
 */
package com.solririx.msy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.solririx.msy.Aty.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 所有页面的父类: 记录打开的页面, 进度框, 提示和回到登录页
 */
public class ParentActivity extends AppCompatActivity {
    public static List<Activity> activityList = new ArrayList<>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction, so a dialog that is still showing does not outlive its
        // window.
        DismissProgress();
        activityList.remove(this);
        super.onDestroy();
    }

    public void ShowProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍候...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void DismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void Toast(String msg) {
        android.widget.Toast.makeText(this, msg, android.widget.Toast.LENGTH_LONG).show();
    }

    /**
     * 关闭所有页面, 打开登录页
     */
    public void closeToLogin() {
        // A copy is iterated, so removals from activityList during onDestroy cannot disturb the
        // loop.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
