/*
 * Drives SplashScreen under Robolectric against the ApiServer returned by TestServer.fresh() and
 * checks what a launch does with the state stored on the phone. setUp gives each test a fresh
 * server and location permission, and then each test seeds rows, a login or a position before
 * building the splash. The first test checks three things: the launch starts both task services,
 * it uploads every check-in row held in PendingCheckIn and CheckinHelper, and after three seconds
 * of device time it opens LoginActivity, or TabMainGraph once logged in. The other tests check
 * CheckinHelper's lookup by id, and that a launch with a position stores the geocoded address in
 * shared preferences.
 */
package com.norrerio.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import Databases.CheckinHelper;
import Databases.PendingCheckIn;
import Models.Book;

import com.norrerio.csc.service.TaskacceptedService;
import com.norrerio.csc.service.TaskcompletedService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import server.ApiServer;

/** The launch through SplashScreen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The Robolectric application behind the databases, the preferences and the shadow that
     * records started services and activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so dutyEvents() below is compared against what this launch
        // uploaded.
        server = TestServer.fresh();
        TestServer.allowLocation(app);
    }

    @Test
    public void launchUploadsStoredDutyRowsThenOpensLoginOrMainTabs() throws Exception {
        // Rows are dated today and the expected list is built from the same string, so the check
        // holds on any date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Two rows wait in PendingCheckIn and one in CheckinHelper; the launch must empty both
        // tables for the wait below to end.
        PendingCheckIn pending = new PendingCheckIn(app);
        CheckinHelper unsent = new CheckinHelper(app);
        pending.addBook(new Book("28.6139", "77.2090", today + " 08:00:00", "fused", "true", "20.0", "start", "0.0", "0.0", "Google Pixel 7", "13", ""));
        pending.addBook(new Book("28.6139", "77.2090", today + " 08:30:00", "fused", "true", "20.0", "stop", "0.0", "0.0", "Google Pixel 7", "13", ""));
        unsent.addBook(new Book("28.6139", "77.2090", today + " 08:45:00", "fused", "true", "20.0", "start", "0.0", "0.0", "Google Pixel 7", "13", ""));

        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        List<String> services = new ArrayList<>();
        // Drains every service start the splash asked for; containsAll then makes extra services
        // and their order irrelevant.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) services.add(i.getComponent().getClassName());
        assertTrue(services.containsAll(List.of(TaskacceptedService.class.getName(), TaskcompletedService.class.getName())));
        // Polls until both tables are empty, which happens only after the launch has handled every
        // seeded row.
        TestServer.waitFor(() -> pending.getAllBooks().isEmpty() && unsent.getAllBooks().isEmpty());
        List<String> stored = new ArrayList<>();
        for (ApiServer.Rec r : server.dutyEvents()) {
            // Only records whose mobile() is "0" are compared, and the three seeded rows must be
            // exactly those.
            if (r.mobile().equals("0")) stored.add(r.time() + " " + r.status());
        }
        // Sorting by the leading timestamp removes upload order from the check, because the two
        // tables may be sent in either order.
        stored.sort(null);
        assertEquals(List.of(today + " 08:00:00 start", today + " 08:30:00 stop", today + " 08:45:00 start"), stored);
        // Three seconds of device time let the splash's wait run out so that it starts the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // No login is stored yet, so the splash starts LoginActivity and finishes itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With a login stored, a second launch goes to TabMainGraph instead.
        TestServer.logIn(app);
        Activity next = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(TabMainGraph.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredRowIsReadByIdAndAnIdWithNoRowGivesNull() {
        CheckinHelper rows = new CheckinHelper(app);
        // The table assigns the id, so the row is read back through getAllBooks to learn it.
        rows.addBook(new Book("28.6139", "77.2090", "2026-01-05 08:45:00", "fused", "true", "20.0", "start", "0.0", "0.0", "Google Pixel 7", "13", ""));
        Book stored = rows.getAllBooks().get(0);
        assertEquals("start", rows.getBook(stored.getId()).getStart_status());
        rows.deleteBook(stored);
        // Once deleteBook has run, the same id gives null rather than throwing.
        assertNull(rows.getBook(stored.getId()));
    }

    /** A geocoder that knows one address for every position (public: Robolectric makes the shadow). */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Replaces Geocoder.getFromLocation in tests that name this shadow: any position and any
         * max return the same one-line address.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Janpath, New Delhi");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void aLaunchWithAPositionSavesItsAddress() throws Exception {
        // Sets the device position; with OneAddressGeocoder installed, the saved address must be
        // its single line.
        TestServer.at(app, 28.6139, 77.2090);
        Robolectric.buildActivity(SplashScreen.class).setup();
        // One idle runs the work the launch queued on the main looper, and that is enough for the
        // address to be written.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Janpath, New Delhi", app.getSharedPreferences("savedlocation", Context.MODE_PRIVATE).getString("savedlocation", ""));
    }
}
