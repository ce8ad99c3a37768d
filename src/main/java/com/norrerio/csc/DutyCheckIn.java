/*
 * Lets the user check in to and out of duty from a map screen, records each step with its
 * position, uploads it, and lists the day's duty events. onCreate and onResume load stored user
 * data, ask the server for its date (getVersion) and today's rows (DownloadJSON), and start a
 * location-settings check that feeds the GPS position into onMapReady. A tap is accepted only when
 * curr_date, the server date, equals the device date. The tap then adds a list row, flips the
 * dutystatus preference and calls Send_Instant_Status. That method stores a Book in CheckinHelper
 * and uploads it through ApiCallMethod, or queues it in PendingCheckIn when offline or when the
 * upload fails. The button label, the check_in flag, the dutystatus preference and
 * Constants.dutyState together carry the on or off duty state.
 */
package com.norrerio.csc;

import Adapters.Todaystatusadapter;

import Databases.CheckinHelper;
import Databases.MySQLiteHelper;
import Databases.PendingCheckIn;

import Models.Book;
import Models.StatusModel;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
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
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.norrerio.csc.retrofit.GetDataService;
import com.norrerio.csc.retrofit.PostData;
import com.norrerio.csc.retrofit.RetrofitClientInstance;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener for the check-in button, the only id onClick switches on. It
 * implements OnMapReadyCallback so getMapAsync can hand the map to onMapReady, which may be
 * requested several times while a position is retried.
 */
public class DutyCheckIn extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    ImageView back;
    DigitalClock clock;
    RadioGroup groupid;
    String id;
    Button checkin;
    private int year;
    private int month;
    private int day;
    /**
     * list is appended to by DownloadJSON on its worker thread. data is what the adapter shows:
     * first the empty list onCreate makes, then list itself once onPostExecute runs. Taps append
     * to whichever of the two is current.
     */
    ArrayList<StatusModel> list;
    private List<StatusModel> data;
    /**
     * statusModel holds the most recent row made by onClick or DownloadJSON; ApiCallMethod's fail
     * cases remove it from data. statusModel1 is the extra start row of a paired server entry.
     */
    StatusModel statusModel, statusModel1;
    ListView listView;
    Calendar c;
    TextView date1;
    TextView name;
    /**
     * Shared busy dialog for loading, check-in and check-out. onResume replaces it with a new
     * instance on every resume, so code that shows or dismisses it later acts on the newest one.
     */
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;
    TextView txt_mobile;
    TextView time, total_time;
    /**
     * final_status is set by DownloadJSON from the server and chooses the button label in
     * onPostExecute. Starting it empty keeps the equals calls there away from null when the
     * response has no rows.
     */
    String fromdate, todate, username, mobile, st_reason, final_status = "";
    String url = URL.DUTY_STATUS;
    Todaystatusadapter adapter;
    /**
     * Delay in milliseconds that many label flips and dialogs below wait, through
     * Handler.postDelayed on the main thread.
     */
    private static int TIME_OUT = 1000;
    String product;
    String AndroidVersion, PhoneModel;
    String Speed, bearing;
    String leavedate;
    /**
     * Server date in dd-MM-yyyy from getVersion, or saved_curr_date if that request fails. onClick
     * accepts a tap only when this equals the device date. It starts empty, so any tap before
     * getVersion has finished is refused with the date error.
     */
    String curr_date = "", time_total, notification_text;
    /**
     * True selects the check-in branch of onClick. onClick sets it whenever the label reads Check
     * in; successful check-outs set it true, and successful or queued check-ins set it false.
     */
    boolean check_in = false;
    String end_time;
    private boolean mBound = false;
    /**
     * Update interval in milliseconds: 300000 is five minutes. makeRequestForStop resets it to the
     * server's minutes times 60000.
     */
    long tim_milliseconds = 300000l;
    SharedPreferences namePref;
    private GoogleMap mGoogleMap;
    /**
     * Holds check-in and check-out records until the server echoes their ids back.
     * Send_Instant_Status replaces this instance with a new helper on each upload, and
     * ApiCallMethod deletes through whichever instance is current.
     */
    CheckinHelper db;
    /**
     * Only makePostRequest_pending reads this field; every queueing path below builds its own
     * local PendingCheckIn instead.
     */
    PendingCheckIn pendingCheckIn;
    /**
     * onCameraIdle overwrites both with the map centre, so a check-in reports wherever the user
     * last left the map, not necessarily the GPS position.
     */
    Double lat, lng;
    RelativeLayout rl2, rl3;
    /**
     * Accuracy text copied from GPSTracker. onClick parses it with Float.valueOf and sends 20 when
     * it is empty.
     */
    String acc = "";
    /**
     * Server date stored in the mobile preferences by an earlier getVersion and read once in
     * onCreate. It feeds the date label and becomes curr_date when getVersion fails.
     */
    String saved_curr_date;
    GPSTracker gpsTracker;
    /**
     * Store from which makeRequestForStop deletes acknowledged ids; it is separate from db.
     */
    MySQLiteHelper db1;
    MapFragment mapFragment;
    BitmapDescriptor icon;
    Marker marker;
    MediaPlayer mMediaPlayer;
    private GoogleApiClient client;
    private static final String TAG = ToggletestNew.class.getSimpleName();
    /**
     * Loading dialog shown from onCreate until the first onMapReady cancels it; onActivityResult
     * reuses it as a Getting Location spinner.
     */
    ProgressDialog mProgressDialog;
    /**
     * Request code of the location-settings resolution dialog; onActivityResult matches it before
     * re-reading the position.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Request code of the fine-location permission request; onRequestPermissionsResult acts only
     * on this code.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Both coordinates start at 0.0, not null. The lat != null test in onMapReady passes until a
     * GPS read stores null. onClick and onActivityResult also treat 0.0 as having no fix.
     */
    public DutyCheckIn() {
        lat = lng = 0.0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toggletest);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        gpsTracker = new GPSTracker(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading..");
        mProgressDialog.show();
        mMediaPlayer = new MediaPlayer();
        // Starts the location-settings check at once. When settings already allow high accuracy,
        // the GPS position is read 3000 ms later and the map is requested, and that request's
        // onMapReady cancels mProgressDialog.
        requestLocationPermission(getApplicationContext());
        // The runtime permission is checked and requested here only when
        // Utils.requestingLocationUpdates returns true. onMapReady's setMyLocationEnabled needs
        // the fine-location grant.
        if (Utils.requestingLocationUpdates(this)) {
            if (!checkPermissions()) {
                requestPermissions();
            }
        }

        c = Calendar.getInstance();
        list = new ArrayList<>();
        // The same map_icon bitmap serves every pin that onMapReady and its camera listeners add.
        icon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon);
        listView = findViewById(R.id.liststatus);
        date1 = findViewById(R.id.date);
        name = findViewById(R.id.name);
        txt_mobile = findViewById(R.id.mobile);
        time = findViewById(R.id.txt_time);

        // The list footer holds total_time, which DownloadJSON fills with the server's total_time
        // value.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.footer, listView, false);
        listView.addFooterView(view);
        txt_acc = findViewById(R.id.acc_txt);
        back = findViewById(R.id.back);
        total_time = view.findViewById(R.id.total_time);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Every Book record carries this manufacturer-plus-model string and the Android release.
        // For example, a maker X with model Y gives "X Y". Send_Instant_Status recomputes both the
        // same way.
        PhoneModel = android.os.Build.MODEL;
        product = android.os.Build.MANUFACTURER;
        PhoneModel = product + " " + PhoneModel;

        AndroidVersion = android.os.Build.VERSION.RELEASE;
        db = new CheckinHelper(getApplicationContext());
        rl2 = findViewById(R.id.layouttwo);
        clock = findViewById(R.id.clock);
        groupid = findViewById(R.id.groupid);

        // This dialog cannot be cancelled by back or an outside touch, so the user waits for the
        // result. onResume soon replaces it with a Loading dialog that back can cancel, and
        // onClick sets the non-cancelable flags again on whichever instance is current.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Checking in...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        checkin = findViewById(R.id.checkin);

        // The stored mobile number, "0" when absent, goes into every uploaded record and into
        // DownloadJSON's request. The same preferences file also keeps curr_date.
        sharedPreferences = getApplicationContext().getSharedPreferences("mobile", MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "0");
        txt_mobile.setText(mobile);

        namePref = getSharedPreferences("name", MODE_PRIVATE);
        // id, empty when absent, is written as the ninth field of each uploaded record.
        id = namePref.getString("id", "");
        username = namePref.getString("name", "");
        name.setText(username);
        // Today's rows are fetched only when Utility.isConnected is true. Offline, the list stays
        // empty until a tap adds a row.
        if (Utility.isConnected(getApplicationContext())) {
            new DownloadJSON().execute();
        }

        // DownloadJSON's onPostExecute runs on the main thread, so it cannot run before onCreate
        // returns. This empty list is therefore in place first and is replaced by the fetched list
        // when the task finishes.
        data = new ArrayList<>();

        // Shows "C: <server date> (M: <device date>)", both in dd-MM-yyyy. The server part is the
        // saved_curr_date read just below; onResume rebuilds the label from the same field.
        String currentDateTimeString1 = new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
        saved_curr_date = sharedPreferences.getString("curr_date", "");
        date1.setText("C: " + saved_curr_date + " (M: " + currentDateTimeString1 + ")");

        checkin.setOnClickListener(this);

        // Copies every tick of the DigitalClock into the time TextView.
        clock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                time.setText(editable.toString());
            }

        });

        // Restores the button from the dutystatus preference, which onClick sets true on check-in
        // and false on check-out. When on duty, a local Processing dialog blocks the screen for
        // TIME_OUT ms before the label becomes Check out. check_in is cleared at once.
        // DownloadJSON's onPostExecute may later set the label again from the server's
        // final_status.
        try {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE);
            Boolean status = sharedPreferences.getBoolean("dutystatus", false);
            if (status) {
                ProgressDialog progressDialog = new ProgressDialog(DutyCheckIn.this);
                progressDialog.setMessage("Processing...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkin.setText("Check out");
                        checkin.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }, TIME_OUT);
                check_in = false;
            } else {
                checkin.setText("Check in");
                checkin.setEnabled(true);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the restore opens TabMainGraph; this screen stays in the back stack
            // because it is not finished.
            startActivity(new Intent(getApplicationContext(), TabMainGraph.class));
        }

    }


    /**
     * Only forwards to displayLocationSettingsRequest. The runtime permission itself goes through
     * checkPermissions and requestPermissions.
     */
    public void requestLocationPermission(final Context context) {
        displayLocationSettingsRequest(context);
    }

    /**
     * Asks Play services whether the device settings allow high-accuracy updates every 10000 ms,
     * fastest 5000 ms. setAlwaysShow lets the system dialog be offered. SUCCESS schedules a
     * GPSTracker read 3000 ms later and requests the map. RESOLUTION_REQUIRED opens the settings
     * dialog, whose answer reaches onActivityResult under REQUEST_CHECK_SETTINGS. Other status
     * codes do nothing. onClick calls this again whenever it has no usable position.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        try {
                            // The 3000 ms pause lets GPSTracker obtain a position before its
                            // fields are copied. onMapReady schedules another read if latitude is
                            // still null.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lat = gpsTracker.latitude;
                                    lng = gpsTracker.longitude;
                                    acc = gpsTracker.acc;
                                    mapFragment.getMapAsync(DutyCheckIn.this);
                                }
                            }, 3000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {
                            // Shows the system enable-location dialog. A SendIntentException is
                            // ignored, so that call shows neither the dialog nor the map.
                            status.startResolutionForResult(DutyCheckIn.this, REQUEST_CHECK_SETTINGS);

                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }
        });
    }

    /**
     * Runs after the settings dialog, and only RESULT_OK under REQUEST_CHECK_SETTINGS is handled.
     * The position is re-read at once. When latitude is null or 0.0, the spinner shows, and a
     * second read plus getMapAsync follow 5000 ms later. A non-zero latitude here updates lat, lng
     * and acc without requesting the map.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        lat = gpsTracker.latitude;
                        lng = gpsTracker.longitude;
                        acc = gpsTracker.acc;
                        if (lat == null || lat == 0.0) {
                            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            mProgressDialog.setMessage("Getting Location...");
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            mProgressDialog.setIndeterminate(true);
                            mProgressDialog.show();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        lat = gpsTracker.latitude;
                                        lng = gpsTracker.longitude;
                                        acc = gpsTracker.acc;
                                        mapFragment.getMapAsync(DutyCheckIn.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 5000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    /**
     * True only when ACCESS_FINE_LOCATION is granted; a coarse-only grant returns false.
     */
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the system says a rationale is due, an indefinite Snackbar explains and requests again
     * on OK; otherwise the request goes out directly. Both outcomes arrive in
     * onRequestPermissionsResult under REQUEST_PERMISSIONS_REQUEST_CODE.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            Snackbar.make(
                    findViewById(R.id.activity_main),
                    R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(DutyCheckIn.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(DutyCheckIn.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * An empty grantResults, which arrives when the request is interrupted, is ignored, and so is
     * a grant. A denial leaves an indefinite Snackbar whose action opens the system details page
     * of the fixed package com.norrerio.csc, where the permission can be switched on by hand.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(
                        findViewById(R.id.activity_main),
                        R.string.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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

    /**
     * Runs on every return to the screen. It shows a fresh Loading dialog and refreshes c, so
     * onClick compares against the device date at this resume. It starts getVersion on a new
     * thread because that HTTP call blocks; getVersion cancels the dialog from the main thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        progressDialog = new ProgressDialog(DutyCheckIn.this);
        progressDialog.setMessage("Loading..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        c = Calendar.getInstance();
        String currentDateTimeString1 = new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
        date1.setText(currentDateTimeString1);
        date1.setText("C: " + saved_curr_date + " (M: " + currentDateTimeString1 + ")");

        Thread versionThread = new Thread(new Runnable() {

            public void run() {
                getVersion();
            }
        });
        versionThread.start();
    }


    /**
     * Must run off the main thread, because the Apache client blocks in execute. The reply is read
     * fully, then parsed on the main thread, where curr_date and its stored copy take the server's
     * curr_date. If it equals the device date in dd-MM-yyyy, the Loading dialog simply closes;
     * otherwise an error dialog asks the user to correct the date. A network or read failure falls
     * back to saved_curr_date, so an offline device can still check in on the date last stored
     * from the server.
     */
    private void getVersion() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL.VERSION);
        List<NameValuePair> val = new ArrayList<NameValuePair>(2);
        val.add(new BasicNameValuePair("username", "YOUR_API_USERNAME"));
        val.add(new BasicNameValuePair("password", "YOUR_API_PASSWORD"));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(val));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            final String Result = VerifyNumber.convertStreamToString(is);
            Utility.getAppVersion(DutyCheckIn.this);
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(Result);
                        // getString throws when the reply has no version key, and the catch below
                        // then skips everything that follows, leaving curr_date as it was.
                        jsonObject.getString("version");
                        // optString gives an empty string when curr_date is missing. That empty
                        // value is stored, fails the comparison below, and fails every later
                        // onClick check.
                        curr_date = jsonObject.optString("curr_date");
                        sharedPreferences.edit().putString("curr_date", curr_date).apply();
                        String currentDateTimeString1 = new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
                        if (curr_date.equals(currentDateTimeString1)) {
                            progressDialog.cancel();
                        } else {
                            progressDialog.cancel();
                            final SweetAlertDialog pDialog = new SweetAlertDialog(DutyCheckIn.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("Error");
                            pDialog.setContentText("Your Phone Date in not correct, Please set the current date Or Check Internet Connection");
                            pDialog.setConfirmText("OK");
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            });
                            pDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.cancel();
                    curr_date = saved_curr_date;
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    TextView txt_acc;

    /**
     * Called by getMapAsync, possibly several times as positions are retried. Each call cancels
     * mProgressDialog and configures the map before the position branch.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mProgressDialog.cancel();
        UiSettings settings = googleMap.getUiSettings();
        settings.setAllGesturesEnabled(true);
        settings.setCompassEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(true);
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // setMyLocationEnabled draws the device's location dot and needs the fine-location grant;
        // without it the Maps SDK throws SecurityException.
        mGoogleMap.setMyLocationEnabled(true);
        // With a position, the camera centres on it at zoom 14 and the pin is added. Without one,
        // this retries in 3000 ms through getMapAsync, which calls onMapReady again; the listeners,
        // which move the pin, are installed only once there is a pin.
        if (lat != null) {
            // Centres on the position at zoom 14 and pins it. A later call for a new position adds
            // another pin there.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(14).build();
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            marker = mGoogleMap.addMarker(new MarkerOptions()
                    .title("I am here ")
                    .position(new LatLng(lat, lng))
                    .icon(icon));
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        lat = gpsTracker.latitude;
                        lng = gpsTracker.longitude;
                        acc = gpsTracker.acc;
                        mapFragment.getMapAsync(DutyCheckIn.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
            return;
        }
        // While the camera moves, the pin is removed and added again at the camera target, so it
        // stays in the middle of the screen as the user pans.
        mGoogleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

            @Override
            public void onCameraMove() {

                marker.remove();
                LatLng midLatLng = mGoogleMap.getCameraPosition().target;
                marker = mGoogleMap.addMarker(new MarkerOptions()
                        .title("I am here ")
                        .position(midLatLng)
                        .icon(icon));

            }
        });
        // When movement stops, the pin is added again at its last position, and lat and lng take
        // the camera target, which the next tap uploads. Example: panning so a spot 200 m north
        // sits in the centre makes the next check-in report that spot, with acc still the
        // GPSTracker value.
        mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                marker.remove();
                LatLng midLatLng1 = marker.getPosition();
                marker = googleMap.addMarker(new MarkerOptions()
                        .title("I am here ")
                        .position(midLatLng1)
                        .icon(icon));

                LatLng midLatLng = mGoogleMap.getCameraPosition().target;
                lat = midLatLng.latitude;
                lng = midLatLng.longitude;
            }
        });

    }

    /**
     * values is the last payload Send_Instant_Status built, rebuilt from empty on each call.
     */
    public String values = "", values_pending = "";
    public String values1 = "";

    /**
     * Handles the check-in button. The device date must match curr_date; otherwise an error dialog
     * replaces the progress dialog and nothing is recorded. Both branches need a non-zero
     * latitude. Without one they drop the dialog and rerun the settings check, which re-reads the
     * position and refreshes the map. With a position, the list row and the dutystatus preference
     * change before the upload, and ApiCallMethod's fail_start and fail_stop cases put them back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkin:
                progressDialog.setMessage("Checking in...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // c was last set in onResume or by an earlier upload, so date_for_compare is the
                // device date at that moment, not necessarily at this tap.
                String date_for_compare = new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
                if (curr_date.equals(date_for_compare)) {
                    Calendar calendar = Calendar.getInstance();
                    // timeout_start, such as 09:05 AM in the 12-hour hh:mm a form, is the time
                    // shown in the new row. checkin_time in yyyy-MM-dd HH:mm:ss is used only if
                    // the record is queued in this method.
                    String timeout_start = new SimpleDateFormat("hh:mm a").format(new Date());

                    String checkin_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());

                    // The label decides first: a Check in label forces check_in true, while any
                    // other label leaves check_in as it was.
                    if (checkin.getText().toString().equals("Check in")) {
                        check_in = true;
                    }
                    if (check_in) {
                        // A latitude of 0.0 is the constructor's starting value and counts as no
                        // position.
                        if (lat != null && lat != 0.0) {

                            // The preference is committed with apply after the list update. The
                            // true value is what onCreate reads next time to show Check out.
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit();
                            editor.putBoolean("dutystatus", true);
                            statusModel = new StatusModel("On Duty", timeout_start);
                            data.add(statusModel);
                            adapter = new Todaystatusadapter(getApplicationContext(), data);
                            listView.setAdapter(adapter);

                            editor.apply();

                            try {

                                // Accuracy text such as "12.5" is sent as 12.5f; with no accuracy
                                // text, the fixed 20 is sent.
                                if (!acc.isEmpty()) {
                                    Send_Instant_Status("checkin", lat, lng, Float.valueOf(acc));
                                } else {
                                    Send_Instant_Status("checkin", lat, lng, Float.valueOf("20"));
                                }
                            } catch (UnknownHostException uhe) {
                                // On UnknownHostException the check-in is queued in PendingCheckIn
                                // with status start, and the label flips to Check out after
                                // TIME_OUT, as if the server had accepted it.
                                uhe.printStackTrace();
                                PendingCheckIn pendingCheckIn = new PendingCheckIn(getApplicationContext());
                                pendingCheckIn.addBook(new Book(String.valueOf(lat), String.valueOf(lng), checkin_time, "fused", "true", String.valueOf(acc), "start", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                                pendingCheckIn.getAllBooks();

                                try {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Constants.dutyState = "start";
                                            checkin.setText("Check out");
                                            checkin.setEnabled(true);
                                            progressDialog.dismiss();
                                        }
                                    }, TIME_OUT);

                                    check_in = false;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }


                        } else {
                            progressDialog.dismiss();
                            displayLocationSettingsRequest(getApplicationContext());
                        }
                    } else {
                        if (lat != null && lat != 0.0) {
                            // Same steps as check-in, with Off Duty, dutystatus false and status
                            // stop. A check-out queued here flips the label at once instead of
                            // after TIME_OUT.
                            progressDialog.setMessage("checking out..");
                            progressDialog.show();
                            String currentDateTimeString2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit();
                            editor.putBoolean("dutystatus", false);
                            statusModel = new StatusModel("Off Duty", timeout_start);
                            data.add(statusModel);
                            adapter = new Todaystatusadapter(getApplicationContext(), data);
                            listView.setAdapter(adapter);

                            editor.apply();

                            try {
                                if (!acc.isEmpty()) {
                                    Send_Instant_Status("checkout", lat, lng, Float.valueOf(acc));
                                } else {
                                    Send_Instant_Status("checkout", lat, lng, Float.valueOf("20"));
                                }

                            } catch (UnknownHostException uhe) {
                                uhe.printStackTrace();
                                PendingCheckIn pendingCheckIn = new PendingCheckIn(getApplicationContext());
                                pendingCheckIn.addBook(new Book(String.valueOf(lat), String.valueOf(lng), currentDateTimeString2, "fused", "true", String.valueOf(acc), "stop", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                                pendingCheckIn.getAllBooks();
                                Constants.dutyState = "stop";
                                checkin.setText("Check in");
                                check_in = true;
                                checkin.setEnabled(true);
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            progressDialog.dismiss();
                            displayLocationSettingsRequest(getApplicationContext());
                        }
                    }
                } else {
                    progressDialog.cancel();
                    // Same message as getVersion's mismatch dialog. It also appears when curr_date
                    // is still empty because the server was never reached and no date had been
                    // saved.
                    final SweetAlertDialog pDialog = new SweetAlertDialog(DutyCheckIn.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("Error");
                    pDialog.setContentText("Your Phone Date in not correct, Please set the current date Or Check Internet Connection");
                    pDialog.setConfirmText("OK");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    });
                    pDialog.show();
                }
                break;
        }

    }

    /**
     * Turns one tap into a stored record and an upload. The first branch runs only when lat, lng
     * and acc are all null, and onClick calls this only with a non-null lat. A check-in sets
     * Constants.dutyState to start before any upload; a check-out does so only on the online path.
     * Online, the new Book goes into CheckinHelper, and every row getAllBooks returns is sent, so
     * rows whose ids the server never echoed are sent again. Offline, the Book goes to
     * PendingCheckIn and the label flips locally.
     */
    private void Send_Instant_Status(String what, Double lat, Double lng, Float acc) throws UnknownHostException {

        if (lat == null && lng == null && acc == null) {
            Toast.makeText(getApplicationContext(), "Not finding location, try again later.", Toast.LENGTH_SHORT).show();
        } else if (what.equals("checkin")) {
            Constants.dutyState = "start";
            c = Calendar.getInstance();
            String currentDateTimeString2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());

            PhoneModel = android.os.Build.MODEL;
            product = android.os.Build.MANUFACTURER;
            PhoneModel = product + " " + PhoneModel;

            AndroidVersion = android.os.Build.VERSION.RELEASE;
            if (isConnectingToInternet()) {
                try {
                    db = new CheckinHelper(getApplicationContext());
                    // Speed and bearing are stored as "0.0" and provider as fused; the true flag
                    // and the last empty argument are passed as they stand.
                    db.addBook(new Book(String.valueOf(lat), String.valueOf(lng), currentDateTimeString2, "fused", "true", String.valueOf(acc), "start", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                    List<Book> books = db.getAllBooks();
                    values = "";
                    // Each row becomes 13 fields joined by #~#, and each record ends with @~@. The
                    // order is row id, mobile, lat, lng, start status, time, provider, accuracy,
                    // user id, speed, bearing, model, OS release. Example: a row with id 7 becomes
                    // "7#~#<mobile>#~#…#~#<release>@~@", and two rows give two such records back
                    // to back.
                    for (int i = 0; i < books.size(); i++) {
                        values = values + books.get(i).getId() + "#~#" +
                                mobile + "#~#" +
                                books.get(i).getLat() + "#~#" +
                                books.get(i).getLng() + "#~#" +
                                books.get(i).getStart_status() + "#~#" +
                                books.get(i).getTym() + "#~#" +
                                books.get(i).getProvider() + "#~#" +
                                books.get(i).getAcc() + "#~#" +
                                id + "#~#" +
                                books.get(i).getSpeed() + "#~#" +
                                books.get(i).getBearing() + "#~#" +
                                books.get(i).getModel() + "#~#" +
                                books.get(i).getOs_version() + "@~@";
                    }

                    ApiCallMethod(values, "checkin");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The offline check-in record skips CheckinHelper, so the payload of the next
                // online upload, which is built from CheckinHelper, does not contain it. The
                // record waits in PendingCheckIn.
                PendingCheckIn pendingCheckIn = new PendingCheckIn(getApplicationContext());
                pendingCheckIn.addBook(new Book(String.valueOf(lat), String.valueOf(lng), currentDateTimeString2, "fused", "true", String.valueOf(acc), "start", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                pendingCheckIn.getAllBooks();
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Constants.dutyState = "start";
                            checkin.setText("Check out");
                            checkin.setEnabled(true);
                            progressDialog.dismiss();
                        }
                    }, TIME_OUT);
                    check_in = false;
                    Toast.makeText(getApplicationContext(), "No Internet, Your report is Saved. CheckIn ", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else if (what.equals("checkout")) {
            c = Calendar.getInstance();
            String currentDateTimeString2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
            PhoneModel = android.os.Build.MODEL;
            product = android.os.Build.MANUFACTURER;
            PhoneModel = product + " " + PhoneModel;

            AndroidVersion = android.os.Build.VERSION.RELEASE;
            if (isConnectingToInternet()) {
                // Only the online check-out sets dutyState to stop before the upload; the offline
                // branch sets it after queueing.
                Constants.dutyState = "stop";
                db = new CheckinHelper(getApplicationContext());
                db.addBook(new Book(String.valueOf(lat), String.valueOf(lng), currentDateTimeString2, "fused", "true", String.valueOf(acc), "stop", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                List<Book> books = db.getAllBooks();
                values = "";
                for (int i = 0; i < books.size(); i++) {
                    values = values + books.get(i).getId() + "#~#" +
                            mobile + "#~#" +
                            books.get(i).getLat() + "#~#" +
                            books.get(i).getLng() + "#~#" +
                            books.get(i).getStart_status() + "#~#" +
                            books.get(i).getTym() + "#~#" +
                            books.get(i).getProvider() + "#~#" +
                            books.get(i).getAcc() + "#~#" +
                            id + "#~#" +
                            books.get(i).getSpeed() + "#~#" +
                            books.get(i).getBearing() + "#~#" +
                            books.get(i).getModel() + "#~#" +
                            books.get(i).getOs_version() + "@~@";
                }

                ApiCallMethod(values, "checkout");
                System.out.println("-val-" + values);
            } else {
                c = Calendar.getInstance();
                String currentDateTimeString1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());

                PendingCheckIn pendingCheckIn = new PendingCheckIn(getApplicationContext());
                pendingCheckIn.addBook(new Book(String.valueOf(lat), String.valueOf(lng), currentDateTimeString1, "fused", "true", String.valueOf(acc), "stop", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                pendingCheckIn.getAllBooks();
                Constants.dutyState = "stop";
                checkin.setText("Check in");
                check_in = true;
                checkin.setEnabled(true);
                progressDialog.dismiss();

                Toast.makeText(getApplicationContext(), "No Internet, Your Report is Saved. CheckOut", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the payload with Retrofit's uploadDuty. On Android, Retrofit delivers both callbacks
     * on the main thread, so they update views directly. re, checkin or checkout, only chooses
     * what a failure queues. When Utility.isConnected is false, only a No Internet toast shows,
     * and the record just stored in CheckinHelper stays there for the next upload's payload.
     */
    private void ApiCallMethod(String values, final String re) {
        try {

            if (Utility.isConnected(getApplicationContext())) {
                progressDialog.show();
                GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
                Call<PostData> call = service.uploadDuty(values, RetrofitClientInstance.username, RetrofitClientInstance.password);
                call.enqueue(new Callback<PostData>() {
                    @Override
                    public void onResponse(Call<PostData> registerCall, Response<PostData> response) {
                        try {
                            Log.e("responce => ", response.body().dutyStatus);
                            String duty_status = response.body().getDutyStatus();
                            String res = response.body().getResponse();
                            // The response lists the acknowledged row ids. Example: "7@~@8@~@"
                            // splits into 7 and 8, because split drops trailing empty strings, and
                            // both rows leave CheckinHelper. An empty response or String is blank
                            // deletes nothing.
                            if (!res.equals("") && !res.equals("String is blank")) {
                                String[] strings = res.split("@~@");
                                for (String str : strings) {
                                    db.deleteid(str);
                                }
                            }

                            // A missing body or a null duty_status throws before or at this
                            // switch, and the catch below then queues a fresh record.
                            switch (duty_status) {
                                case "success_start":
                                    try {
                                        progressDialog.dismiss();
                                        // The label, the toast and the six-hour notice appear
                                        // TIME_OUT ms later, so the absent warning below, if any,
                                        // shows first.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constants.dutyState = "start";
                                                checkin.setText("Check out");
                                                Toast.makeText(getApplicationContext(), "You are successfully Checked In!!", Toast.LENGTH_SHORT).show();
                                                checkin.setEnabled(true);
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DutyCheckIn.this);
                                                alertDialogBuilder.setTitle("Duty CheckIn");
                                                alertDialogBuilder.setMessage("Internet & location should be on after login And you should work atleast 6 hours to mark your attendance as Present.");
                                                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                AlertDialog alertDialog = alertDialogBuilder.create();
                                                alertDialog.show();

                                            }
                                        }, TIME_OUT);


                                        c = Calendar.getInstance();

                                        // Both times are cut to the minute, since the pattern has
                                        // no seconds, and compared strictly. A check-in at 10:31
                                        // AM brings up the absent warning; one at 10:30 AM does
                                        // not. The dd-MM-yyyy part makes the cut-off 10:30 AM of
                                        // the current day.
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm a");
                                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                                        String currentDateTimeString = sdf.format(c.getTime());

                                        Date now = sdf.parse(currentDateTimeString);
                                        Date cutOffTime = sdf.parse(sdf1.format(c.getTime()) + " 10:30 AM");
                                        if (now.after(cutOffTime)) {
                                            final SweetAlertDialog pDialog = new SweetAlertDialog(DutyCheckIn.this, SweetAlertDialog.WARNING_TYPE);
                                            pDialog.setTitleText("Marked absent");
                                            pDialog.setContentText("You have been already marked absent for the day. Please CheckIn before 10:30 AM");
                                            pDialog.setConfirmText("OK");
                                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismissWithAnimation();
                                                }
                                            });
                                            pDialog.show();
                                        }

                                        check_in = false;

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "success_stop":
                                    Constants.dutyState = "stop";
                                    checkin.setText("Check in");
                                    check_in = true;
                                    checkin.setEnabled(true);
                                    Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                    c = Calendar.getInstance();

                                    String currentDateTimeString_full = new SimpleDateFormat("HH:mm a").format(c.getTime());
                                    break;

                                case "fail_stop":
                                    progressDialog.dismiss();
                                    // Refused: back to the state before the tap, on duty, without its row.
                                    getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit().putBoolean("dutystatus", true).apply();
                                    // statusModel is still the row onClick added for this tap, so
                                    // removing it and notifying the adapter drops only that row.
                                    data.remove(statusModel);
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(getApplicationContext(), "Problem in checkingOut.Try again Later", Toast.LENGTH_SHORT).show();
                                    break;
                                case "fail_start":
                                    progressDialog.dismiss();
                                    // Refused: back to the state before the tap, off duty, without its row.
                                    getApplicationContext().getSharedPreferences("dutystatus", MODE_PRIVATE).edit().putBoolean("dutystatus", false).apply();
                                    data.remove(statusModel);
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(getApplicationContext(), "Problem in checkingIn.Try again Later ", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    // Any other duty_status closes the dialog and shows the
                                    // server's response text as it is.
                                    progressDialog.cancel();
                                    Toast.makeText(getApplicationContext(), response.body().getResponse().toString(), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (Exception e) {
                            // Reading the reply failed. The record queued here is stamped now, not
                            // at the tap, and takes the current lat, lng and acc, which the map
                            // may have moved since the tap. The label flips as if the step had
                            // gone through.
                            e.printStackTrace();
                            c = Calendar.getInstance();
                            String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
                            PendingCheckIn pendingCheckIn = new PendingCheckIn(getApplicationContext());
                            if (re.equals("checkin")) {
                                pendingCheckIn.addBook(new Book(String.valueOf(lat), String.valueOf(lng), currentDateTimeString, "fused", "true", String.valueOf(acc), "start", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                                pendingCheckIn.getAllBooks();
                                try {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Constants.dutyState = "start";
                                            checkin.setText("Check out");
                                            checkin.setEnabled(true);
                                            progressDialog.dismiss();
                                        }
                                    }, TIME_OUT);
                                    check_in = false;

                                    Toast.makeText(getApplicationContext(), "Connection Error, Your report is Saved.", Toast.LENGTH_SHORT).show();
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                            } else {
                                pendingCheckIn.addBook(new Book(String.valueOf(lat), String.valueOf(lng), currentDateTimeString, "fused", "true", String.valueOf(acc), "stop", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                                pendingCheckIn.getAllBooks();
                                try {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Constants.dutyState = "stop";
                                            checkin.setText("Check in");
                                            checkin.setEnabled(true);
                                            progressDialog.dismiss();
                                        }
                                    }, TIME_OUT);

                                    // check_in is false here as well. The next tap still checks
                                    // in, because the Check in label sets it true.
                                    check_in = false;
                                    Toast.makeText(getApplicationContext(), "Connection Error, Your report is Saved.", Toast.LENGTH_SHORT).show();
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        }
                    }

                    // A network failure or an unreadable reply takes the same queueing path as the
                    // catch above, and the call is then cancelled. The surrounding catch handles
                    // only Resources.NotFoundException.
                    @Override
                    public void onFailure(Call<PostData> call, Throwable t) {
                        try {
                            Log.e("Tag", "fail" + t.toString());
                            progressDialog.dismiss();
                            c = Calendar.getInstance();
                            String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
                            PendingCheckIn pendingCheckIn = new PendingCheckIn(getApplicationContext());
                            if (re.equals("checkin")) {
                                pendingCheckIn.addBook(new Book(String.valueOf(lat), String.valueOf(lng), currentDateTimeString, "fused", "true", String.valueOf(acc), "start", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                                pendingCheckIn.getAllBooks();
                                try {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Constants.dutyState = "start";
                                            checkin.setText("Check out");
                                            checkin.setEnabled(true);
                                            progressDialog.dismiss();
                                        }
                                    }, TIME_OUT);
                                    check_in = false;

                                    Toast.makeText(getApplicationContext(), "Connection Error, Your report is Saved.", Toast.LENGTH_SHORT).show();
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                            } else {
                                pendingCheckIn.addBook(new Book(String.valueOf(lat), String.valueOf(lng), currentDateTimeString, "fused", "true", String.valueOf(acc), "stop", "0.0", "0.0", PhoneModel, AndroidVersion, ""));
                                pendingCheckIn.getAllBooks();
                                try {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Constants.dutyState = "stop";
                                            checkin.setText("Check in");
                                            checkin.setEnabled(true);
                                            progressDialog.dismiss();
                                        }
                                    }, TIME_OUT);

                                    check_in = false;
                                    Toast.makeText(getApplicationContext(), "Connection Error, Your report is Saved.", Toast.LENGTH_SHORT).show();
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                            // Cancelling a call that has already failed has no further effect on
                            // the request.
                            call.cancel();
                        } catch (Resources.NotFoundException er) {
                            er.printStackTrace();
                        }
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException er) {
            er.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking Apache-client form of the upload, so it must run off the main thread. The payload
     * goes in the value field with the credentials as a UTF-8 form. It returns 1 as soon as the
     * reply is posted to the main thread, before that handler runs, and 4 on any exception. An
     * UnknownHostException is an IOException and is caught inside, so the declared throws never
     * leaves this body.
     */
    private int makePostRequest1(String values) throws UnknownHostException {
        HttpPost httpPost = new HttpPost(URL.DUTY_STATUS1);

        HttpParams httpParams = new BasicHttpParams();
        // Up to 20000 ms to connect and 55000 ms between reads before execute throws and 4 is
        // returned.
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 55000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);


        List<NameValuePair> val = new ArrayList<NameValuePair>(2);
        val.add(new BasicNameValuePair("value", values));
        val.add(new BasicNameValuePair("username", "YOUR_API_USERNAME"));
        val.add(new BasicNameValuePair("password", "YOUR_API_PASSWORD"));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(val, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            final String Result = VerifyNumber.convertStreamToString(is);
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObj = new JSONObject(Result);
                        String res = jsonObj.getString("response");
                        String duty_status = jsonObj.getString("duty_status");
                        if (!res.equals("") && !res.equals("String is blank")) {
                            String[] strings = res.split("@~@");
                            for (String str : strings) {
                                db.deleteid(str);
                            }
                        }
                        db.getAllBooks();

                        if (duty_status.equals("success_start")) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Constants.dutyState = "start";
                                        checkin.setText("Check out");
                                        Toast.makeText(getApplicationContext(), "You are successfully Checked In!!", Toast.LENGTH_SHORT).show();
                                        checkin.setEnabled(true);
                                        progressDialog.dismiss();
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DutyCheckIn.this);
                                        alertDialogBuilder.setTitle("Duty CheckIn");
                                        alertDialogBuilder.setMessage("Internet & location should be on after login And you should work atleast 6 hours to mark your attendance as Present.");
                                        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();

                                    }
                                }, TIME_OUT);
                                check_in = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (duty_status.equals("success_stop")) {

                            // The label flips at once. The dismiss and toast run now and again
                            // after two nested delays of 1000 ms each, about 2000 ms in all.
                            Constants.dutyState = "stop";
                            checkin.setText("Check in");
                            check_in = true;
                            checkin.setEnabled(true);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }, 1000);

                                }
                            }, TIME_OUT);

                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();

                        } else if (duty_status.equals("fail_start")) {
                            // The fail statuses only toast here; unlike ApiCallMethod, they leave
                            // the list row and the dutystatus preference unchanged.
                            Toast.makeText(getApplicationContext(), "Problem in checkingIn.Try again Later ", Toast.LENGTH_SHORT).show();

                        } else if (duty_status.equals("fail_stop")) {
                            Toast.makeText(getApplicationContext(), "Problem in checkingOut.Try again Later", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();

                    }
                }
            });
        } catch (IOException e) {

            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {

                }
            });
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.cancel();

                }
            });
            return 4;
        }
        return 1;

    }

    /**
     * Same blocking request as makePostRequest1, but acknowledged ids are deleted from the
     * pendingCheckIn field's store. An IOException is treated as a check-in: dutyState becomes
     * start and the label becomes Check out after TIME_OUT.
     */
    private int makePostRequest_pending(String values) throws UnknownHostException {
        HttpPost httpPost = new HttpPost(URL.DUTY_STATUS1);

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 55000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);


        List<NameValuePair> val = new ArrayList<NameValuePair>(2);
        val.add(new BasicNameValuePair("value", values));
        val.add(new BasicNameValuePair("username", "YOUR_API_USERNAME"));
        val.add(new BasicNameValuePair("password", "YOUR_API_PASSWORD"));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(val, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            final String Result = VerifyNumber.convertStreamToString(is);

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObj = new JSONObject(Result);
                        String res = jsonObj.getString("response");
                        String duty_status = jsonObj.getString("duty_status");
                        if (!res.equals("") && !res.equals("String is blank")) {
                            String[] strings = res.split("@~@");
                            for (String str : strings) {
                                pendingCheckIn.deleteid(str);
                            }
                        }
                        pendingCheckIn.getAllBooks();

                        if (duty_status.equals("success_start")) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Constants.dutyState = "start";
                                        IntentFilter filter = new IntentFilter();
                                        filter.addAction("MY_ACTION");
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        }, 1000);
                                        checkin.setText("Check out");
                                        Toast.makeText(getApplicationContext(), "You are successfully Checked In!!!!", Toast.LENGTH_SHORT).show();
                                        checkin.setEnabled(true);
                                        progressDialog.dismiss();
                                    }
                                }, TIME_OUT);
                                check_in = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (duty_status.equals("success_stop")) {

                            Constants.dutyState = "stop";
                            checkin.setText("Check in");
                            check_in = true;
                            checkin.setEnabled(true);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }, 1000);

                                }
                            }, TIME_OUT);

                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();

                        } else if (duty_status.equals("fail_start")) {
                            Toast.makeText(getApplicationContext(), "Problem in checkingIn.Try again Later ", Toast.LENGTH_SHORT).show();

                        } else if (duty_status.equals("fail_stop")) {
                            Toast.makeText(getApplicationContext(), "Problem in checkingOut.Try again Later", Toast.LENGTH_SHORT).show();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (IOException e) {

            e.printStackTrace();
            // Network failure counts as checked in: the dialog closes now, and the label and
            // dutyState change TIME_OUT ms later.
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.cancel();
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Constants.dutyState = "start";
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("MY_ACTION");

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }, 1000);
                                checkin.setText("Check out");
                                checkin.setEnabled(true);
                                progressDialog.dismiss();
                            }
                        }, TIME_OUT);
                        check_in = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.cancel();

                }
            });
            return 4;
        }
        return 1;

    }


    /**
     * Same blocking request, deleting acknowledged ids from CheckinHelper. success_start flips the
     * label without a toast. An IOException counts as a completed check-out: the label becomes
     * Check in, and the dismiss and toast run at once and again about 2000 ms later.
     */
    private int makePostRequestout(String values) throws UnknownHostException {
        HttpPost httpPost = new HttpPost(URL.DUTY_STATUS1);

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 55000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);


        List<NameValuePair> val = new ArrayList<NameValuePair>(2);
        val.add(new BasicNameValuePair("value", values));
        val.add(new BasicNameValuePair("username", "YOUR_API_USERNAME"));
        val.add(new BasicNameValuePair("password", "YOUR_API_PASSWORD"));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(val, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            final String Result = VerifyNumber.convertStreamToString(is);
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObj = new JSONObject(Result);
                        String res = jsonObj.getString("response");
                        String duty_status = jsonObj.getString("duty_status");
                        if (!res.equals("") && !res.equals("String is blank")) {
                            String[] strings = res.split("@~@");
                            for (String str : strings) {
                                db.deleteid(str);
                            }
                        }
                        db.getAllBooks();

                        if (duty_status.equals("success_start")) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Constants.dutyState = "start";
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        }, 1000);
                                        checkin.setText("Check out");
                                        checkin.setEnabled(true);
                                        progressDialog.dismiss();
                                    }
                                }, TIME_OUT);
                                check_in = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (duty_status.equals("success_stop")) {

                            Constants.dutyState = "stop";
                            checkin.setText("Check in");
                            check_in = true;
                            checkin.setEnabled(true);
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();

                        } else if (duty_status.equals("fail_start")) {
                            Toast.makeText(getApplicationContext(), "Problem in checkingIn.Try again Later ", Toast.LENGTH_SHORT).show();

                        } else if (duty_status.equals("fail_stop")) {
                            Toast.makeText(getApplicationContext(), "Problem in checkingOut.Try again Later", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (IOException e) {

            e.printStackTrace();
            // Failure is treated as a successful check-out, with the same label, flag and repeated
            // toast as a success_stop reply.
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.cancel();
                    Constants.dutyState = "stop";
                    checkin.setText("Check in");
                    check_in = true;
                    checkin.setEnabled(true);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                                }
                            }, 1000);

                        }
                    }, TIME_OUT);

                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "You are successfully Checked out!!", Toast.LENGTH_SHORT).show();
                }
            });
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.cancel();
                }
            });
            return 4;
        }
        return 1;

    }

    /**
     * True when any network the ConnectivityManager lists is CONNECTED; a null manager or a null
     * list counts as offline. Send_Instant_Status uses this check, while ApiCallMethod uses
     * Utility.isConnected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    /**
     * Blocking POST of a value payload to URL.LAT_LONG with the same timeouts and credentials. The
     * reply's response text lists the ids to delete from db1, followed by an interval. It returns
     * 1 when the reply was handled, including an empty or String is blank response, and 4 on any
     * failure.
     */
    private int makeRequestForStop(String values) throws IOException {
        HttpPost httpPost = new HttpPost(URL.LAT_LONG);

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 55000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);


        List<NameValuePair> val = new ArrayList<NameValuePair>(2);
        val.add(new BasicNameValuePair("value", values));
        val.add(new BasicNameValuePair("username", "YOUR_API_USERNAME"));
        val.add(new BasicNameValuePair("password", "YOUR_API_PASSWORD"));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(val, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            String Result = VerifyNumber.convertStreamToString(is);
            String res = new JSONObject(Result).getString("response");
            if (!res.equals("") && !res.equals("String is blank")) {
                // Example: "3@~@4@~@~!!~5" splits on @~@ into 3, 4 and ~!!~5, and every piece, the
                // last one included, goes to deleteid. The split on ~!!~ then yields 5, so tim
                // becomes 5 and tim_milliseconds 300000.
                String[] strings = res.split("@~@");
                for (int i = 0; i < strings.length; i++) {
                    db1.deleteid(strings[i]);
                }
                db1.getAllBooks();
                // the part after "~!!~" is the update interval in minutes
                LocationUpdatesService.tim = Integer.parseInt(res.split("~!!~")[1]);
                // With no ~!!~ in the text, the index 1 lookup above throws after the deletions
                // have run. The method then returns 4, and the interval stays as it was.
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

    /**
     * Fetches the day's duty events for this mobile number and turns them into list rows.
     * doInBackground makes a blocking POST to url and appends to the activity's list field.
     * onPostExecute, on the main thread, installs that list as data, fills the footer total and
     * sets the label from final_status: start gives Check out, stop gives Check in, and anything
     * else leaves the label as it is.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, ArrayList<StatusModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected ArrayList<StatusModel> doInBackground(Void... arg0) {
            ArrayList<NameValuePair> nameValuePairList = new ArrayList<>();
            nameValuePairList.add(new BasicNameValuePair("mobile", mobile));
            nameValuePairList.add(new BasicNameValuePair("username", "YOUR_API_USERNAME"));
            nameValuePairList.add(new BasicNameValuePair("password", "YOUR_API_PASSWORD"));
            try {
                // The blocking POST runs on the AsyncTask worker thread. On failure the error is
                // printed and the list is returned as it stands.
                String response = SimpleHttpClient.executeHttpPost(url, nameValuePairList);


                try {
                    JSONObject rootjsonobject = new JSONObject(response);

                    // response holds a plain message when there is nothing to show. On Android,
                    // getString turns an array into its JSON text, which matches none of the
                    // messages and reaches default.
                    switch (rootjsonobject.getString("response")) {
                        case "null":
                            break;
                        case "Invalid Mobile Number":
                            break;
                        case "No record found.":
                            break;
                        default:
                            JSONArray jsonArray = rootjsonobject.getJSONArray("response");
                            time_total = rootjsonobject.optString("total_time");
                            final_status = rootjsonobject.optString("final_status");
                            // Each entry gives one or two rows. A closed pair (lunchoff, breakoff,
                            // stop) adds the start event at duty_date, then the end event at
                            // off_duty_date. An open one (lunchon, breakon, start) adds only the
                            // start. Example: entries stop then start give On Duty, Off Duty, On
                            // Duty. Any other status adds nothing.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String startdate = jsonArray.getJSONObject(i).optString("duty_date");
                                String status = jsonArray.getJSONObject(i).optString("duty_status");
                                String offdate = jsonArray.getJSONObject(i).optString("off_duty_date");
                                switch (status) {
                                    case "lunchon":
                                            statusModel = new StatusModel("Lunch On", startdate);
                                            list.add(statusModel);
                                        break;
                                    case "lunchoff":
                                            statusModel = new StatusModel("Lunch Off", offdate);
                                            statusModel1 = new StatusModel("Lunch On", startdate);
                                            list.add(statusModel1);
                                            list.add(statusModel);
                                        break;
                                    case "breakon":
                                            statusModel = new StatusModel("Break On", startdate);
                                            list.add(statusModel);
                                        break;
                                    case "breakoff":
                                            statusModel = new StatusModel("Break Off", offdate);
                                            statusModel1 = new StatusModel("Break On", startdate);
                                            list.add(statusModel1);
                                            list.add(statusModel);
                                        break;
                                    case "stop":
                                            statusModel1 = new StatusModel("On Duty", startdate);
                                            statusModel = new StatusModel("Off Duty", offdate);
                                            list.add(statusModel1);
                                            list.add(statusModel);
                                        break;
                                        case "start":
                                            statusModel = new StatusModel("On Duty", startdate);
                                            list.add(statusModel);
                                        break;

                                }

                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The same list object is returned even when the request or parsing failed; it then
            // holds whatever was appended before the failure.
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<StatusModel> list) {
            super.onPostExecute(list);
            if (data == null) {
                data = new ArrayList<>();
            }
            // This replaces data, including rows that taps added while the task ran, so the
            // server's list becomes the one onClick appends to from now on.
            data = list;
            adapter = new Todaystatusadapter(getApplicationContext(), data);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                // A null time_total leaves the footer empty. final_status stays empty unless the
                // default branch ran, and then the label is left as it was.
                total_time.setText(time_total);
                if (final_status.equals("start")) {
                    checkin.setText("Check out");
                } else if (final_status.equals("stop")) {
                    checkin.setText("Check in");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismisses whichever progressDialog is current, which may be the Loading dialog
            // onResume created.
            progressDialog.dismiss();
        }
    }
}
