package com.norrerio.csc.service;

import Databases.MySQLiteHelper;

import Models.Book;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.norrerio.csc.Constants;
import com.norrerio.csc.R;
import com.norrerio.csc.TabMainGraph;
import com.norrerio.csc.URL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Background tracker. Each fused fix is stored as a row in the local database. locUpdater
 * periodically uploads all pending rows, and the rows the server acknowledges are deleted locally.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GpsStatus.Listener {
    public static final String MY_ACTION = "MY_ACTION";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private final IBinder mBinder = new MyBinder();
    String AndroidVersion;
    String PhoneModel;
    String Speed = "";
    Thread workerThread;
    int i;
    Boolean hasacc;
    SyncTask syncTask;
    SyncTask shutdownTask;
    String mylat, mylng, mytym, latitude, longitude, id, mobile;
    int acc, time_update;
    Location mCurrentLocation;
    String mLastUpdateTime, bearing;
    String statusstart, status1;
    public String values = "";
    String provider;
    MySQLiteHelper db;
    private LocationManager locationManager;
    private boolean mRunning;

    SharedPreferences namePref;
    SharedPreferences userInfoPrefrnces;
    GoogleApiClient mGoogleApiClient;
    private Location mLastLocation = null;
    Handler handler;
    LocationRequest mLocationRequest;
    boolean mRequestingLocationUpdates = false;
    GpsStatus mGpsStatus;
    HttpClient httpClient = new DefaultHttpClient();

    /**
     * connect() returns at once. The outcome arrives later through onConnected or
     * onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Asks for a high-accuracy fix every 30000 ms (30 s). Each delivered fix adds one row
        // through addDB.
        mLocationRequest.setInterval(30000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start builds the client and schedules the uploads. Later starts just copy
        // the shared status into statusstart.
        if (mGoogleApiClient != null) {
            statusstart = Constants.dutyState;
        } else {
            callResources();
        }

        // The system may recreate the service after killing it. The intent is never read, so a
        // null intent on restart is harmless.
        return START_STICKY;
    }

    private void callResources() {
        // The database must exist before any fix arrives, because addDB writes to it.
        db = new MySQLiteHelper(getApplicationContext());
        if (!mRunning) {
            mRunning = true;
        }
        buildGoogleApiClient();
        // This must run before onConnected, which passes mLocationRequest to
        // requestLocationUpdates.
        createLocationRequest();
        handler = new Handler();
        // The first upload runs at once. locUpdater then reschedules itself.
        handler.post(locUpdater);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // A service already started keeps its client and upload loop.
        if (mGoogleApiClient == null) {
            callResources();
        }
        return mBinder;
    }

    /**
     * One upload pass: sends every pending row if a network is up, then checks whether GPS is
     * enabled.
     */
    class SyncTask implements Runnable {


        /**
         * Creating a task marks the status as "start" both locally and in Constants.dutyState.
         * onDestroy relies on this by setting "stop" only after it constructs its task.
         */
        public SyncTask() {
            statusstart = Constants.dutyState;
            statusstart = "start";
            Constants.dutyState = "start";

        }

        @Override
        public void run() {

            // Runs on its own worker thread, so it opens a separate helper rather than using the
            // field.
            MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
            List<Book> books1 = db.getAllBooks();
            int count1 = books1.size();

            if (isConnectingToInternet()) {


                if (count1 != 0) {

                    for (int i1 = 0; i1 < count1; i1++) {
                        // Each row has 13 fields joined by "#~#" and ends with "@~@": row id,
                        // mobile, lat, lng, status, time, provider, accuracy, user id, speed,
                        // bearing, model, OS version.
                        values = values + books1.get(i1).getId() + "#~#" + mobile + "#~#" + books1.get(i1).getLat() + "#~#" + books1.get(i1)
                                .getLng() + "#~#" + books1.get(i1).getStart_status() + "#~#" + books1.get(i1).getTym() + "#~#" + books1.get(i1).getProvider() + "#~#" + books1.get(i1).getAcc() + "#~#" + id + "#~#" + books1.get(i1).getSpeed() + "#~#" + books1.get(i1).getBearing() + "#~#" + books1.get(i1).getModel() + "#~#" + books1.get(i1).getOs_version() + "@~@";

                    }
                    try {
                        int result = makePostRequest(values);
                        // makePostRequest returns only 1 or 4. Rows not acknowledged stay in the
                        // database and the next pass reads them again, so the text is cleared
                        // either way.
                        values = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
            // Runs on every pass, even when offline or when no rows are pending.
            isLocationOk();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mRunning = false;
        userInfoPrefrnces = getSharedPreferences("mobile", MODE_PRIVATE);
        mobile = userInfoPrefrnces.getString("mobile", "nt");
        // Upload interval: one minute plus as many seconds as the last two digits of the mobile number
        // (one minute while no number is saved)
        time_update = (mobile.matches(".*\\d\\d") ? Integer.parseInt(mobile.substring(mobile.length() - 2).concat("000")) * 1 : 0) + 60000;
        namePref = getSharedPreferences("name", MODE_PRIVATE);
        id = namePref.getString("id", "");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Restarts the service about 1 s after the app's task is swiped away. The alarm is
        // one-shot and, being non-wakeup, is delivered only while the device is awake.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent);
        Toast.makeText(getApplicationContext(), "onTaskRemoved called", Toast.LENGTH_LONG).show();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * True as soon as any network reports CONNECTED. This does not prove the server can be
     * reached.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Each run starts a new worker thread for one SyncTask and posts itself again on the
     * main-thread handler.
     */
    public Runnable locUpdater = new Runnable() {
        public void run() {

            latitude = mylat;
            longitude = mylng;

            syncTask = new SyncTask();
            workerThread = new Thread(syncTask);
            workerThread.start();
            // Sync every five minutes while stationary, otherwise at the per-device interval
            if (Speed.equals("0.0")) {
                handler.postDelayed(locUpdater, 300000);
            } else {
                handler.postDelayed(locUpdater, time_update);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates stop before the final "stop" row is written, so no later fix can follow it.
        stopLocationUpdates();
        if (mRunning) {
            mRunning = false;
        }

        try {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            // The status is set to "stop" after constructing the task, because the constructor
            // resets it to "start".
            shutdownTask = new SyncTask();
            statusstart = "stop";
            Constants.dutyState = "stop";
            final Calendar c1 = Calendar.getInstance();
            mytym = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c1.getTime());
            if (!statusstart.equals("")) {

                db.addBook(new Book(mylat, mylng, mytym, provider, String.valueOf(mRunning), String.valueOf(acc), statusstart, Speed, bearing, PhoneModel, AndroidVersion, ""));
            }
            List<Book> books1 = db.getAllBooks();
            int count1 = books1.size();

            if (isConnectingToInternet()) {

                for (int i1 = 0; i1 < count1; i1++) {
                    values = values + books1.get(i1).getId() + "#~#" + mobile + "#~#" + books1.get(i1).getLat() + "#~#" + books1.get(i1).getLng() + "#~#" + books1.get(i1).getStart_status() + "#~#" + books1.get(i1).getTym() + "#~#" + books1.get(i1).getProvider() + "#~#" + books1.get(i1).getAcc() + "#~#" + id + "#~#" + books1.get(i1).getSpeed() + "#~#" + books1.get(i1).getBearing() + "#~#" + books1.get(i1).getModel() + "#~#" + books1.get(i1).getOs_version() + "@~@";

                }
                try {

                    // onDestroy runs on the main thread, where network I/O is not allowed. The
                    // final upload therefore runs on its own thread and its result is ignored.
                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                makePostRequest1(values);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Stops the periodic uploads so no further runs are scheduled, online or not.
            workerThread.interrupt();
            handler.removeCallbacks(locUpdater);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        stopSelf();
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Exceptions, for example from missing location permission, are only logged. The service
        // then stays up without receiving fixes.
        try {
            startLocationUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        // The timestamp must be set before addDB, which stores mLastUpdateTime.
        final Calendar c = Calendar.getInstance();
        mLastUpdateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
        addDB(mCurrentLocation);
    }


    private void addDB(Location lastLocation) {
        // A null location stores nothing and sends no broadcast.
        if (lastLocation != null) {
            mylat = String.valueOf(lastLocation.getLatitude());
            mylng = String.valueOf(lastLocation.getLongitude());
            mytym = String.valueOf(mLastUpdateTime);
            // Accuracy is truncated to whole metres, so 12.9 is stored as 12.
            acc = (int) (lastLocation.getAccuracy());
            hasacc = lastLocation.hasAccuracy();
            Speed = String.valueOf(lastLocation.getSpeed());
            // Speed is kept as text such as "0.0", and locUpdater compares against that exact
            // string.
            bearing = String.valueOf(lastLocation.getBearing());

            PhoneModel = Build.MODEL;
            PhoneModel = Build.MANUFACTURER + " " + PhoneModel;
            AndroidVersion = Build.VERSION.RELEASE;
            provider = String.valueOf(lastLocation.getProvider());

            db.addBook(new Book(mylat, mylng, mytym, provider, String.valueOf(mRunning), String.valueOf(acc), statusstart, Speed, bearing, PhoneModel, AndroidVersion, ""));

            Intent intent = new Intent();
            // Receivers get the latest position and accuracy as strings under the MY_ACTION
            // action.
            intent.setAction(MY_ACTION);

            intent.putExtra("latitude", String.valueOf(mylat));
            intent.putExtra("longitude", String.valueOf(mylng));
            intent.putExtra("acc", String.valueOf(acc));
            sendBroadcast(intent);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Without Play services location, the service shuts itself down.
        stopLocationUpdates();
        stopSelf();
    }

    public void stopLocationUpdates() {
        // Only a connected client has updates to remove; removing them on any other throws.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Uploads pending rows from a worker thread. It returns 1 when the reply was parsed and 4 on
     * any failure, including a reply with no "response" key.
     */
    private int makePostRequest(String jsonString) throws IOException {

        HttpPost httpPost = new HttpPost(URL.LAT_LONG);

        HttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 1200000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 1200000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        DefaultHttpClient httpClient1 = new DefaultHttpClient(httpParameters);


        System.out.println("--val---" + jsonString);
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("value", jsonString));
        params.add(new BasicNameValuePair("username", "YOUR_USERNAME"));
        params.add(new BasicNameValuePair("password", "YOUR_PASSWORD"));


        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            HttpResponse httpResponse = httpClient1.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            String returnString = convertStreamToString(httpEntity.getContent());
            JSONObject json = new JSONObject(returnString);
            String responseId = json.getString("response");
            // An empty or "String is blank" response means nothing was stored. Anything else is a
            // list of row ids separated by "@~@".
            switch (responseId) {
                case "":
                case "String is blank":
                    break;
                default:
                    // The server answers with the ids of the rows it stored
                    final String[] ids = responseId.split("@~@");
                    for (int i = 0; i < ids.length; i++) {
                        db.deleteid(ids[i]);
                    }
                    break;
            }

            db.getAllBooks();

            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            return 4;
        }
    }

    /**
     * Same upload as makePostRequest, with shorter timeouts so the shutdown upload ends within
     * about 75 s.
     */
    private int makePostRequest1(String jsonString) throws IOException {

        HttpPost httpPost = new HttpPost(URL.LAT_LONG);

        HttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 55000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        DefaultHttpClient httpClient1 = new DefaultHttpClient(httpParameters);

        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new BasicNameValuePair("value", jsonString));
        params.add(new BasicNameValuePair("username", "YOUR_USERNAME"));
        params.add(new BasicNameValuePair("password", "YOUR_PASSWORD"));


        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            HttpResponse httpResponse = httpClient1.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            String returnString = convertStreamToString(httpEntity.getContent());
            JSONObject json = new JSONObject(returnString);
            String responseId = json.getString("response");
            if (!responseId.equals("") && !responseId.equals("String is blank")) {
                final String[] ids = responseId.split("@~@");
                for (int i = 0; i < ids.length; i++) {
                    db.deleteid(ids[i]);
                }
            }
            db.getAllBooks();

            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            return 4;
        }
    }


    /**
     * Each line gets "\n" appended, including the last one. The stream is always closed, and
     * whatever was read before an IOException is returned.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /***
     * When GPS is off, records a "gps off" row, uploads pending rows and asks the user to turn location on.
     */
    public void isLocationOk() {
        final LocationManager manager = (LocationManager) (this.getApplicationContext()).getSystemService(Context.LOCATION_SERVICE);
        // This checks only the GPS provider, so network-only location still counts as off.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            final Calendar c1 = Calendar.getInstance();
            mLastUpdateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c1.getTime());
            // The "gps off" row carries the literal text "null" for position and accuracy.
            db.addBook(new Book("null", "null", mLastUpdateTime, "gps off", String.valueOf(mRunning), "null", statusstart, Speed, bearing, PhoneModel, AndroidVersion, ""));

            List<Book> books = db.getAllBooks();
            for (int i1 = 0; i1 < books.size(); i1++) {
                // These rows have only the first 9 fields of the SyncTask format, ending at the
                // user id.
                values = values + books.get(i1).getId() + "#~#" + mobile + "#~#" + books.get(i1).getLat() + "#~#" + books.get(i1).getLng() + "#~#" + books.get(i1).getStart_status() + "#~#" + books.get(i1).getTym() + "#~#" + books.get(i1).getProvider() + "#~#" + books.get(i1).getAcc() + "#~#" + id + "@~@";
            }
            try {
                int result = makePostRequest(values);
                // Rows not acknowledged stay in the database for the next pass.
                values = "";
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The notification is posted after the upload attempt, on a separate thread.
            new Thread(new Runnable() {
                public void run() {
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent backIntent = new Intent(getApplicationContext(), TabMainGraph.class);
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    // Tapping the notification opens the system location settings, and auto-cancel
                    // dismisses it.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    Notification.Builder mBuilder = new Notification.Builder(LocationService.this);
                    mBuilder.setSmallIcon(R.drawable.icnotification).setContentTitle("Tracker")
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setContentText("Location is off, turn on the location.")
                            .setVibrate(new long[]{1000, 1000})
                            .setLights(Color.RED, 3000, 3000);
                    // A fixed id is used, so repeated warnings replace the previous notification
                    // instead of stacking.
                    mNotificationManager.notify(R.drawable.icnotification, mBuilder.getNotification());
                    Calendar c = Calendar.getInstance();
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());

                }
            }).start();

        }
    }

    @Override
    public void onGpsStatusChanged(int i) {

    }
    public class MyBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the service through the
         * binder.
         */
        LocationService getService() {
            return LocationService.this;
        }
    }
}
