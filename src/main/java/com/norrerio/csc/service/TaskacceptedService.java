/*
 * Uploads locally stored task responses to the server in the background and deletes the ones the
 * server confirms. onCreate reads the accepted list from DBNewTaskHelper, or the rejected list
 * when that is empty, joins it into one batch string and posts it from a new thread through
 * MakePostRequest (accepted) or MakePostRequest1 (rejected). Both post methods store the raw
 * confirmed id list in the shared field res, which the posting thread then splits to delete each
 * id. After the accepted batch is answered, the same thread reads the rejected list and posts it
 * from a further thread, so the rejected batch is sent only after the accepted one.
 */
package com.norrerio.csc.service;

import Databases.DBNewTaskHelper;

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

/**
 * When created, sends locally stored accepted tasks (flag "1") to the server, then rejected tasks
 * (flag "2", with comment). Every task id the server confirms is deleted from the local database.
 * The service stops itself when nothing is left, when offline, or when a batch is answered or fails,
 * so that the next start sends what is left.
 */
public class TaskacceptedService extends Service {
    public static final String RESULT = "result";

    public static final String Url = URL.TASK_RECEIVE_RESPONSE;

    /**
     * answer holds the last post result, either the confirmed id list or "error". flag is the
     * record type written at the start of each accepted record; onCreate sets it to "1".
     */
    public String answer, mobile, id_id, flag;
    public String[] parts;
    public DBNewTaskHelper db;
    SharedPreferences sharedPreferences, namePref;
    List<TaskModel> listt;
    /**
     * Batch string built by appending one record per task; it starts empty, so it has to be
     * cleared before the rejected batch is appended to it.
     */
    public String values = "";
    /**
     * Confirmed id list written by MakePostRequest or MakePostRequest1 and read by the same thread
     * right after that call returns.
     */
    String res;

    @Override
    public void onCreate() {
        //fetch data from db on status

        super.onCreate();
        sharedPreferences = getApplicationContext().getSharedPreferences("mobile", Context.MODE_PRIVATE);
        // mobile falls back to "0" when nothing is saved under the key.
        mobile = sharedPreferences.getString("mobile", "0");
        namePref = getSharedPreferences("name", Context.MODE_PRIVATE);
        // id_id goes into every record as the user field; with nothing saved it is "", so that
        // field is empty in each record.
        id_id = namePref.getString("id", "");
        flag = "1";
        db = new DBNewTaskHelper(this);
        listt = new ArrayList<>();
        // The database is opened only for this read. If the read throws, listt is still the empty
        // list from above, so the code goes on to the rejected tasks.
        try {
            db.open();
            listt = db.getallattentedtask();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }

        // No accepted tasks are stored, so the rejected tasks are sent instead.
        if (listt.size() == 0) {
            //check in reject task of  db
            try {
                db.open();
                listt = db.getallrejectedtask();
            } catch (Exception e) {
                e.printStackTrace();
                db.close();
            }
            // Neither list has anything to send, so the service stops at once.
            if (listt.size() == 0) {
                stopSelf();
            } else {
                // When offline, nothing is sent and the service stops, so the next start sends
                // the batch.
                if (Utility.isConnected(getApplicationContext())) {

                    int size = listt.size();
                    for (int j = 0; j < size; j++) {
                        // A rejected record carries the comment as a fifth field. For example task
                        // 7, user 5, time T and comment C give "2!^!7!^!5!^!T!^!C!~!". Records are
                        // joined with nothing between them but the "!~!" that ends each one.
                        values = values + "2" + "!^!" + listt.get(j).getId() + "!^!" + id_id + "!^!" + listt.get(j).getAcceptime() + "!^!" + listt.get(j).getComment() + "!~!";
                    }

                    try {
                        new Thread(new Runnable() {
                            // The anonymous class copies values when it is created, so the string
                            // it posts stays fixed even if values changes later.
                            String v = values;

                            @Override
                            public void run() {
                                try {
                                    // The request runs on this worker thread and not the main
                                    // thread. The post returns "error" when the request fails, the
                                    // body is not JSON, or no rejected id is confirmed.
                                    answer = MakePostRequest1(v);

                                    if (answer == "error") {

                                        values = "";
                                        v = "";
                                        TaskacceptedService.this.stopSelf();

                                    } else {

                                        // The confirmed ids arrive as a JSON array text. For
                                        // example ["7","9"] loses its brackets and quotes to
                                        // become 7,9, which splits into "7" and "9".
                                        res = res.replace("[", "").replace("]", "").replace("\"", "");
                                        parts = res.split(",");

                                        for (int k = 0; k < parts.length; k++) {
                                            try {
                                                // If a delete throws, the thread returns at once,
                                                // and every id from that one onward stays in the
                                                // database.
                                                db.deleteid(parts[k]);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                        }

                                        stopSelf();

                                        values = "";
                                        v = "";
                                        TaskacceptedService.this.stopSelf();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    TaskacceptedService.this.stopSelf();
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            }
        } else {
            if (Utility.isConnected(getApplicationContext())) {

                int size = listt.size();
                for (int i = 0; i < size; i++) {
                    // An accepted record has no comment field. For example task 7, user 5 and time
                    // T give "1!^!7!^!5!^!T!~!".
                    values = values + flag + "!^!" + listt.get(i).getId() + "!^!" + id_id + "!^!" + listt.get(i).getAcceptime() + "!~!";
                }

                try {
                    new Thread(new Runnable() {
                        // Fixes the accepted batch as it stands when the thread is created.
                        String v = values;

                        @Override
                        public void run() {
                            try {
                                // MakePostRequest also fills res. The else branch below relies on
                                // it holding the id list that this call returned.
                                answer = MakePostRequest(v);
                                // On this path values is cleared and the service stops; rejected
                                // tasks are not sent in this run but at the next start.
                                if (answer == "error") {

                                    values = "";
                                    v = "";
                                    TaskacceptedService.this.stopSelf();

                                } else {
                                    // The same parsing as for rejected ids. For example ["3","4"]
                                    // becomes the ids "3" and "4".
                                    res = res.replace("[", "").replace("]", "").replace("\"", "");
                                    parts = res.split(",");

                                    for (String parts1 : parts) {
                                        try {
                                            db.deleteid(parts1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                    }
                                    // Clearing values here lets the rejected batch be built from
                                    // an empty string and not appended to the accepted records.
                                    values = "";
                                    v = "";
                                    if (listt != null) {
                                        listt = new ArrayList<>();
                                    }
                                    try {
                                        // The rejected list was read earlier only when there were
                                        // no accepted tasks, so it is read here after the accepted
                                        // batch has been answered.
                                        db.open();
                                        listt = db.getallrejectedtask();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        db.close();
                                    }
                                    if (listt.size() == 0) {
                                        stopSelf();
                                    } else {
                                        // Connectivity is checked again because time has passed
                                        // since the first check in onCreate.
                                        if (Utility.isConnected(getApplicationContext())) {

                                            int size = listt.size();
                                            for (int j = 0; j < size; j++) {
                                                // Uses the same rejected record format as the path
                                                // where only rejected tasks are stored.
                                                values = values + "2" + "!^!" + listt.get(j).getId() + "!^!" + id_id + "!^!" + listt.get(j).getAcceptime() + "!^!" + listt.get(j).getComment() + "!~!";
                                            }

                                            try {
                                                // A further thread posts the rejected batch, so it
                                                // goes out only after the accepted batch is
                                                // answered.
                                                new Thread(new Runnable() {
                                                    String v = values;

                                                    @Override
                                                    public void run() {
                                                        try {

                                                            // Sends the rejected batch; res now holds the
                                                            // taskid_rejected list in place of the accepted ids.
                                                            answer = MakePostRequest1(v);
                                                            if (answer == "error") {

                                                                values = "";
                                                                v = "";
                                                                TaskacceptedService.this.stopSelf();
                                                            } else {
                                                                res = res.replace("[", "").replace("]", "").replace("\"", "");
                                                                parts = res.split(",");

                                                                for (int k = 0; k < parts.length; k++) {
                                                                    try {
                                                                        db.deleteid(parts[k]);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        return;
                                                                    }
                                                                }
                                                                stopSelf();
                                                                values = "";
                                                                v = "";
                                                                TaskacceptedService.this.stopSelf();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            TaskacceptedService.this.stopSelf();
                                                        }
                                                    }
                                                }).start();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                stopSelf();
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
     * Posts the batch as form field str, together with username and password, to Url. It returns
     * the taskid_accepted value and also stores it in res. It returns "error" when the request or
     * the JSON parsing throws, or when no id is confirmed.
     */
    private String MakePostRequest(String strr) throws Exception {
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
            // The whole response body is read as text before it is parsed as JSON.
            String re = EntityUtils.toString(entity);

            try {
                JSONObject jsonObject = new JSONObject(re);
                String status = jsonObject.optString("response");
                res = jsonObject.optString("taskid_accepted");
                // optString yields "" for a missing key, so a response without the key counts as
                // an error, as does an empty list.
                if (res.isEmpty() || res.equals("[]")) {
                    return "error";
                }
                // The value still has its brackets and quotes, for example ["7","9"]; the caller
                // strips them before splitting.
                return res;
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    /**
     * Posts the rejected batch in the same way as MakePostRequest but reads taskid_rejected. It
     * stores that value in res and returns it, or returns "error".
     */
    private String MakePostRequest1(String strr) throws Exception {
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
            String re = EntityUtils.toString(entity);

            try {
                JSONObject jsonObject = new JSONObject(re);
                String status = jsonObject.optString("response");
                res = jsonObject.optString("taskid_rejected");
                // As in MakePostRequest, a missing key gives "" and counts as an error, as does an
                // empty list.
                if (res.isEmpty() || res.equals("[]")) {
                    return "error";
                }
                return res;
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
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
