/*
 * Feedback button in the in-app dialog: opens the feedback email, which also defers the next
 * prompt by five days, then dismisses the dialog.
 */
package com.brabebex.apprater;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

final class FeedbackButtonListener implements View.OnClickListener {

	final Context context;
	final Dialog dialog;
	
	FeedbackButtonListener(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		AppRater.sendFeedback(this.context);
		this.dialog.dismiss();
	}

}
