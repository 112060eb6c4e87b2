/*
 * Receives the index picked in the phone-number chooser and starts a direct ACTION_CALL to that
 * number through the host activity. Any exception, such as a SecurityException without the call
 * permission or an index outside the array, is caught and logged rather than thrown.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.brabebex.digikab.meter.android.callbacks.IndexListener;

final class PhoneCallListener implements IndexListener {
	final String[] phoneNumbers;
	final Activity hostActivity;

	PhoneCallListener(String[] phoneNumbers, Activity hostActivity) {
		this.phoneNumbers = phoneNumbers;
		this.hostActivity = hostActivity;
	}

	@Override
	public void onIndex(int position) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phoneNumbers[position]));
			hostActivity.startActivity(callIntent);
		} catch (Exception ex) {
			Log.e("FareResultsActivity",
					"Failed to invoke call", ex);
		}
	}
}
