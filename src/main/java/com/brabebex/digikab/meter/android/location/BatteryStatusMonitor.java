/*
 * Keeps one shared monitor that turns battery broadcasts into percentage and charging updates for
 * a BatteryCallback. startMonitoring registers a receiver for battery change, low battery and
 * power connect or disconnect broadcasts. startWithCurrentStatus instead reads the sticky battery
 * intent once and reports it at once. Both paths end in handleBatteryIntent. stopMonitoring
 * unregisters the receiver and drops the callback, so any later intent is not reported.
 */
package com.brabebex.digikab.meter.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;

import com.brabebex.digikab.meter.android.listeners.BatteryCallback;

public class BatteryStatusMonitor {

    private static final String TAG = BatteryStatusMonitor.class.getSimpleName();
    private static final BatteryStatusMonitor INSTANCE = new BatteryStatusMonitor();
    private final BroadcastReceiver batteryReceiver  = new BatteryStatusReceiver(this);

    private Handler handler = new Handler();
    private BatteryCallback callback;

    private BatteryStatusMonitor() {
    }

    public static BatteryStatusMonitor getInstance() {
        return INSTANCE;
    }

    public void startMonitoring(Context ctx, BatteryCallback callback) {
        ctx.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        ctx.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
        ctx.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        ctx.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));

        this.callback = callback;
    }

    /**
     * Unregistering a receiver that is not registered throws, so the exception is caught and only
     * logged.
     */
    public void stopMonitoring(Context ctx) {
        try {
            ctx.unregisterReceiver(this.batteryReceiver);
        }
        catch (Exception ex) {
            Log.d(TAG, "Receiver not registered: com.brabebex.digikab.meter.android.managers.BatteryStatusCheck");
        }
        callback = null;
    }

    public void startWithCurrentStatus(Context ctx, BatteryCallback callback) {
        this.callback = callback;

        // check current battery status
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery action returns the last battery
        // intent without subscribing to further updates.
        Intent batteryStatus = ctx.registerReceiver(null, ifilter);
        handleBatteryIntent(batteryStatus);
    }

    /**
     * Any of the three extras missing leaves it at -1 and the intent is ignored. Example: level
     * 45, scale 50 and plugged 2 give 45*100/50 = 90 with charging true, while plugged 0 means
     * running on battery; integer division drops fractions, so level 1 of scale 3 gives 33.
     */
    void handleBatteryIntent(Intent batteryStatus) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        Log.i(TAG, "level: " + level + "; scale: " + scale + "; plugged: " + plugged);

        if (level == -1 || scale == -1 || plugged == -1) return;
        int batteryPct = level * 100 / scale;

        if (callback != null) {
            callback.onBatteryChanged(batteryPct, plugged > 0, batteryStatus.getAction());
        }
    }

}
