/*
 * Runs on a background worker thread when AlarmReceiver forwards an alarm intent, and starts
 * GPSService if that intent carries any extras. It must call completeWakefulIntent at the end.
 * AlarmReceiver started it with startWakefulService, so the partial wake lock stays held until
 * that call.
 */
package com.brabebex.digikab.meter.android.receivers;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brabebex.digikab.meter.android.service.GPSService;

/**
 * This {@code IntentService} does the app's actual work.
 * {@code AlarmReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class AlarmIntentService extends IntentService {
    private static final String logTag = AlarmIntentService.class
	    .getSimpleName();

    public AlarmIntentService() {
	// The name passed to super labels the IntentService worker thread.
	super("AlarmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
	Log.d(logTag, "onHandleIntent() intent.getAction() = "
		+ intent.getAction());
	Bundle extras = intent.getExtras();
	Log.d(logTag, extras.toString());
	// An intent with no extras skips GPSService but still reaches the wake-lock release below.
	if (!extras.isEmpty()) { // has effect of unparcelling Bundle
	    startService(new Intent(this, GPSService.class));
	}
	// Release the wake lock provided by the WakefulBroadcastReceiver.
	AlarmReceiver.completeWakefulIntent(intent);
    }
}
