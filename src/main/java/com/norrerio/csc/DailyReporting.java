/*
 * Collects one daily work report and sends it on. The work-type spinner decides which fields show
 * and what the submit button says. A tap on submit runs onClick, which reads the form, blanks the
 * fields that don't belong to the chosen work type, and checks them in a fixed order. CSC reports
 * go on to PhoneAuth as intent extras. Every other report is posted from a background thread by
 * makePostRequest1, which builds its body with getRequestData and then shows the server's answer
 * on the UI thread. The location is read once, five seconds after the screen opens.
 */
package com.norrerio.csc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen is both the form and the submit-button click listener, so onClick here handles only
 * the submit button. The other views get their own anonymous listeners.
 */
public class DailyReporting extends AppCompatActivity implements View.OnClickListener {

    Calendar c;
    /**
     * Preferences file "mobile", read once in onCreate for the user's mobile number.
     */
    SharedPreferences sharedPreferences;
    EditText date, start_time, end_time, ed_workdone, ed_csc_id, ed_office, ed_vle;
    /**
     * Preferences file "name", read once in onCreate for the user's id.
     */
    SharedPreferences namePref;
    /**
     * Report values shared by onClick, which fills them, and by getRequestData and the PhoneAuth
     * intent, which read them. The background send reads these fields after onClick has returned,
     * so they hold the values from the last tap.
     */
    String id, mobile, report_type, st_date, st_start_time, st_end_time, work_done, work_details, st_csc_id,
            st_vle_number, st_office_address, meeting_type;
    /**
     * These stay 0.0 until the delayed read in onCreate finds a fix. A report submitted within the
     * first 5 seconds, or without a fix, carries 0.0 for both.
     */
    Double latitude = 0.0, longitude = 0.0;
    /**
     * Declaration checkbox. It must be ticked before any report leaves the screen.
     */
    CheckBox checkBox;
    LinearLayout ll_date, ll_time, ll_meeting;
    ProgressDialog progressDialog;
    Button submit;
    Spinner sp_work, sp_meeting;
    TextView txt_time, txt_csc, txt_office, txt_vle, txt_date;
    GPSTracker gpsTracker;
    // time
    private int hour;
    private int minute;
    /**
     * Ids passed to showDialog so that onCreateDialog knows whether to build the start-time dialog
     * or the end-time dialog.
     */
    static final int TIME_DIALOG_ID = 1111;
    static final int TIME_DIALOG_ID1 = 1112;
    /**
     * Set by the date picker to midnight of the picked day.
     */
    Calendar dateSelected = Calendar.getInstance();

    /**
     * Today's date, filled by setDateTimeField and used as the date picker's starting value.
     */
    private int mYear, mMonth, mDay;
    private DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_reporting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Keeps the soft keyboard closed when the form first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Shown while a report is being posted. Both result paths in makePostRequest1 cancel it,
        // and a touch outside can't close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Submitting...");
        progressDialog.setCanceledOnTouchOutside(false);

        sharedPreferences = getSharedPreferences("mobile", MODE_PRIVATE);
        // Defaults to "0" when no mobile number is stored. The id below defaults to an empty
        // string. Both go into every posted report.
        mobile = sharedPreferences.getString("mobile", "0");
        System.out.println("--mob new tasks" + mobile);

        namePref = getSharedPreferences("name", MODE_PRIVATE);
        id = namePref.getString("id", "");
        System.out.println("--id in newtask-" + id);

        ImageView image = findViewById(R.id.back);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gpsTracker = new GPSTracker(this);
        // The Handler is created on the main thread, so the delayed read runs there. Because
        // onClick also runs on that thread, the two can't overlap.
        Handler mHandler = new Handler();

        // read the location once the tracker has had time to get a fix
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // Without a fix the tracker holds null, and toString() on it would end the send.
                    if (gpsTracker.latitude != null) {
                        latitude = gpsTracker.latitude;
                        longitude = gpsTracker.longitude;
                    }
                    System.out.println("-- lat long in okk again main--" + latitude + "--" + longitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);

        checkBox = findViewById(R.id.checkbox);

        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);

        sp_work = findViewById(R.id.sp_work);
        sp_meeting = findViewById(R.id.sp_meeting);

        txt_date = findViewById(R.id.txt_date);
        txt_time = findViewById(R.id.txt_time);
        txt_csc = findViewById(R.id.txt_csc);
        txt_office = findViewById(R.id.txt_office);
        txt_vle = findViewById(R.id.txt_vle);

        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        ed_workdone = findViewById(R.id.ed_workdone);
        ed_csc_id = findViewById(R.id.ed_csc_id);
        ed_office = findViewById(R.id.ed_office);
        ed_vle = findViewById(R.id.ed_vle);

        ll_date = findViewById(R.id.ll_date);
        ll_time = findViewById(R.id.ll_time);
        ll_meeting = findViewById(R.id.ll_meeting);

        date = findViewById(R.id.date);

        c = Calendar.getInstance();

        sp_work.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The branch is chosen by the item's exact text. Any other text leaves visibility
                // and the button label as they were. Each branch blanks the cached CSC, VLE and
                // office values, although onClick reads them again anyway.
                work_details = parent.getItemAtPosition(position).toString();

                if (work_details.equals("CSC")) {
                    ed_csc_id.setVisibility(View.VISIBLE);
                    txt_csc.setVisibility(View.VISIBLE);
                    txt_vle.setVisibility(View.VISIBLE);
                    ed_vle.setVisibility(View.VISIBLE);

                    txt_office.setVisibility(View.GONE);
                    ed_office.setVisibility(View.GONE);
                    ll_meeting.setVisibility(View.GONE);

                    st_csc_id = "";
                    st_vle_number = "";
                    st_office_address = "";

                    // CSC reports are not posted from this screen. The tap hands them to
                    // PhoneAuth, hence "Continue" rather than "Submit".
                    submit.setText("Continue");
                } else if (work_details.equals("Office Work")) {
                    ed_csc_id.setVisibility(View.GONE);
                    txt_csc.setVisibility(View.GONE);
                    txt_vle.setVisibility(View.GONE);
                    ed_vle.setVisibility(View.GONE);

                    txt_office.setVisibility(View.VISIBLE);
                    ed_office.setVisibility(View.VISIBLE);
                    ll_meeting.setVisibility(View.GONE);

                    st_csc_id = "";
                    st_vle_number = "";
                    st_office_address = "";

                    submit.setText("Submit");
                } else if (work_details.equals("Training/ Meeting")) {
                    ed_csc_id.setVisibility(View.GONE);
                    txt_csc.setVisibility(View.GONE);
                    txt_vle.setVisibility(View.GONE);
                    ed_vle.setVisibility(View.GONE);

                    txt_office.setVisibility(View.GONE);
                    ed_office.setVisibility(View.GONE);
                    ll_meeting.setVisibility(View.VISIBLE);

                    st_csc_id = "";
                    st_vle_number = "";
                    st_office_address = "";

                    submit.setText("Submit");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_meeting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only cached here. onClick overwrites meeting_type on every tap, reading
                // sp_meeting directly for Training/ Meeting.
                meeting_type = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        start_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // showDialog calls onCreateDialog the first time each id is used and reuses that
                // dialog after that.
                showDialog(TIME_DIALOG_ID);
            }
        });

        end_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(TIME_DIALOG_ID1);
            }
        });

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the 12-hour time picker for the start or end field, opened at the shared hour and
        // minute.
        switch (id) {
            case TIME_DIALOG_ID:
                return new TimePickerDialog(this, timePickerListener, hour, minute,
                        false);
            case TIME_DIALOG_ID1:
                return new TimePickerDialog(this, timePickerListener1, hour, minute,
                        false);

        }
        // Ids other than the two time dialogs produce no dialog.
        return null;
    }

    /**
     * Pads a number to two digits. For example, 7 gives "07", while 12 stays "12".
     */
    private static String utilTime(int value) {

        if (value < 10)
            return "0" + String.valueOf(value);
        else
            return String.valueOf(value);
    }

    // Time
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour,
                              int selectedMinute) {
            // Storing the pick in the shared fields means a dialog built later starts at this
            // time.
            hour = selectedHour;
            minute = selectedMinute;

            // set selected time into textview
            updateTime(hour, minute);
        }
    };

    private TimePickerDialog.OnTimeSetListener timePickerListener1 = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour,
                              int selectedMinute) {
            hour = selectedHour;
            minute = selectedMinute;

            // set selected time into textview
            updateTime1(hour, minute);
        }
    };

    /**
     * Converts a 24-hour time into 12-hour text for the start field. 0 becomes 12 AM, 12 stays 12
     * PM, and 13 becomes 1 PM. Minutes are padded but hours are not, so 9:05 shows as "9:05 AM"
     * and 23:40 as "11:40 PM".
     */
    private void updateTime(int hours, int mins) {
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();

        start_time.setText(aTime);
    }

    /**
     * Same conversion as updateTime, written to the end-time field instead. For example, 0:15
     * shows as "12:15 AM".
     */
    private void updateTime1(int hours, int mins) {
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();

        end_time.setText(aTime);
    }

    /**
     * Opens a date picker that starts on today. Its earliest date is this moment minus one day and
     * its latest is now, so only yesterday and today can be picked.
     */
    private void setDateTimeField() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        final Calendar c1 = (Calendar) c.clone();
        int hour24hrs = c.get(Calendar.HOUR_OF_DAY);
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // monthOfYear counts from 0, so one is added for display. A pick of day 5, month
                // index 0 shows as "5-1-" followed by the year.
                dateSelected.set(year, monthOfYear, dayOfMonth, 0, 0);
                date.setText(dayOfMonth + ("-") + (monthOfYear + 1) + ("-") + year);

            }
        }, mYear, mMonth, mDay);
        // only yesterday and today can be picked
        c1.add(Calendar.DAY_OF_MONTH, -1);
        datePickerDialog.getDatePicker().setMinDate(c1.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Collects the form for the chosen work type, validates it, and then either forwards a CSC
        // report or posts the others.
        work_done = ed_workdone.getText().toString();

        // The date is read from the form only for "Post Facto" reports; for any other report type
        // it keeps whatever value the field already holds, which may be null. The start and end
        // times are shown on every form, so they are read for every report.
        if ("Post Facto".equals(report_type)) {
            st_date = date.getText().toString();
        }
        st_start_time = start_time.getText().toString();
        st_end_time = end_time.getText().toString();

        // The three ifs run in sequence, and later ones overwrite what earlier ones set. For
        // "CSC", the first block reads the CSC id and VLE number, and the second block's else
        // blanks the office and meeting fields. For "Office Work", the first block blanks
        // everything and the second reads the office address. For "Training/ Meeting", the first
        // two blocks blank everything and the third reads the meeting type. In every case only the
        // chosen type's fields stay filled. All of this relies on work_details having been set by
        // sp_work's listener.
        if (work_details.equals("CSC")) {
            st_csc_id = ed_csc_id.getText().toString();
            st_vle_number = ed_vle.getText().toString();
            meeting_type = "";
        } else {
            st_csc_id = "";
            st_vle_number = "";
            st_office_address = "";
            meeting_type = "";
        }

        if (work_details.equals("Office Work")) {
            st_office_address = ed_office.getText().toString();
            st_csc_id = "";
            st_vle_number = "";
            meeting_type = "";
        } else {
            st_office_address = "";
            meeting_type = "";
        }

        if (work_details.equals("Training/ Meeting")) {
            meeting_type = sp_meeting.getSelectedItem().toString();
            st_office_address = "";
            st_csc_id = "";
            st_vle_number = "";
        }

        System.out.println("--report type-" + report_type);
        System.out.println("--date-" + st_date);
        System.out.println("--s time-" + st_start_time);
        System.out.println("--e time-" + st_end_time);
        System.out.println("--csc id--" + st_csc_id);
        System.out.println("--vle n--" + st_vle_number);
        System.out.println("--adress--" + st_office_address);
        System.out.println("--workde--" + work_details);
        System.out.println("--meetingtype--" + meeting_type);

        // The first failing check shows its toast and stops the submit, so only one message shows
        // per tap. The date and time checks apply only to "Post Facto" reports. A VLE number needs
        // at least ten characters, so a nine-digit entry is rejected. The declaration checkbox is
        // checked last.
        if ("Post Facto".equals(report_type) && st_date.isEmpty())
            Toast.makeText(getApplicationContext(), "Please Select Date", Toast.LENGTH_SHORT).show();
        else if ("Post Facto".equals(report_type) && st_start_time.isEmpty())
            Toast.makeText(getApplicationContext(), "Please Select Start Time", Toast.LENGTH_SHORT).show();
        else if ("Post Facto".equals(report_type) && st_end_time.isEmpty())
            Toast.makeText(getApplicationContext(), "Please Select End Time", Toast.LENGTH_SHORT).show();
        else if (work_details.equals("CSC") && st_csc_id.isEmpty())
            Toast.makeText(getApplicationContext(), "Please Enter CSC ID", Toast.LENGTH_SHORT).show();
        else if (work_details.equals("CSC") && st_vle_number.isEmpty())
            Toast.makeText(getApplicationContext(), "Please Enter VLE Mobile number", Toast.LENGTH_SHORT).show();
        else if (work_details.equals("CSC") && st_vle_number.length() < 10)
            Toast.makeText(getApplicationContext(), "Please Enter Correct VLE Mobile number", Toast.LENGTH_SHORT).show();
        else if (work_details.equals("Office Work") && st_office_address.isEmpty())
            Toast.makeText(getApplicationContext(), "Please Enter Office Address", Toast.LENGTH_SHORT).show();
        else if (work_done.isEmpty())
            Toast.makeText(getApplicationContext(), "Please Enter Work Details", Toast.LENGTH_SHORT).show();
        else if (!checkBox.isChecked())
            Toast.makeText(getApplicationContext(), "Accept the declaration", Toast.LENGTH_SHORT).show();
        else {
            // CSC reports go to PhoneAuth with the VLE number as "mobile" and every other report
            // value as extras. Note that the report type travels under the key "report_time".
            // Latitude and longitude are sent as text, for example "0.0" when no fix was read.
            if (work_details.equals("CSC")) {

                Intent intent = new Intent(this, PhoneAuth.class);
                intent.putExtra("mobile", st_vle_number);
                intent.putExtra("report_time", report_type);
                intent.putExtra("date", st_date);
                intent.putExtra("s_time", st_start_time);
                intent.putExtra("e_time", st_end_time);
                intent.putExtra("csc_id", st_csc_id);
                intent.putExtra("address", st_office_address);
                intent.putExtra("work_details", work_details);
                intent.putExtra("work_done", work_done);
                intent.putExtra("m_type", meeting_type);
                intent.putExtra("lat", latitude.toString());
                intent.putExtra("lng", longitude.toString());
                startActivity(intent);

            } else {

                // A report is posted only when Utility.isConnected reports true. The request runs
                // on a new thread because Android doesn't allow network calls on the main thread.
                // The progress dialog is shown first, and makePostRequest1 closes it.
                if (Utility.isConnected(getApplicationContext())) {
                    progressDialog.show();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            makePostRequest1();
                        }
                    });
                    thread.start();
                } else
                    Toast.makeText(getApplicationContext(), "No internet, Try later", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Nests every report value under a single "data" key, for example
     * {"data":{"mobile":"…","id":"…","latitude":"0.0",…}}. With org.json, putting a null value
     * removes that key, so a report whose date was never read is sent without "date" at all.
     */
    public String getRequestData() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            JSONObject MainData = new JSONObject();
            MainData.put("mobile", mobile);
            MainData.put("id", id);

            MainData.put("latitude", latitude.toString());
            MainData.put("longitude", longitude.toString());
            MainData.put("report_type", report_type);
            MainData.put("date", st_date);
            MainData.put("start_time", st_start_time);
            MainData.put("end_time", st_end_time);
            MainData.put("work_details", work_details);
            MainData.put("csc_id", st_csc_id);
            MainData.put("vle_number", st_vle_number);
            MainData.put("office_address", st_office_address);
            MainData.put("meeting_type", meeting_type);
            MainData.put("work_done", work_done);

            json.put("data", MainData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Runs on the background thread started by onClick. It posts a URL-encoded form with three
     * fields: "data", which holds the JSON from getRequestData, plus "username" and "password". It
     * reads the whole reply body before handing the result to the UI thread.
     */
    private void makePostRequest1() {
        HttpClient httpclient1 = new DefaultHttpClient();
        // specify the URL you want to post to
        HttpPost httppost1 = new HttpPost(URL.DailyReport);
        // create a list to store HTTP variables and their values
        List<NameValuePair> namevel = new ArrayList<NameValuePair>(2);

        namevel.add(new BasicNameValuePair("data", getRequestData()));
        namevel.add(new BasicNameValuePair("username", "YOUR_API_USERNAME"));
        namevel.add(new BasicNameValuePair("password", "YOUR_API_PASSWORD"));

        try {
            // add your data
            httppost1.setEntity(new UrlEncodedFormEntity(namevel));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // execute HTTP post request
        HttpResponse response = null;
        try {
            response = httpclient1.execute(httppost1);

            // The reply body is read fully here, before the connection manager is shut down in
            // finally.
            InputStream inputStream = response.getEntity().getContent();

            final String ss = convertStreamToString(inputStream);

            System.out.println("--ss-----" + ss);

            // Dialogs and toasts must be touched on the UI thread, so both the result handling and
            // the error handling are posted there.
            runOnUiThread(new Runnable() {
                public void run() {

                    try {

                        // The progress dialog is cancelled before parsing, so a reply that isn't
                        // valid JSON still leaves the screen usable.
                        progressDialog.cancel();

                        JSONObject object = new JSONObject(ss);
                        // optString returns an empty string when the reply has no "response" key.
                        // That empty text then shows as a blank toast in the else branch.
                        String response = object.optString("response");

                        // Only the exact text "Ok" counts as success. Any other value, such as an
                        // error message from the server, is shown as-is in a toast.
                        if (response.equals("Ok")) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DailyReporting.this, SweetAlertDialog.SUCCESS_TYPE);
                            sweetAlertDialog.setTitleText("Success");
                            sweetAlertDialog.setContentText("Data Sent Successfully!!");
                            sweetAlertDialog.setConfirmText("OK");
                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    // Confirming the success dialog closes the dialog and then
                                    // this screen.
                                    finish();
                                }
                            });
                            sweetAlertDialog.show();
                        } else {
                            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {

                        // Parse errors are only printed. The progress dialog was already cancelled
                        // above.
                        e.printStackTrace();

                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            // The request failed: close the dialog and say so, so the report can be sent again.
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.cancel();
                    Toast.makeText(getApplicationContext(), "Connection Error, Try later", Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Runs whether or not the request succeeded, so the client's connections are released
            // on every path.
            httpclient1.getConnectionManager().shutdown();
        }

    }

    /**
     * Reads the stream line by line in the platform default charset and adds "\n" after each line.
     * A one-line reply such as {"response":"Ok"} therefore comes back with a trailing newline,
     * which the JSON parser accepts. The stream is closed in finally even if reading fails.
     * Whatever was read before an error is still returned.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
