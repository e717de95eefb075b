/*
 * Builds a work menu screen: section headers with their bodies, and 23 menu entries that each open
 * another screen when tapped. onCreateView inflates the layout, and init then binds every header,
 * body and entry and gives all entries one shared MenuClickListener. Finally it calls
 * menuController, which decides what is shown. An offline login shows the bdgl section and hides
 * the jdgl and bbck sections. Otherwise the permission JSON in Config.U_Menu is walked through
 * ishave and forsubMenu, which reveal the sections and entries it names and set GPS flags in
 * Config. The listener records clickType for the ScreenItem popup handler to read later.
 */
package com.solririx.msy.Frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solririx.msy.Aty.DBGL_Aty;
import com.solririx.msy.Aty.DataClass;
import com.solririx.msy.Aty.HCGL_Aty;
import com.solririx.msy.Aty.MKZX_Aty;
import com.solririx.msy.Aty.PCDGL_Aty;
import com.solririx.msy.Aty.ReportList_Aty;
import com.solririx.msy.Aty.XSGL_Aty;
import com.solririx.msy.Aty.XSHT_Aty;
import com.solririx.msy.Aty.YJGL_Aty;
import com.solririx.msy.Aty.ZCDGL_Aty;
import com.solririx.msy.Aty.adjustPrice.view.Activity;
import com.solririx.msy.Aty.base.activity.CarTeamListAty;
import com.solririx.msy.Aty.base.activity.CustomerListAty;
import com.solririx.msy.Aty.base.activity.MaterielListAty;
import com.solririx.msy.Aty.base.activity.SupplierListAty;
import com.solririx.msy.Config;
import com.solririx.msy.R;
import com.solririx.msy.Tool.Screen_popup_click;
import com.solririx.msy.Tool.WorkMenuItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWork extends Fragment {
    private LayoutInflater inflater;
    /**
     * Root of the inflated layout. init finds every widget through it, so it must be assigned
     * before init runs.
     */
    private View view;
    /**
     * Section headers. Each is switched together with the *Layout view of the same prefix on the
     * next line.
     */
    private View bdgl, jdgl, bbck, baseDataManage, adjustManage;
    private View bdglLayout, jdglLayout, bbckLayout, baseDataManageLayout, adjustManageLayout;

    /**
     * Menu entries. forsubMenu only ever sets them VISIBLE and nothing in this class hides one, so
     * a later grant can never withdraw an entry already shown.
     */
    private WorkMenuItem coal_qy_zcd, coal_qy_cg, coal_qy_db, coal_qy_xs,
            coal_qy_zx, coal_qy_yj, coal_qy_xsht, coal_qy_cght;
    private WorkMenuItem report_cs, report_cw, report_ht, report_hc, report_hy, report_yf, report_gk;
    private WorkMenuItem coal_customer, coal_material, coal_supplier, coal_car_team, coal_cartrans_sale, coal_cartrans_buy, coal_cartrans_transfer, coal_cartrans_outlet;
    /**
     * A single instance serves every entry and tells them apart by view id in onClick.
     */
    private MenuClickListener menuClickListener = new MenuClickListener();
    /**
     * Value picked in the ScreenItem popup. Both branches of itemclick clear it again before
     * opening their screen.
     */
    private String hcval = null;

    /**
     * Set to 1 by the coal_qy_zcd entry and to 2 by coal_qy_cg. ScreenItem branches on it, and any
     * other value makes itemclick open nothing.
     */
    private int clickType;
    private ScreenItem screenItem = new ScreenItem();
    /**
     * Popup choices indexed by the position ScreenItem receives. It must be non-null and hold that
     * position before itemclick runs, or the lookup throws.
     */
    private List<DataClass> hc_list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root. The returned view is attached by the fragment machinery.
        view = inflater.inflate(R.layout.fragment_work, null);
        // Runs before returning so every widget is bound and filtered by permission before the
        // view is shown.
        init();
        return view;
    }

    /**
     * Binds views, wires clicks, then applies permissions. The order matters because
     * menuController dereferences every field bound here.
     */
    private void init() {
        bdgl = view.findViewById(R.id.bdgl);
        jdgl = view.findViewById(R.id.jdgl);
        bbck = view.findViewById(R.id.bbck);
        baseDataManage = view.findViewById(R.id.baseDataManage);
        adjustManage = view.findViewById(R.id.adjustManage);
        //头部
        bdglLayout = view.findViewById(R.id.bdglLayout);
        jdglLayout = view.findViewById(R.id.jdglLayout);
        bbckLayout = view.findViewById(R.id.bbckLayout);
        baseDataManageLayout = view.findViewById(R.id.baseDataManageLayout);
        adjustManageLayout = view.findViewById(R.id.adjustManageLayout);
        //变动管理1
        coal_qy_zcd = (WorkMenuItem) view.findViewById(R.id.coal_qy_zcd);
        coal_qy_cg = (WorkMenuItem) view.findViewById(R.id.coal_qy_cg);
        coal_qy_db = (WorkMenuItem) view.findViewById(R.id.coal_qy_db);
        coal_qy_xs = (WorkMenuItem) view.findViewById(R.id.coal_qy_xs);
        coal_qy_zx = (WorkMenuItem) view.findViewById(R.id.coal_qy_zx);
        //基础数据2
        coal_customer = (WorkMenuItem) view.findViewById(R.id.coal_customer);
        coal_supplier = (WorkMenuItem) view.findViewById(R.id.coal_supplier);
        coal_material = (WorkMenuItem) view.findViewById(R.id.coal_material);
        coal_car_team = (WorkMenuItem) view.findViewById(R.id.coal_car_team);
        coal_cartrans_sale = (WorkMenuItem) view.findViewById(R.id.coal_cartrans_sale);
        coal_cartrans_buy = (WorkMenuItem) view.findViewById(R.id.coal_cartrans_buy);
        coal_cartrans_outlet = (WorkMenuItem) view.findViewById(R.id.coal_cartrans_outlet);
        coal_cartrans_transfer = (WorkMenuItem) view.findViewById(R.id.coal_cartrans_transfer);
        //管理3
        coal_qy_yj = (WorkMenuItem) view.findViewById(R.id.coal_qy_yj);
        coal_qy_xsht = (WorkMenuItem) view.findViewById(R.id.coal_qy_xsht);
        coal_qy_cght = (WorkMenuItem) view.findViewById(R.id.coal_qy_cght);
        //查询4
        report_hc = (WorkMenuItem) view.findViewById(R.id.report_hc);
        report_ht = (WorkMenuItem) view.findViewById(R.id.report_ht);
        report_cw = (WorkMenuItem) view.findViewById(R.id.report_cw);
        report_cs = (WorkMenuItem) view.findViewById(R.id.report_cs);
        report_hy = (WorkMenuItem) view.findViewById(R.id.report_hy);
        report_yf = (WorkMenuItem) view.findViewById(R.id.report_yf);
        report_gk = (WorkMenuItem) view.findViewById(R.id.report_gk);
        //变动管理1
        coal_qy_zcd.setOnClickListener(menuClickListener);
        coal_qy_cg.setOnClickListener(menuClickListener);
        coal_qy_db.setOnClickListener(menuClickListener);
        coal_qy_xs.setOnClickListener(menuClickListener);
        coal_qy_zx.setOnClickListener(menuClickListener);
        //合同管理3
        coal_qy_yj.setOnClickListener(menuClickListener);
        coal_qy_xsht.setOnClickListener(menuClickListener);
        coal_qy_cght.setOnClickListener(menuClickListener);
        //查询4
        report_hc.setOnClickListener(menuClickListener);
        report_ht.setOnClickListener(menuClickListener);
        report_cw.setOnClickListener(menuClickListener);
        report_cs.setOnClickListener(menuClickListener);
        report_hy.setOnClickListener(menuClickListener);
        report_yf.setOnClickListener(menuClickListener);
        report_gk.setOnClickListener(menuClickListener);
        //基础数据2
        coal_customer.setOnClickListener(menuClickListener);
        coal_material.setOnClickListener(menuClickListener);
        coal_supplier.setOnClickListener(menuClickListener);
        coal_car_team.setOnClickListener(menuClickListener);
        coal_cartrans_sale.setOnClickListener(menuClickListener);
        coal_cartrans_buy.setOnClickListener(menuClickListener);
        coal_cartrans_outlet.setOnClickListener(menuClickListener);
        coal_cartrans_transfer.setOnClickListener(menuClickListener);
        // Must stay last: called any earlier, it would hit null fields for the views not yet
        // looked up.
        menuController();
    }

    /**
     * Shows or hides sections and entries for the current login, either by the fixed offline
     * layout or by the server-supplied menu JSON.
     */
    private void menuController() {
        // Shown before either branch, so this entry stays visible even when the permission JSON
        // never lists coal_qy_zcd.
        coal_qy_zcd.setVisibility(View.VISIBLE);
        // Offline mode ignores Config.U_Menu entirely. baseDataManage and adjustManage are not
        // touched here, so they keep whatever visibility the layout gives them.
        if (Config.OFFLINE_LOGIN == true) {
            bdgl.setVisibility(View.VISIBLE);
            bdglLayout.setVisibility(View.VISIBLE);
            coal_qy_zcd.setVisibility(View.VISIBLE);
            jdgl.setVisibility(View.GONE);
            jdglLayout.setVisibility(View.GONE);
            bbck.setVisibility(View.GONE);
            bbckLayout.setVisibility(View.GONE);
        } else {
            try {
                // Expected shape is an array of single-key objects. For example,
                // [{"coal_bdgl":["coal_qy_zcd","qy_zcd_gps"]},{"coal_bbgl":["report_hc"]}] shows
                // the bdgl section with its zcd entry, sets Config.QY_ZCD_GPS, then shows the bbck
                // section with report_hc.
                JSONArray jsonArray = new JSONArray(Config.U_Menu);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The else-if chain handles at most one key per object. An object holding both
                    // coal_bdgl and coal_bbgl processes only coal_bdgl, and an object with none of
                    // the six keys is skipped.
                    if (ishave(jsonObject, "coal_bdgl")) {
                        bdgl.setVisibility(View.VISIBLE);
                        bdglLayout.setVisibility(View.VISIBLE);
                        forsubMenu(jsonObject.getJSONArray("coal_bdgl"));
                    } else if (ishave(jsonObject, "coal_bbgl")) {
                        bbck.setVisibility(View.VISIBLE);
                        bbckLayout.setVisibility(View.VISIBLE);
                        forsubMenu(jsonObject.getJSONArray("coal_bbgl"));
                    } else if (ishave(jsonObject, "coal_contract")) {
                        jdgl.setVisibility(View.VISIBLE);
                        jdglLayout.setVisibility(View.VISIBLE);
                        forsubMenu(jsonObject.getJSONArray("coal_contract"));
                    } else if (ishave(jsonObject, "coal_base_data")) {
                        baseDataManage.setVisibility(View.VISIBLE);
                        baseDataManageLayout.setVisibility(View.VISIBLE);
                        forsubMenu(jsonObject.getJSONArray("coal_base_data"));
                    } else if (ishave(jsonObject, "coal_adjust_manage")) {
                        adjustManage.setVisibility(View.VISIBLE);
                        adjustManageLayout.setVisibility(View.VISIBLE);
                        forsubMenu(jsonObject.getJSONArray("coal_adjust_manage"));
                    } else if (ishave(jsonObject, "cl_gj")) {
                        forsubMenu(jsonObject.getJSONArray("cl_gj"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps each permission string to the entry it reveals, or to a GPS flag it sets. Strings with
     * no matching case are ignored, and a repeated string just repeats the same effect.
     */
    private void forsubMenu(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            switch (jsonArray.getString(i)) {
                case "coal_qy_zcd":
                    coal_qy_zcd.setVisibility(View.VISIBLE);
                    break;
                case "coal_qy_cg":
                    coal_qy_cg.setVisibility(View.VISIBLE);
                    break;
                case "coal_qy_db":
                    coal_qy_db.setVisibility(View.VISIBLE);
                    break;
                case "coal_qy_xs":
                    coal_qy_xs.setVisibility(View.VISIBLE);
                    break;
                case "coal_qy_zx":
                    coal_qy_zx.setVisibility(View.VISIBLE);
                    break;
                case "report_hc":
                    report_hc.setVisibility(View.VISIBLE);
                    break;
                case "report_cw":
                    report_cw.setVisibility(View.VISIBLE);
                    break;
                case "report_ht":
                    report_ht.setVisibility(View.VISIBLE);
                    break;
                case "report_cs":
                    report_cs.setVisibility(View.VISIBLE);
                    break;
                case "report_hy":
                    report_hy.setVisibility(View.VISIBLE);
                    break;
                case "report_yf":
                    report_yf.setVisibility(View.VISIBLE);
                    break;
                case "report_gk":
                    report_gk.setVisibility(View.VISIBLE);
                    break;
                // Contract permission ids differ from the widget names: coal_con_yjgl reveals
                // coal_qy_yj, coal_con_cght reveals coal_qy_cght, and coal_con_xsht reveals
                // coal_qy_xsht.
                case "coal_con_yjgl":
                    coal_qy_yj.setVisibility(View.VISIBLE);
                    break;
                case "coal_con_cght":
                    coal_qy_cght.setVisibility(View.VISIBLE);
                    break;
                case "coal_con_xsht":
                    coal_qy_xsht.setVisibility(View.VISIBLE);
                    break;
                case "coal_customer":
                    coal_customer.setVisibility(View.VISIBLE);
                    break;
                case "coal_supplier":
                    coal_supplier.setVisibility(View.VISIBLE);
                    break;
                case "coal_material":
                    coal_material.setVisibility(View.VISIBLE);
                    break;
                case "coal_car_team":
                    coal_car_team.setVisibility(View.VISIBLE);
                    break;
                case "coal_cartrans_sale":
                    coal_cartrans_sale.setVisibility(View.VISIBLE);
                    break;
                case "coal_cartrans_buy":
                    coal_cartrans_buy.setVisibility(View.VISIBLE);
                    break;
                case "coal_cartrans_transfer":
                    coal_cartrans_transfer.setVisibility(View.VISIBLE);
                    break;
                case "coal_cartrans_outlet":
                    coal_cartrans_outlet.setVisibility(View.VISIBLE);
                    break;
                // These GPS flags live in the static Config: each login clears them, and the
                // logged-in user's menu grants them here.
                case "qy_cg_gps":
                    Config.QY_CG_GPS = true;
                    break;
                case "qy_xs_gps":
                    Config.QY_XS_GPS = true;
                    break;
                case "qy_zcd_gps":
                    Config.QY_ZCD_GPS = true;
                    break;
            }
        }
    }

    /**
     * Presence test for a key, used to choose which branch of menuController handles an object.
     */
    private boolean ishave(JSONObject jsonObject, String key) {
        boolean has = true;
        try {
            // getString coerces non-string values such as arrays to text, so array-valued keys
            // count as present. It throws only when the key has no mapping.
            jsonObject.getString(key);
        } catch (JSONException e) {
            has = false;
            // Every miss prints a stack trace. An object matched by cl_gj first fails the five
            // earlier keys, so it logs five traces before it is handled.
            e.printStackTrace();
        }
        return has;
    }

    /**
     * Handles a pick from a popup list. It stores the chosen value, then opens a screen according
     * to the clickType left by the last zcd or cg tap.
     */
    private class ScreenItem implements Screen_popup_click {

        @Override
        public void itemclick(String type, int position) {
            // Read before clickType is checked, so a bad position or an unset hc_list throws even
            // when no screen would be opened.
            hcval = hc_list.get(position).value;
            if (clickType == 1) {
                hcval = null;
                startActivity(new Intent(getActivity(), ZCDGL_Aty.class));
            } else if (clickType == 2) {
                hcval = null;
                startActivity(new Intent(getActivity(), PCDGL_Aty.class));
            }
        }
    }

    /**
     * Dispatches entry taps by view id. Each case builds an Intent for its target screen and
     * starts it from the hosting activity.
     */
    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Deliberately left unassigned. Every case that uses it assigns it first, and an id
            // with no case starts nothing.
            Intent intent;
            switch (v.getId()) {
                case R.id.coal_qy_zcd:
                    // Stored in the field as well as sent as an extra, so a later ScreenItem pick
                    // knows which of the two entries started the flow.
                    clickType = 1;
                    startActivity(new Intent(getActivity(), HCGL_Aty.class).putExtra("clickType", clickType));
                    break;
                case R.id.coal_qy_cg:
                    // Opens the same screen as coal_qy_zcd. Only the clickType value 2 tells that
                    // screen which entry was tapped.
                    clickType = 2;
                    startActivity(new Intent(getActivity(), HCGL_Aty.class).putExtra("clickType", clickType));
                    break;
                case R.id.coal_qy_db:
                    startActivity(new Intent(getActivity(), DBGL_Aty.class));
                    break;
                case R.id.coal_qy_xs:
                    startActivity(new Intent(getActivity(), XSGL_Aty.class));
                    break;
                case R.id.coal_qy_zx:
                    startActivity(new Intent(getActivity(), MKZX_Aty.class));
                    break;
                case R.id.coal_qy_yj:
                    startActivity(new Intent(getActivity(), YJGL_Aty.class));
                    break;
                case R.id.coal_qy_xsht:
                    intent = new Intent(getActivity(), XSHT_Aty.class);
                    // The sales and purchase contract entries share XSHT_Aty and differ only in
                    // this extra: "1" here and "0" for coal_qy_cght.
                    intent.putExtra("type", "1");
                    startActivity(intent);
                    break;
                case R.id.coal_qy_cght:
                    intent = new Intent(getActivity(), XSHT_Aty.class);
                    intent.putExtra("type", "0");
                    startActivity(intent);
                    break;
                case R.id.report_hc:
                    // Report entries share ReportList_Aty. The type extra repeats the entry's
                    // permission id, and title supplies the heading.
                    intent = new Intent(getActivity(), ReportList_Aty.class);
                    intent.putExtra("type", "report_hc");
                    intent.putExtra("title", "货场报表");
                    startActivity(intent);
                    break;

                case R.id.report_ht:
                    intent = new Intent(getActivity(), ReportList_Aty.class);
                    intent.putExtra("type", "report_ht");
                    intent.putExtra("title", "合同报表");
                    startActivity(intent);
                    break;
                case R.id.report_cw:
                    intent = new Intent(getActivity(), ReportList_Aty.class);
                    intent.putExtra("type", "report_cw");
                    intent.putExtra("title", "财务报表");
                    startActivity(intent);
                    break;
                case R.id.report_cs:
                    intent = new Intent(getActivity(), ReportList_Aty.class);
                    intent.putExtra("type", "report_cs");
                    intent.putExtra("title", "测试报表");
                    startActivity(intent);
                    break;
                case R.id.report_hy:
                    intent = new Intent(getActivity(), ReportList_Aty.class);
                    intent.putExtra("type", "report_hy");
                    intent.putExtra("title", "化验报表");
                    startActivity(intent);
                    break;
                case R.id.report_yf:
                    intent = new Intent(getActivity(), ReportList_Aty.class);
                    intent.putExtra("type", "report_yf");
                    intent.putExtra("title", "运费报表");
                    startActivity(intent);
                    break;
                case R.id.report_gk:
                    intent = new Intent(getActivity(), ReportList_Aty.class);
                    intent.putExtra("type", "report_gk");
                    intent.putExtra("title", "铁运/费用报表");
                    startActivity(intent);
                    break;
                case R.id.coal_customer:
                    intent = new Intent(getActivity(), CustomerListAty.class);
                    startActivity(intent);
                    break;
                case R.id.coal_material:
                    intent = new Intent(getActivity(), MaterielListAty.class);
                    startActivity(intent);
                    break;
                case R.id.coal_supplier:
                    intent = new Intent(getActivity(), SupplierListAty.class);
                    startActivity(intent);
                    break;
                case R.id.coal_car_team:
                    intent = new Intent(getActivity(), CarTeamListAty.class);
                    startActivity(intent);
                    break;
                case R.id.coal_cartrans_buy:
                    // The four price-adjust entries share one screen and are told apart by
                    // priceType: "0" for buy, "1" for sale, "2" for transfer, "3" for outlet, each
                    // with its own title.
                    intent = new Intent(getActivity(), Activity.class);
                    intent.putExtra("priceType", "0");
                    intent.putExtra("title", "采购汽运调价");
                    startActivity(intent);
                    break;
                case R.id.coal_cartrans_sale:
                    intent = new Intent(getActivity(), Activity.class);
                    intent.putExtra("priceType", "1");
                    intent.putExtra("title", "销售汽运调价");
                    startActivity(intent);
                    break;
                case R.id.coal_cartrans_transfer:
                    intent = new Intent(getActivity(), Activity.class);
                    intent.putExtra("priceType", "2");
                    intent.putExtra("title", "调拨汽运调价");
                    startActivity(intent);
                    break;
                case R.id.coal_cartrans_outlet:
                    intent = new Intent(getActivity(), Activity.class);
                    intent.putExtra("priceType", "3");
                    intent.putExtra("title", "直销汽运调价");
                    startActivity(intent);
                    break;
            }
        }
    }
}
