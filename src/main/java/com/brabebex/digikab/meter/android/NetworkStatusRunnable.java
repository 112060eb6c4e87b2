/*
 * Shows the network status text on the login screen. If the view is not in the current layout, it
 * does nothing.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

class NetworkStatusRunnable implements Runnable {
    final LoginActivity activity;

    NetworkStatusRunnable(LoginActivity outer) {
        this.activity = outer;
    }

    @Override
    public void run() {
        View networkStatusTxt = this.activity.findViewById(R.id.networkStatusText);

        if (networkStatusTxt != null) {
            networkStatusTxt.setVisibility(View.VISIBLE);
        }
    }
}
