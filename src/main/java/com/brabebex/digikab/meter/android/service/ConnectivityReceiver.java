/*
 * Turns system connectivity broadcasts into a yes/no network flag for GPSService's UI callback. On
 * each broadcast it asks ConnectivityManager for the active network, logs its details under
 * GPSService.TAG, and reports isConnected, or false when there is none.
 */
package com.brabebex.digikab.meter.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Forwards connectivity broadcasts to the service's callback as a single connected flag.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final GPSService service;

    ConnectivityReceiver(GPSService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast intent's extras are not read; the state is queried fresh each time, so the
        // report reflects the network at delivery.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected, so the callback still hears false instead of
        // nothing.
        if (activeNetInfo != null) {
            Log.d(GPSService.TAG, "Type=" + activeNetInfo.getTypeName() + ", State=" + activeNetInfo.getState() + ", Reason=" + activeNetInfo.getReason() + ", Available=" + activeNetInfo.isAvailable() + ", isConnected=" + activeNetInfo.isConnected());
            // The callback may be unset; in that case the change is only logged.
            if (service.serviceCallback != null) {
                // An active network can still be connecting, so this may report false even when
                // activeNetInfo is present.
                service.serviceCallback.setNetworkStatusOnUi(activeNetInfo.isConnected());
            }
        } else {
            Log.d(GPSService.TAG, "Network not available. activeNetInfo is null");
            if (service.serviceCallback != null) {
                service.serviceCallback.setNetworkStatusOnUi(false);
            }
        }
    }
}
