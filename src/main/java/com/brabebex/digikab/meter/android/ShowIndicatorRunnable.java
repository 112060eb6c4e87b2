/*
 * Makes the owner fragment's toProgressBar visible; LocationIndicatorController.onStart posts it
 * to the UI thread when toText is not the default text.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

class ShowIndicatorRunnable implements Runnable {

    final LocationIndicatorController owner;

    ShowIndicatorRunnable(LocationIndicatorController owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        owner.fragment.toProgressBar.setVisibility(View.VISIBLE);
    }
}
