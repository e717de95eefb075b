package com.solririx.msy;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: a fresh stand-in server on a free port that the app's
 * server_address setting points at, a clean Config, and helpers to drive screens as a user does.
 */
public abstract class AppTestBase {
    protected StubServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.start(0);
        ParentActivity.activityList.clear();
        Config.U_ID = Config.U_CODE = Config.U_PASS = Config.U_NAME = Config.COMPANYID = Config.DATABASENAME = "";
        Config.U_Menu = "[]";
        Config.HCID = Config.HCNAME = Config.YARDID = "";
        Config.OFFLINE_LOGIN = Config.QY_CG_GPS = Config.QY_XS_GPS = Config.QY_ZCD_GPS = false;
        Config.SERVER_ADDRESS = server.address();
        //FileProvider keeps the roots it found first; each test has other app directories
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        pointAt(server);
    }

    /** Points the app's settings at the stand-in server: server_address, and the update check's URL. */
    static void pointAt(StubServer server) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFS, 0).edit()
                .putString("server_address", server.address()).commit();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("IFLYTEK_UPDATE_URL", server.address() + "/update/check");
    }

    /** Config as after admin's login, with the north yard chosen in the yard list. */
    protected static void signIn() {
        Config.U_ID = "1";
        Config.U_CODE = "admin";
        Config.U_PASS = "123456";
        Config.U_NAME = "管理员";
        Config.COMPANYID = "1";
        Config.DATABASENAME = "coal";
        Config.HCID = "HC01";
        Config.YARDID = "1";
        Config.HCNAME = "北站货场";
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        server.stop();
    }

    /** Starts a screen as the system would for this intent. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the screen that `from` asked for last, which must be of the given type. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return open(type, next);
    }

    /** Runs the main looper until the condition holds (HTTP replies land there), at most 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a spinner's drop-down once it holds the item at position (its list may still be loading) and taps it. */
    protected static void pick(final Activity a, final int spinnerId, int position) throws Exception {
        waitUntil(() -> {
            click(a, spinnerId);
            if (popupList().getCount() > position) {
                return true;
            }
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            return false;
        });
        pickPopup(position);
    }

    /** Taps the item at position of the list in the last popup window (a spinner's or Mpopup's). */
    protected static void pickPopup(int position) {
        ListView list = popupList();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView popupList() {
        return findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen's list (R.id.list), or the RecyclerView inside its pull-to-refresh view. */
    @SuppressWarnings("unchecked")
    protected static RecyclerView rows(Activity a) {
        View v = a.findViewById(R.id.list);
        return v instanceof PullToRefreshBase ? ((PullToRefreshBase<RecyclerView>) v).getRefreshableView() : (RecyclerView) v;
    }

    protected static int count(Activity a) {
        return rows(a).getAdapter().getItemCount();
    }

    /** The text of a view in a row of the screen's list, or null while that row or view isn't there. */
    protected static String cell(Activity a, int position, int id) {
        if (count(a) <= position) {
            return null;
        }
        TextView cell = (TextView) row(rows(a), position).findViewById(id);
        return cell == null ? null : cell.getText().toString();//the footer of a page still loading has none
    }

    /** The row view at position of a RecyclerView, with every row laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Answers the date and time pickers the last two dialogs show (date first, then time). */
    protected static void chooseDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void chooseTime(int hour, int minute) {
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The decrypted `data` of the last request to path. */
    protected JsonObject sent(String path) throws Exception {
        StubServer.Request r = server.last(path);
        assertNotNull("nothing was sent to " + path, r);
        return r.data();
    }
}
