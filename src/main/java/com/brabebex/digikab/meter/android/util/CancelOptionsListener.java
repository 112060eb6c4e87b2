/*
 * Cancel button handler of the options prompt: it leaves a breadcrumb, removes the prompt fragment
 * and dismisses the dialog. The stored activity must be a FragmentActivity for the cast to
 * succeed.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.splunk.mint.Mint;

final class CancelOptionsListener implements View.OnClickListener {

	final Activity activity;
	final Dialog dialog;

	CancelOptionsListener(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Mint.leaveBreadcrumb(DialogHelper.tag+"-promptOptions-cancelClicked-");
		DialogHelper.removePromptFragment((FragmentActivity) activity);
		dialog.dismiss();
	}

}
