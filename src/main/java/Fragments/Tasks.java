/*
 * Hosts the task screen: a ViewPager with the two pages from TablistnerTask, and a TabLayout whose
 * tabs carry custom views with a label and a count badge. onCreateView wires the pager to the
 * tabs. Every onResume builds a new adapter, sets the custom tab views again and reads both task
 * tables, and a second later it fills the badges on the UI thread from Constants.Count_Att and
 * Constants.Count_Pend. Selecting a tab moves the pager to that page.
 */
package Fragments;

import Databases.DBNewTaskHelper;
import Databases.DBPendingTaskHelper;

import Models.TaskModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norrerio.csc.Constants;
import com.norrerio.csc.R;

import java.util.ArrayList;
import java.util.List;

public class Tasks extends Fragment implements TabLayout.OnTabSelectedListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    public static final String ARG_PAGE = "ARG_PAGE";
    Constants constants;
    TextView count, count1;
    DBPendingTaskHelper db1;
    DBNewTaskHelper db;
    List<TaskModel> list1, list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_tasks, container, false);

        tabLayout = v.findViewById(R.id.sliding_tabs1);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = v.findViewById(R.id.viewpager1);

        // Page swipes update the selected tab through this listener, and onTabSelected handles the
        // other direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        // TablistnerTask's page count does not depend on the tab count passed here.
        TablistnerTask tabAdapter = new TablistnerTask(getChildFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(tabAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Set after setupWithViewPager so that a tap on a tab moves the pager through
        // onTabSelected.
        tabLayout.setOnTabSelectedListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        try {

            // A fresh adapter on each resume makes setupWithViewPager rebuild the tabs, which
            // discards earlier custom views, so the New and Pending views are set again just
            // after.
            TablistnerTask tabAdapter1 = new TablistnerTask(getChildFragmentManager(), tabLayout.getTabCount());

            viewPager.setAdapter(tabAdapter1);

            tabLayout.setupWithViewPager(viewPager);

            db = new DBNewTaskHelper(getContext());

            db1 = new DBPendingTaskHelper(getContext());

            db.open();

            db1.open();
            list1 = new ArrayList<>();

            // Both tabs use the same custom layout; count and count1 keep the badge views that the
            // delayed task below updates.
            RelativeLayout view1 = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.cutom_tab, null);
            TextView textView1 = view1.findViewById(R.id.tab1);
            textView1.setText("New");

            count = view1.findViewById(R.id.count);
            // getTabAt(0) and getTabAt(1) both exist because the adapter always has two pages.
            tabLayout.getTabAt(0).setCustomView(view1);

            RelativeLayout view2 = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.cutom_tab, null);
            TextView textView2 = view2.findViewById(R.id.tab1);
            textView2.setText("Pending");

            count1 = view2.findViewById(R.id.count);
            tabLayout.getTabAt(1).setCustomView(view2);

            tabLayout.setOnTabSelectedListener(this);
        } catch (Exception e) {
            // A failure here is only logged, and the table reads below still run.
            e.printStackTrace();
        }

        try {

            // These reads fill list1 and list, but the badge numbers come from Constants instead.
            list1 = db.getallnewtask();

            list = db1.getallpendingtask();
            // Both helpers are opened afresh on every resume, so they are closed after this read.
            db.close();
            db1.close();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Wait a second before showing the tab counts
                        Thread.sleep(1000);
                        // Then post the code that needs to run on the UI thread
                        getActivity().runOnUiThread(new Runnable() {
                            @Override

                            public void run() {
                                // A count of "0" hides the badge, and any other string is shown as
                                // it is. Count_Pend is written by Pending_Task after each load, so
                                // the badge shows whatever value was stored one second after
                                // resume.
                                if (Constants.Count_Att.equals("0")) {
                                    count.setVisibility(View.GONE);
                                } else {
                                    count.setText(Constants.Count_Att);
                                }

                                if (Constants.Count_Pend.equals("0")) {
                                    count1.setVisibility(View.GONE);
                                } else {
                                    count1.setText(Constants.Count_Pend);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        // Keeps the pager on the page of the tapped tab.
        viewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {

    }


    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {

    }
}
