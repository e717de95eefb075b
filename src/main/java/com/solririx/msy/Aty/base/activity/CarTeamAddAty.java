/*
 * Lets the user create or edit a car team record made of a name, a code and a set of Huochang ids
 * chosen in MutiListActivity. When launched with an "item" extra, it fills the fields from that
 * item and seeds idList from the item's comma-separated hcid. It also fetches the Huochang list,
 * but only to label the select button. idList is the shared state: the picker receives it,
 * onActivityResult replaces it, and save() joins it into the request. save() posts an encrypted
 * JSON payload to /carteam/save, and a successful reply sets result code 100 and closes the
 * screen.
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

public class CarTeamAddAty extends ParentActivity implements View.OnClickListener {
    private EditText nameEt = null;
    private EditText codeEt = null;
    private Button selectBtn = null;
    private TextView titleTv = null;
    private TextView saveBtn = null;
    private Button save2Btn = null;
    /**
     * Last list returned by the picker; kept only as the source for rebuilding idList.
     */
    private List<Huochang> list = null;
    /**
     * Selected Huochang ids as strings; empty in create mode, so save() refuses until the user
     * picks at least one.
     */
    private List<String> idList = new ArrayList<>();
    private List<Huochang> hcList = new ArrayList<Huochang>();
    /**
     * Record being edited; null means create mode, and it decides whether save() sends an "id".
     */
    private MainListData.ItemData iteData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_add_activity);
        initView();

    }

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

        // Without an "item" extra the screen stays in create mode and keeps the create title set
        // just below.
        iteData = (MainListData.ItemData) getIntent().getSerializableExtra("item");
        titleTv.setText("承运单位新增");
        if (iteData != null) {
            titleTv.setText("承运单位编辑");
            nameEt.setText(iteData.getName());
            codeEt.setText(iteData.getCode());
            // Example: hcid "3,7" gives ["3","7"]. The copy into an ArrayList matters because
            // Arrays.asList is fixed-size, and the later clear() and add() would throw
            // UnsupportedOperationException on it.
            idList = new ArrayList<String>(Arrays.asList(iteData.getHcid().split(",")));
            // idList is already filled at this point; the request only finds a display name for
            // the select button.
            GetHcDataHttp getHcDataHttp = new GetHcDataHttp(this);
            getHcDataHttp.startHttp();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.saveBtn:
                save();
                break;
            case R.id.save2Btn:
                save();
                break;
            case R.id.selectBtn:
                Intent intent = new Intent(this, MutiListActivity.class);
                // The current ids go to the picker so it can preselect them; ArrayList is
                // Serializable, which the cast relies on, and 100 is the request code
                // onActivityResult matches.
                intent.putExtra("idList", (Serializable) idList);
                startActivityForResult(intent, 100);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return that carries data is accepted.
        if (requestCode == 100 && data!=null) {
            list = (List<Huochang>) data.getSerializableExtra("list");
            // A missing or empty returned list leaves idList and the button label unchanged.
            if (list !=null && list.size()>0){
                // Only the first picked name is shown, followed by "...", however many were
                // picked.
                selectBtn.setText(list.get(0).getName() + "...");
                idList.clear();
                for (Huochang item : list) {
                    idList.add(item.getId());
                }
            }
        }
    }

    private void save() {
        String name = nameEt.getText().toString();
        String code = codeEt.getText().toString();
        // trim() means a name made only of spaces is rejected like an empty one.
        if (name==null || "".equals(name.trim())) {
            Toast.makeText(this, "名称不能为空！", Toast.LENGTH_LONG).show();
            return;
        }
        if (code==null || "".equals(code.trim())) {
            Toast.makeText(this, "编码不能为空！", Toast.LENGTH_LONG).show();
            return;
        }
        if (idList==null || idList.size()==0) {
            Toast.makeText(this, "请选择数据下载货场！", Toast.LENGTH_LONG).show();
            return;
        }
        ShowProgress();
        InitDataHttp initDataHttp = new InitDataHttp(this);
        try {
            JsonObject jsonData = new JsonObject();
            DESUtil desUtil = new DESUtil(Config.INTERFACE_KEY);
            // userid travels as a plain parameter, outside the encrypted blob.
            initDataHttp.add("userid", Config.U_ID);
            jsonData.addProperty("name", name);
            jsonData.addProperty("code", code);
            // Example: idList ["3","7"] is sent as hcid "3,7".
            jsonData.addProperty("hcid", StringUtils.join(idList.toArray(), ","));
            // Only edit mode with a non-blank id adds "id", so a new record's payload has no id.
            if (iteData !=null && StringUtils.isNotBlank(iteData.getId())) {
                jsonData.addProperty("id", iteData.getId());
            }
            String data = desUtil.encrypt(jsonData.toString());
            initDataHttp.add("data", data);
            initDataHttp.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("====承运单位新增加密异常====", "承运单位新增加密异常!");
        }
    }

    /**
     * Request that posts the save form and handles the server's success/msg reply.
     */
    private class InitDataHttp extends HttpInterface_new {
        private String methodType;

        void setType(String type) {
            methodType = type;
        }

        public InitDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/carteam/save");
        }

        @Override
        public void onResult(String data, boolean isok) {
            // Dismissed before anything else, so every outcome, including network failure, clears
            // the progress shown in save().
            DismissProgress();
            if (isok) {
                try {
                    JSONObject object = new JSONObject(data);
                    // A reply without "success" or "msg" throws JSONException and ends in the
                    // parse-error toast below.
                    Boolean success = object.getBoolean("success");
                    String msg = object.getString("msg");
                    // The server's msg is shown on both success and failure.
                    Toast.makeText(CarTeamAddAty.this, msg, Toast.LENGTH_LONG).show();
                    if (success) {
                        // Result code 100 is one of the codes CarTeamListAty reloads on.
                        setResult(100);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CarTeamAddAty.this, "数据解析异常", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(CarTeamAddAty.this, "网络连接失败", Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Request for the full Huochang list, used in edit mode to turn the stored ids into a button
     * label.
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
            if (isok) {
                // A failed request (isok false) is ignored, and the button keeps its layout text.
                hcList = handleItemData(data);
                // The label comes from the first match in server order, not from the first id in
                // idList.
                for (Huochang item : hcList) {
                    if (idList.contains(item.getId())) {
                        selectBtn.setText(item.getName() + "...");
                        break;
                    }
                }
            }
        }

        /**
         * Expects a top-level array of objects with "name" and "id". On JSONException it returns
         * what was parsed so far; for example, a third element missing "name" yields two entries.
         */
        private List<Huochang> handleItemData(String str) {
            List<Huochang> hcList = new ArrayList<Huochang>();
            try {
                JSONArray jsonArray = new JSONArray(str);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = (JSONObject) jsonArray.get(i);
                    Huochang hc = new Huochang(itemObj.getString("name"), itemObj.getString("id"));
                    hcList.add(hc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return hcList;
        }
    }
}
