/*
 * Uploads completed tasks (record type "3") and then not-completed tasks (record type "4") from
 * DBPendingTaskHelper, deleting each task the server confirms. onCreate reads the completed list,
 * or the not-completed list when that is empty, builds one batch string and posts it from a new
 * thread through MakePostRequest. Here MakePostRequest parses the confirmed ids and deletes them
 * itself, returning 1 on success and 2 otherwise. When the completed batch gets 1, the same thread
 * reads the not-completed list and posts it from a further thread.
 */
package com.norrerio.csc.service;

import Databases.DBPendingTaskHelper;

import Models.TaskModel;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.norrerio.csc.URL;
import com.norrerio.csc.Utility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TaskcompletedService extends Service {
    public static final String RESULT = "result";
    public static final String Url = URL.TASK_RECEIVE_RESPONSE;

    public String mobile, id_id, flag;
    /**
     * Stays 0 until the first post returns; after that it is 1 for a successful answer or 2 for
     * any error.
     */
    public int answer=0;
    public DBPendingTaskHelper db;
    SharedPreferences sharedPreferences, namePref;
    List<TaskModel> listt;
    public String values = "";

    @Override
    public void onCreate() {
        //fetch data from db on status

        super.onCreate();
        sharedPreferences = getApplicationContext().getSharedPreferences("mobile", Context.MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "0");
        namePref = getSharedPreferences("name", Context.MODE_PRIVATE);
        id_id = namePref.getString("id", "");
        // Record type for completed tasks. Not-completed records use "4" written directly in the
        // code.
        flag = "3";
        db = new DBPendingTaskHelper(this);
        listt = new ArrayList<>();
        try {
            // The database stays open after a successful read, because the not-completed list is
            // read below without opening it again.
            db.open();
            listt = db.getallcompletedtask();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
        if (listt.size() == 0) {
            //check in notcompletedtask of db
            try {
                // If this read throws, listt keeps its earlier empty value and the service stops
                // below.
                listt = db.getallnotcompltedetails();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listt.size() == 0) {
                // Closes the database left open above before stopping, since there is nothing to
                // send.
                db.close();
                stopSelf();
            }else
            {

                // When offline, nothing is sent and the service stops, so the next start sends
                // the batch.
                if (Utility.isConnected(getApplicationContext()))
                {
                    int size = listt.size();
                    for (int j = 0; j < size; j++) {
                        // A not-completed record has the same five fields as a completed one. For
                        // example task 7, user 5, time T and comment C give
                        // "4!^!7!^!5!^!T!^!C!~!".
                        values = values + "4" + "!^!" + listt.get(j).getId() + "!^!" + id_id + "!^!" + listt.get(j).getCompletedtime() + "!^!" + listt.get(j).getComment() + "!~!";
                    }
                    // Fixes the batch when it is built, so the thread posts exactly these records.
                    final String v = values;

                    try {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    answer = MakePostRequest(v);
                                    // Both results stop the service. Confirmed ids were already
                                    // deleted inside MakePostRequest, so on this path the result
                                    // only decides whether anything is logged.
                                    if (answer == 2) {
                                        values = "";
                                        TaskcompletedService.this.stopSelf();
                                    } else {
                                        values = "";
                                        TaskcompletedService.this.stopSelf();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    stopSelf();
                }
             }
        } else {
            if (Utility.isConnected(getApplicationContext())) {

                int size = listt.size();
                for (int i = 0; i < size; i++) {
                    // A completed record carries its remarks, for example "3!^!7!^!5!^!T!^!R!~!".
                    values = values + flag + "!^!" + listt.get(i).getId() + "!^!" + id_id + "!^!" + listt.get(i).getCompletedtime() + "!^!" + listt.get(i).getComment() + "!~!";
                }
                final String v = values;

                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                answer = MakePostRequest(v);
                                // On 2 the not-completed tasks are not sent; they stay in the
                                // database.
                                if (answer == 2) {
                                    values = "";
                                    TaskcompletedService.this.stopSelf();
                                } else {
                                    values = "";
                                    if (listt!=null)
                                    {
                                        listt=new ArrayList<>();
                                    }
                                    try {
                                        db.open();
                                        // The not-completed list was read earlier only when no
                                        // completed tasks were stored, so it is read here after
                                        // the completed batch has been deleted.
                                        listt = db.getallnotcompltedetails();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        db.close();
                                    }
                                    if (listt.size() == 0) {
                                        stopSelf();
                                    } else {
                                        // Connectivity is checked again because time has passed
                                        // since the completed batch was sent.
                                        if (Utility.isConnected(getApplicationContext())) {

                                            int size = listt.size();
                                            for (int j = 0; j < size; j++) {
                                                values = values + "4" + "!^!" + listt.get(j).getId() + "!^!" + id_id + "!^!" + listt.get(j).getCompletedtime() + "!^!" + listt.get(j).getComment() + "!~!";
                                            }
                                            // This v shadows the outer one and holds only the
                                            // not-completed batch.
                                            final String v = values;

                                            try {

                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            answer = MakePostRequest(v);
                                                            if (answer == 2) {
                                                                values = "";
                                                                TaskcompletedService.this.stopSelf();
                                                            } else {
                                                                values = "";
                                                                TaskcompletedService.this.stopSelf();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                stopSelf();
            }
        }
    }


    /**
     * Posts the batch as form field str, together with username and password, to Url, then parses
     * taskid_completed from the JSON response. It deletes each confirmed id and returns 1, or
     * returns 2 when the request or parsing fails or no id is confirmed.
     */
    private int MakePostRequest(String strr) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Url);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("str", strr));
        nameValuePairs.add(new BasicNameValuePair("username", "API_USERNAME"));
        nameValuePairs.add(new BasicNameValuePair("password", "API_PASSWORD"));

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            StatusLine statusLine = httpResponse.getStatusLine();

            HttpEntity entity = httpResponse.getEntity();
            String res = EntityUtils.toString(entity);

            try {
                JSONObject jsonObject = new JSONObject(res);
                String status = jsonObject.optString("response");

                String parts = jsonObject.optString("taskid_completed");
                // optString yields "" for a missing key, which is treated like an empty
                // confirmation, as is an empty list.
                if (parts.isEmpty() || parts.equals("[]")) {
                    return 2;
                } else {

                    // For example ["7","9"] becomes 7,9 and then the ids "7" and "9".
                    parts = parts.replace("[", "").replace("]", "").replace("\"", "");

                    String[] arr = parts.split(",");

                    // Remove the tasks the server confirmed
                    for (int j = 0; j < arr.length; j++) {
                        // A delete that throws is caught below and the method returns 2, so ids
                        // after it in the list stay in the database.
                        db.deleteid(arr[j]);
                    }
                }
                // The stop is requested here already, but the calling thread still runs on, and on
                // a return of 1 it may post the not-completed batch.
                stopSelf();

                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
