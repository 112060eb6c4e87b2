/*
 * Hides the owner fragment's toProgressBar; LocationIndicatorController.onFinish posts it to the
 * activity's UI thread.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

class HideIndicatorRunnable implements Runnable {

    final LocationIndicatorController owner;

    HideIndicatorRunnable(LocationIndicatorController owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        owner.fragment.toProgressBar.setVisibility(View.GONE);
    }


}
