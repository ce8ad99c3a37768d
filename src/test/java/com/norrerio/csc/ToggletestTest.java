/*
 * Robolectric tests for the lunch and break screen and for LocationService, against the in-process
 * server that TestServer restarts before each test with the employee signed in and a GPS fix at
 * 28.6139,77.2090. A click on check-in, lunch or break posts a row and, after a 2 s wait, starts
 * LocationService again with Constants.dutyState set to the new mode; sent and restarted check
 * both results. Other tests open the screen offline, deliver a position broadcast before the map
 * is ready, and follow the service's upload passes, each run on workerThread, while the server is
 * stopped, the service is bound, or it goes offline.
 */
package com.norrerio.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.net.NetworkInfo;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrerio.csc.service.LocationService;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import Databases.MySQLiteHelper;
import Models.Book;
import Models.StatusModel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import server.ApiServer;

/** Lunch and break (main tabs' menu → Toggletest). */
@RunWith(RobolectricTestRunner.class)
public class ToggletestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // fresh must come first so csc.api points at this server before the app's classes load.
        server = TestServer.fresh();
        TestServer.logIn(app);
        // at also grants location permission and turns GPS on, so every test starts with a fix.
        TestServer.at(app, 28.6139, 77.2090);
    }

    @Test
    public void checkInLunchAndBreakAreStoredSentAndSwitchTheButtons() throws Exception {
        TabMainGraph main = Robolectric.buildActivity(TabMainGraph.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_lunch);
        Toggletest screen = Robolectric.buildActivity(Toggletest.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView today = screen.findViewById(R.id.liststatus);
        // The adapter stays null until the download answers, so waitFor polls for it.
        TestServer.waitFor(() -> today.getAdapter() != null); // today's list from json_duty_testing
        Button checkin = screen.findViewById(R.id.checkin), lunch = screen.findViewById(R.id.lunch),
                pause = screen.findViewById(R.id.st_break);
        assertEquals("Check in", checkin.getText().toString());
        assertFalse(lunch.isEnabled());

        checkin.performClick();
        TestServer.waitFor(() -> sent("start"));
        restarted("start");
        // 0xFF008000 is opaque green, set on the main tabs' shared view when the employee checks
        // in.
        assertEquals(0xFF008000, ((ColorDrawable) TabMainGraph.view.getBackground()).getColor());
        assertEquals("Check out", checkin.getText().toString());
        assertTrue(lunch.isEnabled() && pause.isEnabled());

        lunch.performClick();
        TestServer.waitFor(() -> sent("lunchon"));
        restarted("lunchon");
        assertEquals("Turn lunch off", lunch.getText().toString());
        // While lunch is on, only the lunch button stays enabled.
        assertFalse(checkin.isEnabled() || pause.isEnabled());
        lunch.performClick();
        // Turning lunch off sends no row here; the service is started again in start mode.
        restarted("start");
        assertEquals("Start Lunch", lunch.getText().toString());
        assertTrue(checkin.isEnabled() && pause.isEnabled());

        pause.performClick();
        TestServer.waitFor(() -> sent("breakon"));
        restarted("breakon");
        assertEquals("Turn break off", pause.getText().toString());
        assertFalse(checkin.isEnabled() || lunch.isEnabled());
        pause.performClick();
        restarted("start");
        assertEquals("Start Break", pause.getText().toString());

        checkin.performClick();
        // 0xFFFF0000 is opaque red, set when the employee checks out.
        assertEquals(0xFFFF0000, ((ColorDrawable) TabMainGraph.view.getBackground()).getColor());
        assertEquals("Check in", checkin.getText().toString());
        assertFalse(app.getSharedPreferences("dutystatus", 0).getBoolean("dutystatus", true));

        List<String> shown = new ArrayList<>();
        ListAdapter rows = today.getAdapter();
        // The last adapter item is a footer and not a StatusModel, so it is skipped.
        for (int i = 0; i < rows.getCount() - 1; i++) shown.add(((StatusModel) rows.getItem(i)).getStatusdate()); // footer last
        assertEquals(List.of("On Duty", "Lunch on", "Lunch off", "Break on", "Break off", "Off Duty"), shown);
        MySQLiteHelper stored = new MySQLiteHelper(app);
        // Rows are deleted from the database as the server acknowledges them, so an empty table
        // means every upload got through.
        TestServer.waitFor(() -> stored.getAllBooks().isEmpty()); // every posted row acknowledged and deleted
    }

    /** The server holds today's record with that status at the device position. */
    private boolean sent(String status) {
        // The latitude is compared as the string the app posts, together with user id 101 and
        // today's date prefix.
        return server.fixes().stream().anyMatch(r -> r.status().equals(status) && r.lat().equals("28.6139")
                && r.userId().equals(TestServer.ID) && r.time().startsWith(LocalDate.now().toString()));
    }

    /** After the 2 s wait LocationService is started again, in the given mode. */
    private void restarted(String mode) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Only the last started service is checked, as the one the latest click caused.
        assertEquals(LocationService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
        assertEquals(mode, Constants.dutyState);
    }

    @Test
    public void openedOfflineOnDutyLunchAndCheckOutStillWork() throws Exception {
        // A stored dutystatus of true opens the screen already on duty, labelled Check out.
        app.getSharedPreferences("dutystatus", 0).edit().putBoolean("dutystatus", true).commit();
        TabMainGraph main = Robolectric.buildActivity(TabMainGraph.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_lunch);
        // The network is cut after the menu click but before the screen is built, so its first
        // download never happens.
        NetworkInfo[] networks = TestServer.offline(app);
        Toggletest screen = Robolectric.buildActivity(Toggletest.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // no download offline
        Button checkin = screen.findViewById(R.id.checkin), lunch = screen.findViewById(R.id.lunch);
        assertEquals("Check out", checkin.getText().toString());
        lunch.performClick();
        restarted("lunchon");
        lunch.performClick();
        restarted("start");
        ProgressDialog loading = ReflectionHelpers.getField(screen, "progressDialog");
        checkin.performClick(); // offline: nothing changes, and the screen is not left blocked
        // Offline check-out must leave the progress dialog closed.
        assertFalse(loading.isShowing());

        TestServer.online(app, networks);
        checkin.performClick();
        assertEquals("Check in", checkin.getText().toString());
        assertFalse(app.getSharedPreferences("dutystatus", 0).getBoolean("dutystatus", true));
        ListAdapter rows = ((ListView) screen.findViewById(R.id.liststatus)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount() - 1; i++) shown.add(((StatusModel) rows.getItem(i)).getStatusdate());
        // With no download, only the rows from this screen's own clicks are listed, so there is no
        // On Duty row.
        assertEquals(List.of("Lunch on", "Lunch off", "Off Duty"), shown);
    }

    @Test
    public void aPositionBeforeTheMapAndAMapWithoutLocationPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<Toggletest> opening = Robolectric.buildActivity(Toggletest.class).create();
        // The receiver gets a position broadcast with string extras before start and resume create
        // the map.
        opening.get().myReceiver.onReceive(app, new Intent("MY_ACTION").putExtra("latitude", "28.7041").putExtra("longitude", "77.1025"));
        opening.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle(); // the map is handed over now
        assertNotNull(ReflectionHelpers.getField(opening.get(), "mGoogleMap"));
    }

    @Test
    public void locationServiceStartsBeforeAMobileNumberIsSaved() {
        app.getSharedPreferences("mobile", 0).edit().clear().commit();
        // The service must start even when no mobile number is saved.
        assertNotNull(Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get());
    }

    @Test
    public void failedUploadsLeaveNoRowQueuedTwice() throws Exception {
        // With the server stopped, every upload in this test fails.
        server.stop();
        new MySQLiteHelper(app).addBook(new Book("28.6139", "77.2090", LocalDate.now() + " 09:00:00", "gps", "true", "5", "start",
                "0.0", "0.0", "Google Pixel 7", "13", ""));
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        // The first pass is started by startCommand; locUpdater.run then forces a second pass
        // against the same stored row.
        passDone(service); // the first pass, at the start
        service.locUpdater.run(); // and the next one
        passDone(service);
        // An empty values shows the failed pass's text was cleared instead of added to the next
        // one.
        assertEquals("", service.values); // the row stays in the database; no text piles up to be sent again
    }

    @Test
    public void uploadsEndWithTheServiceOfflineOrBound() throws Exception {
        ServiceController<LocationService> bound = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).bind();
        passDone(bound.get());
        bound.destroy();
        // Ten minutes of looper time would run any upload timer still scheduled after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("stop", Constants.dutyState); // no upload pass after the end (each pass sets "start")

        ServiceController<LocationService> offline = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        passDone(offline.get());
        // Going offline before destroy covers ending the service while uploads cannot reach the
        // server.
        TestServer.offline(app);
        offline.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("stop", Constants.dutyState);
    }

    /** Waits until the service's latest upload pass has ended. */
    private static void passDone(LocationService service) throws InterruptedException {
        TestServer.waitFor(() -> {
            // workerThread is null until the first pass starts, so the wait needs it set and
            // finished.
            Thread pass = ReflectionHelpers.getField(service, "workerThread");
            return pass != null && !pass.isAlive();
        });
    }
}
