package com.norrerio.csc;

import Databases.MySQLiteHelper;

import Models.Book;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class LocationUpdatesService extends Service {

    private static final String PACKAGE_NAME ="com.norrerio.csc";

    private static final String TAG = LocationUpdatesService.class.getSimpleName();

    static final String ACTION_BROADCAST = PACKAGE_NAME   + ".broadcast";

    static final String EXTRA_LOCATION = PACKAGE_NAME+".location";
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME+  ".started_from_notification";
    private final IBinder mBinder = new LocalBinder();
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 30000;

    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * The same id is used by notify in onNewLocation, so that call updates the foreground
     * notification in place.
     */
    private static final int NOTIFICATION_ID = 12345678;
    private static final String CHANNEL_ID = "channel_01";
    private boolean mChangingConfiguration = false;
    private NotificationManager mNotificationManager;

    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private Handler mServiceHandler;

    private Location mLocation;

    MySQLiteHelper db;
    SharedPreferences namePref,userInfoPrefrnces;
    String mobile;
    public String values = "";
    String statusstart,id,status1;
    Handler handler;
    int diff,Secs;
    /**
     * Interval in minutes, overwritten by the server reply. tim_milliseconds must be kept equal to
     * tim * 60000.
     */
    static int tim =5;//timer(minutes)

        long tim_milliseconds  =300000;// 5 minutes

    class LocationWorker implements Runnable
    {
        // Uploads the stored points, then checks whether GPS is still on
        public LocationWorker()
        {
            // Constants.dutyState is captured when the worker is created; addDB and onDestroy overwrite
            // the same field.
            statusstart = Constants.dutyState;


        }

        public void run() {


            List<Book> books = db.getAllBooks();
            int len=books.size();
            if(len!=0)
            {

                // The batch is rebuilt from the database each tick, so anything not deleted after
                // an upload is sent again.
                values="";

                for (int i = 0; i < len; i++) {
                    // Fields are separated by "#~#" and records end with "@~@". The order is row
                    // id, mobile, lat, lng, start status, time, provider, accuracy, saved id,
                    // speed, bearing, model, OS version, interval in minutes. The server splits on
                    // these tokens, so this order must not change.
                    values += books.get(i).getId() + "#~#"
                            + mobile + "#~#" + books.get(i).getLat()
                            + "#~#" + books.get(i).getLng() + "#~#"
                            + books.get(i).getStart_status() + "#~#"
                            + books.get(i).getTym() + "#~#"
                            + books.get(i).getProvider() + "#~#"
                            + books.get(i).getAcc() + "#~#"+id+"#~#"
                            + books.get(i).getSpeed() + "#~#"
                            + books.get(i).getBearing() + "#~#"
                            + books.get(i).getModel() + "#~#"
                            + books.get(i).getOs_version() + "#~#"+tim+"@~@";
                }

                int k;
                try {
                    k = makePostRequest(values);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }


                // makePostRequest returns 4 on any caught failure and 1 otherwise. On failure
                // values keeps the batch until the next rebuild; the rows stay in the database.
                if (k != 4)
                {
                    values = "";
                }
            }
            // This runs even when no rows were stored.
            isLocationOk();

        }

    }

    String bearing;
    String Speed = "";
    String mylat;
    String mylng;
    String mLastUpdateTime;
    String mytym;
    String provider;
    int acc;
    Date date2;
    ArrayList<String> time = new ArrayList<>();
    String PhoneModel,AndroidVersion;
    String latitude,longitude;
    LocationWorker loc;
    Thread t;


    public Runnable locUpdater = new Runnable() {

        // Reposts itself every tim_milliseconds (5 minutes by default)
        public void run() {

            latitude=mylat;
            longitude=mylng;
            // Each tick starts a new thread, unless the last one is still running: with 20-minute
            // timeouts in makePostRequest, an earlier upload can outlast the interval, and two
            // workers would share values.
            if (t == null || !t.isAlive()) {
                loc=new LocationWorker();
                t=new Thread(loc);
                t.start();
            }

            // The delay is read when the post is made. An interval changed by this tick's upload,
            // which runs on the thread just started, only takes effect from the next repost.
            handler.postDelayed(locUpdater, tim_milliseconds);
            // The client is recreated on every tick, and so is the callback unless updates are
            // requested (removeLocationUpdates must unregister the callback that was registered),
            // but the fix for this tick comes from the one-shot getLastLocation below.
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(LocationUpdatesService.this);
            if (!Utils.requestingLocationUpdates(LocationUpdatesService.this)) {
                mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        onNewLocation(locationResult.getLastLocation());
                    }
                };
            }
            getLastLocation();
        }
    };

    @Override
    public void onCreate() {

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        initial();

        db = new MySQLiteHelper(getApplicationContext());




        createLocationRequest();
        getLastLocation();

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        mServiceHandler = new Handler(handlerThread.getLooper());

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            CharSequence name = getString(R.string.app_name);

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);


            mNotificationManager.createNotificationChannel(mChannel);


            // A service started with startForegroundService must call startForeground soon after,
            // or the system stops it. That is why the call follows directly.
            ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), LocationUpdatesService.class));
            startForeground(NOTIFICATION_ID, getNotification());
        }

        userInfoPrefrnces = getSharedPreferences("mobile", Context.MODE_PRIVATE);
        mobile = userInfoPrefrnces.getString("mobile", "nt");

        namePref = getSharedPreferences("name", Context.MODE_PRIVATE);
        id = namePref.getString("id", "");

    }

    public void initial()
    {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }
        };


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // intent is null when the system restarts a START_STICKY service.
        boolean startedFromNotification = intent != null && intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false);

        if (startedFromNotification) {
            removeLocationUpdates();
            stopSelf();
        }
        // A Handler with no looper argument binds to the calling thread, which is the main thread
        // here. Only the first start command posts the locUpdater chain; later ones (the
        // self-start in onCreate, requestLocationUpdates) leave it running.
        if (handler == null) {
            handler = new Handler();
            handler.post(locUpdater);
        }
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // While a client is bound, the service runs without the foreground notification.
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {

        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // A config change unbinds and rebinds the activity right away, so the service only goes
        // foreground when the unbind is real and updates are on.
        if (!mChangingConfiguration && Utils.requestingLocationUpdates(this))
        {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), LocationUpdatesService.class));
                startForeground(NOTIFICATION_ID, getNotification());
            } else {
                startForeground(NOTIFICATION_ID, getNotification());
            }
        }
        // Returning true makes the next bind arrive through onRebind, which drops foreground
        // again.
        return true;
    }

    public void requestLocationUpdates() {
        Utils.setRequestingLocationUpdates(this, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        } else {
            startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        }

        try {
            // Callbacks are delivered on the looper of the calling thread, so this must be called
            // from a thread that has one.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            // Thrown when location permission is missing; the flag is cleared so it matches the
            // actual state.
            Utils.setRequestingLocationUpdates(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeLocationUpdates() {
        try {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            stopService(new Intent(getApplicationContext(), LocationUpdatesService.class));
            Utils.setRequestingLocationUpdates(this, false);
            stopSelf();
        } catch (SecurityException unlikely) {
            Utils.setRequestingLocationUpdates(this, false);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (t != null) {
                t.interrupt();
            }

            if (locUpdater != null) {
                handler.removeCallbacks(locUpdater);
                handler.removeCallbacksAndMessages(null);
            }
            mServiceHandler.removeCallbacksAndMessages(null);

        }catch (Exception e)
        {
            e.printStackTrace();

        }

        removeLocationUpdates();
        stopSelf();
        try {

    Calendar c1 = Calendar.getInstance();
    SimpleDateFormat df1 = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    mytym =  df1.format(c1.getTime());

    statusstart = Constants.dutyState;

    // A final "stop" row is written only when Constants.dutyState is non-empty, a fix has been stored
    // (mylat is non-null), and the state is not "stop_service". A null Constants.dutyState throws here
    // and lands in the outer catch.
    if (statusstart.equals(""))
    {
    }
    else if (mylat == null) {
    } else if (statusstart.equals("stop_service")) {
    } else {
        Book one = new Book(mylat, mylng, mytym,
                provider, "false", String.valueOf(acc), "stop",Speed,bearing,PhoneModel,AndroidVersion,"");

        db.addBook(one);
    }

    List<Book> books = db.getAllBooks();

            // This counts as online if any network reports CONNECTED, whether or not it actually
            // reaches the server.
            if(isConnectingToInternet())
    {
        int len=books.size();
        if(len!=0) {

            // The batch is rebuilt from the database, so a batch kept after a failed upload is
            // not sent again in front of these records.
            values = "";
            for (int k = 0; k < len; k++)
            {
                values = values + books.get(k).getId() + "#~#"+ mobile + "#~#"+ books.get(k).getLat() + "#~#" + books.get(k).getLng() + "#~#"+ books.get(k).getStart_status() + "#~#"+ books.get(k).getTym() + "#~#"+ books.get(k).getProvider() + "#~#"+ books.get(k).getAcc()+"#~#"
                        + id + "#~#"
                        +  books.get(k).getSpeed()        + "#~#"
                        +  books.get(k).getBearing()       + "#~#"
                        +  books.get(k).getModel()         + "#~#"
                        +  books.get(k).getOs_version()    + "#~#"
                        +  tim +"@~@";
            }

            try {
                // The upload runs on its own thread because onDestroy runs on the main thread.
                // Nothing waits for its result, and makePostRequest1 has the shorter 20 s and 55 s
                // timeouts.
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

    }
        } catch (Exception e)
        {
            e.printStackTrace();
            stopSelf();
        }
        stopSelf();
    }

    private Notification getNotification() {
        Intent intent = new Intent(this, LocationUpdatesService.class);

        String text = Utils.getLocationText(mLocation);

        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);


        PendingIntent servicePendingIntent;

        // From API 31 an explicit mutability flag is required on every PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            servicePendingIntent = PendingIntent.getActivity(this,0, new Intent(this,TabMainGraph.class), PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            servicePendingIntent = PendingIntent.getActivity(this,0, new Intent(this,TabMainGraph.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentIntent(servicePendingIntent)
                .setContentText(text)
                .setContentTitle(Utils.getLocationTitle(this))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.icnotification)
                .setTicker(text)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }


        return builder.build();
    }

    private void getLastLocation() {
        try {
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                mLocation = task.getResult();
                                onNewLocation(mLocation);
                            }
                        }
                    });
        } catch (SecurityException unlikely) {
        }
    }

    private void onNewLocation(Location location) {
        mLocation = location;

        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION, location);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        // From API 26 getRunningServices returns only the caller's own services, which is enough
        // for this check on its own class.
        if (serviceIsRunningInForeground(this)) {
            mNotificationManager.notify(NOTIFICATION_ID, getNotification());

        }

        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        mLastUpdateTime=mdformat.format(cal.getTime());

        String asString = new SimpleDateFormat("HH:mm:ss").format(cal
                .getTime());

        // Only the time of day is kept, so a pair spanning midnight (23:59:50 then 00:00:10) gives
        // a negative difference, which counts as under 30 seconds.
        time.add(asString);


        // drop a timestamp that follows the previous one by less than 30 seconds
        for (int i = 0; i < time.size(); i++) {


            try
            {

                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                java.util.Date date1 = formatter.parse(time.get(i));



                 // Each pass compares entry i with entry i+1. On the last index, get(i+1) throws
                 // IndexOutOfBoundsException, which is caught below, so diff keeps the value from
                 // the last pair that was compared.
                 if (time.size()>1)
                 {
                     date2 = formatter.parse(time.get(i+1));



                     long difference = date2.getTime() - date1.getTime();


                        // Whole seconds: 10:00:00 then 10:00:45 gives 45, so the entry is kept;
                        // 10:00:00 then 10:00:10 gives 10, so the later entry is removed.
                        Secs = (int) (difference / 1000);
                        diff=Secs;






                     if (diff < 30)
                     {
                         time.remove(i+1);
                     }


                 }


            } catch (Exception een)
            {
                een.printStackTrace();
            }
        }


        Boolean dutystatus;

        SharedPreferences sharedPreferences1 = getSharedPreferences("dutystatus",Context.MODE_PRIVATE);
        dutystatus=sharedPreferences1.getBoolean("dutystatus",false);

        // Points are stored only while the "dutystatus" preference is true; the default is false.
        if (dutystatus==true)
        {
            try {


                // diff is whatever the loop above last computed. It starts at 0, so no point is
                // stored until a pair at least 30 seconds apart has been compared.
                if (diff >=30 )

                {

                    addDB(mLocation);

                }
            } catch (Exception ee)
            {
                ee.printStackTrace();
            }

        }
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();


        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);


        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }



    public class LocalBinder extends Binder {
        LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    public boolean serviceIsRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // The handler is bound to the main looper. After 100 s an alarm is set to start the
        // service 1 s later. ELAPSED_REALTIME does not wake the device, and FLAG_ONE_SHOT lets the
        // PendingIntent fire once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent restartService = new Intent(getApplicationContext(),
                        LocationUpdatesService.class);
                restartService.setPackage(getPackageName());
                PendingIntent restartServicePI = PendingIntent.getService(
                        getApplicationContext(), 1, restartService,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(
                        Context.ALARM_SERVICE);
                alarmService.set(
                        AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);

            }
        }, 100000);

        super.onTaskRemoved(rootIntent);
    }


    private void addDB(Location mCurrentLocation) throws ParseException {

        if (mCurrentLocation != null) {


            mylat = String.valueOf(mCurrentLocation.getLatitude());
            mylng = String.valueOf(mCurrentLocation.getLongitude());
            mytym = String.valueOf(mLastUpdateTime);
            // Accuracy is truncated to whole metres, so 12.8 becomes 12.
            acc = (int) mCurrentLocation.getAccuracy();
            Speed = String.valueOf(mCurrentLocation.getSpeed());
            bearing = String.valueOf(mCurrentLocation.getBearing());
            // phone details
            PhoneModel = android.os.Build.MODEL;
            // This gives "MANUFACTURER MODEL", with the manufacturer first.
            PhoneModel = android.os.Build.MANUFACTURER + " "
                    + PhoneModel;
            AndroidVersion = android.os.Build.VERSION.RELEASE;


            provider = String.valueOf(mCurrentLocation.getProvider());

            statusstart = Constants.dutyState;

            // "stop_service" suppresses storing; any other state is written as the start status.
            if (statusstart.equals("stop_service")) {
            } else {
                Book one = new Book(mylat, mylng, mytym,
                        provider, "true", String.valueOf(acc), statusstart,Speed,bearing,PhoneModel,AndroidVersion,"");

                db.addBook(one);
            }



        }

    }



    /**
     * Gzip of the default-charset bytes, then Base64 with DEFAULT flags, which inserts line
     * breaks.
     */
    public static String compressString(String srcTxt) throws IOException
    {
        ByteArrayOutputStream obj = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(obj);
            gzip.write(srcTxt.getBytes());
            gzip.finish();

            byte[] compressed = obj.toByteArray();
            return Base64.encodeToString(compressed, Base64.DEFAULT);

        } finally {
            gzip.close();
            obj.close();
        }

    }







    /**
     * Returns raw gzip bytes with no text encoding. The buffer starts at the string length.
     */
    public static byte[] compress(String str) throws IOException
    {
        ByteArrayOutputStream obj = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(obj);
        gzip.write(str.getBytes());
        gzip.close();
        byte[] compressed = obj.toByteArray();
        obj.close();
        return compressed;
    }



    private int makePostRequest1(String value) throws IOException {
        // Create a new HttpClient and Post Header
        HttpPost httppost = new HttpPost(URL.LAT_LONG);

        //Setting the parameters
        HttpParams httpParameters = new BasicHttpParams();



        // Connection timeout is 20 s and read timeout is 55 s.
        int timeoutConnection = 20000;
        //Time Out for reading...
        int timeoutSocket = 55000;

        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        DefaultHttpClient httpClient= new DefaultHttpClient(httpParameters);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("value",value));
        nameValuePairs.add(new BasicNameValuePair("username","YOUR_API_USERNAME"));
        nameValuePairs.add(new BasicNameValuePair("password","YOUR_API_PASSWORD"));



        try {

            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            HttpResponse response;

            response = httpClient.execute(httppost); // Execute HTTP Post Request

            InputStream is=response.getEntity().getContent();//Gets the input stream and stores it in the variable is

            String s=convertStreamToString(is);//Passing the input stream to the convertStreamToString function which converts the stream to a string and returns it

            JSONObject json = new JSONObject(s);

            // The same "response" string is split two ways: saved row ids separated by "@~@", and
            // the next interval in minutes after "~!!~". If "~!!~" is absent, tims[1] throws and
            // the call returns 4, although the listed rows have already been deleted.
            String status = json.getString("response");


            if (!status.equals("") && !status.equals("String is blank")) {


                String savedid[] = status.split("@~@");


                for (int k = 0; k < savedid.length; k++) {

                    db.deleteid(savedid[k]);
                }

                db.getAllBooks();

              String tims[]=status.split("~!!~");
                // The static tim is changed for every instance and is sent as the last field of
                // each full record.
                tim = Integer.parseInt(tims[1]);//gps time in min


                // This is int arithmetic: 5 minutes gives 300000 ms. A tim above 35791 overflows
                // before the value is widened to long.
                tim_milliseconds=tim * 60* 1000;

            }

            db.getAllBooks();

            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 4;
        }catch (Exception ee)
        {
            ee.printStackTrace();
            return 4;
        }


    }


    private int makePostRequest(String value)throws IOException
    {
        // Create a new HttpClient and Post Header
        HttpPost httppost = new HttpPost(URL.LAT_LONG);

        //Setting the parameters
        HttpParams httpParameters = new BasicHttpParams();

        // 1200000 ms is 20 minutes for both connect and read. This runs only on the worker thread.
        HttpConnectionParams.setConnectionTimeout(httpParameters,1200000);
        HttpConnectionParams.setSoTimeout(httpParameters, 1200000);
        DefaultHttpClient httpClient= new DefaultHttpClient(httpParameters);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("value",value));
        nameValuePairs.add(new BasicNameValuePair("username","YOUR_API_USERNAME"));
        nameValuePairs.add(new BasicNameValuePair("password","YOUR_API_PASSWORD"));



        try {

        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpResponse response;

        response = httpClient.execute(httppost); // Execute HTTP Post Request

        InputStream is=response.getEntity().getContent();//Gets the input stream and stores it in the variable is

        String s=convertStreamToString(is);//Passing the input stream to the convertStreamToString function which converts the stream to a string and returns it

        JSONObject json = new JSONObject(s);

        String status = json.getString("response");


        if (!status.equals("") && !status.equals("String is blank"))
        {
            String savedid[] = status.split("@~@");
            for (int k = 0; k < savedid.length; k++) {

                db.deleteid(savedid[k]);
            }
            // After a successful upload the timestamp history starts over. makePostRequest1 does
            // not clear it.
            time.clear();

            String tims[]=status.split("~!!~");
            tim = Integer.parseInt(tims[1]);//gps time in min

            tim_milliseconds=tim* 60 * 1000;
        }

        db.getAllBooks();

        return 1;
    } catch (IOException e) {
        e.printStackTrace();
        return 4;
    }catch (Exception ee)
        {
            ee.printStackTrace();
            return 4;
        }



    }


    /**
     * readLine strips line endings and a "\n" is added back after each line. The stream is always
     * closed, even when reading fails.
     */
    private static String convertStreamToString(java.io.InputStream is) {
        //converts the given stream to a string
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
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


    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }




    public void isLocationOk() {

        LocationManager manager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // This runs on the LocationWorker thread after every tick. It records and uploads only
        // when the GPS provider is disabled.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {





            Calendar c1 = Calendar.getInstance();
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            mLastUpdateTime =  df1.format(c1.getTime());


            // Lat, lng and accuracy are the literal text "null", and the provider is "gps off".
            Book one = new Book("null", "null", mLastUpdateTime,
                    "gps off", "true", "null", statusstart,Speed,bearing,PhoneModel,AndroidVersion,"");

            db.addBook(one);



            List<Book> books = db.getAllBooks();



            int len=books.size();

                values="";
                for (int i=0;i<len;i++) {
                    String time = books.get(i).getTym();

                    // Records here carry all fields, in the order of LocationWorker's, and the batch
                    // is rebuilt from the database, so rows kept after a failed upload are not
                    // sent twice.
                    values += books.get(i).getId() + "#~#"
                            + mobile + "#~#" + books.get(i).getLat()
                            + "#~#" + books.get(i).getLng() + "#~#"
                            + books.get(i).getStart_status() + "#~#"
                            + books.get(i).getTym() + "#~#"
                            + books.get(i).getProvider() + "#~#"
                            + books.get(i).getAcc() + "#~#"+id+"#~#"
                            + books.get(i).getSpeed() + "#~#"
                            + books.get(i).getBearing() + "#~#"
                            + books.get(i).getModel() + "#~#"
                            + books.get(i).getOs_version() + "#~#"+tim+"@~@";
                }


                int k;
                try {
                    k = makePostRequest(values);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }

                if (k != 4) {
                    values = "";
                }

            new Thread(new Runnable() {

                public void run() {

                    NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent notificationIntent = new Intent(getApplicationContext(),
                            TabMainGraph.class);

                    Intent locationSettings =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    PendingIntent contentIntent;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    {
                        contentIntent= PendingIntent.getActivity(getApplicationContext(), 0, locationSettings, PendingIntent.FLAG_IMMUTABLE);
                    }
                    else
                    {
                        contentIntent= PendingIntent.getActivity(getApplicationContext(), 0, locationSettings, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    Notification.Builder builder = new Notification.Builder(LocationUpdatesService.this);

                    builder.setSmallIcon(R.drawable.icnotification).setContentTitle("CSC MWM")
                            .setContentIntent(contentIntent).setAutoCancel(true)
                            .setContentText("Location is off, turn on the location.")
                            .setVibrate(new long[]{1000, 1000})
                            .setLights(Color.RED, 3000, 3000);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setChannelId(CHANNEL_ID);
                    }

                    Notification notification;
                    notification = builder.getNotification();

                    // The drawable id doubles as the notification id, so repeated alerts replace
                    // one another.
                    notificationManager.notify(R.drawable.icnotification, notification);

                    final Calendar cal = Calendar.getInstance();
                    SimpleDateFormat mdformat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    mdformat.format(cal.getTime());

                }


            }).start();


        }
    }

}
