/*
 * Accept button handler that returns RESULT_OK to the activity that launched the terms screen,
 * then closes the screen.
 */
package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.view.View;

class TermsAcceptClickListener implements View.OnClickListener {
	
	final TermsActivity activity ;
	
	TermsAcceptClickListener(TermsActivity activity) {
		this.activity = activity ;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK) ;
		activity.finish() ;
	}
	
}
