/*
 * Checks the nearby tab of TabMainGraph against the pending tasks held in DBPendingTaskHelper.
 * Opening the main tabs makes the app download and store two pending tasks. The tests wait for
 * those through stored(), add a third row of their own when needed, then select tab 1 and read the
 * ListView's rows. A tap on a row's direction view or mobile view is checked through the intent it
 * starts, or through the toast shown instead.
 */
package com.norrerio.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import Databases.DBPendingTaskHelper;

import Models.TaskModel;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The nearby tab of TabMainGraph lists the pending tasks stored on the phone (NearByListAdapter). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NearbyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts the rows in the pending-task table. It is polled from waitFor, so any exception from
     * the helper becomes an AssertionError that fails the test.
     */
    private int stored() {
        DBPendingTaskHelper db = new DBPendingTaskHelper(app);
        db.open();
        try {
            return db.getallpendingtask().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void nearbyListsStoredPendingTasksAndMapsThoseWithAPosition() throws Exception {
        TestServer.fresh();
        TestServer.logIn(app);
        TabMainGraph main = Robolectric.buildActivity(TabMainGraph.class).setup().get();
        // the tasks tab stores the pending tasks it downloads
        TestServer.waitFor(() -> stored() == 2);
        DBPendingTaskHelper db = new DBPendingTaskHelper(app);
        db.open();
        // Added after the download, so the list has to show the downloaded rows and a locally
        // stored one; the last tap uses this row to check a task with no mappable position.
        db.addpendingtask(new TaskModel(0, "5999", "9811100000", "05:00 PM", "06:00 PM", "Collect feedback forms",
                "Old Delhi", "100", "", "", "pending", "Pickup", "Mohan Lal", "Low", "2024-01-01 10:00:00"));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling lets the tab's page and its list lay out before the rows are read.
        shadowOf(main.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.nearby_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> rows = new ArrayList<>();
        // getChildCount covers laid-out rows only, so the screen size set in @Config decides how
        // many rows can be read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.taskid)).getText() + " " + ((TextView) row.findViewById(R.id.taskdetail)).getText()
                    + ", " + ((TextView) row.findViewById(R.id.tasktime)).getText() + ", " + ((TextView) row.findViewById(R.id.mobile1)).getText());
        }
        // The two downloaded tasks come first and the locally added one last, each read as id,
        // detail, time and mobile.
        assertEquals(List.of("5004 Pick up signed VLE agreement, 10:30 AM, 9811155566",
                "5005 Deliver new POS device, 03:00 PM, 9811166677",
                "5999 Collect feedback forms, 05:00 PM, 9811100000"), rows);

        // Row 1 has a position, so its direction view starts an ACTION_VIEW geo: intent built from
        // it.
        list.getChildAt(1).findViewById(R.id.direction).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:28.5810,77.0590", map.getDataString());

        list.getChildAt(2).findViewById(R.id.direction).performClick();
        // The added row has no usable position, so no activity starts and a toast appears instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("cannot Show this addressn on Map!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingTheMobileNumberDialsIt() throws Exception {
        TestServer.fresh();
        TestServer.logIn(app);
        TabMainGraph main = Robolectric.buildActivity(TabMainGraph.class).setup().get();
        TestServer.waitFor(() -> stored() == 2);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(main.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.nearby_list)).getChildAt(0).findViewById(R.id.mobile1).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9811155566", dial.getDataString());
    }
}
