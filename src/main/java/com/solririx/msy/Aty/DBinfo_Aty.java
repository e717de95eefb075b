/*
 * Shows one record read-only: on creation it shows a blocking progress dialog, reads the "id"
 * extra from the launching intent, binds the text views and posts a request to /coaltrans/zcd. The
 * request carries the user id as a plain parameter and a JSON object with the record id and
 * database name, encrypted by DESUtil, as the "data" parameter. The reply reaches
 * GetDefaultData.onResult, which closes the dialog and copies fields of the first element of the
 * returned JSON array into the text views. A failed request or an unparseable reply ends in a
 * toast instead.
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

import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

public class DBinfo_Aty extends ParentActivity {

    private TextView gys;
    private TextView ejmk;
    private TextView shdd;
    private TextView mzmc;
    private TextView tmdh;
    private TextView sjxm;
    private TextView pcdh;
    private TextView cdmc;
    private TextView zcsj;
    private TextView shdw;
    private TextView ch;
    private TextView yfjz;
    private TextView yj;
    private TextView bz;

    /**
     * Created and shown in init with cancelling disabled, so the user cannot dismiss it; in this
     * class only onResult closes it.
     */
    private ProgressDialog pd;

    private String id;
    private String ml_jltype;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dbinfo_activity);
        init();
    }

    private void init() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        pd.show();

        // Read before getDefaultData runs because the request body needs it; a missing extra
        // leaves id null, and Gson's addProperty then stores a JSON null for it.
        id = getIntent().getStringExtra("id");
        ml_jltype = getIntent().getStringExtra("ml_jltype");

        gys = (TextView) findViewById(R.id.gys);
        ejmk = (TextView) findViewById(R.id.ejmk);
        shdd = (TextView) findViewById(R.id.shdd);
        mzmc = (TextView) findViewById(R.id.mzmc);
        tmdh = (TextView) findViewById(R.id.tmdh);
        sjxm = (TextView) findViewById(R.id.sjxm);
        pcdh = (TextView) findViewById(R.id.pcdh);
        cdmc = (TextView) findViewById(R.id.cdmc);
        zcsj = (TextView) findViewById(R.id.zcsj);
        shdw = (TextView) findViewById(R.id.shdw);
        ch = (TextView) findViewById(R.id.ch);
        yfjz = (TextView) findViewById(R.id.yfjz);
        yj = (TextView) findViewById(R.id.yj);
        bz = (TextView) findViewById(R.id.bz);
        // Must come after the findViewById calls, because the response handler writes into these
        // views.
        getDefaultData();
    }

    // 初始化默认数据
    private void getDefaultData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            HttpInterface_new http = new GetDefaultData(this);
            http.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcd");
            // userid goes as its own plain parameter, while id and dataBaseName are serialised to
            // one JSON string and only that string is encrypted into the data parameter.
            http.add("userid", Config.U_ID);
            jsonObject.addProperty("id", id);
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            http.add("data",des.encrypt(jsonObject.toString()));
            http.startHttp();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("====DBinfo_Aty:92===", "装车单加密异常!");
        }

    }

    private class GetDefaultData extends HttpInterface_new{
        public GetDefaultData(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            System.out.println(data);
            // Dismissed before isok is checked, so the dialog closes on both success and failure.
            pd.dismiss();
            if (!isok){
                Toast.makeText(DBinfo_Aty.this,"网络错误",Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Expects a JSON array and uses only its first element; an empty array, a
                // non-array reply or any missing key below throws JSONException, and views set
                // before the failing key keep their new text.
                JSONObject jsonObject = new JSONArray(data).getJSONObject(0);
                gys.setText(jsonObject.getString("coalMineName"));
                shdd.setText(jsonObject.getString("coalFieldName"));
                mzmc.setText(jsonObject.getString("coalTypeName"));
                shdw.setText(jsonObject.getString("shUnit"));
                sjxm.setText(jsonObject.getString("driver"));
                pcdh.setText(jsonObject.getString("pcdNo"));
                cdmc.setText(jsonObject.getString("carTeamName"));
                zcsj.setText(jsonObject.getString("zhuangCheDate"));
                ch.setText(jsonObject.getString("licensn"));
                yfjz.setText(jsonObject.getString("jweight"));
                yj.setText(jsonObject.getString("tranPrice"));
                bz.setText(jsonObject.getString("remark"));
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(DBinfo_Aty.this,"数据解析异常",Toast.LENGTH_LONG).show();
            }
        }
    }
}
