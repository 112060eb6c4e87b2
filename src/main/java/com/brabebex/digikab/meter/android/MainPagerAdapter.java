/*
 * Supplies the main ViewPager's two pages: position 0 is a trip fragment and position 1 a booking
 * fragment. Each page's title is a section string uppercased in the default locale.
 */
package com.brabebex.digikab.meter.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brabebex.digikab.meter.android.fragment.BookingFragment;
import com.brabebex.digikab.meter.android.fragment.TripFragment;

import java.util.Locale;

public class MainPagerAdapter extends FragmentPagerAdapter {
    final MyActivity activity;

    public MainPagerAdapter(MyActivity myActivity, FragmentManager fm) {
        super(fm);
        this.activity = myActivity;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null. getCount keeps the pager within that range.
        Fragment fragment = null;

        if (position == 0) {
            fragment = TripFragment.newInstance("", "");
        } else if (position == 1) {
            fragment = BookingFragment.newInstance("Str 1", "Str 2");
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the positions getItem and getPageTitle handle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The default locale is used for the case mapping, so titles follow the device language
        // rules.
        Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                return this.activity.getString(R.string.title_section1).toUpperCase(l);
            case 1:
                return this.activity.getString(R.string.title_section2).toUpperCase(l);
        }
        // Reached only for positions outside 0 and 1.
        return null;
    }
}
