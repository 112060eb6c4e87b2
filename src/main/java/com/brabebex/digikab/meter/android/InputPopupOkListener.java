/*
 * Handles the input popup's OK button. It parses the entered text as a Float, reports it to the
 * callback and dismisses the dialog; blank text reports 0.0.
 */
package com.brabebex.digikab.meter.android;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.splunk.mint.Mint;

class InputPopupOkListener implements View.OnClickListener {
    final GPSMeterFragment fragment;
    final TextView input;
    final ResultCallback callback;
    final Dialog dialog;

    InputPopupOkListener(GPSMeterFragment fragment,
                         TextView input,
                         ResultCallback callback,
                         Dialog dialog) {
        this.fragment = fragment;
        this.input = input;
        this.callback = callback;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {

        Mint.leaveBreadcrumb(GPSMeterFragment.logTag + "-showInputPopup-okClicked");

        String amount = input.getText().toString();
        // Whitespace-only text counts as blank; for example, "  " becomes "0.0".
        if (amount.trim().length() == 0) {
            amount = "0.0";
        }

        // Non-numeric input leaves the dialog open.
        Float value;
        try {
            // Float.valueOf trims surrounding whitespace and accepts forms such as "1e3" (1000.0);
            // text like "abc" returns early without calling back or dismissing.
            value = Float.valueOf(amount);
        } catch (NumberFormatException e) {
            return;
        }
        if (value == null) value = 0f;
        callback.onValue(value);
        dialog.dismiss();
    }
}
