/*
 * Robolectric tests for the main screen reached after an admin login: the yard and plan lists
 * behind the loading and purchase entries, the report page, the message and contacts tabs, the
 * defaults and field-set settings, network settings, logout, the update check and the copy form.
 * main() logs in and returns the main screen. The other helpers read a list's size and row texts,
 * and check which screen a tapped row starts. Several tests add copies to the stub store's tables
 * first so the lists need a second page.
 */
package com.solririx.msy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solririx.msy.Aty.BaobiaoWebView;
import com.solririx.msy.Aty.BaseActivity;
import com.solririx.msy.Aty.CopyFormAty;
import com.solririx.msy.Aty.CopyFormInnerAty;
import com.solririx.msy.Aty.HCGL_Aty;
import com.solririx.msy.Aty.LoginActivity;
import com.solririx.msy.Aty.MkmzSetActivity;
import com.solririx.msy.Aty.NetSetActivity;
import com.solririx.msy.Aty.PCDGL_Aty;
import com.solririx.msy.Aty.PLAN_Aty;
import com.solririx.msy.Aty.ReportList_Aty;
import com.solririx.msy.Aty.ZCDFieldset_activity;
import com.solririx.msy.Aty.ZCDGL_Aty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs and the work, report and settings entries reached from them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
    /**
     * Kept in a field so the logout test can restart the same login screen and read what it still
     * shows.
     */
    private ActivityController<LoginActivity> login;

    /** Logs in as admin (full menu) and returns the main screen; the login screen stays below it. */
    private BaseActivity main() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.username, "admin");
        type(login.get(), R.id.password, "123456");
        click(login.get(), R.id.login);
        waitUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        BaseActivity main = follow(login.get(), BaseActivity.class);
        // Pauses and stops the login screen, as a screen covered by the main screen would be.
        login.pause().stop();
        return main;
    }

    /**
     * Reads the size from the list's adapter, which can count rows that are not laid out on
     * screen.
     */
    private static int count(Activity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    private static String rowText(Activity a, int listId, int position, int textId) {
        return ((TextView) row((RecyclerView) a.findViewById(listId), position).findViewById(textId)).getText().toString();
    }

    /**
     * Taps the row and returns the next screen it started, taking it from the started-screen
     * queue.
     */
    private static Intent tapRow(Activity a, int listId, int position) {
        row((RecyclerView) a.findViewById(listId), position).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void loadingOrdersGoThroughTheYardsPlansByStatus() throws Exception {
        BaseActivity main = main();
        click(main, R.id.coal_qy_zcd);
        HCGL_Aty yards = follow(main, HCGL_Aty.class);
        // The loading entry lists two yards. Tapping row 1 starts the loading orders at once and
        // stores that yard's code.
        waitUntil(() -> count(yards, R.id.hcList) == 2);
        assertEquals("送货地列表", text(yards, R.id.tv_name));

        assertStarted(ZCDGL_Aty.class, tapRow(yards, R.id.hcList, 1));
        assertEquals("HC02", Config.HCID);
        // Row 0 stores the yard's name and id and opens its plans instead.
        row((RecyclerView) yards.findViewById(R.id.hcList), 0).performClick();
        assertEquals("北站货场", Config.HCNAME);
        assertEquals("1", Config.YARDID);
        // Twenty copies plus the stored plan make 21 plans, which is one full page of 20 and one
        // more.
        for (int i = 0; i < 20; i++) {//21 plans awaiting dispatch: two pages
            server.store.insert("plans", server.store.find("plans", "planCode", "JH2024001").deepCopy());
        }
        PLAN_Aty plans = follow(yards, PLAN_Aty.class);
        waitUntil(() -> count(plans, R.id.list) == 20);
        assertEquals("JH2024001", rowText(plans, R.id.list, 0, R.id.mc));//laid out to its end, the list asks for the next page
        waitUntil(() -> count(plans, R.id.list) == 21 && "JH2024001".equals(cell(plans, 20, R.id.mc)));
        assertEquals("20", sent("/appPlan/getPlanInfo").get("datacount").getAsString());
        // The loading entry asks for plan type 1, sent as a form field.
        assertEquals("1", server.last("/appPlan/getPlanInfo").form.get("planType"));

        // The in-progress tab lists only JH2024002, and tapping it passes the plan code to the
        // loading orders as planId.
        click(plans, R.id.rl_zxz);
        waitUntil(() -> count(plans, R.id.list) == 1 && "JH2024002".equals(rowText(plans, R.id.list, 0, R.id.mc)));
        assertEquals("执行中", rowText(plans, R.id.list, 0, R.id.jszt));
        Intent order = tapRow(plans, R.id.list, 0);
        assertStarted(ZCDGL_Aty.class, order);
        assertEquals("JH2024002", order.getStringExtra("planId"));
    }

    @Test
    public void purchasesGoToTheDispatchOrdersWithThePlanChosen() throws Exception {
        BaseActivity main = main();
        click(main, R.id.coal_qy_cg);
        HCGL_Aty yards = follow(main, HCGL_Aty.class);
        waitUntil(() -> count(yards, R.id.hcList) == 2);
        // Under purchases, yard row 1 starts the dispatch orders without any planId.
        Intent noPlan = tapRow(yards, R.id.hcList, 1);
        assertStarted(PCDGL_Aty.class, noPlan);
        assertFalse(noPlan.hasExtra("planId"));

        row((RecyclerView) yards.findViewById(R.id.hcList), 0).performClick();
        PLAN_Aty plans = follow(yards, PLAN_Aty.class);
        waitUntil(() -> count(plans, R.id.list) == 1);
        assertEquals("JH2024003", rowText(plans, R.id.list, 0, R.id.mc));
        // The fhd tab asks for plan type 0 with planStatus 3. Its plan passes its code, material,
        // price, customer and end date to the dispatch orders.
        click(plans, R.id.fhd);
        waitUntil(() -> count(plans, R.id.list) == 1 && "JH2023015".equals(rowText(plans, R.id.list, 0, R.id.mc)));
        assertEquals("0", server.last("/appPlan/getPlanInfo").form.get("planType"));
        assertEquals("3", server.last("/appPlan/getPlanInfo").form.get("planStatus"));
        Intent order = tapRow(plans, R.id.list, 0);
        assertStarted(PCDGL_Aty.class, order);
        assertEquals("JH2023015", order.getStringExtra("planId"));
        assertEquals("301", order.getStringExtra("materielId"));
        assertEquals("498", order.getStringExtra("coalPrice"));
        assertEquals("大唐电厂", order.getStringExtra("mtCustomerName"));
        assertEquals("2023-12-31", order.getStringExtra("planEndDate"));
    }

    @Test
    public void theYardsComeTwentyAtATimeAndAPageThatCannotBeReadKeepsTheList() throws Exception {
        // Twenty copies of HC01 make 22 yards, one page of 20 and a second of two.
        for (int i = 0; i < 20; i++) {//22 yards: two pages
            server.store.insert("yards", server.store.find("yards", "code", "HC01").deepCopy());
        }
        HCGL_Aty online = open(HCGL_Aty.class);
        waitUntil(() -> count(online, R.id.hcList) == 20);
        row((RecyclerView) online.findViewById(R.id.hcList), 0);//laid out to its end, the list asks for the next page
        waitUntil(() -> count(online, R.id.hcList) == 22);
        assertEquals("20", sent("/yard/getYardList").get("datacount").getAsString());
        // Once both pages have loaded, an offline open lists all 22 yards without a request.
        Config.OFFLINE_LOGIN = true;//both pages are kept for offline use
        assertEquals(22, count(open(HCGL_Aty.class), R.id.hcList));

        Config.OFFLINE_LOGIN = false;
        // Dropping planStatus from the last yard makes the second page unreadable. The screen
        // shows the network-error toast and keeps its first 20 rows.
        server.store.table("yards").get(21).remove("planStatus");//the second page can't be read
        HCGL_Aty again = open(HCGL_Aty.class);
        waitUntil(() -> count(again, R.id.hcList) == 20);
        row((RecyclerView) again.findViewById(R.id.hcList), 0);
        waitUntil(() -> again.getString(R.string.neterror).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, count(again, R.id.hcList));
    }

    @Test
    public void withTheServerDownTheYardsKeptOnlineAreListedOffline() throws Exception {
        // clickType 1 is sent on every open so all three screens list the same yards.
        Intent loading = new Intent(RuntimeEnvironment.getApplication(), HCGL_Aty.class).putExtra("clickType", 1);
        HCGL_Aty online = open(HCGL_Aty.class, loading);
        waitUntil(() -> count(online, R.id.hcList) == 2);
        server.stop();
        // With the server stopped and the login online, the list stays empty and the network-error
        // toast shows.
        HCGL_Aty failed = open(HCGL_Aty.class, loading);
        waitUntil(() -> online.getString(R.string.neterror).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(failed, R.id.hcList));

        // Offline, the two yards kept from the online load are listed. Tapping one still starts
        // the loading orders and stores its code.
        Config.OFFLINE_LOGIN = true;
        HCGL_Aty offline = open(HCGL_Aty.class, loading);
        assertEquals(2, count(offline, R.id.hcList));
        assertEquals("南站货场", rowText(offline, R.id.hcList, 1, R.id.tv_list_item));
        assertStarted(ZCDGL_Aty.class, tapRow(offline, R.id.hcList, 1));
        assertEquals("HC02", Config.HCID);
    }

    @Test
    public void aReportOpensItsPageAndTheOtherTabsShowTheirLists() throws Exception {
        BaseActivity main = main();
        click(main, R.id.report_hc);
        ReportList_Aty reports = follow(main, ReportList_Aty.class);
        assertEquals("货场报表", text(reports, R.id.title));
        waitUntil(() -> count(reports, R.id.list) == 2);
        assertEquals("货场库存", rowText(reports, R.id.list, 1, R.id.name));
        row((RecyclerView) reports.findViewById(R.id.list), 1).performClick();
        BaobiaoWebView page = follow(reports, BaobiaoWebView.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The report row loads its page from the server's /baobiao/page/2 address. The test
        // fetches that URL too, to check the page content the server serves.
        assertEquals(server.address() + "/baobiao/page/2", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<td>焦煤</td>"));
        }

        View tabs = main.findViewById(R.id.fragment_content);
        // The message tab shows its list only after it is tapped, and the contacts tab hides it
        // again. The contacts list is empty.
        assertFalse(shown(tabs, R.id.messageList));
        click(main, R.id.message);
        assertTrue(shown(tabs, R.id.messageList));
        click(main, R.id.contacts);
        assertTrue(shown(tabs, R.id.contactsList));
        assertFalse(shown(tabs, R.id.messageList));
        assertEquals(0, count(main, R.id.contactsList));
    }

    @Test
    public void defaultsAndHiddenFieldsAreSavedAndCheckedAgainstEachOther() throws Exception {
        BaseActivity main = main();
        // The defaults are saved under this yard, which is why the preference file named HC01 is
        // read at the end.
        Config.HCID = "HC01";
        Config.YARDID = "1";
        click(main, R.id.my);
        click(main, R.id.mkmzset);
        MkmzSetActivity mkmz = follow(main, MkmzSetActivity.class);
        int[] spinners = {R.id.mk, R.id.mz, R.id.shdd, R.id.ch1, R.id.ch2, R.id.cdmc, R.id.shdw};
        for (int id : spinners) {
            // Picks entry 2 in each of the seven spinners, then saves them as the defaults.
            pick(mkmz, id, 2);
        }
        click(mkmz, R.id.savedefault);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // Reopening the defaults screen shows the saved choices again.
        click(main, R.id.mkmzset);
        MkmzSetActivity again = follow(main, MkmzSetActivity.class);
        waitUntil(() -> "平朔煤矿".equals(text(again, R.id.mk)));
        assertEquals("南站货场", text(again, R.id.shdd));
        assertEquals("大唐集团", text(again, R.id.shdw));

        click(main, R.id.fieldSet);
        ZCDFieldset_activity fields = follow(main, ZCDFieldset_activity.class);
        // Hides the mine and customer fields. Reopening shows just those two boxes ticked.
        click(fields, R.id.mkmcLayout);
        click(fields, R.id.khmcLayout);
        click(fields, R.id.save);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        click(main, R.id.fieldSet);
        ZCDFieldset_activity reopened = follow(main, ZCDFieldset_activity.class);
        assertTrue(((CheckBox) reopened.findViewById(R.id.mkmc)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.khmc)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.mzxz)).isChecked());

        // Clearing the mine default while the mine field is hidden is refused, and the saved mine
        // default stays 102.
        pick(again, R.id.mk, 0);
        click(again, R.id.savedefault);
        assertEquals("请先取消煤矿隐藏再取消默认", ShadowToast.getTextOfLatestToast());
        assertEquals("102", RuntimeEnvironment.getApplication().getSharedPreferences("HC01", 0).getString("default_mk", null));
    }

    @Test
    public void netSettingsAndLogoutGoBackToTheLoginScreen() throws Exception {
        BaseActivity main = main();
        click(main, R.id.my);
        click(main, R.id.netset);
        NetSetActivity net = follow(main, NetSetActivity.class);
        assertEquals(server.address(), text(net, R.id.netaddress));
        type(net, R.id.qiyebianma, "QY001");
        // Saving the network settings finishes the main screen, returns to login and keeps the
        // enterprise code in the PREFS file.
        click(net, R.id.setting);
        assertTrue(main.isFinishing());
        follow(net, LoginActivity.class);
        assertEquals("QY001", RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFS, 0).getString("qiye_bianma", null));
        NetSetActivity reopened = open(NetSetActivity.class);
        assertEquals("QY001", text(reopened, R.id.qiyebianma));
        assertEquals(server.address(), text(reopened, R.id.netaddress));

        BaseActivity second = main();
        click(second, R.id.my);
        // Logout finishes the main screen and empties U_ID. The restarted login still shows the
        // user name but an empty password.
        click(second, R.id.loginout);
        assertTrue(second.isFinishing());
        assertEquals("", Config.U_ID);
        login.restart().resume();
        assertEquals("admin", text(login.get(), R.id.username));
        assertEquals("", text(login.get(), R.id.password));
    }

    @Test
    public void theUpdateCheckOffersANewerVersionAndOtherwiseSaysSo() throws Exception {
        BaseActivity main = main();
        // The check runs after login. The wait skips the login's progress dialog, which is also an
        // AlertDialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));//not the login's progress
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
        assertEquals("新增报表查看;修正装车单保存", shadowOf(offer).getMessage().toString());
        // Accepting the offer writes update.apk into the app's external files directory and starts
        // an ACTION_VIEW for it with the package-archive type.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "update.apk");
        assertEquals("煤运管理 1.1 安装包", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        // Removes version 2 while holding the store's monitor, so any other code that locks the
        // store waits. The manual check then reports that the app is up to date.
        synchronized (server.store) {
            JsonObject v2 = server.store.find("versions", "versionCode", "2");
            server.store.table("versions").remove(v2);
        }
        click(main, R.id.my);
        click(main, R.id.checkupdate);
        waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCopyFormRowOpensItsInnerForm() {
        // Row 0's clickitem view, not the row itself, is what opens the inner form.
        CopyFormAty copy = open(CopyFormAty.class);
        row((RecyclerView) copy.findViewById(R.id.recyclerview), 0).findViewById(R.id.clickitem).performClick();
        follow(copy, CopyFormInnerAty.class);
    }
}
