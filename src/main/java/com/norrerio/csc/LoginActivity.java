package com.norrerio.csc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asks for the mobile number and requests an OTP for it. When the server has sent the code,
 * VerifyNumber opens with the number in the "mobile" extra.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    EditText edit_mobile;
    Button btn_login;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(this);
        edit_mobile = findViewById(R.id.edit_mobile);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        progressDialog.setMessage("Submitting..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        final String mobile = edit_mobile.getText().toString().trim();
        // Network calls run on a worker thread; the answer comes back through runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                makePostRequest(mobile);
            }
        });
        thread.start();
    }

    /**
     * Asks LOGIN_2 to send an OTP to the given number. Runs on a worker thread.
     */
    private void makePostRequest(final String mobile) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("username", URL.Username));
        params.add(new BasicNameValuePair("password", URL.Password));
        try {
            final String ss = SimpleHttpClient.executeHttpPost(URL.LOGIN_2, params);
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        progressDialog.cancel();
                        JSONObject jsonObject = new JSONObject(ss);
                        String response = jsonObject.optString("response");

                        // Success is recognised only by this exact server text. Any other response
                        // is shown to the user as it stands.
                        if (response.equals("OTP sent successfully on mobile")) {
                            Intent intent = new Intent(LoginActivity.this, VerifyNumber.class);
                            intent.putExtra("mobile", mobile);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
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
