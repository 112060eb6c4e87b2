/*
 * Receives app broadcasts for the GPS meter screen and passes them to the owning GPSMeterFragment.
 * An authentication status updates the network indicator and stops the ordered broadcast there. A
 * tariff update with status 1 reloads tariffs for the city held in AppSettings. Each action is
 * tested in its own if statement, so a single intent matches at most one branch.
 */
package com.brabebex.digikab.meter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brabebex.digikab.meter.android.util.AppSettings;

class ActivityBroadcastReceiver extends BroadcastReceiver {
    final GPSMeterFragment fragment;

    ActivityBroadcastReceiver(GPSMeterFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(GPSMeterFragment.logTag, "activityReceiver() called");

        if (intent.getAction().equals("com.brabebex.AUTHENTICATION_STATUS")) {
            Log.d(GPSMeterFragment.logTag, "activityReceiver() AUTHENTICATION_STATUS");

            // A missing extra defaults to false, so the indicator then shows the unauthenticated
            // state.
            fragment.setNetworkStatusOnUi(intent.getBooleanExtra("com.brabebex.AUTHENTICATION_STATUS", false));

            // Stops an ordered broadcast from reaching receivers of lower priority once this
            // fragment has handled the status.
            abortBroadcast();
        }

        if (intent.getAction().equals("com.brabebex.ACTION_AD_SUPPORTED")) {
            Log.d(GPSMeterFragment.logTag, "activityReceiver() ACTION_AD_SUPPORTED");

            if (intent.getBooleanExtra("com.brabebex.ACTION_AD_SUPPORTED", true)) {
            }
        }

        if (intent.getAction().equals("com.brabebex.sos.SOS_PUSH_NOTIFICATION")) {
        }

        if (intent.getAction().equals("com.brabebex.ACTION_TARIFF_UPDATED")) {
            // A missing "status" extra reads as 0, which skips the reload.
            if (intent.getIntExtra("status", 0) == 1) {
                // current tariff updated, reload fare calculators

                fragment.loadTariffs(AppSettings.getCity());
            }
        }
    }
}
