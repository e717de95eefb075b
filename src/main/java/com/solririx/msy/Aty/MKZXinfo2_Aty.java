/*
 * Shows another read-only record view backed by the same /coaltrans/zcd endpoint. On creation it
 * shows a blocking progress dialog, reads the "id" extra, binds the text views and sends rkType
 * "4", id and userid as plain request parameters. GetDefaultData.onResult closes the dialog, fills
 * the views from the first element of the returned JSON array and then keeps that element's ids
 * and names in instance fields. A failed request or an unparseable reply shows a toast instead.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MKZXinfo2_Aty extends ParentActivity {

    private TextView shjz;
    private TextView shsj;
    private TextView gys;
    private TextView ejmk;
    private TextView shdd;
    private TextView mzmc;
    private TextView mzmccg;
    private TextView tmdh;
    private TextView sjdh;
    private TextView sjxm;
    private TextView pcdh;
    private TextView cdmc;
    private TextView zcsj;
    private TextView ch;
    private TextView yfjz;
    private TextView yj;
    private TextView bz;
    private TextView kouDun;

    private ProgressDialog pd;

    private String id;
    private String ml_jltype;

    /**
     * Set only by onResult, after every view has been filled, so they stay null until a reply has
     * been parsed up to those reads.
     */
    private String coalTypeId;
    private String coalMineId;
    private String coalTypeName;
    private String coalFieldId;
    private String shUnit;
    private String carTeamId;
    private String coalMineName;
    private String carTeamName;
    private String coalFieldName;
    private String shUnitId;
    private String zxxsCoalTypeName;
    private String zxxsCoalTypeId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkzxinfo2_activity);
        init();
    }

    private void init() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Not cancelable, so it stays until onResult dismisses it.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        pd.show();

        id = getIntent().getStringExtra("id");
        ml_jltype = getIntent().getStringExtra("ml_jltype");

        shjz = (TextView) findViewById(R.id.shjz);
        shsj = (TextView) findViewById(R.id.shsj);
        gys = (TextView) findViewById(R.id.gys);
        ejmk = (TextView) findViewById(R.id.ejmk);
        shdd = (TextView) findViewById(R.id.shdd);
        mzmc = (TextView) findViewById(R.id.mzmc);
        mzmccg = (TextView) findViewById(R.id.mzmccg);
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
        kouDun= (TextView) findViewById(R.id.kouDun);

        // Called after all findViewById calls because onResult writes into those views.
        getDefaultData();
    }

    // 初始化默认数据
    private void getDefaultData() {
        HttpInterface_new http = new GetDefaultData(this);
        http.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcd");
        // rkType is fixed to "4" here, and all parameters go unencrypted, unlike DBinfo_Aty, which
        // encrypts its id into a data parameter for the same endpoint.
        http.add("rkType", "4");
        http.add("id", id);
        http.add("userid", Config.U_ID);
        http.startHttp();
    }

    private class GetDefaultData extends HttpInterface_new{
        public GetDefaultData(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            // Dismissed before isok is checked, so the dialog closes whatever the outcome.
            pd.dismiss();
            if (!isok){
                Toast.makeText(MKZXinfo2_Aty.this,"网络错误",Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Only the first element of the array is used; an empty array or a non-array reply
                // throws JSONException and leads to the toast.
                JSONObject jsonObject = new JSONArray(data).getJSONObject(0);
                Log.d("data",data);
                gys.setText(jsonObject.getString("coalMineName"));
                shdd.setText(jsonObject.getString("coalFieldName"));
                // Two coal type names are shown: coalTypeName goes to mzmccg and zxxsCoalTypeName
                // to mzmc.
                mzmccg.setText(jsonObject.getString("coalTypeName"));
                mzmc.setText(jsonObject.getString("zxxsCoalTypeName"));
                sjxm.setText(jsonObject.getString("driver"));

                pcdh.setText(jsonObject.getString("pcdNo"));
                cdmc.setText(jsonObject.getString("carTeamName"));
                zcsj.setText(jsonObject.getString("zhuangCheDate"));
                ch.setText(jsonObject.getString("licensn"));
                yfjz.setText(jsonObject.getString("jweight"));
                yj.setText(jsonObject.getString("tranPrice"));
                bz.setText(jsonObject.getString("remark"));
                sjdh.setText(jsonObject.getString("driverTel"));
                shsj.setText(jsonObject.getString("ruChangDate"));
                shjz.setText(jsonObject.getString("rcJweight"));
                // getString throws on the first missing key, so a reply without kouDun updates
                // every view above but stores none of the fields below.
                kouDun.setText(jsonObject.getString("kouDun"));

                // The ids read here are not displayed; they and the names are kept in fields only
                // once all views are filled.
                coalTypeId=jsonObject.getString("coalTypeId");
                coalMineId=jsonObject.getString("coalMineId");
                coalTypeName=jsonObject.getString("coalTypeName");
                coalFieldId=jsonObject.getString("coalFieldId");
                shUnit=jsonObject.getString("shUnit");
                carTeamId=jsonObject.getString("carTeamId");
                coalMineName=jsonObject.getString("coalMineName");
                carTeamName=jsonObject.getString("carTeamName");
                coalFieldName=jsonObject.getString("coalFieldName");

                shUnitId=jsonObject.getString("shUnitId");
                zxxsCoalTypeId=jsonObject.getString("zxxsCoalTypeId");
                zxxsCoalTypeName=jsonObject.getString("zxxsCoalTypeName");

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(MKZXinfo2_Aty.this,"数据解析异常",Toast.LENGTH_LONG).show();
            }
        }
    }
}
