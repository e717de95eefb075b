/*
 * Robolectric tests for the freight-price screens: the YJGL_Aty list with its popups, sorts,
 * paging and review tab, and the YJTZ_Aty, YJBJ_Aty and YJTJ_Aty screens reached from it. Each
 * test acts through the MidAppTest helpers and then checks the request fields sent and the rows
 * the stub server's yunjia table holds afterwards. The list is opened first in most tests, and the
 * other screens are started from its rows or buttons.
 */
package com.solririx.msy;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonObject;
import com.solririx.msy.Aty.Screen_Aty;
import com.solririx.msy.Aty.YJBJ_Aty;
import com.solririx.msy.Aty.YJGL_Aty;
import com.solririx.msy.Aty.YJTJ_Aty;
import com.solririx.msy.Aty.YJTZ_Aty;
import com.solririx.msy.Aty.ZCDFieldset_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Freight prices: the YJGL list, new (YJTZ), edit (YJBJ) and scheduled price (YJTJ). */
@RunWith(RobolectricTestRunner.class)
public class FreightPriceTest extends MidAppTest {

    /**
     * Opens the price list and waits until it shows the given number of rows, so callers start
     * from a fully loaded list.
     */
    private YJGL_Aty list(int rows) throws Exception {
        YJGL_Aty list = open(YJGL_Aty.class);
        waitUntil(() -> count(list) == rows);
        return list;
    }

    @Test
    public void theListFiltersByPopupAndAReviewIsPosted() throws Exception {
        // The header shows the row count as text, here 4条.
        YJGL_Aty list = list(4);
        assertEquals("4条", text(list, R.id.weight));
        assertEquals("准格尔煤矿", cell(list, 0, R.id.mc));
        assertEquals("￥60", cell(list, 0, R.id.weight));

        // Each popup choice sends its own field. The mz popup sends coalTypeId 1, fhd sends
        // coalMineId 2 and dhzt sends status 1, and the filters add up until a choice widens them
        // again.
        click(list, R.id.mz);
        pickPopup(2);
        waitUntil(() -> count(list) == 1);
        assertEquals("1", sent("/coaltrans/yunjia").get("coalTypeId").getAsString());
        openPopup(list, R.id.fhd);
        pickPopup(2);
        waitUntil(() -> "2".equals(sent("/coaltrans/yunjia").get("coalMineId").getAsString()) && count(list) == 0);

        openPopup(list, R.id.fhd);
        pickPopup(1);
        waitUntil(() -> count(list) == 1);
        click(list, R.id.dhzt);
        pickPopup(2);
        waitUntil(() -> "1".equals(sent("/coaltrans/yunjia").get("status").getAsString()) && count(list) == 0);
        // The review tab lists one row. Tapping it and confirming the dialog sets checkFlag to 1
        // on record 3.
        click(list, R.id.yj_shenhe);
        waitUntil(() -> count(list) == 1);
        row(rows(list), 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("审核成功");
        assertEquals("1", str(held("yunjia", "id", "3"), "checkFlag"));
    }

    @Test
    public void sortsPagingAndTheFilterScreenReachTheList() throws Exception {
        // Adds 25 copies of record 5 under another fleet name, giving 29 rows, so paging and the
        // fleet sort both have work to do.
        for (int i = 0; i < 25; i++) {
            JsonObject copy = held("yunjia", "id", "5").deepCopy();
            copy.addProperty("carTeamName", "顺达车队");
            server.store.insert("yunjia", copy);
        }
        YJGL_Aty list = list(20);
        assertEquals("29条", text(list, R.id.weight));
        click(list, R.id.cd_px);
        // cd_px sends sort 7 first and sort 8 on the second tap, and each tap reloads from a fresh
        // first page of 20 rows.
        waitUntil(() -> "7".equals(sent("/coaltrans/yunjia").get("sort").getAsString()) && count(list) == 20);
        assertEquals("宏运车队", cell(list, 0, R.id.ch));
        // Scrolling to the end asks for the rest with datacount 20, the number of rows already
        // shown, which fills the list to 29.
        scrollToEnd(list);
        waitUntil(() -> count(list) == 29);
        assertEquals("20", sent("/coaltrans/yunjia").get("datacount").getAsString());
        click(list, R.id.cd_px);
        waitUntil(() -> "8".equals(sent("/coaltrans/yunjia").get("sort").getAsString()) && count(list) == 20);
        assertEquals("顺达车队", cell(list, 0, R.id.ch));

        click(list, R.id.sx_layout);
        // The request is peeked before the filter screen opens so its result can be returned.
        // Picking fleet entry 2 sends carTeamId 202 and leaves one row.
        Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
        Screen_Aty screen = follow(list, Screen_Aty.class);
        pick(screen, R.id.cdmc, 2);
        click(screen, R.id.confirm);
        shadowOf(list).receiveResult(asked, 1, shadowOf(screen).getResultIntent());
        waitUntil(() -> count(list) == 1);
        assertEquals("准格尔煤矿", cell(list, 0, R.id.mc));
        assertEquals("202", sent("/coaltrans/yunjia").get("carTeamId").getAsString());
    }

    @Test
    public void aNewDirectSalePriceIsCheckedAndSaved() throws Exception {
        YJGL_Aty list = list(4);
        click(list, R.id.screen);
        YJTZ_Aty add = follow(list, YJTZ_Aty.class);
        click(add, R.id.bjmb);
        // bjmb opens the field-set screen instead of a defaults screen.
        assertEquals(ZCDFieldset_activity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        click(add, R.id.save);
        assertEquals("请选择供应商", ShadowToast.getTextOfLatestToast());

        pick(add, R.id.yjlx, 1);
        pick(add, R.id.xzgys, 1);
        pick(add, R.id.shdd, 1);
        // The save is retried until the expected toast shows, because the supplier and place lists
        // for the new price type are loaded by a request after the type changes.
        pick(add, R.id.yjlx, 4);//another price type lists its own suppliers and places, none chosen yet
        waitUntil(() -> { click(add, R.id.save); return "请选择供应商".equals(ShadowToast.getTextOfLatestToast()); });
        pick(add, R.id.xzgys, 1);
        waitUntil(() -> { click(add, R.id.save); return "请选择收货地点".equals(ShadowToast.getTextOfLatestToast()); });
        pick(add, R.id.shdd, 1);
        pick(add, R.id.cdmc, 2);
        pick(add, R.id.mzmc, 1);
        pick(add, R.id.jsyj, 2);
        pick(add, R.id.lhlx, 1);
        // Spinner positions map to stored codes: kkjejd entry 4 is stored as 3, sfyfjd entry 2 as
        // 1 and jsyj entry 2 as 1.
        pick(add, R.id.kkjejd, 4);
        click(add, R.id.save);
        assertEquals("请选择实付运费精度", ShadowToast.getTextOfLatestToast());
        pick(add, R.id.sfyfjd, 2);
        type(add, R.id.yj, "58");
        click(add, R.id.datepick);
        chooseDate(2024, 7, 1);
        click(add, R.id.timepick);
        chooseTime(6, 30);
        click(add, R.id.save);
        waitToast("保存成功");

        // Checks that the supplier list is fetched from getBaseInfo with methodType 1 inside the
        // request's JSON data.
        boolean supplierAskedInJson = false;
        for (StubServer.Request r : server.requests) {
            supplierAskedInJson |= r.path.equals("/baseInfo/getBaseInfo") && r.data().has("methodType")
                    && "1".equals(r.data().get("methodType").getAsString());
        }
        assertTrue(supplierAskedInJson);
        JsonObject saved = held("yunjia", "currPrice", "58");
        assertEquals("3", str(saved, "priceType"));
        assertEquals("大同煤矿", str(saved, "fahuoName"));
        assertEquals("701", str(saved, "shouhuoId"));
        assertEquals("202", str(saved, "carTeamId"));
        assertEquals("301", str(saved, "coalTypeId"));
        assertEquals("1", str(saved, "yfjsType"));
        assertEquals("3", str(saved, "kouKuanJd"));
        assertEquals("1", str(saved, "transMoneyJd"));
        // The new price stores its start time unpadded, as 2024-7-1 6:30:00.
        assertEquals("2024-7-1 6:30:00", str(saved, "useDate"));
    }

    @Test
    public void anEditLoadsTheRecordAndSavesItUnderItsId() throws Exception {
        YJGL_Aty list = list(4);
        assertEquals("华能电厂", cell(list, 2, R.id.shdd));
        row(rows(list), 2).performClick();
        YJBJ_Aty edit = follow(list, YJBJ_Aty.class);
        // The edit screen is ready only once both the supplier and place pickers show the record's
        // names, so the test waits for both.
        waitUntil(() -> "北站货场".equals(text(edit, R.id.xzgys)) && "华能电厂".equals(text(edit, R.id.shdd)));
        assertEquals("45", text(edit, R.id.yj));
        assertEquals("顺达车队", text(edit, R.id.cdmc));
        assertEquals("保留两位小数", text(edit, R.id.kkjejd));
        assertEquals("07:30:00", text(edit, R.id.timepick));

        type(edit, R.id.yj, "48");
        pick(edit, R.id.lhlx, 2);
        click(edit, R.id.save);
        waitToast("保存成功");
        // Saving also keeps the coal type in the pre_mzmc preference.
        assertEquals("301", edit.getSharedPreferences("com.solririx.msy", 0).getString("pre_mzmc", null));
        JsonObject saved = held("yunjia", "id", "3");
        assertEquals("48", str(saved, "currPrice"));
        // lhlx entry 2 is stored as yfLuhaoType 1. The seven-row count is checked after the save,
        // which updates record 3 in place.
        assertEquals("1", str(saved, "yfLuhaoType"));
        assertEquals("2", str(saved, "yfjsType"));
        assertEquals("201", str(saved, "carTeamId"));
        assertEquals("2024-01-15 07:30:00", str(saved, "useDate"));
        assertEquals(7, server.store.table("yunjia").size());
    }

    @Test
    public void anEditOfAPriceDatedWithoutATimeOpensAndKeepsItsDate() throws Exception {
        // A date stored without a time still fills the date picker, and saving writes it back with
        // the time 00:00:00.
        held("yunjia", "id", "3").addProperty("useDate", "2024-01-15");
        YJBJ_Aty edit = open(YJBJ_Aty.class, new Intent(RuntimeEnvironment.getApplication(), YJBJ_Aty.class).putExtra("id", "3"));
        waitUntil(() -> "45".equals(text(edit, R.id.yj)));
        assertEquals("2024-01-15", text(edit, R.id.datepick));
        click(edit, R.id.save);
        waitToast("保存成功");
        assertEquals("2024-01-15 00:00:00", str(held("yunjia", "id", "3"), "useDate"));
    }

    @Test
    public void aScheduledPriceIsPostedAndTheScreenCloses() throws Exception {
        YJGL_Aty list = list(4);
        // The yj_tiaojia tab lists five rows, and row 4 opens the scheduling screen for record 1.
        click(list, R.id.yj_tiaojia);
        waitUntil(() -> count(list) == 5);
        row(rows(list), 4).performClick();
        YJTJ_Aty adjust = follow(list, YJTJ_Aty.class);
        waitUntil(() -> "32.5".equals(text(adjust, R.id.bz)));
        assertEquals("采购", text(adjust, R.id.gys));
        assertEquals("大同煤矿", text(adjust, R.id.ejmk));
        click(adjust, R.id.save);
        // A save without a set price is refused with a toast.
        assertEquals("请填写指定价格", ShadowToast.getTextOfLatestToast());

        type(adjust, R.id.zdjg, "34");
        type(adjust, R.id.zdkkbz, "95");
        click(adjust, R.id.datepick);
        chooseDate(2024, 6, 1);
        click(adjust, R.id.timepick);
        chooseTime(8, 0);
        click(adjust, R.id.save);
        waitUntil(adjust::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // useDateNew is sent as a number and not as text.
        assertTrue(sent("/coaltrans/advance").get("useDateNew").getAsJsonPrimitive().isNumber());
        // The schedule adds a new row at price 34 starting at the chosen time. The old record 1
        // gets that same time as its end date and its status set to 1.
        JsonObject next = held("yunjia", "currPrice", "34");
        assertEquals("95", str(next, "kkbz"));
        assertEquals("2024-06-01 08:00:00", str(next, "useDate"));
        assertEquals("101", str(next, "fahuoId"));
        JsonObject old = held("yunjia", "id", "1");
        assertEquals("2024-06-01 08:00:00", str(old, "endDate"));
        assertEquals("1", str(old, "status"));
    }

    @Test
    public void aScheduledPriceWithTheServerGoneSaysSoAndStays() throws Exception {
        YJTJ_Aty adjust = open(YJTJ_Aty.class, new Intent(RuntimeEnvironment.getApplication(), YJTJ_Aty.class).putExtra("id", "1"));
        waitUntil(() -> "32.5".equals(text(adjust, R.id.bz)));
        type(adjust, R.id.zdjg, "34");
        type(adjust, R.id.zdkkbz, "95");
        click(adjust, R.id.datepick);
        chooseDate(2024, 6, 1);
        click(adjust, R.id.timepick);
        chooseTime(8, 0);
        // The address is changed only after the record has loaded, so the load succeeds and only
        // the save fails. The screen then shows a network-error toast and stays open.
        Config.SERVER_ADDRESS = "http://127.0.0.1:1";
        click(adjust, R.id.save);
        waitToast("网络错误");
        assertFalse(adjust.isFinishing());
    }
}
