/*
 * Forwards each click on its view to the held AdminLoginActivity's attemptLogin(); it keeps no
 * other state.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

class AdminLoginClickListener implements View.OnClickListener {
	final AdminLoginActivity activity;
	
	AdminLoginClickListener(final AdminLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.attemptLogin();
	}

}
