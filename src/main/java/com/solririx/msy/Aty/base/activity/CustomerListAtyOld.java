/*
 * Shows customers in a plain RecyclerView, filled by a single request to the server's
 * /customer/list endpoint. init sets up the list and calls getInitData, which skips the request in
 * offline login mode. Otherwise, InitDataHttp parses the JSON reply into Customer objects,
 * replaces datalist and notifies the adapter. Adapter and Holder read datalist directly, so the
 * rows shown are whatever the last successful reply produced.
 */
package com.solririx.msy.Aty.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.model.Customer;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListAtyOld extends ParentActivity implements View.OnClickListener {
    private Adapter adapter = new Adapter();
    private RecyclerView list;
    /**
     * The list starts empty, so no rows show until a successful reply replaces this reference in
     * InitDataHttp.onResult.
     */
    private List<Customer> datalist = new LinkedList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custoemr_list_activity);
        init();
    }

    private void init() {
        list = (RecyclerView) findViewById(R.id.list);

        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
        // The scroll listener is registered only when not in offline login mode.
        if (!Config.OFFLINE_LOGIN) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                }
            });
        }
        getInitData();
    }

    private void getInitData() {
        // Offline login skips the request entirely, leaving datalist empty.
        if (Config.OFFLINE_LOGIN) {
            return;
        }
        InitDataHttp initDataHttp = new InitDataHttp(this);
        initDataHttp.startHttp();
    }

    @Override
    public void onClick(View v) {

    }


    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameValueTv;
        private TextView codeValueTv;
        private TextView stateTv;

        Holder(View itemView) {
            super(itemView);
            nameValueTv = (TextView) itemView.findViewById(R.id.nameValueTv);
            codeValueTv = (TextView) itemView.findViewById(R.id.codeValueTv);
            stateTv = (TextView) itemView.findViewById(R.id.stateTv);
        }

        @Override
        public void onClick(View v) {
        }
    }

    private class Adapter extends RecyclerView.Adapter {
        private static final int NORMAL = 1;
        private static final int FOOTER = 2;

        @Override
        public int getItemViewType(int position) {
            // A null entry reports FOOTER and anything else NORMAL. onCreateViewHolder ignores the
            // type and inflates customer_list_item for both.
            if (datalist.get(position) == null)
                return FOOTER;
            else
                return NORMAL;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof Holder) {
                Holder mholder = (Holder) holder;
                Customer d = datalist.get(position);
                mholder.nameValueTv.setText(d.getName());
                mholder.codeValueTv.setText(d.getCode());
                // A state of "0" shows 启用; any other value, null included, shows 禁用.
                if ("0".equals(d.getState())) {
                    mholder.stateTv.setText("启用");
                } else {
                    mholder.stateTv.setText("禁用");
                }
            }
        }

        @Override
        public int getItemCount() {
            return datalist.size();
        }
    }

    private class InitDataHttp extends HttpInterface_new{

        private String methodType;

        void setType(String type) {
            methodType = type;
        }

        public InitDataHttp(Activity act) {
            super(act);
            // The URL is fixed at construction, and getInitData starts the request without adding
            // any fields.
            setUrl(Config.SERVER_ADDRESS + "/customer/list");
        }

        @Override
        public void onResult(String data, boolean isok) {
            // A failed request leaves the previous datalist and display unchanged.
            if (isok) {
                // datalist is replaced rather than appended to, so each successful reply becomes
                // the whole list.
                datalist = handleItemData(data);
                adapter.notifyDataSetChanged();
            }
        }

        private LinkedList<Customer> handleItemData(String str) {
            LinkedList<Customer> list = new LinkedList<>();
            try {
                // Expects a top-level JSON array of objects, each with string fields quancheng,
                // code and state, passed in that order to the Customer constructor.
                JSONArray jsonArray = new JSONArray(str);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    list.add(new Customer(jsonObject.getString("quancheng"), jsonObject.getString("code"),jsonObject.getString("state")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
    }
}
