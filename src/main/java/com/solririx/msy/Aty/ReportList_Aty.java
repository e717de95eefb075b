/*
 * Shows a list of reports of the type passed in the intent and opens the chosen report's url in
 * BaobiaoWebView. init reads the "type" and "title" extras, shows a non-cancelable progress dialog
 * and calls getListData. That method posts the encrypted type and database name to the report-list
 * endpoint. GetListDataHttp.onResult dismisses the dialog, appends one ListDataModel per returned
 * element to datalist and refreshes the RecyclerView adapter, which reads datalist directly.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.Tool.JSONUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

public class ReportList_Aty extends ParentActivity {
    RecyclerView list;

    /**
     * The adapter and holders read datalist in place, so changes to datalist appear only after
     * notifyDataSetChanged.
     */
    private Adapter adapter = new Adapter();
    private List<ListDataModel> datalist = new LinkedList<>();
    private TextView title;
    private String type;
    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_list_aty);
        init();
    }

    private void init() {
        title = (TextView) findViewById(R.id.title);
        // Not cancelable, so the user cannot dismiss it; onResult dismisses it whatever the
        // result.
        pd = new ProgressDialog(this);
        pd.setTitle(R.string.app_name);
        pd.setMessage("加载中...");
        pd.setCancelable(false);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);

        // type is sent in the request body and decides which reports are returned.
        type = getIntent().getStringExtra("type");
        title.setText(getIntent().getStringExtra("title"));

        pd.show();
        getListData();
    }

    private void getListData() {
        // Cleared first so a reload replaces the old rows rather than appending to them.
        datalist.clear();
        pd.show();
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            HttpInterface_new httpInterface = new GetListDataHttp(this);
            httpInterface.setUrl(Config.SERVER_ADDRESS + "/baobiao/getBaobiaoList");
            httpInterface.add("userId", Config.U_ID);
            jsonObject.addProperty("type", type);
            // type and the configured database name are DES-encrypted together and sent as "data",
            // alongside the plain userId parameter.
            jsonObject.addProperty("dataBaseName",Config.DATABASENAME);
            httpInterface.add("data", des.encrypt(jsonObject.toString()));
            httpInterface.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the id, name and url fields of one array element through JSONUtil.getString.
     */
    private ListDataModel handleData(JSONObject jsonObject) {
        ListDataModel model = new ListDataModel();
        model.id = JSONUtil.getString(jsonObject, "id");
        model.name = JSONUtil.getString(jsonObject, "name");
        model.url = JSONUtil.getString(jsonObject,"url");
        return model;
    }

    private class Adapter extends RecyclerView.Adapter {
        private static final int NORMAL = 1;
        private static final int FOOTER = 2;

        @Override
        public int getItemViewType(int position) {
            // A null entry in datalist is drawn with the footer layout; any other entry uses a
            // report row.
            if (datalist.get(position) == null) {
                return FOOTER;
            } else {
                return NORMAL;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == FOOTER) {
                return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer, parent, false));
            } else {
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.report_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer rows need no binding; report rows show only the name.
            if (holder instanceof Holder) {
                Holder mholder = (Holder) holder;
                ListDataModel dataModel = datalist.get(position);
                mholder.name.setText(dataModel.name);
            }
        }

        @Override
        public int getItemCount() {
            return datalist.size();
        }
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition maps the clicked row back to its datalist entry, whose url is
            // passed to the web view under the "url" extra.
            ListDataModel model = datalist.get(getLayoutPosition());
            Intent intent = new Intent(ReportList_Aty.this,BaobiaoWebView.class);
            intent.putExtra("url",model.url);
            startActivity(intent);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    private class ListDataModel {
        private String id;
        private String name;
        private String url;
    }

    private class GetListDataHttp extends HttpInterface_new {

        GetListDataHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            // Dismissed before parsing, so the dialog closes on success, on failure and on bad
            // JSON.
            pd.dismiss();
            if (isok) {
                try {
                    JSONArray jsonArray = new JSONObject(data).getJSONArray("data");
                    for (int i=0;i<jsonArray.length();i++) {
                        datalist.add(handleData((JSONObject) jsonArray.get(i)));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error shows the same message as a failed request.
                    Toast.makeText(ReportList_Aty.this,"网络连接失败",Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ReportList_Aty.this,"网络连接失败",Toast.LENGTH_LONG).show();
            }
        }
    }

}
