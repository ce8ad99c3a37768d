/*
 * Robolectric tests of the main screen's calendar tab. Rows are first posted straight to the test
 * server's scripts through SimpleHttpClient, without going through the app. TabMainGraph is then
 * opened on tab 2, and the two lists it fills from the server are read row by row. setUp resets
 * the server and logs in before each test, and fixes today's and yesterday's dates in the two
 * formats that the posts and the rows use. The second test changes the stored id so that the
 * server has no rows to return.
 */
package com.norrerio.csc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The calendar tab (alendar) with its counts per day (ReportAdapter) and attendance (AttendenceAdapter). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CalendarTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * today uses the yyyy-MM-dd form of the server timestamps; dmy and yesterdayDmy use the
     * dd-MM-yyyy form that the rows display.
     */
    private String today, dmy, yesterdayDmy;

    @Before
    public void setUp() throws Exception {
        TestServer.fresh();
        TestServer.logIn(app);
        Calendar c = Calendar.getInstance();
        today = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        dmy = new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
        // The calendar moves back one day only after both of today's strings have been taken from
        // it.
        c.add(Calendar.DATE, -1);
        yesterdayDmy = new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    /**
     * Posts one form field to one server script. The reply body is dropped, and a connection
     * failure throws, which fails the test.
     */
    private static void post(String script, String key, String value) throws Exception {
        ArrayList<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair(key, value));
        SimpleHttpClient.executeHttpPost(URL.BASE_URL + script, p);
    }

    /**
     * One duty row: thirteen fields joined by "#~#", with the status fifth and the time sixth.
     * Rows joined by "@~@" make a batch.
     */
    private static String record(String status, String time, String lat, String lng) {
        return "0#~#" + TestServer.MOBILE + "#~#" + lat + "#~#" + lng + "#~#" + status + "#~#" + time
                + "#~#fused#~#5.0#~#" + TestServer.ID + "#~#0.0#~#0.0#~#Pixel#~#13";
    }

    /** Opens the main tabs, selects the calendar tab and waits for both lists. */
    private ListView[] openCalendar() throws Exception {
        // setup() runs the activity through resume. Selecting tab 2 takes onTabSelected's default
        // branch, which puts TabListener's fragment in the content area.
        TabMainGraph main = Robolectric.buildActivity(TabMainGraph.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        ListView[] lists = new ListView[2];
        // The fragment's lists appear, and get adapters, only after its server replies, so this
        // polls. The array lets the lambda hand the found views out, since a lambda cannot assign
        // local variables.
        TestServer.waitFor(() -> (lists[0] = main.findViewById(R.id.list_counts)) != null
                && (lists[1] = main.findViewById(R.id.list_attendance)) != null && lists[1].getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();  // lays the rows out
        return lists;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void countsPerDayAndAttendanceFollowTheServer() throws Exception {
        // Two task responses for today, each with its fields separated by "!^!" and carrying
        // today's timestamp.
        post("receive_task_response_ver_2.php", "str", "2!^!5001!^!0!^!" + today + " 10:00:00!^!Customer away");
        post("receive_task_response_ver_2.php", "str", "3!^!5004!^!0!^!" + today + " 10:30:00!^!Agreement collected");
        post("json_duty_ver_2.php", "value", record("start", today + " 09:00:00", "28.6139", "77.2090"));
        // The check-in goes through the duty script and the two-point batch through the position
        // script. From 28.6139,77.2090 to 28.6315,77.2167 is about 1.96 km north and 0.75 km east,
        // about 2.10 km, which is today's travelled figure.
        post("lat_long_optimize_v1.2.6_ver_2.php", "value", record("start", today + " 09:10:00", "28.6139", "77.2090")
                + "@~@" + record("start", today + " 09:40:00", "28.6315", "77.2167"));

        ListView[] lists = openCalendar();
        // Four day rows and five attendance rows; those other than today's come from rows the
        // server already holds.
        assertEquals(4, lists[0].getAdapter().getCount());
        assertEquals(5, lists[1].getAdapter().getCount());
        // Child 0 is today's row. The tall screen set by the class's @Config qualifiers lets the
        // ListView create a child for every row, so the lower rows can be reached too.
        View row = lists[0].getChildAt(0);
        assertEquals(List.of(dmy, "2", "1", "0", "1", "2.10 km"), List.of(text(row, R.id.statusdate),
                text(row, R.id.statustotalcomplaints), text(row, R.id.statuspending), text(row, R.id.statuscompleted),
                text(row, R.id.statusrejected), text(row, R.id.statustraveled)));
        row = lists[0].getChildAt(1);  // yesterday: 5003 fresh, 5004 done today
        assertEquals(List.of("2", "1", "1", "0", "14.04 km"), List.of(text(row, R.id.statustotalcomplaints),
                text(row, R.id.statuspending), text(row, R.id.statuscompleted), text(row, R.id.statusrejected),
                text(row, R.id.statustraveled)));

        // Only the first three attendance rows are compared: today's check-in, then yesterday's
        // check-out and check-in, newest first.
        List<String> attendance = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View a = lists[1].getChildAt(i);
            attendance.add(text(a, R.id.user_name) + " " + text(a, R.id.date) + " " + text(a, R.id.location));
        }
        assertEquals(List.of("101 Date:" + dmy + " 09:00 AM Status: Check In", "101 Date:" + yesterdayDmy + " 06:05 PM Status: Check Out",
                "101 Date:" + yesterdayDmy + " 09:02 AM Status: Check In"), attendance);
    }

    @Test
    public void calendarIsEmptyWhenTheServerHasNoRows() throws Exception {
        // an id the stand-in doesn't know: both scripts answer with a message instead of rows
        app.getSharedPreferences("name", Context.MODE_PRIVATE).edit().putString("id", "999").commit();
        // With no rows, both lists still get adapters, but these are empty and add no children.
        ListView[] lists = openCalendar();
        assertEquals(List.of(0, 0, 0, 0), List.of(lists[0].getAdapter().getCount(), lists[0].getChildCount(),
                lists[1].getAdapter().getCount(), lists[1].getChildCount()));
    }
}
