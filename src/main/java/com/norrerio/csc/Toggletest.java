/*
 * Runs one duty screen on which the user checks in and out and starts or ends lunch and breaks.
 * Each tap updates three in-memory flags, the matching "dutystatus" preference keys, the button
 * states and today's list. Each mode change stops LocationService and restarts it after TIME_OUT
 * with a new Constants.dutyState. A check-in, lunch start or break start also stores a location
 * row through MySQLiteHelper and, when a network is connected, posts every stored row to
 * URL.LAT_LONG on a worker thread; rows the server acknowledges are deleted. DownloadJSON loads
 * today's history into the same list the buttons append to, and MyReceiver moves the map camera to
 * positions broadcast under "MY_ACTION".
 */
package com.norrerio.csc;

import Adapters.Todaystatusadapter;

import Databases.MySQLiteHelper;

import Models.Book;
import Models.StatusModel;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DigitalClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norrerio.csc.service.LocationService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen for check-in/out, lunch and break, with a map and today's status list. State is kept
 * in the "dutystatus" preferences and mirrored in check_in, lunchon and dutybreak. Every change
 * restarts LocationService after TIME_OUT with a new Constants.dutyState.
 */
public class Toggletest extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener ,View.OnClickListener,OnMapReadyCallback{
    /**
     * Set by mLocationSource.activate and cleared to null by deactivate, so a null value means no
     * map layer is listening.
     */
    private LocationSource.OnLocationChangedListener mOnLocationChangedListener;
    private MapView mMapView;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private GoogleMap mGoogleMap;

    /**
     * View fields bound in onCreate. None of them is set if the maps initialisation check there
     * returns early.
     */
    Switch aSwitch;
    RelativeLayout rl2;
    RelativeLayout rl3;
    TextView date1, time;
    EditText reason;
    SharedPreferences sharedPreferences,namePref;
    DigitalClock clock;
    TextView from;
    TextView to;
    String fromdate;
    ProgressDialog mProgressDialog;
    String todate;
    RadioButton rd_from, rd_today;
    RadioGroup groupid;
    Button submit,checkin,lunch,st_break;
    ProgressDialog progressDialog;
    private Calendar c;
    private int year;
    private String mobile,id;
    private int month;
    private int day;
    String st_reason,end_time;
    CheckBox radio;
    GPSTracker gps;
    StatusModel statusModel,statusModel1;
    private List<StatusModel> data;
    ArrayList<StatusModel> list;
    Todaystatusadapter adapter;
    TextView total_time;
    ListView listView;
    String leavedate;
    /**
     * Filled from GPSTracker in onMapReady and used only for the first marker and camera target.
     * Later positions come through MyReceiver.
     */
    Double latitude, longitude;
    MySQLiteHelper db;
    /**
     * Holds the payload that Send_Instant_Status builds on the UI thread. The worker thread reads
     * it when it runs, so it is a field rather than a local.
     */
    public String values = "";
    /**
     * Set from "total_time" in DownloadJSON.doInBackground and shown in onPostExecute. It stays
     * null if the download fails before that key is read.
     */
    String time_total;
    /**
     * Endpoint that DownloadJSON posts the mobile number to in order to get today's duty records.
     */
    String url = URL.DUTY_STATUS;
    /**
     * These flags choose which branch a lunch, break or check-in tap takes. They are restored from
     * the "dutystatus" preferences in onCreate and flipped synchronously in onClick, before the
     * delayed restart runs.
     */
    boolean lunchon = false,dutybreak=false,check_in=false;
    /**
     * Milliseconds between stopping LocationService and starting it again under the new mode. The
     * progress dialog stays up for the same 2000 ms.
     */
    private static int TIME_OUT = 2000;
    /**
     * Request code handed to startResolutionForResult, so the result of the location settings
     * dialog returns to this activity with value 1.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private GoogleApiClient client;
    /**
     * Registered in onCreate for "MY_ACTION" broadcasts that carry latitude and longitude extras.
     */
    MyReceiver myReceiver;
    /**
     * Adapter that only records or clears the listener a map hands it; it pushes no locations
     * itself.
     */
    private LocationSource mLocationSource = new LocationSource() {
        @Override
        public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
            mOnLocationChangedListener = onLocationChangedListener;
        }

        @Override
        public void deactivate() {
            mOnLocationChangedListener = null;
        }
    };

    /**
     * Binds views, starts the history download, wires listeners and the receiver, then replays the
     * saved duty, lunch and break flags so the buttons and service mode match the last session.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toggletest);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // MapsInitializer returns a ConnectionResult code. Any code other than SUCCESS shows the
        // Play services error dialog and returns, leaving every later field unbound and
        // getMapAsync uncalled.
        int er = MapsInitializer.initialize(this);
        if (er != ConnectionResult.SUCCESS) {
            // Error
            GooglePlayServicesUtil.getErrorDialog(er, this, 0).show();
            return;
        }
        // One Calendar snapshot feeds year, month, day and the date label, so these keep the
        // values from when the screen was created.
        c = Calendar.getInstance();
        list = new ArrayList<>();
        // data is the list that DownloadJSON fills and the buttons add to, so they work offline
        // and before the download finishes.
        data = list;
        listView = findViewById(R.id.liststatus);
        final LayoutInflater inflater =
                (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The footer is inflated against listView without attaching it. It is added before any
        // setAdapter call, which older ListView versions require.
        final View footer = inflater.inflate(R.layout.footer, listView, false);
        listView.addFooterView(footer);
        // Built on the shared list but set on listView here only when offline. Online,
        // onPostExecute sets its own adapter over the same list.
        adapter = new Todaystatusadapter(getApplicationContext(), data);
        total_time = findViewById(R.id.total_time);
        mMapView = this.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        radio = findViewById(R.id.onleave);
        aSwitch = findViewById(R.id.onoffswitch);
        rl2 = findViewById(R.id.layouttwo);
        rl3 = findViewById(R.id.switchbutton);
        date1 = findViewById(R.id.date);
        time = findViewById(R.id.txt_time);
        clock = findViewById(R.id.clock);
        from = findViewById(R.id.txt_from);
        to = findViewById(R.id.txt_to);
        rd_from = findViewById(R.id.from);
        rd_today = findViewById(R.id.today);
        groupid = findViewById(R.id.groupid);
        submit = findViewById(R.id.submit);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        from.setOnClickListener(this);
        to.setOnClickListener(this);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        checkin = findViewById(R.id.checkin);
        st_break = findViewById(R.id.st_break);
        lunch = findViewById(R.id.lunch);
        // Missing keys fall back to "0" for mobile and an empty string for id. Both values go into
        // every posted row and the download request.
        sharedPreferences = getApplicationContext().getSharedPreferences("mobile", MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "0");
        namePref = getSharedPreferences("name", MODE_PRIVATE);
        id = namePref.getString("id", "");

        gps = new GPSTracker(Toggletest.this);
        // Today's status list and total time are loaded only when online. Offline the list shows
        // only the entries the buttons add.
        if (Utility.isConnected(getApplicationContext())) {
            new DownloadJSON().execute();
        } else {
            listView.setAdapter(adapter);
        }
        reason = findViewById(R.id.ed_reason);
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        Date date = new Date();
        dateFormat.format(date);

        // Splitting on the single space separates the two halves of the pattern. For a clock
        // reading of 14:07:09, diff[0] is the dd-MM-yyyy part and end_time becomes "14:07:09".
        DateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String dd = dateFormat1.format(c.getTime());
        String[] diff = dd.split("\\ ");
        String date2 = diff[0];

        end_time = diff[1];
        date1.setText(date2);
        submit.setOnClickListener(this);
        checkin.setOnClickListener(this);
        lunch.setOnClickListener(this);
        st_break.setOnClickListener(this);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, so only this app's
        // location sender reaches MyReceiver.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MY_ACTION");
        registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        // DigitalClock rewrites its own text on every tick. Copying it in afterTextChanged keeps
        // the time label in step without a separate timer.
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
            // All three flags live in the one "dutystatus" file under the keys "dutystatus",
            // "lunchstatus" and "dutybreak". Each is false when absent, as on first launch.
            SharedPreferences mpref = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE);

            Boolean dutystatus = mpref.getBoolean("dutystatus", false);
            Boolean lunchstatus = mpref.getBoolean("lunchstatus", false);
            Boolean breakstatus = mpref.getBoolean("dutybreak", false);
            // The three blocks below run independently. When more than one flag is true, one
            // delayed restart is posted per flag. Runnables posted with the same delay run in
            // posting order, so Constants.dutyState ends at the mode of the last one posted.
            if (dutystatus) {
                // This local dialog hides the field of the same name; only this runnable dismisses
                // it.
                final ProgressDialog progressDialog = new ProgressDialog(Toggletest.this);
                progressDialog.setMessage("Processing...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                // A running LocationService is stopped first, so the start after TIME_OUT begins
                // anew with the mode written to Constants.dutyState just before it.
                if (isMyServiceRunning(LocationService.class)) {
                    getApplicationContext().stopService(new Intent(getApplicationContext(), LocationService.class));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.dutyState = "start";
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("MY_ACTION");
                        Intent serviceIntent = new Intent(getApplicationContext(), LocationService.class);
                        getApplicationContext().startService(serviceIntent);
                        checkin.setText("Check out");
                        checkin.setEnabled(true);
                        lunch.setEnabled(true);
                        st_break.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }, TIME_OUT);

                // With check_in false, a later tap while the button reads "Check out" takes the
                // check-out branch in onClick.
                check_in = false;
            } else {
                checkin.setText("Check in");
                checkin.setEnabled(true);
                lunch.setEnabled(false);
                st_break.setEnabled(false);
            }

            if (lunchstatus) {
                final ProgressDialog progressDialog = new ProgressDialog(Toggletest.this);
                progressDialog.setMessage("Processing...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);


                if (isMyServiceRunning(LocationService.class)) {
                    getApplicationContext().stopService(new Intent(getApplicationContext(), LocationService.class));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.dutyState = "lunchon";
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("MY_ACTION");
                        Intent serviceIntent = new Intent(getApplicationContext(), LocationService.class);
                        getApplicationContext().startService(serviceIntent);
                        lunch.setText("Turn lunch off");
                        checkin.setEnabled(false);
                        st_break.setEnabled(false);
                        lunch.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }, TIME_OUT);

                // Restores the in-memory flag, so the next lunch tap ends the lunch instead of
                // starting another.
                lunchon = true;
            } else {
                lunch.setText("Start Lunch");
                checkin.setEnabled(true);
                st_break.setEnabled(true);
                lunch.setEnabled(true);
            }

            if (breakstatus) {
                final ProgressDialog progressDialog = new ProgressDialog(Toggletest.this);
                progressDialog.setMessage("Processing...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                if (isMyServiceRunning(LocationService.class)) {
                    getApplicationContext().stopService(new Intent(getApplicationContext(), LocationService.class));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.dutyState = "breakon";
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("MY_ACTION");
                        Intent serviceIntent = new Intent(getApplicationContext(), LocationService.class);
                        getApplicationContext().startService(serviceIntent);
                        st_break.setText("Turn break off");
                        checkin.setEnabled(false);
                        lunch.setEnabled(false);

                        progressDialog.dismiss();
                    }
                }, TIME_OUT);
                // Restores the in-memory flag, so the next break tap ends the break.
                dutybreak = true;
            } else {
                st_break.setText("Start Break");

                checkin.setEnabled(true);
                st_break.setEnabled(true);
                lunch.setEnabled(true);
            }

            // Unless all three flags are true, this sets check-in enabled and lunch and break
            // disabled at once. These states hold until the delayed runnables above run and set
            // their own.
            if (dutystatus && lunchstatus && breakstatus) {

            } else {
                checkin.setEnabled(true);
                lunch.setEnabled(false);
                st_break.setEnabled(false);
            }

            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radio.isChecked();
                }
            });

        } catch (Exception e) {
            // Any exception while restoring the saved state sends the user to TabMainGraph instead
            // of leaving a half-set screen.
            startActivity(new Intent(getApplicationContext(),TabMainGraph.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // the client is never built in this activity
        if (client != null) {
            client.connect();
        }
    }
    @Override
    public void onStop() {
        super.onStop();


        if (client != null) {
            client.disconnect();
        }
    }

    /**
     * These empty bodies satisfy the implemented interfaces. Map positions arrive through
     * MyReceiver, not through these callbacks.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The GPSTracker position is marked once, at zoom 12. Later positions from MyReceiver only
        // move the camera. setMyLocationEnabled throws SecurityException unless location
        // permission has already been granted, so the my-location layer is shown only then.
        gps = new GPSTracker(Toggletest.this);
        // The position is read from GPSTracker at the moment the map becomes ready, so the marker
        // reflects whatever that tracker holds then.
        latitude = gps.latitude;
        longitude = gps.longitude;
        mGoogleMap = googleMap;
        GoogleMap map = googleMap;
        LatLng here = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(here).title("You are here"));
        // Zoom 12 frames the surrounding area; MyReceiver later zooms to 15 on each update.
        googleMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(CameraPosition.builder().target(new LatLng(latitude, longitude)).zoom(12).build()));
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }
    /**
     * Dispatches by view id. The checkin, lunch and st_break branches show the shared
     * non-cancelable dialog first, and every path in those branches dismisses it, either at once
     * or in the delayed runnable. from, to and submit are also routed here but match no branch, so
     * a tap on them does nothing.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.checkin) {


            progressDialog.show();
            Calendar ct = Calendar.getInstance();
            // Twelve-hour pattern used for list rows; a tap at 14:07 gives "02:07 PM" with an
            // English locale.
            DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
            Date date = new Date();

            String dd = dateFormat.format(date);
            try {
                if (Utility.isConnected(getApplicationContext())) {
                    // The button text decides the direction. Text "Check in" forces check_in true;
                    // any other text keeps the flag's current value, which a check-in sets to
                    // false.
                    if (checkin.getText().toString().equals("Check in"))
                        check_in = true;
                    if (check_in == true) {
                        // TabMainGraph.view is a static view of another screen. It turns green
                        // here on duty and red on check-out.
                        TabMainGraph.view.setBackgroundColor(Color.parseColor("#008000"));

                        SharedPreferences mpref;
                        SharedPreferences.Editor mEdit1;
                        mpref = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE);

                        mEdit1 = mpref.edit();
                        mEdit1.putBoolean("dutystatus", true);
                        // list and data refer to one ArrayList, because DownloadJSON returns list
                        // itself and onPostExecute assigns it to data. Adding through either name
                        // shows in the new adapter.
                        statusModel = new StatusModel("On Duty", dd);
                        list.add(statusModel);
                        adapter = new Todaystatusadapter(getApplicationContext(), data);
                        listView.setAdapter(adapter);
                        // apply writes the flag asynchronously. The in-memory flags, not the file,
                        // drive the rest of this tap.
                        mEdit1.apply();

                        // The service is stopped before the row is sent and is restarted only
                        // after TIME_OUT. This gives the new run a clean start under mode "start".
                        if (isMyServiceRunning(LocationService.class)) {
                            getApplicationContext().stopService(new Intent(getApplicationContext(), LocationService.class));
                        }
                        // Stores and, when online, posts a "checkin" row at the tracker's current
                        // position with a fixed accuracy of 23.0.
                        Send_Instant_Status("checkin", gps.latitude, gps.longitude, Float.valueOf("23.0"));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Constants.dutyState = "start";
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("MY_ACTION");
                                Intent serviceIntent = new Intent(getApplicationContext(), LocationService.class);
                                getApplicationContext().startService(serviceIntent);
                                checkin.setText("Check out");
                                checkin.setEnabled(true);
                                lunch.setEnabled(true);
                                st_break.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, TIME_OUT);

                        // Cleared so that the next tap, once the text reads "Check out", goes to
                        // the check-out branch.
                        check_in = false;


                    } else {
                        // Check-out stores and posts no row; only the preference, the list entry
                        // and the service mode change.
                        TabMainGraph.view.setBackgroundColor(Color.parseColor("#ff0000"));

                        SharedPreferences mpref;
                        SharedPreferences.Editor mEdit1;
                        mpref = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE);
                        mEdit1 = mpref.edit();
                        mEdit1.putBoolean("dutystatus", false);
                        data.add(new StatusModel("Off Duty", dd));
                        adapter = new Todaystatusadapter(getApplicationContext(), data);
                        listView.setAdapter(adapter);
                        mEdit1.apply();

                        // Mode "stop" is written to Constants.dutyState before the service is stopped.
                        if (isMyServiceRunning(LocationService.class)) {
                            // In this branch the UI updates and the dialog closes at once. No
                            // restart is posted, so the service stays stopped until the next
                            // check-in.
                            Constants.dutyState = "stop";
                            checkin.setText("Check in");
                            check_in = true;
                            checkin.setEnabled(true);
                            lunch.setEnabled(false);
                            st_break.setEnabled(false);
                            getApplicationContext().stopService(new Intent(getApplicationContext(), LocationService.class));
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Now You won't receive new Deliveries!!",Toast.LENGTH_SHORT).show();

                        } else {
                            // With no service running, only the text and flag are reset, and lunch
                            // and break are left enabled.
                            checkin.setText("Check in");
                            check_in = true;
                            checkin.setEnabled(true);
                            lunch.setEnabled(true);
                            st_break.setEnabled(true);
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    // Offline the tap changes nothing; the dialog must not stay up.
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // Any exception in the check-in path shows its message, opens TabMainGraph and
                // closes the dialog so the screen is not left blocked.
                Toast.makeText(getApplicationContext(),"Error:" + e.getMessage(),Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getApplicationContext(),TabMainGraph.class));
                progressDialog.dismiss();


            }


        } else if (v.getId() == R.id.lunch) {

            // Unlike check-in, the lunch and break branches run with or without a network.
            // Send_Instant_Status then only stores the row until a later online call posts it.
            progressDialog.show();
            Calendar ct = Calendar.getInstance();
            DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
            Date date = new Date();

            String dd = dateFormat.format(date);
            // lunchon true means lunch is running, so this tap ends it.
            if (lunchon) {

                data.add(new StatusModel("Lunch off", dd));
                // notifyDataSetChanged works here only because the adapter in use wraps the same
                // list that was just appended to.
                adapter.notifyDataSetChanged();

                if (isMyServiceRunning(LocationService.class)) {
                    // "lunchoff" is in Constants.dutyState only while the running service is
                    // stopped. The runnable replaces it with "start" before starting the service
                    // again.
                    Constants.dutyState = "lunchoff";
                    getApplicationContext().stopService(new Intent(getApplicationContext(), LocationService.class));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.dutyState = "start";
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("MY_ACTION");
                        Intent serviceIntent = new Intent(getApplicationContext(), LocationService.class);
                        getApplicationContext().startService(serviceIntent);
                        lunch.setText("Start Lunch");
                        lunch.setEnabled(true);
                        checkin.setEnabled(true);
                        st_break.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }, TIME_OUT);

                // Flipped before the runnable runs. The modal dialog keeps further taps off the
                // buttons during those 2000 ms.
                lunchon = false;

                SharedPreferences mpref;
                SharedPreferences.Editor mEdit1;
                mpref = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE);
                mEdit1 = mpref.edit();
                // Ending lunch sends no row; only the saved flag is cleared.
                mEdit1.putBoolean("lunchstatus", false);
                mEdit1.apply();

            } else {
                // Set before anything else so the next tap ends the lunch.
                lunchon = true;

                data.add(new StatusModel("Lunch on", dd));
                adapter.notifyDataSetChanged();

                if (isMyServiceRunning(LocationService.class)) {
                    getApplicationContext().stopService(new Intent(getApplicationContext(), LocationService.class));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.dutyState = "lunchon";
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("MY_ACTION");
                        Intent serviceIntent = new Intent(getApplicationContext(), LocationService.class);
                        getApplicationContext().startService(serviceIntent);
                        // Check-in and break stay disabled during lunch. Only the lunch button,
                        // which now reads "Turn lunch off", can be used.
                        checkin.setEnabled(false);
                        st_break.setEnabled(false);
                        lunch.setText("Turn lunch off");
                        progressDialog.dismiss();
                    }
                }, TIME_OUT);
                // A lunch start records a "lunchon" row with accuracy 23.0, posted with every row
                // still unacknowledged.
                Send_Instant_Status("lunchon", gps.latitude, gps.longitude, Float.valueOf("23.0"));
                SharedPreferences mpref;
                SharedPreferences.Editor mEdit1;
                mpref = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE);
                mEdit1 = mpref.edit();
                mEdit1.putBoolean("lunchstatus", true);
                mEdit1.apply();

            }

        } else if (v.getId() == R.id.st_break) {
            progressDialog.show();
            Calendar ct = Calendar.getInstance();
            DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
            Date date = new Date();
            String dd = dateFormat.format(date);
            // dutybreak true means a break is running, so this tap ends it, mirroring the lunch
            // branch.
            if (dutybreak) {

                data.add(new StatusModel("Break off", dd));
                adapter.notifyDataSetChanged();

                if (isMyServiceRunning(LocationService.class)) {
                    // As with lunch, "breakoff" is set only while a running service is stopped. It
                    // is replaced by "start" before the restart.
                    Constants.dutyState = "breakoff";
                    getApplicationContext().stopService(new Intent(getApplicationContext(), LocationService.class));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.dutyState = "start";
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("MY_ACTION");
                        Intent serviceIntent = new Intent(getApplicationContext(), LocationService.class);
                        getApplicationContext().startService(serviceIntent);
                        st_break.setText("Start Break");
                        st_break.setEnabled(true);
                        checkin.setEnabled(true);
                        lunch.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }, TIME_OUT);

                // Cleared synchronously along with the saved flag below. Ending a break stores no
                // row.
                dutybreak = false;

                SharedPreferences mpref;
                SharedPreferences.Editor mEdit1;
                mpref = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE);
                mEdit1 = mpref.edit();
                mEdit1.putBoolean("dutybreak", false);
                mEdit1.apply();


            } else {

                // Set first so the next tap ends the break.
                dutybreak = true;
                data.add(new StatusModel("Break on", dd));
                adapter.notifyDataSetChanged();

                if (isMyServiceRunning(LocationService.class)) {
                    getApplicationContext().stopService(new Intent(getApplicationContext(), LocationService.class));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.dutyState = "breakon";
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("MY_ACTION");
                        Intent serviceIntent = new Intent(getApplicationContext(), LocationService.class);
                        getApplicationContext().startService(serviceIntent);
                        // During a break only the break button, now reading "Turn break off",
                        // stays usable.
                        lunch.setEnabled(false);
                        checkin.setEnabled(false);
                        st_break.setText("Turn break off");
                        progressDialog.dismiss();
                    }
                }, TIME_OUT);
                // A break start records a "breakon" row with a fixed accuracy of 24.0.
                Send_Instant_Status("breakon", gps.latitude, gps.longitude, Float.valueOf("24.0"));
                SharedPreferences mpref;
                SharedPreferences.Editor mEdit1;
                mpref = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE);
                mEdit1 = mpref.edit();
                mEdit1.putBoolean("dutybreak", true);
                mEdit1.apply();

            }

        }

    }
    /**
     * Builds its own GoogleApiClient and asks whether the device settings satisfy a balanced-power
     * request every 10 s, at fastest every 5 s. setAlwaysShow asks for the prompt to be shown even
     * if the user declined it before.
     */
    public void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // SUCCESS needs nothing. RESOLUTION_REQUIRED opens the system settings dialog,
                // whose answer comes back under REQUEST_CHECK_SETTINGS. Any other code, such as a
                // change being unavailable, is ignored.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(Toggletest.this,
                                    REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;

                }
            }
        });

    }
    /**
     * Each case stores one row carrying the given status, the current time as yyyy-MM-dd HH:mm:ss,
     * provider "fused" and the given accuracy, then reads all stored rows back. Rows from earlier
     * offline calls are therefore resent with the new one. A status other than the three listed
     * does nothing.
     */
    private void Send_Instant_Status(String start_status, Double lat, Double lng, Float acc) {
        c = Calendar.getInstance();
        switch (start_status) {
            case "checkin":
                String gpsTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
                db = new MySQLiteHelper(getApplicationContext());
                db.addBook(new Book(String.valueOf(lat), String.valueOf(lng), gpsTime, "fused", "true", String.valueOf(acc), "start", "", "", "", "","")); //store To DATABASE loc+time+status.
                List<Book> books = db.getAllBooks();
                // Offline, the row stays in the database and is sent by the next online call of
                // this method.
                if (isConnectingToInternet()) {

                    // The payload is rebuilt from scratch. Each row joins id, mobile, lat, lng,
                    // status, time, provider, accuracy and user id with "#~#" and ends with "@~@".
                    // Row 7 at 12.5, 77.25 with mobile "0" and an empty id gives
                    // "7#~#0#~#12.5#~#77.25#~#start#~#<time>#~#fused#~#23.0#~#@~@".
                    values = "";
                    for (int i = 0; i < books.size(); i++) {

                        values = values + books.get(i).getId() + "#~#" + mobile + "#~#" + books.get(i).getLat() + "#~#" + books.get(i).getLng() + "#~#" + books.get(i).getStart_status() + "#~#" + books.get(i).getTym() + "#~#" + books.get(i).getProvider() + "#~#" + books.get(i).getAcc()+"#~#"+id + "@~@";
                    }
                    try {
                        // The post blocks on the network, so it runs on a new thread. An
                        // IOException from it is only printed, and the rows stay stored.
                        final Thread tt = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    makePostRequest1(values);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        tt.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                break;

            case "lunchon":
                String gpsTime1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
                db = new MySQLiteHelper(getApplicationContext());
                // Same flow as the check-in case, with status "lunchon".
                db.addBook(new Book(String.valueOf(lat), String.valueOf(lng), gpsTime1, "fused", "true", String.valueOf(acc), "lunchon", "", "", "", "","")); //store To DATABASE loc+time+status.
                List<Book> books1 = db.getAllBooks();
                if (isConnectingToInternet()) {
                    values = "";
                    for (int i = 0; i < books1.size(); i++) {
                        values = values + books1.get(i).getId() + "#~#" + mobile + "#~#" + books1.get(i).getLat() + "#~#" + books1.get(i).getLng() + "#~#" + books1.get(i).getStart_status() + "#~#" + books1.get(i).getTym() + "#~#" + books1.get(i).getProvider() + "#~#" + books1.get(i).getAcc()+"#~#"+id + "@~@";
                    }
                    try {
                        final Thread tt = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    makePostRequest1(values);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        tt.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case "breakon":
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String loc_time = sdf.format(c.getTime());
                db = new MySQLiteHelper(getApplicationContext());
                // Same flow as the check-in case, with status "breakon".
                db.addBook(new Book(String.valueOf(lat), String.valueOf(lng), loc_time, "fused", "true", String.valueOf(acc), "breakon", "", "", "", "","")); //store To DATABASE loc+time+status.
                List<Book> books2 = db.getAllBooks();
                if (isConnectingToInternet()) {
                    values = "";
                    for (int i = 0; i < books2.size(); i++) {
                        values = values + books2.get(i).getId() + "#~#" + mobile + "#~#" + books2.get(i).getLat() + "#~#" + books2.get(i).getLng() + "#~#" + books2.get(i).getStart_status() + "#~#" + books2.get(i).getTym() + "#~#" + books2.get(i).getProvider() + "#~#" + books2.get(i).getAcc()+"#~#"+id + "@~@";
                    }
                    try {
                        final Thread tt = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    makePostRequest1(values);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        tt.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
    /**
     * Matches by fully qualified class name against the running services. On newer Android
     * versions getRunningServices reports only the caller's own services, which still includes
     * LocationService.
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
     * Posts the payload as a UTF-8 form with a 20 s connect timeout and a 55 s read timeout. Once
     * the body is read it returns 1 and hands parsing to the UI thread. Any exception before that,
     * including one from a missing entity, returns 4.
     */
    private int makePostRequest1(String value) throws IOException {
        HttpParams params = new BasicHttpParams();
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        int timeoutSocket = 55000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
        HttpClient client = new DefaultHttpClient(params);
        HttpPost httppost = new HttpPost(URL.LAT_LONG);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            // The payload travels as the single "value" field next to the two account fields.
            nameValuePairs.add(new BasicNameValuePair("value", value));
            nameValuePairs.add(new BasicNameValuePair("username", "YOUR_API_USERNAME"));
            nameValuePairs.add(new BasicNameValuePair("password", "YOUR_API_PASSWORD"));

            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            HttpResponse response = client.execute(httppost);

            // The whole body is read into a string on the worker thread, so no stream is touched
            // from the UI thread.
            final String ss=VerifyNumber.convertStreamToString(response.getEntity().getContent());
            // Deletion runs on the UI thread, the same thread on which Send_Instant_Status adds
            // and reads rows. Rows being added and deleted are therefore not handled at the same
            // moment.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final JSONObject jsonObject=new JSONObject(ss);
                        final String success=jsonObject.getString("response");
                        // the server answers with the ids it stored, separated by "@~@"
                        if(!success.equals("") && !success.equals("String is blank")) {
                            // split drops trailing empty strings, so "7@~@8@~@" gives the ids "7"
                            // and "8". Only those rows are deleted; unacknowledged rows stay for
                            // the next post.
                            String[] split_str = success.split("@~@");
                            for (String id : split_str) {
                                db.deleteid(id);
                            }

                        }
                        List<Book> mvalues=db.getAllBooks();

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return 1;


        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return 4;
        }
        return 4;
    }
    /**
     * Returns true if any network the ConnectivityManager reports is in state CONNECTED. With no
     * manager or no networks it returns false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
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
     * Downloads today's duty records for the stored mobile number on a background thread. The rows
     * are added to the shared list, which the UI thread then rebinds with the total time.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, ArrayList<StatusModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<StatusModel> doInBackground(Void... arg0) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("mobile", mobile));
            params.add(new BasicNameValuePair("username", "YOUR_API_USERNAME"));
            params.add(new BasicNameValuePair("password", "YOUR_API_PASSWORD"));
            try {
                String responseBody1 = SimpleHttpClient.executeHttpPost(url, params);
                try {
                    JSONObject jsonObject = new JSONObject(responseBody1);
                    String msg = jsonObject.getString("response");
                    // getString turns an array value into its JSON text, so a real record list
                    // reaches the default case. The three fixed messages add nothing and leave
                    // total_time unset.
                    switch (msg){
                        case "null":
                        case "No record found.":
                        case "Invalid Mobile Number":
                            break;
                        default:
                            // If "response" holds some other string, getJSONArray throws before
                            // any row is added. The JSONException is printed and the list returns
                            // unchanged.
                            JSONArray jarr = jsonObject.getJSONArray("response");
                            time_total = jsonObject.optString("total_time");
                            for (int i = 0; i < jarr.length(); i++) {
                                String duty_date;
                                duty_date = jarr.getJSONObject(i).optString("duty_date");
                                String duty_status = jarr.getJSONObject(i).optString("duty_status");
                                String off_duty_date = jarr.getJSONObject(i).optString("off_duty_date");
                                // An open state adds one entry dated duty_date. A closed pair
                                // (breakoff, lunchoff, stop) adds the opening entry at duty_date
                                // and then the closing one at off_duty_date. For example, lunchoff
                                // with 13:00 and 13:30 adds "Lunch On 13:00" and then "Lunch Off
                                // 13:30". Any other status adds nothing.
                                switch (duty_status) {
                                    case "start": {
                                        statusModel = new StatusModel("On Duty", duty_date);
                                        list.add(statusModel);
                                        break;
                                    }

                                    case "breakon": {
                                        statusModel = new StatusModel("Break On", duty_date);
                                        list.add(statusModel);
                                        break;
                                    }

                                    case "breakoff": {
                                        statusModel = new StatusModel("Break Off", off_duty_date);
                                        statusModel1 = new StatusModel("Break On", duty_date);
                                        list.add(statusModel1);
                                        list.add(statusModel);
                                        break;
                                    }

                                    case "lunchon":
                                        statusModel = new StatusModel("Lunch On", duty_date);
                                        list.add(statusModel);
                                        break;

                                    case "lunchoff": {
                                        statusModel = new StatusModel("Lunch Off", off_duty_date);
                                        statusModel1 = new StatusModel("Lunch On", duty_date);
                                        list.add(statusModel1);
                                        list.add(statusModel);
                                        break;
                                    }

                                    case "stop": {
                                        statusModel1 = new StatusModel("On Duty", duty_date);
                                        statusModel = new StatusModel("Off Duty", off_duty_date);
                                        list.add(statusModel1);
                                        list.add(statusModel);
                                        break;
                                    }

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

            // The list is returned even after an error, so entries added before it, and any added
            // by taps, still show.
            return list;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(ArrayList<StatusModel> statusList) {
            super.onPostExecute(statusList);
            if (data == null) {
                data = new ArrayList<>();
            }
            // statusList is the same list the buttons append to, so later taps still reach the
            // adapter set here.
            data = statusList;
            adapter = new Todaystatusadapter(getApplicationContext(), data);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // TextView shows empty text when time_total is still null after a failed download.
            total_time.setText(time_total);

            progressDialog.dismiss();
        }

    }
    /**
     * Moves the map camera to each position LocationService broadcasts while this activity is
     * registered.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras must be present and numeric. Double.valueOf throws on a missing or
            // malformed value before anything is posted to the UI thread.
            String lat = intent.getStringExtra("latitude");
            String lng = intent.getStringExtra("longitude");
            final LatLng position = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
            // Dynamically registered receivers run on the main thread, so runOnUiThread runs this
            // body at once, inside onReceive.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A position that comes before the map is ready is not shown.
                    if (mGoogleMap == null) {
                        return;
                    }
                    // The builder starts from the current camera, so bearing and tilt are kept
                    // while the target changes and the zoom is set to 15.
                    final CameraUpdate location = CameraUpdateFactory.newCameraPosition(
                            CameraPosition.builder(mGoogleMap.getCameraPosition()).target(position).zoom(15).build());
                    mGoogleMap.animateCamera(location);
                }
            });

        }
    }

}
