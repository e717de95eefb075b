/*
 * Lets the user pick default values for several dropdowns and stores them in per-yard
 * SharedPreferences. init wires each NiceSpinner to a position field and then sends base-info
 * requests to one endpoint, each tagged with a type string. InitDataHttp.onResult parses each
 * reply into a list whose index 0 is a blank placeholder and attaches it to the matching spinner.
 * Once the mk, mz, ch1, ch2, cdmc and shdw lists are all loaded, stored defaults are looked up by
 * value and preselected. saveDefault writes the value at each selected index, or removes the key
 * when the placeholder is selected.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.content.Context;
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
 * des: 厂端默认设置
 */

public class PcdDefultActivity extends ParentActivity {
    /**
     * Opened in init; setDefaultChoice reads stored defaults from it, and saveDefault writes them
     * back through editor.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Each spinner is paired with the same-prefixed list and position field; the list supplies the
     * stored value for a selected index.
     */
    private NiceSpinner mk, mz, shdd, ch1, ch2, cdmc, shdw;
    private Button savedefault;
    //煤矿名称列表
    private List<DataClass> mk_list;
    //煤种列表
    private List<DataClass> mz_list;
    //收货单位集合
    private List<DataClass> shdd_list;
    //车号省份集合
    private List<DataClass> ch1_list;
    //车号字母集合
    private List<DataClass> ch2_list;
    //车牌名称集合
    private List<DataClass> cdmc_list;
    //收货单位集合
    private List<DataClass> shdw_list;
    /**
     * Index of each spinner's current selection, kept by the listeners and setDefaultChoice; 0
     * means the blank placeholder, i.e. no default. Fields start at 0 until a selection happens.
     */
    private int mk_pos, mz_pos, shdd_pos, ch1_pos, ch2_pos, cdmc_pos, shdw_pos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcddefult_activity);
        init();
    }

    private void init() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The preferences file name is the yard code plus "_1", so each yard code keeps its own
        // set of defaults.
        sp = getSharedPreferences(Config.HCID + "_" + 1, Context.MODE_PRIVATE);
        editor = sp.edit();

        mk = (NiceSpinner) findViewById(R.id.pcdmk);
        mz = (NiceSpinner) findViewById(R.id.pcdmz);
        shdd = (NiceSpinner) findViewById(R.id.pcdshdd);
        ch1 = (NiceSpinner) findViewById(R.id.pcdch1);
        ch2 = (NiceSpinner) findViewById(R.id.pcdch2);
        cdmc = (NiceSpinner) findViewById(R.id.pcdcdmc);
        shdw = (NiceSpinner) findViewById(R.id.pcdshdw);

        savedefault = (Button) findViewById(R.id.pcdsavedefault);

        // The listeners only record the index; saveDefault later maps that index to a value
        // through the matching list.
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

        // Called last, after sp and every spinner are ready, because the replies attach data to
        // the spinners and read sp for the stored defaults.
        getInitData();
    }

    /**
     * For each field, a non-zero index stores that list item's value, and index 0 removes the key;
     * e.g. mk_pos 2 writes mk_list.get(2).value under "pcd_default_mk". Nothing is committed until
     * every field has been handled.
     */
    private void saveDefault() {
        if (mk_pos != 0) {
            editor.putString("pcd_default_mk", mk_list.get(mk_pos).value);
        } else {
            // If the mine-hide flag "mkmc" is set in the same preferences, clearing the mine
            // default is refused with a toast. The method returns before commit, so nothing is
            // written on this call.
            if (sp.getBoolean("mkmc", false)) {
                Toast.makeText(PcdDefultActivity.this, "请先取消煤矿隐藏再取消默认", Toast.LENGTH_SHORT).show();
                return;
            }
            editor.remove("pcd_default_mk");
        }
        if (mz_pos != 0) {
            editor.putString("pcd_default_mz", mz_list.get(mz_pos).value);
        } else {
            // The same guard applies to the coal-type default through the "mzmc" flag.
            if (sp.getBoolean("mzmc", false)) {
                Toast.makeText(PcdDefultActivity.this, "请先取消煤种隐藏再取消默认", Toast.LENGTH_SHORT).show();
                return;
            }
            editor.remove("pcd_default_mz");
        }
        if (ch1_pos != 0) {
            editor.putString("pcd_default_ch1", ch1_list.get(ch1_pos).value);
        } else {
            editor.remove("pcd_default_ch1");
        }
        if (ch2_pos != 0) {
            editor.putString("pcd_default_ch2", ch2_list.get(ch2_pos).value);
        } else {
            editor.remove("pcd_default_ch2");
        }
        if (cdmc_pos != 0) {
            editor.putString("pcd_default_cdmc", cdmc_list.get(cdmc_pos).value);
        } else {
            editor.remove("pcd_default_cdmc");
        }
        if (shdw_pos != 0) {
            editor.putString("pcd_default_shdw", shdw_list.get(shdw_pos).value);
        } else {
            editor.remove("pcd_default_shdw");
        }
        // commit writes synchronously before the success toast is shown.
        editor.commit();
        Toast.makeText(PcdDefultActivity.this, "设置成功", Toast.LENGTH_LONG).show();
    }


    //获取基础信息
    private void getInitData() {
        // Each request sets a local type tag, read later by onResult, and puts a different
        // methodType number in the encrypted JSON. userId, yardCode and yardId are sent as plain
        // parameters.
        try {
            // The JSON payload is DES-encrypted with Config.INTERFACE_KEY and sent as the single
            // "data" parameter.
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            InitDataHttp initDataHttp = new InitDataHttp(PcdDefultActivity.this);
            //煤矿名称
            initDataHttp.setType("ghfmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "1");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            jsonObject = new JsonObject();
            initDataHttp = new InitDataHttp(PcdDefultActivity.this);
            initDataHttp.setType("mzmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "3");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            // From here on jsonObject is reused; addProperty replaces the existing methodType and
            // companyId entries, so each payload carries only the new number.
            initDataHttp = new InitDataHttp(PcdDefultActivity.this);
            initDataHttp.setType("province");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "5");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(PcdDefultActivity.this);
            initDataHttp.setType("letter");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "6");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(PcdDefultActivity.this);
            initDataHttp.setType("cdmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "2");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("yardId", Config.YARDID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();

            initDataHttp = new InitDataHttp(PcdDefultActivity.this);
            initDataHttp.setType("shdw");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType", "8");
            jsonObject.addProperty("companyId", Config.COMPANYID);
            initDataHttp.add("yardCode", Config.HCID);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MkmzSetActivity.java", "==获取基础信息接口调用失败==");
        }
    }

    /**
     * One instance per request; the URL is fixed in the constructor, and the type tag set before
     * startHttp tells onResult which spinner and list to fill.
     */
    private class InitDataHttp extends HttpInterface_new {
        private String methodType;

        void setType(String type) {
            methodType = type;
        }

        public InitDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/baseInfo/getBaseInfo");
        }

        /**
         * A reply with isok false is ignored and leaves its list null. In that case the all-loaded
         * check below never passes, so no default is preselected.
         */
        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(methodType + ":" + data);
            if (isok) {
                List<DataClass> list = handleItemData(data);
                // The tag picks the list field and spinner. A tag that matches no case drops the
                // parsed list.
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
                // setDefaultChoice runs only after the reply that completes the set of six lists,
                // so the order in which replies arrive does not matter.
                if (mk_list != null && mz_list != null && ch1_list != null && ch2_list != null
                        && cdmc_list != null && shdw_list != null) {
                    setDefaultChoice();
                }
            }
        }

        /*
        设置默认选择
         */
        private void setDefaultChoice() {
            // For each stored value, a linear search finds the first item with an equal value. The
            // spinner's index and the position field are both set, so saveDefault keeps the
            // default even if the user changes nothing. For example, a stored ch1 value matching
            // item 3 gives ch1 index 3 and ch1_pos 3. If nothing matches, the index stays 0. The
            // placeholder's null value is skipped by the null check.
            String default_mk = sp.getString("pcd_default_mk", null), default_mz = sp.getString("pcd_default_mz", null),
                    default_shdd = sp.getString("pcd_default_shdd", null), default_ch1 = sp.getString("pcd_default_ch1", null),
                    default_ch2 = sp.getString("pcd_default_ch2", null), default_cdmc = sp.getString("pcd_default_cdmc", null),
                    default_shdw = sp.getString("pcd_default_shdw", null);
            if (default_mk != null) {
                for (int i = 0; i < mk_list.size(); i++) {
                    if (mk_list.get(i) != null && mk_list.get(i).value != null && mk_list.get(i).value.equals(default_mk)) {
                        mk.setSelectedIndex(i);
                        mk_pos = i;
                        break;
                    }
                }
            }
            if (default_mz != null) {
                for (int i = 0; i < mz_list.size(); i++) {
                    if (mz_list.get(i) != null && mz_list.get(i).value != null && mz_list.get(i).value.equals(default_mz)) {
                        mz.setSelectedIndex(i);
                        mz_pos = i;
                        break;
                    }
                }
            }
            if (default_shdd != null) {
                for (int i = 0; i < shdd_list.size(); i++) {
                    if (shdd_list.get(i) != null && shdd_list.get(i).value != null && shdd_list.get(i).value.equals(default_shdd)) {
                        shdd.setSelectedIndex(i);
                        shdd_pos = i;
                        break;
                    }
                }
            }
            if (default_ch1 != null) {
                for (int i = 0; i < ch1_list.size(); i++) {
                    if (ch1_list.get(i) != null && ch1_list.get(i).value != null && ch1_list.get(i).value.equals(default_ch1)) {
                        ch1.setSelectedIndex(i);
                        ch1_pos = i;
                        break;
                    }
                }
            }
            if (default_ch2 != null) {
                for (int i = 0; i < ch2_list.size(); i++) {
                    if (ch2_list.get(i) != null && ch2_list.get(i).value != null && ch2_list.get(i).value.equals(default_ch2)) {
                        ch2.setSelectedIndex(i);
                        ch2_pos = i;
                        break;
                    }
                }
            }
            if (default_cdmc != null) {
                for (int i = 0; i < cdmc_list.size(); i++) {
                    if (cdmc_list.get(i) != null && cdmc_list.get(i).value != null && cdmc_list.get(i).value.equals(default_cdmc)) {
                        cdmc.setSelectedIndex(i);
                        cdmc_pos = i;
                        break;
                    }
                }
            }
            if (default_shdw != null) {
                for (int i = 0; i < shdw_list.size(); i++) {
                    if (shdw_list.get(i) != null && shdw_list.get(i).value != null && shdw_list.get(i).value.equals(default_shdw)) {
                        shdw.setSelectedIndex(i);
                        shdw_pos = i;
                        break;
                    }
                }
            }
        }

        /**
         * Index 0 is always a placeholder with an empty label and a null value, which is why
         * position 0 means "no default". Each element of the "data" array then adds a label/value
         * pair. For example, {"data":[{"label":"A","value":"1"}]} yields two items.
         */
        private List<DataClass> handleItemData(String data) {
            List<DataClass> list = new LinkedList<>();
            list.add(new DataClass("", null, "", ""));
            try {
                JSONArray jsonArray = new JSONObject(data).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    list.add(new DataClass(jsonObject.getString("label"),
                            jsonObject.getString("value"), "", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

}
