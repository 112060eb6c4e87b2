package com.brabebex.digikab.meter.android;

import android.util.Log;

import org.honorato.multistatetogglebutton.b;

class RevenueToggleListener implements b {
	
	final ReportSectionFragment fragment ;
	
	RevenueToggleListener(ReportSectionFragment fragment) {
		this.fragment = fragment ;
	}
	
	@Override
	public void a(int position) {
		Log.d(ReportSectionFragment.TAG,"mstRevenueButton Position: "+ position) ;
		// position indexes revenueToggleValues and must be below its length. Each call starts a
		// new revenue request.
		fragment.loadRevenueMetrics(fragment.revenueToggleValues[position]) ;			
	}
	
}
