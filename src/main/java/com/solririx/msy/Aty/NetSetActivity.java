/*
 * Shows the current server address and company code, and on confirmation stores both in the static
 * Config fields and in the "com.solririx.msy" preference file, then calls closeToLogin. The
 * address field is shown but disabled, so only the company code can be changed here.
 */
package com.solririx.msy.Aty;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;

/**
 * 网络设置
 */
public class NetSetActivity extends ParentActivity implements View.OnClickListener {
    private EditText netaddress, qiyebianma;
    private Button setting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netset_activity);
        init();
    }

    private void init() {
        netaddress = (EditText) findViewById(R.id.netaddress);
        qiyebianma = (EditText) findViewById(R.id.qiyebianma);
        netaddress.setText(Config.SERVER_ADDRESS);
        qiyebianma.setText(Config.COMPANY_CODE);
        setting = (Button) findViewById(R.id.setting);

        // Because the field is disabled, onClick writes back the address that was shown, i.e. the
        // current Config.SERVER_ADDRESS.
        netaddress.setEnabled(false);
        setting.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The values update Config right away and are also stored under server_address and
        // qiye_bianma. Both are trimmed first, so an empty field stores an empty string.
        SharedPreferences sp = getSharedPreferences("com.solririx.msy", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String address = netaddress.getText().toString().trim();
        String qiye_bianma = qiyebianma.getText().toString().trim();
        Config.SERVER_ADDRESS = address;
        Config.COMPANY_CODE = qiye_bianma;
        editor.putString("server_address", address);
        editor.putString("qiye_bianma", qiye_bianma);
        editor.commit();
        Toast.makeText(NetSetActivity.this, "设置成功", Toast.LENGTH_LONG).show();
        closeToLogin();
    }
}
