/*
 * Handles the input popup's Cancel button. It leaves a breadcrumb, reports null to the callback
 * and then dismisses the dialog. The OK listener always reports a Float, so null is what tells the
 * callback the popup was cancelled.
 */
package com.brabebex.digikab.meter.android;

import android.app.Dialog;
import android.view.View;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.splunk.mint.Mint;

class InputPopupCancelListener implements View.OnClickListener {
    final GPSMeterFragment fragment;
    final ResultCallback callback;
    final Dialog dialog;

    InputPopupCancelListener(GPSMeterFragment fragment, ResultCallback callback, Dialog dialog) {
        this.fragment = fragment;
        this.callback = callback;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        Mint.leaveBreadcrumb(GPSMeterFragment.logTag + "-showInputPopup-cancelClicked");
        callback.onValue(null);
        dialog.dismiss();
    }
}
