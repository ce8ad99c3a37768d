/*
 * Robolectric tests drive the duty screen that shows a live position, against the in-process
 * server that TestServer restarts before each test, with the employee signed in and location
 * allowed. Each test clicks the check-in button and then pumps the main looper through
 * advanceUntil until shared state reflects the click: Utils.requestingLocationUpdates, the
 * screen's values strings, or the duty events and fixes the server recorded. Two tests register a
 * created LocationUpdatesService as the target of the screen's bind and list it as running, so
 * that check-out finds and stops it. The rest open the screen without a message or permission,
 * after it is destroyed, or as an employee the server refuses.
 */
package com.norrerio.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.ApiServer;

/** Duty with live position (main tabs' menu → ToggletestNew, bound to LocationUpdatesService). */
@RunWith(RobolectricTestRunner.class)
public class ToggletestNewTest {
    /**
     * The one Robolectric application; the preferences, permissions and shadow state set on it are
     * seen by every activity and service a test builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    /**
     * The order counts: fresh sets csc.api before the app's classes load, so requests reach this
     * server; logIn then saves mobile 9876543210 and id 101, and allowLocation grants both
     * location permissions and turns GPS on.
     */
    @Before
    public void setUp() throws Exception {
        server = TestServer.fresh();
        TestServer.logIn(app);
        TestServer.allowLocation(app);
    }

    @Test
    public void checkInBindsTheTrackerWhoseFixesMoveTheMap() throws Exception {
        // The system creates the service for the screen's bind and hands over its binder.
        ServiceController<LocationUpdatesService> tracker = Robolectric.buildService(LocationUpdatesService.class).create();
        // The binder of the tracker created above is registered as the answer to any bind for that
        // component, so the screen's bind reaches this instance and its broadcasts.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                tracker.get().onBind(new Intent(app, LocationUpdatesService.class)));
        TabMainGraph main = Robolectric.buildActivity(TabMainGraph.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_live);
        // The intent that the menu item started builds the screen, which also proves that
        // menu_live opens ToggletestNew.
        ToggletestNew screen = Robolectric.buildActivity(ToggletestNew.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.at(app, 28.6139, 77.2090);
        // Idling delivers the simulated fix at 28.6139,77.2090 to the screen's listener.
        shadowOf(Looper.getMainLooper()).idle();
        // The map is read by reflection; later checks compare its camera target.
        GoogleMap map = ReflectionHelpers.getField(screen, "mGoogleMap");
        Button checkin = screen.findViewById(R.id.checkin);
        assertEquals("Check in", checkin.getText().toString());

        checkin.performClick(); // on success_start: bind 2 s later, request updates 1 s after that
        // The 2 s and 1 s delays run on the looper clock, which moves only through idleFor; at 100
        // ms per poll about 30 polls cover them, well inside the 300 that waitFor allows.
        advanceUntil(() -> Utils.requestingLocationUpdates(app));
        // The start row is matched by a time that begins with today's date in LocalDate's
        // yyyy-MM-dd form.
        assertTrue(server.dutyEvents().stream().anyMatch(r -> r.status().equals("start") && r.time().startsWith(LocalDate.now().toString())));
        assertEquals("You are successfully Checked In!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Check out", checkin.getText().toString());

        // The device moves within a minute (the screen's own updates are a minute apart): the tracker's broadcast
        // brings the map along, one marker at the new position.
        TestServer.at(app, 28.7041, 77.1025);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(28.7041, 77.1025).toString(), map.getCameraPosition().target.toString());
        // The map's text is the failure message; the suffix allows exactly one marker, whose title
        // carries the 5 m accuracy that TestServer.at sets.
        assertTrue(map.toString(), map.toString().endsWith("markers [Marker[You are here, Accuracy 5.0 meters , lat/lng: (28.7041,77.1025), draggable]]]"));
        assertEquals("Accuracy 5.0 meters ", ((TextView) screen.findViewById(R.id.acc_txt)).getText().toString());

        // Check out while the tracker runs: it is stopped and its last row, "stop", goes to lat_long.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationUpdatesService.class);
        // Listing the tracker as a running service is what lets check-out see it and stop it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        checkin.performClick();
        // The tracker's last row must reach the server as a fix with status stop for id 101.
        advanceUntil(() -> server.fixes().stream().anyMatch(r -> r.status().equals("stop") && r.userId().equals(TestServer.ID)));
        assertTrue(server.dutyEvents().stream().anyMatch(r -> r.status().equals("stop")));
        assertEquals("Check in", checkin.getText().toString());
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(Utils.requestingLocationUpdates(app));
    }

    /** Moves the clock on in 100 ms steps while the server answers, until the condition holds. */
    private static void advanceUntil(BooleanSupplier condition) throws InterruptedException {
        // Each poll moves the looper on 100 ms and then, through waitFor, sleeps 50 ms of real
        // time, so replies from worker threads can be posted and handled.
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void eachCheckInAndOutSendsOnlyTheRowsStillStored() throws Exception {
        ServiceController<LocationUpdatesService> tracker = Robolectric.buildService(LocationUpdatesService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                tracker.get().onBind(new Intent(app, LocationUpdatesService.class)));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationUpdatesService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // An empty message extra opens the screen directly, without the menu.
        ToggletestNew screen = Robolectric.buildActivity(ToggletestNew.class, new Intent().putExtra("message", "")).setup().get();
        TestServer.at(app, 28.6139, 77.2090);
        shadowOf(Looper.getMainLooper()).idle();
        Button checkin = screen.findViewById(R.id.checkin);
        String firstStop = null;
        // A second round is needed to show that the rows sent in the first one are not sent again.
        for (int round = 0; round < 2; round++) {
            checkin.performClick();
            advanceUntil(() -> Utils.requestingLocationUpdates(app));
            // values joins rows with @~@, so one piece means only this click's row is queued.
            assertEquals(1, screen.values.split("@~@").length); // this check-in alone
            checkin.performClick();
            // The check-out has finished only when updates are off and the stop rows have been put
            // into values1.
            advanceUntil(() -> !Utils.requestingLocationUpdates(app) && !screen.values1.isEmpty());
            assertEquals(1, screen.values.split("@~@").length); // this check-out alone
            // The first round's stop rows are kept so the second round can look for them.
            if (firstStop == null) firstStop = screen.values1;
            else assertFalse(screen.values1, screen.values1.contains(firstStop)); // the stop rows sent before are gone
        }
    }

    @Test
    public void openedWithoutAMessageOrPermissionAFixBeforeTheMap() throws Exception {
        // Denied permission plus a stored dutystatus of true tests the screen with no location
        // access and a saved on-duty state.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.getSharedPreferences("dutystatus", 0).edit().putBoolean("dutystatus", true).commit();
        ActivityController<ToggletestNew> opening = Robolectric.buildActivity(ToggletestNew.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.7041);
        fix.setLongitude(77.1025);
        // The fix arrives after create but before start and resume, when the map is not yet there.
        opening.get().onLocationChanged(fix);
        opening.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the map is handed over, the label set
        // The denied permission must not make the screen start another activity.
        assertNull(shadowOf(opening.get()).getNextStartedActivity());
        // The label comes from the saved dutystatus, since no check-in was clicked.
        assertEquals("Check out", ((Button) opening.get().findViewById(R.id.checkin)).getText().toString());
    }

    @Test
    public void leavingTheScreenEndsItsLocationUpdates() throws Exception {
        ActivityController<ToggletestNew> opening = Robolectric.buildActivity(ToggletestNew.class, new Intent().putExtra("message", "")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.at(app, 28.6139, 77.2090);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ReflectionHelpers.getField(opening.get(), "mGoogleMap");
        // While the screen is alive, a fix moves the camera.
        assertEquals(new LatLng(28.6139, 77.2090).toString(), map.getCameraPosition().target.toString());
        opening.pause().stop().destroy();
        Location later = new Location(LocationManager.GPS_PROVIDER); // past the screen's one-minute interval
        later.setLatitude(28.7041);
        later.setLongitude(77.1025);
        later.setTime(System.currentTimeMillis() + 120_000);
        // Both clocks are set 120 s ahead (120000 ms and 120000000000 ns), so the fix is past the
        // one-minute interval whichever clock is checked.
        later.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + 120_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera stays at the first position, so the destroyed screen no longer takes fixes.
        assertEquals(new LatLng(28.6139, 77.2090).toString(), map.getCameraPosition().target.toString());
    }

    @Test
    public void aCheckInTheServerRefusesLeavesTheScreenUsable() throws Exception {
        app.getSharedPreferences("mobile", 0).edit().putString("mobile", "9123456780").commit(); // not active
        // Id 102 replaces the seeded id 101, so the check-in goes out for this employee.
        app.getSharedPreferences("name", 0).edit().putString("id", "102").commit();
        ToggletestNew screen = Robolectric.buildActivity(ToggletestNew.class, new Intent().putExtra("message", "")).setup().get();
        TestServer.at(app, 28.6139, 77.2090);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.checkin).performClick();
        // The toast text is matched exactly, trailing space included.
        advanceUntil(() -> "Problem in checkingIn.Try again Later ".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress dialog must be closed, so the screen accepts input again.
        assertFalse(((android.app.ProgressDialog) ReflectionHelpers.getField(screen, "progressDialog")).isShowing());
        assertFalse(app.getSharedPreferences("dutystatus", 0).getBoolean("dutystatus", false));
        // No row is kept in the screen's data list after the refusal.
        assertEquals(0, ((java.util.List<?>) ReflectionHelpers.getField(screen, "data")).size());
    }
}
