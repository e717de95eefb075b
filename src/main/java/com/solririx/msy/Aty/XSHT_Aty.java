/*
 * Shows a list of contracts of one kind fetched from the server, with a summary row of column
 * totals at the top. init sets up the title, the adapter and the list, then calls getReportData,
 * which sends the request. GetReportHttp.onResult parses the reply as a JSON array and hands it to
 * handleListData. handleListData fills the shared datalist with one DataModel per element, sums
 * six numeric columns with BigDecimal, puts a totals-only DataModel at index 0 and refreshes the
 * adapter. The adapter's getView reads datalist by position, so the summary row and the contract
 * rows share one layout and differ only in which fields are empty.
 */
package com.solririx.msy.Aty;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;
import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;
import com.solririx.msy.Tool.JSONUtil;
import com.solririx.msy.Tool.PublicListAdapter;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utills.DESUtil;

/**
 * The screen is opened with a "type" extra that picks both the title and the ctt_type sent to the
 * server.
 */
public class XSHT_Aty extends ParentActivity {
    private String type;
    private TextView title;
    private LayoutInflater inflater;
    private ListView list;
    /**
     * Declared as List but built as a LinkedList, which handleListData relies on when it casts to
     * LinkedList to call addFirst.
     */
    private List<DataModel> datalist;
    private PublicListAdapter adapter;
    /**
     * Placeholder text shown in detail cells whose value is an empty string.
     */
    private final String DEFAULT_VALUE = "无";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xsht_activity);
        init();
    }

    private void init() {
        // The intent must carry a "type" extra, since the next comparison calls equals on it; "0"
        // selects the first title and any other value the second.
        type = getIntent().getStringExtra("type");
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        if (type.equals("0")) title.setText("采购合同");
        else title.setText("销售合同");
        inflater = LayoutInflater.from(this);
        datalist = new LinkedList<>();
        // Row binding is driven entirely by DataModel fields: an empty string either hides a block
        // or shows DEFAULT_VALUE, and a non-empty string is shown as is.
        adapter = new PublicListAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                // View-holder pattern: findViewById runs only when a row view is inflated;
                // recycled views get their cached Holder back from the tag.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = inflater.inflate(R.layout.xsht_item2, parent, false);
                    holder.xf = (LinearLayout) convertView.findViewById(R.id.xf);
                    holder.gf = (LinearLayout) convertView.findViewById(R.id.gf);
                    holder.hideblock = convertView.findViewById(R.id.hideblock);
                    holder.htbh_text = (TextView) convertView.findViewById(R.id.htbh_text);
                    holder.htlx_text = (TextView) convertView.findViewById(R.id.htlx_text);
                    holder.xf_text = (TextView) convertView.findViewById(R.id.xf_text);
                    holder.mz_text = (TextView) convertView.findViewById(R.id.mz_text);
                    holder.xj_text = (TextView) convertView.findViewById(R.id.xj_text);
                    holder.gf_text = (TextView) convertView.findViewById(R.id.gf_text);
                    holder.htds_text = (TextView) convertView.findViewById(R.id.htds_text);
                    holder.ymds_text = (TextView) convertView.findViewById(R.id.ymds_text);
                    holder.yfsje_text = (TextView) convertView.findViewById(R.id.yfsje_text);
                    holder.ysje_text = (TextView) convertView.findViewById(R.id.ysje_text);
                    holder.ye_text = (TextView) convertView.findViewById(R.id.ye_text);
                    holder.yd_text = (TextView) convertView.findViewById(R.id.yd_text);
                    holder.total_htds = (RelativeLayout) convertView.findViewById(R.id.total_htds);
                    holder.total_htds_text = (TextView) convertView.findViewById(R.id.total_htds_text);
                    holder.total_ymds = (RelativeLayout) convertView.findViewById(R.id.total_ymds);
                    holder.total_ymds_text = (TextView) convertView.findViewById(R.id.total_ymds_text);
                    holder.total_yfsje = (RelativeLayout) convertView.findViewById(R.id.total_yfsje);
                    holder.total_yfsje_text = (TextView) convertView.findViewById(R.id.total_yfsje_text);
                    holder.total_ysje = (RelativeLayout) convertView.findViewById(R.id.total_ysje);
                    holder.total_ysje_text = (TextView) convertView.findViewById(R.id.total_ysje_text);
                    holder.total_ye = (RelativeLayout) convertView.findViewById(R.id.total_ye);
                    holder.total_ye_text = (TextView) convertView.findViewById(R.id.total_ye_text);
                    holder.total_yd = (RelativeLayout) convertView.findViewById(R.id.total_yd);
                    holder.total_yd_text = (TextView) convertView.findViewById(R.id.total_yd_text);
                    holder.chart = (PieChart) convertView.findViewById(R.id.piechart);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // Row 0 is always the summary row inserted by handleListData, so hideblock is
                // hidden there and shown on every contract row.
                if (position == 0) {
                    holder.hideblock.setVisibility(View.GONE);
                } else {
                    holder.hideblock.setVisibility(View.VISIBLE);
                }
                DataModel itemdata = datalist.get(position);
                //赋予Item控件值
                if (!itemdata.ctt_num.equals("")){
                    holder.htbh_text.setVisibility(View.VISIBLE);
                    holder.htbh_text.setText(itemdata.ctt_num);
                }else {
                    holder.htbh_text.setVisibility(View.GONE);
                }
                // On the summary row these detail fields are all empty, so its detail cells show
                // DEFAULT_VALUE rather than being hidden.
                if (!itemdata.xsctt_type.equals(""))
                    holder.htlx_text.setText(itemdata.xsctt_type);
                else
                    holder.htlx_text.setText(DEFAULT_VALUE);
                // Buyer and seller blocks are hidden entirely when the name is empty, unlike the
                // cells above that fall back to DEFAULT_VALUE.
                if (!itemdata.buyer_name.equals("")) {
                    holder.xf.setVisibility(View.VISIBLE);
                    holder.xf_text.setText(itemdata.buyer_name);
                } else {
                    holder.xf.setVisibility(View.GONE);
                }
                if (!itemdata.sailer_name.equals("")) {
                    holder.gf.setVisibility(View.VISIBLE);
                    holder.gf_text.setText(itemdata.sailer_name);
                } else {
                    holder.gf.setVisibility(View.GONE);
                }
                if (!itemdata.coal_type.equals(""))
                    holder.mz_text.setText(itemdata.coal_type);
                else
                    holder.mz_text.setText(DEFAULT_VALUE);
                if (!itemdata.curr_price.equals(""))
                    holder.xj_text.setText(itemdata.curr_price);
                else
                    holder.xj_text.setText(DEFAULT_VALUE);
                if (!itemdata.ctt_dun.equals(""))
                    holder.htds_text.setText(itemdata.ctt_dun);
                else
                    holder.htds_text.setText(DEFAULT_VALUE);
                if (!itemdata.transrec_dun_sum.equals(""))
                    holder.ymds_text.setText(itemdata.transrec_dun_sum);
                else
                    holder.ymds_text.setText(DEFAULT_VALUE);
                if (!itemdata.transrec_money_sum.equals(""))
                    holder.yfsje_text.setText(itemdata.transrec_money_sum);
                else
                    holder.yfsje_text.setText(DEFAULT_VALUE);
                if (!itemdata.finacial_money_sum.equals(""))
                    holder.ysje_text.setText(itemdata.finacial_money_sum);
                else
                    holder.ysje_text.setText(DEFAULT_VALUE);
                if (!itemdata.ctt_money_yue.equals(""))
                    holder.ye_text.setText(itemdata.ctt_money_yue);
                else
                    holder.ye_text.setText(DEFAULT_VALUE);
                if (!itemdata.ctt_dun_yue.equals(""))
                    holder.yd_text.setText(itemdata.ctt_dun_yue);
                else
                    holder.yd_text.setText(DEFAULT_VALUE);
                // Only the summary row has total_* set, so these six total blocks appear on row 0
                // and stay hidden on every contract row.
                if (!itemdata.total_htds.equals("")) {
                    holder.total_htds.setVisibility(View.VISIBLE);
                    holder.total_htds_text.setText(itemdata.total_htds);
                } else {
                    holder.total_htds.setVisibility(View.GONE);
                }
                if (!itemdata.total_ymds.equals("")) {
                    holder.total_ymds.setVisibility(View.VISIBLE);
                    holder.total_ymds_text.setText(itemdata.total_ymds);
                } else {
                    holder.total_ymds.setVisibility(View.GONE);
                }
                if (!itemdata.total_yfsje.equals("")) {
                    holder.total_yfsje.setVisibility(View.VISIBLE);
                    holder.total_yfsje_text.setText(itemdata.total_yfsje);
                } else {
                    holder.total_yfsje.setVisibility(View.GONE);
                }
                if (!itemdata.total_ysje.equals("")) {
                    holder.total_ysje.setVisibility(View.VISIBLE);
                    holder.total_ysje_text.setText(itemdata.total_ysje);
                } else {
                    holder.total_ysje.setVisibility(View.GONE);
                }
                if (!itemdata.total_ye.equals("")) {
                    holder.total_ye.setVisibility(View.VISIBLE);
                    holder.total_ye_text.setText(itemdata.total_ye);
                } else {
                    holder.total_ye.setVisibility(View.GONE);
                }
                if (!itemdata.total_yd.equals("")) {
                    holder.total_yd.setVisibility(View.VISIBLE);
                    holder.total_yd_text.setText(itemdata.total_yd);
                } else {
                    holder.total_yd.setVisibility(View.GONE);
                }
                return convertView;
            }
        };
        // The adapter holds the same list object that handleListData later fills, so
        // notifyDataSetChanged is enough to show new rows.
        adapter.setList(datalist);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        // The request is sent only after the adapter is attached, so the reply always has a list
        // to refresh.
        getReportData();
    }

    /**
     * userId goes as a plain parameter, while ctt_type and dataBaseName are packed into a JSON
     * string, encrypted with DESUtil under Config.INTERFACE_KEY and sent as the "data" parameter.
     */
    private void getReportData() {
        try {
            DESUtil des = new DESUtil(Config.INTERFACE_KEY);
            JsonObject jsonObject = new JsonObject();
            HttpInterface_new httpInterface = new GetReportHttp(this);
            httpInterface.add("userId", Config.U_ID);
            jsonObject.addProperty("ctt_type", type);
            jsonObject.addProperty("dataBaseName", Config.DATABASENAME);
            httpInterface.setUrl(Config.SERVER_ADDRESS + "/contractQy/xs");
            httpInterface.add("data", des.encrypt(jsonObject.toString()));
            httpInterface.startHttp();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("===XSHT_Aty:261===", "獲取銷售合同接口異常!");
        }
    }

    /**
     * Receives the reply for getReportData; isok tells whether the request succeeded.
     */
    private class GetReportHttp extends HttpInterface_new {
        public GetReportHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            // On failure a toast is shown and datalist is left as it was.
            if (!isok) {
                Toast.makeText(XSHT_Aty.this, "网络错误", Toast.LENGTH_LONG).show();
                return;
            }
            System.out.println(data);
            try {
                // The reply body must be a JSON array of contract objects; anything else lands in
                // the catch and shows a parse-error toast.
                JSONArray jsonArray = new JSONArray(data);
                handleListData(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(XSHT_Aty.this, "数据解析异常", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Appends one DataModel per array element to datalist, then prepends a summary DataModel
     * carrying the six column totals. It does not clear datalist first, so calling it twice would
     * add a second set of rows and a second summary.
     */
    private void handleListData(JSONArray jsonArray) throws JSONException {
        BigDecimal total_htds = BigDecimal.ZERO;
        BigDecimal total_ymds = BigDecimal.ZERO;
        BigDecimal total_yfsje = BigDecimal.ZERO;
        BigDecimal total_ysje = BigDecimal.ZERO;
        BigDecimal total_ye = BigDecimal.ZERO;
        BigDecimal total_yd = BigDecimal.ZERO;
        // An empty array adds no contract rows; the summary row is still added, with every total
        // equal to "0".
        for (int i = 0; i < jsonArray.length(); i++) {
            DataModel itemdata = new DataModel();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            itemdata.id = JSONUtil.getString(jsonObject, "id");
            // The source key is coal_type_name, although the model field is named coal_type.
            itemdata.ctt_num = JSONUtil.getString(jsonObject, "ctt_num");
            itemdata.xsctt_type = JSONUtil.getString(jsonObject, "xsctt_type");
            itemdata.buyer_name = JSONUtil.getString(jsonObject, "buyer_name");
            itemdata.coal_type = JSONUtil.getString(jsonObject, "coal_type_name");
            itemdata.curr_price = JSONUtil.getString(jsonObject, "curr_price");
            itemdata.ctt_dun = JSONUtil.getString(jsonObject, "ctt_dun");
            itemdata.transrec_dun_sum = JSONUtil.getString(jsonObject, "transrec_dun_sum");
            itemdata.transrec_money_sum = JSONUtil.getString(jsonObject, "transrec_money_sum");
            itemdata.finacial_money_sum = JSONUtil.getString(jsonObject, "finacial_money_sum");
            itemdata.ctt_money_yue = JSONUtil.getString(jsonObject, "ctt_money_yue");
            itemdata.ctt_dun_yue = JSONUtil.getString(jsonObject, "ctt_dun_yue");
            itemdata.sailer_name = JSONUtil.getString(jsonObject, "sailer_name");
            // Each of these six fields must hold a decimal number string, because new BigDecimal
            // throws NumberFormatException on an empty or non-numeric value, and that exception is
            // not a JSONException.
            total_htds = total_htds.add(new BigDecimal(itemdata.ctt_dun));
            total_ymds = total_ymds.add(new BigDecimal(itemdata.transrec_dun_sum));
            total_yfsje = total_yfsje.add(new BigDecimal(itemdata.transrec_money_sum));
            total_ysje = total_ysje.add(new BigDecimal(itemdata.finacial_money_sum));
            total_ye = total_ye.add(new BigDecimal(itemdata.ctt_money_yue));
            total_yd = total_yd.add(new BigDecimal(itemdata.ctt_dun_yue));
            datalist.add(itemdata);
        }
        // The summary model keeps every detail field at "", which is what makes getView hide or
        // default those cells on row 0.
        DataModel itemdata = new DataModel();
        // stripTrailingZeros drops the extra scale and toPlainString avoids exponent form: "10.50"
        // plus "5.50" gives 16.00, shown as "16", and "100" plus "200" gives 3E+2 after stripping,
        // shown as "300".
        itemdata.total_htds = total_htds.stripTrailingZeros().toPlainString();
        itemdata.total_ymds = total_ymds.stripTrailingZeros().toPlainString();
        itemdata.total_yfsje = total_yfsje.stripTrailingZeros().toPlainString();
        itemdata.total_ysje = total_ysje.stripTrailingZeros().toPlainString();
        itemdata.total_ye = total_ye.stripTrailingZeros().toPlainString();
        itemdata.total_yd = total_yd.stripTrailingZeros().toPlainString();
        ((LinkedList<DataModel>) datalist).addFirst(itemdata);
        adapter.notifyDataSetChanged();
    }
    /**
     * One list row. Every field starts as "", which getView treats as absent, so a model can be a
     * contract row or the summary row depending on which fields are filled.
     */
    private class DataModel {
        String id = "";
        String ctt_num = "";
        String xsctt_type = "";
        String buyer_name = "";
        String coal_type = "";
        String curr_price = "";
        String ctt_dun = "";
        String transrec_dun_sum = "";
        String transrec_money_sum = "";
        String finacial_money_sum = "";
        String ctt_money_yue = "";
        String ctt_dun_yue = "";
        String sailer_name = "";
        /**
         * Set only on the summary row, as plain-string sums of the matching detail columns.
         */
        String total_htds = "";
        String total_ymds = "";
        String total_yfsje = "";
        String total_ysje = "";
        String total_ye = "";
        String total_yd = "";
    }
    /**
     * Cached child views of one inflated row, kept in the row view's tag.
     */
    private class Holder {
        LinearLayout xf, gf;
        TextView htbh_text, htlx_text, xf_text, mz_text, xj_text, gf_text, htds_text, ymds_text, yfsje_text, ysje_text, ye_text, yd_text;
        RelativeLayout total_htds, total_ymds, total_yfsje, total_ysje, total_ye, total_yd;
        TextView total_htds_text, total_ymds_text, total_yfsje_text, total_ysje_text, total_ye_text, total_yd_text;
        View hideblock;
        PieChart chart;
    }
}
