package com.norrerio.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrerio.csc.service.LocationService;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import Databases.MySQLiteHelper;
import Models.StatusModel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.ApiServer;

/** Job 9: lunch and break (main tabs' menu → Toggletest). */
@RunWith(RobolectricTestRunner.class)
public class ToggletestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.fresh();
        TestServer.logIn(app);
        TestServer.at(app, 28.6139, 77.2090);
    }

    @Test
    public void checkInLunchAndBreakAreStoredSentAndSwitchTheButtons() throws Exception {
        TabMainGraph main = Robolectric.buildActivity(TabMainGraph.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_lunch);
        Toggletest screen = Robolectric.buildActivity(Toggletest.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView today = screen.findViewById(R.id.liststatus);
        TestServer.waitFor(() -> today.getAdapter() != null); // today's list from json_duty_testing
        Button checkin = screen.findViewById(R.id.checkin), lunch = screen.findViewById(R.id.lunch),
                pause = screen.findViewById(R.id.st_break);
        assertEquals("Check in", checkin.getText().toString());
        assertFalse(lunch.isEnabled());

        checkin.performClick();
        TestServer.waitFor(() -> sent("start"));
        restarted("start");
        assertEquals(0xFF008000, ((ColorDrawable) TabMainGraph.view.getBackground()).getColor());
        assertEquals("Check out", checkin.getText().toString());
        assertTrue(lunch.isEnabled() && pause.isEnabled());

        lunch.performClick();
        TestServer.waitFor(() -> sent("lunchon"));
        restarted("lunchon");
        assertEquals("Turn lunch off", lunch.getText().toString());
        assertFalse(checkin.isEnabled() || pause.isEnabled());
        lunch.performClick();
        restarted("start");
        assertEquals("Start Lunch", lunch.getText().toString());
        assertTrue(checkin.isEnabled() && pause.isEnabled());

        pause.performClick();
        TestServer.waitFor(() -> sent("breakon"));
        restarted("breakon");
        assertEquals("Turn break off", pause.getText().toString());
        assertFalse(checkin.isEnabled() || lunch.isEnabled());
        pause.performClick();
        restarted("start");
        assertEquals("Start Break", pause.getText().toString());

        checkin.performClick();
        assertEquals(0xFFFF0000, ((ColorDrawable) TabMainGraph.view.getBackground()).getColor());
        assertEquals("Check in", checkin.getText().toString());
        assertFalse(app.getSharedPreferences("dutystatus", 0).getBoolean("dutystatus", true));

        List<String> shown = new ArrayList<>();
        ListAdapter rows = today.getAdapter();
        for (int i = 0; i < rows.getCount() - 1; i++) shown.add(((StatusModel) rows.getItem(i)).getStatusdate()); // footer last
        assertEquals(List.of("On Duty", "Lunch on", "Lunch off", "Break on", "Break off", "Off Duty"), shown);
        MySQLiteHelper stored = new MySQLiteHelper(app);
        TestServer.waitFor(() -> stored.getAllBooks().isEmpty()); // every posted row acknowledged and deleted
    }

    /** The server holds today's record with that status at the device position. */
    private boolean sent(String status) {
        return server.fixes().stream().anyMatch(r -> r.status().equals(status) && r.lat().equals("28.6139")
                && r.userId().equals(TestServer.ID) && r.time().startsWith(LocalDate.now().toString()));
    }

    /** After the 2 s wait LocationService is started again, in the given mode. */
    private void restarted(String mode) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals(LocationService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
        assertEquals(mode, Constants.what);
    }
}
