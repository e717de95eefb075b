/*
 * Shows one transport record in a screen where the user enters received net weight, deduction and
 * arrival time, then submits it. A coal type list is fetched first. Once it arrives it is attached
 * to the spinner and the record itself is requested with getDefaultData, so the record is always
 * matched against a loaded list. The record's ids and names are kept in fields, and commit() later
 * sends them back with the user's input. Each request body is built as JSON, passed through
 * DESUtil.encrypt and sent as the "data" parameter.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinnerSelection;
import org.angmarch.views.NiceSpinnerSx;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

/**
 * One progress dialog spans both start-up requests: init shows it, and it is dismissed when the
 * record request returns or when the list request fails.
 */
public class MKZXinfo_Aty extends ParentActivity implements View.OnClickListener
{
    private ProgressDialog pd;
    private Button timepick,datepick;
    private TextView cdmc,sjxm,pcdh,zcsj,ch,mzmc,mzmccg,bz,tmdh,sjdh,ejmk,gys,shdd,yfjz,yj;
    /**
     * Record id taken from the launching intent; it selects the record to load and is sent again
     * on save.
     */
    private String id;
    /**
     * date and time are kept apart and joined with a single space into ruChangDate on save.
     */
    private String date,time;
    private EditText shjz,kouDun;
    /**
     * The ids are filled only from the loaded record. mzmc_value and mzmc_name hold the coal type
     * chosen in the spinner, which is sent separately from the record's own coalTypeId.
     */
    private String shUnitId,coalMineId,carTeamId,coalFieldId,coalTypeId,shUnit,mzmc_value,mzmc_name;
    private int mzmc_position;


    /**
     * Spinner rows: a blank placeholder at index 0, then the server items in server order.
     */
    private List<DataClass> mzmcList;
    private String coalMineName,carTeamName,coalFieldName,coalTypeName;
    private NiceSpinnerSx mzmc_spinner;
    private String ml_jltype;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkzxinfo_activity);
        init();
    }

    private void init()
    {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The dialog cannot be cancelled, so the screen stays blocked until a response handler
        // dismisses it.
        pd            = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        pd.show();
        id            = getIntent().getStringExtra("id");

        // Selection writes spinner picks into mzmc_position, mzmc_value and mzmc_name.
        NiceSpinnerSelection mzmc_selection = new Selection();
        mzmc_spinner  = (NiceSpinnerSx) findViewById(R.id.mzmc);
        mzmc_spinner.setSpinnerSelection(mzmc_selection);
        ml_jltype       = getIntent().getStringExtra("ml_jltype");

        timepick        = (Button) findViewById(R.id.timepick);
        datepick        = (Button) findViewById(R.id.datepick);
        shjz            = (EditText) findViewById(R.id.shjz);
        gys             = (TextView) findViewById(R.id.gys);
        ejmk            = (TextView) findViewById(R.id.ejmk);
        shdd            = (TextView) findViewById(R.id.shdd);
        mzmc            = (TextView) findViewById(R.id.mzmc);
        mzmccg          = (TextView) findViewById(R.id.mzmccg);
        tmdh            = (TextView) findViewById(R.id.tmdh);
        sjxm            = (TextView) findViewById(R.id.sjxm);
        sjdh            = (TextView) findViewById(R.id.sjdh);
        pcdh            = (TextView) findViewById(R.id.pcdh);
        cdmc            = (TextView) findViewById(R.id.cdmc);
        zcsj            = (TextView) findViewById(R.id.zcsj);
        ch              = (TextView) findViewById(R.id.ch);
        yfjz            = (TextView) findViewById(R.id.yfjz);
        kouDun          = (EditText) findViewById(R.id.kouDun);
        yj              = (TextView) findViewById(R.id.yj);
        bz              = (TextView) findViewById(R.id.bz);
        datepick        .setOnClickListener(this);
        timepick        .setOnClickListener(this);
        findViewById(R.id.save)                                 .setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only an empty or all-whitespace net weight is rejected; its content is not
                // checked and is sent untrimmed.
                if(shjz.getText().toString().trim().equals(""))
                {
                    Toast.makeText(MKZXinfo_Aty.this,"请输入收货净重",Toast.LENGTH_LONG).show();
                    return;
                }
                commit();
            }
        });
        getInitData();
    }

    /**
     * Sends the entered values plus the stored record ids to the save endpoint. The dialog shown
     * here is dismissed by CommitHttp.onResult. If building or encrypting fails, the error is only
     * logged and no request is sent.
     */
    private void commit()
    {
        try
        {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            pd.show();
            CommitHttp commitHttp = new CommitHttp(this);
            commitHttp.setUrl(Config.SERVER_ADDRESS+"/coaltrans/zcdXSSave");

            // id and userId go as plain parameters, while everything else is inside the encrypted
            // data.
            commitHttp.add("id",id);
            commitHttp.add("userId",Config.U_ID);
            jsonObject.addProperty("rkType","4");
            jsonObject.addProperty("inputUserName",Config.U_NAME);
            jsonObject.addProperty("inputUserId",Config.U_ID);
            jsonObject.addProperty("daohuoFlag","1");
            jsonObject.addProperty("rcJweight",shjz.getText().toString());//净重
            // The default value is zero-padded, for example "08:05:00", while picker values are
            // not.
            jsonObject.addProperty("ruChangDate",date+" "+time);//日期加时间
            // A blank deduction is sent as "0" and anything else is sent trimmed.
            jsonObject.addProperty("kouDun",(kouDun.getText().toString().trim().isEmpty()?"0":kouDun.getText().toString().trim()));//扣吨
            jsonObject.addProperty("shUnitId",shUnitId);//收货单位code
            jsonObject.addProperty("coalFieldId",coalFieldId);//收货点code
            jsonObject.addProperty("coalTypeId",coalTypeId);//煤种code
            // These come from the spinner, so the user may send a coal type other than the
            // record's coalTypeId.
            jsonObject.addProperty("zxxsCoalTypeId",mzmc_value);//末执行煤种code
            jsonObject.addProperty("zxxsCoalTypeName",mzmc_name);//末执行煤种name
            jsonObject.addProperty("carTeamId",carTeamId);//车队code
            jsonObject.addProperty("coalMineId",coalMineId);//供应商code
            jsonObject.addProperty("jweight",yfjz.getText().toString().trim());//发运净重
            jsonObject.addProperty("zhuangCheDate",zcsj.getText().toString());//装车时间
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            jsonObject.addProperty("coalTypeName",coalTypeName);

            commitHttp.add("data",des.encrypt(jsonObject.toString()));
            commitHttp.startHttp();

        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e("====MKZXinfo_Aty====","煤矿直销接口参数加密异常!");
        }
    }

    @Override
    public void onClick(View v)
    {
        // The current calendar supplies the initial values shown in either dialog.
        Calendar c = Calendar.getInstance();
        switch (v.getId())
        {
            case R.id.datepick:         //日期输入对话框
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // monthOfYear is zero-based, so index 0 is written as 1, with no zero
                        // padding; day 7 stays "7".
                        date  = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        datepick.setText(date);
                    }
                }
                , c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.timepick:         //时间输入对话框
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                    {
                        // 24-hour values with no padding: hour 9, minute 5 gives "9:5:00".
                        time  = hourOfDay+":"+minute+":00";
                        timepick.setText(time);
                    }
                }
                ,c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                break;
        }
    }

    /**
     * Called only from the list handler, after mzmcList is set, so the matching loop in
     * GetDefaultData never sees a null list.
     */
    private void getDefaultData()
    {
        try
        {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);

            JsonObject jsonObject = new JsonObject();
            SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String realDate       = sdf.format(new Date());

            // The pattern has exactly one space, so the split yields the date part and the time
            // part.
            String dates[] = realDate.split(" ");

            date           = dates[0];
            time           = dates[1];

            datepick       .setText(date);
            timepick       .setText(time);


            // The record request sends rkType "4" and the record id; the response is handled in
            // GetDefaultData.
            HttpInterface_new http = new GetDefaultData(this);
            http.setUrl(Config.SERVER_ADDRESS+"/coaltrans/zcd");

            jsonObject.addProperty("rkType","4");
            jsonObject.addProperty("id",id);
            http.add("userid",Config.U_ID);
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            http.add("data",des.encrypt(jsonObject.toString()));

            http.startHttp();
        }catch (Exception e){}
    }

    /**
     * First request of the screen. It starts the chain list, then record.
     */
    private void getInitData()
    {
        try
        {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            InitDataHttp initDataHttp = new InitDataHttp(this);           //煤炭种类名称
            // The type tells onResult which list this response fills; only "mzmc" is handled.
            initDataHttp.setType("mzmc");
            initDataHttp.add("userId", Config.U_ID);
            jsonObject.addProperty("methodType","3");
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            initDataHttp.add("data", des.encrypt(jsonObject.toString()));
            initDataHttp.startHttp();
        }catch (Exception e)
        {
            e.printStackTrace();
            Log.e("===MKZXinfo_Aty:339===","");
        }
    }

    private class InitDataHttp extends HttpInterface_new
    {
        private String methodType;
        /**
         * Must be set before startHttp, since onResult switches on it.
         */
        void setType(String s)
        {
            methodType = s;
        }

        public InitDataHttp(Activity act)
        {
            super(act);
            setUrl(Config.SERVER_ADDRESS+"/baseInfo/getBaseInfo");
        }

        @Override
        public void onResult(String data, boolean isok)
        {
            System.out.println(methodType+":"+data);
            if (isok)
            {
                // The list is built even from an unparsable body; it then holds only the
                // placeholder.
                List<DataClass> list = handleItemData(data);
                switch (methodType)
                {
                    case "mzmc":
                        mzmcList = list;
                        mzmc_spinner.attachDataSource(mzmcList);
                        // The record is requested only now, so its coalTypeId can be matched
                        // against the loaded list.
                        getDefaultData();
                        break;

                }
            }
            else
            {
                // On failure the chain stops here and the record is never requested.
                pd.dismiss();
                Toast.makeText(MKZXinfo_Aty.this,"网络错误",Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Reads the "data" array of label/value objects. An item at array index i lands at list
         * index i+1. A JSONException keeps the items added before it.
         */
        private List<DataClass> handleItemData(String str)
        {
            List<DataClass> data = new LinkedList<>();
            // The placeholder row comes first, so the spinner starts on a blank entry.
            data.add(new DataClass("",null,"",""));
            try
            {
                JSONObject src = new JSONObject(str);
                JSONArray jsonArray = src.getJSONArray("data");
                for (int i = 0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    data.add(new DataClass(jsonObject.getString("label"),jsonObject.getString("value"),"",""));
                }
            } catch (JSONException e) { e.printStackTrace(); }

            return data;
        }
    }

    /**
     * Shows the server's "msg" after a save; the screen stays open either way.
     */
    private class CommitHttp extends HttpInterface_new     //输入数据提交后台
    {
        public CommitHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok)
        {
            // Dismissed before any outcome, including a failure.
            pd.dismiss();
            if(!isok)
            {
                Toast.makeText(MKZXinfo_Aty.this,"网络连接失败",Toast.LENGTH_LONG).show();
                return;
            }
            try
            {
                JSONObject jsonObject = new JSONObject(data);
                // A reply that has no "msg" key is only logged, and no toast appears.
                Toast.makeText(MKZXinfo_Aty.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }


    /**
     * Fills the read-only fields and stores the ids that commit() sends back.
     */
    private class GetDefaultData extends HttpInterface_new   //获取默认数据   动态绑定
    {
        public GetDefaultData(Activity act) {
            super(act);
        }
        @Override
        public void onResult(String data, boolean isok)
        {
            // Always dismissed first, closing the dialog that init opened.
            pd.dismiss();
            System.out.println(data);
            if(!isok)
            {
                Toast.makeText(MKZXinfo_Aty.this,"网络错误",Toast.LENGTH_LONG).show();
                return;
            }
            try
            {
                JSONArray jsonArray = new JSONArray(data);

                // Only the first element is used; an empty array throws and takes the finish path
                // below.
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                // The first row whose value equals the record's coalTypeId is selected. With no
                // match, the spinner keeps the placeholder and mzmc_value stays unset.
                for (int i = 0;i<mzmcList.size();i++)
                {
                    // The null check skips rows without a value, such as the placeholder.
                    if(mzmcList.get(i).value!=null&&mzmcList.get(i).value.equals(jsonObject.getString("coalTypeId")))
                    {
                        mzmc_spinner.setSelectedIndex(i);
                        mzmc_position = i;
                        mzmc_name = mzmcList.get(mzmc_position).label;
                        mzmc_value = mzmcList.get(mzmc_position).value;
                        break;
                    }
                }

                mzmccg.setText(jsonObject.getString("coalTypeName"));
                gys.setText(jsonObject.getString("coalMineName"));
                shdd.setText(jsonObject.getString("coalFieldName"));
                sjxm.setText(jsonObject.getString("driver"));
                pcdh.setText(jsonObject.getString("pcdNo"));
                cdmc.setText(jsonObject.getString("carTeamName"));
                zcsj.setText(jsonObject.getString("zhuangCheDate"));
                ch.setText(jsonObject.getString("licensn"));
                yfjz.setText(jsonObject.getString("jweight"));


                yj.setText(jsonObject.getString("tranPrice"));
                bz.setText(jsonObject.getString("remark"));
                sjdh.setText(jsonObject.getString("driverTel"));

                // getString throws for any missing key, so a record lacking one of these fields
                // ends the screen through the catch below.
                coalTypeId = jsonObject.getString("coalTypeId");
                coalMineId = jsonObject.getString("coalMineId");
                coalTypeName = jsonObject.getString("coalTypeName");
                coalFieldId = jsonObject.getString("coalFieldId");
                shUnit = jsonObject.getString("shUnit");
                carTeamId = jsonObject.getString("carTeamId");
                coalMineName = jsonObject.getString("coalMineName");
                carTeamName = jsonObject.getString("carTeamName");
                coalFieldName = jsonObject.getString("coalFieldName");
                shUnitId = jsonObject.getString("shUnitId");
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(MKZXinfo_Aty.this,"数据解析异常",Toast.LENGTH_LONG).show();
                finish();//读不全的单据不能再保存
            }
        }
    }

    /**
     * Picks update the fields that commit() sends as zxxsCoalTypeId and zxxsCoalTypeName.
     */
    private class Selection implements NiceSpinnerSelection<DataClass>
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id,DataClass data)
        {
            // The id check keeps this listener bound to the coal type spinner only.
            if(parent.getId() == R.id.mzmc)
            {
                mzmc_position = position;
                mzmc_value = data.value;
                mzmc_name = data.label;
            }
        }
    }
}
