package com.solririx.msy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the shipment screen tests share: a signed-in user and the shipment rows the server holds. */
public abstract class ShipmentTestBase extends AppTestBase {

    @Before
    public void signedIn() {
        signIn();
    }

    /** The shipment row the server holds under this plate. */
    protected JsonObject held(String plate) {
        synchronized (server.store) {
            return server.store.find("trans", "licensn", plate);
        }
    }

    /** Adds n shipments like row `like`, loaded and entered now, as other users would have. */
    protected void addLike(String like, int n) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        synchronized (server.store) {
            for (int i = 0; i < n; i++) {
                JsonObject row = server.store.find("trans", "id", like).deepCopy();
                row.addProperty("licensn", "蒙C" + (10000 + i));
                row.addProperty("zhuangCheDate", now);
                row.addProperty("inputDate", now);
                server.store.insert("trans", row);
            }
        }
    }

    /** Waits until the list holds n rows (its first page arrived, or the next). */
    protected static RecyclerView listed(Activity a, int n) throws Exception {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == n);
        return list;
    }

    protected static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Taps a list row and returns the screen it asked for. */
    protected static Intent tap(RecyclerView list, int position, Activity a) {
        row(list, position).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens a filter popup once its list is in (a tap before does nothing) and taps the item at position. */
    protected static void choose(Activity a, int id, int position) throws Exception {
        waitUntil(() -> {
            click(a, id);
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != null && shown.isShowing();
        });
        pickPopup(position);
    }

    /** The screen comes back to the front (after another screen closed). */
    protected static void resume(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void assertOpens(Class<?> type, String id, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("id"));
    }
}
