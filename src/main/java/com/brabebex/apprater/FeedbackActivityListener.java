/*
 * Feedback button in the notification-opened activity: starts the feedback email, clears the
 * notification and closes the activity.
 */
package com.brabebex.apprater;

import android.view.View;

class FeedbackActivityListener implements View.OnClickListener {
	
	final AppRaterDialogActivity activity;
	
	FeedbackActivityListener(AppRaterDialogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		AppRater.sendFeedback(activity.getBaseContext());
        activity.cancelNotification();
        activity.finish();
	}

}
