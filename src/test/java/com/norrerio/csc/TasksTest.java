/*
 * Robolectric tests of the New and Pending task lists on the main screen, backed by a fresh
 * TestServer and a logged-in employee. The static helpers are shared with the other test classes.
 * mainTabs builds the screen and waits for both lists, row finds a card by its id text, and texts
 * flattens a view tree into lines. Answering a task either restarts the screen, which restarted
 * follows, or removes the card in place. The tests then check the task's state and remarks on the
 * server.
 */
package com.norrerio.csc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Databases.DBPendingTaskHelper;

import Models.TaskModel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** The New and Pending tabs of Fragments.Tasks, on tab 0 of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in setUp, so the server queries check the same instance that the screen talks to.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.fresh();
        TestServer.logIn(app);
    }

    /** The main screen, its task lists loaded from the stand-in. */
    static ActivityController<TabMainGraph> mainTabs() throws InterruptedException {
        ActivityController<TabMainGraph> c = Robolectric.buildActivity(TabMainGraph.class).setup();
        // Both lists must show at least one row before the screen is returned.
        TestServer.waitFor(() -> rows(c.get(), R.id.list_new) > 0 && rows(c.get(), R.id.list_pending) > 0);
        return c;
    }

    /** The rows laid out in the list. */
    static int rows(Activity a, int list) {
        RecyclerView r = a.findViewById(list);
        // A list that is not in the current layout, such as one on an unselected tab, counts as
        // zero rows. This keeps waitFor predicates from throwing.
        return r == null ? 0 : r.getChildCount();
    }

    /** The card of that task in the list, found by its "ID:<task>" text. */
    static View row(Activity a, int list, String task) {
        RecyclerView r = a.findViewById(list);
        // Only cards that are laid out are children of the RecyclerView, so a card outside the
        // laid-out area is not found.
        for (int i = 0; i < r.getChildCount(); i++) {
            View card = r.getChildAt(i);
            // The match is on the exact text, so "ID:5001" matches task "5001" but not "50011".
            // Null is returned when no child matches.
            if (((TextView) card.findViewById(R.id.id)).getText().toString().equals("ID:" + task)) return card;
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int icon(View v, int id) {
        // Returns the resource id the drawable was created from, which can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** All the texts shown in a view tree, one a line. */
    static String texts(View v) {
        // A hidden or gone view adds nothing for itself or its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // A TextView adds its text and a newline, and a group adds its children in order. A
        // visible group holding a visible "A" and a gone "B" gives "A\n".
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The shown dialog with that text, or null. */
    static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count. The text is searched through the whole decor view,
            // so buttons and messages both match.
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    /** Opens the Pending tab of the tasks screen. */
    static void pendingTab(Activity a) {
        ((TabLayout) a.findViewById(R.id.sliding_tabs1)).getTabAt(1).select();
        // Idling runs the fragment work triggered by the tab selection, so the Pending list exists
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the screen started in place of itself, opened. */
    Activity restarted(Activity a) throws InterruptedException {
        // The screen restarts by starting a fresh copy of itself and finishing. The test waits for
        // the finish, checks that the next started activity is the same class, and builds it from
        // that intent.
        TestServer.waitFor(a::isFinishing);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(a.getClass().getName(), again.getComponent().getClassName());
        return Robolectric.buildActivity(a.getClass(), again).setup().get();
    }

    @Test
    public void newTasksShowAndAcceptPostsFlag1() throws Exception {
        ActivityController<TabMainGraph> c = mainTabs();
        Activity a = c.get();
        // off duty, the tab offers to go on duty
        ((AlertDialog) dialog("You are OffDuty")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DutyCheckIn.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // back on the screen, the tab badges show the counts the lists left in Constants
        c.pause().resume();
        TabLayout tabs = a.findViewById(R.id.sliding_tabs1);
        TestServer.waitFor(() -> text(tabs.getTabAt(0).getCustomView(), R.id.count).equals("3")
                && text(tabs.getTabAt(1).getCustomView(), R.id.count).equals("2") && rows(a, R.id.list_new) == 3);
        View card = row(a, R.id.list_new, "5001");
        assertEquals("Amit Sharma", text(card, R.id.name));
        assertEquals("10:00 AM", text(card, R.id.intime));
        assertEquals("9811122233", text(card, R.id.phone));
        assertEquals("Deliver Aadhaar print kit", text(card, R.id.remarks));
        assertEquals(R.drawable.high_priority, icon(card, R.id.priority));
        assertEquals(R.drawable.delivery_parcel, icon(card, R.id.imagetype));

        card.findViewById(R.id.one).performClick();
        // Accepting turns the server state from the new state to "pending".
        TestServer.waitFor(() -> "pending".equals(server.taskState("5001")));
        // the screen restarts itself; the task is now on the Pending tab
        Activity b = restarted(a);
        // After the restart, Pending holds its 2 tasks plus 5001, making 3, and New falls from 3
        // to 2.
        TestServer.waitFor(() -> rows(b, R.id.list_pending) == 3 && rows(b, R.id.list_new) == 2);
        assertNotNull(row(b, R.id.list_pending, "5001"));
        assertNull(row(b, R.id.list_new, "5001"));
    }

    @Test
    public void rejectNeedsAReasonAndPostsFlag2() throws Exception {
        Activity a = mainTabs().get();
        View card = row(a, R.id.list_new, "5002");
        card.findViewById(R.id.two).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.viewreason).getVisibility());
        // Submitting with the reason box empty only shows a toast; the server state stays "fresh".
        card.findViewById(R.id.submitreason).performClick();
        assertEquals("Please Enter Reason!!", ShadowToast.getTextOfLatestToast());
        assertEquals("fresh", server.taskState("5002"));

        ((TextView) card.findViewById(R.id.reasontext)).setText("Shop closed today");
        card.findViewById(R.id.submitreason).performClick();
        TestServer.waitFor(() -> "Rejected".equals(server.taskState("5002")));
        assertEquals("Shop closed today", server.taskRemarks("5002"));
        // A rejection removes the card in place without a restart, so the same activity is polled.
        TestServer.waitFor(() -> rows(a, R.id.list_new) == 2 && row(a, R.id.list_new, "5002") == null);
    }

    @Test
    public void completedWithRemarksPostsFlag3() throws Exception {
        Activity a = mainTabs().get();
        pendingTab(a);
        View card = row(a, R.id.list_pending, "5004");
        assertEquals("Neha Singh", text(card, R.id.name));
        card.findViewById(R.id.completed).performClick();
        ((TextView) card.findViewById(R.id.inputremarks)).setText("Agreement collected");
        card.findViewById(R.id.submitcompleted).performClick();
        TestServer.waitFor(() -> "Done".equals(server.taskState("5004")));
        assertEquals("Agreement collected", server.taskRemarks("5004"));
        Activity b = restarted(a);
        // Pending falls from 2 to 1 once 5004 is done.
        TestServer.waitFor(() -> rows(b, R.id.list_pending) == 1);
        assertNull(row(b, R.id.list_pending, "5004"));
    }

    @Test
    public void notCompletedWithReasonPostsFlag4() throws Exception {
        Activity a = mainTabs().get();
        pendingTab(a);
        View card = row(a, R.id.list_pending, "5005");
        card.findViewById(R.id.notcomplete).performClick();
        ((TextView) card.findViewById(R.id.inputreason)).setText("Customer away");
        card.findViewById(R.id.submitmc).performClick();
        TestServer.waitFor(() -> "Not Done".equals(server.taskState("5005")));
        assertEquals("Customer away", server.taskRemarks("5005"));
        Activity b = restarted(a);
        TestServer.waitFor(() -> rows(b, R.id.list_pending) == 1);
        assertNull(row(b, R.id.list_pending, "5005"));
    }

    @Test
    public void inactiveEmployeeIsTakenOffDuty() throws Exception {
        // Employee 102 is on duty here, so the test can see the duty flag, dutyState and the
        // location service all turned off.
        app.getSharedPreferences("mobile", Context.MODE_PRIVATE).edit().putString("mobile", "9123456780").commit();
        app.getSharedPreferences("name", Context.MODE_PRIVATE).edit().putString("id", "102").commit();
        app.getSharedPreferences("dutystatus", Context.MODE_PRIVATE).edit().putBoolean("dutystatus", true).commit();
        Constants.dutyState = "start";
        Robolectric.buildActivity(TabMainGraph.class).setup();
        TestServer.waitFor(() -> dialog("You are Inactive") != null);
        assertFalse(app.getSharedPreferences("dutystatus", Context.MODE_PRIVATE).getBoolean("dutystatus", true));
        assertEquals("stop", Constants.dutyState);
        // The location service is the one stopped when the employee is taken off duty.
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void acceptStoresThatTaskAsPending() throws Exception {
        Activity a = mainTabs().get();
        // the first card, not the one bound last
        row(a, R.id.list_new, "5001").findViewById(R.id.one).performClick();
        // Accepting finishes the screen. Waiting for that lets the task be written to the pending
        // table before it is read.
        TestServer.waitFor(a::isFinishing);
        DBPendingTaskHelper db = new DBPendingTaskHelper(app);
        db.open();
        List<String> stored = new ArrayList<>();
        for (TaskModel t : db.getallpendingtask()) stored.add(t.getId() + " " + t.getName());
        assertTrue(stored.toString(), stored.contains("5001 Amit Sharma"));
    }

    @Test
    public void failedDownloadKeepsTheStoredTasks() throws Exception {
        mainTabs();
        // Stopping the server after a good load makes the second screen's download fail. It must
        // then show the rows kept from the first load, together with this toast.
        server.stop();
        Activity b = Robolectric.buildActivity(TabMainGraph.class).setup().get();
        TestServer.waitFor(() -> rows(b, R.id.list_new) == 3 && rows(b, R.id.list_pending) == 2);
        assertEquals("Could not load tasks, showing saved ones!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inactiveAnswerAfterTheTasksTabWasLeftWaitsForTheNextLoad() throws Exception {
        app.getSharedPreferences("name", Context.MODE_PRIVATE).edit().putString("id", "102").commit();
        List<Runnable> held = new ArrayList<>();
        // The downloads are held, so the test can choose which tab is showing when their results
        // arrive.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        TabLayout tabs = Robolectric.buildActivity(TabMainGraph.class).setup().get().findViewById(R.id.tabs);
        // the calendar tab takes the place of the tasks tab before the task list is in
        tabs.getTabAt(2).select();
        runHeld(held);
        // The answer arrives while the calendar tab is showing, so no inactive dialog appears yet.
        assertNull(dialog("You are Inactive"));
        tabs.getTabAt(0).select();
        // Returning to the tasks tab loads again, and this time the inactive answer shows its
        // dialog.
        runHeld(held);
        assertNotNull(dialog("You are Inactive"));
    }

    /** Idles the main looper, then runs the held downloads and delivers their results. */
    private static void runHeld(List<Runnable> held) {
        // The first idle lets pending main-thread work queue its downloads, and the second
        // delivers their results. Taking from the front until the list is empty also runs any task
        // queued while another runs.
        shadowOf(Looper.getMainLooper()).idle();
        while (!held.isEmpty()) held.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
