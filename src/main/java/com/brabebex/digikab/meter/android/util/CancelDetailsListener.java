/*
 * Cancel button handler of the customer-details prompt: it leaves a breadcrumb, removes the prompt
 * fragment, then dismisses the dialog. The activity must be a FragmentActivity, or the cast in
 * onClick throws ClassCastException.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.splunk.mint.Mint;

final class CancelDetailsListener implements View.OnClickListener {

    final Activity activity;
    final Dialog dialog;

    CancelDetailsListener(final Activity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
    	Mint.leaveBreadcrumb(DialogHelper.tag+"-promptCustomerDetails-cancelClicked");
		// The fragment is removed before the dismiss, so nothing from the prompt stays on screen
		// after the dialog closes.
		DialogHelper.removePromptFragment((FragmentActivity) activity);
        dialog.dismiss();
    }

}
