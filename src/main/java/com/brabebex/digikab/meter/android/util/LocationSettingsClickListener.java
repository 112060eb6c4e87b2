/*
 * Dialog button listener that opens the system location-source settings screen. The screen is
 * started for result with request code 0, so the activity's onActivityResult receives the return.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
	final Activity activity;

	LocationSettingsClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivityForResult(intent, 0);
	}
}
