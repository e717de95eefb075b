/*
 * Drives the loading-order screens end to end under Robolectric against a local test server whose
 * tables the assertions read back. Each test opens a list, entry, edit, detail or track screen,
 * acts on it through the base class's click, pick and type helpers, follows the activities it
 * starts, and hands their results back by hand with receiveResult. It then checks what the screen
 * shows, what the last request carried, and what landed in the server's "zcd" and "files" tables.
 * The offline test stops the server, restarts it on the same port and changes Config.U_PASS, so
 * that state outlives the single test.
 */
package com.solririx.msy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.ocr.ui.camera.CameraOcrActivity;
import com.google.gson.JsonObject;
import com.kernal.plateid.MemoryCameraActivity;
import com.kernal.plateid.PermissionActivity;
import com.solririx.msy.Aty.MkmzSetActivity;
import com.solririx.msy.Aty.Screen_Aty;
import com.solririx.msy.Aty.ZCDBJ_Aty;
import com.solririx.msy.Aty.ZCDFieldset_activity;
import com.solririx.msy.Aty.ZCDGL_Aty;
import com.solririx.msy.Aty.ZCDLR_Aty;
import com.solririx.msy.Aty.ZCDinfo_Aty;
import com.solririx.msy.map.demo.overlay.ColourfulPolylineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loading orders (装车单, rkType "5"): list, entry, attachments, OCR, plate, edit, detail, track, offline. */
@RunWith(RobolectricTestRunner.class)
public class ZcdTest extends OrderTestBase {

    @Test
    public void theListFiltersSortsAndPagesTheYardsOrders() throws Exception {
        ZCDGL_Aty list = open(ZCDGL_Aty.class);
        waitUntil(() -> count(list) == 20);
        assertEquals("21车", text(list, R.id.carnum));
        assertEquals("734.7吨", text(list, R.id.weight));
        assertEquals("今日录入0条", text(list, R.id.lrcount));
        assertEquals("车号:陕B12877", cell(list, 0, R.id.ch));
        assertEquals("未到", cell(list, 0, R.id.zt));
        // Row 20 is the 21st order, which can only appear once the second page has been fetched
        // and appended after the first 20.
        waitUntil(() -> "车号:蒙A10137".equals(cell(list, 20, R.id.ch)));//laid out to its end, the list asks for the next page
        assertEquals("20", sent("/coaltrans/zcd").get("datacount").getAsString());

        click(list, R.id.sx_layout);
        Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
        Screen_Aty screen = follow(list, Screen_Aty.class);
        pick(screen, R.id.cdmc, 1);
        type(screen, R.id.pcdh, "GB001");
        click(screen, R.id.confirm);
        shadowOf(list).receiveResult(asked, 1, shadowOf(screen).getResultIntent());
        back(list);
        // The yard and batch-number filter narrow 21 orders to 5, and the summary count follows
        // the rows ("5车").
        waitUntil(() -> count(list) == 5 && "5车".equals(text(list, R.id.carnum)));
        assertEquals("车号:陕A12466", cell(list, 0, R.id.ch));

        // Each sort header is clicked and the first row re-checked; clicking the same header twice
        // must reorder the list, as the two fhd_px checks and the two cd_px dates show.
        click(list, R.id.fhd_px);
        waitUntil(() -> count(list) == 5 && "车号:蒙A11370".equals(cell(list, 0, R.id.ch)));
        click(list, R.id.fhd_px);
        waitUntil(() -> count(list) == 5 && "准格尔煤矿".equals(cell(list, 0, R.id.mc)));
        click(list, R.id.mz_px);
        waitUntil(() -> count(list) == 5 && "动力煤".equals(cell(list, 0, R.id.mz)));
        click(list, R.id.cd_px);
        waitUntil(() -> count(list) == 5 && "2024-03-03 06:24:00".equals(cell(list, 0, R.id.zctime)));
        click(list, R.id.cd_px);
        waitUntil(() -> count(list) == 5 && "2024-03-05 12:06:00".equals(cell(list, 0, R.id.zctime)));
        // After the second cd_px click, the last list request carries sort "4"; the test pins the
        // value without relying on what it means.
        assertEquals("4", sent("/coaltrans/zcd").get("sort").getAsString());

        // The three popups stack their filters on top of the earlier ones: the supplier leaves 2
        // rows, the coal type leaves 1, and the arrival state leaves none, with "0车" as the count.
        click(list, R.id.fhd);
        pickPopup(1);
        waitUntil(() -> count(list) == 2);
        assertEquals("大同煤矿", text(list, R.id.fhd_text));
        click(list, R.id.mz);
        pickPopup(1);
        waitUntil(() -> count(list) == 1 && "车号:蒙A11370".equals(cell(list, 0, R.id.ch)));
        click(list, R.id.dhzt);
        pickPopup(2);
        waitUntil(() -> "0车".equals(text(list, R.id.carnum)));
        assertEquals(0, count(list));
        // The last request must carry every active filter at once, including carrierUnitId from
        // the yard picked on the filter screen, so no popup may drop an earlier choice.
        JsonObject query = sent("/coaltrans/zcd");
        assertEquals("101", query.get("supplierId").getAsString());
        assertEquals("301", query.get("materielId").getAsString());
        assertEquals("1", query.get("arrivalState").getAsString());
        assertEquals("201", query.get("carrierUnitId").getAsString());
    }

    @Test
    public void anOrderEnteredFromAPlanIsSavedWithItAndListed() throws Exception {
        // Opening the list with a planId scopes it to that plan's 2 orders, and the entry screen
        // started from it must prefill the plan's yard.
        ZCDGL_Aty plan = open(ZCDGL_Aty.class, new Intent(RuntimeEnvironment.getApplication(), ZCDGL_Aty.class)
                .putExtra("planId", "JH20240301"));
        waitUntil(() -> count(plan) == 2);
        click(plan, R.id.screen);
        ZCDLR_Aty lr = follow(plan, ZCDLR_Aty.class);
        assertEquals("北站货场", text(lr, R.id.shdd));
        click(lr, R.id.save);
        // The first save, before fill, must stop at the supplier check, the first validation the
        // entry screen reports.
        assertEquals("请选择供应商", ShadowToast.getTextOfLatestToast());
        fill(lr);
        pick(lr, R.id.cdmc, 1);
        click(lr, R.id.datepick);
        chooseDate(2024, 3, 8);
        click(lr, R.id.timepick);
        chooseTime(9, 5);
        type(lr, R.id.sjxm, "孙涛");
        click(lr, R.id.save);
        waitUntil(() -> shadowOf(lr).peekNextStartedActivity() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // SharedPreferences "HC01" keeps the last coal-type id under pre_mzmc, so the next entry
        // can offer 302 first.
        assertEquals("302", lr.getSharedPreferences("HC01", 0).getString("pre_mzmc", null));//last used, offered first next time

        ZCDGL_Aty list = follow(lr, ZCDGL_Aty.class);
        waitUntil(() -> count(list) == 20);
        assertEquals("22车", text(list, R.id.carnum));
        assertEquals("今日录入1条", text(list, R.id.lrcount));
        assertEquals("车号:晋KA8866", cell(list, 0, R.id.ch));
        assertEquals("平朔煤矿", cell(list, 0, R.id.mc));
        assertEquals("华能集团", cell(list, 0, R.id.shdd));
        JsonObject saved = server.store.find("zcd", "vehicleNumber", "晋KA8866");
        assertEquals("JH20240301", saved.get("planCode").getAsString());
        assertEquals("2024-3-8 9:5:00", saved.get("loadingDate").getAsString());
        assertEquals("302", saved.get("materielId").getAsString());
        assertEquals("201", saved.get("carrierUnitId").getAsString());
        assertEquals("孙涛", saved.get("driverName").getAsString());
        assertEquals("36.5", saved.get("jWeight").getAsString());
        assertEquals("北站货场", saved.get("coalFieldName").getAsString());
    }

    @Test
    public void theDefaultsAndHiddenFieldsOfTheSettingsApplyToTheEntry() throws Exception {
        ZCDFieldset_activity fields = open(ZCDFieldset_activity.class);
        // Tapping a field's row in the settings toggles it, and saving stores it. The check that
        // follows shows that only the tapped driver-name row is hidden, while the driver-phone row
        // stays.
        click(fields, R.id.sjxmLayout);
        click(fields, R.id.xzchLayout);
        click(fields, R.id.save);
        ZCDLR_Aty lr = open(ZCDLR_Aty.class);
        assertFalse(shown(lr.getWindow().getDecorView(), R.id.sjxmLayout));
        assertTrue(shown(lr.getWindow().getDecorView(), R.id.sjdhLayout));

        // The template screen sets a default supplier and plate prefix. Returning to the entry
        // must show them at once, with no reload of the form.
        click(lr, R.id.bjmb);
        MkmzSetActivity template = follow(lr, MkmzSetActivity.class);
        pick(template, R.id.mk, 3);
        pick(template, R.id.ch1, 1);
        pick(template, R.id.ch2, 2);
        click(template, R.id.savedefault);
        back(lr);
        waitUntil(() -> "准格尔煤矿".equals(text(lr, R.id.xzgys)));
        assertEquals("蒙", text(lr, R.id.ch1));
        assertEquals("B", text(lr, R.id.ch2));

        pick(lr, R.id.mzmc, 1);
        pick(lr, R.id.shdw, 1);
        pick(lr, R.id.cllx, 1);
        type(lr, R.id.ch3, "1234");
        type(lr, R.id.yfjz, "30");
        click(lr, R.id.save);
        // A plate of 蒙B plus four digits is rejected as illegal. Five digits (蒙B12345) pass and
        // are saved with the template's supplier id 103.
        assertEquals("车号非法,请输入正确车号", ShadowToast.getTextOfLatestToast());
        type(lr, R.id.ch3, "12345");
        click(lr, R.id.save);
        waitUntil(() -> server.store.find("zcd", "vehicleNumber", "蒙B12345") != null);
        assertEquals("103", server.store.find("zcd", "vehicleNumber", "蒙B12345").get("supplierId").getAsString());
    }

    @Test
    public void aPhotoAndAGalleryFileUploadAndGoWithTheSave() throws Exception {
        ZCDLR_Aty lr = open(ZCDLR_Aty.class);
        fill(lr);
        // The positive dialog button takes the camera path; without the CAMERA permission the
        // screen first asks for it, so the test consumes the system dialog, grants the permission
        // and replays the result with request code 1.
        attach(lr, DialogInterface.BUTTON_POSITIVE);//no camera permission yet: asked for, then granted
        shadowOf(lr).getNextStartedActivityForResult();//the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        lr.onRequestPermissionsResult(1, CAMERA, new int[]{0, 0});
        shoot(lr, "拍的照片");
        // Exactly one camera activity may have been started after the grant; a second one would
        // still be pending here.
        assertNull("the camera opened twice", shadowOf(lr).peekNextStartedActivityForResult());
        File picked = new File(lr.getCacheDir(), "ticket.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(png("相册里的"));
        }
        attach(lr, DialogInterface.BUTTON_NEGATIVE);
        Intent gallery = shadowOf(lr).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(lr).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Both attachments must finish uploading before the save, since the order's fileIds is
        // built from the uploaded ids.
        waitUntil(() -> uploaded(lr) == 2);
        click(lr, R.id.save);
        waitUntil(() -> server.store.find("zcd", "vehicleNumber", "晋KA8866") != null);

        // fileIds is a comma-joined list in attach order, so index 1 is the gallery file, saved
        // under its own name and the logged-in user's id "1".
        String[] ids = server.store.find("zcd", "vehicleNumber", "晋KA8866").get("fileIds").getAsString().split(",");
        assertEquals(2, ids.length);
        JsonObject file = server.store.find("files", "id", ids[1]);
        assertEquals("ticket.png", file.get("name").getAsString());
        assertEquals("1", file.get("userId").getAsString());
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // The file is read back byte by byte over HTTP from the server's stored path and must
        // match the PNG that was picked.
        try (InputStream in = new URL(server.address() + file.get("path").getAsString()).openStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                served.write(b);
            }
        }
        assertArrayEquals(png("相册里的"), served.toByteArray());
        click(lr, R.id.close);
        // Destroying the activity lets Glide release the bitmaps it holds before the next test.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(lr);//Glide lets go of the pictures it shows
    }

    @Test
    public void aWeighTicketPhotoFillsWeightPlateAndTimeThatAreSaved() throws Exception {
        ZCDLR_Aty lr = open(ZCDLR_Aty.class);
        // The click is repeated until a camera activity for result is started, because a single
        // click is not guaranteed to start one.
        waitUntil(() -> {
            click(lr, R.id.ocrBtn);
            return shadowOf(lr).peekNextStartedActivityForResult() != null;
        });
        Intent asked = shadowOf(lr).peekNextStartedActivityForResult().intent;
        CameraOcrActivity camera = follow(lr, CameraOcrActivity.class);
        // The recognised words come from the text lines stored in the picture. Listing "过磅时间"
        // alone checks that a label on its own line takes its value from the following word.
        shoot(camera, "净重:35.20", "车号:蒙A12345", "过磅时间", "2024-03-05 08:30:00");//a label alone, its value the next word
        assertTrue(camera.isFinishing());
        // The OCR camera returns no data intent, only its result code; the entry screen must read
        // the recognised text from its own state.
        shadowOf(lr).receiveResult(asked, shadowOf(camera).getResultCode(), null);
        waitUntil(() -> "35.20".equals(text(lr, R.id.yfjz)));
        assertEquals("蒙", text(lr, R.id.ch1));
        assertEquals("A", text(lr, R.id.ch2));
        assertEquals("12345", text(lr, R.id.ch3));
        // The recognised "2024-03-05 08:30:00" is split into the date and time fields and saved
        // back joined, with the zero padding intact.
        assertEquals("2024-03-05", text(lr, R.id.datepick));
        assertEquals("08:30:00", text(lr, R.id.timepick));

        pick(lr, R.id.xzgys, 1);
        pick(lr, R.id.mzmc, 1);
        pick(lr, R.id.shdw, 1);
        pick(lr, R.id.cllx, 1);
        click(lr, R.id.save);
        waitUntil(() -> server.store.find("zcd", "vehicleNumber", "蒙A12345") != null);
        JsonObject saved = server.store.find("zcd", "vehicleNumber", "蒙A12345");
        assertEquals("35.20", saved.get("jWeight").getAsString());
        assertEquals("2024-03-05 08:30:00", saved.get("loadingDate").getAsString());
    }

    @Test
    public void aRecognisedPlateFillsThePlateFields() throws Exception {
        ZCDLR_Aty lr = open(ZCDLR_Aty.class);
        waitUntil(() -> {
            // As with OCR, the plate button is clicked until an activity starts, then the
            // permission screen is granted CAMERA before it opens the plate camera.
            click(lr, R.id.lpr);
            return shadowOf(lr).peekNextStartedActivity() != null;
        });
        PermissionActivity permissions = follow(lr, PermissionActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        permissions.onRequestPermissionsResult(1, CAMERA, new int[]{0, 0});
        MemoryCameraActivity camera = follow(permissions, MemoryCameraActivity.class);
        shoot(camera, "晋K66881");
        // "晋K66881" is split into province 晋, letter K and the five-character number 66881.
        waitUntil(() -> "66881".equals(text(lr, R.id.ch3)));
        assertEquals("晋", text(lr, R.id.ch1));
        assertEquals("K", text(lr, R.id.ch2));
    }

    @Test
    public void anOrderNotYetArrivedIsEditedInPlace() throws Exception {
        ZCDGL_Aty list = open(ZCDGL_Aty.class);
        waitUntil(() -> count(list) == 20);
        // Row 0 is an order not yet arrived, so clicking it opens the edit screen, which loads the
        // order's saved values before anything is changed.
        row(rows(list), 0).performClick();
        ZCDBJ_Aty bj = follow(list, ZCDBJ_Aty.class);
        waitUntil(() -> "37.70".equals(text(bj, R.id.yfjz)));
        assertEquals("准格尔煤矿", text(bj, R.id.xzgys));
        assertEquals("动力煤", text(bj, R.id.mzmc));
        assertEquals("华能集团", text(bj, R.id.shdw));
        assertEquals("宏运车队", text(bj, R.id.cdmc));
        assertEquals("自卸车", text(bj, R.id.cllx));
        assertEquals("陕", text(bj, R.id.ch1));
        assertEquals("B", text(bj, R.id.ch2));
        assertEquals("12877", text(bj, R.id.ch3));
        assertEquals("2024-03-06", text(bj, R.id.datepick));

        // Picking entry 0 of the coal-type list counts as no choice, and the save is refused with
        // the coal-type prompt.
        pick(bj, R.id.mzmc, 0);
        click(bj, R.id.save);
        assertEquals("请选择煤种信息", ShadowToast.getTextOfLatestToast());
        pick(bj, R.id.mzmc, 2);
        type(bj, R.id.yfjz, "40.10");
        attach(bj, DialogInterface.BUTTON_POSITIVE);//no camera permission yet: asked for, then granted
        assertArrayEquals(CAMERA, shadowOf(bj).getLastRequestedPermission().requestedPermissions);
        shadowOf(bj).getNextStartedActivityForResult();//the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        bj.onRequestPermissionsResult(1, CAMERA, new int[]{0, 0});
        shoot(bj, "磅单");
        waitUntil(() -> uploaded(bj) == 1);
        click(bj, R.id.save);
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The table still holds 43 orders after the save, so the edit updated order 21 instead of
        // inserting a new one.
        assertEquals(43, server.store.table("zcd").size());
        JsonObject order = server.store.find("zcd", "id", "21");
        assertEquals("302", order.get("materielId").getAsString());
        assertEquals("801", order.get("shUnitId").getAsString());
        // The yard is sent both as coalFieldId and as coalFieldName, and a new photo replaces the
        // attachments, leaving one file id.
        assertEquals("1", order.get("coalFieldId").getAsString());//the yard shown as 收货地点
        assertEquals("北站货场", order.get("coalFieldName").getAsString());
        assertEquals(1, order.get("fileIds").getAsString().split(",").length);

        click(bj, R.id.close);
        back(list);
        // Back on the list, the edited order is still first with its new coal type and its weight
        // shown as "40.10吨".
        waitUntil(() -> count(list) == 20 && "焦煤".equals(cell(list, 0, R.id.mz)));
        assertEquals("40.10吨", cell(list, 0, R.id.weight));
    }

    @Test
    public void anArrivedOrderOpensItsDetail() throws Exception {
        ZCDGL_Aty list = open(ZCDGL_Aty.class);
        click(list, R.id.dhzt);
        // Popup entry 2 of the arrival filter leaves 3 orders, and the third is arrived; clicking
        // an arrived row opens the read-only detail, not the editor.
        pickPopup(2);
        waitUntil(() -> count(list) == 3 && "3车".equals(text(list, R.id.carnum)));
        assertEquals("已到", cell(list, 2, R.id.zt));
        row(rows(list), 2).performClick();
        ZCDinfo_Aty info = follow(list, ZCDinfo_Aty.class);
        waitUntil(() -> "大同煤矿".equals(text(info, R.id.gys)));
        assertEquals("蒙B13014", text(info, R.id.ch));
        assertEquals("焦煤", text(info, R.id.mzmc));
        assertEquals("31.40", text(info, R.id.yfjz));
        assertEquals("2024-03-06 08:34:00", text(info, R.id.zcsj));
        assertEquals("GB0022", text(info, R.id.pcdh));
        assertEquals("顺达车队", text(info, R.id.cdmc));
        // This test leaves Config.QY_ZCD_GPS untouched, and the track button is not shown; the
        // next test sets the flag to reach it.
        assertFalse(shown(info.getWindow().getDecorView(), R.id.qy_zcd_gps));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theVehicleTrackIsDrawnColouredBySpeed() throws Exception {
        Config.QY_ZCD_GPS = true;
        // Order 22 is opened directly by id; its plate is the key sent to /gps/getTrack as
        // licensn.
        ZCDinfo_Aty info = open(ZCDinfo_Aty.class, new Intent(RuntimeEnvironment.getApplication(), ZCDinfo_Aty.class)
                .putExtra("id", "22"));
        waitUntil(() -> "蒙B13014".equals(text(info, R.id.ch)));
        click(info, R.id.qy_zcd_gps);
        ColourfulPolylineActivity track = follow(info, ColourfulPolylineActivity.class);
        waitUntil(() -> server.last("/gps/getTrack") != null);
        assertEquals("蒙B13014", server.last("/gps/getTrack").form.get("licensn"));
        View map = track.findViewById(R.id.map);
        Set<Integer> colours = new HashSet<>();
        // The map is laid out and drawn into a 400x400 bitmap on each retry until the first of the
        // three expected colours shows up, because the track arrives asynchronously; the other two
        // must then be present in the same pixels.
        waitUntil(() -> {
            map.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            map.layout(0, 0, 400, 400);
            Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            map.draw(new Canvas(picture));
            for (int x = 0; x < 400; x++) {
                for (int y = 0; y < 400; y++) {
                    colours.add(picture.getPixel(x, y));
                }
            }
            return colours.contains(Color.rgb(0x2E, 0x7D, 0x32));
        });
        assertTrue(colours.contains(Color.rgb(0xEF, 0x6C, 0x00)));
        assertTrue(colours.contains(Color.rgb(0xC6, 0x28, 0x28)));
    }

    @Test
    public void offlineOrdersAreSavedOnTheDeviceListedAndCommittedAfterARelogin() throws Exception {
        goOffline();
        ZCDGL_Aty list = open(ZCDGL_Aty.class);
        // Offline, the list offers the commit button and hides sorting.
        assertTrue(shown(list.getWindow().getDecorView(), R.id.commit_offline));
        assertFalse(shown(list.getWindow().getDecorView(), R.id.sortLayout));
        click(list, R.id.screen);
        ZCDLR_Aty lr = follow(list, ZCDLR_Aty.class);
        click(lr, R.id.save);
        assertEquals("请选择供应商", ShadowToast.getTextOfLatestToast());
        fill(lr);
        type(lr, R.id.sjxm, "周平");
        click(lr, R.id.save);
        assertEquals("已离线保存", ShadowToast.getTextOfLatestToast());
        // The first offline save starts the list again, while the test keeps entering a second
        // order on the same entry screen: plate "b5550" is listed as KB5550, upper-cased after the
        // K from fill.
        follow(lr, ZCDGL_Aty.class);
        type(lr, R.id.ch3, "b5550");
        type(lr, R.id.yfjz, "25.25");
        click(lr, R.id.save);
        back(list);
        assertEquals(2, count(list));
        assertEquals("2车", text(list, R.id.carnum));
        // The two offline orders weigh 36.5 + 25.25 = 61.75 tons, summed on the device with no
        // server involved.
        assertEquals("61.75吨", text(list, R.id.weight));
        assertEquals("车号:晋KA8866", cell(list, 0, R.id.ch));
        assertEquals("车号:晋KB5550", cell(list, 1, R.id.ch));

        click(list, R.id.commit_offline);
        // Committing while the server is still down shows the network error and keeps both local
        // orders.
        waitUntil(() -> list.getString(R.string.neterror).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, count(list));
        server.start(port);
        // A wrong password makes the re-login fail before anything is committed, so
        // /coaltrans/zcdSomeSave is never called.
        Config.U_PASS = "000000";
        click(list, R.id.commit_offline);
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.last("/coaltrans/zcdSomeSave"));
        Config.U_PASS = "123456";
        click(list, R.id.commit_offline);
        // With the right password, both orders are sent, the local list empties and the toast
        // counts 2. The stored rows gain the logged-in user's name and company id, which the
        // offline copies lacked.
        waitUntil(() -> count(list) == 0);
        assertEquals("成功提交2条", ShadowToast.getTextOfLatestToast());
        back(list);
        assertEquals("0车", text(list, R.id.carnum));
        JsonObject order = server.store.find("zcd", "vehicleNumber", "晋KA8866");
        assertEquals("102", order.get("supplierId").getAsString());
        assertEquals("平朔煤矿", order.get("supplierName").getAsString());
        assertEquals("焦煤", order.get("materielName").getAsString());
        assertEquals("36.5", order.get("jWeight").getAsString());
        assertEquals("周平", order.get("driverName").getAsString());
        assertEquals("管理员", order.get("inputUserName").getAsString());
        assertEquals("1", order.get("companyId").getAsString());
        assertEquals("25.25", server.store.find("zcd", "vehicleNumber", "晋KB5550").get("jWeight").getAsString());
    }
}
