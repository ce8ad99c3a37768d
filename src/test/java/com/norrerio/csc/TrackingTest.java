/*
 * Robolectric tests of duty tracking: the "dutystatus" preference, SensorService's Timer check
 * that starts and stops LocationUpdatesService, and that service's ticks, which store fixes in
 * MySQLiteHelper and upload them to an ApiServer. Main-looper work runs only when a test calls
 * idle or idleFor on its shadow, so looper time is what sets off each tick. Work on other threads,
 * such as the Timer or an upload worker, is awaited with TestServer.waitFor. Before each test,
 * setUp sets up a server and a position through TestServer.
 */
package com.norrerio.csc;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.norrerio.csc.service.SensorService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import Databases.MySQLiteHelper;
import Models.Book;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import server.ApiServer;

/** Tracking on duty, chechgps → SensorService → LocationUpdatesService. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * One Application for the whole Robolectric run; the preferences, system services and
     * started-service queues below are all read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The server is kept so tests can read its recorded fixes, stop it, or hold its monitor.
        server = TestServer.fresh();
        TestServer.logIn(app);
        TestServer.at(app, 28.6139, 77.2090);
    }

    @Test
    public void onDutyFixesAreUploadedEveryIntervalAndTrackingStopsOffDuty() throws Exception {
        MySQLiteHelper stored = new MySQLiteHelper(app);
        // tim starts at 1 so the later check that it is 5 shows the upload's reply replaced it.
        LocationUpdatesService.tim = 1;
        // The flag must be on before SensorService is created, because the test then waits for
        // that service's check to start the tracker.
        duty(true);
        // chechgps started SensorService with the app; its timer's first check, 1 s on, starts the tracker
        Intent sensorIntent = shadowOf(app).getNextStartedService();
        ServiceController<SensorService> sensor = Robolectric.buildService(SensorService.class, sensorIntent).create().startCommand(0, 1);
        // Polled because the check runs on the Timer's thread; peek leaves the intent queued for
        // getNextStartedService below.
        TestServer.waitFor(() -> isNext(shadowOf(app).peekNextStartedService(), LocationUpdatesService.class));
        ServiceController<LocationUpdatesService> tracker = Robolectric.buildService(LocationUpdatesService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The tracker times its fixes by the wall clock, which Robolectric leaves alone: date its last fix 5 minutes back.
        tracker.get().time.set(0, new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() - 300_000)));
        // This position differs from setUp's, so the uploaded record can be recognised by latitude
        // 28.7041.
        TestServer.at(app, 28.7041, 77.1025);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // next tick: the fix is stored
        assertEquals(1, stored.getAllBooks().size());
        // a later tick uploads it (its worker thread races the main thread's store, so the next tick may miss it);
        // the acknowledged row is deleted
        TestServer.waitFor(() -> {
            // Each pass moves looper time on by 5 minutes, which is one more tick.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            return stored.getAllBooks().isEmpty();
        });
        assertTrue(server.fixes().stream().anyMatch(r -> r.lat().equals("28.7041") && r.status().equals("start") && r.userId().equals("101")));
        assertEquals(5, LocationUpdatesService.tim); // the interval the server sent

        // Off duty: the timer's next check (on its own thread, which already has a Looper) stops the tracker.
        duty(false);
        // ActivityManager is given a running-services list that contains LocationUpdatesService,
        // so a running-service lookup made by the check finds the tracker.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationUpdatesService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // The private check is run from a task scheduled on the service's own Timer, so it runs on
        // that Timer's thread and not on the test thread.
        TimerTask check = ReflectionHelpers.getField(sensor.get(), "timerTask");
        ((Timer) ReflectionHelpers.getField(sensor.get(), "timer")).schedule(new TimerTask() {
            @Override
            public void run() {
                check.run();
            }
        }, 0);
        TestServer.waitFor(() -> "stop".equals(Constants.dutyState));
        assertTrue(isNext(shadowOf(app).getNextStoppedService(), LocationUpdatesService.class));
        // Robolectric only records a stopService, so the controller destroys the tracker itself to
        // run its onDestroy.
        tracker.destroy();
        TestServer.waitFor(() -> server.fixes().stream().anyMatch(r -> r.status().equals("stop")));
        int sent = server.fixes().size();
        // 15 minutes is three 5-minute ticks; if the count is unchanged, no tick chain survived
        // the destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(sent, server.fixes().size());

        // SensorService destroyed: its restart broadcast brings it back
        while (shadowOf(app).getNextStartedService() != null) ;
        sensor.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isNext(shadowOf(app).getNextStartedService(), SensorService.class));
    }

    @Test
    public void aSecondStartAddsNoTickChainThatOutlivesDestroy() {
        // Built without an intent; startId 1 is the first start.
        ServiceController<LocationUpdatesService> tracker = Robolectric.buildService(LocationUpdatesService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle(); // first tick, the next one is posted
        // The first handler is kept because the second start may replace it, and both must be left
        // without callbacks.
        Handler first = tracker.get().handler;
        tracker.startCommand(0, 2); // another start, e.g. requestLocationUpdates
        shadowOf(Looper.getMainLooper()).idle();
        tracker.destroy();
        // A locUpdater still posted on either handler would mean a tick chain that outlives
        // destroy.
        assertFalse(first.hasCallbacks(tracker.get().locUpdater));
        assertFalse(tracker.get().handler.hasCallbacks(tracker.get().locUpdater));
    }

    @Test
    public void removingUpdatesAfterATickUnregistersTheCallback() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ServiceController<LocationUpdatesService> tracker = Robolectric.buildService(LocationUpdatesService.class).create().startCommand(0, 1);
        tracker.get().requestLocationUpdates();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // a tick
        tracker.get().removeLocationUpdates(); // as ToggletestNew's check out does
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        tracker.destroy();
    }

    @Test
    public void noSecondWorkerWhileAnUploadIsStillRunning() throws Exception {
        // A stored row gives the first tick something to upload.
        new MySQLiteHelper(app).addBook(fix());
        ServiceController<LocationUpdatesService> tracker = Robolectric.buildService(LocationUpdatesService.class).create().startCommand(0, 1);
        Thread first;
        synchronized (server) { // the stand-in answers nothing while this is held: a slow upload
            shadowOf(Looper.getMainLooper()).idle();
            first = tracker.get().t;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // the next tick
            // The same Thread object after a further tick means no second worker was started while
            // the first one was blocked.
            assertSame(first, tracker.get().t);
        }
        // The monitor is released at this point; waiting for the worker to end keeps it from
        // running after destroy.
        TestServer.waitFor(() -> !first.isAlive());
        tracker.destroy();
    }

    @Test
    public void gpsOffWhileOfflineQueuesOneFullBatchAndAlertsOnTheChannel() throws Exception {
        new MySQLiteHelper(app).addBook(fix());
        // GPS off and the server stopped are both set up before the service exists, so its first
        // tick meets both.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        server.stop(); // before the first tick can run
        ServiceController<LocationUpdatesService> tracker = Robolectric.buildService(LocationUpdatesService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(shadowOf(tracker.get()).getLastForegroundNotification().contentIntent).isImmutable());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alert is looked up by the id R.drawable.icnotification; waiting until the worker has
        // ended makes values final.
        TestServer.waitFor(() -> shadowOf(nm).getNotification(R.drawable.icnotification) != null && !tracker.get().t.isAlive());
        // both uploads failed: the batch kept holds the fix and the "gps off" row once each, all fields
        String[] records = tracker.get().values.split("@~@");
        assertEquals(2, records.length);
        for (String r : records) {
            // Limit -1 keeps trailing empty fields: "a#~#" splits into 2 parts with it but only 1
            // without, so a blank last field still counts toward 14.
            assertEquals(r, 14, r.split("#~#", -1).length);
        }
        Notification alert = shadowOf(nm).getNotification(R.drawable.icnotification);
        // The alert's channel must be registered with NotificationManager, not only named.
        assertNotNull(nm.getNotificationChannel(String.valueOf(alert.getChannelId())));
        assertTrue(shadowOf(alert.contentIntent).isImmutable());
        tracker.destroy();
    }

    private static Book fix() {
        // Twelve fields, the last one empty.
        return new Book("28.7041", "77.1025", "2026-12-17 10:00:00", "gps", "true", "5", "start", "0.0", "0.0", "Google Pixel", "15", "");
    }

    private void duty(boolean on) {
        // commit writes synchronously, so the next check reads the new value; mode 0 is
        // MODE_PRIVATE.
        app.getSharedPreferences("dutystatus", 0).edit().putBoolean("dutystatus", on).commit();
    }

    private static boolean isNext(Intent intent, Class<?> service) {
        // A null intent means nothing was queued, which counts as not matching.
        return intent != null && service.getName().equals(intent.getComponent().getClassName());
    }

    @Test
    public void aSecondStartCommandLeavesOneTimer() {
        ServiceController<SensorService> sensor = Robolectric.buildService(SensorService.class).create().startCommand(0, 1);
        Timer first = ReflectionHelpers.getField(sensor.get(), "timer");
        // A second start, with startId 2, on the same instance.
        sensor.startCommand(0, 2); // e.g. the next launch starts it again
        // the first start's timer is cancelled: it takes no more checks
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
        sensor.destroy();
    }
}
