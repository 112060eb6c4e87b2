package com.brabebex.digikab.meter.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one
 * of the sections/tabs/pages.
 */
public class ReportsPagerAdapter extends FragmentPagerAdapter {
	
	final ReportsActivity activity ;
	
	public ReportsPagerAdapter(ReportsActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity ;
	}

	@Override
	public Fragment getItem(int position) {
		// getItem is called to instantiate the fragment for the given page.
		return ReportSectionFragment.newInstance(position + 1);
	}

	@Override
	public int getCount() {
		// Only one page exists, so getItem gets position 0 and the fragment gets section number 1.
		return 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Locale l = Locale.getDefault();
		String title = null;
		// Positions above 2 get a null title. Titles are upper-cased in the default locale.
		switch (position) {
		case 0:
			title =  activity.getString(R.string.title_section1).toUpperCase(l);
			break;
		case 1:
			title =  activity.getString(R.string.title_section2).toUpperCase(l);
			break;
		case 2:
			title =  activity.getString(R.string.title_section3).toUpperCase(l);
			break;
		}
		return title;
	}
}
