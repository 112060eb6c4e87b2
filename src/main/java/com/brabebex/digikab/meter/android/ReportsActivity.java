/*
 * Shows report pages in a ViewPager fed by ReportsPagerAdapter. It hides its own menu entry and
 * sends the meter and calculator items to openGpsMeter and openCalculator. As a LabelProvider it
 * supplies the retrieving_data text to fragments that ask their host for a label, such as
 * ProgressBarFragment.
 */
package com.brabebex.digikab.meter.android;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

public class ReportsActivity extends BaseActivity implements LabelProvider {

	ReportsPagerAdapter pagerAdapter;
    ViewPager pager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        setupLayout();
        pagerAdapter = new ReportsPagerAdapter(this, getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	cleanup();
    }
    
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // The menu must contain menu_reports, since the item is used without a null check.
        MenuItem item = menu.findItem(R.id.menu_reports);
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
        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public String getLabel() {
		return getResources().getString(R.string.retrieving_data);
	}
}
