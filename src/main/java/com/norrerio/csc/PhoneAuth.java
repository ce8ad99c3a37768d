/*
 * Verifies the VLE's phone by OTP before sending a daily report that names that VLE. onCreate
 * reads the report fields from the intent extras and the user's own mobile and id from
 * preferences. sendCode then asks the server to text a code to vle_number, and after one minute a
 * timer offers a resend link. A fourth typed character triggers onClick, which checks the code on
 * a worker thread; on "Ok", a second worker thread posts the report built by getRequestData. Every
 * network call runs off the main thread and returns its body through runOnUiThread, where the
 * dialog is cancelled and the result shown.
 */
package com.norrerio.csc;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CSC path of DailyReporting. Sends an OTP to the VLE number in the "mobile" extra, checks
 * the four digits typed, and then posts the report carried in the other extras.
 */
public class PhoneAuth extends AppCompatActivity implements View.OnClickListener {
    TextView time, send_otp;
    Button btn_verify;
    EditText editText_otp;
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences, namePref;
    /**
     * These fields are set once in onCreate and read later by getRequestData on a worker thread.
     * Any extra that was not put stays null.
     */
    String vle_number, id, mobile, report_type, st_date, st_start_time, st_end_time, st_csc_id,
            st_office_address, work_details, work_done, meeting_type, latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_number);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(this);
        // Touches outside the dialog cannot cancel it; it stays up until a response handler
        // cancels it.
        progressDialog.setCanceledOnTouchOutside(false);

        // The extras DailyReporting puts; "report_time" holds its report_type.
        Bundle extras = getIntent().getExtras();
        // vle_number is both where the OTP is sent and what the code is checked against. The
        // report's own mobile field comes from preferences below.
        vle_number = extras.getString("mobile");
        report_type = extras.getString("report_time");
        st_date = extras.getString("date");
        st_start_time = extras.getString("s_time");
        st_end_time = extras.getString("e_time");
        st_csc_id = extras.getString("csc_id");
        st_office_address = extras.getString("address");
        work_details = extras.getString("work_details");
        work_done = extras.getString("work_done");
        meeting_type = extras.getString("m_type");
        latitude = extras.getString("lat");
        longitude = extras.getString("lng");

        // The report goes out under the user's own mobile and id, as DailyReporting sends it.
        sharedPreferences = getSharedPreferences("mobile", MODE_PRIVATE);
        // When the preferences were never written, the defaults are mobile "0" and id "". Both are
        // sent exactly as read.
        mobile = sharedPreferences.getString("mobile", "0");
        namePref = getSharedPreferences("name", MODE_PRIVATE);
        id = namePref.getString("id", "");

        editText_otp = findViewById(R.id.edit_code);
        time = findViewById(R.id.txt_time);
        send_otp = findViewById(R.id.send_otp);
        btn_verify = findViewById(R.id.btn_verify);
        btn_verify.setOnClickListener(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        editText_otp.addTextChangedListener(mTextEditorWatcher);

        // The first code is requested at once, and the timer starts counting whether or not that
        // request succeeds.
        sendCode();
        // After one minute, offer to send the code again
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // toSeconds drops the fraction, e.g. 59,400 ms left shows as 59 seconds.
                time.setText("Ask for the code again in  " + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + " seconds");
            }

            public void onFinish() {
                time.setVisibility(View.GONE);
                // Once shown, the resend link stays visible and works on every tap. Each tap calls
                // sendCode again without restarting the timer.
                send_otp.setVisibility(View.VISIBLE);
                send_otp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCode();
                    }
                });
            }
        }.start();
    }

    /**
     * The dialog is shown on the main thread, and the request runs on a new thread because network
     * calls are not allowed on the main thread.
     */
    private void sendCode() {
        progressDialog.setMessage("Submitting..");
        progressDialog.show();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The number is passed as a parameter, and here it is always vle_number.
                makePostRequest1(vle_number);
            }
        });
        thread.start();
    }

    // Checks the code once four digits have been entered
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The field's length is checked after every change, so deleting from five characters
            // back to four also triggers a check. Each check starts its own request thread.
            if (editText_otp.length() == 4) {
                // The btn_verify tap reaches the same onClick directly with whatever has been
                // typed, whatever its length.
                onClick(btn_verify);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        progressDialog.setMessage("Submitting..");
        progressDialog.show();
        // Trimmed so stray spaces are not sent. The value is captured before the thread starts, so
        // later edits do not change what this request sends.
        final String code = editText_otp.getText().toString().trim();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                makePostRequest(code, vle_number);
            }
        });
        thread.start();
    }

    /**
     * Asks LOGIN_2 to send an OTP to the VLE number. Runs on a worker thread.
     */
    private void makePostRequest1(final String mobile) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("username", URL.Username));
        params.add(new BasicNameValuePair("password", URL.Password));
        final String ss = post(URL.LOGIN_2, params);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Cancelled before parsing, so the dialog closes even when the body is not
                    // JSON, such as the "" that post returns on failure.
                    progressDialog.cancel();
                    String response = new JSONObject(ss).optString("response");
                    // Success is recognised only by this exact text. Any other text, including an
                    // empty response field, is shown as a toast.
                    if (response.equals("OTP sent successfully on mobile")) {
                        Toast.makeText(PhoneAuth.this, "Request Submitted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error!! Try again Later.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks the code against PIN_CHECK for the VLE number; a match posts the report.
     */
    private void makePostRequest(final String code, final String mobile) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(4);
        params.add(new BasicNameValuePair("username", URL.Username));
        params.add(new BasicNameValuePair("password", URL.Password));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("mobile", mobile));
        final String ss = post(URL.PIN_CHECK, params);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Three outcomes: "Failed" means a wrong code, "Ok" moves on to the report,
                    // and any other text is shown as it stands.
                    String response = new JSONObject(ss).optString("response");
                    if (response.equals("Failed")) {
                        progressDialog.cancel();
                        Toast.makeText(getApplicationContext(), "OTP did not match", Toast.LENGTH_SHORT).show();
                    } else if (response.equals("Ok")) {
                        // The dialog stays up through the report request, and makePostRequest2
                        // cancels it when its answer arrives. The report post needs a thread of
                        // its own because this runnable runs on the main thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                makePostRequest2();
                            }
                        });
                        thread.start();
                    } else {
                        progressDialog.cancel();
                        Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This catch covers a body that is not JSON, such as the "" that post returns
                    // on a failed request.
                    progressDialog.cancel();
                    Toast.makeText(getApplicationContext(), "Error!! Try again Later.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds {"data": {...}} as DailyReporting.getRequestData does; null values leave their key
     * out.
     */
    public String getRequestData() {
        JSONObject json = new JSONObject();
        try {
            JSONObject MainData = new JSONObject();
            MainData.put("mobile", mobile);
            MainData.put("id", id);
            MainData.put("latitude", latitude);
            MainData.put("longitude", longitude);
            MainData.put("report_type", report_type);
            MainData.put("date", st_date);
            MainData.put("start_time", st_start_time);
            MainData.put("end_time", st_end_time);
            MainData.put("work_details", work_details);
            MainData.put("csc_id", st_csc_id);
            // vle_number is the OTP-verified number, while mobile and id above identify the
            // signed-in user.
            MainData.put("vle_number", vle_number);
            MainData.put("office_address", st_office_address);
            MainData.put("meeting_type", meeting_type);
            MainData.put("work_done", work_done);
            // The whole report is nested under "data" so it can travel as one JSON string in a
            // single form field.
            json.put("data", MainData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Posts the report to DailyReport; "Ok" shows the success dialog, which closes this screen.
     */
    private void makePostRequest2() {
        ArrayList<NameValuePair> namevel = new ArrayList<NameValuePair>(3);
        // The JSON text goes out as the single "data" form field, beside the credentials.
        namevel.add(new BasicNameValuePair("data", getRequestData()));
        namevel.add(new BasicNameValuePair("username", URL.Username));
        namevel.add(new BasicNameValuePair("password", URL.Password));
        final String ss = post(URL.DailyReport, namevel);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Cancelled before parsing, so the dialog closes on every outcome, including a
                    // failed request.
                    progressDialog.cancel();
                    String response = new JSONObject(ss).optString("response");
                    if (response.equals("Ok")) {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(PhoneAuth.this, SweetAlertDialog.SUCCESS_TYPE);
                        sweetAlertDialog.setTitleText("Success");
                        sweetAlertDialog.setContentText("Data Sent Successfully!!");
                        sweetAlertDialog.setConfirmText("OK");
                        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // The screen closes only after the user confirms. On any other
                                // response it stays open, and editing the code back to four
                                // characters checks it and posts the report again.
                                finish();
                            }
                        });
                        sweetAlertDialog.show();
                    } else {
                        Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error!! Try again Later.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the form and returns the body, or "" when the request fails (which then reads as
     * not JSON and shows the error toast).
     */
    private String post(String url, ArrayList<NameValuePair> params) {
        // Every failure becomes "", so callers cannot tell a network error from an empty body;
        // both fail JSON parsing.
        try {
            return SimpleHttpClient.executeHttpPost(url, params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
