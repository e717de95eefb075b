/*
 * Drives the dispatch-order screens end to end against the test server: the list's paging, refresh
 * and filters, entry from a plan, saved defaults and hidden fields, edit in place, detail with
 * voiding, the vehicle track, and orders kept offline. `OrderTestBase` supplies the sign-in, entry
 * filling, photos and attachment counting; the helpers at the end read order rows past the list's
 * header row and swipe its `RecyclerView` with raw touch events. Most tests read the server's
 * request log (`server.last`, `sent`, `server.requests`) and its `zcd` table after a save. Static
 * `Config` flags (`OFFLINE_LOGIN`, `QY_ZCD_GPS`, `SERVER_ADDRESS`) are set by some tests to change
 * how the screens behave.
 */
package com.solririx.msy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraOcrActivity;
import com.google.gson.JsonObject;
import com.kernal.plateid.MemoryCameraActivity;
import com.kernal.plateid.PermissionActivity;
import com.solririx.msy.Aty.PCDBJ_Aty;
import com.solririx.msy.Aty.PCDGL_Aty;
import com.solririx.msy.Aty.PCDLR_Aty;
import com.solririx.msy.Aty.PCDinfo_Aty;
import com.solririx.msy.Aty.PLAN_Aty;
import com.solririx.msy.Aty.PcdDefultActivity;
import com.solririx.msy.Aty.ZCDFieldset_activity;
import com.solririx.msy.Aty.ZCDLR_Aty;
import com.solririx.msy.map.demo.overlay.ColourfulPolylineActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dispatch orders (派车单, rkType "1"): list, entry, defaults, edit, detail with void, track, offline. */
@RunWith(RobolectricTestRunner.class)
public class PcdTest extends OrderTestBase {

    @Test
    public void theListPagesRefreshesAndFiltersByStateAndPlate() throws Exception {
        PCDGL_Aty list = open(PCDGL_Aty.class);
        // The first page shows 10 orders, while the header totals (12 vehicles, 393 tonnes) count
        // all 12 orders, not just the page.
        waitUntil(() -> orderCount(list) == 10);
        assertEquals("12车", text(list, R.id.carnum));
        assertEquals("393吨", text(list, R.id.weight));
        assertEquals("今日录入0条", text(list, R.id.lrcount));
        assertEquals("车号:陕A20244", orderCell(list, 0, R.id.ch));
        assertEquals("未装车", orderCell(list, 0, R.id.zt));
        assertEquals("大唐电厂", orderCell(list, 0, R.id.shdd));
        assertEquals("派车时间:2024-03-03 08:17:00", orderCell(list, 0, R.id.tv_create_time));
        assertTrue(shown(order(list, 0), R.id.btn_cancellation));
        // The order row's `zctime` field dials the driver. The test only checks that a dial intent
        // with a `tel:` URI was started.
        order(list, 0).findViewById(R.id.zctime).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13920000112", dial.getData().toString());

        // Going from 0.8 to 0.2 of the height is a push up; with the list at its end it asks for
        // page 2, adding 2 orders for 12.
        swipe(list, 0.8f, 0.2f);//pushed up at the end: the next page
        waitUntil(() -> orderCount(list) == 12);
        assertEquals("车号:晋A20101", orderCell(list, 11, R.id.ch));
        assertEquals("2", server.last("/coaltrans/zcd").form.get("pageNum"));
        // Taking the request count here lets the next swipe prove it sent nothing.
        int asked = server.requests.size();
        swipe(list, 0.8f, 0.2f);//no third page of 12 orders
        assertEquals(asked, server.requests.size());
        swipe(list, 0.05f, 0.95f);//pulled down: the first page again, 3 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> orderCount(list) == 10);
        assertEquals("1", server.last("/coaltrans/zcd").form.get("pageNum"));

        // Each state tab reloads both the rows and the header totals; loaded orders show their own
        // weight and no void button.
        click(list, R.id.dhzt);
        waitUntil(() -> orderCount(list) == 3 && "3车".equals(text(list, R.id.carnum)));
        assertEquals("已装车", orderCell(list, 0, R.id.zt));
        assertEquals("36.65吨", orderCell(list, 0, R.id.weight));
        assertFalse(shown(order(list, 0), R.id.btn_cancellation));
        click(list, R.id.carNumSelect);
        waitUntil(() -> orderCount(list) == 2 && "已作废".equals(orderCell(list, 0, R.id.zt)));
        click(list, R.id.fhd);
        waitUntil(() -> orderCount(list) == 10 && "17车".equals(text(list, R.id.carnum)));
        ((SearchView) list.findViewById(R.id.searchView)).setQuery("b2", true);
        waitUntil(() -> orderCount(list) == 6 && "6车".equals(text(list, R.id.carnum)));
        assertEquals("车号:陕B20283", orderCell(list, 0, R.id.ch));
        back(list);//an order looked at, the plate filter holds
        waitUntil(() -> orderCount(list) == 6 && "6车".equals(text(list, R.id.carnum)));
    }

    @Test
    public void anOrderEnteredForAPlanKeepsThePlanAndIsListed() throws Exception {
        // A coal type set in the stored template must give way to the plan's own. The saved
        // `materielId` is 303, not the 302 written here.
        SharedPreferences template = RuntimeEnvironment.getApplication().getSharedPreferences("HC01_1", 0);
        template.edit().putString("pcd_default_mz", "302").commit();//the plan's coal type goes before it
        PCDGL_Aty list = planOrders();
        waitUntil(() -> orderCount(list) == 3);
        click(list, R.id.screen);
        PCDLR_Aty lr = follow(list, PCDLR_Aty.class);
        assertEquals("无烟煤", text(lr, R.id.mzmc));
        assertEquals("北站货场", text(lr, R.id.shdd));
        click(lr, R.id.save);
        // The car type check comes first, before any request, so the toast is there straight after
        // the click.
        assertEquals("请选择车辆类型", ShadowToast.getTextOfLatestToast());
        pick(lr, R.id.cllx, 2);
        pick(lr, R.id.ch1, 2);
        pick(lr, R.id.ch2, 3);
        type(lr, R.id.ch3, "a7788");
        pick(lr, R.id.ywd, 1);
        pick(lr, R.id.cdmc, 2);
        type(lr, R.id.sjxm, "孙涛");
        type(lr, R.id.sjdh, "1390000");
        type(lr, R.id.sfz, "140105199203041234");
        type(lr, R.id.yfjz, "33.8");
        click(lr, R.id.save);
        assertNull(server.last("/coaltrans/zcdSave"));//司机电话号码非法
        type(lr, R.id.sjdh, "13900007788");
        // Granted up front, so the attachment dialog's camera button goes straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The port is taken from the address so the server can come back on the same one later,
        // since the app still points at that address.
        int port = Integer.parseInt(server.address().replaceAll(".*:", ""));
        server.stop();
        // With the server stopped, the first photo's upload fails with a network error and leaves
        // no file id on its item.
        attach(lr, DialogInterface.BUTTON_POSITIVE);
        shoot(lr, "没传上的照片");
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        server.start(port);
        attach(lr, DialogInterface.BUTTON_POSITIVE);
        shoot(lr, "派车单照片");
        // Only the second photo's item carries an uploaded id, so the count is 1 and the save
        // sends a single file id.
        waitUntil(() -> uploaded(lr) == 1);
        click(lr, R.id.save);
        waitUntil(lr::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A save remembers the chosen carrier in the template under `pre_cdmc`.
        assertEquals("202", template.getString("pre_cdmc", null));

        // Coming back to the list reloads it: 4 orders, the new one first, and today's entry count
        // at 1.
        back(list);
        waitUntil(() -> orderCount(list) == 4 && "车号:晋KA7788".equals(orderCell(list, 0, R.id.ch)));
        assertEquals("今日录入1条", text(list, R.id.lrcount));
        assertEquals("准格尔煤矿", orderCell(list, 0, R.id.mc));
        assertEquals("华能电厂", orderCell(list, 0, R.id.shdd));
        assertEquals("33.8吨", orderCell(list, 0, R.id.weight));
        // The saved row keeps the plan code and the plan's coal type and price. The carrier (202)
        // and car type (902) come from the picks, and `rkType` is "1" for a dispatch order.
        JsonObject saved = server.store.find("zcd", "vehicleNumber", "晋KA7788");
        assertEquals("JH2024003", saved.get("planCode").getAsString());
        assertEquals("303", saved.get("materielId").getAsString());
        assertEquals("730", saved.get("coalPrice").getAsString());
        assertEquals("1001", saved.get("transportTo").getAsString());
        assertEquals("202", saved.get("carrierUnitId").getAsString());
        assertEquals("902", saved.get("carType").getAsString());
        assertEquals("1", saved.get("rkType").getAsString());
        assertEquals(1, saved.get("fileIds").getAsString().split(",").length);
    }

    @Test
    public void aWeighTicketAndARecognisedPlateFillTheEntry() throws Exception {
        PCDLR_Aty lr = open(PCDLR_Aty.class);
        // Clicked again until a screen is started for a result, so the first click that does not
        // start one is retried.
        waitUntil(() -> {
            click(lr, R.id.ocrBtn);
            return shadowOf(lr).peekNextStartedActivityForResult() != null;
        });
        Intent asked = shadowOf(lr).peekNextStartedActivityForResult().intent;
        CameraOcrActivity ticket = follow(lr, CameraOcrActivity.class);
        // The picture carries these lines in its text chunks. Only the labelled plate line fills
        // the plate: it is split into province, letter and digits, and the weigh time is split
        // into a date and a time.
        shoot(ticket, "车号", "净重35.20", "车号:蒙A12345", "过磅时间:2024-03-05 08:30:00");
        // The OCR screen's own result code is passed back with no data intent.
        shadowOf(lr).receiveResult(asked, shadowOf(ticket).getResultCode(), null);
        waitUntil(() -> "35.20".equals(text(lr, R.id.yfjz)));
        assertEquals("蒙", text(lr, R.id.ch1));
        assertEquals("A", text(lr, R.id.ch2));
        assertEquals("12345", text(lr, R.id.ch3));
        assertEquals("2024-03-05", text(lr, R.id.datepick));
        assertEquals("08:30:00", text(lr, R.id.timepick));

        click(lr, R.id.lpr);
        PermissionActivity permissions = follow(lr, PermissionActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // Request code 1 with both results 0 (granted) is what moves the permission screen on to
        // the plate camera.
        permissions.onRequestPermissionsResult(1, CAMERA, new int[]{0, 0});
        MemoryCameraActivity camera = follow(permissions, MemoryCameraActivity.class);
        // A recognised plate is split the same way: first character, then letter, then the
        // remaining digits.
        shoot(camera, "晋K66881");
        waitUntil(() -> "66881".equals(text(lr, R.id.ch3)));
        assertEquals("晋", text(lr, R.id.ch1));
        assertEquals("K", text(lr, R.id.ch2));

        // A separate entry screen, taken through its whole life, must have left the EventBus by
        // the time it is destroyed.
        ActivityController<PCDLR_Aty> closed = Robolectric.buildActivity(PCDLR_Aty.class).setup();
        closed.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(closed.get()));
    }

    @Test
    public void theSavedDefaultsAndHiddenFieldsApplyToTheEntry() throws Exception {
        // Tapping these layouts toggles which fields the entry shows, and the save stores the
        // choice; the entry opened afterwards hides the driver name and phone.
        ZCDFieldset_activity fields = open(ZCDFieldset_activity.class);
        click(fields, R.id.sjxmLayout);
        click(fields, R.id.sjdhLayout);
        click(fields, R.id.xzchLayout);
        click(fields, R.id.save);
        PCDLR_Aty lr = open(PCDLR_Aty.class);
        assertFalse(shown(lr.getWindow().getDecorView(), R.id.sjxmLayout));
        assertFalse(shown(lr.getWindow().getDecorView(), R.id.sjdhLayout));
        assertTrue(shown(lr.getWindow().getDecorView(), R.id.pcdhLayout));

        // The defaults saved here show in the still-open entry only after it resumes, and a newly
        // opened defaults screen reads them back.
        click(lr, R.id.bjmb);
        PcdDefultActivity defaults = follow(lr, PcdDefultActivity.class);
        pick(defaults, R.id.pcdmk, 3);
        pick(defaults, R.id.pcdmz, 2);
        pick(defaults, R.id.pcdch1, 3);
        pick(defaults, R.id.pcdch2, 2);
        pick(defaults, R.id.pcdcdmc, 1);
        click(defaults, R.id.pcdsavedefault);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        back(lr);
        waitUntil(() -> "准格尔煤矿".equals(text(lr, R.id.xzgys)));
        assertEquals("焦煤", text(lr, R.id.mzmc));
        assertEquals("陕", text(lr, R.id.ch1));
        assertEquals("B", text(lr, R.id.ch2));
        assertEquals("顺达车队", text(lr, R.id.cdmc));
        PcdDefultActivity again = open(PcdDefultActivity.class);
        waitUntil(() -> "准格尔煤矿".equals(text(again, R.id.pcdmk)));
        assertEquals("焦煤", text(again, R.id.pcdmz));
        assertEquals("顺达车队", text(again, R.id.pcdcdmc));

        pick(lr, R.id.cllx, 1);
        // A 4-character plate tail is refused with its toast, while a 5-character one saves. The
        // ID number ending in X passes the check.
        type(lr, R.id.ch3, "1234");
        type(lr, R.id.sfz, "14010519920304123X");
        click(lr, R.id.save);
        assertEquals("车号非法,请输入正确车号", ShadowToast.getTextOfLatestToast());
        type(lr, R.id.ch3, "12345");
        click(lr, R.id.save);
        waitUntil(() -> server.store.find("zcd", "vehicleNumber", "陕B12345") != null);
        JsonObject saved = server.store.find("zcd", "vehicleNumber", "陕B12345");
        // With no plan involved, the saved row takes the default coal type (302) and carrier
        // (201).
        assertEquals("302", saved.get("materielId").getAsString());
        assertEquals("201", saved.get("carrierUnitId").getAsString());
    }

    @Test
    public void anOrderNotYetLoadedIsEditedInPlace() throws Exception {
        PCDGL_Aty list = planOrders();
        waitUntil(() -> orderCount(list) == 3);
        order(list, 0).performClick();
        // The list hands the order's coal type to the edit screen as an extra before the screen
        // loads anything.
        assertEquals("303", shadowOf(list).peekNextStartedActivity().getStringExtra("materielId"));
        PCDBJ_Aty bj = follow(list, PCDBJ_Aty.class);
        waitUntil(() -> "33.5".equals(text(bj, R.id.yfjz)));
        assertEquals("无烟煤", text(bj, R.id.mzmc));
        assertEquals("蒙", text(bj, R.id.ch1));
        assertEquals("K", text(bj, R.id.ch2));
        assertEquals("20192", text(bj, R.id.ch3));
        assertEquals("自卸车", text(bj, R.id.cllx));
        assertEquals("二号卸点", text(bj, R.id.shdw));
        assertEquals("宏运车队", text(bj, R.id.cdmc));
        assertEquals("王磊", text(bj, R.id.sjxm));

        type(bj, R.id.yfjz, "34.1");
        pick(bj, R.id.shdw, 1);
        // Choice 0 leaves no car type, so the save is refused until a real type is picked.
        pick(bj, R.id.cllx, 0);
        click(bj, R.id.save);
        assertEquals("请选择车辆类型", ShadowToast.getTextOfLatestToast());
        pick(bj, R.id.cllx, 1);
        // The gallery's answer points at a PNG written into the cache beforehand, so the upload
        // has a real file to read.
        File picked = new File(bj.getCacheDir(), "pcd.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(png("相册里的"));
        }
        attach(bj, DialogInterface.BUTTON_NEGATIVE);
        Intent gallery = shadowOf(bj).getNextStartedActivityForResult().intent;
        shadowOf(bj).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> uploaded(bj) == 1);
        click(bj, R.id.save);
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The table keeps its 43 rows, so the edit updated order 108 instead of adding one, and
        // that order keeps its plan code.
        assertEquals(43, server.store.table("zcd").size());
        JsonObject edited = server.store.find("zcd", "id", "108");
        assertEquals("1001", edited.get("transportTo").getAsString());
        assertEquals("202", edited.get("carrierUnitId").getAsString());
        assertEquals("901", edited.get("carType").getAsString());
        assertEquals("JH2024003", edited.get("planCode").getAsString());
        assertEquals(1, edited.get("fileIds").getAsString().split(",").length);

        click(bj, R.id.close);
        back(list);
        // Coming back to the list reloads it, and the order shows the new weight.
        waitUntil(() -> orderCount(list) == 3 && "34.1吨".equals(orderCell(list, 0, R.id.weight)));
    }

    @Test
    public void theVoidButtonVoidsAnOrderThatThenListsAsVoided() throws Exception {
        PCDGL_Aty list = open(PCDGL_Aty.class);
        waitUntil(() -> orderCount(list) == 10);
        // Page 2 is loaded first, so the reload checked after the void can be seen to bring back
        // only page 1.
        swipe(list, 0.8f, 0.2f);
        waitUntil(() -> orderCount(list) == 12);
        order(list, 0).findViewById(R.id.btn_cancellation).performClick();
        Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
        // The detail is opened for a result from the void button; the GPS button stays hidden
        // here.
        PCDinfo_Aty info = follow(list, PCDinfo_Aty.class);
        waitUntil(() -> "陕A20244".equals(text(info, R.id.ch)));
        assertEquals("大同煤矿", text(info, R.id.gys));
        assertEquals("动力煤", text(info, R.id.mzmc));
        assertEquals("二号卸点", text(info, R.id.ywd));
        assertEquals("二号卸点北门", text(info, R.id.ywddz));
        assertEquals("宏运车队", text(info, R.id.cdmc));
        assertEquals("35.5", text(info, R.id.yfjz));
        assertEquals("140105199012121111", text(info, R.id.sfz));
        assertFalse(shown(info.getWindow().getDecorView(), R.id.qy_zcd_gps));
        click(info, R.id.btn_cancellation);
        waitUntil(info::isFinishing);
        // A finished void answers with result code 1 and sends the order id to the void path.
        assertEquals(1, shadowOf(info).getResultCode());
        assertEquals("112", sent("/coaltrans/toVoid").get("id").getAsString());
        // A detail opened with `zt` "2" for the same id is refused by the server with a toast and
        // stays open.
        PCDinfo_Aty stale = open(PCDinfo_Aty.class, new Intent(RuntimeEnvironment.getApplication(), PCDinfo_Aty.class).putExtra("zt", "2").putExtra("id", "112"));
        click(stale, R.id.btn_cancellation);//voided already
        waitUntil(() -> "已装车或已作废的单据不能作废".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());
        shadowOf(list).receiveResult(asked, 1, null);
        back(list);
        // After the result and the resume, the list holds 11 vehicles and a new first order. Its
        // 10 rows show the first page loaded once, not added to the 12 already shown.
        waitUntil(() -> "11车".equals(text(list, R.id.carnum)) && "车号:蒙A20231".equals(orderCell(list, 0, R.id.ch)));
        assertEquals(10, orderCount(list));//the first page again, once

        // In the voided tab the voided order is third, and its detail offers no void button.
        click(list, R.id.carNumSelect);
        waitUntil(() -> orderCount(list) == 3 && "车号:陕A20244".equals(orderCell(list, 2, R.id.ch)));
        assertEquals("已作废", orderCell(list, 2, R.id.zt));
        order(list, 2).performClick();
        PCDinfo_Aty voided = follow(list, PCDinfo_Aty.class);
        waitUntil(() -> "陕A20244".equals(text(voided, R.id.ch)));
        assertFalse(shown(voided.getWindow().getDecorView(), R.id.btn_cancellation));
    }

    @Test
    public void theVehicleTrackOpensFromTheEditAndTheDetail() throws Exception {
        // The flag shows the track button on both the edit and the detail screens.
        Config.QY_ZCD_GPS = true;
        PCDBJ_Aty bj = open(PCDBJ_Aty.class, new Intent(RuntimeEnvironment.getApplication(), PCDBJ_Aty.class).putExtra("id", "112"));
        waitUntil(() -> "20244".equals(text(bj, R.id.ch3)));
        click(bj, R.id.qy_zcd_gps);
        follow(bj, ColourfulPolylineActivity.class);
        waitUntil(() -> server.last("/gps/getTrack") != null);
        assertEquals("陕A20244", server.last("/gps/getTrack").form.get("licensn"));

        // Clearing the log makes the second `last` lookup see only the detail's request.
        server.requests.clear();
        PCDinfo_Aty info = open(PCDinfo_Aty.class, new Intent(RuntimeEnvironment.getApplication(), PCDinfo_Aty.class).putExtra("id", "112"));
        waitUntil(() -> "陕A20244".equals(text(info, R.id.ch)));
        click(info, R.id.qy_zcd_gps);
        follow(info, ColourfulPolylineActivity.class);
        waitUntil(() -> server.last("/gps/getTrack") != null);
        assertEquals("陕A20244", server.last("/gps/getTrack").form.get("licensn"));
    }

    @Test
    public void offlineOrdersAreListedAndCommittedAfterARelogin() throws Exception {
        // From here the server is down and the login counts as offline; the list offers the commit
        // button for kept orders.
        goOffline();
        PCDGL_Aty list = open(PCDGL_Aty.class);
        assertTrue(shown(list.getWindow().getDecorView(), R.id.commit_offline));
        ZCDLR_Aty lr = open(ZCDLR_Aty.class);
        fill(lr);
        // The first save keeps the filled plate; the second order changes only the plate tail and
        // the weight.
        click(lr, R.id.save);
        type(lr, R.id.ch3, "b6660");
        type(lr, R.id.yfjz, "28.25");
        click(lr, R.id.save);
        back(list);
        assertEquals(2, orderCount(list));
        assertEquals("2车", text(list, R.id.carnum));
        // The totals add both kept weights: 36.5 + 28.25 = 64.75.
        assertEquals("64.75吨", text(list, R.id.weight));
        assertEquals("车号:晋KA8866", orderCell(list, 0, R.id.ch));
        // A pull while offline shows the same 2 kept orders again.
        swipe(list, 0.05f, 0.95f);//pulled down: the kept orders again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, orderCount(list));

        server.start(port);
        // Once the server is back on its old port, the commit sends both orders and empties the
        // list. The stored order keeps the picked supplier (102), the coal name and the typed
        // weight.
        click(list, R.id.commit_offline);
        waitUntil(() -> orderCount(list) == 0);
        assertEquals("成功提交2条", ShadowToast.getTextOfLatestToast());
        JsonObject order = server.store.find("zcd", "vehicleNumber", "晋KB6660");
        assertEquals("102", order.get("supplierId").getAsString());
        assertEquals("焦煤", order.get("materielName").getAsString());
        assertEquals("28.25", order.get("jWeight").getAsString());
        assertEquals("1", order.get("companyId").getAsString());
    }

    @Test
    public void theEditAndTheDetailCopeWithAServerThatFails() throws Exception {
        // Requests under `/old` reach the server but find none of its paths, so the edit gets no
        // choice lists and the save stops at the car type check.
        Config.SERVER_ADDRESS = server.address() + "/old";//answers, but not these paths: no lists
        PCDBJ_Aty bj = open(PCDBJ_Aty.class, new Intent(RuntimeEnvironment.getApplication(), PCDBJ_Aty.class).putExtra("id", "112"));
        waitUntil(() -> server.last("/old/coaltrans/zcd") != null);
        click(bj, R.id.save);
        assertEquals("请选择车辆类型", ShadowToast.getTextOfLatestToast());

        server.stop();
        open(PCDinfo_Aty.class, new Intent(RuntimeEnvironment.getApplication(), PCDinfo_Aty.class).putExtra("id", "112"));
        // With the server stopped, the detail's load fails, and its progress dialog must still
        // close.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());//its progress lets go
    }

    // ---- helpers ----

    /** The dispatch orders of plan JH2024003, reached through the plan list of the north yard. */
    private PCDGL_Aty planOrders() throws Exception {
        // `clickType` 2 opens the plan list for dispatch orders, and the north yard has a single
        // plan; tapping it opens that plan's orders.
        PLAN_Aty plans = open(PLAN_Aty.class, new Intent(RuntimeEnvironment.getApplication(), PLAN_Aty.class).putExtra("clickType", 2));
        RecyclerView planList = (RecyclerView) plans.findViewById(R.id.list);
        waitUntil(() -> planList.getAdapter().getItemCount() == 1);
        row(planList, 0).performClick();
        return follow(plans, PCDGL_Aty.class);
    }

    /** The orders listed (the list's own header row aside). */
    private static int orderCount(Activity list) {
        // The adapter counts one header row before the orders, so 11 items mean 10 orders.
        return rows(list).getAdapter().getItemCount() - 1;
    }

    private static View order(Activity list, int position) {
        // Skips the header row, so order 0 is adapter row 1.
        return row(rows(list), position + 1);
    }

    private static String orderCell(Activity list, int position, int id) {
        // Returns null for a position not yet loaded, so a `waitUntil` can compare it before the
        // rows arrive instead of failing.
        return orderCount(list) <= position ? null : ((TextView) order(list, position).findViewById(id)).getText().toString();
    }

    /** A slow finger over the whole laid-out list, from and to fractions of its height. */
    private static void swipe(Activity list, float from, float to) {
        RecyclerView view = rows(list);
        // The last order's row is fetched first, so a push up starts with the list at its end and
        // asks for the next page.
        order(list, orderCount(list) - 1);
        float h = view.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h * from, 0));
        // The moves are spread over 4000 ms through the midpoint, slow enough not to fling. For a
        // 1000 px list, 0.8 to 0.2 goes 800, 500, 200.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 100, h * (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_MOVE, 100, h * to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 100, h * to, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
