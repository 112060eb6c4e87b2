/*
 * Forwards every broadcast it receives to AlarmIntentService as a wakeful start, holding a partial
 * wake lock until the service calls completeWakefulIntent. The incoming intent is retargeted in
 * place by setting its component, so its action and extras reach the service unchanged.
 */
package com.brabebex.digikab.meter.android.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.widget.Toast;

/**
 * This {@code BroadcastReceiver} is a wrapper that starts
 * {@code AlarmIntentService} as a wakeful service.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
    private static final String logTag = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
	try {
	    Log.i(logTag, "AlarmReceiver onReceive() called");
	    // Start the service, keeping the device awake while it is launching.
	    startWakefulService(context,
		    (intent.setComponent(new ComponentName(
			    context.getPackageName(),
			    AlarmIntentService.class.getName()))));
	    // A result code only has meaning for ordered broadcasts, so it is set only then.
	    if (isOrderedBroadcast()) {
		setResultCode(Activity.RESULT_OK);
	    }
	} catch (Exception e) {
	    // Any failure, including starting the service, is reported with a short toast and a stack
	    // trace instead of leaving onReceive as an exception.
	    Toast.makeText(context,
		    "There was an error somewhere, but we still received an alarm",
		    Toast.LENGTH_SHORT).show();
	    e.printStackTrace();
	}
    }
}
