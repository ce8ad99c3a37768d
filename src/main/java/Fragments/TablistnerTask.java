/*
 * Feeds NewTasks at position 0 and Pending_Task at position 1 to the pager built in Tasks.
 * getCount returns tabCount, so the constructor's tab number is stored but does not change the
 * count of 2 pages.
 */
package Fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class TablistnerTask extends FragmentStatePagerAdapter {

    private Context context;
    int tabCount = 2;
    int mNumOfTabs;
    public TablistnerTask(FragmentManager fm, int NumOfTabs ) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new NewTasks();
            case 1:
                return new Pending_Task();


            default:
                return null;
        }
    }


    @Override
    public int getCount()
    {
        return tabCount;
    }
}
