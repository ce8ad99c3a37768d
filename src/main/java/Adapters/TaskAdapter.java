/*
 * Shows a list of assigned tasks in a RecyclerView and lets the user accept or reject each one.
 * Binding fills a row from a TaskModel and shows the distance from the device position, read from
 * GPSTracker when a holder is created, to the task's coordinates. An accept or reject tap builds a
 * delimited payload in the shared values field and posts it on a background thread through one of
 * the two request methods. The row is then removed on the main thread. When the server sends back
 * no task id or the call fails, the action is written to the local task database instead, so the
 * row is normally removed in both cases.
 */
package Adapters;

import Databases.DBNewTaskHelper;

import Models.TaskModel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.csc.GPSTracker;
import com.norrerio.csc.R;
import com.norrerio.csc.Utility;
import com.norrerio.csc.service.TaskacceptedService;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    Context context;
    private static final int DEFAULT_VIEW_TYPE = 1;
    /**
     * Endpoint for both accept and reject posts; the two request methods tell the replies apart
     * only by which JSON key they read.
     */
    public final static String URL=com.norrerio.csc.URL.TASK_RECEIVE_RESPONSE;
    private Context mContext;
    public String mobile;
    /**
     * Device coordinates copied from GPSTracker in onCreateViewHolder; every bind measures from
     * these, so they hold the position read when the most recent holder was created.
     */
    double lat,lng;
    /**
     * Last result of a request: either the literal "error" or the task id parsed from the reply,
     * written by the worker thread and tested right after.
     */
    public String answer;
    /**
     * values carries the payload from a click handler to its worker thread; flag "1" is the
     * leading action code for accept, while reject writes "2" directly.
     */
    public String values = "", flag = "1";
    /**
     * The constructor replaces this empty list with the caller's list reference, so removals made
     * by the click handlers change the caller's list too.
     */
    private List<TaskModel> taskModels = new ArrayList<>();
    GPSTracker gpsTracker;
    SharedPreferences sharedPreferences;
    /**
     * Task id parsed by the latest request; both request methods write it and return it on
     * success.
     */
    String res =" ";
    /**
     * One dialog field shared by both handlers; each tap creates and stores a new dialog, and the
     * worker paths dismiss whichever one is stored here.
     */
    ProgressDialog progressDialog;

    public TaskAdapter(Context context, List<TaskModel> taskModelList) {
        this.context = context;
        this.taskModels = taskModelList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Refreshes the shared device coordinates each time a holder is created; recycling an
        // existing holder does not refresh them.
        gpsTracker = new GPSTracker(context);

        lat= gpsTracker.latitude;
        lng=gpsTracker.longitude;

        // Always the newtask layout, because getItemViewType reports a single type.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newtask, parent, false);

        return new TaskAdapter.MyViewHolder(itemView);

    }


    /**
     * Holds one row's views plus a DBNewTaskHelper built from the row's context, which the click
     * handlers use to store or delete task records locally.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView scheduletime,location,phone,acctime,rejecttime,workdetails,remarks,radius;
        LinearLayout accepted_ll, rejected_ll,accptedtime,acrejectmain,viewreason;
        EditText reasontext;
        Button submit;
        DBNewTaskHelper db;
        public MyViewHolder(View view) {
            super(view);
            scheduletime = view.findViewById(R.id.time);
            phone = view.findViewById(R.id.phone);
            acctime = view.findViewById(R.id.acctime);
            workdetails = view.findViewById(R.id.work);
            remarks=view.findViewById(R.id.workdetail);
            location = view.findViewById(R.id.address);
            radius = view.findViewById(R.id.destinationdistance);
            accepted_ll=view.findViewById(R.id.accepted_ll);
            rejected_ll=view.findViewById(R.id.rejected_ll);
            accptedtime=view.findViewById(R.id.accptedtime);
            acrejectmain=view.findViewById(R.id.acrejectmain);
            viewreason = view.findViewById(R.id.viewreason);
            submit=view.findViewById(R.id.submitreason);
            reasontext=view.findViewById(R.id.reasontext);

            // Each holder gets its own helper; the handlers call open() on it before writing
            // accepted or rejected records.
            db=new DBNewTaskHelper(view.getContext());

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // onCreateViewHolder only ever returns MyViewHolder, so this check passes for every row.
        if (holder instanceof MyViewHolder){
            final TaskModel model = taskModels.get(position);
            final MyViewHolder  myViewHolder =(MyViewHolder)holder;
            myViewHolder.scheduletime.setText(model.getIntime());
            myViewHolder.workdetails.setText(model.getTask_type());
            myViewHolder.phone.setText(model.getMobile());
            myViewHolder.remarks.setText(model.getWorkdetails());
            myViewHolder.location.setText(String.format("Address: %s", model.getLocation()));

            // Coordinates are stored as strings; parseDouble throws on text that is not a number,
            // while the text "NaN" parses to NaN and the check below then skips the distance,
            // leaving the radius text as the layout or an earlier bind set it.
            Double dstLat = Double.parseDouble(model.getLatitude());
            Double dstLng = Double.parseDouble(model.getLongitiude());

            if (!dstLat.isNaN() && !dstLng.isNaN()) {
                Location locationA = new Location("locationA");
                locationA.setLatitude(lat);
                locationA.setLongitude(lng);
                Location locationB = new Location("locationB");
                locationB.setLatitude(dstLat);
                locationB.setLongitude(dstLng);
                // Worked example: 2345.6 m becomes 2.3456 km, round(2.3456, 2) gives 2.35, and the
                // row shows "2.35 km".
                float distanceInMeters = locationA.distanceTo(locationB);
                double KmS = distanceInMeters / 1000.0F;
                myViewHolder.radius.setText(String.valueOf(round(KmS, 2)) + " km");
            }

            // Accept flow: check connectivity, show a blocking dialog, build the payload, post it
            // on a worker thread, then either drop the row after server confirmation or record the
            // acceptance locally and drop the row.
            myViewHolder.accepted_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final String acid = model.getId();
                    // Local time, used both in the payload and in the local record if the post
                    // fails.
                    final String currentDateTimeString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                            .format(new Date());

                    // When offline only a toast is shown; nothing is sent or stored and the row
                    // stays.
                    if (Utility.isConnected(v.getContext())) {

                        try {

                            // Not cancelable by back or outside taps, so it stays up until one of
                            // the worker paths dismisses it.
                            progressDialog = new ProgressDialog(v.getContext());
                            progressDialog.setMessage("Accepting...");
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();

                            sharedPreferences = v.getContext().getSharedPreferences("mobile", Context.MODE_PRIVATE);
                            // Phone number saved under key "mobile" in the "mobile" preferences,
                            // or "0" when none is stored.
                            mobile = sharedPreferences.getString("mobile", "0");
                            // Fields are joined by "!^!" and the record ends with "!~!"; for task
                            // 17 with no stored number this gives "1!^!17!^!0!^!<timestamp>!~!".
                            values = flag + "!^!" + acid + "!^!" + mobile + "!^!" +  currentDateTimeString  + "!~!";
                            try{

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            // Runs the HTTP call off the main thread; the result
                                            // is "error" or the accepted task id.
                                            answer = MakePostRequest1(values, position);
                                            // "error" covers both a reply without a task id and a
                                            // failed call; the acceptance and its time are then
                                            // kept in the local database.
                                            if (answer == "error"){
                                                myViewHolder.db.open();

                                                try {
                                                    myViewHolder.db.addaatendeddetails(acid, currentDateTimeString);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    // If the local write throws, the removal is never
                                                    // posted, so the row stays in the list.
                                                    return;
                                                }

                                                // List changes and notify calls are made on the main
                                                // thread, so they are posted to the main looper.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // position is the one captured when this row was
                                                        // last bound.
                                                        taskModels.remove(position);
                                                        notifyItemRemoved(position);
                                                        // Rebinds the rows after the removed one, so their
                                                        // click listeners capture their shifted positions.
                                                        notifyItemRangeChanged(position, taskModels.size());
                                                        progressDialog.dismiss();

                                                    }
                                                });



                                            }else {
                                                // Server confirmed the acceptance: the row is
                                                // removed without writing a local record.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        taskModels.remove(position);
                                                        notifyItemRemoved(position);
                                                        notifyItemRangeChanged(position, taskModels.size());

                                                    }
                                                });
                                                try {
                                                    // answer holds the task id the server confirmed. Any
                                                    // locally stored entry under that id is dropped.
                                                    myViewHolder.db.deleteid(answer);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                progressDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            // Any exception from the worker, including those
                                            // MakePostRequest1 declares, falls back to the same
                                            // local record as an "error" result.
                                            e.printStackTrace();
                                            myViewHolder.db.open();

                                            try {
                                                myViewHolder.db.addaatendeddetails(acid, currentDateTimeString);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                                return;
                                            }

                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    taskModels.remove(position);
                                                    notifyItemRemoved(position);
                                                    notifyItemRangeChanged(position, taskModels.size());
                                                    progressDialog.dismiss();

                                                }
                                            });
                                        }
                                    }
                                }).start();
                            } catch (Exception e)
                            {
                                // Reached only if creating or starting the thread throws; the same
                                // local fallback then runs on the calling thread.
                                e.printStackTrace();

                                myViewHolder.db.open();

                                try {
                                    myViewHolder.db.addaatendeddetails(acid, currentDateTimeString);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    return;
                                }
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {

                                        taskModels.remove(position);
                                        notifyItemRemoved(position);
                                        notifyItemRangeChanged(position, taskModels.size());
                                        progressDialog.dismiss();

                                    }
                                });
                            }

                        } catch (Exception e)
                        {

                            // Covers failures while showing the dialog, reading preferences or
                            // building the payload; the acceptance is stored locally here as well.
                            myViewHolder.db.open();
                            try {
                                myViewHolder.db.addaatendeddetails(acid, currentDateTimeString);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                return;
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    taskModels.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, taskModels.size());
                                    progressDialog.dismiss();

                                }
                            });

                        }

                    } else {
                        Toast.makeText(v.getContext(), "Notconnected to internet!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // This tap only reveals the reason panel; the reject request is sent from the submit
            // button.
            myViewHolder.rejected_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    myViewHolder.viewreason.setVisibility(View.VISIBLE);
                }
            });

            myViewHolder.submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final String acid = model.getId();
                    // The reason is read when submit is tapped, not when the panel was opened.
                    final String reason = myViewHolder.reasontext.getText().toString();
                    final String currentDateTimeString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                            .format(new Date());

                    if (Utility.isConnected(v.getContext())) {

                        // An empty reason only shows a toast; nothing is sent or stored and the
                        // panel stays open.
                        if (reason.isEmpty()) {

                            Toast.makeText(v.getContext(), "Please Enter Reason!!", Toast.LENGTH_SHORT).show();

                        } else {

                            try {
                                progressDialog = new ProgressDialog(v.getContext());
                                progressDialog.setMessage("Rejecting...");
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();

                                sharedPreferences = v.getContext().getSharedPreferences("mobile", Context.MODE_PRIVATE);
                                mobile = sharedPreferences.getString("mobile", "0");

                                Intent intent = new Intent(v.getContext(), TaskacceptedService.class);
                                intent.putExtra("from", "reject");

                                // Reject payload uses action code "2" and adds the reason as a
                                // fifth field, e.g. "2!^!17!^!0!^!<timestamp>!^!late!~!".
                                values = "2!^!" + acid + "!^!" + mobile + "!^!" + currentDateTimeString + "!^!" + reason + "!~!";

                                try{

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Reject variant, which reads "taskid_rejected" from
                                                // the reply.
                                                answer = MakePostRequest(values, position);
                                                if (answer == "error") {
                                                    myViewHolder.db.open();
                                                    try {
                                                        // The local record keeps the reason as well; the
                                                        // removal is posted inside the same try, so a failed
                                                        // write only prints the trace and the row stays.
                                                        myViewHolder.db.addarejecteddetails(acid, currentDateTimeString, reason);
                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                taskModels.remove(position);
                                                                notifyItemRemoved(position);
                                                                notifyItemRangeChanged(position, taskModels.size());
                                                                progressDialog.dismiss();

                                                            }
                                                        });

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {

                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            taskModels.remove(position);
                                                            notifyItemRemoved(position);
                                                            notifyItemRangeChanged(position, taskModels.size());

                                                        }
                                                    });
                                                    try {
                                                        myViewHolder.db.deleteid(answer);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    progressDialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Worker exceptions are handled like an "error"
                                                // result: record the rejection locally, then remove
                                                // the row.
                                                myViewHolder.db.open();
                                                try {
                                                    myViewHolder.db.addarejecteddetails(acid, currentDateTimeString, reason);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                    return;
                                                }

                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        taskModels.remove(position);
                                                        notifyItemRemoved(position);
                                                        notifyItemRangeChanged(position, taskModels.size());
                                                        progressDialog.dismiss();

                                                    }
                                                });

                                            }
                                        }
                                    }).start();
                                } catch (Exception e)
                                {
                                    // Reached only if creating or starting the thread throws; the
                                    // local fallback then runs on the calling thread.
                                    e.printStackTrace();
                                    myViewHolder.db.open();
                                    try {
                                        myViewHolder.db.addarejecteddetails(acid, currentDateTimeString, reason);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        return;
                                    }

                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {

                                            taskModels.remove(position);
                                            notifyItemRemoved(position);
                                            notifyItemRangeChanged(position, taskModels.size());
                                            progressDialog.dismiss();

                                        }
                                    });

                                }

                            } catch (Exception e)
                            {

                                // Covers failures while showing the dialog, reading preferences or
                                // building the payload, again storing the rejection locally.
                                myViewHolder.db.open();
                                try {
                                    myViewHolder.db.addarejecteddetails(acid, currentDateTimeString, reason);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    return;
                                }

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {

                                        taskModels.remove(position);
                                        notifyItemRemoved(position);
                                        notifyItemRangeChanged(position, taskModels.size());
                                        progressDialog.dismiss();

                                    }
                                });
                            }
                        }

                    } else {
                        Toast.makeText(v.getContext(), "Notconnected to internet!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        }



    }
    /**
     * Posts the payload as one form field "str" to URL, reads the body as JSON and returns its
     * "taskid_rejected" value. An empty or missing value, or any failure while executing, reading
     * or parsing, returns the literal "error".
     */
    private String MakePostRequest(String values,final int position) throws Exception  {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

        nameValuePairs.add(new BasicNameValuePair("str", values));

        try {

            // If encoding throws, the trace is printed and the post is sent with no body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            final StatusLine stts = httpResponse.getStatusLine();
            String str = EntityUtils.toString(httpResponse.getEntity());

            try {

                JSONObject jObject = new JSONObject(str);
                String status = jObject.optString("response");
                // optString returns "" for a missing key, so a missing id and an empty id are
                // treated the same.
                res = jObject.optString("taskid_rejected");

                if (res.isEmpty()) {
                    return "error";
                }
            } catch (Exception e){
                e.printStackTrace();
                return "error";
            }


        } catch (Exception e) {

            e.printStackTrace();
            return "error";
        }
        // res is the adapter field set just above, so this returns the id parsed by this call.
        return res;
    }
    /**
     * Same steps as MakePostRequest, but returns the "taskid_accepted" value and serves the accept
     * flow.
     */
    private String  MakePostRequest1(String values, final int position) throws Exception  {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

        nameValuePairs.add(new BasicNameValuePair("str", values));

        try {

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            final StatusLine stts = httpResponse.getStatusLine();
            String str = EntityUtils.toString(httpResponse.getEntity());

            try {

                JSONObject jObject = new JSONObject(str);
                String status = jObject.optString("response");
                res = jObject.optString("taskid_accepted");

                if (res.isEmpty()) {
                    return "error";
                }
            } catch (Exception e){
                e.printStackTrace();
                return "error";
            }


        } catch (Exception e) {

            e.printStackTrace();
            return "error";
        }
        return res;
    }
    /**
     * Scales by 10^places, rounds to the nearest long with Math.round, and divides back;
     * round(2.3456, 2) gives 234.56, then 235, then 2.35. Places 0 rounds to a whole number; a
     * negative count throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
    @Override
    public int getItemCount() {
        // Size of the shared list, which shrinks as handled rows are removed.
        return taskModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every row, matching the single layout in onCreateViewHolder.
        return DEFAULT_VIEW_TYPE;
    }
}
