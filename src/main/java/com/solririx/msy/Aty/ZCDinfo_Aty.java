/*
 * Shows one record's details by fetching it from the server endpoint "/coaltrans/zcd" with the id
 * passed in the intent. getDefaultData builds a request body, DES-encrypts it and sends it through
 * the GetDefaultData subclass. That subclass's onResult fills the text views from the first object
 * of the returned JSON array and stores the vehicle number in licensn. The GPS button opens
 * ColourfulPolylineActivity with that value, and a modal progress dialog covers the screen until
 * the response arrives.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.map.demo.overlay.ColourfulPolylineActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

/**
 * 单据详情
 */

public class ZCDinfo_Aty extends ParentActivity {
    private TextView gys,ejmk,shdd,mzmc,tmdh,sjxm,sjdh,pcdh,cdmc,zcsj,ch,yfjz,yj,bz;
    private LinearLayout fileLayout;
    private ProgressDialog pd;
    /**
     * licensn stays null until a response parses past "vehicleNumber", so the map button passes a
     * null extra if it is tapped before then or after a failed parse.
     */
    private String id,ml_jltype,licensn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcdinfo_activity);
        init();
    }
    private void init(){
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dialog cannot be cancelled and is shown before the request, so the screen stays
        // blocked until onResult dismisses it.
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
        tmdh = (TextView) findViewById(R.id.tmdh);
        sjxm = (TextView) findViewById(R.id.sjxm);
        sjdh = (TextView) findViewById(R.id.sjdh);
        pcdh = (TextView) findViewById(R.id.pcdh);
        cdmc = (TextView) findViewById(R.id.cdmc);
        zcsj = (TextView) findViewById(R.id.zcsj);
        ch = (TextView) findViewById(R.id.ch);
        yfjz = (TextView) findViewById(R.id.yfjz);
        yj = (TextView) findViewById(R.id.yj);
        bz = (TextView) findViewById(R.id.bz);
        fileLayout = (LinearLayout) findViewById(R.id.fileLayout);
        getDefaultData();
        // Visibility changes only when the flag is set; the click listener below is attached in
        // either case.
        if(Config.QY_ZCD_GPS){
            findViewById(R.id.qy_zcd_gps).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.qy_zcd_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //点击打开地图查询车辆位置
                Intent intent = new Intent();
                intent.setClass(ZCDinfo_Aty.this, ColourfulPolylineActivity.class);
                intent.putExtra("licensn",licensn);
                startActivity(intent);
            }
        });
    }

    private class GetDefaultData extends HttpInterface_new{
        public GetDefaultData(Activity act) {
            super(act);
        }

        /**
         * Dismisses the dialog first in both branches, then reads only the array's first element.
         * With org.json, an empty array or a missing key throws JSONException, which shows the
         * parse toast, and any views set before the failing key keep their new text.
         */
        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            System.out.println(data);
            if(isok){
                JSONArray array = null;
                try {
                    array = new JSONArray(data);
                    JSONObject object = array.getJSONObject(0);
                    gys.setText(object.getString("supplierName"));
                    // The receiving location is taken from Config.HCNAME rather than from the
                    // response.
                    shdd.setText(Config.HCNAME);
                    mzmc.setText(object.getString("materielName"));
                    sjxm.setText(object.getString("driverName"));
                    pcdh.setText(object.getString("poundNumber"));
                    cdmc.setText(object.getString("carrierUnitName"));
                    zcsj.setText(object.getString("loadingDate"));
                    ch.setText(object.getString("vehicleNumber"));
                    yfjz.setText(object.getString("jWeight"));
                    bz.setText(object.getString("remark"));
                    sjdh.setText(object.getString("driverTelephone"));
                    licensn = object.getString("vehicleNumber");

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ZCDinfo_Aty.this,"数据解析异常",Toast.LENGTH_LONG).show();
                }

            }else {
                Toast.makeText(ZCDinfo_Aty.this,"网络错误",Toast.LENGTH_LONG).show();
            }
        }
        
    }
//获取装车单详情
    private void getDefaultData(){
        // The body holds rkType "5", id, companyId and userid; its JSON string is DES-encrypted
        // with Config.INTERFACE_KEY and sent as "data", while yardCode and yardId are sent as
        // separate unencrypted parameters. Any exception here is only logged, and startHttp is
        // skipped.
        DESUtil des;
        try {
            des=new DESUtil(Config.INTERFACE_KEY);
            JsonObject object = new JsonObject();
            HttpInterface_new http_sendMessage=new ZCDinfo_Aty.GetDefaultData(this);
            http_sendMessage.setUrl(Config.SERVER_ADDRESS+"/coaltrans/zcd");
            object.addProperty("rkType","5");
            object.addProperty("id",id);
            http_sendMessage.add("yardCode",Config.HCID);
            http_sendMessage.add("yardId",Config.YARDID);
            object.addProperty("companyId",Config.COMPANYID);
            object.addProperty("userid",Config.U_ID);
            http_sendMessage.add("data",des.encrypt(object.toString()));
            http_sendMessage.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZCDinfo_Aty:108","装车单管理加密异常!");
        }
    }
}
