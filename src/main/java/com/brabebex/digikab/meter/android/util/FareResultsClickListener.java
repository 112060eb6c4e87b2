package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.FareResultsActivity;

final class FareResultsClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final String message;

	FareResultsClickListener(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	/**
	 * Opens city editing with the message. The host is finished only when it is a
	 * FareResultsActivity.
	 */
	public void onClick(DialogInterface dialog, int which) {
		Application.startCityEdit(activity, message);
		if (activity instanceof FareResultsActivity) {
			activity.finish();
		}
	}
}
