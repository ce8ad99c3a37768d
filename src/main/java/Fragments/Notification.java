/*
 * Shows notices for the user in a ListView with pull-to-refresh, without storing them locally.
 * DownloadJSON posts the stored user id with URL.Username and URL.Password to URL.NOTIFICATION and
 * turns each item of the reply into a NotificationConstructor. onPostExecute binds the results
 * through NotificationAdapter and shows txt_data instead when there are none. Loading starts in
 * onActivityCreated and onRefresh, and only when the device is online.
 */
package Fragments;

import Adapters.NotificationAdapter;

import Models.NotificationConstructor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class Notification extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    NotificationAdapter adapter;
    String id;
    SharedPreferences namePref;
    TextView txt_data;
    private SwipeRefreshLayout swipeContainer;
    ArrayList<NotificationConstructor> list1;
    ProgressDialog mProgressDialog;
    NotificationConstructor notificationConstructor;
    private List<NotificationConstructor> data = new ArrayList<NotificationConstructor>();
    String url=URL.NOTIFICATION;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.activity_notification,container,false);

        listView=v.findViewById(R.id.notification_listview);
        // setPadding takes pixels, so this is 5 px on each side, not density-scaled.
        listView.setPadding(5, 5, 5, 5);

        namePref = getActivity().getSharedPreferences("name",
                Context.MODE_PRIVATE);
        // id defaults to "" when none is stored; it is both posted to the server and passed to
        // NotificationAdapter.
        id = namePref.getString("id","");

        txt_data=v.findViewById(R.id.data);

        swipeContainer = v.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(this);
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return v;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only an online start loads anything. Offline, the list stays empty and no dialog or
        // toast appears until the user pulls to refresh.
        if(Utility.isConnected(getContext())){
            try {
                new DownloadJSON().execute();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh() {
        if (Utility.isConnected(getContext())) {
            try {
                new DownloadJSON().execute();
                // The indicator is stopped as soon as the task starts, so progress is shown by the
                // dialog from onPreExecute; onPostExecute stops the indicator again.
                swipeContainer.setRefreshing(false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Toast.makeText(getContext(), "Check Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private class DownloadJSON extends AsyncTask<Void, Void, ArrayList<NotificationConstructor>> {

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
         * Never returns null: every failure is logged and the items gathered so far are returned,
         * so onPostExecute can read result.size() directly.
         */
        @Override protected ArrayList<NotificationConstructor> doInBackground(Void... params) {
            ArrayList<NotificationConstructor> arrayList = new ArrayList<>();
            // Call the Http request to make connection.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("id", id));

            nameValuePairs.add(new BasicNameValuePair("username", URL.Username));

            nameValuePairs.add(new BasicNameValuePair("password", URL.Password));

            try {
                String result = SimpleHttpClient.executeHttpPost(url, nameValuePairs);

                try {
                    JSONObject object1=new JSONObject(result);
                    // As in NewTasks, an array in "response" matches no case and falls through.
                    // For example, {"response":"Please Enter a Valid Number"} returns an empty
                    // list, and txt_data is shown.
                    switch (object1.getString("response")) {
                        case "Please Enter a Valid Number":
                            return arrayList;
                        case "null":
                            return arrayList;
                    }
                    JSONArray response = object1.getJSONArray("response");
                    // getJSONObject throws JSONException when an element is not an object. If
                    // element 2 is a string, the exception is caught below and only the items from
                    // elements 0 and 1 are returned.
                    for (int i = 0; i < response.length(); i++) {

                        String type = response.getJSONObject(i).optString("type");
                        String title = response.getJSONObject(i).optString("title");
                        String message = response.getJSONObject(i).optString("message");
                        String created_on = response.getJSONObject(i).optString("created_on");
                        String expiry_date = response.getJSONObject(i).optString("expiry_date");
                        String top_image = response.getJSONObject(i).optString("top_image");
                        String top_image_thumb = response.getJSONObject(i).optString("top_image_thumb");
                        String news_id = response.getJSONObject(i).optString("id");
                        String read_status = response.getJSONObject(i).optString("read_status");


                        // read_status comes from the reply, while the last argument is the
                        // constant "white" for every item.
                        notificationConstructor = new NotificationConstructor(type,title,message,created_on,expiry_date,top_image,top_image_thumb,news_id,read_status,"white");

                        arrayList.add(notificationConstructor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON Error
                }
            } catch (Exception e) {
                // A failed POST is logged and leaves arrayList empty, so the screen looks the same
                // as when there are no notices.
                e.printStackTrace();
            }
            return arrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<NotificationConstructor> result) {
            super.onPostExecute(result);

            swipeContainer.setRefreshing(false);

            if (list1 == null) {
                list1 = new ArrayList<>();
            }
            // result replaces whatever list1 held, so each load shows only the latest reply.
            list1= result;

            // An empty result shows txt_data in place of the list; the swipe container stays, so
            // pull-to-refresh can load the notices again.
            if (list1.size() == 0) {
                listView.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.VISIBLE);
                txt_data.setVisibility(View.VISIBLE);
            } else {

                listView.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.VISIBLE);
                txt_data.setVisibility(View.GONE);
            }
            // Pass the results into the adapter

            try {

                // The adapter is rebuilt on each load and receives the user id along with the
                // list.
                adapter = new NotificationAdapter(getContext(), list1,id);

                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }

            // Dismissed even when building the adapter fails, because that failure is caught
            // above.
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog goes with its activity's window; dismissed here, a download that ends later
        // (after a rotation, say) finds it already closed.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
