package com.norrerio.csc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkInfo;

import server.ApiServer;

/**
 * The back-end stand-in, in-process, for the tests. The app reads its address from {@code csc.api} once, when
 * {@link URL} is loaded, so the server keeps one port for the whole run and is started afresh on it before each test.
 */
public final class TestServer {

    public static final String MOBILE = "9876543210", ID = "101";
    private static ApiServer server;

    private TestServer() {
    }

    /** A freshly seeded server; {@code csc.api} points at it. Call before the app's classes are used. */
    public static synchronized ApiServer fresh() throws Exception {
        int port = 0;
        if (server != null) {
            port = server.port();
            server.stop();
        }
        server = ApiServer.start(port);
        System.setProperty("csc.api", server.baseUrl());
        return server;
    }

    /** Saves the profile of the seeded active employee as VerifyNumber does after a right OTP. */
    public static void logIn(Context context) {
        context.getSharedPreferences("mobile", Context.MODE_PRIVATE).edit().putString("mobile", MOBILE).commit();
        context.getSharedPreferences("name", Context.MODE_PRIVATE).edit().putString("id", ID)
                .putString("name", "Ravi Kumar").commit();
    }

    /** Location allowed (fine and coarse) and the GPS provider on, as a launch with location needs. */
    public static void allowLocation(Context context) {
        shadowOf((Application) context.getApplicationContext())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** {@link #allowLocation} and a GPS fix at lat,lng, accurate to 5 m, taken now. */
    public static void at(Context context, double lat, double lng) {
        allowLocation(context);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** The device's connection taken away; returns the networks it had, to give them back. */
    public static NetworkInfo[] offline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = cm.getAllNetworkInfo();
        for (NetworkInfo n : networks) shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        return networks;
    }

    /** The networks that {@link #offline} returned, given back. */
    public static void online(Context context, NetworkInfo[] networks) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo n : networks) shadowOf(cm).setNetworkInfo(n.getType(), n);
    }

    /** Runs the main looper until the condition holds (worker threads talk to the server meanwhile), at most 15 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // counted in sleeps: Robolectric's clock stands still in instrumented code
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (i == 300) {
                throw new AssertionError("condition not met in 15 s");
            }
            Thread.sleep(50);
        }
    }
}
