/*
 * Handles the authentication status broadcast by reading its boolean result and passing it to the
 * login activity's UI update. It then aborts the broadcast.
 */
package com.brabebex.digikab.meter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.splunk.mint.Mint;

class AuthStatusReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    AuthStatusReceiver(LoginActivity outer) {
        this.activity = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LoginActivity.TAG, "activityReceiver() called");

        if (intent.getAction().equals("com.brabebex.AUTHENTICATION_STATUS")) {
            Mint.leaveBreadcrumb(LoginActivity.TAG + "-activityReceiver-AUTHENTICATION_STATUS");
            Log.d(LoginActivity.TAG, "activityReceiver() AUTHENTICATION_STATUS");

            // A missing extra reads as false, so the UI is treated as unauthenticated.
            boolean isAuthenticated = intent.getBooleanExtra("com.brabebex.AUTHENTICATION_STATUS", false);

            this.activity.updateUiState(isAuthenticated);

            // For an ordered broadcast, aborting stops lower-priority receivers from also handling
            // the status.
            abortBroadcast();
        }
    }
}
