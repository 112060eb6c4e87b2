/*
 * Converts a battery broadcast into a percentage and rebroadcasts it under the app's own action,
 * along with the plug state and the original action name.
 */
package com.brabebex.digikab.meter.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * A {@code BroadcastReceiver} implementation used for getting battery
 * status changes and rebroadcasting them with the computed percentage.
 */
public class BatteryConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
	int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	// Integer math multiplies before it divides to keep precision: level 45 with scale 50 gives
	// 4500 / 50 = 90. Missing extras default to 0 and 100, which gives 0.
	int percent = level * 100 / scale;
	int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

	Intent batteryChangedIntent = new Intent(
		"com.brabebex.ACTION_BATTERY_CHANGED");
	batteryChangedIntent.putExtra("percent", percent);
	batteryChangedIntent.putExtra("plugged", plugged);
	// The original action lets listeners tell which battery broadcast caused this one.
	batteryChangedIntent.putExtra("action", intent.getAction());
	context.sendBroadcast(batteryChangedIntent);
    }
} // end BatteryConnectionReceiver class
