/*
 * Walks through the OTP login. LoginActivity sends the seeded mobile number, VerifyNumber takes
 * the code, and a match stores the mobile, the id and the name in preferences and then opens
 * TabMainGraph. openVerify drives the first screen and returns a VerifyNumber built from the
 * intent LoginActivity started, so every test begins at code entry. The tests cover a typed code,
 * a code read from an incoming SMS broadcast, a wrong code followed by the resend link that
 * appears after sixty seconds, and a resend while the server is down.
 */
package com.norrerio.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Log in by mobile number and OTP, LoginActivity to VerifyNumber to the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so lastOtp returns the code sent during this test.
        server = TestServer.fresh();
    }

    /** Asks for a code for the seeded employee's number on LoginActivity and opens the VerifyNumber it starts. */
    private VerifyNumber openVerify() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_mobile)).setText(TestServer.MOBILE);
        login.findViewById(R.id.btn_login).performClick();
        // LoginActivity finishes itself once the server answers, so waiting on isFinishing waits
        // for the code request.
        TestServer.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VerifyNumber.class.getName(), next.getComponent().getClassName());
        // Building VerifyNumber from the same intent passes on whatever extras LoginActivity put
        // into it.
        return Robolectric.buildActivity(VerifyNumber.class, next).setup().get();
    }

    /**
     * Shared by both successful paths: the mobile number, the employee id and the name land in two
     * separate preference files, and TabMainGraph is the next screen.
     */
    private void assertLoggedInAndOnTheMainTabs(Activity verify) {
        assertEquals(TestServer.MOBILE, app.getSharedPreferences("mobile", Context.MODE_PRIVATE).getString("mobile", ""));
        SharedPreferences name = app.getSharedPreferences("name", Context.MODE_PRIVATE);
        assertEquals(TestServer.ID, name.getString("id", ""));
        assertEquals("Ravi Kumar", name.getString("name", ""));
        assertEquals(TabMainGraph.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCodeSentToTheNumberLogsInAndOpensTheMainTabs() throws Exception {
        VerifyNumber verify = openVerify();
        // four digits submit without a tap
        ((EditText) verify.findViewById(R.id.edit_code)).setText(server.lastOtp(TestServer.MOBILE));
        // No button is pressed, so a finishing screen here shows that entering the code alone
        // submitted it.
        TestServer.waitFor(verify::isFinishing);
        assertLoggedInAndOnTheMainTabs(verify);
    }

    @Test
    public void aWrongCodeIsRefusedAndANewCodeCanBeAskedForAfterAMinute() throws Exception {
        VerifyNumber verify = openVerify();
        EditText code = verify.findViewById(R.id.edit_code);
        // A code that cannot match the one sent; the verify button submits it.
        code.setText("12345");
        verify.findViewById(R.id.btn_verify).performClick();
        // The refusal shows only as a toast, and the screen stays open.
        TestServer.waitFor(() -> "OTP did not match".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());

        code.setText("");
        View resend = verify.findViewById(R.id.send_otp);
        // The resend link stays hidden until sixty seconds of device time have passed.
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // shown only when the stand-in has made and "sent" a new code for the number
        TestServer.waitFor(() -> "Request Submitted".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anIncomingSmsWithTheCodeFillsItInAndLogsIn() throws Exception {
        // Granted up front so that VerifyNumber's SMS permission request can be answered as
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        VerifyNumber verify = openVerify();
        // the user allows the SMS permission VerifyNumber asks for
        ShadowActivity.PermissionsRequest ask = shadowOf(verify).getLastRequestedPermission();
        // The user's answer is replayed by hand, because Robolectric does not call
        // onRequestPermissionsResult on its own.
        verify.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        String otp = server.lastOtp(TestServer.MOBILE);
        // StartApp.smsReceived builds the SMS_RECEIVED broadcast a radio would deliver; the body
        // has text after the code, so VerifyNumber must pick the code out.
        app.sendBroadcast(StartApp.smsReceived(TestServer.MOBILE, otp + " is your verification code."));
        TestServer.waitFor(verify::isFinishing);
        // The field now holds exactly the code taken from the SMS.
        assertEquals(otp, ((EditText) verify.findViewById(R.id.edit_code)).getText().toString());
        assertLoggedInAndOnTheMainTabs(verify);
    }

    @Test
    public void aResendThatFailsClosesItsDialogAndSaysSo() throws Exception {
        VerifyNumber verify = openVerify();
        // Passes the sixty seconds so the resend link can be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // With the server stopped the resend request fails, and the progress dialog must still be
        // dismissed.
        server.stop();
        verify.findViewById(R.id.send_otp).performClick();
        TestServer.waitFor(() -> "Error!! Try again Later.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.progressDialog.isShowing());
    }
}
