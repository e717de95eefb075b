/*
 * Robolectric tests for the direct-sale screens: the MKZX_Aty list, the MKZXLR_Aty new-order form,
 * the MKZXBJ_Aty edit, the MKZXinfo_Aty receipt and the MKZXinfo2_Aty arrived view. Each test
 * drives the screens through the ShipmentTestBase helpers, then checks the texts shown and the
 * rows the stub server holds or was sent. The list is the entry point: its status filter and its
 * outbound or inbound tab decide which of the other screens a tapped row starts. The new-order
 * test also needs the field-set and default screens saved before the form opens, because the form
 * reads their choices.
 */
package com.solririx.msy;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solririx.msy.Aty.MKZXBJ_Aty;
import com.solririx.msy.Aty.MKZXLR_Aty;
import com.solririx.msy.Aty.MKZX_Aty;
import com.solririx.msy.Aty.MKZXinfo2_Aty;
import com.solririx.msy.Aty.MKZXinfo_Aty;
import com.solririx.msy.Aty.MkmzSetActivity;
import com.solririx.msy.Aty.Screen_Aty;
import com.solririx.msy.Aty.ZCDFieldset_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Direct sales: the list, a new order, its edit, its receipt and the arrived order. */
@RunWith(RobolectricTestRunner.class)
public class DirectSaleTest extends ShipmentTestBase {

    @Test
    public void theListPagesShowsTotalsAndItsTabsChooseWhatARowOpens() throws Exception {
        // Adds 21 rows modelled on record 1. With the rows already stored, the list then holds 23,
        // which is more than one 20-row page.
        addLike("1", 21);
        MKZX_Aty screen = open(MKZX_Aty.class);
        // The first page stops at 20 rows. Reaching row 19 brings in the second page, so the same
        // list then shows 23 rows.
        RecyclerView list = listed(screen, 20);
        row(list, 19);
        list = listed(screen, 23);
        // The second request sends datacount 20, the number of rows already loaded, so it asks for
        // the rows after the first page.
        assertEquals("20", sent("/coaltrans/zcd").get("datacount").getAsString());
        assertEquals("23车", text(screen, R.id.carnum));
        assertEquals("692.5吨", text(screen, R.id.weight));
        // The totals count every loaded row, 23 cars, while the today count shows only the 21 rows
        // added by this test.
        assertEquals("今日录入21条", text(screen, R.id.lrcount));
        assertEquals("未到", rowText(list, 0, R.id.zt));
        assertEquals("车号:晋B20002", rowText(list, 21, R.id.ch));
        assertEquals("超时未到", rowText(list, 21, R.id.zt));

        // On the default tab a tapped row opens the edit screen with the row's id. After the
        // db_ruku tab is chosen, the same row opens the receipt screen instead.
        assertOpens(MKZXBJ_Aty.class, "2", tap(list, 21, screen));
        click(screen, R.id.db_ruku);
        assertOpens(MKZXinfo_Aty.class, "2", tap(list, 21, screen));
    }

    @Test
    public void filtersSortsAndTheFilterScreenNarrowTheList() throws Exception {
        MKZX_Aty screen = open(MKZX_Aty.class);
        listed(screen, 2);
        // The fhd spinner narrows the list to one supplier. Choosing entry 0 again lists the two
        // default rows once more.
        choose(screen, R.id.fhd, 1);
        RecyclerView list = listed(screen, 1);
        assertEquals("大同煤矿", text(screen, R.id.fhd_text));
        assertEquals("车号:蒙A10001", rowText(list, 0, R.id.ch));
        choose(screen, R.id.fhd, 0);
        listed(screen, 2);
        // Status entry 0 lists all three stored rows. The default view lists only the two that
        // have not arrived.
        choose(screen, R.id.dhzt, 0);
        listed(screen, 3);
        // The first tap on mz_px sends sort 5 and orders the rows 动力煤 then 无烟煤. A second tap puts
        // 焦煤 first, so the order is reversed.
        click(screen, R.id.mz_px);
        list = listed(screen, 3);
        assertEquals("5", sent("/coaltrans/zcd").get("sort").getAsString());
        assertEquals("动力煤", rowText(list, 0, R.id.mz));
        assertEquals("无烟煤", rowText(list, 1, R.id.mz));
        click(screen, R.id.mz_px);
        assertEquals("焦煤", rowText(listed(screen, 3), 0, R.id.mz));

        // Status entry 3 sends outTimeFlag 1, which asks the server for overdue rows only.
        choose(screen, R.id.dhzt, 3);
        list = listed(screen, 2);
        assertEquals("1", sent("/coaltrans/zcd").get("outTimeFlag").getAsString());
        assertEquals("超时未到", rowText(list, 1, R.id.zt));

        click(screen, R.id.sx_layout);
        // The request is peeked before the filter screen opens so its result can be handed back
        // with receiveResult. The test then calls resume, because the list reloads only on resume.
        Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Screen_Aty filter = follow(screen, Screen_Aty.class);
        pick(filter, R.id.xzgys, 0);
        pick(filter, R.id.mzmc, 0);
        pick(filter, R.id.shdw, 0);
        pick(filter, R.id.cdmc, 2);
        type(filter, R.id.pcdh, "PC002");
        click(filter, R.id.confirm);
        shadowOf(screen).receiveResult(asked, 1, shadowOf(filter).getResultIntent());
        resume(screen);
        list = listed(screen, 1);
        assertEquals("车号:晋B20002", rowText(list, 0, R.id.ch));
    }

    @Test
    public void offlineTheRowsStayClosed() throws Exception {
        // When the login is offline, tapping a row starts no screen at all.
        Config.OFFLINE_LOGIN = true;
        MKZX_Aty screen = open(MKZX_Aty.class);
        assertNull(tap(listed(screen, 2), 0, screen));
    }

    @Test
    public void aNewOrderTakesTheSetDefaultsHidesTheChosenFieldsAndIsSaved() throws Exception {
        // Hiding the sjxm field and saving it first is what makes the new form hide that field
        // later.
        ZCDFieldset_activity fields = open(ZCDFieldset_activity.class);
        click(fields, R.id.sjxmLayout);
        click(fields, R.id.save);
        MKZX_Aty screen = open(MKZX_Aty.class);
        click(screen, R.id.screen);
        MKZXLR_Aty form = follow(screen, MKZXLR_Aty.class);
        assertFalse(shown(form.getWindow().getDecorView(), R.id.sjxmLayout));
        // Defaults saved on the MkmzSetActivity screen take effect when the form is resumed: the
        // supplier and fleet pickers then show the chosen names.
        click(form, R.id.bjmb);
        MkmzSetActivity set = follow(form, MkmzSetActivity.class);
        pick(set, R.id.mk, 2);
        pick(set, R.id.mz, 1);
        pick(set, R.id.shdd, 1);
        pick(set, R.id.ch1, 1);
        pick(set, R.id.ch2, 1);
        pick(set, R.id.cdmc, 2);
        pick(set, R.id.shdw, 1);
        click(set, R.id.savedefault);
        set.finish();
        resume(form);
        assertEquals("平朔煤矿", text(form, R.id.xzgys));
        assertEquals("宏运车队", text(form, R.id.cdmc));
        pick(form, R.id.shdd, 1);
        type(form, R.id.ch3, "d1234");
        type(form, R.id.yfpz, "15");
        type(form, R.id.yfmz, "45.5");
        type(form, R.id.yj, "80");
        // The net weight is worked out as the loaded weight minus the empty weight: 45.5 − 15 =
        // 30.5.
        assertEquals("30.5", text(form, R.id.yfjz));
        click(form, R.id.save);
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful save the car-number box is emptied, ready for the next car.
        assertEquals("", text(form, R.id.ch3));

        // The saved car number joins the prefix picked in ch1 and ch2 with the typed part in upper
        // case. So "d1234" is stored as 蒙AD1234.
        JsonObject row = held("蒙AD1234");
        assertEquals("102", row.get("coalMineId").getAsString());
        assertEquals("301", row.get("coalTypeId").getAsString());
        assertEquals("701", row.get("coalFieldId").getAsString());
        assertEquals("202", row.get("carTeamId").getAsString());
        assertEquals("801", row.get("shUnitId").getAsString());
        assertEquals("30.5", row.get("jweight").getAsString());
        assertEquals("80", row.get("tranPrice").getAsString());
        // A new order is stored as not yet arrived.
        assertEquals("0", row.get("daohuoFlag").getAsString());
    }

    @Test
    public void anOrderIsRefusedUntilComplete() throws Exception {
        MKZXLR_Aty form = open(MKZXLR_Aty.class);
        click(form, R.id.save);
        assertEquals("请选择供应商", ShadowToast.getTextOfLatestToast());
        // Writes the defaults and the xzch flag straight into preferences. The form picks them up
        // on resume and fills its supplier from them.
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.HCID, 0).edit()
                .putString("default_mk", "101").putString("default_mz", "302").putString("default_ch1", "502")
                .putString("default_ch2", "602").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.solririx.msy", 0).edit()
                .putBoolean("xzch", true).commit();
        resume(form);
        waitUntil(() -> text(form, R.id.xzgys).equals("大同煤矿"));
        pick(form, R.id.shdd, 2);
        pick(form, R.id.shdw, 1);
        // A three-character car number is refused. Five characters pass this check, and the save
        // then stops at the zero net weight, because 30 − 30 = 0.
        type(form, R.id.ch3, "123");
        type(form, R.id.yfpz, "30");
        type(form, R.id.yfmz, "30");
        click(form, R.id.save);
        assertEquals("车号非法,请输入正确车号", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ch3, "12345");
        click(form, R.id.save);
        assertEquals("净重不能为0", ShadowToast.getTextOfLatestToast());
        // Neither refusal reaches the server: no save request is recorded.
        assertNull(server.last("/coaltrans/zcdCGSave"));
    }

    @Test
    public void anOrderNotArrivedIsEditedOnTheOutboundTab() throws Exception {
        MKZX_Aty screen = open(MKZX_Aty.class);
        // Row 0 on the default tab is a car that has not arrived, so tapping it opens the edit
        // screen.
        row(listed(screen, 2), 0).performClick();
        MKZXBJ_Aty edit = follow(screen, MKZXBJ_Aty.class);
        waitUntil(() -> text(edit, R.id.ch3).equals("20002"));
        assertEquals("平朔煤矿", text(edit, R.id.xzgys));
        assertEquals("晋", text(edit, R.id.ch1));
        assertEquals("2024-05-07", text(edit, R.id.datepick));
        assertEquals("85", text(edit, R.id.yj));
        // Typing 16 as the loaded weight gives a net of 0, which shows that the stored empty
        // weight is 16.
        type(edit, R.id.yfmz, "16");
        click(edit, R.id.save);
        assertEquals("净重不能为0", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.yfmz, "50");
        type(edit, R.id.yj, "90");
        click(edit, R.id.save);
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The edit posts operType 1 to the same endpoint the new order uses.
        assertEquals("1", sent("/coaltrans/zcdCGSave").get("operType").getAsString());
        JsonObject row = held("晋B20002");
        assertEquals("50", row.get("mweight").getAsString());
        // The stored net weight is 50 − 16 = 34.0, and the load date keeps its stored 09:00 time.
        assertEquals("34.0", row.get("jweight").getAsString());
        assertEquals("90", row.get("tranPrice").getAsString());
        assertEquals("2024-05-07 09:00:00", row.get("zhuangCheDate").getAsString());
    }

    @Test
    public void aReceiptOnTheInboundTabMarksTheOrderArrived() throws Exception {
        MKZX_Aty screen = open(MKZX_Aty.class);
        RecyclerView list = listed(screen, 2);
        // The tab is switched before the tap, so row 1 opens the receipt screen and not the edit
        // screen.
        click(screen, R.id.db_ruku);
        row(list, 1).performClick();
        MKZXinfo_Aty receipt = follow(screen, MKZXinfo_Aty.class);
        waitUntil(() -> text(receipt, R.id.gys).equals("大同煤矿"));
        assertEquals("动力煤", text(receipt, R.id.mzmc));
        assertEquals("蒙A10001", text(receipt, R.id.ch));
        type(receipt, R.id.shjz, "29.5");
        type(receipt, R.id.kouDun, "0.5");
        // Picking another coal type on the receipt stores it as zxxsCoalTypeName, next to the
        // received net weight and the date and time that were picked.
        pick(receipt, R.id.mzmc, 2);
        click(receipt, R.id.datepick);
        chooseDate(2024, 5, 7);
        click(receipt, R.id.timepick);
        chooseTime(9, 15);
        click(receipt, R.id.save);
        waitUntil(() -> "收货成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = held("蒙A10001");
        assertEquals("1", row.get("daohuoFlag").getAsString());
        assertEquals("29.5", row.get("rcJweight").getAsString());
        assertEquals("2024-05-07 09:15:00", row.get("ruChangDate").getAsString());
        assertEquals("焦煤", row.get("zxxsCoalTypeName").getAsString());

        // Once received, the car leaves the default not-arrived view, which drops to one row. It
        // then appears first in the arrived view with status 已到.
        receipt.finish();
        resume(screen);
        list = listed(screen, 1);
        choose(screen, R.id.dhzt, 2);
        list = listed(screen, 2);
        assertEquals("车号:蒙A10001", rowText(list, 0, R.id.ch));
        assertEquals("已到", rowText(list, 0, R.id.zt));
    }

    @Test
    public void aReceiptOpenedWithTheServerDownSaysSoAndFreesTheScreen() throws Exception {
        // With the server stopped, loading the receipt shows a network-error toast and closes the
        // progress dialog.
        server.stop();
        open(MKZXinfo_Aty.class, new Intent(RuntimeEnvironment.getApplication(), MKZXinfo_Aty.class).putExtra("id", "1"));
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anArrivedOrderShowsItsReceipt() throws Exception {
        MKZX_Aty screen = open(MKZX_Aty.class);
        listed(screen, 2);
        // Status entry 2 lists the single arrived row, and tapping it opens the read-only arrived
        // view.
        choose(screen, R.id.dhzt, 2);
        row(listed(screen, 1), 0).performClick();
        MKZXinfo2_Aty info = follow(screen, MKZXinfo2_Aty.class);
        waitUntil(() -> text(info, R.id.ch).equals("陕K30003"));
        assertEquals("27.8", text(info, R.id.shjz));
        assertEquals("2024-05-06 10:20:00", text(info, R.id.shsj));
        assertEquals("0.2", text(info, R.id.kouDun));
        assertEquals("动力煤", text(info, R.id.mzmc));
        assertEquals("无烟煤", text(info, R.id.mzmccg));
        assertEquals("准格尔煤矿", text(info, R.id.gys));
    }
}
