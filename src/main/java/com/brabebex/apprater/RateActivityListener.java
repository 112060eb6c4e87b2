/*
 * Rate button in the notification-opened activity: opens the store page, which also stops future
 * prompts, then clears the notification and closes.
 */
package com.brabebex.apprater;

import android.view.View;

class RateActivityListener implements View.OnClickListener {
	
	final AppRaterDialogActivity activity;
	
	RateActivityListener(AppRaterDialogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		AppRater.rateApp(activity.getBaseContext());
        activity.cancelNotification();
        activity.finish();
	}

}
