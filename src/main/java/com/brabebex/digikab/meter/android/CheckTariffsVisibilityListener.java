/*
 * ProgressListener that drives the fragment's origin progress bar: it is shown when work starts
 * and hidden when work finishes.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

import com.brabebex.digikab.meter.android.callbacks.ProgressListener;

class CheckTariffsVisibilityListener implements ProgressListener {
	
	final CheckTariffsFragment fragment ;
	
	CheckTariffsVisibilityListener(CheckTariffsFragment fragment) {
		this.fragment = fragment ;
	}
	@Override
	public void onStart() {
		// The bar appears only when the origin field holds something other than the default
		// current-location text; onFinish hides it in every case.
		if(!fragment.fromText.getText().toString().equals(fragment.getString(R.string.default_current_location_text))) {				
			fragment.fromProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFinish() {
		fragment.fromProgressBar.setVisibility(View.GONE);
	}
	
}
