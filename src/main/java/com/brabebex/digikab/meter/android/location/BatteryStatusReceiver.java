/*
 * Forwards each battery or power broadcast it receives to its monitor's handleBatteryIntent, which
 * does the parsing and reporting.
 */
package com.brabebex.digikab.meter.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryStatusReceiver extends BroadcastReceiver {

    final BatteryStatusMonitor owner;

    BatteryStatusReceiver(BatteryStatusMonitor manager) {
        this.owner = manager;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        owner.handleBatteryIntent(intent);
    }

}
