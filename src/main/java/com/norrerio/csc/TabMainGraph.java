package com.norrerio.csc;

import Adapters.NearByListAdapter;

import Databases.DBPendingTaskHelper;

import Fragments.TabListener;

import Models.TaskModel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the five icon tabs of TabListener. Tabs 0, 2 and 3 show TabListener's fragment,
 * tab 1 the pending tasks stored on the phone, and tab 4 opens DutyCheckIn. The toolbar menu opens
 * the screens that no tab reaches.
 */
public class TabMainGraph extends AppCompatActivity implements TabLayout.OnTabSelectedListener, AdapterCallback {
    /**
     * The duty tab. Toggletest colours it green on check-in and red on check-out.
     */
    public static View view;
    TabLayout tabLayout;
    TabListener tabListener;
    ListView listView;
    DBPendingTaskHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main_graph);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        listView = findViewById(R.id.nearby_list);
        tabLayout = findViewById(R.id.tabs);
        tabListener = new TabListener(getSupportFragmentManager(), this);
        // Listening before the tabs are added, so the first tab, selected as it is added, shows
        // its fragment.
        tabLayout.addOnTabSelectedListener(this);
        for (int i = 0; i < tabListener.getCount(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabListener.getPageTitle(i)));
        }
        view = tabLayout.getTabAt(4).view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 1:
                // The nearby list takes the content area in place of a fragment.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content);
                if (shown != null) {
                    getSupportFragmentManager().beginTransaction().remove(shown).commit();
                }
                listView.setVisibility(View.VISIBLE);
                db = new DBPendingTaskHelper(this);
                db.open();
                List<TaskModel> list = new ArrayList<>();
                try {
                    list = db.getallpendingtask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listView.setAdapter(new NearByListAdapter(this, list, this));
                break;
            case 4:
                startActivity(new Intent(this, DutyCheckIn.class));
                break;
            default:
                listView.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, tabListener.getItem(tab.getPosition())).commit();
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Back from DutyCheckIn the duty tab is still selected; tapping it again opens it again.
        if (tab.getPosition() == 4) {
            startActivity(new Intent(this, DutyCheckIn.class));
        }
    }

    /**
     * Opens the task's position in a map app.
     */
    @Override
    public void onMethodCallback(String lat, String lng) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_history:
                startActivity(new Intent(this, TaskHistory.class));
                return true;
            case R.id.menu_report:
                startActivity(new Intent(this, DailyReporting.class));
                return true;
            case R.id.menu_lunch:
                startActivity(new Intent(this, Toggletest.class));
                return true;
            case R.id.menu_live:
                startActivity(new Intent(this, ToggletestNew.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
