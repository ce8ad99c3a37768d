/*
 * Verifies a phone number with a four-digit one-time code and then opens TabMainGraph. onCreate
 * reads the number from the launching intent and the device id from the "ah_firebase" preferences,
 * then asks for SMS permission; once that is granted, a receiver copies broadcast SMS text into
 * the code field. A code is sent to the PIN_CHECK endpoint either when the field reaches four
 * characters or when the verify button is tapped, and both paths call makePostRequest on a new
 * thread, which hands the parsed JSON back to the UI thread. A one-minute countdown shows a resend
 * link if the field is still empty at the end, and that link posts the number to LOGIN_2 through
 * makePostRequest1. On an "Ok" reply the profile is saved to three preference files before the
 * screen closes.
 */
package com.norrerio.csc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The activity is its own click listener, but only btn_verify uses it; the resend link gets a
 * separate anonymous listener in onFinish.
 */
public class VerifyNumber extends AppCompatActivity implements View.OnClickListener {
    TextView time, send_otp;
    Button btn_verify;
    EditText editText_otp;
    String user_id = "2";
    SharedPreferences pref, savedmobile, codePref, namePref;
    ProgressDialog progressDialog;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * mobile comes from the launching intent and reg_id from preferences; every verify request
     * sends both of them.
     */
    String mobile, fullname, pass, reg_id, email;
    /**
     * code is written on the UI thread by the countdown tick and by onClick, and onClick's worker
     * thread reads it when it starts.
     */
    String code, address,pincode;
    /**
     * Stays null until SMS permission is granted, because only then is a receiver created and
     * registered.
     */
    BroadcastReceiver broadcastReceiver;
    String cityid = "6";
    String usr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_number);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(this);
        // Precondition: the starting intent must carry extras with a "mobile" string, otherwise
        // getExtras() or the later requests have nothing to work with.
        mobile = getIntent().getExtras().getString("mobile");
        editText_otp = findViewById(R.id.edit_code);
        time = findViewById(R.id.txt_time);
        send_otp = findViewById(R.id.send_otp);
        btn_verify = findViewById(R.id.btn_verify);
        btn_verify.setOnClickListener(this);
        pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Falls back to "" when no "regId" has been stored, and that value is sent as device_id.
        reg_id = pref.getString("regId", "");
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        editText_otp.addTextChangedListener(mTextEditorWatcher);
        // The answer comes back through onRequestPermissionsResult, which is where the SMS
        // receiver gets registered.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSION_REQUEST_CODE);
        // After one minute without an entered code, offer to resend the OTP
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes and leftover seconds are split out of the remaining time; for example
                // 45000 ms gives 0 minutes and 45 - 0 = 45 seconds, shown as "0: 45".
                time.setText("Ask for the code again in  " + String.format("%d: %d ", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + " seconds");
                // Each tick reads the field again; while it holds any text, the countdown label is
                // overwritten with "OTP Detected", and onFinish checks for that label.
                code = editText_otp.getText().toString();
                if (!code.isEmpty())
                {
                    time.setText("OTP Detected");
                }
            }

            public void onFinish() {
                // The resend link appears only if the last tick found the field empty; if a code
                // was there, the label stays and nothing is offered.
                if (!time.getText().equals("OTP Detected")) {
                    time.setVisibility(View.GONE);
                    send_otp.setVisibility(View.VISIBLE);
                    send_otp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressDialog.setMessage("Submitting..");
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            try {
                                // The request runs on its own thread because Android does not
                                // allow network calls on the main thread; the dialog stays open
                                // until the reply handler cancels it.
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        makePostRequest1(mobile);
                                    }

                                });

                                thread.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                }

        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The SMS receiver is registered only after that permission is granted.
            case PERMISSION_REQUEST_CODE: {
                // grantResults can be empty if the permission request was interrupted, and that
                // case is handled the same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Fill the OTP field from the broadcast SMS message
                    broadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Writing the trimmed text into the field triggers mTextEditorWatcher,
                            // so a four-character message is submitted without a tap.
                            String message = intent.getExtras().getString("message");
                            editText_otp.setText(message.trim() + "");
                        }
                    };
                    // Not exported, so only broadcasts sent from inside this app with the action
                    // "broadCastName" reach this receiver.
                    registerReceiver(broadcastReceiver, new IntentFilter("broadCastName"),
                            Context.RECEIVER_NOT_EXPORTED);

                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access Read Sms", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    // Submits the code automatically once four digits have been entered
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // The request is sent only at exactly four characters: typing "1","2","3","4" sends on
            // the fourth key, and a fifth character brings the length to 5, so nothing is sent.
            if (editText_otp.length() == 4) {
                progressDialog.setMessage("Submitting..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // Copied into a final local so the worker thread sends the text as it was at four
                // characters, trimmed before sending.
                final String code = editText_otp.getText().toString();
                try {
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            makePostRequest(code.trim(), mobile);
                        }
                    });
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the server to send another code by posting the number with the API credentials to
     * LOGIN_2. It runs on a worker thread and passes the reply to the UI thread.
     */
    private void makePostRequest1(final String mobile) {
        // Url Encoded POST parameters
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL.LOGIN_2);
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);

        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("username",URL.Username));
        params.add(new BasicNameValuePair("password",URL.Password));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            // The whole body is read here on the worker thread, so the UI thread only has to parse
            // a string.
            final String ss = convertStreamToString(entity.getContent());
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(ss);
                        String response = jsonObject.optString("response");

                        // Only this exact reply text counts as success; any other text is shown as
                        // a toast, including "" when the "response" key is missing, since
                        // optString then returns an empty string.
                        if (response.equals("OTP sent successfully on mobile")) {
                            progressDialog.cancel();
                            Toast.makeText(VerifyNumber.this, "Request Submitted",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT)
                                    .show();
                            progressDialog.cancel();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.cancel();
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            // As in makePostRequest: the resend failed, so close the dialog and say so.
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.cancel();
                    Toast.makeText(getApplicationContext(), "Error!! Try again Later.", Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    /**
     * Reads the stream line by line and puts "\n" after each line, so "a\r\nb" becomes "a\nb\n"
     * and an empty stream gives "". Bytes are decoded with the platform default charset. The
     * stream is closed in finally, and after a read error the text read so far is returned.
     */
    public static String convertStreamToString(InputStream is) {
        String line = "";
        StringBuilder total = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        try {
            while ((line = rd.readLine()) != null) {
                total.append(line + "\n");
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
        return total.toString();
    }


    @Override
    public void onClick(View v) {
        try {
            // Kept in the field instead of a local; the worker thread reads it when it starts.
            code = editText_otp.getText().toString();
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    makePostRequest(code.trim(), mobile);
                }

            });
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the code by posting credentials, code, mobile and device_id to PIN_CHECK. The reply's
     * "response" string picks one of five outcomes, and every outcome closes the progress dialog.
     */
    private void makePostRequest(final String code, final String mobile) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URL.PIN_CHECK);
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);

        params.add(new BasicNameValuePair("username",URL.Username));
        params.add(new BasicNameValuePair("password",URL.Password));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("device_id", reg_id));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            final String ss = convertStreamToString(entity.getContent());
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(ss);
                        String response = jsonObject.optString("response");

                        // The comparisons are exact and case-sensitive; any text that none of them
                        // matches is shown to the user unchanged.
                        if (response.equals("Failed")) {
                            progressDialog.cancel();
                            Toast.makeText(getApplicationContext(), "OTP did not match", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        else if (response.equals("Ok")) {
                            progressDialog.cancel();
                            // On "Ok" the reply must contain a "data" object; without one, the
                            // read on the next line throws, and the catch below only closes the
                            // dialog.
                            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                            fullname = jsonObject1.optString("name");
                            email = jsonObject1.optString("email");
                            jsonObject1.optString("gender");
                            String img = jsonObject1.optString("photo");
                          String  user_id = jsonObject1.optString("id");

                            // The profile is split across three preference files: "mobile" holds
                            // the number, "code" holds the code, and "name" holds the name, photo
                            // and id.
                            savedmobile = getSharedPreferences("mobile", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = savedmobile.edit();
                            editor.putString("mobile", mobile);
                            editor.apply();

                            codePref = getSharedPreferences("code", Context.MODE_PRIVATE);
                            SharedPreferences.Editor codeEditor = codePref.edit();
                            codeEditor.putString("code", code);
                            // commit writes to disk before returning, unlike apply above, so these
                            // values are saved before the next screen starts.
                            codeEditor.commit(); // commit changes

                            namePref = getSharedPreferences("name", Context.MODE_PRIVATE);
                            SharedPreferences.Editor nameEditor = namePref.edit();
                            nameEditor.putString("name", fullname);
                            nameEditor.putString("img", img);
                            nameEditor.putString("id", user_id);
                            nameEditor.commit(); // commit changes
                            // finish() removes this screen, so pressing Back from TabMainGraph
                            // does not return to code entry.
                            startActivity(new Intent(getApplicationContext(), TabMainGraph.class));
                            finish();
                        } else if (response.equals("mobile already registered")) {
                            progressDialog.cancel();
                            Toast.makeText(getApplicationContext(), "This Mobile Number is Already Registered.", Toast.LENGTH_SHORT).show();
                        }else if (response.equals("username already registered")) {
                            progressDialog.cancel();
                            Toast.makeText(getApplicationContext(), "This UserName is Already Registered.", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            progressDialog.cancel();
                            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT)
                                    .show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.cancel();
                    }

                }

            });
        } catch (Exception e) {
            // A network or stream failure is logged on the worker thread, and the dialog and toast
            // are then handled on the UI thread, which is the only thread allowed to touch them.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.cancel();
                    Toast.makeText(getApplicationContext(), "Error!! Try again Later.", Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }


}
