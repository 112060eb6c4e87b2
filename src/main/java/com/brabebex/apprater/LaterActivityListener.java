/*
 * Later button in the notification-opened activity: records the click, cancels the notification
 * and finishes the activity.
 */
package com.brabebex.apprater;

import android.view.View;

class LaterActivityListener implements View.OnClickListener {
	
	final AppRaterDialogActivity activity;
	
	LaterActivityListener(AppRaterDialogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		AppRater.recordLaterClick(activity.getBaseContext());
        activity.cancelNotification();
        activity.finish();
	}

}
