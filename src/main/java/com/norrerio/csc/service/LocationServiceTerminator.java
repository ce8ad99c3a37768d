package com.norrerio.csc.service;

import Databases.CheckinHelper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.norrerio.csc.URL;
import com.norrerio.csc.VerifyNumber;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * A started-only service with no binding. Its upload helper posts rows to the duty endpoint using
 * the same id protocol as LocationService.
 */
public class LocationServiceTerminator extends Service {
    /**
     * The extra key works out to "com.norrerio.csc.started_from_notification".
     */
    private static final String PACKAGE_NAME = "com.norrerio.csc",
            EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
                    ".started_from_notification";
    String mobile, id;
    CheckinHelper db;
    Double lng, lat;
    String values = "";
    String acc;
    String product,PhoneModel,AndroidVersion;


    public LocationServiceTerminator() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Unlike LocationService, this service is not recreated after being killed.
        return START_NOT_STICKY;
    }


    /**
     * Static so that callers without a service instance can check the connection with any Context.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
     * Returns 4 only when sending or reading fails. A reply that cannot be parsed is logged and
     * still returns 1.
     */
    private int makePostRequest1(final String jsonString) throws UnknownHostException {
        HttpPost httpPost = new HttpPost(URL.DUTY_STATUS1);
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
            String returnString = VerifyNumber.convertStreamToString(httpEntity.getContent());
            try {
                final JSONObject json = new JSONObject(returnString);
                final String responseId = json.getString("response");
                // An empty or "String is blank" response means nothing was stored. Otherwise each
                // "@~@"-separated id is deleted locally.
                if (!responseId.equals("") && !responseId.equals("String is blank")) {
                    final String[] ids = responseId.split("@~@");
                    for (String rowId : ids) {
                        db.deleteid(rowId);
                    }
                }
                db.getAllBooks();
            } catch (Exception e) {
                e.printStackTrace();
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

}
