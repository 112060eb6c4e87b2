/*
 * Runnable that shows a short toast telling the user that no tariffs were found for the account.
 */
package com.brabebex.digikab.meter.android;

import android.widget.Toast;

class NoTariffsToast implements Runnable {
	
	final WelcomeActivity activity ;
	
	NoTariffsToast(WelcomeActivity activity) {
		this.activity = activity ;
	}

	@Override
	public void run() {
		Toast.makeText(activity, "No tariffs found for this account", Toast.LENGTH_SHORT).show();
	}
	
}
