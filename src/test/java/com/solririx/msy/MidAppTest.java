package com.solririx.msy;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Screens opened mid-app, as after admin's login, with helpers for their lists. */
public abstract class MidAppTest extends AppTestBase {

    @Before
    public void loggedIn() {
        signIn();
    }

    /** Lays the list out as a phone screen shows it: only the rows in sight are bound. */
    private static RecyclerView laidOut(Activity a) {
        RecyclerView list = rows(a);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** A cell of a row on the screen, scrolled into sight. */
    protected static String cell(Activity a, int position, int id) {
        RecyclerView list = laidOut(a);
        list.scrollToPosition(position);
        return ((TextView) laidOut(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Scrolls to the last row, as a user does to see more. */
    protected static void scrollToEnd(Activity a) {
        rows(a).scrollToPosition(count(a) - 1);
        laidOut(a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the screen's list down as a user does: the indicator shows and the listener is told. */
    protected static void pull(Activity a) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) a.findViewById(R.id.list);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean refreshing(Activity a) {
        return ((SwipeRefreshLayout) a.findViewById(R.id.list)).isRefreshing();
    }

    protected static void waitToast(final String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the view until its popup (which waits for a list to load) shows. */
    protected static void openPopup(final Activity a, final int id) throws Exception {
        waitUntil(() -> {
            click(a, id);
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing();
        });
    }

    protected JsonObject held(String table, String key, String value) {
        return server.store.find(table, key, value);
    }

    protected static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }
}
