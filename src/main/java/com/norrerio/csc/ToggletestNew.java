/*
 * Runs a duty check-in screen that shows the phone's position on a map and switches the user
 * between on duty and off duty. A click stores a row in CheckinHelper and posts the stored rows
 * from a background thread. The reply is handled on the UI thread: it deletes acknowledged rows
 * and starts or stops LocationUpdatesService. Offline, the row goes to PendingCheckIn instead. The
 * button label, check_in, the "dutystatus" preference and Constants.dutyState carry the duty state
 * between these steps. Each call on mService comes after a bind and a one-second wait for
 * onServiceConnected to set it.
 */
package com.norrerio.csc;

import Adapters.Todaystatusadapter;

import Databases.CheckinHelper;
import Databases.MySQLiteHelper;
import Databases.PendingCheckIn;

import Models.Book;
import Models.StatusModel;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.norrerio.csc.service.LocationService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fused-location client callbacks, the location listener, the button click handler
 * and the map-ready callback itself. One activity instance therefore receives connection events,
 * fixes, clicks and the map. Fixes from onLocationChanged and a dragged marker set the position a
 * click sends. Broadcast fixes in MyReceiver only redraw the map.
 */
public class ToggletestNew extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        View.OnClickListener, OnMapReadyCallback {

    private final static String TAG = "ToggletestNew";
    /**
     * Request code handed to startResolutionForResult when displayLocationSettingsRequest shows
     * the system dialog for turning location on. The answer comes back to this activity under this
     * number.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Registered in onResume and unregistered in onPause, so broadcast positions redraw the map
     * only while the screen is in the foreground.
     */
    MyReceiver myReceiver;
    /**
     * Delay in milliseconds before the label flips and the service is bound after a duty change.
     * The call on mService waits a further 1000 ms, so a confirmed check-in starts updates about
     * 3000 ms after the reply is handled.
     */
    private static int TIME_OUT = 2000;
    Todaystatusadapter adapter;
    private GoogleMap mGoogleMap;
    /**
     * Set by onLocationChanged and by dropping the dragged marker. onClick refuses to check in or
     * out while latitude is still null and asks for location settings instead.
     */
    Double latitude, longitude;
    /**
     * Speed and bearing keep the last fix from onLocationChanged as text; they go into the final
     * position row written after a confirmed check-out. PhoneModel joins manufacturer and model
     * with one space, so manufacturer M and model N give "M N".
     */
    String Speed,bearing,PhoneModel,AndroidVersion;
    /**
     * sharedPreferences is read for the "mobile" value. namePref supplies the user id that is
     * written into each serialized row.
     */
    SharedPreferences sharedPreferences, namePref;
    Button checkin;
    /**
     * statusModel holds the last row a click added. The failure branches of the reply handlers
     * remove exactly this object from data, so it must still point at the row added by the click
     * being answered. DownloadJSON also overwrites it while parsing events.
     */
    StatusModel statusModel,statusModel1;
    /**
     * The list shown in the status ListView. onClick appends to it, and DownloadJSON's
     * onPostExecute replaces it with the downloaded list.
     */
    private List<StatusModel> data;
    /**
     * Client for the fused location provider. It is connected in buildGoogleApiClient and
     * disconnected in stopLocationUpdates.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * A separate client that carries only the App Indexing API. It is connected in onStart and
     * disconnected in onStop.
     */
    private GoogleApiClient client;
    private LocationRequest mLocationRequest;
    RelativeLayout rl2, rl3;
    DigitalClock clock;
    RadioGroup groupid;
    /**
     * One shared, non-cancellable dialog. Each click shows it, and whichever click or reply branch
     * finishes dismisses it. The checkout path changes its message to "checking out..", and
     * nothing sets the message back for later check-ins.
     */
    ProgressDialog progressDialog;
    /**
     * Accuracy of the latest fix in metres, as text. It starts empty, is shown in txt_acc, and is
     * parsed back with Float.valueOf when a check-in or check-out is sent.
     */
    String acc = "",product,st_reason;
    TextView txt_acc,time,total_time;
    ImageView back;
    MediaPlayer mMediaPlayer;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * True when the next click means check in. Each click sets it from the button label, and the
     * start and stop paths flip it (false after a start, true after a stop).
     */
    boolean check_in = false;
    ListView listView;
    /**
     * values holds the payload built by Send_Instant_Status. The posting thread reads the field
     * when it runs, not a copy, so a rebuild before that thread starts changes what gets posted.
     */
    public String values = "",values_pending= "";
    /**
     * id is the user id from the "name" preferences and is placed in each serialized row.
     * time_total and final_status come from the day's status download.
     */
    String notification_text,id,final_status = "",time_total;

    TextView date1;
    /**
     * url is the endpoint DownloadJSON posts to. mobile defaults to "0" when no number is stored.
     */
    String mobile,end_time,fromdate,todate,leavedate,url=URL.DUTY_STATUS;
    /**
     * Filled by DownloadJSON in the background and handed to onPostExecute. Nothing here clears
     * it, so a second download would append to the earlier rows.
     */
    ArrayList<StatusModel> list;
    /**
     * Upload interval in milliseconds. The starting 300000 is five minutes. makeRequestForStop
     * replaces it with the server's minutes times 60000.
     */
    long tim_milliseconds = 300000;
    /**
     * True from onServiceConnected until onStop unbinds or onServiceDisconnected runs. onStop
     * reads it to decide whether unbindService may be called.
     */
    private boolean mBound = false;
    Calendar c;
    /**
     * db keeps check-in and check-out rows until the server acknowledges their ids.
     * Send_Instant_Status recreates it before each use, and the reply handlers delete from
     * whichever instance it holds when they run.
     */
    CheckinHelper db;
    PendingCheckIn pendingCheckIn;
    ProgressDialog mProgressDialog;
    public String values1 = "";
    /**
     * db1 keeps the final position row written after a confirmed check-out. It is created just
     * before its rows are serialized, and makeRequestForStop deletes acknowledged ids through it.
     */
    MySQLiteHelper db1;
    private int  day;
    private int month;
    private int year;

    // Monitors the location updates by binding to the {@link LocationUpdatesService}.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // Runs on the main thread once bindService succeeds. It hands over the bound service
        // instance that all delayed requestLocationUpdates and removeLocationUpdates calls go
        // through.
        @Override
        public void onServiceConnected( ComponentName name, IBinder service) {
            // The cast holds because every bind in this activity targets LocationUpdatesService
            // through this connection.
            LocationUpdatesService.LocalBinder binder= (LocationUpdatesService.LocalBinder) service;
            // Delayed runnables read mService one second after binding, counting on this callback
            // having run by then.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mService keeps the last instance it was given.
            mBound = false;
        }
    };

    // A reference to the service used to get location updates.
    private LocationUpdatesService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toggletest);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mMediaPlayer = new MediaPlayer();
        myReceiver = new MyReceiver();
        // Asks for fine location only when Utils.requestingLocationUpdates reports updates were
        // requested and the permission is not yet granted. Otherwise the map's location layer
        // waits for onMapReady's own check.
        if (Utils.requestingLocationUpdates(this) && !checkPermissions()) {
            requestPermissions();
        }
        c = Calendar.getInstance();
        list = new ArrayList();
        listView=findViewById(R.id.liststatus);
        date1 = findViewById(R.id.date);
        time = findViewById(R.id.txt_time);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The footer is inflated against the ListView without attaching, so it gets list layout
        // parameters. total_time lives in the footer, so it is looked up on that view rather than
        // on the activity.
        View view = inflater.inflate(R.layout.footer, listView, false);
        listView.addFooterView(view);
        txt_acc = findViewById(R.id.acc_txt);
        back = findViewById(R.id.back);
        total_time = view.findViewById(R.id.total_time);
        // The back image only finishes the activity. The duty state, preference and any started
        // service are left as they are.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggletestNew.this.finish();
            }
        });
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // Device description sent in queued rows, built as manufacturer, a space, then model.
        // Send_Instant_Status rebuilds the same string before each send.
        PhoneModel = android.os.Build.MODEL;
        product=android.os.Build.MANUFACTURER;
        PhoneModel=product+" "+PhoneModel;
        AndroidVersion = android.os.Build.VERSION.RELEASE;
        // The map arrives later in onMapReady. Until then mGoogleMap is null, and the location
        // callbacks keep the position but skip drawing.
        mapFragment.getMapAsync(this);
        // connect() returns at once and onConnected comes later, so mLocationRequest, built on the
        // next line, is ready when startLocationUpdates reads it.
        buildGoogleApiClient();
        createLocationRequest();
        // This first CheckinHelper is used by reply handlers only if no send has recreated db
        // before the reply arrives.
        db = new CheckinHelper(getApplicationContext());
        rl2 = findViewById(R.id.layouttwo);
        clock =  findViewById(R.id.clock);
        groupid = findViewById(R.id.groupid);
        // The dialog cannot be cancelled by the back key or an outside touch. The user therefore
        // waits for a branch of the click or reply to dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Checking in...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        checkin = findViewById(R.id.checkin);
        // The mobile number identifies the user in the status download and in each serialized row.
        sharedPreferences = getApplicationContext().getSharedPreferences("mobile", MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "0");
        namePref = getSharedPreferences("name", MODE_PRIVATE);
        id = namePref.getString("id", "");
        // The day's status list is fetched only when a network is up. Otherwise the list starts
        // empty and the button keeps the label set below.
        if (Utility.isConnected(getApplicationContext())) {
            new DownloadJSON().execute();
        }

        // DownloadJSON was started above, but its onPostExecute runs later on the main thread. It
        // therefore replaces this empty list rather than racing with this assignment.
        data = new ArrayList<>();
        DateFormat.getDateTimeInstance().format(new Date());
        // Capture current Date
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // The pattern has a single space between date and time, so splitting on it gives the date
        // at index 0 and the time at index 1.
        String date_timing[] = formatter.format(c.getTime()).split("\\ ");
        String get_date = date_timing[0];
        end_time = date_timing[1];
        date1.setText(get_date);
        checkin.setOnClickListener(this);
        // Copies each tick of the DigitalClock into the time TextView.
        clock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                time.setText(s.toString());
            }
        });
        try {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE);
            notification_text = getIntent().getStringExtra("message");
            // Opened without a "message" extra (from the menu), there is no notification to
            // apply and the stored duty status stands.
            if (notification_text == null) {
                notification_text = "";
            }
            // A message containing a check-in phrase stores false, so the screen opens with "Check
            // in". A message containing a check-out phrase stores true, so the label becomes
            // "Check out" after the delay. Other messages leave the stored value alone.
            if (notification_text.contains("CheckIn") || notification_text.contains("Check In")) {
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit();
                editor.putBoolean("dutystatus", false);
                editor.apply();
                editor.commit();
            } else if (notification_text.contains("CheckOut") || notification_text.contains("Check Out")) {
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit();
                editor.putBoolean("dutystatus", true);
                editor.apply();
                editor.commit();
            }

            // When the preference says on duty, a non-cancellable "Processing..." dialog covers
            // the screen for TIME_OUT. After that the label becomes "Check out" and the button is
            // enabled.
            if (sharedPreferences.getBoolean("dutystatus", false) == true) {
                final ProgressDialog progressDialog = new ProgressDialog(ToggletestNew.this);
                progressDialog.setMessage("Processing...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                isMyServiceRunning(LocationUpdatesService.class);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkin.setText("Check out");
                        checkin.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }, TIME_OUT);

                // With check_in false and the label reading "Check out", the next click goes down
                // the check-out path.
                check_in = false;
            } else {
                checkin.setText("Check in");
                checkin.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(getApplicationContext(), TabMainGraph.class));
          }

        // Client used only by onStart and onStop to report the page view.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Returns the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Only fine location is checked. The map's location layer, the permission request and the
        // service start all depend on this one permission.
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Shows the rationale Snackbar when the platform reports the user declined before; its OK
     * action then opens the system dialog. Otherwise the system dialog opens at once. Either way
     * the answer arrives in onRequestPermissionsResult under code 34.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
        // Provide an additional rationale to the user. This would happen if the user denied the request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Snackbar.make(findViewById(R.id.activity_main), R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ActivityCompat.requestPermissions(ToggletestNew.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults means the request was interrupted, so nothing is done. Only the
        // first result is read, since a single permission is requested.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mGoogleMap != null) {
                    // The map may not exist yet; onMapReady enables the layer itself when it finds
                    // the permission granted.
                    mGoogleMap.setMyLocationEnabled(true);
                }
              final  Intent i = new Intent(getApplicationContext(), LocationUpdatesService.class);
                // Binding creates the service if needed. onServiceConnected sets mService
                // afterwards, so the requestLocationUpdates call is delayed 1000 ms to let that
                // happen first.
                bindService(i, mServiceConnection, BIND_AUTO_CREATE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mService.requestLocationUpdates();
                    }
                }, 1000);
            } else {
                // On denial, the Snackbar action opens this app's system details page, where the
                // permission can be granted by hand. FLAG_ACTIVITY_NEW_TASK starts that page as
                // its own task.
                Snackbar.make(findViewById(R.id.activity_main), R.string.permission_denied_explanation, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        "com.norrerio.csc", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered at most once while
        // the screen is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver,
                new IntentFilter("com.norrerio.csc.broadcast"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The index client is connected before the view action is started on it. onStop ends the
        // action before disconnecting.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Toggletest Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.norrerio.csc/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Toggletest Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.norrerio.csc/http/host/path/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
        // unbindService throws IllegalArgumentException for a connection that is not bound, so it
        // is called only while mBound is set.
        if (mBound) {
            // Unbind from the service.
            unbindService(mServiceConnection);
            mBound = false;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume. Broadcasts sent while paused are not delivered to
        // this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
    }

    @Override
    protected void onDestroy() {
        // The screen's own updates, asked for when the client connected in onCreate, end with it.
        stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * Configures the map once available and lets the user drag the marker to adjust the position.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {

        mGoogleMap = googleMap;

        UiSettings mapSettings = googleMap.getUiSettings();
        mapSettings.setAllGesturesEnabled(true);
        mapSettings.setCompassEnabled(false);
        mapSettings.setZoomControlsEnabled(false);
        mapSettings.setMyLocationButtonEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The my-location layer needs the location permission granted first. Without it, Google
        // Maps throws a SecurityException, so the layer is shown only once it is granted.
        if (checkPermissions()) {
            googleMap.setMyLocationEnabled(true);
        }
        // Only drag end does anything; start and move are ignored.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // A dropped marker is replaced by a new draggable one at the drop point, and that
                // point is stored in latitude and longitude. A later check-in therefore sends the
                // dragged position until the next fix overwrites it.
                marker.remove();
                latitude = marker.getPosition().latitude;
                longitude = marker.getPosition().longitude;
                LatLng position = new LatLng(latitude, longitude);
                googleMap.addMarker(new MarkerOptions().position(position).draggable(true).title(""));
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));

            }

            @Override
            public void onMarkerDragStart(Marker marker) {

            }
        });

    }

    /**
     * Checks whether device settings satisfy a high-accuracy request (10 s interval, 5 s fastest)
     * through a client of its own. If they do not, it shows the system dialog for enabling
     * location. onClick calls it when no position is known yet.
     */
    public void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();

        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // SUCCESS and SETTINGS_CHANGE_UNAVAILABLE do nothing. Only RESOLUTION_REQUIRED
                // shows the dialog, started on this activity rather than the passed context, so
                // the answer returns here under REQUEST_CHECK_SETTINGS.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(ToggletestNew.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }

        });
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // onConnected starts updates once this connection completes. onConnectionFailed and
        // onConnectionSuspended are empty, so a failed or suspended connection leaves the screen
        // without fixes from this client.
        mGoogleApiClient.connect();
    }

    /**
     * One high-accuracy fix request with a 60000 ms interval, used by startLocationUpdates for
     * this screen's own map updates.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(60000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // Requesting updates needs a connected client, so the call is skipped until onConnected,
        // which calls this method again.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }

    }

    /**
     * Removes location updates from the FusedLocationApi, then disconnects the client.
     */
    protected void stopLocationUpdates() {

        // Called from onDestroy. Removing the listener before disconnecting stops fixes from
        // reaching an activity that is going away.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try {

            // Any exception from requesting updates is printed. The screen then continues without
            // fixes from this client.
            startLocationUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // getAccuracy is a radius in metres. It is kept as text for the label, the marker snippet
        // and the later Float.valueOf upload.
        acc = String.valueOf(location.getAccuracy());
        txt_acc.setText("Accuracy "+acc+" meters ");
        // The map is cleared on every fix, so only one "You are here" marker is shown. Before
        // onMapReady has set mGoogleMap, only the position is kept.
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
        // These fields are written before the map check below, so a check-in can go ahead even
        // while the map is not ready yet.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        Speed=String.valueOf(location.getSpeed());
        bearing=String.valueOf(location.getBearing());
        final LatLng Latlng = new LatLng(latitude, longitude);
        txt_acc.setText("Accuracy " + acc + " meters ");
        if (mGoogleMap == null) {
            return;
        }
        // The marker is draggable, so the user can move it and redefine the position sent on the
        // next click.
        Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(Latlng)
                .title("You are here").draggable(true));
        marker.setSnippet("Accuracy " + acc + " meters");
        // The camera is rebuilt around the fix at zoom 17 on each update, which resets any bearing
        // or tilt the user applied.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))      // Sets the center of the map to location user
                .zoom(17)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }



    @Override
    public void onClick(View v) {

        // Only the check-in button is handled. The dialog shows at once and is dismissed by
        // whichever branch of this method or of the server reply finishes.
        if (v.getId() == R.id.checkin) {
            progressDialog.show();
            Calendar instance = Calendar.getInstance();
            Date date = new Date();
            // intime is a 12-hour label such as "02:30 PM" for the new status row. str_duty, in
            // 24-hour form, goes into rows queued after a failed send.
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            String intime = timeFormat.format(date);
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String str_duty = formatter1.format(instance.getTime());
            // The label decides the action. "Check in" forces a check-in; any other label keeps
            // check_in from the last action, which is false after a start and true after a stop.
            if (checkin.getText().toString().equals("Check in")) {
                check_in = true;
            }
            if (check_in) {

                // latitude stays null until a fix reaches onLocationChanged or a marker is
                // dropped. Without it nothing is stored and the user is asked to enable location.
                if (latitude != null) {
                    // Define a shared preference object
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit();
                    // The preference becomes on duty before the server answers. A fail_start reply
                    // sets it back to false and removes the row added here.
                    editor.putBoolean("dutystatus", true);
                    statusModel=new StatusModel("On Duty",intime);
                    data.add(statusModel);
                    // A fresh adapter over data shows the new On Duty row at once. The reply
                    // handlers later notify whichever adapter is current.
                    adapter=new Todaystatusadapter(getApplicationContext(),data);
                    listView.setAdapter(adapter);
                    editor.apply();
                    isMyServiceRunning(LocationUpdatesService.class);
                    try {
                        // Float.valueOf parses the accuracy text from the latest fix; latitude
                        // being set means onLocationChanged has also filled acc.
                        Send_Instant_Status("checkin", latitude, longitude, Float.valueOf(acc));
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        // If the send throws UnknownHostException, the start row is queued in
                        // PendingCheckIn. The screen then behaves as if started: after TIME_OUT it
                        // binds, and 1000 ms later requests updates and also starts
                        // LocationService.
                        PendingCheckIn pending = new PendingCheckIn(getApplicationContext());
                        pending.addBook(new Book(String.valueOf(latitude), String.valueOf(longitude), str_duty, "fused", "true", String.valueOf(acc), "start", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                        pending.getAllBooks();
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // This method will be executed once the timer is over
                                    Constants.dutyState = "start";
                                    bindService(new Intent(getApplicationContext(),
                                            LocationUpdatesService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This method will be executed once the timer is over
                                            mService.requestLocationUpdates();
                                            getApplicationContext().startService(new Intent(getApplicationContext(),
                                                    LocationService.class));

                                        }
                                    }, 1000);
                                    checkin.setText("Check out");
                                    checkin.setEnabled(true);
                                    progressDialog.dismiss();
                                }
                            }, TIME_OUT);

                            // Set now rather than after the delay, so a click during the two
                            // seconds would already count as a check-out.
                            check_in = false; // Started tracking
                        } catch (Exception e1) {
                            e1.printStackTrace();

                        }
                    }

                } else {
                    // Without a position, the dialog is dropped and the location settings check
                    // runs instead; no row is stored.
                    progressDialog.dismiss();
                    displayLocationSettingsRequest(getApplicationContext());
                }


            } else {
                // Stopping
                if (latitude != null) {

                    // Check-out reuses the same dialog and changes its message. The preference
                    // becomes off duty before the server answers, and a fail_stop reply restores
                    // it.
                    progressDialog.show();
                    progressDialog.setMessage("checking out..");
                    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    str_duty = formatter2.format(instance.getTime());
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit();
                    editor.putBoolean("dutystatus", false);
                    statusModel=new StatusModel("Off Duty",intime);
                    data.add(statusModel);
                    adapter=new Todaystatusadapter(getApplicationContext(),data);
                    listView.setAdapter(adapter);
                    editor.apply();
                    try {
                        // Send_Instant_Status decides between posting and queuing by checking
                        // network state itself.
                        Send_Instant_Status("checkout", latitude, longitude, Float.valueOf(acc));
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        PendingCheckIn pending = new PendingCheckIn(getApplicationContext());
                        // On UnknownHostException the stop row is queued in PendingCheckIn and the
                        // label flips to "Check in" at once. The service is stopped only after
                        // TIME_OUT plus 1000 ms.
                        pending.addBook(new Book(String.valueOf(latitude), String.valueOf(longitude), str_duty, "fused", "true", String.valueOf(acc), "stop", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                        pending.getAllBooks();
                        Constants.dutyState = "stop";
                        checkin.setText("Check in");
                        check_in = true;
                        checkin.setEnabled(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                bindService(new Intent(getApplicationContext(), LocationUpdatesService.class), mServiceConnection,
                                        Context.BIND_AUTO_CREATE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Binding first makes mService available, so updates are
                                        // removed through the bound instance before stopService
                                        // ends the started service.
                                        mService.removeLocationUpdates();
                                        Intent i = new Intent();
                                        i.setClass(getApplicationContext(), LocationUpdatesService.class);
                                        stopService(i);
                                    }
                                }, 1000);
                            }
                        }, TIME_OUT);
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    progressDialog.dismiss();
                    displayLocationSettingsRequest(getApplicationContext());
                }

            }
        }
    }

    /**
     * Records a check-in or check-out for the given position. Online, it stores the row and posts
     * all stored rows from a background thread. Offline, it queues the row in PendingCheckIn and
     * updates the screen right away. Status values other than "checkin" and "checkout" do nothing.
     */
    private void Send_Instant_Status(final String Status, final Double lat, final Double lng, final Float acc)
            throws UnknownHostException {
        // The warning appears only when all three values are null. If any one is present the send
        // goes ahead.
        if (lat == null && lng == null && acc == null) {
            Toast.makeText(getApplicationContext(), "Not finding location, try again later.", Toast.LENGTH_SHORT).show();
        } else {
            if (Status.equals("checkin")) {
                // dutyState becomes start before the server answers; the reply handlers set it
                // again when they act.
                Constants.dutyState = "start";
                c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final String formattedDate = df.format(c.getTime());
                PhoneModel = android.os.Build.MODEL;
                product = android.os.Build.MANUFACTURER;
                PhoneModel = product + " " + PhoneModel;
                AndroidVersion = android.os.Build.VERSION.RELEASE;
                //checking the internet connection status
                if (isConnectingToInternet()) {

                    try {

                        db = new CheckinHelper(getApplicationContext());
                        // The new row is stored before all rows are read back. The payload
                        // therefore carries it together with any earlier rows still waiting for
                        // their ids to be acknowledged.
                        db.addBook(new Book(String.valueOf(lat), String.valueOf(lng), formattedDate, "fused", "true", String.valueOf(acc), "start", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                        List books = db.getAllBooks();

                        // Only the rows still stored are sent; acknowledged ones were deleted.
                        values = "";
                        // Each row becomes thirteen fields joined by "#~#": row id, mobile, lat,
                        // lng, start status, time, provider, accuracy, user id, speed, bearing,
                        // model and OS version. Each row ends with "@~@", so two stored rows give
                        // two such records back to back, each ending in "@~@".
                        for (int i = 0; i < books.size(); i++) {
                            values = values + ((Book) books.get(i)).getId() + "#~#" + mobile + "#~#" + ((Book) books.get(i)).getLat() + "#~#" + ((Book) books.get(i)).getLng() + "#~#" + ((Book) books.get(i)).getStart_status() + "#~#" + ((Book) books.get(i)).getTym()
                                    + "#~#" + ((Book) books.get(i)).getProvider() + "#~#" + ((Book) books.get(i)).getAcc() + "#~#"+id+"#~#"+((Book) books.get(i)).getSpeed()+"#~#"+((Book) books.get(i)).getBearing()+"#~#"+((Book) books.get(i)).getModel()+"#~#"+((Book) books.get(i)).getOs_version()+"@~@";

                        }
                        // The HTTP call runs off the main thread, since Android rejects network
                        // access there. makePostRequest1 hands its view changes back with
                        // runOnUiThread.
                        Thread mThread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    makePostRequest1(values);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        mThread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Offline, the start row goes to PendingCheckIn instead of CheckinHelper. The
                    // screen acts as started: after TIME_OUT the service is bound and the label
                    // becomes "Check out", and 1000 ms later updates are requested.
                    PendingCheckIn pending = new PendingCheckIn(getApplicationContext());
                    pending.addBook(new Book(String.valueOf(lat), String.valueOf(lng), formattedDate, "fused", "true", String.valueOf(acc), "start", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                    pending.getAllBooks();
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                Constants.dutyState = "start";
                                bindService(new Intent(getApplicationContext(),
                                        LocationUpdatesService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This method will be executed once the timer is over
                                        mService.requestLocationUpdates();
                                    }
                                }, 1000);

                                checkin.setText("Check out");

                                checkin.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, TIME_OUT);

                        // Set before the delayed runnable runs, so the next click is a check-out
                        // even during the wait.
                        check_in = false; // Started tracking
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            } else if (Status.equals("checkout")) {
                c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final String formattedDate = df.format(c.getTime());
                PhoneModel = android.os.Build.MODEL;
                product = android.os.Build.MANUFACTURER;
                PhoneModel = product + " " + PhoneModel;
                AndroidVersion = android.os.Build.VERSION.RELEASE;
                //checking the internet connection status
                if (isConnectingToInternet()) {
                    // dutyState becomes stop before the server answers. The same thirteen-field
                    // serialization covers the new stop row and any rows not yet acknowledged.
                    Constants.dutyState = "stop";
                    db = new CheckinHelper(getApplicationContext());
                    db.addBook(new Book(String.valueOf(lat), String.valueOf(lng), formattedDate, "fused", "true", String.valueOf(acc), "stop", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                    List books = db.getAllBooks();

                    values = "";
                    for (int i = 0; i < books.size(); i++) {
                        values = values + ((Book) books.get(i)).getId() + "#~#" + mobile + "#~#" + ((Book) books.get(i)).getLat() + "#~#" + ((Book) books.get(i)).getLng() + "#~#" + ((Book) books.get(i)).getStart_status() + "#~#" + ((Book) books.get(i)).getTym()
                                + "#~#" + ((Book) books.get(i)).getProvider() + "#~#" + ((Book) books.get(i)).getAcc()+ "#~#"+id+"#~#"+((Book) books.get(i)).getSpeed()+"#~#"+((Book) books.get(i)).getBearing()+"#~#"+((Book) books.get(i)).getModel()+"#~#"+((Book) books.get(i)).getOs_version()+"@~@";

                    }
                    try {
                        // makePostRequestout handles the reply; its failure branch takes the stop
                        // path rather than the start path used for check-ins.
                        Thread mThread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    makePostRequestout(values);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        mThread.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Offline check-out takes a fresh timestamp and queues a stop row. It flips
                    // the label and flag at once, and stops the service after TIME_OUT plus 1000
                    // ms.
                    c = Calendar.getInstance();
                    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    final String formattedDate1 = df1.format(c.getTime());
                    PendingCheckIn pending = new PendingCheckIn(getApplicationContext());
                    pending.addBook(new Book(String.valueOf(lat), String.valueOf(lng), formattedDate1, "fused", "true", String.valueOf(acc), "stop", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                    pending.getAllBooks();
                    Constants.dutyState = "stop";
                    checkin.setText("Check in");
                    check_in = true;
                    checkin.setEnabled(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This method will be executed once the timer is over
                            bindService(new Intent(getApplicationContext(),
                                    LocationUpdatesService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // This method will be executed once the timer is over
                                    mService.removeLocationUpdates();

                                    Intent i = new Intent();
                                    i.setClass(getApplicationContext(), LocationUpdatesService.class);
                                    stopService(i);
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                                }
                            }, 1000);
                        }
                    }, TIME_OUT);
                    // The dialog is dismissed and the toast shown now. The delayed runnable
                    // dismisses again and repeats the toast once the service has been stopped.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
    public void startAlertAtParticularTime() {

    }
    /**
     * Returns true as soon as any network reports CONNECTED. A missing ConnectivityManager or a
     * null array gives false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity =
                (ConnectivityManager) this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Scans the services reported by ActivityManager and matches on the fully qualified class
     * name. Integer.MAX_VALUE asks for the whole list.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the background thread started by Send_Instant_Status. It posts the serialized rows
     * as form field "value" together with username and password, reads the reply body, and hands
     * all view changes to the main thread. It returns 1 once the body is read, before the UI
     * runnable has run, and 4 after a failure.
     */
    private int makePostRequest1(String appended) throws UnknownHostException {
        // Set up the http post request
        HttpPost httppost = new HttpPost(URL.DUTY_STATUS1);
        BasicHttpParams httpparams = new BasicHttpParams();
        // 20 s to connect and 55 s without data end in the IOException branch below.
        HttpConnectionParams.setConnectionTimeout(httpparams, 20000);
        HttpConnectionParams.setSoTimeout(httpparams, 55000);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpparams);
        List nameValuePairs = new ArrayList(2);
        // Populate values
        nameValuePairs.add(new BasicNameValuePair("value", appended));
        nameValuePairs.add(new BasicNameValuePair("username", "API_USERNAME"));
        nameValuePairs.add(new BasicNameValuePair("password", "API_PASSWORD"));
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        //Execute HTTP Post Request
        try {
            HttpResponse response = httpclient.execute(httppost);
            final String mResult = VerifyNumber.convertStreamToString(response.getEntity().getContent());
            // The reply is handled on the main thread because it changes views and the adapter.
            // The new Handler instances created inside need that thread's looper.
            ToggletestNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //processing the webservice response
                        JSONObject json = new JSONObject(mResult);
                        // response lists acknowledged row ids, and duty_status says whether the
                        // server accepted the start or stop. A missing key throws JSONException,
                        // and the catch below only dismisses the dialog.
                        String servret = json.getString("response");
                        String duty_status = json.getString("duty_status");
                        // An empty reply or "String is blank" means nothing was acknowledged.
                        // Otherwise "3@~@7@~@" splits into "3" and "7", since split drops trailing
                        // empty strings, and both rows are deleted from db.
                        if (!servret.equals("") && !servret.equals("String is blank")) {

                            // This local array hides the user id field inside the block.
                            String id[] = servret.split("@~@");
                            for (int i = 0; i < id.length; i++) {
                                db.deleteid(id[i]);
                            }

                        }
                        db.getAllBooks();
                        // On success_start the label becomes "Check out" after TIME_OUT, together
                        // with the bind. The service is asked for updates 1000 ms later, once
                        // mService is set.
                        if (duty_status.equals("success_start")) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Constants.dutyState = "start";
                                        bindService(new Intent(getApplicationContext(), LocationUpdatesService.class), mServiceConnection,
                                                Context.BIND_AUTO_CREATE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mService.requestLocationUpdates();
                                            }
                                        }, 1000);

                                        checkin.setText("Check out");
                                        Toast.makeText(getApplicationContext(), "You are successfully Checked In!!", Toast.LENGTH_SHORT).show();

                                        checkin.setEnabled(true);
                                        progressDialog.dismiss();
                                    }
                                }, TIME_OUT);

                                check_in = false; // Started tracking
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On success_stop the stop sequence runs only if
                            // LocationUpdatesService is among the running services. If it is not,
                            // only the label and flag are reset.
                            if (duty_status.equals("success_stop")) {
                                if (isMyServiceRunning(LocationUpdatesService.class)) {
                                    Constants.dutyState = "stop";
                                    checkin.setText("Check in");
                                    check_in = true;
                                    checkin.setEnabled(true);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This method will be executed once the timer is over
                                            bindService(new Intent(getApplicationContext(), LocationUpdatesService.class), mServiceConnection,
                                                    Context.BIND_AUTO_CREATE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This method will be executed once the timer is over
                                                    mService.removeLocationUpdates();
                                                    Intent i = new Intent();
                                                    i.setClass(getApplicationContext(), LocationUpdatesService.class);
                                                    stopService(i);
                                                    progressDialog.dismiss();
                                                    Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                                                }
                                            }, 1000);
                                        }
                                    }, TIME_OUT);
                                    // These fire at once. The delayed runnable dismisses again and
                                    // repeats the toast after the service stops.
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                                } else {
                                    checkin.setText("Check in");
                                    check_in = true;
                                    checkin.setEnabled(true);
                                    progressDialog.dismiss();
                                }
                            } else {
                                // Any other duty_status removes the row this click added and
                                // refreshes the list: fail_start, fail_stop or an unknown value.
                                // Only the two fail values also restore the preference and show a
                                // message.
                                if (duty_status.equals("fail_start")) {
                                    // Refused: back to off duty, without its row.
                                    getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit().putBoolean("dutystatus", false).apply();
                                Toast.makeText(getApplicationContext(),"Problem in checkingIn.Try again Later ",Toast.LENGTH_SHORT).show();
                                }else if (duty_status.equals("fail_stop")) {
                                    // Refused: back to on duty, without its row.
                                    getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit().putBoolean("dutystatus", true).apply();
                                    Toast.makeText(getApplicationContext(),"Problem in checkingOut.Try again Later",Toast.LENGTH_SHORT).show();
                                }
                                data.remove(statusModel);
                                adapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            });
            return 1;
        } catch (IOException e) {
            e.printStackTrace();

            ToggletestNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                Constants.dutyState = "start";
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("MY_ACTION");
                                bindService(new Intent(getApplicationContext(), LocationUpdatesService.class), mServiceConnection,
                                        Context.BIND_AUTO_CREATE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mService.requestLocationUpdates();
                                    }

                                }, 1000);


                                checkin.setText("Check out");
                                checkin.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, TIME_OUT);
                        check_in = false; // Started tracking
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            });
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            ToggletestNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                }
            });
            return 4;
        }

    }

    /**
     * Performs the same exchange as makePostRequest1, except that acknowledged ids are deleted
     * from pendingCheckIn, the queue that offline clicks fill, and the success_start toast text
     * differs. Return values are 1 once the body is read and 4 after a failure.
     */
    private int makePostRequest_pending(String appended) throws UnknownHostException {
        // Set up the http post request
        HttpPost httppost = new HttpPost(URL.DUTY_STATUS1);
        BasicHttpParams httpparams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpparams, 20000);
        HttpConnectionParams.setSoTimeout(httpparams, 55000);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpparams);
        List nameValuePairs = new ArrayList(2);
        // Populate values
        nameValuePairs.add(new BasicNameValuePair("value", appended));
        nameValuePairs.add(new BasicNameValuePair("username", "API_USERNAME"));
        nameValuePairs.add(new BasicNameValuePair("password", "API_PASSWORD"));
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            HttpResponse response = httpclient.execute(httppost);
            final String mResult = VerifyNumber.convertStreamToString(response.getEntity().getContent());
            ToggletestNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(mResult);
                        String servret = json.getString("response");
                        String duty_status = json.getString("duty_status");
                        if (!servret.equals("") && !servret.equals("String is blank")) {

                            // Split on "@~@" works as in makePostRequest1: a trailing separator
                            // adds no empty id.
                            String id[] = servret.split("@~@");
                            for (int i = 0; i < id.length; i++) {
                                pendingCheckIn.deleteid(id[i]);
                            }

                        }
                        pendingCheckIn.getAllBooks();
                        if (duty_status.equals("success_start")) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This method will be executed once the timer is over
                                        Constants.dutyState = "start";
                                        IntentFilter filter = new IntentFilter();
                                        filter.addAction("MY_ACTION");
                                        bindService(new Intent(getApplicationContext(), LocationUpdatesService.class), mServiceConnection,
                                                Context.BIND_AUTO_CREATE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mService.requestLocationUpdates();
                                            }

                                        }, 1000);

                                        checkin.setText("Check out");

                                        Toast.makeText(getApplicationContext(), "You are successfully Checked In!!!!", Toast.LENGTH_SHORT).show();
                                        checkin.setEnabled(true);
                                        progressDialog.dismiss();
                                    }
                                }, TIME_OUT);

                                check_in = false; // Started tracking
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (duty_status.equals("success_stop")) {

                                // The service check decides between the full stop sequence and a
                                // plain label reset.
                                if (isMyServiceRunning(LocationUpdatesService.class)) {
                                    Constants.dutyState = "stop";
                                    checkin.setText("Check in");
                                    check_in = true;
                                    checkin.setEnabled(true);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This method will be executed once the timer is over
                                            bindService(new Intent(getApplicationContext(), LocationUpdatesService.class), mServiceConnection,
                                                    Context.BIND_AUTO_CREATE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This method will be executed once the timer is over
                                                    mService.removeLocationUpdates();
                                                    Intent i = new Intent();
                                                    i.setClass(getApplicationContext(), LocationUpdatesService.class);
                                                    stopService(i);
                                                    progressDialog.dismiss();
                                                    Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                                                }
                                            }, 1000);
                                        }
                                    }, TIME_OUT);
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                                } else {
                                    checkin.setText("Check in");
                                    check_in = true;
                                    checkin.setEnabled(true);
                                    progressDialog.dismiss();
                                }

                            } else {
                                if (duty_status.equals("fail_start")) {
                                        // Refused: back to off duty, without its row.
                                    getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit().putBoolean("dutystatus", false).apply();
                                Toast.makeText(getApplicationContext(),"Problem in checkingIn.Try again Later ",Toast.LENGTH_SHORT).show();
                                }else if (duty_status.equals("fail_stop")) {
                                    // Refused: back to on duty, without its row.
                                    getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit().putBoolean("dutystatus", true).apply();
                                    Toast.makeText(getApplicationContext(),"Problem in checkingOut.Try again Later",Toast.LENGTH_SHORT).show();
                                }
                                // Here too the removed row is whatever statusModel last pointed
                                // to.
                                data.remove(statusModel);
                                adapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            });
            return 1;
        } catch (IOException e) {
            // A network failure here takes the start path regardless of whether the queued rows
            // were starts or stops.
            e.printStackTrace();

            ToggletestNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                Constants.dutyState = "start";
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("MY_ACTION");
                                bindService(new Intent(getApplicationContext(), LocationUpdatesService.class), mServiceConnection,
                                        Context.BIND_AUTO_CREATE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mService.requestLocationUpdates();
                                    }

                                }, 1000);


                                checkin.setText("Check out");
                                checkin.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, TIME_OUT);
                        check_in = false; // Started tracking
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            });
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            ToggletestNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    progressDialog.cancel();
                }
            });
            return 4;
        }

    }

    /**
     * Handles the reply to a check-out post. It differs from makePostRequest1 in two branches. On
     * success_stop, after stopping the service, it writes a final position row and sends it to the
     * position endpoint. Its IOException branch takes the stop path instead of the start path.
     */
    private int makePostRequestout(String appended) throws UnknownHostException {
        // Set up the http post request
        HttpPost httppost = new HttpPost(URL.DUTY_STATUS1);
        BasicHttpParams httpparams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpparams, 20000);
        HttpConnectionParams.setSoTimeout(httpparams, 55000);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpparams);
        List nameValuePairs = new ArrayList(2);

        // Populate values

        nameValuePairs.add(new BasicNameValuePair("value", appended));
        nameValuePairs.add(new BasicNameValuePair("username", "API_USERNAME"));
        nameValuePairs.add(new BasicNameValuePair("password", "API_PASSWORD"));

        try {

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        //Execute HTTP Post Request
        try {
            HttpResponse response = httpclient.execute(httppost);
            final String mResult = VerifyNumber.convertStreamToString(response.getEntity().getContent());
            ToggletestNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        JSONObject json = new JSONObject(mResult);
                        String servret = json.getString("response");
                        String duty_status = json.getString("duty_status");
                        if (!servret.equals("") && !servret.equals("String is blank")) {

                            String id[] = servret.split("@~@");
                            for (int i = 0; i < id.length; i++) {
                                db.deleteid(id[i]);
                            }

                        }
                        db.getAllBooks();
                        if (duty_status.equals("success_start")) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This method will be executed once the timer is over
                                        Constants.dutyState = "start";
                                        IntentFilter filter = new IntentFilter();
                                        filter.addAction("MY_ACTION");
                                        bindService(new Intent(getApplicationContext(), LocationUpdatesService.class), mServiceConnection,
                                                Context.BIND_AUTO_CREATE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mService.requestLocationUpdates();
                                            }

                                        }, 1000);


                                        checkin.setText("Check out");

                                        checkin.setEnabled(true);
                                        progressDialog.dismiss();
                                    }
                                }, TIME_OUT);

                                check_in = false; // Started tracking
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (duty_status.equals("success_stop")) {

                                // The stop sequence and final upload run only if
                                // LocationUpdatesService is among the running services. Otherwise
                                // only the label and flag are reset and the dialog closed.
                                if (isMyServiceRunning(LocationUpdatesService.class)) {
                                    Constants.dutyState = "stop";
                                    checkin.setText("Check in");
                                    check_in = true;
                                    checkin.setEnabled(true);
                                    // The stop time is taken now, when the reply arrives, not when
                                    // the delayed runnable runs about three seconds later.
                                    c = Calendar.getInstance();
                                    SimpleDateFormat dfg = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    final String mLastUpdateTime = dfg.format(c.getTime());

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This method will be executed once the timer is over
                                            bindService(new Intent(getApplicationContext(), LocationUpdatesService.class), mServiceConnection,
                                                    Context.BIND_AUTO_CREATE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This method will be executed once the timer is over
                                                    mService.removeLocationUpdates();
                                                    Intent i = new Intent();
                                                    i.setClass(getApplicationContext(), LocationUpdatesService.class);
                                                    stopService(i);
                                                    // db1 is assigned before makeRequestForStop starts,
                                                    // because that method deletes acknowledged ids
                                                    // through this field.
                                                    db1 = new MySQLiteHelper(getApplicationContext());
                                                    // This row carries "false" where check-in rows carry
                                                    // "true". It also holds the last speed and bearing
                                                    // instead of "0.0", and uses the position from the
                                                    // latest fix or marker drop.
                                                    db1.addBook(new Book(String.valueOf(latitude), String.valueOf(longitude), mLastUpdateTime, "fused", "false", String.valueOf(acc), "stop", Speed, bearing, PhoneModel, AndroidVersion, ""));
                                                    List books = db1.getAllBooks();
                                                    int size = books.size();

                                                    if (size != 0) {
                                                        values1 = "";
                                                        for (int k = 0; k < size; k++) {
                                                            // Each record has the thirteen check-in fields plus
                                                            // LocationUpdatesService.tim as a fourteenth, again
                                                            // ending in "@~@".
                                                            values1 = values1 + ((Book) books.get(k)).getId() + "#~#" + mobile + "#~#" + ((Book) books.get(k)).getLat() + "#~#" + ((Book) books.get(k)).getLng() + "#~#" + ((Book) books.get(k)).getStart_status() + "#~#" + ((Book) books.get(k)).getTym()
                                                                    + "#~#" + ((Book) books.get(k)).getProvider() + "#~#" + ((Book) books.get(k)).getAcc() + "#~#"+id+"#~#"+((Book) books.get(k)).getSpeed()+"#~#"+((Book) books.get(k)).getBearing()+"#~#"+((Book) books.get(k)).getModel()+"#~#"+((Book) books.get(k)).getOs_version()+"#~#"+LocationUpdatesService.tim+"@~@";
                                                        }
                                                        try {
                                                            Thread mThread = new Thread(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        makeRequestForStop(values1);
                                                                    } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                            // The dialog closes and the toast shows without
                                                            // waiting for the upload, whose result only changes
                                                            // db1 and the interval.
                                                            mThread.start();
                                                            progressDialog.dismiss();
                                                            Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    }, TIME_OUT);
                                } else {
                                    checkin.setText("Check in");
                                    check_in = true;
                                    checkin.setEnabled(true);
                                    progressDialog.dismiss();
                                }
                            } else {
                                if (duty_status.equals("fail_start")){
                                        // Refused: back to off duty, without its row.
                                    getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit().putBoolean("dutystatus", false).apply();
                                Toast.makeText(getApplicationContext(),"Problem in checkingIn.Try again Later ",Toast.LENGTH_SHORT).show();
                                }else if (duty_status.equals("fail_stop")) {
                                    // Refused: back to on duty, without its row.
                                    getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit().putBoolean("dutystatus", true).apply();
                                    Toast.makeText(getApplicationContext(),"Problem in checkingOut.Try again Later",Toast.LENGTH_SHORT).show();
                                }
                                data.remove(statusModel);
                                adapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            });
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure on check-out is treated as stopped. If the service runs, the label
            // flips now and the service is stopped after TIME_OUT plus 1000 ms. The stop row stays
            // in db and goes out with the next payload.
            ToggletestNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    if (isMyServiceRunning(LocationUpdatesService.class)) {
                        Constants.dutyState = "stop";
                        checkin.setText("Check in");
                        check_in = true;
                        checkin.setEnabled(true);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                bindService(new Intent(getApplicationContext(), LocationUpdatesService.class), mServiceConnection,
                                        Context.BIND_AUTO_CREATE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This method will be executed once the timer is over
                                        mService.removeLocationUpdates();
                                        Intent i = new Intent();
                                        i.setClass(getApplicationContext(), LocationUpdatesService.class);
                                        stopService(i);
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                                    }
                                }, 1000);
                            }
                        }, TIME_OUT);
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                    } else {
                        checkin.setText("Check in");
                        check_in = true;
                        checkin.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }
            });
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            ToggletestNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                }
            });
            return 4;
        }

    }

    /**
     * Loads today's duty events for this mobile number in the background and turns each event into
     * one or two rows for the status list. It then binds the list and sets the total time and the
     * button label from the reply.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, ArrayList<StatusModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<StatusModel> doInBackground(Void... params) {

            ArrayList<NameValuePair> params1 = new ArrayList<>();
            params1.add(new BasicNameValuePair("mobile", mobile));
            params1.add(new BasicNameValuePair("username", "API_USERNAME"));
            params1.add(new BasicNameValuePair("password", "API_PASSWORD"));
            // Retrieve JSON Objects from the API URL
            try {
                String response = SimpleHttpClient.executeHttpPost(url, params1);
                // Parse Response
                JSONObject jsonobject = null;

                try {
                    jsonobject = new JSONObject(response);
                    String serverresponse = jsonobject.getString("response");

                    // The three known text replies mean no events and leave the list as it was.
                    // Any other value is read as an array. If "response" holds some other text,
                    // getJSONArray throws JSONException and the list is returned unchanged.
                    switch (serverresponse) {
                        case "Invalid Mobile Number":
                            break;
                        case "null":
                            break;
                        case "No record found.":
                            break;

                        default:
                            JSONArray jsonarray = jsonobject.getJSONArray("response");

                            // optString gives "" for a missing key. final_status is then neither
                            // start nor stop, and onPostExecute leaves the label alone.
                            time_total=jsonobject.optString("total_time");
                            final_status=jsonobject.optString("final_status");
                            // Loop through the array elements
                            for (int i = 0; i < jsonarray.length(); i++) {

                                String Status=jsonarray.getJSONObject(i).optString("duty_status");
                                String duty_time=jsonarray.getJSONObject(i).optString("duty_date");
                                String off_time=jsonarray.getJSONObject(i).optString("off_duty_date");

                                // A breakoff, lunchoff or stop event adds two rows: the start at
                                // duty_date followed by the end at off_duty_date. For example, one
                                // stop event adds On Duty then Off Duty. Statuses other than the
                                // six listed add nothing.
                                switch (Status){
                                    case "start":
                                        statusModel=new StatusModel("On Duty",duty_time);
                                        list.add(statusModel);
                                        break;

                                    case "breakon":
                                        statusModel=new StatusModel("Break On",duty_time);
                                        list.add(statusModel);
                                        break;

                                    case "breakoff":
                                        statusModel=new StatusModel("Break Off",off_time);
                                        statusModel1=new StatusModel("Break On",duty_time);
                                        list.add(statusModel1);
                                        list.add(statusModel);
                                        break;

                                    case "lunchon":
                                        statusModel=new StatusModel("Lunch On",duty_time);
                                        list.add(statusModel);
                                        break;

                                    case "lunchoff":
                                        statusModel=new StatusModel("Lunch Off",off_time);
                                        statusModel1=new StatusModel("Lunch On",duty_time);
                                        list.add(statusModel1);
                                        list.add(statusModel);
                                        break;

                                    case "stop":
                                        statusModel1=new StatusModel("On Duty",duty_time);
                                        statusModel=new StatusModel("Off Duty",off_time);
                                        list.add(statusModel1);
                                        list.add(statusModel);
                                        break;

                                }
                            }

                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The shared list field is returned, holding whatever was added before any exception.
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<StatusModel> statusList) {
            super.onPostExecute(statusList);
            // Assigning statusList drops rows a click added while the download was running. Later
            // clicks append to the downloaded list.
            if (data == null) {
                data = new ArrayList<StatusModel>();
            }
            data = statusList;
            adapter = new Todaystatusadapter(getApplicationContext(), data);
            // Binds the Adapter to the ListView
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                // time_total stays null when the reply had no event array, which leaves the footer
                // text empty.
                total_time.setText(time_total);
                // The server's final status overrides the label set in onCreate from the
                // preference, but leaves check_in as it was.
                if (final_status.equals("start")) {
                    checkin.setText("Check out");
                } else if (final_status.equals("stop")) {
                    checkin.setText("Check in");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // This shared dialog may also belong to a click made before the download finished, so
            // that click's dialog closes here too.
            progressDialog.dismiss();

        }
    }
    /**
     * Runs on a background thread. It posts the final position rows to the position endpoint,
     * deletes acknowledged ids from db1, and reads the next upload interval from the reply. It
     * returns 1 on success and 4 when any step throws, including a reply without an interval part.
     */
    private int makeRequestForStop(String appended) throws IOException {
        // Set up the http post request
        HttpPost httppost = new HttpPost(URL.LAT_LONG);
        BasicHttpParams httpparams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpparams, 20000);
        HttpConnectionParams.setSoTimeout(httpparams, 55000);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpparams);
        List nameValuePairs = new ArrayList(2);

        // Populate values

        nameValuePairs.add(new BasicNameValuePair("value", appended));
        nameValuePairs.add(new BasicNameValuePair("username", "API_USERNAME"));
        nameValuePairs.add(new BasicNameValuePair("password", "API_PASSWORD"));

        try {

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        //Execute HTTP Post Request
        try {
            HttpResponse response = httpclient.execute(httppost);
            String mResult = VerifyNumber.convertStreamToString(response.getEntity().getContent());
            JSONObject json = new JSONObject(mResult);
            String servret = json.getString("response");
            if (!servret.equals("") && !servret.equals("String is blank")) {

                String id[] = servret.split("@~@");
                for (int i = 0; i < id.length; i++) {
                    db1.deleteid(id[i]);
                }
                db1.getAllBooks();
                // The server appends the next upload interval in minutes after "~!!~"
                String[] updatedtime = servret.split("~!!~");
                // A non-numeric interval throws NumberFormatException, caught below, and leaves
                // tim and tim_milliseconds unchanged.
                LocationUpdatesService.tim = Integer.parseInt(updatedtime[1]);
                tim_milliseconds = LocationUpdatesService.tim * 60000;
            }
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            return 4;
        }

    }
    private void stopRecurringAlarm(Context context) {
    }

    /**
     * Receives positions broadcast on "com.norrerio.csc.broadcast", moves the marker and camera, and
     * updates the accuracy text.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only acc is stored from these fixes. latitude and longitude keep what
            // onLocationChanged or a marker drop set, so these broadcasts alone do not let a click
            // check in.
            Location location = intent.getParcelableExtra("com.norrerio.csc.location");

            if (location != null) {
                String lat = String.valueOf(location.getLatitude());
                String lng = String.valueOf(location.getLongitude());
                acc=String.valueOf(location.getAccuracy());
                // The round trip through text gives back the same doubles, since Java's
                // double-to-string form parses back to the identical value.
                final LatLng Latlng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));


                // LocalBroadcastManager delivers on the main thread, so this runnable runs
                // immediately. It then touches mGoogleMap, which is set only once onMapReady has
                // run; a position that comes before that is not shown.
                ToggletestNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mGoogleMap == null) {
                            return;
                        }
                        mGoogleMap.clear();
                        mGoogleMap.addMarker(new MarkerOptions().position(Latlng)
                                .title("You are here").draggable(true).snippet("Accuracy " + acc + " meters "));
                        // Starting from the current camera keeps its bearing and tilt while moving
                        // to the fix at zoom 17, unlike onLocationChanged, which rebuilds the
                        // camera from scratch.
                        CameraPosition cameraPosition = new CameraPosition.Builder(mGoogleMap.getCameraPosition()).target(Latlng).zoom(17).build();
                        txt_acc.setText("Accuracy " + acc + " meters ");
                        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                });
            }
        }
    }

}
