/*
 * Shows the pending tasks for the id stored in the "name" preferences as a list, loaded from the
 * server when a connection is available and otherwise from the local pending-task table. Online,
 * DownloadJSON posts that id with the username and password held in URL, rewrites the table from
 * the reply and then rebuilds the list from the table, so both paths show what storage holds. The
 * helper db, list1 and adapter are shared by the offline path in onViewCreated and by
 * onPostExecute, and onCreateView must bind the views before either runs. After each download the
 * row count is published in Constants.Count_Pend.
 */
package Fragments;

import Adapters.PendingAdapter;

import Databases.DBPendingTaskHelper;

import Models.TaskModel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrerio.csc.Constants;
import com.norrerio.csc.R;
import com.norrerio.csc.SimpleHttpClient;
import com.norrerio.csc.URL;
import com.norrerio.csc.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registering itself as the SwipeRefreshLayout listener means each pull calls onRefresh.
 */
public class Pending_Task extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {


    RecyclerView listView;
    ArrayList<TaskModel> items1;
    TaskModel taskModel;
    /**
     * Holds the rows last read from the pending-task table and is the list handed to the adapter;
     * each load replaces it with a new list from the table.
     */
    List<TaskModel> list1;
    DBPendingTaskHelper db;
    TextView no_data_pending;
    ProgressDialog mProgressDialog;
    JSONObject jsonobject;
    LinearLayout linearLayout, coments;
    PendingAdapter adapter;
    SharedPreferences sharedPreferences;
    String mobile;
    SharedPreferences namePref;
    String id;
    int dbid;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Key under which newInstance stores the page number; nothing in this class reads it back.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    String url = URL.PENDING_TASK_LIST;

    /**
     * The page index goes into the argument bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static Pending_Task newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        Pending_Task fragment = new Pending_Task();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pending__task, container, false);
        // The helper is only created here; each load path opens it before reading or writing.
        db = new DBPendingTaskHelper(getContext());
        no_data_pending=view.findViewById(R.id.no_data_pending);
        listView =  view.findViewById(R.id.list_pending);
        sharedPreferences = getContext().getSharedPreferences("mobile", Context.MODE_PRIVATE);
        // Falls back to "0" when no mobile number is stored.
        mobile = sharedPreferences.getString("mobile", "0");
        namePref = getActivity().getSharedPreferences("name",Context.MODE_PRIVATE);
        // Falls back to the empty string when unset; this id is posted as the "id" field of every
        // download.
        id = namePref.getString("id","");
        swipeContainer = view.findViewById(R.id.swipeContainer);
        // Each pull then either restarts the download or, when offline, stops the spinner at once.
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // With a connection the list waits for DownloadJSON; otherwise it is filled at once from
        // the stored tasks, which may be an empty table.
        if (Utility.isConnected(getContext())) {
            new DownloadJSON().execute();
        } else {
            if(list1 == null){
                list1 = new ArrayList<>();
            }
            db.open();
            try{

                list1  = db.getallpendingtask();
                // An empty table shows the no-data message instead of a blank list.
                if(list1.size()==0)
                {
                    no_data_pending.setVisibility(View.VISIBLE);
                }
                else
                {
                    no_data_pending.setVisibility(View.GONE);
                }


                db.open();

                // A new layout manager and adapter are made on every load, so the adapter always
                // wraps the list just read.
                listView.setLayoutManager(new LinearLayoutManager(getContext()));

                adapter = new PendingAdapter(getContext(), list1);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Offline no download ran, so there may be no dialog to close.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

        }catch (Exception e)
        {
            // Any failure while reading the table or binding the list is only logged, and the
            // screen stays as it was.
            e.printStackTrace();
        }

        }
    }

    @Override
    public void onRefresh() {
        if (Utility.isConnected(getContext())) {
            new DownloadJSON().execute();
        } else {
            Toast.makeText(getContext(),"Check Internet Connection!",Toast.LENGTH_SHORT).show();
            // Offline, no download will run, so the spinner has to be stopped here.
            swipeContainer.setRefreshing(false);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the current adapter, which the first completed load creates.
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * doInBackground empties the local table once the server has answered and refills it row by
     * row, and onPostExecute rebuilds the screen from that table rather than from the returned list.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, ArrayList<TaskModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Made on the UI thread before the request starts; it stays up until the load has
            // finished.
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected ArrayList<TaskModel> doInBackground(Void... params) {
            ArrayList<TaskModel> arrayList = new ArrayList<TaskModel>();
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The stored id is sent together with the username and password held in URL.
            nameValuePairs.add(new BasicNameValuePair("id", id));
            nameValuePairs.add(new BasicNameValuePair("username", URL.Username));
            nameValuePairs.add(new BasicNameValuePair("password", URL.Password));

            try {
                // A network failure throws here and reaches the outer catch, which returns null
                // before the table is touched.
                String strResponse = SimpleHttpClient.executeHttpPost(url,
                        nameValuePairs);

                try {
                    JSONObject jsonobject = new JSONObject(strResponse);
                    // The pending tasks are cleared only once the server has answered, so a failed request
                    // or an unreadable reply leaves the stored tasks to be shown.
                    db.DeleteDb();
                    // The "response" value is read as a string first: either fixed message means
                    // there are no tasks and leaves the just-emptied table empty, and anything
                    // else is read as an array of task objects. A missing "response" key throws
                    // JSONException after the table has already been emptied.
                    switch (jsonobject.getString("response")) {
                        case "Please Enter a Valid Number":
                            mProgressDialog.dismiss();

                            break;
                        case "null":
                            mProgressDialog.dismiss();

                            break;

                        default:
                            JSONArray post = jsonobject.getJSONArray("response");

                            // Each element becomes one stored row and one list entry; optString
                            // yields the empty string for any missing key, so an incomplete task
                            // is still saved.
                            for (int i = 0; i < post.length(); i++) {
                                String id = post.getJSONObject(i).optString("id");
                                String customer_mobile = post.getJSONObject(i).optString("customer_mobile");
                                String intime = post.getJSONObject(i).optString("intime");
                                String outtime = post.getJSONObject(i).optString("outtime");
                                String description = post.getJSONObject(i).optString("description");
                                String radius = post.getJSONObject(i).optString("radius");
                                String location = post.getJSONObject(i).optString("location");
                                String latitude = post.getJSONObject(i).optString("lattitude");
                                String longitude = post.getJSONObject(i).optString("longitude");
                                String task_type = post.getJSONObject(i).optString("task_type");
                                String customer_name = post.getJSONObject(i).optString("customer_name");
                                String priority = post.getJSONObject(i).optString("priority");
                                String creation_time = post.getJSONObject(i).optString("creatin_time");

                                db.open();
                                try {
                                    // Every row is stored with the status "pending"; a failed
                                    // insert is logged and closes the helper, and the next
                                    // iteration opens it again.
                                    db.addpendingtask(new TaskModel(dbid, id,customer_mobile,intime,outtime,description,location,radius,latitude,longitude,"pending",task_type,customer_name,priority,creation_time));
                                }


                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    db.close();
                                }

                                // The same values go into the returned list, which onPostExecute
                                // only checks for null.
                                taskModel = new TaskModel(dbid, id,customer_mobile,intime,outtime,description,location,radius,latitude,longitude,"pending",task_type,customer_name,priority,creation_time);
                                arrayList.add(taskModel);
                            }

                            break;
                    }
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // If the request or parsing fails, null is returned and onPostExecute says so.
            return arrayList;
        }


        @Override
        protected void onPostExecute(ArrayList<TaskModel> result) {
            super.onPostExecute(result);
            // Both the first load and a pull-to-refresh end here, so the refresh spinner is
            // stopped whatever the outcome.
            swipeContainer.setRefreshing(false);

            // A null result only adds the toast; the list is still rebuilt from whatever the table
            // holds.
            if (result == null) {
                Toast.makeText(listView.getContext(), "Could not load tasks, showing saved ones!", Toast.LENGTH_SHORT).show();
            }
            if (list1 == null) {
                list1 = new ArrayList<>();
            }
            db.open();
            try {
                list1 = db.getallpendingtask();

                if (list1.size() == 0) {
                    no_data_pending.setVisibility(View.VISIBLE);
                } else {
                    no_data_pending.setVisibility(View.GONE);
                }



            } catch (Exception e) {
                e.printStackTrace();
            }

            db.open();

            listView.setLayoutManager(new LinearLayoutManager(getContext()));

            // Sorted newest first by CustomComparator before the count is taken and the adapter is
            // built.
            Collections.sort(list1, new CustomComparator());

            // Tasks reads this value to fill the Pending tab's badge.
            Constants.Count_Pend =  String.valueOf(list1.size());

            adapter = new PendingAdapter(getContext(), list1);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            mProgressDialog.dismiss();


        }
    }
    public class CustomComparator implements Comparator<TaskModel> {
        @Override
        public int compare(TaskModel obj1, TaskModel obj2) {
            // Reversed String.compareTo gives descending order character by character: "9" comes
            // before "10", because '9' is greater than '1'.
            return obj2.getCreation_time().compareTo(obj1.getCreation_time());
        }
    }


}
