/*
 * Shows incoming tasks as RecyclerView rows and lets the user accept or reject each one.
 * onBindViewHolder fills a row from its TaskModel and wires its buttons. Accept, and reject with a
 * typed reason, each build a "!^!"-separated string and post it on a worker thread through
 * MakePostRequest1 or MakePostRequest. On a server id, the task is deleted from the new-task
 * database, the Constants counters are refreshed and the hosting Activity is restarted; accept
 * also records the task as pending. On "error" or an exception, the action is stored locally
 * instead and the row is removed. The adapter fields values, answer, progressDialog and id_id are
 * shared by every row and every click.
 */
package Adapters;

import Databases.DBNewTaskHelper;
import Databases.DBPendingTaskHelper;

import Models.TaskModel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.csc.Constants;
import com.norrerio.csc.GPSTracker;
import com.norrerio.csc.R;
import com.norrerio.csc.URL;
import com.norrerio.csc.Utility;
import com.norrerio.csc.service.TaskacceptedService;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Adapter with a single view type whose rows hold both the display and the accept/reject actions;
 * it mutates its own list as tasks are handled.
 */
public class TAskAdapternew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ProgressDialog progressDialog;
    /**
     * Replaced by the list passed to the constructor, so the adapter removes rows from the
     * caller's list itself rather than from a copy.
     */
    private List<TaskModel> taskModels = new ArrayList<>();

    public String mobile;
    /**
     * Rebuilt on every accept or reject click before the worker thread starts; the thread reads it
     * from this field rather than from a local copy.
     */
    public String values = "";
    /**
     * First segment of an accept payload; reject payloads use a literal "2" in that place instead.
     */
    public String flag = "1";
    /**
     * Holds the id string the server returned, or "error"; written by the worker thread and then
     * stripped of brackets and quotes before use.
     */
    public String answer;
    /**
     * Passed as the first TaskModel constructor argument when a pending record is built; as an int
     * field it starts at 0 unless set.
     */
    int dbid;
    /**
     * Filled only to count rows for the Constants counters.
     */
    List<TaskModel> list1, list2;
    SharedPreferences namePref;
    SharedPreferences sharedPreferences;
    /**
     * Set by every MyViewHolder constructor from the "name" preferences ("" if absent); it becomes
     * the third segment of each payload.
     */
    public String id_id;
    GPSTracker gpsTracker;


    /**
     * The only type getItemViewType returns, so every row uses the same layout and holder.
     */
    private static final int DEFAULT_VIEW_TYPE = 1;

    /**
     * Both request methods post to this one endpoint and differ only in the response key they
     * read.
     */
    public static final String Url = URL.TASK_RECEIVE_RESPONSE;
    /**
     * Last id parsed from a response; the org.json optString call leaves it "" when the key is
     * missing.
     */
    String res=" ";
    /**
     * These fields are shared by every row and rewritten on each bind, so they always hold the
     * values of the last bound row.
     */
    private String id;
    private String priority;
    private String name;
    private String cust_mobile;
    private String location;
    private String latitude;
    private String longitude;
    private String radius;
    Context context;
    private String intime;
    private String outtime;
    private String tasktype;
    private String creation_time;
    private String description;

    /**
     * The context must be an Activity: the success paths cast it to restart the screen, and each
     * holder constructor reads preferences through it.
     */
    public TAskAdapternew(Context context,List<TaskModel> taskModels) {
        this.context=context;
        this.taskModels = taskModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that RecyclerView itself attaches the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newtask_newtest, parent, false);

        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

        if (holder1 instanceof MyViewHolder) {
            TaskModel model = taskModels.get(position);
            final MyViewHolder holder = (MyViewHolder) holder1;

            // Each value is both shown and copied into the shared fields above, which end up
            // holding the last bound row.
            holder.scheduletime.setText(model.getIntime());
            intime=model.getIntime();
            holder.id.setText(String.format("ID:%s", model.getId()));
            id=model.getId();
            holder.cr_date.setText(model.getCreation_time());
            creation_time=model.getCreation_time();
            holder.cname.setText(model.getName());
            name=model.getName();
            holder.task_type = model.getTask_type();
            tasktype=model.getTask_type();
            holder.phone.setText(model.getMobile());
            cust_mobile=model.getMobile();
            holder.remarks.setText(model.getWorkdetails());
            location=model.getLocation();
            description=model.getWorkdetails();
            latitude=model.getLatitude();
            longitude=model.getLongitiude();
            outtime=model.getOuttime();
            priority= model.getPriority();
            // A null priority makes this string switch throw. Values other than the three cases
            // leave whatever icon the recycled view already showed.
            switch (priority) {
                case "Normal":
                    holder.priority.setImageResource(R.drawable.normal_priority);
                    break;
                case "Low":
                    holder.priority.setImageResource(R.drawable.low_priority);
                    break;
                case "High":
                    holder.priority.setImageResource(R.drawable.high_priority);
                    break;
            }
            // Reads the priority from the captured model at click time, so the toast names this
            // row's priority rather than the shared field.
            holder.priority.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "Delivery priority is "+model.getPriority(), Toast.LENGTH_SHORT).show();
                }
            });
            radius=model.getRadius();
            holder.location.setText(model.getLocation());
            // Throws if the task type is null; types other than Delivery and Pickup keep the
            // previous icon.
            if (holder.task_type.equals("Delivery")) {
                holder.imagetype.setImageResource(R.drawable.delivery_parcel);
            } else if (holder.task_type.equals("Pickup")) {
                holder.imagetype.setImageResource(R.drawable.pickup_parcel);
            }

            // Accept action: with a connection, posts the acceptance off the main thread; offline,
            // only a toast appears and nothing is stored.
            holder.accepted_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final String acid = model.getId();
                    // The timestamp uses the device's local time zone in year/month/day
                    // hour:minute:second form; it goes into both the payload and any local
                    // fallback record.
                    final String currentDateTimeString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                    if (Utility.isConnected(v.getContext())) {
                        try {
                            // Kept in a field so that the worker thread and the posted runnables
                            // can dismiss it; a later click replaces it.
                            progressDialog = new ProgressDialog(v.getContext());
                            progressDialog.setMessage("Accepting...");
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            sharedPreferences = v.getContext().getSharedPreferences("mobile", Context.MODE_PRIVATE);
                            mobile = sharedPreferences.getString("mobile", "0");
                            // For task "57" and user id "E1" this gives
                            // "1!^!57!^!E1!^!<timestamp>!~!", with "!^!" between fields and "!~!"
                            // closing the record.
                            values = flag + "!^!" + acid + "!^!" + id_id + "!^!" + currentDateTimeString + "!~!";

                            try {
                                // Android forbids network calls on the main thread, so the request
                                // runs here and UI changes are posted back.
                                Thread thread1 = new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // MakePostRequest1 turns every network or parse
                                            // failure into the string "error", so this branch also
                                            // covers servers that are unreachable.
                                            answer = MakePostRequest1(values, position);
                                            if (answer== "error") {
                                                // Request failed: keep the acceptance locally
                                                holder.db.open();
                                                try {
                                                    // If saving locally throws, the thread closes the
                                                    // dialog and returns here, and the row stays in the
                                                    // list.
                                                    holder.db.addaatendeddetails(acid, currentDateTimeString);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    progressDialog.dismiss();
                                                    return;
                                                }
                                                // RecyclerView changes must happen on the main
                                                // thread, so the removal is posted to the main
                                                // looper.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Removes the row by the position captured at bind
                                                        // time.
                                                        taskModels.remove(position);
                                                        notifyItemRemoved(position);
                                                        // Rebinds the rows from this position on, so their
                                                        // listeners capture their new, shifted positions.
                                                        notifyItemRangeChanged(position, taskModels.size());
                                                        progressDialog.dismiss();

                                                    }
                                                });

                                            } else {
                                                // Success: answer holds the server's taskid_accepted
                                                // value.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // Builds the pending record from this row's model
                                                        // and a "pending" status.
                                                        holder.db1 = new DBPendingTaskHelper(context);
                                                        // Opened before the insert. The helper is opened
                                                        // again in the try block below before being read and
                                                        // closed.
                                                        holder.db1.open();
                                                        holder. db1.addpendingtask(new TaskModel(dbid, model.getId(), model.getMobile(), model.getIntime(), model.getOuttime(), model.getWorkdetails(), model.getLocation(),
                                                                model.getRadius(), model.getLatitude(), model.getLongitiude(), "pending", model.getTask_type(), model.getName(), model.getPriority(), model.getCreation_time()));
                                                        try {
                                                            holder.db1.open();

                                                            // Re-reads the whole pending table just to publish
                                                            // its size as a string counter.
                                                            list1 = holder.db1.getallpendingtask();
                                                            Constants.Count_Pend = String.valueOf(list1.size());
                                                            holder.db1.close();
                                                            ((Activity)context).runOnUiThread(new Runnable() {

                                                                @Override

                                                                public void run() {
                                                                    // Relaunches the current Activity's own intent and
                                                                    // finishes this instance, so the screen reloads from
                                                                    // the databases. Because runOnUiThread runs at once
                                                                    // on the main thread, this is requested before the
                                                                    // row removal below.
                                                                    context.startActivity(((Activity)context).getIntent());
                                                                    ((Activity)context). finish();
                                                                }

                                                            });

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Still runs if the count or restart above threw, so
                                                        // the row leaves the list either way.
                                                        taskModels.remove(position);

                                                        notifyItemRemoved(position);
                                                        notifyItemRangeChanged(position, taskModels.size());

                                                    }
                                                });

                                                try {

                                                    // The server id may arrive as JSON array text; for
                                                    // example ["57"] becomes 57 once brackets and quotes
                                                    // are removed, matching the stored task id.
                                                    answer = answer.replace("[", "").replace("]", "");
                                                    answer = answer.replace("\"", "");
                                                    // Deletes the accepted task from the new-task table
                                                    // using the cleaned id; this runs on the worker
                                                    // thread, separately from the posted UI work.
                                                    holder.db.deleteid(answer);

                                                    // The old helper is closed and a fresh one opened
                                                    // for the count that follows.
                                                    holder.db.close();
                                                    holder.db = new DBNewTaskHelper(context);
                                                    holder.db.open();
                                                    list2 = holder.db.getallnewtask();
                                                    // Publishes how many new tasks remain after the
                                                    // delete.
                                                    Constants.Count_Att = String.valueOf(list2.size());

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Dismissed here, after the database work, not
                                                // inside the posted UI runnable.
                                                progressDialog.dismiss();

                                            }

                                        } catch (Exception e) {
                                            // Any exception escaping the branches above, such as
                                            // one from a database open, falls back to storing the
                                            // acceptance locally.
                                            e.printStackTrace();

                                            holder.db.open();
                                            try {
                                                holder.db.addaatendeddetails(acid, currentDateTimeString);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                                // If even the local save fails, nothing is posted,
                                                // so the row stays.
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

                                });
                                thread1.start();
                            } catch (Exception ex) {
                                // Reached only if creating or starting the thread throws; it
                                // applies the same local fallback on this thread.
                                ex.printStackTrace();

                                holder.db.open();
                                try {
                                    holder.db.addaatendeddetails(acid, currentDateTimeString);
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

                        } catch (Exception e) {

                            // Catches failures while setting up the dialog or reading preferences,
                            // before any request is made.
                            holder.db.open();
                            try {
                                holder.db.addaatendeddetails(acid, currentDateTimeString);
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
                    } else
                        Toast.makeText(v.getContext(), "Notconnected to internet!!", Toast.LENGTH_SHORT).show();
                }
            });
            // Only shows or hides the reason panel; the rejection itself is sent from the submit
            // button.
            holder.rejected_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.viewreason.getVisibility() == View.VISIBLE) {
                        holder.viewreason.setVisibility(View.GONE);
                    } else {
                        holder.viewreason.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Reject action: the reason is read at click time from this row's text box and is
            // required before anything is sent.
            holder.submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final  View v) {
                    final String acid = model.getId();
                    String reason=holder.reasontext.getText().toString();
                    final String currentDateTimeString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                    if (Utility.isConnected(v.getContext())) {
                        // An empty reason stops here without showing a dialog or calling the
                        // server; whitespace alone counts as non-empty.
                        if (reason.isEmpty()) {
                            Toast.makeText(v.getContext(), "Please Enter Reason!!" , Toast.LENGTH_SHORT).show();
                        } else {
                            try {

                                progressDialog = new ProgressDialog(v.getContext());
                                progressDialog.setMessage("Rejecting...");
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                                sharedPreferences = v.getContext(). getSharedPreferences("mobile", Context.MODE_PRIVATE);
                                mobile = sharedPreferences.getString("mobile", "0");
                                final Intent intent = new Intent(v.getContext(), TaskacceptedService.class);
                                intent.putExtra("from", "reject");
                                // Like the accept payload, but with a "2" first and the reason
                                // added as a fifth field; a reason containing "!^!" or "!~!" adds
                                // extra separators to the record.
                                values = "2" + "!^!" + acid + "!^!" + id_id + "!^!" + currentDateTimeString + "!^!" + reason + "!~!";

                                try {
                                    Thread thread1 = new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                // Uses the reject variant, which reads
                                                // "taskid_rejected" from the response.
                                                answer = MakePostRequest(values, position);
                                                if (answer== "error") {
                                                    // Request failed: keep the rejection locally
                                                    holder.db.open();
                                                    try {

                                                        // The row is removed only when the local save
                                                        // succeeds; otherwise the exception is printed,
                                                        // the dialog closed and the row stays.
                                                        holder.db.addarejecteddetails(acid, currentDateTimeString,reason);

                                                        // The removal is posted only after the local save
                                                        // succeeds; if the save fails, the catch below skips
                                                        // it.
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
                                                        progressDialog.dismiss();
                                                    }
                                                } else {
                                                    // On success the row is removed on the main thread,
                                                    // while the database cleanup continues on this
                                                    // worker thread.
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            taskModels.remove(position);
                                                            notifyItemRemoved(position);
                                                            notifyItemRangeChanged(position, taskModels.size());
                                                        }
                                                    });
                                                    try {
                                                        answer = answer.replace("[", "").replace("]", "");
                                                        answer = answer.replace("\"", "");
                                                        // Deletes the rejected task from the new-task table
                                                        // by the cleaned server id, the same way as the
                                                        // accept path.
                                                        holder.db.deleteid(answer);
                                                        holder.db.close();
                                                        holder.db = new DBNewTaskHelper(context);
                                                        holder.db.open();
                                                        list2 = holder.db.getallnewtask();
                                                        Constants.Count_Att = String.valueOf(list2.size());

                                                        (( Activity)context).runOnUiThread(new Runnable() {

                                                            @Override

                                                            public void run() {
                                                                // Restarts the Activity as the accept path does;
                                                                // here it is posted from the worker thread, so it
                                                                // may run before or after the row removal.
                                                                context.startActivity(((Activity)context).getIntent());
                                                                ((Activity)context). finish();
                                                            }

                                                        });

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Dismissed after the cleanup and the restart
                                                    // request, including when the cleanup threw.
                                                    progressDialog.dismiss();

                                                }

                                            } catch (Exception e) {
                                                // Exceptions not handled above fall back to storing
                                                // the rejection locally with its reason.
                                                e.printStackTrace();
                                                holder.db.open();
                                                try {
                                                    holder.db.addarejecteddetails(acid, currentDateTimeString,reason);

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
                                    });
                                    thread1.start();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    holder.db.open();
                                    try {
                                        holder.db.addarejecteddetails(acid, currentDateTimeString,reason);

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

                            } catch (Exception e) {
                                holder.db.open();
                                try {
                                    holder.db.addarejecteddetails(acid, currentDateTimeString,reason);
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
                    } else
                        Toast.makeText(v.getContext(), "Notconnected to internet!!", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Posts a rejection payload and returns the server's "taskid_rejected" value, or "error" when
     * the value is empty or any step fails. The position argument is not used.
     */
    private String MakePostRequest(String values,final int position) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Url);


        // The capacity is only a starting size; the list grows to hold the three pairs.
        List<NameValuePair> nameValuePairList = new ArrayList<>(2);
        // The payload goes in "str", and the fixed credentials from URL go with it in the same
        // form body.
        nameValuePairList.add(new BasicNameValuePair("str", values));
        nameValuePairList.add(new BasicNameValuePair("username",URL.Username));
        nameValuePairList.add(new BasicNameValuePair("password",URL.Password));

        try {
            // Sent as a URL-encoded form body in UTF-8.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // Connection or I/O failures thrown here reach the outer catch and become "error".
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // The status code is not checked, so any response body, whatever its status, is parsed
            // the same way.
            httpResponse.getStatusLine();

            HttpEntity httpEntity = httpResponse.getEntity();


            String response = null;
            try {
                response = EntityUtils.toString(httpEntity);


                // A body that is not a JSON object throws here and yields "error".
                final  JSONObject obj = new JSONObject(response);
                obj.optString("response");
                // optString returns "" for a missing key, which is mapped to "error". If the value
                // is a JSON array, it returns the array text, for example ["57"], which is why
                // callers strip brackets and quotes.
                res = obj.optString("taskid_rejected");
                if (res.isEmpty()) {
                    return "error";
                }
                return res;
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }

    }

    /**
     * Same request as MakePostRequest, but reads "taskid_accepted" from the response; used by the
     * accept path.
     */
    private String MakePostRequest1(String values,final int position) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Url);


        List<NameValuePair> nameValuePairList = new ArrayList<>(2);
        nameValuePairList.add(new BasicNameValuePair("str", values));
        nameValuePairList.add(new BasicNameValuePair("username",URL.Username));
        nameValuePairList.add(new BasicNameValuePair("password",URL.Password));

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);

            httpResponse.getStatusLine();

            HttpEntity httpEntity = httpResponse.getEntity();


            String response = null;
            try {
                response = EntityUtils.toString(httpEntity);


                final  JSONObject obj = new JSONObject(response);
                obj.optString("response");
                // An empty or missing "taskid_accepted" value is reported as "error", which sends
                // the caller into the local-save path.
                res = obj.optString("taskid_accepted");
                if (res.isEmpty()) {
                    return "error";
                }
                return res;
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }

    }



    @Override
    public int getItemCount() {
        // Follows the live list, so the count drops as accepted or rejected rows are removed.
        return taskModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always the same constant, since every row uses one layout.
        return DEFAULT_VIEW_TYPE;
    }

    /**
     * Inner (non-static) class, so its constructor can write the adapter's list1, list2, namePref
     * and id_id fields.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        String task_type;
        /**
         * Each holder gets its own new-task helper; the success paths close it and replace it with
         * a fresh one.
         */
        DBNewTaskHelper db;
        /**
         * Created only when an acceptance succeeds.
         */
        DBPendingTaskHelper db1;
        TextView cname, id, scheduletime, phone, remarks, location, radius, acctime, cr_date;
        Button submit;
        EditText reasontext;
        RelativeLayout accepted_ll, rejected_ll, viewreason;
        ImageView priority,imagetype;

      public MyViewHolder(View view) {
            super(view);
            cname = view.findViewById(R.id.name);
            id = view.findViewById(R.id.id);
            scheduletime = view.findViewById(R.id.intime);
            phone = view.findViewById(R.id.phone);
            cr_date = view.findViewById(R.id.cr_date);
            imagetype = view.findViewById(R.id.imagetype);
            priority = view.findViewById(R.id.priority);
            acctime = view.findViewById(R.id.acctime);
            remarks = view.findViewById(R.id.remarks);
            location = view.findViewById(R.id.address);
            radius = view.findViewById(R.id.destinationdistance);
            accepted_ll = view.findViewById(R.id.one);
            rejected_ll = view.findViewById(R.id.two);
            viewreason = view.findViewById(R.id.viewreason);
            submit = view.findViewById(R.id.submitreason);
            reasontext = view.findViewById(R.id.reasontext);
            // Created here but opened only by the click handlers before use.
            db = new DBNewTaskHelper(view.getContext());
            // Creating a holder resets the adapter-wide lists, because they belong to the adapter
            // and not to this holder.
            list1=new ArrayList<>();
            list2=new ArrayList<>();
            // Uses the adapter's constructor context rather than the view's; every new holder
            // reloads id_id from these preferences.
            namePref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
            id_id = namePref.getString("id", "");
        }
    }

    // Rounds value to the given number of decimal places
    public static double round(double value, int places) {
        // Negative place counts are rejected before any arithmetic.
        if (places < 0) throw new IllegalArgumentException();
        // For 2 places the factor is 100. At 19 or more places, 10^places exceeds the long range
        // and the cast clamps to Long.MAX_VALUE.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        // Math.round rounds half up: round(3.14159, 2) scales to 314.159, rounds to 314 and
        // divides back to 3.14.
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
