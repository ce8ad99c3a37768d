/*
 * Shows the user's task history. onCreate reads the saved user id, and DownloadJSON posts it with
 * the API credentials to the task-history URL off the main thread, turning each element of the
 * "response" array into a TaskModel. On the main thread it then hands the list to a
 * HistoryAdapter, showing the txt view instead when nothing was parsed. The progress dialog opened
 * before the download is dismissed when the download ends or the activity is destroyed.
 */
package com.norrerio.csc;

import Adapters.HistoryAdapter;

import Models.TaskModel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Comparator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskHistory extends AppCompatActivity {
    ProgressDialog mProgressDialog;
    ListView listView;
    HistoryAdapter adapter;
    /**
     * Written by doInBackground and read in onPostExecute; AsyncTask makes the background writes
     * visible to the main-thread callback.
     */
    ArrayList<TaskModel> list1;
    TaskModel taskModel;
    SharedPreferences namePref, sharedPreferences;
    String mobile, id;
    TextView txt;
    String url = URL.TASK_HISTORY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        listView = findViewById(R.id.listview);
        sharedPreferences = getSharedPreferences("mobile", Context.MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "0");
        namePref = getSharedPreferences("name", Context.MODE_PRIVATE);
        // Sent as the "id" form field; an empty default still sends the request.
        id = namePref.getString("id", "");
        txt = findViewById(R.id.txt);
        mProgressDialog = new ProgressDialog(this);
        list1 = new ArrayList<>();

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A new download starts each time the activity is created, such as after a rotation.
        new DownloadJSON().execute();

    }

    /**
     * Runs the request and parsing on a background thread and updates the views only in
     * onPostExecute, on the main thread.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, ArrayList<TaskModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected ArrayList<TaskModel> doInBackground(Void... params) {
            ArrayList<TaskModel> taskList = new ArrayList<>();
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();

            list.add(new BasicNameValuePair("id", id));
            list.add(new BasicNameValuePair("username", URL.Username));
            list.add(new BasicNameValuePair("password", URL.Password));


            try {
                String json = SimpleHttpClient.executeHttpPost(url, list);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString also succeeds when "response" is an array, returning its JSON
                    // text. The two known text replies mean no tasks. Any other text reaches
                    // getJSONArray, throws a JSONException that is caught, and leaves the list
                    // empty.
                    String string = jsonObject.getString("response");
                    switch (string) {
                        case "Please Enter a Valid Number":
                        case "null":
                            break;
                        default:
                            JSONArray jsonArray = jsonObject.getJSONArray("response");
                            // optString yields "" for a missing field, so a partial task object
                            // still becomes a model.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                String id = jsonArray.getJSONObject(i).optString("id");
                                String customer_mobile = jsonArray.getJSONObject(i).optString("customer_mobile");
                                String intime = jsonArray.getJSONObject(i).optString("intime");
                                String outtime = jsonArray.getJSONObject(i).optString("outtime");
                                String description = jsonArray.getJSONObject(i).optString("description");
                                String radius = jsonArray.getJSONObject(i).optString("radius");
                                String location = jsonArray.getJSONObject(i).optString("location");
                                String status = jsonArray.getJSONObject(i).optString("status");
                                String lattitude = jsonArray.getJSONObject(i).optString("lattitude");
                                String longitude = jsonArray.getJSONObject(i).optString("longitude");
                                String task_time = jsonArray.getJSONObject(i).optString("task_time");
                                String task_type = jsonArray.getJSONObject(i).optString("task_type");
                                String remarks_task = jsonArray.getJSONObject(i).optString("remarks_task");
                                String customer_name = jsonArray.getJSONObject(i).optString("customer_name");
                                String priority = jsonArray.getJSONObject(i).optString("priority");
                                taskModel = new TaskModel(id, customer_mobile, intime, outtime, description, location, radius, lattitude, longitude, status, task_time, task_type, remarks_task, customer_name, priority);
                                taskList.add(taskModel);

                                // list1 receives the same models as taskList; onPostExecute
                                // displays list1 and ignores the returned list.
                                list1.add(taskModel);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return taskList;
        }

        @Override
        protected void onPostExecute(ArrayList<TaskModel> result) {
            super.onPostExecute(result);

            if (list1 == null) {
                list1 = new ArrayList<>();
            }
            // Zero parsed tasks, from either an error or a "null" reply, shows the txt view;
            // otherwise the list is shown.
            if (list1.size() == 0) {
                txt.setVisibility(View.VISIBLE);
            } else {
                txt.setVisibility(View.GONE);
            }

            // A fresh adapter is built over list1 on each completed download.
            adapter = new HistoryAdapter(getApplicationContext(), list1);
            // Set the adapter
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog goes with this activity's window; dismissed here, a download that ends later
        // (after a rotation, say) finds it already closed.
        mProgressDialog.dismiss();
    }

    /**
     * Orders tasks by task_time text in descending order; o2 is compared to o1, so "2021-05-02"
     * sorts before "2021-05-01" when times share one fixed-width format.
     */
    public class CustomComparator implements Comparator<TaskModel> {

        @Override
        public int compare(TaskModel o1, TaskModel o2) {
            return o2.getTask_time().compareTo(o1.getTask_time());
        }
    }
}
