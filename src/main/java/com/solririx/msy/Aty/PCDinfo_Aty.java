/*
 * Shows one dispatch record, looked up by the "id" intent extra, with a non-cancellable loading
 * dialog up while it loads. It first posts an encrypted request for the unloading-site options,
 * and only when they arrive, in InitDataHttp.onResult, does it request the record itself.
 * GetDefaultData then fills the text views, turning the site code into its label through ywdlist.
 * That chaining is the required order, since the lookup reads ywdlist. A void button, shown only
 * when the "zt" extra is "2", posts the id to /coaltrans/toVoid and finishes with result 1. A map
 * entry opens ColourfulPolylineActivity with the vehicle number taken from the response.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.map.demo.overlay.ColourfulPolylineActivity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

/***
 * 派车单详情
 ***/
public class PCDinfo_Aty extends ParentActivity {
    private TextView gys;//供应商
    private TextView ejmk;
    private TextView shdd;//收货地点
    private TextView mzmc;//煤种名称
    private TextView ywd;//预卸煤地
    private TextView ywddz;//预卸煤地地址
    private TextView tmdh;
    private TextView sjxm;//司机姓名
    private TextView sjdh;//司机电话
    private TextView sfz;//身份证
    private TextView pcdh;//派车单号
    private TextView cdmc;//承运商
    private TextView zcsj;//装车时间
    private TextView ch;//车号
    private TextView yfjz;//预发净重
    private TextView yj;//运距
    private TextView bz;//备注
    private TextView zs;//轴数
    private LinearLayout fileLayout;
    /**
     * Taken from the "zt" intent extra; only the value "2" reveals the void button.
     */
    private String state;
    private Button btn_cancellation;

    private ProgressDialog pd;

    /**
     * Record id from the intent, sent inside the encrypted payload of both the detail request and
     * the void request.
     */
    private String id;
    private String ml_jltype;

    /**
     * Filled by InitDataHttp before getDefaultData runs; index 0 is always the "请选择" placeholder
     * with an empty value, so codes are looked up against the server items after it.
     */
    private List<DataClass> ywdlist;//预卸货地

    /**
     * Stays null until GetDefaultData parses a response, so tapping the map entry earlier passes a
     * null extra.
     */
    private String licensn;//车号

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pcdinfo_activity);
        init();
    }

    private void init() {
        //返回上一页
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Dismissed in GetDefaultData.onResult, or on the failure paths in getYwdData and
        // InitDataHttp.onResult.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        pd.show();

        id = getIntent().getStringExtra("id");
        ml_jltype = getIntent().getStringExtra("ml_jltype");

        gys = (TextView) findViewById(R.id.gys);
        ejmk = (TextView) findViewById(R.id.ejmk);
        shdd = (TextView) findViewById(R.id.shdd);
        mzmc = (TextView) findViewById(R.id.mzmc);
        ywd = (TextView) findViewById(R.id.ywd);
        ywddz = (TextView) findViewById(R.id.ywddz);
        tmdh = (TextView) findViewById(R.id.tmdh);
        sjxm = (TextView) findViewById(R.id.sjxm);
        sjdh = (TextView) findViewById(R.id.sjdh);
        sfz = (TextView) findViewById(R.id.sfz);
        pcdh = (TextView) findViewById(R.id.pcdh);
        cdmc = (TextView) findViewById(R.id.cdmc);
        zcsj = (TextView) findViewById(R.id.zcsj);
        ch = (TextView) findViewById(R.id.ch);
        yfjz = (TextView) findViewById(R.id.yfjz);
        yj = (TextView) findViewById(R.id.yj);
        bz = (TextView) findViewById(R.id.bz);
        zs = (TextView) findViewById(R.id.zs);
        fileLayout = (LinearLayout) findViewById(R.id.fileLayout);
        btn_cancellation = (Button) findViewById(R.id.btn_cancellation);

        // 状态为 "2" 时显示作废按钮
        state = getIntent().getStringExtra("zt");
        // When "zt" is null or empty, neither branch runs and the button keeps whatever visibility
        // the layout gives it.
        if (!StringUtils.isEmpty(state)) {
            if (state.equals("2")) {
                btn_cancellation.setVisibility(View.VISIBLE);
                btn_cancellation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitCancellation();
                    }
                });
            } else {
                btn_cancellation.setVisibility(View.GONE);
            }
        }

        //发送请求
        getYwdData();
        // Only the visibility depends on Config.QY_ZCD_GPS; the click listener below is attached
        // in every case.
        if (Config.QY_ZCD_GPS) {
            findViewById(R.id.qy_zcd_gps).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.qy_zcd_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PCDinfo_Aty.this, ColourfulPolylineActivity.class);
                intent.putExtra("licensn", licensn);
                startActivity(intent);
            }
        });
    }

    //提交作废数据
    private void submitCancellation() {
        // The id is wrapped in JSON and DES-encrypted into the "data" parameter, while userId,
        // yardCode and yardId go as plain parameters; any exception is only printed and no request
        // is sent.
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jo = new JsonObject();
            SubmitCancelZcdDataHttp http = new SubmitCancelZcdDataHttp(this);
            http.add("userId", Config.U_ID);
            http.add("yardCode", Config.HCID);
            http.add("yardId", Config.YARDID);
            jo.addProperty("id", id);
            http.add("data", des.encrypt(jo.toString()));
            http.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class SubmitCancelZcdDataHttp extends HttpInterface_new {
        private String methodType;

        void setType(String type) {
            methodType = type;
        }

        public SubmitCancelZcdDataHttp(Activity act) {
            super(act);
            setUrl(Config.SERVER_ADDRESS + "/coaltrans/toVoid");
        }

        @Override
        public void onResult(String data, boolean isok) {
            if (!StringUtils.isEmpty(data))
                LogUtils.iTag("cancallation-data--", data);
            // When isok is false nothing is shown. On a response that parses, a "success" of false
            // shows the server's "msg", and a JSON parse failure returns silently. Only a true
            // "success" reaches setResult(1) and finish.
            if (isok) {
                try {
                    JSONObject jo = new JSONObject(data);
                    if (!jo.getBoolean("success")) {
                        Toast.makeText(PCDinfo_Aty.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                ToastUtils.showLong("作废确认完成");
                PCDinfo_Aty.this.setResult(1);
                PCDinfo_Aty.this.finish();
            }
        }
    }


    //发送请求查询预卸地下拉列表数据
    private void getYwdData() {
        // The setType("ywd") call selects the branch in InitDataHttp.onResult, while methodType
        // "10" and companyId travel inside the encrypted payload for the server.
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            InitDataHttp http = new InitDataHttp(this);
            JsonObject jo = new JsonObject();
            http.setType("ywd");
            http.add("userId", Config.U_ID);
            http.add("yardCode", Config.HCID);
            http.add("yardId", Config.YARDID);
            jo.addProperty("methodType", "10");
            jo.addProperty("companyId", Config.COMPANYID);
            http.add("data", des.encrypt(jo.toString()));
            http.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            pd.dismiss();
        }
    }

    //查询派车单详情
    private void getDefaultData() {
        // Unlike the other two requests, userid goes inside the encrypted JSON (with rkType "1",
        // id and companyId) rather than as a plain parameter; only yardCode and yardId are plain.
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jo = new JsonObject();
            HttpInterface_new http = new GetDefaultData(this);
            http.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcd");
            jo.addProperty("rkType", "1");
            jo.addProperty("id", id);
            http.add("yardCode", Config.HCID);
            http.add("yardId", Config.YARDID);
            jo.addProperty("companyId", Config.COMPANYID);
            jo.addProperty("userid", Config.U_ID);
            http.add("data", des.encrypt(jo.toString()));
            http.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZCDinfo_Aty:108", "装车单管理加密异常!");
        }
    }

    /*********************************************************************************
     **                             LOGICAL FUNCTION   //逻辑功能
     **********************************************************************************/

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
         * Only the "ywd" case is handled: it stores the parsed list and starts the detail request,
         * so the dialog stays up across both calls. On failure the chain stops here and the dialog
         * is dismissed.
         */
        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(methodType + ":" + data);
            if (isok) {
                List<DataClass> items = handleItemData(data);
                switch (methodType) {
                    case "ywd":
                        ywdlist = items;
                        getDefaultData();
                        break;
                }
            } else {
                pd.dismiss();
                Toast.makeText(PCDinfo_Aty.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The placeholder is added only after "data" is read as an array. A missing "data"
         * therefore yields an empty list, and an error mid-array keeps the items added before it.
         * For example, data [{"label":"A","value":"1"}] gives [("请选择",""), ("A","1")].
         */
        private List<DataClass> handleItemData(String data) {
            List<DataClass> list = new LinkedList<>();
            try {
                JSONObject json = new JSONObject(data);
                JSONArray jsonData = json.getJSONArray("data");
                list.add(new DataClass("请选择", "", "", ""));
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject js = (JSONObject) jsonData.get(i);
                    list.add(new DataClass(js.getString("label"), js.getString("value"), "", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    private class GetDefaultData extends HttpInterface_new {
        public GetDefaultData(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            // Dismissed before checking isok, so the dialog closes on success, on parse errors and
            // on network errors alike.
            pd.dismiss();
            System.out.println(data);
            if (isok) {
                try {
                    // The response is expected to be a JSON array and only its first element is
                    // read; an empty array throws JSONException and lands in the "数据解析异常" toast.
                    JSONArray ja = new JSONArray(data);
                    JSONObject jo = ja.getJSONObject(0);

                    gys.setText(jo.getString("supplierName"));
                    // The receiving site comes from Config.HCNAME, not from the response.
                    shdd.setText(Config.HCNAME);
                    mzmc.setText(jo.getString("materielName"));

                    // The transportTo code is matched against each ywdlist value and the first
                    // match's label is shown; with no match the field is left blank. An empty
                    // transportTo matches the placeholder, so "请选择" would be displayed.
                    String ywdStr = jo.getString("transportTo");
                    String ywdStr_n = "";
                    for (int i = 0; i < ywdlist.size(); i++) {
                        DataClass item = ywdlist.get(i);
                        if (ywdStr.equals(item.value)) {
                            ywdStr_n = item.label;
                            break;
                        }
                    }
                    ywd.setText(ywdStr_n);
                    ywddz.setText(jo.getString("transportToDetail"));
                    sjxm.setText(jo.getString("driverName"));
                    pcdh.setText(jo.getString("poundNumber"));
                    cdmc.setText(jo.getString("carrierUnitName"));
                    ch.setText(jo.getString("vehicleNumber"));
                    yfjz.setText(jo.getString("vehicleHzWeight"));
                    bz.setText(jo.getString("remark"));
                    zs.setText(jo.getString("axleNumber"));
                    sjdh.setText(jo.getString("driverTelephone"));
                    sfz.setText(jo.getString("driverNumber"));

                    // Set after all the text fields, so if any earlier getString throws for a
                    // missing key, the later fields and licensn are left unset.
                    licensn = jo.getString("vehicleNumber");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PCDinfo_Aty.this, "数据解析异常", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(PCDinfo_Aty.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }

    }
}
