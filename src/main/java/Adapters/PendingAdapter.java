/*
 * Shows pending tasks in a RecyclerView and lets the user report each one as completed, with
 * remarks, or not completed, with a reason. Binding fills each row from a TaskModel and wires
 * toggles that show or hide the two input panels. On submit while offline, the outcome goes into
 * the local DBPendingTaskHelper store and the row is removed. While online, a delimited request
 * string is posted on a background thread through MakePostRequest. An "error" result or an
 * exception falls back to the local store, and a returned task id is deleted locally before the
 * hosting activity is relaunched. The fields answer, progressDialog and id_id are shared by every
 * row, and each new view holder refreshes id_id from preferences.
 */
package Adapters;

import Databases.DBPendingTaskHelper;

import Models.TaskModel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.csc.Constants;
import com.norrerio.csc.GPSTracker;
import com.norrerio.csc.R;
import com.norrerio.csc.URL;
import com.norrerio.csc.Utility;
import com.norrerio.csc.service.TaskcompletedService;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static android.widget.Toast.LENGTH_SHORT;

public class PendingAdapter extends RecyclerView.Adapter<PendingAdapter.MyViewHolder> {

    /**
     * Set to the RecyclerView parent's context in onCreateViewHolder; the toasts, preferences and
     * activity relaunch below use the constructor's context instead.
     */
    Context mcontext;
    private Context mContext;
    /**
     * Overwritten by every bind with the current row's priority, so it only holds the value of the
     * row bound last.
     */
    public String priority;
    public String values = "";
    /**
     * One dialog reference shared by all rows; each online submission replaces it, and the worker
     * thread later dismisses whichever dialog the field then points to.
     */
    ProgressDialog progressDialog;
    public String flag = "3";
    /**
     * Written by the background submit threads with the server's reply; two submissions running at
     * once write to the same field.
     */
    public String answer;
    public String mobile;

    /**
     * User id read from the "name" preferences under key "id" (empty string by default) and sent
     * as the third segment of every request string.
     */
    public String id_id;
    GPSTracker gpsTracker;
    double lat, lng;
    SharedPreferences namePref;
    /**
     * Endpoint that receives both completed and not-completed reports through MakePostRequest.
     */
    public static final String Url = URL.TASK_RECEIVE_RESPONSE;
    /**
     * Request code that onActivityResult matches to recognise a signature-capture result.
     */
    public static final int SIGNATURE_ACTIVITY = 1;
    byte[] bos = null;
    /**
     * Holds the task id parsed by the most recent MakePostRequest call; it is returned only when
     * that value is non-empty.
     */
    String res = " ";
    Boolean ok = false;
    /**
     * After construction this is the caller's own list, so the row removals below also shrink the
     * caller's list.
     */
    private List<TaskModel> taskModels = new ArrayList<>();
    /**
     * Context from the constructor; the success path casts it to Activity to relaunch the screen,
     * so it must be the hosting Activity for that relaunch to happen.
     */
    Context context;
    SharedPreferences sharedPreferences;

    /**
     * Not an Activity override, so the hosting Activity has to forward its results here. Only
     * SIGNATURE_ACTIVITY with RESULT_OK is handled, and it expects an Intent with extras; a
     * "status" of "done" in any letter case counts as success.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SIGNATURE_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String status = bundle.getString("status");
                    if (status != null && status.equalsIgnoreCase("done")) {
                        Toast.makeText(context, "Signature capture successful!", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, "Error in Signature capturing try again!", Toast.LENGTH_SHORT).show();

                    }
                }
                break;
        }
    }

    /**
     * Keeps the list reference rather than a copy, and stores context for toasts, preferences and
     * the activity relaunch.
     */
    public PendingAdapter(Context context, List<TaskModel> taskModels) {
        this.context = context;
        this.taskModels = taskModels;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Records the parent's context each time a row view is inflated.
        mcontext = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pendingtask, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Row data is read by adapter position here; the click handlers below capture this model,
        // so they act on the task that was bound.
        final TaskModel currentTaskModel = taskModels.get(position);
        holder.time.setText(currentTaskModel.getIntime());
        holder.cname.setText(currentTaskModel.getName());
        holder.location.setText(currentTaskModel.getLocation());
        holder.contact.setText(currentTaskModel.getMobile());
        // The type string is kept on the holder and must not be null, because equals is called on
        // it next.
        holder.task_type = currentTaskModel.getTask_type();
        holder.cr_date.setText(currentTaskModel.getCreation_time());

         // Only "Delivery" and "Pickup" set an icon; any other value leaves the image as it was,
         // which for a recycled holder is the icon of the row it showed before.
         if (holder.task_type.equals("Delivery")) {
            holder.imagetype.setImageResource(R.drawable.delivery_parcel);
        } else if (holder.task_type.equals("Pickup")) {
            holder.imagetype.setImageResource(R.drawable.pickup_parcel);
        }

        priority = currentTaskModel.getPriority();
        // A String switch throws on a null priority; a value other than the three cases leaves the
        // previously set image in place.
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


        // Tapping the priority icon reports the bound task's priority as text.
        holder.priority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Delivery priority is " + currentTaskModel.getPriority(), Toast.LENGTH_SHORT).show();
            }
        });

        // Example: an id of 42 is shown as "ID:42".
        holder.id.setText(String.format("ID:%s", currentTaskModel.getId()));
        holder.remarks.setText(currentTaskModel.getWorkdetails());

        // Tapping the completed area toggles the remarks panel between VISIBLE and GONE.
        holder.completed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (holder.llsignature.getVisibility() == View.VISIBLE) {
                    holder.llsignature.setVisibility(View.GONE);


                } else {
                    holder.llsignature.setVisibility(View.VISIBLE);


                }
            }
        });


        // Submits the task as completed: offline it is stored locally, online it is posted and
        // falls back to local storage on any failure.
        holder.submitcompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Position at click time, used by the offline removal; it can differ from the bind
                // position after earlier rows were removed.
                final int positions = holder.getAdapterPosition();
                final String acid = currentTaskModel.getId();
                final String remarks = holder.remarks_c.getText().toString();
                // Timestamp in year/month/day hour:minute:second form with a 24-hour clock, used
                // both in the request string and in the local record.
                final String currentDateTimeString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());

                // Offline path: unlike the online path, empty remarks are accepted here.
                if (!Utility.isConnected(v.getContext())) {
                    // The store is opened before writing; if the write throws, the method returns
                    // and the row stays on screen.
                    holder.db.open();

                    try {
                        holder.db.addcompleteddetails(acid, currentDateTimeString, remarks);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }


                    // The toast is shown only after a successful local save.
                    Toast.makeText(v.getContext(),"Saved For Later!!",LENGTH_SHORT).show();

                    (new Handler(Looper.getMainLooper())).post(new Runnable() {

                        public void run() {
                            taskModels.remove(positions);
                            notifyItemRemoved(positions);
                            notifyItemRangeChanged(positions, taskModels.size());

                        }
                    });
                    // Opens the store again after the local save.
                    try {
                        holder.db.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Online submission requires non-empty remarks; otherwise only the toast is
                    // shown and nothing is sent or saved.
                    if (remarks.isEmpty()) {
                        Toast.makeText(v.getContext(), "Please provide with  Remarks!!", LENGTH_SHORT).show();

                    } else {
                        // Captured once and used by every removal below, including those run later
                        // on the worker thread.
                        final int adapterPos = holder.getAdapterPosition();
                        try {
                            // The dialog cannot be dismissed by the user; it closes only when one
                            // of the paths below dismisses it.
                            progressDialog = new ProgressDialog(v.getContext());
                            progressDialog.setMessage("Submitting...");
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();

                            Intent taskCompletedIntent = new Intent(v.getContext(), TaskcompletedService.class);

                            // "3" marks the task as completed in the request string.
                            final String flag = "3";
                            // Segments are joined with "!^!" and the record ends with "!~!".
                            // Example: task "17", user "5", time T and remarks "ok" give
                            // "3!^!17!^!5!^!T!^!ok!~!".
                            final String values = flag + "!^!" + acid + "!^!" + id_id + "!^!" + currentDateTimeString + "!^!" + remarks + "!~!";

                            try {
                                // The network call runs on a separate thread; list changes are
                                // posted back to the main looper.
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            // MakePostRequest returns the server's task id, or the
                                            // string "error" for a missing id, an unparsable body
                                            // or a failed request.
                                            answer = MakePostRequest(values,adapterPos);
                                            // A server "error" is handled like being offline: the
                                            // outcome is saved locally so it can be sent later.
                                            if (answer.equals("error")) {

                                                // The store is reopened on the worker thread before
                                                // the fallback write.
                                                holder.db.open();

                                                try {
                                                    // If the local save also fails, the method closes the
                                                    // dialog and returns without removing the row, and the
                                                    // row remains on screen.
                                                    holder.db.addcompleteddetails(acid, currentDateTimeString, remarks);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    progressDialog.dismiss();
                                                    return;
                                                }

                                                (new Handler(Looper.getMainLooper())).post(new Runnable() {

                                                    // Row removal and dialog dismissal both run on the
                                                    // main thread after the fallback save succeeds.
                                                    public void run() {
                                                        taskModels.remove(adapterPos);
                                                        notifyItemRemoved(adapterPos);
                                                        notifyItemRangeChanged(adapterPos, taskModels.size());
                                                        progressDialog.dismiss();
                                                    }
                                                });

                                            } else {
                                                (new Handler(Looper.getMainLooper())).post(new Runnable() {

                                                    // On success the row is removed right away, before
                                                    // the local cleanup below.
                                                    public void run() {
                                                        taskModels.remove(adapterPos);
                                                        notifyItemRemoved(adapterPos);
                                                        notifyItemRangeChanged(adapterPos, taskModels.size());
                                                    }
                                                });


                                                // Strips JSON array brackets and quotes from the
                                                // reply. Example: ["17"] becomes 17, the plain id
                                                // passed to deleteid.
                                                try {
                                                    answer = answer.replace("[", "");
                                                    answer = answer.replace("]", "");
                                                    answer = answer.replace("\"", "");
                                                    // Removes that task id from the local pending store,
                                                    // so a record saved earlier for it is not sent
                                                    // again.
                                                    holder.db.deleteid(answer);

                                                    // A new helper is created and opened before
                                                    // counting, replacing the holder's instance for
                                                    // later clicks too.
                                                    holder.db = new DBPendingTaskHelper(context);
                                                    holder.db.open();


                                                    // The global pending counter is stored as the
                                                    // decimal text of the number of locally pending
                                                    // tasks.
                                                    Constants.Count_Pend = String.valueOf(holder.db.getallpendingtask().size());
                                                    // This cast throws when context is not an Activity;
                                                    // the catch below then logs it and no relaunch
                                                    // happens.
                                                    final Activity activity = (Activity) context;
                                                    activity.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            // Restarts the screen with its own launch intent and
                                                            // finishes the current instance, so the list reloads
                                                            // from its source.
                                                            context.startActivity(activity.getIntent());
                                                            activity.finish();
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Runs whether or not the local cleanup above threw.
                                                progressDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            // Any exception inside the worker, including one from
                                            // MakePostRequest, leads to the same local fallback as
                                            // the "error" reply.
                                            e.printStackTrace();

                                            // If this fallback write throws, the thread returns
                                            // before posting the removal, so the row stays and the
                                            // dialog is not closed here.
                                            holder.db.open();

                                            try {
                                                holder.db.addcompleteddetails(acid, currentDateTimeString, remarks);
                                            } catch (Exception f) {
                                                f.printStackTrace();
                                                return;
                                            }

                                            (new Handler(Looper.getMainLooper())).post(new Runnable() {

                                                public void run() {
                                                    taskModels.remove(adapterPos);
                                                    notifyItemRemoved(adapterPos);
                                                    notifyItemRangeChanged(adapterPos, taskModels.size());
                                                    progressDialog.dismiss();
                                                }
                                            });

                                        }

                                    }
                                });
                                thread.start();


                            } catch (Exception e) {
                                // Covers failures while creating or starting the thread; the
                                // outcome is saved locally instead, on the calling thread.
                                e.printStackTrace();

                                holder.db.open();

                                try {
                                    holder.db.addcompleteddetails(acid, currentDateTimeString, remarks);
                                } catch (Exception f) {
                                    f.printStackTrace();
                                    return;
                                }

                                (new Handler(Looper.getMainLooper())).post(new Runnable() {

                                    public void run() {
                                        taskModels.remove(adapterPos);
                                        notifyItemRemoved(adapterPos);
                                        notifyItemRangeChanged(adapterPos, taskModels.size());
                                        progressDialog.dismiss();
                                    }
                                });

                            }
                        } catch (Exception e) {

                            // Outer fallback for failures while building the dialog or request; it
                            // uses the same local save, removal and dismissal as the other
                            // fallbacks.
                            holder.db.open();
                            try {
                                holder.db.addcompleteddetails(acid, currentDateTimeString, remarks);
                            } catch (Exception f) {
                                f.printStackTrace();
                                return;
                            }

                            (new Handler(Looper.getMainLooper())).post(new Runnable() {

                                public void run() {
                                    taskModels.remove(adapterPos);
                                    notifyItemRemoved(adapterPos);
                                    notifyItemRangeChanged(adapterPos, taskModels.size());
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                }

            }

        });

        // Submits the task as not completed; this mirrors the completed handler but uses the
        // reason field, flag "4" and addnotcompleteddetails for local storage.
        holder.submitnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int positions = holder.getAdapterPosition();
                final String acid = currentTaskModel.getId();
                final String reason = holder.reasonnc.getText().toString();
                final String currentDateTimeString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                // Offline path: the reason is saved locally without the non-empty check the online
                // path applies.
                if (!Utility.isConnected(v.getContext())) {
                    holder.db.open();
                    try {
                        holder.db.addnotcompleteddetails(acid, currentDateTimeString, reason);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returning here leaves the row in place and skips the "Saved For Later"
                        // toast.
                        return;
                    }
                    Toast.makeText(v.getContext(),"Saved For Later!!",LENGTH_SHORT).show();
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {

                        // Posted removal runs after the click handler returns;
                        // notifyItemRangeChanged rebinds the rows that moved up.
                        public void run() {
                            taskModels.remove(positions);
                            notifyItemRemoved(positions);
                            notifyItemRangeChanged(positions, taskModels.size());

                        }
                    });
                    // Opens the store again after the local save.
                    try {
                        holder.db.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Online submission requires a non-empty reason; otherwise nothing is sent or
                    // saved.
                    if (reason.isEmpty()) {
                        Toast.makeText(v.getContext(), "Please provide with  Reason!!", LENGTH_SHORT).show();

                    } else {
                        // Position captured once for every removal below, including those run on
                        // the worker thread.
                        final int adapterPos = holder.getAdapterPosition();
                        try {


                            progressDialog = new ProgressDialog(v.getContext());
                            progressDialog.setMessage("Submitting...");
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();

                            Intent intent = new Intent(v.getContext(), TaskcompletedService.class);

                            // "4" marks the task as not completed in the request string.
                            final String flag = "4";
                            // Same layout as the completed request. Example: task "17", user "5",
                            // time T and reason "closed" give "4!^!17!^!5!^!T!^!closed!~!".
                            final String values = flag + "!^!" + acid + "!^!" + id_id + "!^!" + currentDateTimeString + "!^!" + reason + "!~!";

                            try {
                                // The post runs off the main thread; list updates are posted back
                                // to the main looper.
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        try {

                                            answer = MakePostRequest(values,adapterPos);
                                            // An "error" reply makes the not-completed outcome go
                                            // to the local store for a later send.
                                            if (answer.equals("error")) {
                                                holder.db.open();
                                                try {
                                                    holder.db.addnotcompleteddetails(acid, currentDateTimeString, reason);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    progressDialog.dismiss();
                                                    return;
                                                }

                                                (new Handler(Looper.getMainLooper())).post(new Runnable() {

                                                    public void run() {
                                                        taskModels.remove(adapterPos);
                                                        notifyItemRemoved(adapterPos);
                                                        notifyItemRangeChanged(adapterPos, taskModels.size());
                                                        progressDialog.dismiss();
                                                    }
                                                });

                                            } else {
                                                (new Handler(Looper.getMainLooper())).post(new Runnable() {

                                                    // Success removes the row at once, then clears the
                                                    // task's local record.
                                                    public void run() {
                                                        taskModels.remove(adapterPos);
                                                        notifyItemRemoved(adapterPos);
                                                        notifyItemRangeChanged(adapterPos, taskModels.size());
                                                    }
                                                });
                                                try {
                                                    // Strips brackets and quotes so a reply like ["17"]
                                                    // becomes 17 before deleteid.
                                                    answer = answer.replace("[", "");
                                                    answer = answer.replace("]", "");
                                                    answer = answer.replace("\"", "");
                                                    holder.db.deleteid(answer);

                                                    // A fresh helper is opened so the pending count
                                                    // below is read through a newly opened store.
                                                    holder.db = new DBPendingTaskHelper(context);
                                                    holder.db.open();

                                                    // Stores the number of locally pending tasks as text
                                                    // in the shared counter.
                                                    Constants.Count_Pend = String.valueOf(holder.db.getallpendingtask().size());
                                                    final Activity activity = (Activity) context;
                                                    activity.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            // Relaunches the hosting Activity with its own
                                                            // intent and finishes the current instance to reload
                                                            // the list.
                                                            context.startActivity(activity.getIntent());
                                                            activity.finish();
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }


                                                progressDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            // Any exception in the worker falls back to saving the
                                            // reason locally; if that write also throws, the
                                            // thread returns without removing the row.
                                            e.printStackTrace();
                                            holder.db.open();
                                            try {
                                                holder.db.addnotcompleteddetails(acid, currentDateTimeString, reason);
                                            } catch (Exception f) {
                                                f.printStackTrace();
                                                return;
                                            }

                                            (new Handler(Looper.getMainLooper())).post(new Runnable() {

                                                public void run() {
                                                    taskModels.remove(adapterPos);
                                                    notifyItemRemoved(adapterPos);
                                                    notifyItemRangeChanged(adapterPos, taskModels.size());
                                                    progressDialog.dismiss();
                                                }
                                            });

                                        }

                                    }
                                });

                                thread.start();
                            } catch (Exception e) {
                                // Failure while creating or starting the thread; the reason is
                                // saved locally on the calling thread.
                                e.printStackTrace();
                                holder.db.open();
                                try {
                                    holder.db.addnotcompleteddetails(acid, currentDateTimeString, reason);
                                } catch (Exception f) {
                                    f.printStackTrace();
                                    return;
                                }

                                (new Handler(Looper.getMainLooper())).post(new Runnable() {

                                    public void run() {
                                        taskModels.remove(adapterPos);
                                        notifyItemRemoved(adapterPos);
                                        notifyItemRangeChanged(adapterPos, taskModels.size());
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        } catch (Exception e) {

                            // Outer fallback for failures while building the dialog or request,
                            // with the same local save and removal.
                            holder.db.open();
                            try {
                                holder.db.addnotcompleteddetails(acid, currentDateTimeString, reason);
                            } catch (Exception f) {
                                f.printStackTrace();
                                return;
                            }

                            (new Handler(Looper.getMainLooper())).post(new Runnable() {

                                public void run() {
                                    taskModels.remove(adapterPos);
                                    notifyItemRemoved(adapterPos);
                                    notifyItemRangeChanged(adapterPos, taskModels.size());
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                }

            }
        });

        // Tapping the not-completed area toggles the reason panel between VISIBLE and GONE.
        holder.nottcompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (holder.notcomltedrl.getVisibility() == View.VISIBLE) {
                    holder.notcomltedrl.setVisibility(View.GONE);


                } else {
                    holder.notcomltedrl.setVisibility(View.VISIBLE);


                }
            }
        });


    }

    /**
     * Posts the request string with the username and password fields of URL as UTF-8 form data,
     * parses the reply body as a JSON object and returns its "taskid_completed" value. A missing
     * or empty key, an unparsable body or a failed request returns the string "error", which the
     * callers treat as the signal to store the outcome locally.
     */
    private String MakePostRequest(String values, int position) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Url);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("str", values));
        nameValuePairs.add(new BasicNameValuePair("username", URL.Username));
        nameValuePairs.add(new BasicNameValuePair("password", URL.Password));

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            HttpResponse response = httpClient.execute(httpPost);

            // Read content
            HttpEntity httpEntity = response.getEntity();
            StatusLine httpResponseStatus = response.getStatusLine();
            // The whole body is read as a string before parsing; the status line is read, but only
            // the body decides the result.
            String s = EntityUtils.toString(httpEntity);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(s);
                // optString returns an empty string for a missing key, so a reply without
                // "taskid_completed" becomes "error" on the next check.
                res = jsonObject.optString("taskid_completed");
                if (res.isEmpty()) {
                    return "error";
                }
            } catch (Exception e) {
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
     * Asks the directions service for a route between two coordinate pairs in XML with metric
     * units, and returns the text of the last "text" element in the reply. When no such element
     * exists the result is " - ", and any request or parse failure returns an empty string.
     */
    private String getDistanceOnRoad(double latitude, double longitude,
                                     double prelatitude, double prelongitude) {
        String result_in_kms = "";
        String url = "http://maps.google.com/maps/api/directions/xml?origin="
                + latitude + "," + longitude + "&destination=" + prelatitude
                + "," + prelongitude + "&sensor=false&units=metric";
        String tag[] = {"text"};
        HttpResponse response = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(url);
            response = httpClient.execute(httpPost, localContext);
            InputStream is = response.getEntity().getContent();
            DocumentBuilder builder = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();
            Document doc = builder.parse(is);
            if (doc != null) {
                NodeList nl;
                ArrayList args = new ArrayList();
                for (String s : tag) {
                    nl = doc.getElementsByTagName(s);
                    if (nl.getLength() > 0) {
                        // With several "text" elements, the last one is used; for example, with
                        // three matches item(2) is taken.
                        Node node = nl.item(nl.getLength() - 1);
                        args.add(node.getTextContent());
                    } else {
                        args.add(" - ");
                    }
                }
                // Only the first tag's result is returned, because the tag array holds just
                // "text".
                result_in_kms = String.format("%s", args.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result_in_kms;
    }

    /**
     * Rounds half up to the given number of decimal places by scaling, rounding to a long and
     * scaling back. Example: round(3.14159, 2) uses factor 100, 314.159 rounds to 314, giving
     * 3.14. Negative places throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // For places above 18, 10 to that power exceeds the long range and the cast clamps the
        // factor to Long.MAX_VALUE.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    @Override
    public int getItemCount() {

        // Row count follows the shared list, which shrinks as tasks are submitted.
        return taskModels.size();
    }


    /**
     * Inner class, so each construction also writes the adapter's preference fields and id_id from
     * the adapter's context.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cname, contact, remarks, id, time, radius, destinationdistance, acctime;
        TextView workdetails, location, cr_date;
        Button submitcompleted, submitnc;
        LinearLayout completed, nottcompleted;
        RelativeLayout notcomltedrl,llsignature;
        EditText reasonnc, remarks_c;

       /**
        * Each holder gets its own local store helper; the submit handlers open it before writes
        * and the success path replaces it.
        */
       DBPendingTaskHelper db;

        String task_type;
        ImageView imagetype, priority;

        public MyViewHolder(View view) {
            super(view);
            cname = view.findViewById(R.id.name);
            destinationdistance = view.findViewById(R.id.destinationdistance);
            imagetype = view.findViewById(R.id.imagetype);
            // submitnc and submitcompleted are the buttons for the two reports; the other lookups
            // bind the row's text, input and panel views.
            submitnc = view.findViewById(R.id.submitmc);
            reasonnc = view.findViewById(R.id.inputreason);
            remarks_c = view.findViewById(R.id.inputremarks);
            notcomltedrl = view.findViewById(R.id.notcomltedrl);
            contact = view.findViewById(R.id.phone);
            remarks = view.findViewById(R.id.remarks);
            id = view.findViewById(R.id.id);
            time = view.findViewById(R.id.intime);
            cr_date= view.findViewById(R.id.cr_date);
            priority = view.findViewById(R.id.priority);
            workdetails = view.findViewById(R.id.work);
            location = view.findViewById(R.id.address);
            completed = view.findViewById(R.id.completed);
            nottcompleted = view.findViewById(R.id.notcomplete);
            llsignature= view.findViewById(R.id.comltedrl);
            submitcompleted = view.findViewById(R.id.submitcompleted);
            // Helper created from the row view's context rather than the adapter's stored context.
            db = new DBPendingTaskHelper(view.getContext());

            // Phone number read from the "mobile" preferences under key "mobile", "0" if missing.
            sharedPreferences = context.getSharedPreferences("mobile", Context.MODE_PRIVATE);
            mobile = sharedPreferences.getString("mobile", "0");
            namePref = context.getSharedPreferences("name", Context.MODE_PRIVATE);
            // Refreshes the user id placed in every request string; it defaults to an empty string
            // when no id is stored.
            id_id = namePref.getString("id", "");

        }
    }
}
