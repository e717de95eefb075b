/*
 * Loads seven selectable lists from the server and lets the user choose and save a default entry
 * for each one. init wires up the seven NiceSpinner views and then calls getInitData, which sends
 * one encrypted request per list through its own InitDataHttp instance. Each response fills one
 * list and its spinner. Once all seven lists are present, setDefaultChoice preselects the saved
 * defaults. saveDefault writes the chosen item values back to the preferences file named by
 * Config.HCID, which is the same file setDefaultChoice reads, so saved choices reappear the next
 * time the screen opens.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;

import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

/**
 * 软件设置页面
 */

public class MkmzSetActivity extends ParentActivity {
    /**
     * Preference file named by Config.HCID that holds the default_* keys; editor is created once
     * and reused by every saveDefault call.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private NiceSpinner mk, mz, shdd, ch1, ch2, cdmc, shdw;
    /**
     * Each list is null until its request succeeds, and then always starts with the empty
     * placeholder entry added by handleItemData, so real items begin at index 1.
     */
    private List<DataClass> mk_list, mz_list, shdd_list, ch1_list, ch2_list, cdmc_list, shdw_list;
    /**
     * Current spinner index per list; 0 (the initial value) means the placeholder, i.e. no
     * default. These are written by the selection listeners and by setDefaultChoice, and read by
     * saveDefault.
     */
    private int mk_pos, mz_pos, shdd_pos, ch1_pos, ch2_pos, cdmc_pos, shdw_pos;
    private Button savedefault;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkmzset_activity);
        init();
    }

    private void init() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setDefaultChoice later reads from this same file, so saved defaults and restored
        // selections stay in step.
        sp = getSharedPreferences(Config.HCID, MODE_PRIVATE);
        editor = sp.edit();
        mk = (NiceSpinner) findViewById(R.id.mk);
        mz = (NiceSpinner) findViewById(R.id.mz);
        shdd = (NiceSpinner) findViewById(R.id.shdd);
        ch1 = (NiceSpinner) findViewById(R.id.ch1);
        ch2 = (NiceSpinner) findViewById(R.id.ch2);
        cdmc = (NiceSpinner) findViewById(R.id.cdmc);
        shdw = (NiceSpinner) findViewById(R.id.shdw);
        savedefault = (Button) findViewById(R.id.savedefault);
        // Each listener only records the index; the item's value is looked up in the matching list
        // when saving.
        mk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mk_pos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mz_pos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        shdd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                shdd_pos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ch1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ch1_pos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ch2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ch2_pos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        cdmc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cdmc_pos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        shdw.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                shdw_pos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        savedefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDefault();
            }
        });
        // Loading starts only after every spinner and listener exists, because the responses write
        // into these views and fields.
        getInitData();
    }

    /**
     * For each spinner, a non-zero position stores that item's value (not its index) under
     * default_<name>, and position 0 removes the key. For example, choosing index 2 in mz stores
     * mz_list.get(2).value as default_mz. Storing the value lets setDefaultChoice find the item
     * again even if the server returns the list in a different order.
     */
    private void saveDefault() {
        // Flags in the Config.PREFS file; while one of the three checked flags is true, the
        // matching default may not be cleared.
        SharedPreferences hide = getSharedPreferences(Config.PREFS, MODE_PRIVATE);
        if (mk_pos != 0)
            editor.putString("default_mk", mk_list.get(mk_pos).value);
        else {
            // Returning here skips the commit, so nothing from this call is saved. The checks run
            // in order mk, mz, shdd, so a block on mk also stops mz and shdd from being checked.
            if (hide.getBoolean("mkmc", false) == true) {//设置过隐藏煤矿名称
                Toast.makeText(MkmzSetActivity.this, "请先取消煤矿隐藏再取消默认", Toast.LENGTH_SHORT).show();
                return;
            } else
                editor.remove("default_mk");
        }
        if (mz_pos != 0)
            editor.putString("default_mz", mz_list.get(mz_pos).value);
        else {
            if (hide.getBoolean("mzmc", false) == true) {
                Toast.makeText(MkmzSetActivity.this, "请先取消煤种隐藏再取消默认", Toast.LENGTH_SHORT).show();
                return;
            } else
                editor.remove("default_mz");
        }
        if (shdd_pos != 0)
            editor.putString("default_shdd", shdd_list.get(shdd_pos).value);
        else {
            if (hide.getBoolean("khmc", false) == true) {
                Toast.makeText(MkmzSetActivity.this, "请先取消收货地点隐藏再取消默认", Toast.LENGTH_SHORT).show();
                return;
            } else
                editor.remove("default_shdd");
        }
        // The last four lists have no hide-flag check, so position 0 always clears their defaults.
        if (ch1_pos != 0)
            editor.putString("default_ch1", ch1_list.get(ch1_pos).value);
        else
            editor.remove("default_ch1");
        if (ch2_pos != 0)
            editor.putString("default_ch2", ch2_list.get(ch2_pos).value);
        else
            editor.remove("default_ch2");
        if (cdmc_pos != 0)
            editor.putString("default_cdmc", cdmc_list.get(cdmc_pos).value);
        else
            editor.remove("default_cdmc");
        if (shdw_pos != 0)
            editor.putString("default_shdw", shdw_list.get(shdw_pos).value);
        else
            editor.remove("default_shdw");
        // commit writes synchronously; the success toast is reached only when none of the three
        // guards returned early.
        editor.commit();
        Toast.makeText(this, "设置成功", Toast.LENGTH_LONG).show();
    }

    /**
     * One instance is created per list. The tag set through setType tells onResult which list and
     * spinner the response belongs to.
     */
    private class InitDataHttp extends HttpInterface_new {

        private String methodType;

        /**
         * Must be called before startHttp. onResult switches on this String, and a null tag would
         * throw a NullPointerException.
         */
        void setType(String type) {
            methodType = type;
        }

        public InitDataHttp(Activity act) {
            super(act);
            // All seven requests use this same URL and differ only in their encrypted data
            // payload.
            setUrl(Config.SERVER_ADDRESS + "/baseInfo/getBaseInfo");
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(methodType + ":" + data);
            // A failed request leaves its list null, which means the all-lists check below never
            // passes and no defaults are preselected.
            if (isok) {
                List<DataClass> list = handleItemData(data);
                // A tag that matches no case still parses the data, but the list is thrown away.
                switch (methodType) {
                    case "ghfmc":
                        mk_list = list;
                        mk.attachDataSource(mk_list);
                        break;
                    case "mzmc":
                        mz_list = list;
                        mz.attachDataSource(mz_list);
                        break;
                    case "khmc":
                        shdd_list = list;
                        shdd.attachDataSource(shdd_list);
                        break;
                    case "province":
                        ch1_list = list;
                        ch1.attachDataSource(ch1_list);
                        break;
                    case "letter":
                        ch2_list = list;
                        ch2.attachDataSource(ch2_list);
                        break;
                    case "cdmc":
                        cdmc_list = list;
                        cdmc.attachDataSource(cdmc_list);
                        break;
                    case "shdw":
                        shdw_list = list;
                        shdw.attachDataSource(shdw_list);
                        break;
                }
                // Whichever response arrives last triggers the preselection, because the stored
                // values can only be mapped to indexes once all seven lists exist.
                if (mk_list != null && mz_list != null && shdd_list != null && ch1_list != null && ch2_list != null && cdmc_list != null && shdw_list != null) {
                    setDefaultChoice();
                }
            }
        }

        /**
         * Turns each stored default value into a spinner index with a linear scan. If several
         * items share a value, the first match wins. If the stored value is not in the current
         * list, that spinner and its position are left unchanged.
         */
        private void setDefaultChoice() {
            String default_mk = sp.getString("default_mk", null);
            String default_mz = sp.getString("default_mz", null);
            String default_shdd = sp.getString("default_shdd", null);
            String default_ch1 = sp.getString("default_ch1", null);
            String default_ch2 = sp.getString("default_ch2", null);
            String default_cdmc = sp.getString("default_cdmc", null);
            String default_shdw = sp.getString("default_shdw", null);
            if (default_mk != null) {
                for (int i = 0; i < mk_list.size(); i++) {
                    // The null checks skip the placeholder at index 0, whose value is null, so a
                    // stored default can never select it.
                    if (mk_list.get(i) == null) continue;
                    if (mk_list.get(i).value == null) continue;
                    if (mk_list.get(i).value.equals(default_mk)) {
                        mk.setSelectedIndex(i);
                        mk_pos = i;
                        break;
                    }
                }
            }
            if (default_mz != null) {
                for (int i = 0; i < mz_list.size(); i++) {
                    if (mz_list.get(i) == null) continue;
                    if (mz_list.get(i).value == null) continue;
                    if (mz_list.get(i).value.equals(default_mz)) {
                        mz.setSelectedIndex(i);
                        mz_pos = i;
                        break;
                    }
                }

            }
            if (default_shdd != null) {
                for (int i = 0; i < shdd_list.size(); i++) {
                    if (shdd_list.get(i) == null) continue;
                    if (shdd_list.get(i).value == null) continue;
                    if (shdd_list.get(i).value.equals(default_shdd)) {
                        shdd.setSelectedIndex(i);
                        shdd_pos = i;
                        break;
                    }
                }
            }
            if (default_ch1 != null) {
                for (int i = 0; i < ch1_list.size(); i++) {
                    if (ch1_list.get(i) == null) continue;
                    if (ch1_list.get(i).value == null) continue;
                    if (ch1_list.get(i).value.equals(default_ch1)) {
                        ch1.setSelectedIndex(i);
                        ch1_pos = i;
                        break;
                    }
                }
            }
            if (default_ch2 != null) {
                for (int i = 0; i < ch2_list.size(); i++) {
                    if (ch2_list.get(i) == null) continue;
                    if (ch2_list.get(i).value == null) continue;
                    if (ch2_list.get(i).value.equals(default_ch2)) {
                        ch2.setSelectedIndex(i);
                        ch2_pos = i;
                        break;
                    }
                }
            }
            if (default_cdmc != null) {
                for (int i = 0; i < cdmc_list.size(); i++) {
                    if (cdmc_list.get(i) == null) continue;
                    if (cdmc_list.get(i).value == null) continue;
                    if (cdmc_list.get(i).value.equals(default_cdmc)) {
                        cdmc.setSelectedIndex(i);
                        cdmc_pos = i;
                        break;
                    }
                }
            }
            if (default_shdw != null) {
                for (int i = 0; i < shdw_list.size(); i++) {
                    if (shdw_list.get(i) == null) continue;
                    if (shdw_list.get(i).value == null) continue;
                    if (shdw_list.get(i).value.equals(default_shdw)) {
                        shdw.setSelectedIndex(i);
                        shdw_pos = i;
                        break;
                    }
                }
            }
        }

        /**
         * Builds the spinner list from the response. For a response of
         * {"data":[{"label":"A","value":"1"},{"label":"B","value":"2"}]}, the result has three
         * entries: the placeholder, then A and B at indexes 1 and 2.
         */
        private List<DataClass> handleItemData(String str) {
            List<DataClass> list = new LinkedList<>();
            // The placeholder occupies index 0, which lets the user pick no default; saveDefault
            // treats position 0 as clear.
            list.add(new DataClass("", null, "", ""));
            try {
                JSONObject data = new JSONObject(str);
                // A missing "data", "label" or "value" field throws JSONException. Items added
                // before the error are kept, so a malformed response can yield just the
                // placeholder.
                JSONArray array_data = data.getJSONArray("data");
                for (int i = 0; i < array_data.length(); i++) {
                    JSONObject array_data_obj = (JSONObject) array_data.get(i);
                    list.add(new DataClass(
                            array_data_obj.getString("label"),
                            array_data_obj.getString("value"),
                            "",
                            ""
                    ));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return list;
        }
    }

    /**
     * Sends the seven list requests one after another. Each request carries userId, yardCode and
     * yardId as plain parameters, plus a JSON payload with methodType and companyId, encrypted
     * with DES under Config.INTERFACE_KEY.
     */
    private void getInitData() {
        try {
            // A single DESUtil instance encrypts every payload in this method.
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject sub_data_json;
            //1.  获得供货方
            sub_data_json = new JsonObject();
            InitDataHttp ghf = new InitDataHttp(MkmzSetActivity.this);
            ghf.setType("ghfmc");
            ghf.add("userId", Config.U_ID);
            ghf.add("yardCode", Config.HCID);
            ghf.add("yardId", Config.YARDID);
            sub_data_json.addProperty("methodType", "1");
            sub_data_json.addProperty("companyId", Config.COMPANYID);
            ghf.add("data", des.encrypt(sub_data_json.toString()));
            // The response is handled in InitDataHttp.onResult under the tag "ghfmc".
            ghf.startHttp();
            //2.  获得煤种
            sub_data_json = new JsonObject();
            InitDataHttp mz = new InitDataHttp(MkmzSetActivity.this);
            mz.setType("mzmc");
            mz.add("userId", Config.U_ID);
            sub_data_json.addProperty("methodType", "3");
            sub_data_json.addProperty("companyId", Config.COMPANYID);
            mz.add("yardCode", Config.HCID);
            mz.add("yardId", Config.YARDID);
            mz.add("data", des.encrypt(sub_data_json.toString()));
            mz.startHttp();
            //3.  获得收货地点
            InitDataHttp khmc = new InitDataHttp(MkmzSetActivity.this);
            khmc.setType("khmc");
            khmc.add("userId", Config.U_ID);
            sub_data_json.addProperty("methodType", "4");
            sub_data_json.addProperty("companyId", Config.COMPANYID);
            sub_data_json.addProperty("pid", "0");
            khmc.add("yardCode", Config.HCID);
            khmc.add("yardId", Config.YARDID);
            khmc.add("data", des.encrypt(sub_data_json.toString()));
            khmc.startHttp();
            //4.  获得省份
            InitDataHttp province = new InitDataHttp(MkmzSetActivity.this);
            province.setType("province");
            province.add("userId", Config.U_ID);
            sub_data_json.addProperty("methodType", "5");
            sub_data_json.addProperty("companyId", Config.COMPANYID);
            province.add("yardCode", Config.HCID);
            province.add("yardId", Config.YARDID);
            province.add("data", des.encrypt(sub_data_json.toString()));
            province.startHttp();

            //5.  获得车牌首字母
            InitDataHttp letter = new InitDataHttp(MkmzSetActivity.this);
            letter.setType("letter");
            letter.add("userId", Config.U_ID);
            sub_data_json.addProperty("methodType", "6");
            sub_data_json.addProperty("companyId", Config.COMPANYID);
            letter.add("yardCode", Config.HCID);
            letter.add("yardId", Config.YARDID);
            letter.add("data", des.encrypt(sub_data_json.toString()));
            letter.startHttp();
            //6.  获得cdmc列表
            InitDataHttp cdmc = new InitDataHttp(MkmzSetActivity.this);
            cdmc.setType("cdmc");
            cdmc.add("userId", Config.U_ID);
            sub_data_json.addProperty("methodType", "2");
            sub_data_json.addProperty("companyId", Config.COMPANYID);
            cdmc.add("yardCode", Config.HCID);
            cdmc.add("yardId", Config.YARDID);
            cdmc.add("data", des.encrypt(sub_data_json.toString()));
            cdmc.startHttp();
            //7.  获得收货单位
            InitDataHttp shdw = new InitDataHttp(MkmzSetActivity.this);
            shdw.setType("shdw");
            shdw.add("userId", Config.U_ID);
            sub_data_json.addProperty("methodType", "8");
            sub_data_json.addProperty("companyId", Config.COMPANYID);
            shdw.add("yardCode", Config.HCID);
            shdw.add("yardId", Config.YARDID);
            shdw.add("data", des.encrypt(sub_data_json.toString()));
            shdw.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MkmzSetActivity.java", "==获取基础信息接口调用失败==");
        }
    }
}
