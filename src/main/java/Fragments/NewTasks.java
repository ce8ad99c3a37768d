/*
 * Shows the user's new tasks in a pull-to-refresh list, always read back from a local table that
 * DBNewTaskHelper keeps. When the device is online, DownloadJSON posts the user's id, registration
 * id and app version to URL.NEW_TASK_LIST and replaces the stored tasks with the reply, then
 * onPostExecute reads the table and binds it through TAskAdapternew. When offline, onViewCreated
 * binds the stored tasks at once. The inactive field carries a refusal from the background thread
 * to onPostExecute, which then turns duty off.
 */
package Fragments;

import Adapters.TAskAdapternew;

import Databases.DBNewTaskHelper;

import Models.TaskModel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrerio.csc.Constants;
import com.norrerio.csc.DutyCheckIn;
import com.norrerio.csc.LocationUpdatesService;
import com.norrerio.csc.R;
import com.norrerio.csc.SimpleHttpClient;
import com.norrerio.csc.URL;
import com.norrerio.csc.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTasks extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener{

    TaskModel taskModel;
    /**
     * Holds the list last bound to the adapter; each load replaces it with a new list read from
     * the table, and onStop and onDetach empty it.
     */
    List<TaskModel> list1 = new ArrayList<TaskModel>();
    TAskAdapternew adapter;
    JSONObject jsonobject;
    JSONArray jsonarray;
    SharedPreferences namePref;
    String id;
    RecyclerView listView;
    TextView emptyView;
    ProgressDialog mProgressDialog;
    DBNewTaskHelper db;
    Activity activity;
    private SwipeRefreshLayout swipeContainer;
    SharedPreferences pref;
    String reg_id;
    SharedPreferences sharedPreferences;
    String mobile;
    /**
     * Nothing in this class assigns dbid, so every TaskModel built below gets 0 here.
     */
    int dbid;
    String version;
    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Stores the page number in the fragment's arguments under ARG_PAGE; Android keeps a
     * fragment's arguments when it recreates the fragment.
     */
    public static NewTasks newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        NewTasks fragment = new NewTasks();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_new_task,container,false);


        // db, id, reg_id and version are all set in this method, before onViewCreated or onRefresh
        // can start a DownloadJSON that uses them.
        db=new DBNewTaskHelper(getContext());
        listView=v.findViewById(R.id.list_new);
        emptyView = v.findViewById(R.id.no_data_new);
        sharedPreferences = getContext().getSharedPreferences("mobile", Context.MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "0");
        namePref = getActivity().getSharedPreferences("name",
                Context.MODE_PRIVATE);
        // With no stored id this is "", and a download then posts an empty id.
        id = namePref.getString("id","");

        swipeContainer = v.findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(this);
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        pref = getContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        reg_id = pref.getString("regId", "");
        version = Utility.getAppVersion(getContext());

        SharedPreferences sharedPref = getContext().getSharedPreferences(
                "dutystatus", Context.MODE_PRIVATE);
        // Without a stored status this is false, so a new user sees the off-duty prompt each time
        // this view is created.
        boolean duty = sharedPref.getBoolean("dutystatus", false);
        if (duty == true) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("MY_ACTION");
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("OffDuty");
            builder.setMessage("You are OffDuty, Please Go OnDuty to receive leads.");

            builder.setPositiveButton("Go OnDuty", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {



                    // activity is set in onAttach, so this Intent needs the fragment to be
                    // attached to an Activity when the button is tapped.
                    Intent i = new Intent(activity,DutyCheckIn.class);
                    i.putExtra("message","");
                    startActivity(i);
                }
            });
            builder.show();
        }
            return v;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {

        // Online, the table is refreshed from the server before anything is shown; the offline
        // branch shows the tasks stored by an earlier download without contacting the server.
        if (Utility.isConnected(getContext())) {
            new DownloadJSON().execute();
        }else{

            if (list1 == null) {
                list1 = new ArrayList<>();
            }
            db.open();

                /*******Fetching All Task List of Offline********/

                try {
                    list1 = db.getallnewtask();

                    // For example, a table with no rows shows emptyView, while 3 rows hide it and
                    // bind 3 items.
                    if (list1.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {

                        emptyView.setVisibility(View.GONE);
                    }

                    db.open();
                    listView.setLayoutManager(new LinearLayoutManager(getContext()));
                    adapter = new TAskAdapternew(getContext(), list1);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
        }

    }


    /**
     * Online, onPostExecute stops the swipe indicator; offline, it is stopped here, because no
     * download will run.
     */
    public void onRefresh() {
        if (Utility.isConnected(getContext())) {
            new DownloadJSON().execute();
        }else{
            Toast.makeText(getContext(), "Check Internet Connection!", Toast.LENGTH_SHORT).show();
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Starts as "active"; doInBackground sets it to the server's refusal text, and onPostExecute
     * compares it against that same text.
     */
    String inactive = "active";
    String url = URL.NEW_TASK_LIST;
    /**
     * Posts the user id, device registration id and app version. Each task in the reply is stored
     * locally and added to the returned list; a failed request or an unreadable reply returns null.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, ArrayList<TaskModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(getContext());
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();

        }

        /**
         * Runs off the main thread, so it only builds the request, writes to the table and fills
         * arrayList; all view changes wait for onPostExecute.
         */
        @Override protected ArrayList<TaskModel> doInBackground(Void... params) {
            ArrayList<TaskModel> arrayList = new ArrayList<>();
            // Call the Http request to make connection.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("id", id));

            nameValuePairs.add(new BasicNameValuePair("device_id", reg_id));

            nameValuePairs.add(new BasicNameValuePair("version", version));



            // Unlike id, reg_id and version, these two values come from URL constants and are the
            // same for every user.
            nameValuePairs.add(new BasicNameValuePair("username", URL.Username));

            nameValuePairs.add(new BasicNameValuePair("password", URL.Password));

            try {
                String result = SimpleHttpClient.executeHttpPost(url, nameValuePairs);



                try {
                    JSONObject object1=new JSONObject(result);
                    // The stored tasks are cleared only once the server has answered, so a failed
                    // request or an unreadable reply leaves them for onPostExecute to show.
                    db.DeleteDb();
                    // "response" holds either a message or an array of tasks. getString on an
                    // array returns its JSON text, which matches no case, so control falls through
                    // to the array read. For example, {"response":"null"} returns an empty list
                    // after DeleteDb has already run, so the screen shows emptyView.
                    switch (object1.getString("response")) {
                        case "Please Enter a Valid Number":
                            return arrayList;
                        case "Employee is not active":
                            inactive = "Employee is not active";
                            return arrayList;
                        case "null":
                            return arrayList;
                    }
                    JSONArray response = object1.getJSONArray("response");
                    for (int i = 0; i < response.length(); i++) {

                        // optString returns "" for a missing key, so a task with missing fields is
                        // still stored and listed.
                        String Id = response.getJSONObject(i).optString("id");
                        String Customer_name = response.getJSONObject(i).optString("customer_name");
                        String Customer_mobile = response.getJSONObject(i).optString("customer_mobile");
                        String Priority = response.getJSONObject(i).optString("priority");
                        String Intime = response.getJSONObject(i).optString("intime");
                        String Outtime = response.getJSONObject(i).optString("outtime");
                        String Description = response.getJSONObject(i).optString("description");
                        String Radius = response.getJSONObject(i).optString("radius");
                        String Location = response.getJSONObject(i).optString("location");
                        String Lattitude = response.getJSONObject(i).optString("lattitude");
                        String Longitude = response.getJSONObject(i).optString("longitude");
                        String Creation_Time = response.getJSONObject(i).optString("creatin_time");
                        String Task_type = response.getJSONObject(i).optString("task_type");

                        db.open();
                        try
                        {

                            // Each task is stored with the status "fresh". A failed insert is
                            // logged and db is closed, but the task is still added to arrayList,
                            // and the next pass reopens db.
                            db.addnewtasks(new TaskModel(dbid, Id, Customer_mobile, Intime, Outtime, Description,Location,Radius,Lattitude,Longitude,"fresh",Task_type,Customer_name,Priority,Creation_Time));
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            db.close();
                        }

                        // onPostExecute uses the returned list only to tell a failure (null) from
                        // a success; the tasks on screen are read from the table.
                        taskModel = new TaskModel(dbid, Id, Customer_mobile, Intime, Outtime, Description,Location,Radius,Lattitude,Longitude,"fresh",Task_type,Customer_name,Priority,Creation_Time);
                        arrayList.add(taskModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                // A failure inside the POST happens before DeleteDb, so the stored tasks stay and
                // are shown.
                mProgressDialog.cancel();
                e.printStackTrace();
                return null;
            }
            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<TaskModel> result) {
            super.onPostExecute(result);
            // Detached while the download ran (another tab, or the screen closed or recreated):
            // there is no screen left to update, and the next load does the work again.
            if (getContext() == null) {
                return;
            }
            // Stopped here in both branches, so a pull-to-refresh indicator never stays spinning
            // after a load.
            swipeContainer.setRefreshing(false);
           // Inactive path: duty is turned off, the location service is stopped, the loading dialog
           // is closed, and a dialog that cannot be cancelled and has no buttons is shown.
           if(inactive.equals("Employee is not active")){


               /*******make offDuty and turn off LocationUpdateService******/
               SharedPreferences sharedPref = getContext().getSharedPreferences(
                       "dutystatus", Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = sharedPref.edit();
               editor.putBoolean("dutystatus", false);
               // apply and commit both write dutystatus=false, so the next onCreateView shows the
               // off-duty prompt.
               editor.apply();
               editor.commit();
               getContext().stopService(new Intent(getContext(), LocationUpdatesService.class));
               Constants.dutyState="stop";
               mProgressDialog.dismiss();

               AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
               builder.setTitle("You are Inactive");
               builder.setMessage("You are not longer able to use this Application.");
               builder.setCancelable(false);
               builder.show();

           }else {

               // null means the request or its reply failed; the tasks then come from the table,
               // as the toast says.
               if (result == null) {
                   Toast.makeText(getContext(), "Could not load tasks, showing saved ones!", Toast.LENGTH_SHORT).show();
               }
               if (list1 == null) {
                   list1 = new ArrayList<>();
               }
               db.open();

               /*******Fetching All Task List of Offline********/

               try {
                   // The table, not result, is the source of the list: after a success it holds
                   // only the new reply, and after an early failure it still holds the earlier
                   // tasks.
                   list1 = db.getallnewtask();

                   // Publishes the task count as text, for example "4" for four stored tasks.
                   Constants.Count_Att = String.valueOf(list1.size());
                   if (list1.size() == 0) {
                       emptyView.setVisibility(View.VISIBLE);
                   } else {

                       emptyView.setVisibility(View.GONE);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }


               db.open();
               listView.setLayoutManager(new LinearLayoutManager(getContext()));
               adapter = new TAskAdapternew(getContext(), list1);
               listView.setAdapter(adapter);
               adapter.notifyDataSetChanged();

               // Dismissed only after the adapter is set, so the loading dialog covers the whole
               // rebind.
               mProgressDialog.dismiss();
           }
        }
    }

    /**
     * Keeps the Activity so the "Go OnDuty" button can build its Intent; if the context is not an
     * Activity, activity is left unset.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Any exception from clearing, such as list1 being null, is logged and does not stop
        // super.onDetach from running.
        try {
            list1.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        try{
            // Empties list1 when the fragment stops; the next load assigns a new list read from
            // the table.
            list1.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
