/*
 * Robolectric tests for the transfer and sales lists, their tabs, paging and filters, the sale,
 * purchase and receipt screens, and the contract list with its totals. They build on
 * ShipmentTestBase: listed() waits for an exact adapter count, choose() retries a filter tap until
 * its popup shows, and held() reads back what the server stored. Request parameters are checked
 * through sent(), and screens opened from a list are entered with follow(). Several tests hand a
 * result code of 1 back to the list and expect it to reload.
 */
package com.solririx.msy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;
import com.solririx.msy.Aty.CGinfo_Aty;
import com.solririx.msy.Aty.DBGL_Aty;
import com.solririx.msy.Aty.DBinfo_Aty;
import com.solririx.msy.Aty.ImageActivity;
import com.solririx.msy.Aty.XSGL_Aty;
import com.solririx.msy.Aty.XSHT_Aty;
import com.solririx.msy.Aty.XSLRinfo_Aty;
import com.solririx.msy.Aty.XSinfo_Aty;
import com.solririx.msy.map.demo.overlay.ColourfulPolylineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transfers, sales with their receipts and photos, a purchase, and the contracts. */
@RunWith(RobolectricTestRunner.class)
public class TransferSaleTest extends ShipmentTestBase {

    @Test
    public void transfersListByTabAndOneOpensItsDetail() throws Exception {
        // The default tab lists 2 rows, and the header sums them as a count of vehicles and a
        // total weight.
        DBGL_Aty screen = open(DBGL_Aty.class);
        RecyclerView list = listed(screen, 2);
        assertEquals("2车", text(screen, R.id.carnum));
        assertEquals("60吨", text(screen, R.id.weight));
        assertEquals("蒙A40004", rowText(list, 0, R.id.ch));
        // The inbound tab sends rkType 2 and hides the arrival status filter; the overdue tab
        // lists a single row.
        click(screen, R.id.db_ruku);
        list = listed(screen, 1);
        assertEquals("2", sent("/coaltrans/zcd").get("rkType").getAsString());
        assertFalse(shown(screen.getWindow().getDecorView(), R.id.dhzt));
        assertEquals("蒙B60006", rowText(list, 0, R.id.ch));
        click(screen, R.id.db_chaoshi);
        list = listed(screen, 1);
        assertEquals("超时未到", rowText(list, 0, R.id.zt));
        row(list, 0).performClick();
        DBinfo_Aty info = follow(screen, DBinfo_Aty.class);
        // The detail fills in after its own request returns, so the plate is awaited before the
        // other fields are read.
        waitUntil(() -> text(info, R.id.ch).equals("蒙A40004"));
        assertEquals("北站货场", text(info, R.id.gys));
        assertEquals("南站货场", text(info, R.id.shdd));
        assertEquals("华能集团", text(info, R.id.shdw));
        assertEquals("调往南站", text(info, R.id.bz));
    }

    @Test
    public void transfersPageAndFilterByYardAndTheOverdueStatus() throws Exception {
        // Twenty-one copies of row 4 join the 2 stored transfers, 23 in all: a first page of 20
        // and a second of 3.
        addLike("4", 21);
        DBGL_Aty screen = open(DBGL_Aty.class);
        // Binding row 19, the last row of the first page, is enough to make the list ask for the
        // next page. The page size goes out as datacount, not rows.
        row(listed(screen, 20), 19);
        listed(screen, 23);
        assertEquals("20", sent("/coaltrans/zcd").get("datacount").getAsString());
        choose(screen, R.id.fhd, 2);
        assertEquals("晋A50005", rowText(listed(screen, 1), 0, R.id.ch));
        // Picking yard position 0 clears that filter and brings back a first page of 20.
        choose(screen, R.id.fhd, 0);
        listed(screen, 20);
        // Status position 3 sends outTimeFlag "1", which leaves only the overdue transfer.
        choose(screen, R.id.dhzt, 3);
        RecyclerView list = listed(screen, 1);
        assertEquals("1", sent("/coaltrans/zcd").get("outTimeFlag").getAsString());
        assertEquals("蒙A40004", rowText(list, 0, R.id.ch));
    }

    @Test
    public void aSaleShowsItsPhotosFullScreenAndItsTrack() throws Exception {
        // The GPS flag is set before the screen opens so the track button is enabled.
        Config.QY_XS_GPS = true;
        XSGL_Aty screen = open(XSGL_Aty.class);
        RecyclerView list = listed(screen, 3);
        assertEquals("3车", text(screen, R.id.carnum));
        assertEquals("31.2吨", text(screen, R.id.weight));
        assertEquals("90.5吨", text(screen, R.id.weightt));
        // Row 1 opens the sale whose track button passes its plate to the map screen.
        row(list, 1).performClick();
        XSinfo_Aty info = follow(screen, XSinfo_Aty.class);
        waitUntil(() -> text(info, R.id.ch).equals("蒙A70007"));
        assertEquals("华能电厂", text(info, R.id.shdd));
        click(info, R.id.qy_xs_gps);
        Intent track = shadowOf(info).getNextStartedActivity();
        assertEquals(ColourfulPolylineActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("蒙A70007", track.getStringExtra("licensn"));

        LinearLayout photos = (LinearLayout) info.findViewById(R.id.fileLayout);
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(1).performClick();
        ImageActivity image = follow(info, ImageActivity.class);
        String path = held("蒙A70007").get("vid_pic2").getAsString();
        // The full-screen path is the server address joined to the stored vid_pic2 value.
        assertEquals(server.address() + path, image.getIntent().getStringExtra("path"));
        ImageView shown = (ImageView) image.findViewById(R.id.image);
        // Waits until the decoded image replaces the placeholder, told apart by its 4:3 shape.
        waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && isPhoto(((BitmapDrawable) shown.getDrawable()).getBitmap()));
    }

    @Test
    public void aSalesReceiptOnTheInboundTabIsSavedAndTheListReloads() throws Exception {
        XSGL_Aty screen = open(XSGL_Aty.class);
        listed(screen, 3);
        // The inbound tab holds 2 of the 3 sales; the first opens the receipt form for a result.
        click(screen, R.id.db_ruku);
        row(listed(screen, 2), 0).performClick();
        Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
        XSLRinfo_Aty receipt = follow(screen, XSLRinfo_Aty.class);
        waitUntil(() -> text(receipt, R.id.ch).equals("蒙A90009"));
        click(receipt, R.id.save);
        // Saving without a receipt time is stopped with a toast before anything is sent.
        assertEquals("请选择收货时间", ShadowToast.getTextOfLatestToast());
        click(receipt, R.id.datepick);
        chooseDate(2024, 5, 8);
        click(receipt, R.id.timepick);
        chooseTime(10, 5);
        type(receipt, R.id.shjz, "28.8");
        type(receipt, R.id.kouzhong, "0.2");
        click(receipt, R.id.save);
        waitUntil(receipt::isFinishing);
        assertEquals(1, shadowOf(receipt).getResultCode());
        // The chosen 2024-5-8 10:05 is stored as 2024-05-08 10:05:00, the typed weight becomes
        // rcJweight, and daohuoFlag becomes "1".
        assertEquals("2024-05-08 10:05:00", held("蒙A90009").get("ruChangDate").getAsString());
        assertEquals("28.8", held("蒙A90009").get("rcJweight").getAsString());
        assertEquals("1", held("蒙A90009").get("daohuoFlag").getAsString());

        // After code 1 comes back, the reload leaves one inbound row, so the saved sale is no
        // longer listed there.
        shadowOf(screen).receiveResult(asked, 1, null);
        assertEquals("车号:蒙A70007", rowText(listed(screen, 1), 0, R.id.ch));
    }

    @Test
    public void salesFilterByCustomerThenItsPlaceAndShowTheOverdue() throws Exception {
        XSGL_Aty screen = open(XSGL_Aty.class);
        listed(screen, 3);
        // The place filter refuses to open until a customer is picked. Picking customer 1 narrows
        // the list to 2 rows, and place 1 narrows it to 1.
        click(screen, R.id.shd);
        assertEquals("请先选择客户", ShadowToast.getTextOfLatestToast());
        choose(screen, R.id.fhd, 1);
        listed(screen, 2);
        choose(screen, R.id.shd, 1);
        assertEquals("华能一号煤场", text(screen, R.id.shd_text));
        assertEquals("车号:蒙A70007", rowText(listed(screen, 1), 0, R.id.ch));
        click(screen, R.id.db_chaoshi);
        RecyclerView list = listed(screen, 1);
        // The overdue tab sends the current time as a non-empty currentTime.
        assertFalse(sent("/coaltrans/zcd").get("currentTime").getAsString().isEmpty());
        assertEquals("超时未到", rowText(list, 0, R.id.zt));
    }

    @Test
    public void aPurchaseShowsItsPhotosAndItsTrack() throws Exception {
        Config.QY_CG_GPS = true;
        // The purchase screen loads the row whose id comes from the intent extra.
        CGinfo_Aty info = open(CGinfo_Aty.class,
                new Intent(RuntimeEnvironment.getApplication(), CGinfo_Aty.class).putExtra("id", "10"));
        waitUntil(() -> text(info, R.id.ch).equals("蒙A11010"));
        assertEquals("大同煤矿", text(info, R.id.gys));
        assertEquals("华能集团", text(info, R.id.shdw));
        LinearLayout photos = (LinearLayout) info.findViewById(R.id.fileLayout);
        assertEquals(3, photos.getChildCount());
        // Tapping the third photo starts a screen whose path is the server address joined to
        // vid_pic3.
        photos.getChildAt(2).performClick();
        assertEquals(server.address() + held("蒙A11010").get("vid_pic3").getAsString(),
                shadowOf(info).getNextStartedActivity().getStringExtra("path"));
        click(info, R.id.qy_cg_gps);
        assertEquals("蒙A11010", shadowOf(info).getNextStartedActivity().getStringExtra("licensn"));
    }

    @Test
    public void contractsShowTheirTotalsFirstThenEachWithItsChart() throws Exception {
        // Type "1" shows sales contracts. The adapter's first item is the totals row, so 3 items
        // means 2 contracts.
        XSHT_Aty sales = open(XSHT_Aty.class,
                new Intent(RuntimeEnvironment.getApplication(), XSHT_Aty.class).putExtra("type", "1"));
        assertEquals("销售合同", text(sales, R.id.title));
        ListView list = (ListView) sales.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        View totals = list.getAdapter().getView(0, null, list);
        assertEquals("1500", textIn(totals, R.id.total_htds_text));
        assertEquals("420.5", textIn(totals, R.id.total_ymds_text));
        assertEquals("62060", textIn(totals, R.id.total_ye_text));
        // The remaining total, 1079.5, equals 1500 minus 420.5.
        assertEquals("1079.5", textIn(totals, R.id.total_yd_text));
        assertFalse(shown(totals, R.id.hideblock));
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("XS-2024-001", textIn(first, R.id.htbh_text));
        assertEquals("华能集团", textIn(first, R.id.xf_text));
        assertEquals("44000", textIn(first, R.id.ye_text));
        assertEquals("700", textIn(first, R.id.yd_text));
        // Sales rows hide the supplier field and each carries its own pie chart.
        assertFalse(shown(first, R.id.gf));
        assertFalse(shown(first, R.id.total_ymds));
        assertTrue(first.findViewById(R.id.piechart) instanceof PieChart);

        // A copy of contract 3 with 10348000 tons is added; the other contract makes up the 2000
        // that brings the total to 10350000.
        JsonObject big = server.store.find("contracts", "id", "3").deepCopy();
        big.addProperty("ctt_dun", "10348000");
        big.addProperty("transrec_money_sum", "4838710.63");
        server.store.insert("contracts", big);
        XSHT_Aty purchases = open(XSHT_Aty.class,
                new Intent(RuntimeEnvironment.getApplication(), XSHT_Aty.class).putExtra("type", "0"));
        assertEquals("采购合同", text(purchases, R.id.title));
        ListView bought = (ListView) purchases.findViewById(R.id.list);
        waitUntil(() -> bought.getAdapter().getCount() == 3);
        View sums = bought.getAdapter().getView(0, null, bought);
        assertEquals("10350000", textIn(sums, R.id.total_htds_text));//summed exactly, shown plain
        // 4838710.63 plus the remaining 368000 gives 5206710.63, kept to the cent.
        assertEquals("5206710.63", textIn(sums, R.id.total_yfsje_text));
        View contract = bought.getAdapter().getView(1, null, bought);
        assertEquals("大同煤矿", textIn(contract, R.id.gf_text));
        // A negative balance is shown with its sign, not clamped to zero.
        assertEquals("-68000", textIn(contract, R.id.ye_text));
    }

    /** The stored photos are 4:3 (the placeholders are square). */
    private static boolean isPhoto(Bitmap b) {
        // Cross-multiplies to avoid division: 800x600 gives 2400 = 2400 and passes, while a
        // 100x100 square gives 300 against 400 and fails.
        return b.getWidth() * 3 == b.getHeight() * 4;
    }

    /**
     * Reads from a row view built by getView rather than from an activity's layout.
     */
    private static String textIn(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
