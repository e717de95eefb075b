/*
 * Logs a user in. onCreate restores the server address and company code into Config from
 * SharedPreferences, then pre-fills the saved username and password. A click checks the fields,
 * shows the progress dialog and posts them to /mobileLogin through LoginHttp. On success the menu,
 * company and database values go into Config and the credentials are saved; when the request
 * fails, matching saved credentials allow an offline login. Both paths end in enter, which fills
 * the Config user fields and opens BaseActivity.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: 在线登录后记住用户名和密码; 连不上服务器时, 用记住的用户名和密码离线登录
 */
public class LoginActivity extends ParentActivity implements View.OnClickListener {
    private EditText username, password;
    private SharedPreferences sp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        sp = getSharedPreferences(Config.PREFS, MODE_PRIVATE);
        // Config.SERVER_ADDRESS must be set before any request is built, because LoginHttp and
        // BaseModel both read it when they build their URLs.
        Config.SERVER_ADDRESS = sp.getString("server_address", getString(R.string.server_address));
        Config.COMPANY_CODE = sp.getString("qiye_bianma", "");
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this);
        showRemembered();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //注销后回到这里, 密码已被忘记
        showRemembered();
    }

    /**
     * Both fields come out blank when nothing is saved, since both defaults are empty strings.
     */
    private void showRemembered() {
        username.setText(sp.getString("username", ""));
        password.setText(sp.getString("password", ""));
    }

    @Override
    public void onClick(View v) {
        String name = username.getText().toString().trim();
        String pass = password.getText().toString().trim();
        // The trimmed input is checked, so a name made only of spaces counts as empty; the trimmed
        // values are also what is sent and later saved.
        if (name.equals("") || pass.equals("")) {
            Toast("请输入用户名和密码");
            return;
        }
        ShowProgress();
        HttpInterface_new http = new LoginHttp(this, name, pass);
        http.setUrl(Config.SERVER_ADDRESS + "/mobileLogin");
        http.add("username", name);
        http.add("password", pass);
        http.startHttp();
    }

    /**
     * The caller sets COMPANYID and DATABASENAME first, online from the response and offline from
     * preferences. The offline path leaves U_Menu as it was.
     */
    private void enter(String name, String pass, String id, String realName, boolean offline) {
        Config.U_CODE = name;
        Config.U_PASS = pass;
        Config.U_ID = id;
        Config.U_NAME = realName;
        Config.OFFLINE_LOGIN = offline;
        //车辆轨迹权限只按这次登录用户的菜单给出(FragmentWork)
        Config.QY_CG_GPS = Config.QY_XS_GPS = Config.QY_ZCD_GPS = false;
        startActivity(new Intent(this, BaseActivity.class));
    }

    private class LoginHttp extends HttpInterface_new {
        private String name, pass;

        public LoginHttp(Activity act, String name, String pass) {
            super(act);
            this.name = name;
            this.pass = pass;
        }

        @Override
        public void onResult(String data, boolean isok) {
            DismissProgress();
            if (!isok) {
                //离线登录
                if (name.equals(sp.getString("username", null)) && pass.equals(sp.getString("password", null))) {
                    Config.COMPANYID = sp.getString("companyId", "");
                    Config.DATABASENAME = sp.getString("dataBaseName", "");
                    Toast("无法连接服务器,已离线登录");
                    enter(name, pass, sp.getString("id", ""), sp.getString("name", ""), true);
                } else {
                    Toast(getString(R.string.neterror));
                }
                return;
            }
            try {
                JSONObject json = new JSONObject(data);
                // Any non-zero status is a rejected login: its message is shown and nothing is
                // saved.
                if (json.getInt("status") != 0) {
                    Toast(json.getString("message"));
                    return;
                }
                Config.U_Menu = json.getJSONArray("menu").toString();
                Config.COMPANYID = json.getString("companyId");
                Config.DATABASENAME = json.getString("dataBaseName");
                sp.edit().putString("username", name).putString("password", pass)
                        .putString("id", json.getString("id")).putString("name", json.getString("name"))
                        .putString("companyId", Config.COMPANYID).putString("dataBaseName", Config.DATABASENAME).commit();
                enter(name, pass, json.getString("id"), json.getString("name"), false);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast(getString(R.string.neterror));
            }
        }
    }
}
