/*
 * Logs the network state on every broadcast it receives, re-broadcasts a generic network-change
 * intent, and drives the heartbeat Alarm: the connected action schedules it and the disconnected
 * action cancels it. A new Alarm is created each time. This works because scheduling and
 * cancelling depend only on the system AlarmManager and a matching PendingIntent, not on instance
 * state.
 */
package com.brabebex.digikab.meter.android.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Connectivity Broadcast Receiver recipe.
 */
public class NetworkStateReceiver extends WakefulBroadcastReceiver {
    private static final String logTag = NetworkStateReceiver.class
	    .getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
	Log.d(logTag, "onReceive()");
	ConnectivityManager connectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	// Null when no network is active, which the else branch logs.
	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

	if (activeNetInfo != null) {
	    Log.d(logTag, "Type=" + activeNetInfo.getTypeName() + ", State="
		    + activeNetInfo.getState() + ", Reason="
		    + activeNetInfo.getReason() + ", Available="
		    + activeNetInfo.isAvailable() + ", isConnected="
		    + activeNetInfo.isConnected());
	} else {
	    Log.d(logTag, "Network not available. activeNetInfo="
		    + activeNetInfo);
	}

	// Broadcast the change in case someone else is listening.
	context.sendBroadcast(new Intent(
		"com.brabebex.NETWORK_STATE_CHANGE"));
	try {
	    if ("android.intent.action.GTALK_CONNECTED".equals(intent.getAction())) {
		Log.d(logTag, "Gtalk Network connected");
		Alarm alarm = new Alarm();
		// The application context outlives this receiver call. scheduleAlarm rechecks connectivity
		// itself and cancels instead if no network is connected.
		alarm.scheduleAlarm(context.getApplicationContext()); // set or
								      // reset
								      // alarm
	    } else if ("android.intent.action.GTALK_DISCONNECTED".equals(intent
		    .getAction())) {
		Log.d(logTag, "Gtalk Network disconnected");
		Alarm alarm = new Alarm();
		alarm.cancelAlarm(context.getApplicationContext()); // cancel
								    // alarm
	    }
	} catch (Exception e) {
	    // Failures only log their message; the network-change broadcast above has already been
	    // sent.
	    Log.e(logTag,
		    "Error on network changed handler: " + e.getMessage());
	}
    }
}
