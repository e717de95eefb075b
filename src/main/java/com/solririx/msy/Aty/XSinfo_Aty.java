/*
 * Shows one record fetched from the server, identified by the "id" passed in the launching Intent.
 * init binds the views, shows a blocking progress dialog and sends the request;
 * GetDefaultData.onResult then dismisses the dialog, fills the text views from the reply, stores
 * the licensn value and adds a tappable thumbnail for each non-empty picture path. The GPS button
 * shares the licensn field and passes it to the track map screen, so it only carries a value once
 * the reply has been parsed.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ObjectUtils;
import com.bumptech.glide.Glide;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.map.demo.overlay.ColourfulPolylineActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSinfo_Aty extends ParentActivity {
    private TextView gys;
    private TextView ejmk;
    private TextView shdd;
    private TextView mzmc;
    private TextView tmdh;
    private TextView sjxm;
    private TextView pcdh;
    private TextView cdmc;
    private TextView zcsj;
    private TextView ch;
    private TextView yfjz;
    private TextView yj;
    private TextView bz;
    private String id;

    private TextView ruChangDate; //进厂时间
    private TextView rcJweight; //进厂净重
    private TextView kouDun ;

    private LinearLayout fileLayout;
    private ProgressDialog pd;

    /**
     * Read in this order from the reply object; each non-empty value becomes one thumbnail, so at
     * most eight images are shown, in this order.
     */
    private String[] picJsonKey={"vid_pic1","vid_pic2","vid_pic3","vid_pic4","vid_pic5","vid_pic6","vid_pic7","vid_pic8"};

    /**
     * Set only in onResult after a successful parse; a tap on the GPS button before that puts a
     * null "licensn" extra.
     */
    private String licensn;//车号
    private String ml_jltype;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xsinford_activity);
        init();
    }

    private void init(){
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XSinfo_Aty.this.finish();
            }
        });
        // Not cancellable, so the screen stays blocked until onResult dismisses it.
        pd=new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        pd.show();
        id=getIntent().getStringExtra("id");
        ml_jltype=getIntent().getStringExtra("ml_jltype");
        gys = (TextView) findViewById(R.id.gys);// 供应商
        ejmk = (TextView) findViewById(R.id.ejmk);// 二级煤矿
        shdd = (TextView) findViewById(R.id.shdd);// 收货地点
        mzmc = (TextView) findViewById(R.id.mzmc);// 煤种名称
        tmdh = (TextView) findViewById(R.id.tmdh);// 条码单号
        sjxm = (TextView) findViewById(R.id.sjxm);// 司机姓名
        pcdh = (TextView) findViewById(R.id.pcdh);// 批次单号
        cdmc = (TextView) findViewById(R.id.cdmc);// 车队名称
        zcsj = (TextView) findViewById(R.id.zcsj);// 装车日期
        ch = (TextView) findViewById(R.id.ch);// 车号
        yfjz = (TextView) findViewById(R.id.yfjz);// 预发净重
        yj = (TextView) findViewById(R.id.yj);// 单价
        bz = (TextView) findViewById(R.id.bz);// 备注
        ruChangDate = (TextView) findViewById(R.id.ruChangDate); //进厂时间
        rcJweight = (TextView) findViewById(R.id.rcJweight); //进厂净重
        kouDun =  (TextView) findViewById(R.id.kouDun);  //扣吨

        fileLayout=(LinearLayout) findViewById(R.id.fileLayout);
        getDefaultData();

        // Only visibility depends on the flag; the click listener below is attached either way.
        if(Config.QY_XS_GPS){
            findViewById(R.id.qy_xs_gps).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.qy_xs_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(XSinfo_Aty.this, ColourfulPolylineActivity.class);
                intent.putExtra("licensn",licensn);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the record id and Config.U_ID as request parameters; the reply is handled by
     * GetDefaultData.onResult.
     */
    private void getDefaultData(){
        HttpInterface_new http=new GetDefaultData(this);
        http.setUrl(Config.SERVER_ADDRESS+"/coaltrans/zcd");
        http.add("id",id);
        http.add("userid",Config.U_ID);
        http.startHttp();
    }

    private class GetDefaultData extends HttpInterface_new{

        public GetDefaultData(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            // Dismissed before any check, so the dialog closes on network failure, success and
            // parse error alike.
            pd.dismiss();
            System.out.println(data);
            if(!isok){
                Toast.makeText(XSinfo_Aty.this, "网络错误", Toast.LENGTH_LONG).show();
                return ;
            }
            try {
                // Only the first array element is read. An empty array or any missing key throws
                // JSONException, which stops filling at that point, leaves the views set so far
                // and shows the parse-error toast.
                JSONObject jsonObject=new JSONArray(data).getJSONObject(0);
                gys.setText(jsonObject.getString("coalMineName"));
                shdd.setText(jsonObject.getString("coalFieldName"));
                mzmc.setText(jsonObject.getString("coalTypeName"));
                sjxm.setText(jsonObject.getString("driver"));
                pcdh.setText(jsonObject.getString("pcdNo"));
                cdmc.setText(jsonObject.getString("carTeamName"));
                zcsj.setText(jsonObject.getString("zhuangCheDate"));
                ch.setText(jsonObject.getString("licensn"));
                yfjz.setText(jsonObject.getString("jweight"));
                yj.setText(jsonObject.getString("tranPrice"));
                bz.setText(jsonObject.getString("remark"));
                ruChangDate.setText(jsonObject.getString("ruChangDate")); //进厂时间
                rcJweight.setText(jsonObject.getString("rcJweight")); //进厂净重
                kouDun.setText(jsonObject.getString("kouDun"));
                // Kept in a field so the GPS click listener can pass it to
                // ColourfulPolylineActivity.
                licensn=jsonObject.getString("licensn");

                LayoutInflater inflater=LayoutInflater.from(XSinfo_Aty.this);
                for(int i=0;i<picJsonKey.length;i++){
                    // getString throws when a key is absent, so every picture key must be present
                    // even when empty; a missing one ends the loop, and no later thumbnails are
                    // added.
                    final String picAddress=jsonObject.getString(picJsonKey[i]);
                    if(ObjectUtils.isNotEmpty(picAddress)){
                        // The parent is passed for layout params only (attachToRoot false); the
                        // view is added explicitly once its image and listener are set.
                        View view=inflater.inflate(R.layout.already_imageitem,fileLayout,false);
                        // picAddress is final per iteration, so each listener opens its own
                        // picture; a relative path such as /upload/a.jpg becomes
                        // Config.SERVER_ADDRESS followed by /upload/a.jpg.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(XSinfo_Aty.this,ImageActivity.class);
                                intent.putExtra("path",Config.SERVER_ADDRESS+picAddress);
                                startActivity(intent);
                            }
                        });
                        ImageView image=(ImageView) view.findViewById(R.id.image);
                        // Glide shows image_loading while fetching and image_error if the load
                        // fails.
                        Glide.with(XSinfo_Aty.this)
                                .load(Config.SERVER_ADDRESS+picAddress)
                                .placeholder(R.drawable.image_loading)
                                .error(R.drawable.image_error)
                                .into(image);
                        fileLayout.addView(view);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(XSinfo_Aty.this, "数据解析异常", Toast.LENGTH_LONG).show();
            }
        }
    }
}
