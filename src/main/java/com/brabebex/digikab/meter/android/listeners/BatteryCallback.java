/*
 * Receives battery updates as a percentage, a charging flag and the broadcast action.
 */
package com.brabebex.digikab.meter.android.listeners;

public interface BatteryCallback {
    void onBatteryChanged(int level, boolean isCharging, String state);
}
