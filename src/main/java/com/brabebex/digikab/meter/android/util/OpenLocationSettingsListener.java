/*
 * Starts the system location source settings screen through the given activity. The dialog itself
 * is not touched, and the AlertDialog closes after the click.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class OpenLocationSettingsListener implements DialogInterface.OnClickListener {

	final Activity activity;
	
	OpenLocationSettingsListener(final Activity activity){
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent myIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(myIntent);
	}

}
