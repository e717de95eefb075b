/*
 * Form for creating or editing a supplier: a name, a code and a set of Huochang ids picked in
 * MutiListActivity, saved by posting an encrypted JSON payload to /supplier/save. An "item" extra
 * switches it to edit mode, which prefills the fields, seeds idList from the item's
 * comma-separated hcid, and fetches /huochang/list only to label the select button. idList is the
 * shared selection state: the item fills it, the picker result replaces it, and save joins it back
 * into hcid. A successful save sets result code 100 and finishes, which SupplierListAty treats as
 * a reason to reload.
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

public class SupplierAddAty extends ParentActivity implements View.OnClickListener {
    private EditText nameEt = null;
    private EditText codeEt = null;
    private Button selectBtn = null;
    private TextView titleTv = null;
    private TextView saveBtn = null;
    private Button save2Btn = null;
    /**
     * The last list returned by the picker; only onActivityResult reads it.
     */
    private List<Huochang> list = null;
    /**
     * Selected Huochang ids; kept mutable because a picker result clears and refills it.
     */
    private List<String> idList = new ArrayList<>();

    /**
     * Full Huochang list from /huochang/list, used only to find a name for the select button.
     */
    private List<Huochang> hcList = new ArrayList<>();
    /**
     * The supplier being edited; null means a new supplier.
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
            public void onClick(View view) {
                finish();
            }
        });

        // Present only when opened from a row tap in the list, because the add button sends no
        // extra.
        iteData = (MainListData.ItemData) getIntent().getSerializableExtra("item");

        titleTv.setText("供应商新增");
        if (iteData != null) {
            titleTv.setText("供应商编辑");
            nameEt.setText(iteData.getQuancheng());
            codeEt.setText(iteData.getCode());
            // Arrays.asList is fixed-size, so it is copied into an ArrayList that clear and add
            // can change later; hcid "3,7" yields ["3","7"]. hcid must be non-null here.
            idList = new ArrayList<String>(Arrays.asList(iteData.getHcid().split(",")));
            // Runs only in edit mode; a new supplier starts with the button's default text and an
            // empty selection.
            new GetHcDataHttp(this).startHttp();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveBtn:
                save();
                break;
            // Both save buttons run the same save.
            case R.id.save2Btn:
                save();
                break;
            case R.id.selectBtn:
                Intent intent = new Intent(this, MutiListActivity.class);
                // The current selection goes to the picker under "idList", and request code 100 is
                // what onActivityResult matches.
                intent.putExtra("idList", (Serializable) idList);
                this.startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code is handled, and a null Intent, as on a back press, is
        // ignored.
        if (requestCode == 100 && data != null) {
            list = (List<Huochang>) data.getSerializableExtra("list");
            // An empty or missing list keeps the previous selection; otherwise idList is replaced
            // in picker order and the button shows the first name followed by "...".
            if (list != null && list.size() > 0) {
                selectBtn.setText(list.get(0).getName() + "...");
                idList.clear();
                for (Huochang hc : list) {
                    idList.add(hc.getId());
                }
            }
        }
    }

    private void save() {
        String name = nameEt.getText().toString();
        String code = codeEt.getText().toString();
        // Each check shows a toast and returns before any network call; blank means empty after
        // trim, so "  " is rejected.
        if (name == null || "".equals(name.trim())) {
            Toast.makeText(this, "名称不能为空！", Toast.LENGTH_LONG).show();
            return;
        }
        if (code == null || "".equals(code.trim())) {
            Toast.makeText(this, "编码不能为空！", Toast.LENGTH_LONG).show();
            return;
        }
        // At least one Huochang id must be selected.
        if (idList == null || idList.size() == 0) {
            Toast.makeText(this, "请选择数据下载货场！", Toast.LENGTH_LONG).show();
            return;
        }

        // InitDataHttp.onResult dismisses this progress.
        ShowProgress();
        try {
            InitDataHttp initDataHttp = new InitDataHttp(this);
            JsonObject jsonObject = new JsonObject();
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            jsonObject.addProperty("quancheng", name);
            jsonObject.addProperty("code", code);
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            // The ids are joined back into the same comma form that initView splits, e.g.
            // ["3","7"] becomes "3,7".
            jsonObject.addProperty("hcid", StringUtils.join(idList.toArray(), ","));
            // id is sent only when editing an item with a non-blank id; a new supplier's payload
            // has no id field.
            if (iteData != null && StringUtils.isNotBlank(iteData.getId()))
                jsonObject.addProperty("id", iteData.getId());

            // userid is sent as given, while the whole JSON is DES-encrypted with
            // Config.INTERFACE_KEY and sent as data.
            initDataHttp.add("userid", Config.U_ID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", "save: ");
        }
    }

    private class GetHcDataHttp extends HttpInterface_new {
        private String methodType;

        void setType(String t) {
            methodType = t;
        }

        public GetHcDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/huochang/list");
        }

        /**
         * If the request fails, the button keeps its default text.
         */
        @Override
        public void onResult(String StrJson, boolean result) {
            if (result) {
                hcList = handleItemData(StrJson);
                // The label comes from the first Huochang in server order whose id is selected,
                // not from the first id in idList; with idList ["7","3"] and server order 3 then
                // 7, it shows the name of 3.
                for (Huochang huochang : hcList) {
                    if (idList.contains(huochang.getId())) {
                        selectBtn.setText(huochang.getName() + "...");
                        break;
                    }
                }
            }
        }

        // 解析json数据
        private List<Huochang> handleItemData(String json) {
            // Expects a JSON array of objects that each have name and id; a parse error stops the
            // loop and returns the entries read so far, possibly none.
            List<Huochang> list = new ArrayList<Huochang>();
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    list.add(new Huochang(obj.getString("name"), obj.getString("id")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    private class InitDataHttp extends HttpInterface_new {
        private String methodType;

        void setType(String t) {
            methodType = t;
        }

        public InitDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/supplier/save");
        }

        @Override
        public void onResult(String StrJson, boolean result) {
            // Dismissed first, so the progress closes on both success and failure.
            SupplierAddAty.this.DismissProgress();
            if (result) {/*解析*/
                try {
                    // The reply is expected as {"success":...,"msg":...}; msg is shown in both
                    // cases, and only success true closes the screen.
                    JSONObject obj = new JSONObject(StrJson);
                    boolean type = obj.getBoolean("success");
                    String msg = obj.getString("msg");
                    Toast.makeText(SupplierAddAty.this, msg, Toast.LENGTH_LONG).show();
                    if (type) {
                        // Result code 100 makes SupplierListAty reload in its onActivityResult.
                        SupplierAddAty.this.setResult(100);
                        SupplierAddAty.this.finish();
                    }
                } catch (Exception e) {
                    // A malformed reply is only printed, and the screen stays open for another
                    // try.
                    e.printStackTrace();
                }

            } else {
                // A false result is reported as a failed network connection.
                Toast.makeText(SupplierAddAty.this, "网络连接失败", Toast.LENGTH_LONG).show();
            }
        }

    }

}
