/*
 * Robolectric tests drive the price adjustment list, its filter dialog and the adjustment screen
 * against the stub server, and read both its stored rows and the requests it recorded. Each test
 * first waits for the exact row count the stub store yields, because rows load asynchronously. The
 * first test goes from a refused tap, through filtering and a submitted adjustment, to the
 * reloaded list and history. The others cover paging with pull-to-refresh, and a refusal from the
 * server.
 */
package com.solririx.msy;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.solririx.msy.Aty.adjustPrice.view.Activity;
import com.solririx.msy.Aty.adjustPrice.view.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Price adjustment (汽运调价): the Retrofit list, its filter dialog and the adjustment screen. */
@RunWith(RobolectricTestRunner.class)
public class PriceAdjustTest extends MidAppTest {

    /**
     * Opens the list for price type "0" and blocks in waitUntil until the adapter count equals
     * rows, so callers must pass the exact count the store will return.
     */
    private Activity list(int rows) throws Exception {
        Activity list = open(Activity.class, new Intent(RuntimeEnvironment.getApplication(), Activity.class)
                .putExtra("priceType", "0").putExtra("title", "采购汽运调价"));
        waitUntil(() -> count(list) == rows);
        return list;
    }

    @Test
    public void anExecutingPriceIsAdjustedAndTheListReloads() throws Exception {
        Activity list = list(3);
        assertEquals("采购汽运调价", text(list, R.id.title));
        // The first row is not in the executing status, so tapping it only raises a toast and
        // queues no activity.
        assertEquals("执行完毕", cell(list, 0, R.id.strStatus));
        row(rows(list), 0).performClick();
        assertEquals("只有执行中运价可以调价", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).peekNextStartedActivity());

        // Status popup position 1 plus a typed shipper name form the filter sent on commit.
        click(list, R.id.screen);
        Dialog screen = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.status).performClick();
        pickPopup(1);
        ((EditText) screen.findViewById(R.id.fahuoName)).setText("大同");
        screen.findViewById(R.id.btn_commit).performClick();
        // Waits on both the sent field and the narrowed count, since an earlier list request could
        // otherwise satisfy last() before the filtered reload lands.
        waitUntil(() -> "大同".equals(server.last("/tranprice/list").form.get("fahuoName")) && count(list) == 1);
        StubServer.Request asked = server.last("/tranprice/list");
        // Position 1 is sent as status "0", and a filter left unset is omitted from the form
        // rather than sent empty.
        assertEquals("0", asked.form.get("status"));
        assertFalse(asked.form.containsKey("checkFlag"));

        row(rows(list), 0).performClick();
        // Peeked, not taken, so follow() can still open it and the same intent can carry the
        // result back later.
        Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
        DetailActivity detail = follow(list, DetailActivity.class);
        assertEquals("大同煤矿", text(detail, R.id.fahuoName));
        assertEquals("百分比或千分比", text(detail, R.id.strYfLuhaoType));
        click(detail, R.id.commit);
        // Validation checks the price first; with all five numbers typed, the next complaint is
        // the missing execution date.
        assertEquals("请填写运价", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.yj, "35");
        type(detail, R.id.lhbz, "2.5");
        type(detail, R.id.kkbz_e, "90");
        type(detail, R.id.xxf, "6");
        type(detail, R.id.sl, "9");
        click(detail, R.id.commit);
        assertEquals("请选择执行日期", ShadowToast.getTextOfLatestToast());
        pick(detail, R.id.lhlx, 1);
        pick(detail, R.id.hs, 1);
        click(detail, R.id.zxrq);
        chooseDate(2024, 5, 1);
        chooseTime(8, 0);
        // chooseDate(2024, 5, 1) and chooseTime(8, 0) show as zero-padded 2024-05-01 08:00:00 with
        // seconds, so the month is passed one-based.
        assertEquals("2024-05-01 08:00:00", text(detail, R.id.zxrq));
        click(detail, R.id.commit);
        waitUntil(detail::isFinishing);
        assertEquals(1, shadowOf(detail).getResultCode());

        // The new row is found by its price 35; picker position 1 for each of the two pickers is
        // stored as "1".
        JsonObject next = held("yunjia", "currPrice", "35");
        assertEquals("2024-05-01 08:00:00", str(next, "useDate"));
        assertEquals("1", str(next, "yfLuhaoType"));
        assertEquals("1", str(next, "hanshuiFlag"));
        assertEquals("9", str(next, "shuilv"));
        // The previous price row (id 1) gets an endDate equal to the new row's useDate.
        assertEquals("2024-05-01 08:00:00", str(held("yunjia", "id", "1"), "endDate"));
        // Replaying result code 1 is what makes the list reload, after which the first row shows
        // the new price.
        shadowOf(list).receiveResult(started, 1, null);
        waitUntil(() -> count(list) == 1 && "35".equals(cell(list, 0, R.id.currPrice)));
        row(rows(list), 0).performClick();
        DetailActivity again = follow(list, DetailActivity.class);
        // The reopened screen loads its current and previous prices asynchronously, so both fields
        // are awaited together.
        waitUntil(() -> "35".equals(text(again, R.id.current_currPrice)) && "32.5".equals(text(again, R.id.history_currPrice)));
        assertEquals("含税", text(again, R.id.current_strHanshuiFlag));
        assertEquals("2024-01-01 08:00:00", text(again, R.id.history_useDate));
    }

    @Test
    public void pagesOf20GoByPageNoAndAPullReloadsTheFirst() throws Exception {
        // Twenty-five copies of row 1 join the three already stored, 28 in all.
        for (int i = 0; i < 25; i++) {
            server.store.insert("yunjia", held("yunjia", "id", "1").deepCopy());
        }
        Activity list = list(20);
        // Scrolling to the end fetches page 2, which adds the remaining 8 rows: 20 + 8 = 28.
        scrollToEnd(list);
        waitUntil(() -> count(list) == 28);
        assertEquals("2", server.last("/tranprice/list").form.get("pageNo"));
        assertEquals("20", server.last("/tranprice/list").form.get("rows"));
        // With fewer than 20 rows on the last page, a further scroll sends no request, so the
        // request count stays the same.
        int asked = server.requests.size();
        scrollToEnd(list);
        assertEquals(28, count(list));
        assertEquals(asked, server.requests.size());

        // A pull asks for page 1 again and replaces the list with 20 rows instead of appending to
        // the 28.
        server.store.insert("yunjia", held("yunjia", "id", "2").deepCopy());
        pull(list);
        waitUntil(() -> !refreshing(list) && "1".equals(server.last("/tranprice/list").form.get("pageNo")));
        waitUntil(() -> count(list) == 20 && "平朔煤矿".equals(cell(list, 0, R.id.mc)));
    }

    /**
     * Id 999 matches no stored price, so the server refuses. The screen shows its message and does
     * not finish. The two pickers are left unset here and the request still goes out.
     */
    @Test
    public void anAdjustmentTheServerRefusesShowsItsMessageAndStays() throws Exception {
        DetailActivity detail = open(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("id", "999"));
        for (int id : new int[]{R.id.yj, R.id.lhbz, R.id.kkbz_e, R.id.xxf, R.id.sl}) {
            type(detail, id, "1");
        }
        click(detail, R.id.zxrq);
        chooseDate(2024, 5, 1);
        chooseTime(8, 0);
        click(detail, R.id.commit);
        waitToast("运价不存在");
        assertFalse(detail.isFinishing());
    }
}
