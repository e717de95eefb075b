/*
 * Tests the four master-data kinds: customers, suppliers, materiels and car teams. Each has a list
 * screen, an add/edit screen, and a yard choice list. The tests run in Robolectric against the
 * test server, whose `server.store` tables both feed the screens and receive their saves. Each row
 * of `SCREENS` holds what one kind needs, so one loop covers all four. Screens load
 * asynchronously, so every check of loaded data first goes through `waitUntil`. Results between
 * screens are handed back by hand through `receiveResult`, using the intent that was peeked before
 * following the started screen, because Robolectric does not pass them on itself.
 */
package com.solririx.msy;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solririx.msy.Aty.ZCDLR_Aty;
import com.solririx.msy.Aty.base.activity.CarTeamAddAty;
import com.solririx.msy.Aty.base.activity.CarTeamListAty;
import com.solririx.msy.Aty.base.activity.CustomerAddAty;
import com.solririx.msy.Aty.base.activity.CustomerListAty;
import com.solririx.msy.Aty.base.activity.MaterielAddAty;
import com.solririx.msy.Aty.base.activity.MaterielListAty;
import com.solririx.msy.Aty.base.activity.MutiListActivity;
import com.solririx.msy.Aty.base.activity.SupplierAddAty;
import com.solririx.msy.Aty.base.activity.SupplierListAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Master data: the customer, supplier, materiel and car-team lists, their add/edit screens and the choice lists offering them. */
@RunWith(RobolectricTestRunner.class)
public class MasterDataTest extends MidAppTest {
    /** list screen, add screen, list path, held table, name key, title, the two held names. */
    private static final Object[][] SCREENS = {
            {CustomerListAty.class, CustomerAddAty.class, "/customer/list", "customers", "quancheng", "客户管理", "华能电厂", "大唐电厂"},
            {SupplierListAty.class, SupplierAddAty.class, "/supplier/list", "suppliers", "quancheng", "供应商管理", "大同煤矿", "平朔煤矿"},
            {MaterielListAty.class, MaterielAddAty.class, "/materiel/list", "materiels", "name", "物料管理", "动力煤", "焦煤"},
            {CarTeamListAty.class, CarTeamAddAty.class, "/carteam/list", "carteams", "name", "承运商管理", "顺达车队", "宏运车队"}};

    /**
     * Casts the class taken from a `SCREENS` row and returns only once exactly `rows` rows are
     * bound. Callers pass the held table size, so the whole first page has arrived before any
     * assertion.
     */
    @SuppressWarnings("unchecked")
    private Activity list(Object type, int rows) throws Exception {
        Activity list = open((Class<Activity>) type);
        waitUntil(() -> count(list) == rows);
        return list;
    }

    /** Opens the yard choice from an add screen, taps the yards at the given rows and hands the choice back. */
    private MutiListActivity chooseYards(Activity add, int... taps) throws Exception {
        click(add, R.id.selectBtn);
        // Peeked, not taken, before `follow`, because `receiveResult` needs this very request
        // intent to match the answer to its request.
        Intent asked = shadowOf(add).peekNextStartedActivityForResult().intent;
        MutiListActivity yards = follow(add, MutiListActivity.class);
        ListView choice = (ListView) yards.findViewById(R.id.list);
        // The list is filled asynchronously and offers two yards; tapping before the adapter holds
        // both would miss or fail.
        waitUntil(() -> choice.getAdapter() != null && choice.getCount() == 2);
        for (int i : taps) {
            // The position doubles as the item id. Each tap toggles that yard's check.
            choice.performItemClick(choice.getAdapter().getView(i, null, choice), i, i);
        }
        click(yards, R.id.confirm);
        // The add screen only learns the chosen yards when the choice screen's result intent is
        // delivered to it here.
        shadowOf(add).receiveResult(asked, Activity.RESULT_OK, shadowOf(yards).getResultIntent());
        return yards;
    }

    @Test
    public void theFourListsShowTheirRowsAndSearchByKeyword() throws Exception {
        for (Object[] s : SCREENS) {
            // The expected count is the held table's size, so the first page must show every held
            // row before the title and first name are checked.
            Activity list = list(s[0], server.store.table((String) s[3]).size());
            assertEquals(s[5], text(list, R.id.titleTv));
            assertEquals(s[6], cell(list, 0, R.id.nameValueTv));
            // An unfiltered load sends no `data` form field.
            assertNull(server.last((String) s[2]).form.get("data"));
            // Taking the first two characters of the second held name narrows the list to that one
            // row. The wait then needs both the keyword under the kind's name key in the sent form
            // and a one-row list.
            String keyword = ((String) s[7]).substring(0, 2);
            type(list, R.id.searchTv, keyword);
            click(list, R.id.search_btn);
            waitUntil(() -> sent((String) s[2]).has((String) s[4]) && count(list) == 1);
            assertEquals(keyword, sent((String) s[2]).get((String) s[4]).getAsString());
            assertEquals(s[7], cell(list, 0, R.id.nameValueTv));
        }
        // Held customers come back in store order, so the first shows the enabled state text and
        // the second the disabled one.
        Activity customers = list(CustomerListAty.class, 2);
        assertEquals("启用", cell(customers, 0, R.id.stateTv));
        assertEquals("禁用", cell(customers, 1, R.id.stateTv));
    }

    @Test
    public void pagesOf20AreAskedByPageAndAFailedPullKeepsTheRowsAndTheirPage() throws Exception {
        // Adds 25 copies of held row 701 with codes P0 to P24. With the 2 held rows that makes 27,
        // so the first page holds 20 and the second holds 7.
        for (int i = 0; i < 25; i++) {
            JsonObject row = held("customers", "id", "701").deepCopy();
            row.addProperty("code", "P" + i);
            server.store.insert("customers", row);
        }
        Activity list = list(CustomerListAty.class, 20);
        scrollToEnd(list);
        waitUntil(() -> count(list) == 27);
        assertEquals("2", server.last("/customer/list").form.get("page"));
        // The second page came back with 7 rows, fewer than 20. The following scroll therefore
        // sends no request, and the request count stays the same.
        int asked = server.requests.size();
        scrollToEnd(list);
        assertEquals(27, count(list));
        assertEquals(asked, server.requests.size());

        // A row whose `code` is an object rather than a string, put first, makes the pulled reply
        // fail to parse. The toast shows, the indicator stops, and the 27 rows stay.
        JsonObject unreadable = new JsonObject();
        unreadable.add("code", new JsonObject());
        server.store.table("customers").add(0, unreadable);
        pull(list);
        waitToast("数据解析异常");
        assertFalse(refreshing(list));
        // Once the bad row is removed, the next scroll asks for page 3, showing the failed pull
        // left the page at 2. Page 3 starts past row 40 of 27, so nothing is added.
        server.store.table("customers").remove(0);
        scrollToEnd(list);
        waitUntil(() -> "3".equals(server.last("/customer/list").form.get("page")) && count(list) == 27);

        // A pull that succeeds starts again from page 1 with 20 rows and drops the 7 later ones.
        pull(list);
        waitUntil(() -> !refreshing(list) && count(list) == 20);
        assertEquals("1", server.last("/customer/list").form.get("page"));
        assertEquals("20", server.last("/customer/list").form.get("rows"));
    }

    /**
     * For each kind, a new row named after the first held name plus a prefix, with code
     * `N-<table>`, is saved with the second yard. The yard button then shows that yard's name, and
     * the store row gets `hcid` 2.
     */
    @Test
    public void eachAddScreenSavesANewRowWithItsYardsAndTheListShowsIt() throws Exception {
        for (Object[] s : SCREENS) {
            int held = server.store.table((String) s[3]).size();
            Activity list = list(s[0], held);
            click(list, R.id.addBtn);
            Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
            @SuppressWarnings("unchecked")
            Activity add = follow(list, (Class<Activity>) s[1]);
            type(add, R.id.nameEt, "新" + s[6]);
            type(add, R.id.codeEt, "N-" + s[3]);
            chooseYards(add, 1);
            assertEquals("南站货场...", text(add, R.id.selectBtn));
            click(add, R.id.saveBtn);
            waitUntil(add::isFinishing);
            // Result code 100 is what the list answers to by reloading.
            assertEquals(100, shadowOf(add).getResultCode());
            JsonObject saved = held((String) s[3], "code", "N-" + s[3]);
            assertEquals("新" + s[6], str(saved, (String) s[4]));
            assertEquals("2", str(saved, "hcid"));
            shadowOf(list).receiveResult(asked, 100, null);
            waitUntil(() -> count(list) == held + 1);
            // The new row lands after the held ones, at position `held`.
            assertEquals("新" + s[6], cell(list, held, R.id.nameValueTv));
        }
    }

    /**
     * With `OFFLINE_LOGIN` on, tapping a row opens nothing; only once it is off does the edit open
     * for a result.
     */
    @Test
    public void anEditStartsFromItsYardsAndSavesUnderItsId() throws Exception {
        Activity list = list(CarTeamListAty.class, 2);
        Config.OFFLINE_LOGIN = true;
        row(rows(list), 0).performClick();
        assertNull(shadowOf(list).peekNextStartedActivity());
        Config.OFFLINE_LOGIN = false;
        row(rows(list), 0).performClick();
        Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
        CarTeamAddAty edit = follow(list, CarTeamAddAty.class);
        assertEquals("承运单位编辑", text(edit, R.id.titleTv));
        // The edit screen loads the held car team's yards asynchronously, and the button shows
        // them once they are checked.
        waitUntil(() -> "南站货场...".equals(text(edit, R.id.selectBtn)));

        // The second yard is already checked from the held row, so tapping the first adds to it.
        // The saved `hcid` becomes `"1,2"` while the button shows the first yard's name.
        MutiListActivity yards = chooseYards(edit, 0);
        ListView choice = (ListView) yards.findViewById(R.id.list);
        assertTrue(choice.isItemChecked(1));
        assertEquals("北站货场...", text(edit, R.id.selectBtn));
        type(edit, R.id.nameEt, "顺达物流");
        click(edit, R.id.save2Btn);
        waitUntil(edit::isFinishing);
        JsonObject saved = held("carteams", "id", "201");
        assertEquals("顺达物流", str(saved, "name"));
        assertEquals("1,2", str(saved, "hcid"));
        // The table still has 2 rows, so the edit replaced row 201 instead of adding a new one.
        assertEquals(2, server.store.table("carteams").size());
        shadowOf(list).receiveResult(asked, 100, null);
        waitUntil(() -> "顺达物流".equals(cell(list, 0, R.id.nameValueTv)));
    }

    @Test
    public void aSaveNeedsNameCodeAndYardsAndAHeldCodeIsRefused() throws Exception {
        CustomerAddAty add = open(CustomerAddAty.class);
        // Each missing field is refused in order (name, then code, then yards), each with its
        // toast shown before any request is sent.
        click(add, R.id.saveBtn);
        assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.nameEt, "国电电厂");
        click(add, R.id.saveBtn);
        assertEquals("编码不能为空！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.codeEt, "KH001");
        click(add, R.id.saveBtn);
        assertEquals("请选择数据下载货场！", ShadowToast.getTextOfLatestToast());
        chooseYards(add, 0);
        click(add, R.id.saveBtn);
        // `KH001` is already held, so only the server can refuse it. The screen stays open and the
        // table keeps its 2 rows.
        waitToast("编码已存在");
        assertFalse(add.isFinishing());
        assertEquals(2, server.store.table("customers").size());
    }

    @Test
    public void aSupplierAddedIsOfferedOnTheLoadingOrderEntry() throws Exception {
        SupplierAddAty add = open(SupplierAddAty.class);
        type(add, R.id.nameEt, "神华煤矿");
        type(add, R.id.codeEt, "GY004");
        chooseYards(add, 0);
        click(add, R.id.saveBtn);
        waitUntil(add::isFinishing);
        // The entry screen is opened after the save and fetches its supplier list then, so the new
        // supplier appears at position 4.
        ZCDLR_Aty entry = open(ZCDLR_Aty.class);
        pick(entry, R.id.xzgys, 4);
        assertEquals("神华煤矿", text(entry, R.id.xzgys));
    }
}
