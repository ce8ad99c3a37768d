/*
 * Checks the notices tab, index 3 of TabMainGraph, whose fragment downloads notices, lists them
 * and marks them read. setUp logs in, registers Picasso's content provider so images can load,
 * opens the tab and waits for three rows. Each test then taps rows and checks the row background,
 * the read state the server holds and, with ShadowPausedAsyncTask's executor replaced by a list,
 * how many posts are made. Other tests cover pull-to-refresh with the server or the network down,
 * the full image in ImageShow, and a download that ends after the activity is recreated.
 */
package com.norrerio.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import Models.NotificationConstructor;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/** The notices tab (Notification, NotificationAdapter) and ImageShow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NoticesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private TabMainGraph main;
    /**
     * Assigned inside the wait in setUp, because the list exists only once the tab's fragment has
     * made its view.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestServer.fresh();
        TestServer.logIn(app);
        // Registered by hand under the app's Picasso authority, as a device would at start-up, so
        // Picasso has its context when the rows load thumbnails.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.norrerio.csc.com.squareup.picasso");
        main = Robolectric.buildActivity(TabMainGraph.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        TestServer.waitFor(() -> (list = main.findViewById(R.id.notification_listview)) != null && list.getChildCount() == 3);
    }

    /** What SwipeRefreshLayout does when the list is pulled down: it calls its listener, the fragment. */
    private void pullToRefresh() {
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.content)).onRefresh();
    }

    /**
     * rl_main is the clickable part of a row, and its background colour shows whether the notice
     * is read.
     */
    private View row(int i) {
        return list.getChildAt(i).findViewById(R.id.rl_main);
    }

    /**
     * Casts to ColorDrawable, which holds for both the white and the grey states checked here.
     */
    private int background(int i) {
        return ((ColorDrawable) row(i).getBackground()).getColor();
    }

    /** Picasso batches its deliveries 200 ms apart (device time), so the clock moves on while waiting. */
    private static void waitForImage(ImageView v) throws InterruptedException {
        TestServer.waitFor(() -> {
            // Each poll moves the device clock on by 200 ms so that Picasso's queued delivery can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return v.getDrawable() instanceof BitmapDrawable;
        });
    }

    private int colour(int res) {
        return app.getColor(res);
    }

    @Test
    public void noticesShowAndTappingUnreadOneMarksItReadAndImageOpensFull() throws Exception {
        View first = list.getChildAt(0);
        assertEquals("Duty timing", ((TextView) first.findViewById(R.id.alertresponse)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.alerttime)).getText().toString().endsWith(" 09:30"));
        assertEquals("From Monday duty starts at 9:30 AM.", ((TextView) first.findViewById(R.id.expandable_text)).getText().toString());
        // Banner icons are compared by resource id: the first notice gets bell and the second gets
        // megaphone.
        assertEquals(R.drawable.bell, shadowOf(((ImageView) first.findViewById(R.id.banner)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.megaphone, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.banner)).getDrawable()).getCreatedFromResId());
        ImageView thumb = first.findViewById(R.id.alertimage);
        waitForImage(thumb);
        // The third notice arrives already read and is grey, while the two unread ones are white.
        assertEquals(List.of(colour(R.color.white), colour(R.color.white), colour(R.color.bggrey)),
                List.of(background(0), background(1), background(2)));

        // The colour changes at once, before the server has answered.
        row(0).performClick();
        assertEquals(colour(R.color.bggrey), background(0));
        // The read mark then reaches the server, for notice 9001 only.
        TestServer.waitFor(() -> server.isRead(TestServer.ID, "9001"));
        pullToRefresh();  // the reload shows it read from the stand-in
        // Waits until the reloaded item carries the read status from the server, not just the
        // locally set colour.
        TestServer.waitFor(() -> list.getChildCount() == 3 && ((NotificationConstructor) list.getItemAtPosition(0)).getReadstatus().equals("read"));
        assertEquals(colour(R.color.bggrey), background(0));
        assertFalse(server.isRead(TestServer.ID, "9002"));

        list.getChildAt(0).findViewById(R.id.alertimage).performClick();
        Intent shown = shadowOf(main).getNextStartedActivity();
        // Tapping the thumbnail passes the image's full URL to ImageShow in the "img" extra.
        assertEquals(server.baseUrl() + "images/n1.png", shown.getStringExtra("img"));
        ImageShow image = Robolectric.buildActivity(ImageShow.class, shown).setup().get();
        ImageView full = image.findViewById(R.id.img);
        waitForImage(full);
        // ImageShow loads that URL itself, and the check is on the width of the decoded bitmap.
        assertEquals(640, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void readRowIsNotPostedAgainAndOfflineRefreshIsRefused() throws Exception {
        List<Runnable> posts = new ArrayList<>();
        // Every AsyncTask is collected instead of run, so posts counts the requests started and
        // none of them reaches the server.
        ShadowPausedAsyncTask.overrideExecutor(posts::add);
        row(2).performClick();
        // Row 2 is already read, so tapping it posts nothing, yet it still shows grey.
        assertTrue(posts.isEmpty());
        assertEquals(colour(R.color.bggrey), background(2));
        row(0).performClick();  // an unread one is posted
        assertEquals(1, posts.size());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the default network inactive, the refresh is refused with a toast before any task
        // starts, so posts stays at one.
        shadowOf(cm).setDefaultNetworkActive(false);
        pullToRefresh();
        assertEquals("Check Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, posts.size());
    }

    @Test
    public void tappedRowStaysReadAndIsPostedOnceAndRowsBindWithoutReportingAChange() throws Exception {
        List<Runnable> posts = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(posts::add);
        // Two taps on the same unread row give one post: the first marks it read locally, so the
        // second finds it already read.
        row(0).performClick();
        row(0).performClick();
        assertEquals(1, posts.size());
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();  // every row bound again
        int[] changes = {0};
        // Registered after the rebind was requested, so it counts only changes reported while rows
        // bind again or later.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Lets the list lay out again, which binds every row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(colour(R.color.bggrey), background(0));
        assertEquals(0, changes[0]);  // binding the read row (2) asks for no further pass
        // The rebound row is still read, so a further tap posts nothing.
        row(0).performClick();
        assertEquals(1, posts.size());
    }

    @Test
    public void failedDownloadKeepsPullToRefresh() throws Exception {
        View swipe = main.findViewById(R.id.swipeContainer), none = main.findViewById(R.id.data);
        // With the server down, the refresh shows the empty-state view but keeps swipeContainer
        // visible, so the user can pull again.
        server.stop();
        pullToRefresh();
        TestServer.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, swipe.getVisibility());
        // A fresh server answers the second pull, which hides the empty state and shows the three
        // rows again.
        TestServer.fresh();
        pullToRefresh();
        TestServer.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void downloadEndingAfterRotationDoesNotCrash() throws Exception {
        ActivityController<TabMainGraph> c = Robolectric.buildActivity(TabMainGraph.class).setup();
        List<Runnable> held = new ArrayList<>();
        // Tasks are held instead of run, so the download is still pending when the activity is
        // recreated.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((TabLayout) c.get().findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one task is held: the notices download started by selecting the tab.
        assertEquals(1, held.size());
        // mProgressDialog is read by reflection from the fragment in R.id.content.
        Dialog loading = ReflectionHelpers.getField(c.get().getSupportFragmentManager().findFragmentById(R.id.content), "mProgressDialog");
        assertTrue(loading.isShowing());
        // recreate destroys the old activity, and the loading dialog has to be dismissed along
        // with it.
        c.recreate();
        assertFalse(loading.isShowing());  // not left on the window that goes with the old activity
        // Running the held download now makes it finish after its activity is gone; the test
        // passes if this run and the idle that delivers the result do not throw.
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
