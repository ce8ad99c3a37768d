/*
 * Logs in, opens TabMainGraph and checks three things: it has five tabs, selecting the fifth
 * starts DutyCheckIn, and the report menu item starts DailyReporting.
 */
package com.norrerio.csc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main tabs; the duty tab and the menu open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    @Test
    public void fiveTabsTheDutyTabAndTheMenuOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.fresh();
        TestServer.logIn(app);
        TabMainGraph main = Robolectric.buildActivity(TabMainGraph.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());

        // Index 4 is the fifth tab, and selecting it starts an activity rather than showing a
        // page.
        tabs.getTabAt(4).select();
        assertEquals(DutyCheckIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The menu item is clicked through the activity's shadow.
        shadowOf(main).clickMenuItem(R.id.menu_report);
        assertEquals(DailyReporting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
