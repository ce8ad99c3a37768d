/*
 * Robolectric tests of DutyCheckIn against the test server. Each tap on the button writes a duty
 * row to CheckinHelper's table and uploads it, and once the server acknowledges the row it leaves
 * that table. events() then reads back what the server stored. Offline taps instead go to
 * PendingCheckIn, which SplashScreen uploads at the next launch. Other tests cover refusals: a
 * phone date that differs from the server's, an employee the server rejects, a tap before the
 * first fix, and a map moved before a fix.
 */
package com.norrerio.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import Databases.CheckinHelper;
import Databases.PendingCheckIn;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Duty check in and out on DutyCheckIn, online and offline, and the check-ins it refuses. */
@RunWith(RobolectricTestRunner.class)
public class DutyCheckInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.fresh();
        TestServer.logIn(app);
        // Double formatting drops the trailing zero, so positions compare as "28.6139,77.209".
        TestServer.at(app, 28.6139, 77.2090);
    }

    /** Opens the screen and lets its location check (3 s) and server date check finish. */
    private DutyCheckIn open() throws Exception {
        DutyCheckIn a = Robolectric.buildActivity(DutyCheckIn.class).setup().get();
        // Four seconds cover the screen's 3 s delayed location read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // curr_date fills in once the server's date has arrived; the date check on each tap
        // compares against it.
        TestServer.waitFor(() -> !a.curr_date.isEmpty());
        return a;
    }

    private static Button button(DutyCheckIn a) {
        return a.findViewById(R.id.checkin);
    }

    /** Today's duty events the stand-in holds for a mobile, as "status lat,lng". */
    private List<String> events(String mobile) {
        // Only rows whose time begins with today's yyyy-MM-dd date are kept, so rows the server
        // already holds from other days are left out.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<String> list = new ArrayList<>();
        for (ApiServer.Rec r : server.dutyEvents()) {
            if (r.mobile().equals(mobile) && r.time().startsWith(today)) list.add(r.status() + " " + r.lat() + "," + r.lng());
        }
        return list;
    }

    @Test
    public void checkInThenCheckOutLater() throws Exception {
        DutyCheckIn a = open();
        LatLng pin = a.marker.getPosition();
        assertEquals("28.6139,77.209", pin.latitude + "," + pin.longitude);
        assertEquals("Check in", button(a).getText().toString());
        // Rows waiting for upload; an empty table after a tap means the server acknowledged the
        // row and it was removed.
        CheckinHelper unsent = new CheckinHelper(app);

        button(a).performClick();
        TestServer.waitFor(() -> unsent.getAllBooks().isEmpty());
        // Gives the screen's result handling time to switch the button label and show the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Check out", button(a).getText().toString());
        assertEquals("You are successfully Checked In!!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("start 28.6139,77.209"), events(TestServer.MOBILE));

        // back later: today's list and total time come from the server
        DutyCheckIn b = open();
        TestServer.waitFor(() -> b.listView.getAdapter() != null);
        // The first row of today's list comes back from the server as "On Duty".
        assertEquals("On Duty", ((TextView) b.listView.getAdapter().getView(0, null, b.listView).findViewById(R.id.dutystatusdate)).getText().toString());
        // The check-in was only moments earlier, so the total time is still under a minute.
        assertEquals("00:00", b.total_time.getText().toString());
        assertEquals("Check out", button(b).getText().toString());

        button(b).performClick();
        // The check-out counts as sent only when the table is empty again and the server holds two
        // events.
        TestServer.waitFor(() -> unsent.getAllBooks().isEmpty() && events(TestServer.MOBILE).size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Check in", button(b).getText().toString());
        assertEquals("You are successfully Checked out!!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("start 28.6139,77.209", "stop 28.6139,77.209"), events(TestServer.MOBILE));
    }

    @Test
    public void offlineCheckInIsQueuedAndUploadedAtNextLaunch() throws Exception {
        // This online open stores the server date that the offline open then relies on.
        open();  // online once: the server date is kept for later
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server stopped, the tap takes the offline path.
        shadowOf(cm).setDefaultNetworkActive(false);
        server.stop();

        DutyCheckIn a = open();
        button(a).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Offline, the button still switches to check-out and the row is queued in PendingCheckIn
        // rather than sent.
        assertEquals("Check out", button(a).getText().toString());
        assertEquals("No Internet, Your report is Saved. CheckIn ", ShadowToast.getTextOfLatestToast());
        PendingCheckIn pending = new PendingCheckIn(app);
        assertEquals(1, pending.getAllBooks().size());

        // A new server instance starts with no events, so the next assert sees only the uploaded
        // row.
        server = TestServer.fresh();
        shadowOf(cm).setDefaultNetworkActive(true);
        // Launching SplashScreen with the network back uploads the queued row; the polling ends
        // when the queue is empty.
        Robolectric.buildActivity(SplashScreen.class).setup();
        TestServer.waitFor(() -> pending.getAllBooks().isEmpty());
        assertEquals(List.of("start 28.6139,77.209"), events(TestServer.MOBILE));
    }

    @Test
    public void checkInRefusedOnWrongDateAndForInactiveEmployee() throws Exception {
        // Employee 102 with a different mobile, whose check-in the server answers with fail_start.
        app.getSharedPreferences("mobile", Context.MODE_PRIVATE).edit().putString("mobile", "9123456780").commit();
        app.getSharedPreferences("name", Context.MODE_PRIVATE).edit().putString("id", "102").commit();
        TimeZone zone = TimeZone.getDefault();
        try {
            // 26 hours apart, so the two always name different days
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            // Opened at UTC-12, so curr_date holds that zone's day.
            DutyCheckIn a = open();
            // Tapping at UTC+14 gives a phone date that differs from curr_date, so the dialog
            // appears and nothing is stored.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            button(a).performClick();
            SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Your Phone Date in not correct, Please set the current date Or Check Internet Connection", dialog.getContentText());
            assertTrue(new CheckinHelper(app).getAllBooks().isEmpty());

            // right date, but employee 102 is not active: the server answers fail_start
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            button(a).performClick();
            TestServer.waitFor(() -> "Problem in checkingIn.Try again Later ".equals(ShadowToast.getTextOfLatestToast()));
            // With the date right the row is stored and sent, but the refusal leaves it in
            // CheckinHelper, and the server records no event.
            assertEquals(1, new CheckinHelper(app).getAllBooks().size());
            assertTrue(events("9123456780").isEmpty());
        } finally {
            // Restores the default zone so that later tests read the normal time.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aCheckOutAfterACheckInOnTheSameScreenSendsOnlyItsOwnRow() throws Exception {
        DutyCheckIn a = open();
        CheckinHelper unsent = new CheckinHelper(app);
        button(a).performClick();
        TestServer.waitFor(() -> unsent.getAllBooks().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button(a).performClick();
        TestServer.waitFor(() -> unsent.getAllBooks().isEmpty() && events(TestServer.MOBILE).size() == 2);
        // the batch posted for the check-out: not the acknowledged check-in again
        String[] rows = a.values.split("@~@");
        assertEquals(1, rows.length);
        assertEquals("stop", rows[0].split("#~#")[4]);
    }

    @Test
    public void aTapBeforeTheScreenHasReadAFixSendsNoPosition() throws Exception {
        DutyCheckIn a = Robolectric.buildActivity(DutyCheckIn.class).setup().get();
        // No clock advance here: only the server date is awaited, so the delayed location read has
        // not yet run.
        TestServer.waitFor(() -> !a.curr_date.isEmpty());
        // the screen reads the tracker 3 s after opening; until then its position is 0.0,0.0
        button(a).performClick();
        // Without a fix the tap stores no row.
        assertTrue(new CheckinHelper(app).getAllBooks().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The refused tap leaves the button as it was; after the read, the next tap sends the real
        // position.
        assertEquals("Check in", button(a).getText().toString());
        button(a).performClick();
        TestServer.waitFor(() -> events(TestServer.MOBILE).size() == 1);
        assertEquals(List.of("start 28.6139,77.209"), events(TestServer.MOBILE));
    }

    @Test
    public void aCheckInTheServerRefusesLeavesTheUserOffDuty() throws Exception {
        // employee 102 is not active: the server answers fail_start
        app.getSharedPreferences("mobile", Context.MODE_PRIVATE).edit().putString("mobile", "9123456780").commit();
        app.getSharedPreferences("name", Context.MODE_PRIVATE).edit().putString("id", "102").commit();
        DutyCheckIn a = open();
        button(a).performClick();
        TestServer.waitFor(() -> "Problem in checkingIn.Try again Later ".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the saved duty status false, so a fresh screen opens on check-in.
        assertFalse(app.getSharedPreferences("dutystatus", Context.MODE_PRIVATE).getBoolean("dutystatus", false));
        assertEquals(1, a.listView.getAdapter().getCount());  // the footer only
        DutyCheckIn b = open();
        assertEquals("Check in", button(b).getText().toString());
    }

    @Test
    public void movingTheMapBeforeAFixLeavesTheScreenWorking() throws Exception {
        DutyCheckIn a = Robolectric.buildActivity(DutyCheckIn.class).setup().get();
        // Clears the tracker's position before the delayed read runs, so the screen has no fix.
        a.gpsTracker.latitude = a.gpsTracker.longitude = null;  // no fix yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        GoogleMap[] map = new GoogleMap[1];
        // The map reaches the test only through the async callback; the array carries it out of
        // the lambda.
        a.mapFragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the camera runs the screen's map listeners while it has no fix; the test passes
        // when the looper runs them without throwing and the button keeps its label.
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(28.6, 77.2)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Check in", button(a).getText().toString());
    }
}
