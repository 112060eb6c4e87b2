/*
 * Dialog button listener that finishes the activity given at construction, whichever button was
 * pressed.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityClickListener implements DialogInterface.OnClickListener {
	final Activity activity;

	FinishActivityClickListener(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
