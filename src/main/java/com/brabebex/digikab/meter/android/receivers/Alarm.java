/*
 * Schedules and cancels a repeating wake-up alarm based on network state, and broadcasts a
 * heartbeat intent each time the alarm fires. scheduleAlarm checks the active network, then either
 * cancels the alarm or arms it. cancelAlarm and scheduleAlarm build the same broadcast
 * PendingIntent (request code 0, target Alarm), so a cancel matches what was set. The system
 * delivers each firing back to onReceive of this same class.
 */
package com.brabebex.digikab.meter.android.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Alarm scheduler.
 */
public class Alarm extends WakefulBroadcastReceiver {
    private static final String logTag = Alarm.class.getSimpleName();

    /**
     * Cancel alarms
     * 
     * @param context
     */
    public void cancelAlarm(Context context) {
	// This PendingIntent must equal the one built in scheduleAlarm (same request code, component
	// and flags), or AlarmManager.cancel would not find the registered alarm.
	PendingIntent pendingIntent = PendingIntent.getBroadcast(
		context, 0, new Intent(context, Alarm.class), 0);
	((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
		.cancel(pendingIntent);
	Log.d(logTag, "Alarm cancelled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	// Each firing only sends this broadcast; no wakeful service is started, so the work lasts only
	// as long as onReceive.
	context.sendBroadcast(new Intent(
		"com.google.android.intent.action.GTALK_HEARTBEAT"));
	Log.d(logTag, "Heartbeat sent: context=" + context);
    }

    /**
     * Set alarms
     * 
     * @param context
     */
    public void scheduleAlarm(Context context) {
	ConnectivityManager cm = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
	// With no active network any pending alarm is removed rather than left firing.
	if (activeNetInfo == null) {
	    cancelAlarm(context);
	} else if (!activeNetInfo.isConnected()) {
	    cancelAlarm(context);
	} else {
	    AlarmManager alarmMgr = (AlarmManager) context
		    .getSystemService(Context.ALARM_SERVICE);
	    PendingIntent alarmIntent = PendingIntent.getBroadcast(
		    context, 0, new Intent(context, Alarm.class), 0);
	    // The interval is in minutes; with 5 the repeat period below is 1000 * 60 * 5 = 300000 ms.
	    int interval = 5;
	    if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
	    } else {
	    }

	    // The first trigger is the current wall-clock time, so the first heartbeat fires at once
	    // and then every interval minutes; setRepeating replaces any alarm already set with the
	    // same PendingIntent.
	    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, // Wake up device if in
						       // sleep mode
		    System.currentTimeMillis(), 1000 * 60 * interval,
		    alarmIntent);
	    Log.d(logTag, "Alarm interval set to " + interval + " minutes");
	}
    }
}
