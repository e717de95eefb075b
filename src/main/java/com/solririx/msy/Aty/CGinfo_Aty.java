/*
 * Shows one purchase record fetched from the server. init reads the record id from the intent,
 * shows a progress dialog and calls getDefaultData, which encrypts a JSON request with DESUtil and
 * sends it with the user id through GetDefaultData. Its onResult dismisses the dialog, fills the
 * text views from the first element of the returned JSON array, stores licensn for the GPS button
 * and adds a tappable thumbnail for each non-empty picture path. The GPS button starts the route
 * map with the stored licensn, which is null until a response has been parsed.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ObjectUtils;
import com.bumptech.glide.Glide;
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

/*采购信息*/
public class CGinfo_Aty extends ParentActivity {
    private TextView gys, ejmk, shdd, mzmc, tmdh, shdw, sjxm, pcdh, cdmc, zcsj, ch, yfjz, yj, bz;
    private LinearLayout fileLayout;
    private String id, licensn;
    /**
     * Keys of up to eight picture paths in the response, read in this order, so thumbnails appear
     * in the same order.
     */
    private String[] picJsonKey = {"vid_pic1", "vid_pic2", "vid_pic3", "vid_pic4", "vid_pic5", "vid_pic6", "vid_pic7", "vid_pic8"};
    private ProgressDialog pd;
    private String beginDate, endDate;
    private String ml_jltype;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cginfo_activity);
        init();
    }

    private void init() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pd = new ProgressDialog(CGinfo_Aty.this);
        // The dialog cannot be cancelled by the user, so it stays until onResult dismisses it.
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
        shdw = (TextView) findViewById(R.id.shdw);
        sjxm = (TextView) findViewById(R.id.sjxm);
        pcdh = (TextView) findViewById(R.id.pcdh);
        cdmc = (TextView) findViewById(R.id.cdmc);
        zcsj = (TextView) findViewById(R.id.zcsj);
        ch = (TextView) findViewById(R.id.ch);
        yfjz = (TextView) findViewById(R.id.yfjz);
        yj = (TextView) findViewById(R.id.yj);
        bz = (TextView) findViewById(R.id.bz);
        fileLayout = (LinearLayout) findViewById(R.id.fileLayout);
        getDefaultData();
        // The GPS entry becomes visible only when this config flag is set; its click listener
        // below is attached either way.
        if (Config.QY_CG_GPS) {
            findViewById(R.id.qy_cg_gps).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.qy_cg_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CGinfo_Aty.this, ColourfulPolylineActivity.class);
                intent.putExtra("licensn", licensn);
                startActivity(intent);
            }
        });
    }

    /**
     * rkType "0", the record id and the database name go inside the encrypted data field, while
     * userid is sent as a separate plain field; an exception while building or encrypting is only
     * logged, so no request is sent.
     */
    private void getDefaultData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            HttpInterface_new http = new GetDefaultData(this);
            http.setUrl(Config.SERVER_ADDRESS + "/coaltrans/zcd");
            jsonObject.addProperty("rkType", "0");
            jsonObject.addProperty("id", id);
            http.add("userid", Config.U_ID);
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            http.add("data", des.encrypt(jsonObject.toString()));
            http.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CGinfo_Aty:112", "===========");
        }
    }

    private class GetDefaultData extends HttpInterface_new {

        public GetDefaultData(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            pd.dismiss();
            // On a network failure the fields stay empty and only a toast is shown.
            if (!isok) {
                Toast.makeText(CGinfo_Aty.this, "网络错误", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Only the first array element is used; getString throws if a key is missing, so
                // filling stops there, views set before keep their text and the parse-error toast
                // is shown.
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
                // Kept for the GPS button, which passes it to the map screen.
                licensn = jsonObject.getString("licensn");
                beginDate = jsonObject.getString("zhuangCheDate");
                endDate = jsonObject.getString("zhuangCheDate");
                LayoutInflater inflater = LayoutInflater.from(CGinfo_Aty.this);
                for (int i = 0; i < picJsonKey.length; i++) {
                    // Paths are relative: SERVER_ADDRESS is prepended both for the thumbnail and
                    // for the full image opened in ImageActivity; empty paths add no view.
                    final String picAddress = jsonObject.getString(picJsonKey[i]);
                    if (ObjectUtils.isNotEmpty(picAddress)) {
                        // Inflated with fileLayout as parent only for layout parameters; addView
                        // below attaches it.
                        View view = inflater.inflate(R.layout.already_imageitem, fileLayout, false);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(CGinfo_Aty.this, ImageActivity.class);
                                intent.putExtra("path", Config.SERVER_ADDRESS + picAddress);
                                startActivity(intent);
                            }
                        });
                        ImageView image = (ImageView) view.findViewById(R.id.image);
                        Glide.with(CGinfo_Aty.this)
                                .load(Config.SERVER_ADDRESS + picAddress)
                                .placeholder(R.drawable.image_loading)
                                .error(R.drawable.image_error)
                                .into(image);
                        fileLayout.addView(view);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(CGinfo_Aty.this, "数据解析异常", Toast.LENGTH_LONG).show();
            }
        }
    }

}
