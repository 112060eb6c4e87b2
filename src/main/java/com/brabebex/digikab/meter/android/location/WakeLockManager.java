/*
 * Holds at most one app-wide wake lock. acquire releases any lock it already holds, then takes a
 * new partial wake lock with the wake-up and on-after-release flags. release frees it and forgets
 * it.
 */
package com.brabebex.digikab.meter.android.location;

import android.content.Context;
import android.os.PowerManager;

// use this class with care
public abstract class WakeLockManager {

    private static PowerManager.WakeLock wakeLock = null;


    public static void acquire(Context ctx) {
        if (wakeLock != null) wakeLock.release();

        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "FareMeterWakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null) wakeLock.release(); wakeLock = null;
    }
}
