/*
 * Starts GPSService when the device finishes booting. Outgoing-call and SMS broadcasts are matched
 * but have no effect. The received action is compared against each value in turn.
 */
package com.brabebex.digikab.meter.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brabebex.digikab.meter.android.service.GPSService;

/**
 * Receives boot completed, outgoing call and SMS broadcasts. On boot completed
 * it starts the GPS service; the other broadcasts are not handled.
 */
public class SOSReceiver extends BroadcastReceiver {
	private static final String logTag = SOSReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(logTag, "onReceive() intent.getAction() = " + intent.getAction());
		// Boot completion is the only action with an effect, and the service is started from the
		// receiver's context.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// listen to boot completed
			context.startService(new Intent(context, GPSService.class));
		} else if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			// outgoing call: not handled
		} else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			// SMS: not handled
		}
	}
}
