/*
 * Tests of task answers given while sends fail. Accepted and rejected answers are queued through
 * DBNewTaskHelper, and completed and not-completed answers through DBPendingTaskHelper;
 * TaskacceptedService and TaskcompletedService send them. queued reads a queue back as a list of
 * ids, and the two seeding helpers write rows straight into the tables. The main test answers four
 * tasks with the server stopped, then restarts the server and launches SplashScreen. It creates
 * the sync services that launch asked for, and waits until the server states match and every queue
 * is empty.
 */
package com.norrerio.csc;

import static com.norrerio.csc.TasksTest.row;
import static com.norrerio.csc.TasksTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Databases.DBNewTaskHelper;
import Databases.DBPendingTaskHelper;

import Models.TaskModel;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.norrerio.csc.service.TaskacceptedService;
import com.norrerio.csc.service.TaskcompletedService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Task answers given offline: the ones the stand-in did not take wait in SQLite and go out at the next launch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TaskSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned when the long test starts a new server, so that taskState and taskRemarks query
     * the instance that is running.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.fresh();
        TestServer.logIn(app);
    }

    /** The ids of the answers waiting in the local tables with that status. */
    private List<String> queued(String status) throws Exception {
        DBNewTaskHelper news = new DBNewTaskHelper(app);
        DBPendingTaskHelper pending = new DBPendingTaskHelper(app);
        news.open();
        pending.open();
        // Any status other than "accepted", "rejected" or "completed" reads the not-completed
        // table; the tests pass "notcompleted".
        List<TaskModel> rows = status.equals("accepted") ? news.getallattentedtask()
                : status.equals("rejected") ? news.getallrejectedtask()
                : status.equals("completed") ? pending.getallcompletedtask() : pending.getallnotcompltedetails();
        List<String> ids = new ArrayList<>();
        for (TaskModel t : rows) ids.add(t.getId());
        return ids;
    }

    /** Task 5004 stored as pending; the helper is opened again, since adding closes it. */
    private DBPendingTaskHelper storePendingTask5004() {
        DBPendingTaskHelper pending = new DBPendingTaskHelper(app);
        pending.open();
        // Stored with status "pending", so the task can then be marked completed or given a
        // signature.
        pending.addpendingtask(new TaskModel(0, "5004", TestServer.MOBILE, "10:00", "18:00", "Agreement", "Karol Bagh", "100",
                "28.6519", "77.1909", "pending", "CSC", "Ravi", "High", "2026-01-05 09:00:00"));
        pending.open();
        return pending;
    }

    /** Task 5001 accepted and task 5004 completed while offline, waiting in the local tables. */
    private void queueAnAcceptAndACompletion() throws Exception {
        DBNewTaskHelper news = new DBNewTaskHelper(app);
        news.open();
        news.addnewtasks(new TaskModel(0, "5001", TestServer.MOBILE, "10:00", "18:00", "Agreement", "Karol Bagh", "100",
                "28.6519", "77.1909", "fresh", "CSC", "Ravi", "High", "2026-01-05 09:00:00"));
        // As with the pending helper, the helper is reopened after the add so that the next call
        // works on an open database.
        news.open();
        // Marking 5001 as attended with a time is what places it in the accepted queue read by
        // getallattentedtask.
        news.addaatendeddetails("5001", "2026-01-05 10:00:00");
        DBPendingTaskHelper pending = storePendingTask5004();
        // Adds 5004 with its time and remarks to the completed queue.
        pending.addcompleteddetails("5004", "2026-01-05 11:00:00", "Agreement collected");
    }

    @Test
    public void unacknowledgedAnswersAreKeptAndSentAtNextLaunch() throws Exception {
        Activity a = TasksTest.mainTabs().get();
        // the stand-in goes away: it acknowledges nothing
        server.stop();
        row(a, R.id.list_new, "5001").findViewById(R.id.one).performClick();
        // The card leaves the New list even though the send failed; the answer stays only in the
        // local queue.
        TestServer.waitFor(() -> rows(a, R.id.list_new) == 2);
        View reject = row(a, R.id.list_new, "5002");
        reject.findViewById(R.id.two).performClick();
        ((TextView) reject.findViewById(R.id.reasontext)).setText("Wrong address");
        reject.findViewById(R.id.submitreason).performClick();
        TestServer.waitFor(() -> rows(a, R.id.list_new) == 1);
        TasksTest.pendingTab(a);
        View done = row(a, R.id.list_pending, "5004");
        done.findViewById(R.id.completed).performClick();
        ((TextView) done.findViewById(R.id.inputremarks)).setText("Agreement collected");
        done.findViewById(R.id.submitcompleted).performClick();
        TestServer.waitFor(() -> rows(a, R.id.list_pending) == 1);
        // and then the connection itself
        NetworkInfo[] networks = TestServer.offline(app);
        View notDone = row(a, R.id.list_pending, "5005");
        notDone.findViewById(R.id.notcomplete).performClick();
        ((TextView) notDone.findViewById(R.id.inputreason)).setText("Customer away");
        notDone.findViewById(R.id.submitmc).performClick();
        // With no connection, the answer is saved at once, and this toast says so.
        assertEquals("Saved For Later!!", ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> rows(a, R.id.list_pending) == 0);
        // Each of the four queues holds exactly the one answer given on its path.
        assertEquals(List.of("5001"), queued("accepted"));
        assertEquals(List.of("5002"), queued("rejected"));
        assertEquals(List.of("5004"), queued("completed"));
        assertEquals(List.of("5005"), queued("notcompleted"));

        // next launch, online, with the stand-in back
        TestServer.online(app, networks);
        // The new server starts from the fresh task data, so each state waited on below can only
        // have come from the queued sends.
        server = TestServer.fresh();
        // location allowed, as at every launch after the first (else Dexter's request stays open for the next test)
        TestServer.allowLocation(app);
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Robolectric only records started services. The loop drains every recorded start, creates
        // the two sync services from their intents, and skips any other service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (name.equals(TaskacceptedService.class.getName())) Robolectric.buildService(TaskacceptedService.class, i).create();
            if (name.equals(TaskcompletedService.class.getName())) Robolectric.buildService(TaskcompletedService.class, i).create();
        }
        // Accepting moves a task to "pending" on the server. The other three answers map to
        // "Rejected", "Done" and "Not Done".
        TestServer.waitFor(() -> "pending".equals(server.taskState("5001")) && "Rejected".equals(server.taskState("5002"))
                && "Done".equals(server.taskState("5004")) && "Not Done".equals(server.taskState("5005")));
        assertEquals("Wrong address", server.taskRemarks("5002"));
        assertEquals("Agreement collected", server.taskRemarks("5004"));
        assertEquals("Customer away", server.taskRemarks("5005"));
        // queued declares a checked exception that the lambda cannot throw. Wrapping it in
        // AssertionError makes a database error fail the test.
        TestServer.waitFor(() -> {
            try {
                return queued("accepted").isEmpty() && queued("rejected").isEmpty() && queued("completed").isEmpty()
                        && queued("notcompleted").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aPendingTaskWithNoSignatureGivesAnEmptyOne() throws Exception {
        DBPendingTaskHelper pending = storePendingTask5004();
        // Before any signature is saved, the result is a zero-length array, not null.
        assertEquals(0, pending.getsignature("5004").length);
        pending.savesignature("5004", new byte[]{1, 2, 3}, "Ravi");
        // Reopened before reading, as after an add.
        pending.open();
        assertArrayEquals(new byte[]{1, 2, 3}, pending.getsignature("5004"));
    }

    @Test
    public void syncServicesStopWhenTheyCannotSendSoTheNextStartSendsAgain() throws Exception {
        queueAnAcceptAndACompletion();

        // the accepted batch fails: the stand-in is away
        server.stop();
        Service accepted = Robolectric.buildService(TaskacceptedService.class).create().get();
        // The failed send happens off the main thread, so the test waits for the service to stop
        // itself.
        TestServer.waitFor(() -> shadowOf(accepted).isStoppedBySelf());

        // offline: nothing is sent
        TestServer.offline(app);
        // While offline, each service stops itself during create, with no waiting, so the next
        // start tries again.
        assertTrue(shadowOf(Robolectric.buildService(TaskacceptedService.class).create().get()).isStoppedBySelf());
        assertTrue(shadowOf(Robolectric.buildService(TaskcompletedService.class).create().get()).isStoppedBySelf());
        // Neither the failed send nor the offline stop removes the queued rows.
        assertEquals(List.of("5001"), queued("accepted"));
        assertEquals(List.of("5004"), queued("completed"));
    }

    @Test
    public void listDownloadsKeepTheQueuedAnswers() throws Exception {
        queueAnAcceptAndACompletion();

        // online, the tabs download both lists in place of the stored ones
        TasksTest.mainTabs();
        assertEquals(List.of("5001"), queued("accepted"));
        assertEquals(List.of("5004"), queued("completed"));
    }
}
