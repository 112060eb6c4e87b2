/*
 * Distance toggle handler: the selected position picks a duration from standardToggleValues and
 * starts a stats fetch, whose result fills the distance and fare text.
 */
package com.brabebex.digikab.meter.android;

import android.util.Log;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;

class StandardToggleListener implements MultiStateToggleButton.OnValueChangedListener {
	
	final ReportSectionFragment fragment ;
	
	StandardToggleListener(ReportSectionFragment fragment) {
		this.fragment = fragment ;
	}

	@Override
	public void onValueChanged(int position) {
		Log.d(ReportSectionFragment.TAG,"mstStandardButton Position: "+ position) ;
		fragment.loadDistanceMetrics(fragment.standardToggleValues[position]) ;
	}
	
}
