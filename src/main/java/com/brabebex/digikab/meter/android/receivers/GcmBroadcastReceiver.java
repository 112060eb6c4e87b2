/*
 * Push entry point that redirects each incoming broadcast intent to GcmIntentService in this
 * package, starting it while holding a wake lock.
 */
package com.brabebex.digikab.meter.android.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Starts {@code GcmIntentService} as a wakeful service for each push message.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
	ComponentName comp = new ComponentName(context.getPackageName(),
		GcmIntentService.class.getName());
	startWakefulService(context, (intent.setComponent(comp)));
	// RESULT_OK is reported only when the broadcast is ordered.
	if (isOrderedBroadcast()) {
	    setResultCode(Activity.RESULT_OK);
	}
    }
}
