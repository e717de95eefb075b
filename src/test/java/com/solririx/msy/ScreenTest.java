/*
 * Tests for the filter screen: once opened for a result from the transfer list, and once on its
 * own. In the first, the list receives the result and issues a new query. In the second, confirm
 * is pressed before the filter screen's choice lists have loaded.
 */
package com.solririx.msy;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.solririx.msy.Aty.DBGL_Aty;
import com.solririx.msy.Aty.Screen_Aty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest extends AppTestBase {

    @Test
    public void theFilterChosenReachesACallerThatReadsOtherKeys() throws Exception {
        Config.U_ID = "1";
        DBGL_Aty list = open(DBGL_Aty.class);
        click(list, R.id.sx_layout);
        // Peeked so the same intent can be passed to receiveResult after the filter screen
        // finishes.
        Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
        Screen_Aty screen = follow(list, Screen_Aty.class);
        pick(screen, R.id.cdmc, 1);
        type(screen, R.id.pcdh, "P001");
        pick(screen, R.id.ch1, 1);
        pick(screen, R.id.ch2, 1);
        type(screen, R.id.ch3, "12345");
        pick(screen, R.id.shdw, 1);
        pick(screen, R.id.dhzt, 2);
        click(screen, R.id.start_datepick);
        chooseDate(2024, 3, 5);
        click(screen, R.id.start_timepick);
        chooseTime(8, 30);
        click(screen, R.id.confirm);

        assertEquals(1, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The plate is built from two popup picks plus the typed digits and is returned under both
        // plate keys. Status position 2 comes back as "1", and the date and time are unpadded.
        assertEquals("蒙A12345", result.getStringExtra("vehicleNumber"));
        assertEquals("蒙A12345", result.getStringExtra("carno"));
        assertEquals("1", result.getStringExtra("select_status"));
        assertEquals("2024-3-5 8:30", result.getStringExtra("search_sdate"));

        shadowOf(list).receiveResult(asked, 1, result);
        // The list reads its own keys from the result: the batch number goes out as paichedh and
        // the receiving unit pick as shUnitId 801. The wait is for the request carrying carTeamId
        // 201, not just any request.
        waitUntil(() -> server.last("/coaltrans/zcd") != null && "201".equals(sent("/coaltrans/zcd").get("carTeamId").getAsString()));
        JsonObject query = sent("/coaltrans/zcd");
        assertEquals("P001", query.get("paichedh").getAsString());
        assertEquals("801", query.get("shUnitId").getAsString());
    }

    @Test
    public void confirmedBeforeItsChoiceListsArriveTheFilterIsEmpty() throws Exception {
        Screen_Aty screen;
        // Confirm happens while this thread holds the store lock, and the result still has code 1
        // with carrierUnitId set to an empty string rather than left null.
        synchronized (server.store) {//the choice lists are still on their way
            screen = open(Screen_Aty.class);
            click(screen, R.id.confirm);
        }
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("", shadowOf(screen).getResultIntent().getStringExtra("carrierUnitId"));
    }
}
