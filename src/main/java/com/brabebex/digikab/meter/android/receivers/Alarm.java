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
     * @param paramContext
     */
    public void cancelAlarm(Context paramContext) {
	PendingIntent localPendingIntent = PendingIntent.getBroadcast(
		paramContext, 0, new Intent(paramContext, Alarm.class), 0);
	((AlarmManager) paramContext.getSystemService(Context.ALARM_SERVICE))
		.cancel(localPendingIntent);
	Log.d(logTag, "Alarm cancelled");
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
	paramContext.sendBroadcast(new Intent(
		"com.google.android.intent.action.GTALK_HEARTBEAT"));
	Log.d(logTag, "Heartbeat sent: paramContext=" + paramContext);
    }

    /**
     * Set alarms
     * 
     * @param paramContext
     */
    public void scheduleAlarm(Context paramContext) {
	ConnectivityManager cm = (ConnectivityManager) paramContext
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
	if (activeNetInfo == null) {
	    cancelAlarm(paramContext);
	} else if (!activeNetInfo.isConnected()) {
	    cancelAlarm(paramContext);
	} else {
	    AlarmManager alarmMgr = (AlarmManager) paramContext
		    .getSystemService(Context.ALARM_SERVICE);
	    PendingIntent alarmIntent = PendingIntent.getBroadcast(
		    paramContext, 0, new Intent(paramContext, Alarm.class), 0);
	    int interval = 5;
	    if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
	    } else {
	    }

	    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, // Wake up device if in
						       // sleep mode
		    System.currentTimeMillis(), 1000 * 60 * interval,
		    alarmIntent);
	    Log.d(logTag, "Alarm interval set to " + interval + " minutes");
	}
    }
}
