/*
 * Supplies the pages and tab icons of a five-page pager. getItem builds a fragment for positions
 * 0, 2 and 3 and returns null for 1 and 4, while getPageTitle turns each position's drawable from
 * imageresid into a one-character title that carries that image. The context passed to the
 * constructor is needed to load those drawables.
 */
package Fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norrerio.csc.R;

public class TabListener extends FragmentPagerAdapter {

    private Context context;
    public static  View view;
    int tabCount = 5;
    private String tabTitles[] = new String[] {"Tab1", "Tab2"};
    /**
     * One icon per page, indexed by position, so its length has to match tabCount of 5.
     */
    private int [] imageresid = {R.drawable.list,R.drawable.icon,R.drawable.calendar,R.drawable.notification,R.drawable.roundtoggle};
    public TabListener(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }
    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = new Tasks();
                break;
            case 2:
                fragment = new alendar();
                break;
            case 3:
                fragment = new Notification();
                break;

        }
        return fragment;
    }


    @Override
    public int getCount()
    {
        return tabCount;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        Drawable image = ContextCompat.getDrawable(context,imageresid[position]);
        // An ImageSpan draws the drawable within its bounds, so they are set to the image's own
        // size first.
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        // Replace the blank space with the tab's icon
        SpannableString sb = new SpannableString(" ");
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

}
