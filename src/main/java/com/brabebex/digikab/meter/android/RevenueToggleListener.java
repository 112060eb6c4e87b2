/*
 * Revenue toggle handler: the selected position picks a duration from revenueToggleValues and
 * starts a revenue fetch. For example, position 1 uses the array's second entry.
 */
package com.brabebex.digikab.meter.android;

import android.util.Log;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;

class RevenueToggleListener implements MultiStateToggleButton.OnValueChangedListener {
	
	final ReportSectionFragment fragment ;
	
	RevenueToggleListener(ReportSectionFragment fragment) {
		this.fragment = fragment ;
	}
	
	@Override
	public void onValueChanged(int position) {
		Log.d(ReportSectionFragment.TAG,"mstRevenueButton Position: "+ position) ;
		fragment.loadRevenueMetrics(fragment.revenueToggleValues[position]) ;			
	}
	
}
