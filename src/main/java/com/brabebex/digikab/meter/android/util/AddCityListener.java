/*
 * Dialog button handler that passes the activity and the city name to Application.startCityEdit
 * when pressed. The which argument is ignored, so any button wired to this listener behaves the
 * same.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.FareResultsActivity;

final class AddCityListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final String city;

	AddCityListener(Activity activity, String city) {
		this.activity = activity;
		this.city = city;
	}

	/**
	 * Opens city editing with the city. The host is finished only when it is a
	 * FareResultsActivity.
	 */
	public void onClick(DialogInterface dialog, int which) {
		Application.startCityEdit(activity, city);
		if (activity instanceof FareResultsActivity) {
			activity.finish();
		}
	}
}
