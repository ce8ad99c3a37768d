/*
 * Launch screen that starts the two task services, bounces a pin image and, when the device is
 * online, uploads rows waiting in two local check-in tables to the duty-status endpoint, deleting
 * each row the server confirms. Separately it asks for fine and coarse location permission. Once
 * both are granted it checks the location settings, prompting for a change if needed, then reads
 * the GPS tracker, saves a geocoded address and after 3 s opens the main tab screen or the login
 * screen. That routing compares the saved "mobile" preference with the mobile value read in
 * onCreate, so onCreate must have run before any of these callbacks.
 */
package com.norrerio.csc;

import Databases.CheckinHelper;
import Databases.PendingCheckIn;

import Models.Book;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.iid.FirebaseInstanceId;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.norrerio.csc.service.TaskacceptedService;
import com.norrerio.csc.service.TaskcompletedService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    /**
     * Read once from the "code" preferences, with the text "null" as default.
     */
    String code;
    /**
     * savedmobile is read again when routing after the settings check; savelocation is written by
     * setupLocation.
     */
    SharedPreferences savedmobile, savelocation;
    /**
     * Tracker whose latitude and longitude fields setupLocation copies.
     */
    GPSTracker gps;
    /**
     * latitude is set to 0.0 in onCreate, which setupLocation treats the same as null: no fix yet.
     */
    Double latitude, longitude;
    /**
     * Geocoded address lines are appended here and never reset, so a second successful
     * setupLocation appends to the first result.
     */
    String address;
    ImageView pinimage;
    private LocationRequest mLocationRequest;
    PendingCheckIn db;
    CheckinHelper db1;
    /**
     * Upload batches: each record's fields are joined by "#~#" and each record ends with "@~@";
     * they start empty because they are built by concatenation.
     */
    String values, values1;
    /**
     * Request code for the location-settings resolution dialog, matched in onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    protected LocationRequest locationRequest;
    /**
     * id comes from the "name" preferences and mobile from the "mobile" preferences; both are
     * embedded in every uploaded record.
     */
    String id, mobile;
    private GoogleApiClient mGoogleApiClient;
    private ProgressDialog pd = null;
    private Object data = null;
    Location newLocation = null;
    SharedPreferences codePref;
    /**
     * Copied from "ah_firebase" right after the token request starts, so it holds whatever token
     * an earlier completion stored, or "" if none has.
     */
    String reg_id;

    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);
        // Starts at 0.0 so setupLocation sees no fix until the tracker supplies one.
        latitude = 0.0;
        address = "";
        values = "";
        values1 = "";
        codePref = getSharedPreferences("code", Context.MODE_PRIVATE);
        code = codePref.getString("code", "null");
        // Both services are started on every launch of this screen.
        Intent i = new Intent(SplashScreen.this, TaskacceptedService.class);
        startService(i);
        Intent i1 = new Intent(SplashScreen.this, TaskcompletedService.class);
        startService(i1);
        pinimage = findViewById(R.id.splashpin);
        // The pin moves 40 px down and back, and bounces until the activity finishes.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 40);
        animation.setDuration(2000);  // animation duration
        animation.setRepeatCount(Animation.INFINITE);  // animation repeat count
        animation.setRepeatMode(Animation.REVERSE);   // bounce the pin back and forth
        pinimage.setAnimation(animation);


        savedmobile = getSharedPreferences("mobile", Context.MODE_PRIVATE);
        mobile = savedmobile.getString("mobile", "");


        SharedPreferences preferences = getApplicationContext().getSharedPreferences(
                "mobile", Context.MODE_PRIVATE);
        // This second read of the same "mobile" file replaces the first and defaults to "0". With
        // no saved number, routing compares "notmobile" with "0", fails and opens the login
        // screen.
        mobile = preferences.getString("mobile", "0");
        SharedPreferences preferences1 = getSharedPreferences("name", Context.MODE_PRIVATE);
        id = preferences1.getString("id", "");


        gps = new GPSTracker(getApplicationContext());
        pd = new ProgressDialog(this);


        // Starts the chain permission check, then settings check, then location read, then
        // navigation.
        requestLocationPermission();
        // The token arrives asynchronously; a failed task leaves the previously stored "regId"
        // untouched.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    String newToken = task.getResult().getToken();
                    pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("regId", newToken);
                    editor.apply();
                });

        pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        reg_id = pref.getString("regId", "");


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs only while the default preferences lack firstTime=true. It deletes the database
        // named BookDB once, and commit writes the flag synchronously so later launches skip the
        // deletion.
        if (!prefs.getBoolean("firstTime", false)) {
            getApplicationContext().deleteDatabase("BookDB");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstTime", true);
            editor.commit();
        }


        // Offline launches skip the upload, so pending rows stay in both tables for a later
        // launch.
        if (Utility.isConnected(getApplicationContext())) {

            db = new PendingCheckIn(getApplicationContext());
            db1 = new CheckinHelper(getApplicationContext());

            db1.getAllBooks();
            db.getAllBooks();

            // books2 is the PendingCheckIn table and books3 the CheckinHelper table; each is sent
            // in its own batch so confirmed ids are deleted from the right table.
            List<Book> books2 = db.getAllBooks();

            List<Book> books3 = db1.getAllBooks();

            int size = books2.size(), size1 = books3.size();
            if (!(size == 0)) {
                for (int i2 = 0; i2 < size; i2++) {
                    // Thirteen fields per row, in a fixed order: row id, mobile, lat, lng, start
                    // status, time, provider, accuracy, user id, speed, bearing, model and OS
                    // version. Two rows give "r1#~#...@~@r2#~#...@~@".
                    values = values + books2.get(i2).getId() + "#~#" + mobile + "#~#" + books2.get(i2).getLat() + "#~#" + books2.get(i2).getLng() + "#~#" + books2.get(i2).getStart_status() + "#~#" + books2.get(i2).getTym() +
                            "#~#" + books2.get(i2).getProvider() + "#~#" + books2.get(i2).getAcc() + "#~#" + id + "#~#" + books2.get(i2).getSpeed() + "#~#" + books2.get(i2).getBearing() + "#~#" + books2.get(i2).getModel() + "#~#" + books2.get(i2).getOs_version() + "@~@";
                }
                try {
                    // The request runs off the main thread because Android forbids network calls
                    // on the UI thread; the thread reads the values and db fields when it runs.
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                makePostRequest1(values, db);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                    thread.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The second table gets its own thread, so both uploads may be in flight at once.
            if (!(size1 == 0)) {
                for (int i2 = 0; i2 < size1; i2++) {
                    values1 = values1 + books3.get(i2).getId() + "#~#" + mobile + "#~#" + books3.get(i2).getLat() + "#~#" + books3.get(i2).getLng() + "#~#" + books3.get(i2).getStart_status() + "#~#" + books3.get(i2).getTym() +
                            "#~#" + books3.get(i2).getProvider() + "#~#" + books3.get(i2).getAcc() + "#~#" + id + "#~#" + books3.get(i2).getSpeed() + "#~#" + books3.get(i2).getBearing() + "#~#" + books3.get(i2).getModel() + "#~#" + books3.get(i2).getOs_version() + "@~@";
                }
                try {
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                makePostRequest1(values1, db1);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                    thread.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


        }

    }


    /**
     * Returns the JSON text {"data":{"user_id":id,"status":"Logout","mobile":mobile}}, built from
     * the fields set in onCreate.
     */
    public String getRequestData(Context ctx) {

        JSONObject responseObject = null;

        try {
            responseObject = new JSONObject();

            JSONObject data1 = new JSONObject();

            data1.put("user_id", id);
            data1.put("status", "Logout");
            data1.put("mobile", mobile);


            responseObject.put("data", data1);
        } catch (JSONException ex) {
        }

        return responseObject.toString();
    }

    /**
     * Posts one batch as URL-encoded UTF-8 form fields, then deletes the server-confirmed ids from
     * the given table on the UI thread. It returns 1 once the response has been read and 4 if
     * executing or reading throws. The deletions happen later, so a return of 1 does not mean rows
     * are gone yet.
     */
    private int makePostRequest1(String values, final CheckinHelper table) throws IOException {
        HttpPost post = new HttpPost(URL.DUTY_STATUS1);

        BasicHttpParams httpParams = new BasicHttpParams();
        // The connection attempt gives up after 20 s and a silent socket after 55 s; either raises
        // an exception that ends in the return of 4.
        HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 55 * 1000);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("value", values));
        nameValuePairs.add(new BasicNameValuePair("username", "YOUR_API_USERNAME"));
        nameValuePairs.add(new BasicNameValuePair("password", "YOUR_API_PASSWORD"));


        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpResponse response = null;
        try {
            response = httpClient.execute(post);
            // The body is read into a string here, on the background thread, before the finally
            // block shuts the connection manager down; only the string crosses to the UI thread.
            final String ss = VerifyNumber.convertStreamToString(response.getEntity().getContent());
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(ss);
                        // A reply without a "response" key throws here and is caught below, so no
                        // rows are deleted and the whole batch is resent next time.
                        String s = jsonObject.getString("response");

                        // The server answers with the ids it stored, separated by "@~@"
                        if (!s.equals("") && !s.equals("String is blank")) {
                            String[] s3 = s.split("@~@");
                            for (String aS3 : s3) {
                                // Each id the server confirms is removed from the table the batch
                                // was read from, so it is not resent on the next launch. For example,
                                // "12@~@15@~@" splits into "12" and "15"; split drops the trailing
                                // empty piece.
                                table.deleteid(aS3);
                            }
                        }
                        db.getAllBooks();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } catch (IOException ex2) {
            ex2.printStackTrace();

            return 4;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return 4;
        } finally {
            // Runs on both return paths, releasing the client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        return 1;
    }

    /**
     * Asks the Play services settings API whether high-accuracy location at 10 s intervals (5 s
     * fastest) is currently possible. SUCCESS reads the location and navigates after 3 s.
     * RESOLUTION_REQUIRED shows the system dialog, whose answer arrives in onActivityResult.
     * SETTINGS_CHANGE_UNAVAILABLE does nothing, leaving the splash on screen.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Always shows the dialog, without its "never" option, so the user is asked on every
        // launch that needs a change.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client only served this one check, so it is disconnected as soon as the
                // result arrives.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        setupLocation();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The 3 s delay gives setupLocation time to run before navigation.
                                // finish() removes the splash from the back stack, so Back from
                                // the next screen does not return here.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // A number saved earlier equals the mobile read in
                                        // onCreate and leads to the main tabs; a missing number
                                        // leads to login.
                                        if (savedmobile.getString("mobile", "notmobile").equals(mobile)) {
                                            Intent main = new Intent(getApplicationContext(), TabMainGraph.class);
                                            startActivity(main);
                                            finish();
                                        } else {
                                            Intent main = new Intent(getApplicationContext(), LoginActivity.class);
                                            startActivity(main);
                                            finish();
                                        }

                                    }
                                }, 3000);

                            }
                        });

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(SplashScreen.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    // The settings cannot be changed from here, so no navigation follows and the
                    // splash stays.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }


        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (requestCode == Activity.RESULT_CANCELED) {
                    System.exit(0);
                }
                break;
            case REQUEST_CHECK_SETTINGS:
                if (resultCode == RESULT_OK) {
                    // Mirrors the SUCCESS branch of displayLocationSettingsRequest: read the
                    // location, then route after 3 s.
                    setupLocation();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (savedmobile.getString("mobile", "notmobile").equals(mobile)) {
                                        Intent main = new Intent(getApplicationContext(), TabMainGraph.class);
                                        startActivity(main);
                                        finish();
                                    } else {
                                        Intent main = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(main);
                                        finish();
                                    }

                                }
                            }, 3000);

                        }
                    });
                    break;
                }
        }
    }

    /**
     * Copies the tracker's coordinates on the UI thread. Without a position it reads them again
     * 5 s later; with one it saves the geocoded address in "savedlocation". Any exception in here
     * is swallowed and leaves "savedlocation" unchanged, including an empty geocoder list at get(0).
     */
    private void setupLocation() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    latitude = gps.latitude;
                    longitude = gps.longitude;
                    // A latitude of exactly 0 counts as no fix. The 5 s retry below only refreshes
                    // the two fields; it neither geocodes nor saves, so "savedlocation" stays as
                    // it was.
                    if (latitude == null || latitude == 0) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    latitude = gps.latitude;
                                    longitude = gps.longitude;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }, 5000);
                    } else {
                        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                        // Up to 5 matches are requested but only the first is used.
                        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 5);
                        Address fetchedAddress = addresses.get(0);
                        // The upper bound is inclusive because getMaxAddressLineIndex is the last
                        // valid index. Lines are joined with no separator, so "12 Main St" and
                        // "Springfield" become "12 Main StSpringfield".
                        for (int i = 0; i <= fetchedAddress.getMaxAddressLineIndex(); i++) {
                            address = address + fetchedAddress.getAddressLine(i);
                        }
                        // The file and the key are both named "savedlocation".
                        savelocation = getSharedPreferences(
                                "savedlocation", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = savelocation.edit();
                        editor.putString("savedlocation", address);
                        editor.apply();
                    }

                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Requests fine and coarse location together. Only when both are granted does the settings
     * check run. A permanent denial of either opens the settings dialog. A plain denial does
     * nothing further, and the splash stays until the app restarts. Rationale callbacks continue
     * the request without showing an explanation, and errors only show a toast.
     */
    public void requestLocationPermission() {
        Dexter.withActivity(this).withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                if (report.areAllPermissionsGranted()) {

                    displayLocationSettingsRequest(getApplicationContext());

                }
                if (report.isAnyPermissionPermanentlyDenied()) {
                    showSettingsDialog(SplashScreen.this);
                }

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();

            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        })
                .onSameThread()
                .check();
    }

    /**
     * Both buttons cancel the dialog. Only the positive one goes on to the app settings screen;
     * Cancel leaves the splash waiting with no navigation.
     */
    private void showSettingsDialog(final Activity a) {
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Opens this package's system details page, where the user can grant the denied permissions by
     * hand.
     */
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

}
