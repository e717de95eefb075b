/*
 * Creates or edits a materiel record made of a name, a code and a set of Huochang ids, saved as
 * DES-encrypted JSON to the server's /materiel/save endpoint. An ItemData passed as the "item"
 * extra switches to edit mode: it pre-fills the fields, splits its hcid into idList and fetches
 * the Huochang list through GetHcDataHttp only to label the select button. The select button hands
 * idList to MutiListActivity and replaces it with the ids that come back. Either save button
 * validates the inputs before InitDataHttp sends them, and a successful save finishes with result
 * code 100.
 */
package com.solririx.msy.Aty.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solririx.msy.Aty.base.data.MainListData;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.model.Huochang;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

public class MaterielAddAty extends ParentActivity implements View.OnClickListener {

    private EditText nameEt = null;
    private EditText codeEt = null;
    private Button selectBtn = null;
    private TextView titleTv = null;
    private TextView saveBtn = null;
    private Button save2Btn = null;
    private List<Huochang> list = null;
    /**
     * Holds the selected Huochang ids as strings. It starts empty in add mode, is filled from hcid
     * in edit mode, and is what save joins into the hcid field.
     */
    private List<String> idList = new ArrayList<>();
    /**
     * Holds the Huochang list from /huochang/list, fetched only in edit mode and used only to find
     * a label for selectBtn.
     */
    private List<Huochang> hcList = new ArrayList<>();
    private MainListData.ItemData iteData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_add_activity);
        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        nameEt = (EditText) findViewById(R.id.nameEt);
        codeEt = (EditText) findViewById(R.id.codeEt);
        titleTv = (TextView) findViewById(R.id.titleTv);
        saveBtn = (TextView) findViewById(R.id.saveBtn);
        save2Btn = (Button) findViewById(R.id.save2Btn);
        selectBtn = (Button) findViewById(R.id.selectBtn);

        saveBtn.setOnClickListener(this);
        save2Btn.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iteData = (MainListData.ItemData) getIntent().getSerializableExtra("item");

        titleTv.setText("物料新增");

        if (iteData != null) {
            titleTv.setText("物料编辑");
            nameEt.setText(iteData.getName());
            codeEt.setText(iteData.getCode());
            // hcid is a comma-separated id string, so "3,7" becomes ["3", "7"]. It is copied into
            // an ArrayList because Arrays.asList returns a fixed-size list, and onActivityResult
            // later calls clear and add on idList.
            idList = new ArrayList<>(Arrays.asList(iteData.getHcid().split(",")));
            //获取货场数据
            new GetHcDataHttp(this).startHttp();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save2Btn:
                save();
                break;
            case R.id.saveBtn: {
                save();
                break;
            }
            case R.id.selectBtn: {
                Intent intent = new Intent(this, MutiListActivity.class);
                // ArrayList is Serializable, so this cast holds for both the initial list and the
                // one built from hcid.
                intent.putExtra("idList", (Serializable) idList);
                startActivityForResult(intent, 100);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked. A result with no data, or with a missing or empty
        // list, keeps the previous selection and label.
        if (requestCode == 100) {
            if (data != null) {
                list = (List<Huochang>) data.getSerializableExtra("list");
                if (list != null && list.size() > 0) {
                    // The label shows only the first chosen name followed by "...", so entries
                    // named A and B display as "A...".
                    selectBtn.setText(list.get(0).getName() + "...");
                    // idList is cleared in place and refilled, so it holds exactly the returned
                    // ids in the returned order.
                    idList.clear();
                    for (Huochang hc : list) {
                        idList.add(hc.getId());
                    }
                }
            }
        }
    }

    /**
     * 保存信息
     */
    private void save() {

        String name = nameEt.getText().toString();
        String code = codeEt.getText().toString();
        // A blank or whitespace-only name or code is rejected, as is an empty id selection; each
        // case shows its own toast and sends no request.
        if (name == null || "".equals(name.trim())) {
            Toast.makeText(this, "名称不能为空！", Toast.LENGTH_LONG).show();
            return;
        }
        if (code == null || "".equals(code.trim())) {
            Toast.makeText(this, "编码不能为空！", Toast.LENGTH_LONG).show();
            return;
        }
        if (idList == null || idList.size() == 0) {
            Toast.makeText(this, "请选择数据下载货场！", Toast.LENGTH_LONG).show();
            return;
        }
        //loading
        ShowProgress();
        // Progress is shown before the request is built, and DismissProgress runs in
        // InitDataHttp.onResult.
        InitDataHttp initDataHttp = new InitDataHttp(this);
        try {
            JsonObject jsonObject = new JsonObject();
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            jsonObject.addProperty("name", name);
            jsonObject.addProperty("code", code);
            // The ids are joined with commas, so ["3", "7"] becomes "3,7", the same format that
            // initView splits apart.
            jsonObject.addProperty("hcid", StringUtils.join(idList.toArray(), ","));
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            if (iteData != null) {
                // The id is included only in edit mode and only when non-blank, so an add request
                // carries no id field.
                if (StringUtils.isNotBlank(iteData.getId())) {
                    jsonObject.addProperty("id", iteData.getId());
                }
            }
            initDataHttp.add("userid", Config.U_ID);
            String encrypt = des.encrypt(jsonObject.toString());
            initDataHttp.add("data", encrypt);
            initDataHttp.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("=====物料新增加密失败======", "物料新增加密失败!");
        }
    }

    /**
     * 保存物料
     */
    private class InitDataHttp extends HttpInterface_new {

        private String methodType;

        void setType(String type) {
            methodType = type;
        }

        public InitDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/materiel/save");
        }

        @Override
        public void onResult(String data, boolean isok) {
            // Progress is dismissed first, so it ends whether the request succeeded or not.
            DismissProgress();
            if (isok) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The reply must be a JSON object with a boolean success and a string msg. msg
                    // is toasted either way, and a parse failure is only printed, leaving the
                    // screen open.
                    boolean success = jsonObject.getBoolean("success");
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(MaterielAddAty.this, msg, Toast.LENGTH_LONG).show();
                    if (success) {
                        // Result code 100 is one of the codes CustomerListAty reloads on; a failed
                        // save keeps the activity open for another try.
                        MaterielAddAty.this.setResult(100);
                        MaterielAddAty.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(MaterielAddAty.this, "网络连接失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 通过服务器获取货场信息
     */
    private class GetHcDataHttp extends HttpInterface_new {

        private String methodType;

        void setType(String type) {
            methodType = type;
        }

        public GetHcDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/huochang/list");
        }

        @Override
        public void onResult(String data, boolean isok) {
            // The first Huochang in server order whose id is in idList names the button. If none
            // matches, the button text stays unchanged.
            if (isok) {
                hcList = handleItemData(data);
                for (Huochang hc : hcList) {
                    if (idList.contains(hc.getId())) {
                        selectBtn.setText(hc.getName() + "...");
                        break;
                    }
                }
            }
        }

        private List<Huochang> handleItemData(String str) {
            List<Huochang> list = new ArrayList<>();
            try {
                // Expects a JSON array of objects with string name and id fields. A JSONException
                // stops parsing and returns the entries read before it.
                JSONArray jsonArray = new JSONArray(str);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                    list.add(new Huochang(jsonObject.getString("name"), jsonObject.getString("id")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

}
