package com.brabebex.digikab.meter.android;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.brabebex.digikab.meter.android.fragment.BookingSelectionListener;
import com.brabebex.digikab.meter.android.fragment.TripListener;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.ff.Booking;

/**
 * Tabbed screen where action bar tabs and ViewPager stay in sync both ways: selecting a tab moves
 * the pager, and the page listener selects the tab.
 */
public class MyActivity extends BaseActivity 
		implements ActionBar.TabListener, LabelProvider, BookingSelectionListener, TripListener {

    MainPagerAdapter pagerAdapter;
	ViewPager pager;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 16 fullscreen uses the window flag; from 16 it uses system UI visibility. The
		// two lower branches do the same thing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_my_activity);
        setupLayout();
		
		// Specify that we will be displaying tabs in the action bar.
		final ActionBar actionBar = getSupportActionBar();
		// Tabs are shown only in tab navigation mode.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Create the adapter that will return a fragment for each section of the app.
		pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());

		// Set up the ViewPager, attaching the adapter and setting up a listener
		// that selects the corresponding tab when the user swipes between sections.
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ActionBarPageListener(this, actionBar));

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			actionBar.addTab(
					actionBar.newTab()
							.setText(pagerAdapter.getPageTitle(i))
							.setTabListener(this));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanup();
	}
	
	@Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // menu_myactivity must be in the menu, or findItem returns null here.
        MenuItem item = menu.findItem(R.id.menu_myactivity);
        item.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {          
        if (item.getItemId() == R.id.menu_gpsmeter) {
            openGpsMeter();
        } else if (item.getItemId() == R.id.menu_calculator) {
            openCalculator();
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction fragmentTransaction) {
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction fragmentTransaction) {
	}
	
	/**
	 * The booking is shared through AppSettings. With REORDER_TO_FRONT, an existing MainActivity
	 * receives the extra in onNewIntent, which sets autoStartTrip.
	 */
	@Override
	public void onBookingSelected(Booking booking) {
		AppSettings.currentBooking = booking;
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("com.brabebex.ACTION_AUTO_START_TRIP", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	/**
	 * Text shown by ProgressBarFragment while data loads.
	 */
	@Override
	public String getLabel() {
		return getResources().getString(R.string.retrieving_data);
	}
}
