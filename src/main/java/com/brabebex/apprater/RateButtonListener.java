/*
 * Rate button in the in-app dialog: opens the store listing, turning prompts off for good, then
 * dismisses the dialog.
 */
package com.brabebex.apprater;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

final class RateButtonListener implements View.OnClickListener {

	final Context context;
	final Dialog dialog;
	
	RateButtonListener(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		AppRater.rateApp(this.context);
		this.dialog.dismiss();
	}

}
