/*
 * Lets the user tick several yards. onCreate reads the already chosen ids from the "idList" extra,
 * and GetHcDataHttp fetches all yards from /huochang/list. When the list arrives it fills hcList
 * and a parallel name list, sets a multiple-choice adapter and re-checks the rows whose id is in
 * idList. Confirm returns the checked Huochang objects as the "list" extra with RESULT_OK; close
 * finishes without setting a result.
 */
package com.solririx.msy.Aty.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.model.Huochang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多选数据下载货场: 传入 "idList" 为已选货场 id, 确定后以 "list" 返回勾选的货场
 */
public class MutiListActivity extends ParentActivity implements View.OnClickListener {
    private ListView list;
    private List<Huochang> hcList = new ArrayList<>();
    private List<String> idList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.muti_list_activity);
        // A missing extra becomes an empty list, so the contains check after loading never sees
        // null.
        idList = (List<String>) getIntent().getSerializableExtra("idList");
        if (idList == null) {
            idList = new ArrayList<>();
        }
        list = (ListView) findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        ShowProgress();
        new GetHcDataHttp(this).startHttp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.confirm:
                ArrayList<Huochang> selected = new ArrayList<>();
                // Row i of the ListView is hcList.get(i), because both lists are filled in the
                // same loop order.
                for (int i = 0; i < hcList.size(); i++) {
                    if (list.isItemChecked(i)) {
                        selected.add(hcList.get(i));
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("list", selected);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private class GetHcDataHttp extends HttpInterface_new {

        public GetHcDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/huochang/list");
        }

        @Override
        public void onResult(String data, boolean isok) {
            DismissProgress();
            if (!isok) {
                Toast("网络连接失败");
                return;
            }
            List<String> names = new ArrayList<>();
            // Cleared before parsing, so a repeated response does not append duplicates.
            hcList.clear();
            try {
                JSONArray jsonArray = new JSONArray(data);
                // A parse failure stops the loop at that element, and the earlier yards stay. Both
                // lists keep the same length, because an entry is added to hcList only after its
                // name and id have both been read.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    hcList.add(new Huochang(obj.getString("name"), obj.getString("id")));
                    names.add(obj.getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.setAdapter(new ArrayAdapter<>(MutiListActivity.this, android.R.layout.simple_list_item_multiple_choice, names));
            // Checks are set after setAdapter, because a new adapter clears the list's checked
            // states.
            for (int i = 0; i < hcList.size(); i++) {
                list.setItemChecked(i, idList.contains(hcList.get(i).getId()));
            }
        }
    }
}
