/*
 * Robolectric tests of DailyReporting and PhoneAuth against the test server. Each test logs in,
 * places the device at 28.6139,77.209 and opens the screen with one work type chosen; that choice
 * decides which fields show. Office Work and Training reports are posted at submit. A CSC report
 * first goes to PhoneAuth, which sends an OTP to the VLE number and posts the report only once the
 * typed code matches. reported() checks the one stored report and returns its "data" object.
 * Validation messages, a stopped server and a missing fix are each checked as well.
 */
package com.norrerio.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** The daily report on DailyReporting, the CSC report through PhoneAuth, and the reports they refuse. */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {
    /**
     * Ten digits, the length the CSC form accepts; the refusal test drops the last digit.
     */
    private static final String VLE = "9123456789";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.fresh();
        TestServer.logIn(app);
        // Double formatting drops the trailing zero, so the stored report shows the position as
        // "28.6139,77.209".
        TestServer.at(app, 28.6139, 77.209);
    }

    /** Opens the screen, lets it read the position (5 s) and picks the work type. */
    private DailyReporting open(String workType) {
        DailyReporting a = Robolectric.buildActivity(DailyReporting.class).setup().get();
        // Advances the main looper's clock so that the screen's delayed position read runs before
        // anything is filled in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        choose(a.findViewById(R.id.sp_work), workType);
        return a;
    }

    private static void choose(Spinner spinner, String item) {
        // Selects the item whose text matches; with no match the selection stays as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        }
        // Delivers the spinner's selection callback, which shows or hides the fields for that
        // choice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills work done and ticks the declaration, the two fields every work type needs, then taps
     * submit.
     */
    private static void submit(DailyReporting a, String workDone) {
        type(a, R.id.ed_workdone, workDone);
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        a.findViewById(R.id.submit).performClick();
    }

    /** The one stored report's fields, after the success dialog has shown; its OK closes the screen. */
    private JSONObject reported(Activity a) throws Exception {
        // Polls until the success dialog is up, since the post runs off the main thread.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, server.dailyReports().size());
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Data Sent Successfully!!", dialog.getContentText());
        // Tapping OK on the dialog is what finishes the screen; the next assert relies on this.
        dialog.findViewById(R.id.confirm_button).performClick();
        assertTrue(a.isFinishing());
        // The server keeps each report as the posted JSON text; the form's fields sit under
        // "data".
        JSONObject data = new JSONObject(server.dailyReports().get(0)).getJSONObject("data");
        assertEquals(TestServer.MOBILE, data.getString("mobile"));
        assertEquals(TestServer.ID, data.getString("id"));
        assertEquals("28.6139,77.209", data.getString("latitude") + "," + data.getString("longitude"));
        return data;
    }

    /** A filled CSC form continued to PhoneAuth, which has sent its OTP to the VLE number. */
    private PhoneAuth phoneAuth() throws Exception {
        DailyReporting a = open("CSC");
        // For CSC the submit button reads "Continue", because it starts PhoneAuth instead of
        // posting.
        assertEquals("Continue", ((TextView) a.findViewById(R.id.submit)).getText().toString());
        type(a, R.id.ed_csc_id, "CSC-4471");
        type(a, R.id.ed_vle, VLE);
        submit(a, "Registered two new VLE services");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PhoneAuth.class.getName(), next.getComponent().getClassName());
        // PhoneAuth is built with the intent DailyReporting started, so it receives the form's
        // values as extras.
        PhoneAuth p = Robolectric.buildActivity(PhoneAuth.class, next).setup().get();
        // This toast means PhoneAuth's OTP request for the VLE number has reached the server, so
        // lastOtp can now return the code.
        TestServer.waitFor(() -> "Request Submitted".equals(ShadowToast.getTextOfLatestToast()));
        return p;
    }

    @Test
    public void officeWorkIsPostedWithThePositionAndTheTimePickersFillTheirFields() throws Exception {
        DailyReporting a = open("Office Work");
        assertTrue(a.findViewById(R.id.ed_office).isShown());
        assertFalse(a.findViewById(R.id.ed_vle).isShown());
        EditText start = a.findViewById(R.id.start_time), end = a.findViewById(R.id.end_time);
        assertTrue(start.isShown() && end.isShown());
        start.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 13:07 shows as "1:07 PM", and 0:05 as "12:05 AM", since hour 0 is written as 12 on the
        // 12-hour clock.
        picker.updateTime(13, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        end.performClick();
        // The end field opens its own picker, so the latest dialog is fetched again.
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1:07 PM", start.getText().toString());
        assertEquals("12:05 AM", end.getText().toString());

        type(a, R.id.ed_office, "District office, Sector 9");
        submit(a, "Prepared the monthly returns");
        JSONObject data = reported(a);
        assertEquals("Office Work", data.getString("work_details"));
        assertEquals("District office, Sector 9", data.getString("office_address"));
        assertEquals("Prepared the monthly returns", data.getString("work_done"));
    }

    @Test
    public void trainingIsPostedWithTheMeetingType() throws Exception {
        DailyReporting a = open("Training/ Meeting");
        assertTrue(a.findViewById(R.id.sp_meeting).isShown());
        choose(a.findViewById(R.id.sp_meeting), "Workshop");
        submit(a, "Trained operators on the new forms");
        JSONObject data = reported(a);
        assertEquals("Training/ Meeting", data.getString("work_details"));
        assertEquals("Workshop", data.getString("meeting_type"));
        // Office address is hidden for this work type and is sent as an empty string.
        assertEquals("", data.getString("office_address"));
    }

    @Test
    public void cscIsPostedAfterTheVleNumberIsVerifiedByOtp() throws Exception {
        PhoneAuth p = phoneAuth();
        // Only typing the code is needed: no button is tapped, so PhoneAuth checks the code as it
        // is entered and then posts.
        type(p, R.id.edit_code, server.lastOtp(VLE));
        JSONObject data = reported(p);
        assertEquals("CSC", data.getString("work_details"));
        assertEquals("CSC-4471", data.getString("csc_id"));
        assertEquals(VLE, data.getString("vle_number"));
        assertEquals("Registered two new VLE services", data.getString("work_done"));
    }

    @Test
    public void eachMissingFieldShowsItsOwnMessage() {
        DailyReporting a = open("Office Work");
        // The checks run in a fixed order and each tap shows only the first failing message:
        // office address, then work details, then the declaration.
        a.findViewById(R.id.submit).performClick();
        assertEquals("Please Enter Office Address", ShadowToast.getTextOfLatestToast());
        type(a, R.id.ed_office, "District office, Sector 9");
        a.findViewById(R.id.submit).performClick();
        assertEquals("Please Enter Work Details", ShadowToast.getTextOfLatestToast());
        type(a, R.id.ed_workdone, "Prepared the monthly returns");
        a.findViewById(R.id.submit).performClick();
        assertEquals("Accept the declaration", ShadowToast.getTextOfLatestToast());
        assertTrue(server.dailyReports().isEmpty());
    }

    @Test
    public void aVleNumberShorterThanTenDigitsIsRefused() {
        DailyReporting a = open("CSC");
        type(a, R.id.ed_csc_id, "CSC-4471");
        type(a, R.id.ed_vle, "912345678");
        submit(a, "Registered two new VLE services");
        assertEquals("Please Enter Correct VLE Mobile number", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the form never reached PhoneAuth.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aWrongOtpIsRefused() throws Exception {
        PhoneAuth p = phoneAuth();
        // Picks a code sure to differ from the real one: "1111" if the OTP is "0000", otherwise
        // "0000".
        type(p, R.id.edit_code, server.lastOtp(VLE).equals("0000") ? "1111" : "0000");
        TestServer.waitFor(() -> "OTP did not match".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.dailyReports().isEmpty());
        // The screen stays open after the mismatch, so the code can be entered again.
        assertFalse(p.isFinishing());
    }

    @Test
    public void theChosenStartAndEndTimesAreSent() throws Exception {
        DailyReporting a = open("Office Work");
        // Text typed straight into the time fields is sent unchanged, with no picker involved.
        type(a, R.id.start_time, "9:30 AM");
        type(a, R.id.end_time, "1:07 PM");
        type(a, R.id.ed_office, "District office, Sector 9");
        submit(a, "Prepared the monthly returns");
        JSONObject data = reported(a);
        assertEquals("9:30 AM", data.getString("start_time"));
        assertEquals("1:07 PM", data.getString("end_time"));
    }

    @Test
    public void aReportThatCannotBeSentClosesTheDialogAndSaysSo() throws Exception {
        DailyReporting a = open("Office Work");
        type(a, R.id.ed_office, "District office, Sector 9");
        // Stopping the server before submit makes the post fail with a connection error.
        server.stop();
        submit(a, "Prepared the monthly returns");
        TestServer.waitFor(() -> "Connection Error, Try later".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress dialog is gone and the screen stays open.
        assertFalse(a.progressDialog.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aReportMadeWithoutAFixIsSentWithPositionZero() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With every provider off the screen gets no fix, yet the report is still posted.
        for (String provider : lm.getAllProviders()) shadowOf(lm).setProviderEnabled(provider, false);
        DailyReporting a = open("Office Work");
        type(a, R.id.ed_office, "District office, Sector 9");
        submit(a, "Prepared the monthly returns");
        // Waits on the count instead of calling reported(), which would assert the 28.6139,77.209
        // position.
        TestServer.waitFor(() -> server.dailyReports().size() == 1);
        JSONObject data = new JSONObject(server.dailyReports().get(0)).getJSONObject("data");
        assertEquals("0.0,0.0", data.getString("latitude") + "," + data.getString("longitude"));
    }
}
