/*
 * Later button in the in-app dialog: records the click, which counts only after an automatic
 * prompt, then dismisses the dialog.
 */
package com.brabebex.apprater;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

final class LaterButtonListener implements View.OnClickListener {

	final Context context;
	final Dialog dialog;
	
	LaterButtonListener(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		AppRater.recordLaterClick(this.context);
		this.dialog.dismiss();
	}

}
