/*
 * Shows two lists for the signed-in user, filled by one background download. The download starts
 * when the view is created, and only if the device is connected. onCreateView reads id and mobile
 * from the "name" and "mobile" preferences. DownloadJSON then posts them with the credentials to
 * the calendar script and then the attendance script, filling counts and attendance on a worker
 * thread. onPostExecute binds both lists to adapters on the main thread and dismisses the progress
 * dialog that onPreExecute showed.
 */
package Fragments;

import Adapters.AttendenceAdapter;
import Adapters.ReportAdapter;

import Models.Book;
import Models.StatusModel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norrerio.csc.R;
import com.norrerio.csc.SimpleHttpClient;
import com.norrerio.csc.URL;
import com.norrerio.csc.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calendar tab: the user's task counts per day (ReportAdapter) and check-in/check-out
 * attendance (AttendenceAdapter), both downloaded when connected.
 */
public class alendar extends Fragment {

    ListView list_counts, list_attendance;
    SharedPreferences namePref, sharedPreferences;
    String id, mobile;
    ProgressDialog mProgressDialog;
    /**
     * These lists are filled only in doInBackground and read only in onPostExecute, after the task
     * has finished. They are never cleared, so a second run on the same fragment instance adds its
     * rows after the first run's rows.
     */
    ArrayList<StatusModel> counts = new ArrayList<>();
    ArrayList<Book> attendance = new ArrayList<>();

    public alendar() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_alendar, container, false);
        list_counts = v.findViewById(R.id.list_counts);
        list_attendance = v.findViewById(R.id.list_attendance);

        namePref = getActivity().getSharedPreferences("name", Context.MODE_PRIVATE);
        id = namePref.getString("id", "");
        sharedPreferences = getActivity().getSharedPreferences("mobile", Context.MODE_PRIVATE);
        // When the preferences were never written, mobile falls back to "0" and id to "". Both are
        // sent exactly as read.
        mobile = sharedPreferences.getString("mobile", "0");

        // Offline, no request is made and both lists are left without adapters. Nothing retries
        // when the connection returns.
        if (Utility.isConnected(getContext())) {
            new DownloadJSON().execute();
        }
        return v;
    }

    /**
     * Posts id, mobile and the credentials to both scripts. "response" is either a message such
     * as "No record found." (the list stays empty) or an array of rows.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created here on the main thread and dismissed in onPostExecute, so it
            // stays up until both requests have finished.
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // One parameter list serves both requests.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", id));
            nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
            nameValuePairs.add(new BasicNameValuePair("username", URL.Username));
            nameValuePairs.add(new BasicNameValuePair("password", URL.Password));

            try {
                // optJSONArray returns null when "response" holds a message string instead of an
                // array, e.g. "No record found.". The response != null guard then skips the loop
                // and leaves counts empty rather than throwing.
                JSONArray response = new JSONObject(SimpleHttpClient.executeHttpPost(URL.Calender_Data, nameValuePairs))
                        .optJSONArray("response");
                for (int i = 0; response != null && i < response.length(); i++) {
                    JSONObject row = response.getJSONObject(i);
                    counts.add(new StatusModel(row.optString("date"), row.optString("total"), row.optString("pending"),
                            row.optString("completed"), row.optString("rejected"), row.optString("distance")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each request has its own try block. A network error or a non-JSON body from the
            // calendar script still lets the attendance request run, and any rows added before the
            // failure are kept.
            try {
                JSONArray response = new JSONObject(SimpleHttpClient.executeHttpPost(URL.Attendance, nameValuePairs))
                        .optJSONArray("response");
                for (int i = 0; response != null && i < response.length(); i++) {
                    JSONObject row = response.getJSONObject(i);
                    attendance.add(new Book(row.optString("time"), row.optString("location"),
                            row.optString("start_status"), row.optString("stop_status")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Adapters are set even when a list is empty, so an empty answer shows an empty list.
            // The try keeps a failure while building an adapter from skipping the dismiss below.
            try {
                list_counts.setAdapter(new ReportAdapter(getContext(), counts));
                list_attendance.setAdapter(new AttendenceAdapter(getContext(), R.layout.att_list, attendance, id));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProgressDialog.dismiss();
        }
    }
}
