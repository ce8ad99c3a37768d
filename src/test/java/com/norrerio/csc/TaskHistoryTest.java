/*
 * Robolectric tests of the TaskHistory screen against a fresh TestServer. Each test either logs in
 * or writes only an employee id into the "name" preferences, then builds TaskHistory. It then
 * polls with TestServer.waitFor until the background download has filled the ListView or shown the
 * no-data text. The rotation test holds every AsyncTask in a list, so the download can be finished
 * after the activity has been recreated.
 */
package com.norrerio.csc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The task history, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TaskHistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resetting the server before each test keeps task state changed by one test out of the
        // next.
        TestServer.fresh();
    }

    @Test
    public void finishedTasksShowWithStatusAndRemarks() throws Exception {
        TestServer.logIn(app);
        Activity main = Robolectric.buildActivity(TabMainGraph.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_history);
        // The menu click only records the intent. Building TaskHistory from that intent checks
        // that the menu opens this screen with whatever extras the main screen put on it.
        Activity a = Robolectric.buildActivity(TaskHistory.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // The rows arrive after a background download, so the test polls. Three rows are expected
        // for the logged-in employee.
        TestServer.waitFor(() -> list.getChildCount() == 3);
        String shown = TasksTest.texts(list);
        // Each row's texts come out one per line, so the name, status and task id must appear
        // consecutively in that order.
        assertTrue(shown, shown.contains("Anjali Mehta\nDone\n5006"));
        assertTrue(shown, shown.contains("Remarks: Handed over to the centre owner"));
        assertTrue(shown, shown.contains("Sanjay Mishra\nRejected\n5007"));
        assertTrue(shown, shown.contains("Reason: Customer not reachable"));
        assertTrue(shown, shown.contains("Kavita Rao\nNot Done\n5008"));
        assertTrue(shown, shown.contains("Reason: Shop closed"));
        // When rows arrive, the no-data text must stay hidden.
        assertEquals(View.GONE, a.findViewById(R.id.txt).getVisibility());
    }

    @Test
    public void noFinishedTasksShowsTheNoDataText() throws Exception {
        // employee 102 has no finished task
        app.getSharedPreferences("name", Context.MODE_PRIVATE).edit().putString("id", "102").commit();
        // There is no login here, so the activity works from the id "102" alone.
        Activity a = Robolectric.buildActivity(TaskHistory.class).setup().get();
        // The test waits on the text's visibility rather than the row count, because an empty list
        // has zero rows both before and after the load.
        TestServer.waitFor(() -> a.findViewById(R.id.txt).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getCount());
    }

    @Test
    public void downloadEndingAfterRotationDoesNotCrash() throws Exception {
        TestServer.logIn(app);
        List<Runnable> held = new ArrayList<>();
        // From here on, every AsyncTask executed goes into held instead of running, so the
        // download finishes only when the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<TaskHistory> c = Robolectric.buildActivity(TaskHistory.class).setup();
        // Reads the private field by name, so a rename of that field breaks this line.
        Dialog loading = ReflectionHelpers.getField(c.get(), "mProgressDialog");
        assertTrue(loading.isShowing());
        // recreate destroys the first activity, and the dialog it showed must be dismissed along
        // with it.
        c.recreate();
        assertFalse(loading.isShowing());  // not left on the window that goes with the old activity
        // held.get(0) is the download started by the first activity. Running it and then idling
        // the main looper delivers its result after that activity is gone. The test passes if
        // nothing throws.
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
