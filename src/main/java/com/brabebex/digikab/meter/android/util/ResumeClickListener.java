/*
 * Resume button handler of the options prompt: it leaves a breadcrumb, removes the prompt fragment
 * and dismisses the dialog. It then reports the clicked view, with a null value, to the callback.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.splunk.mint.Mint;

final class ResumeClickListener implements View.OnClickListener {

	final Activity activity;
	final Dialog dialog;
	final ResultCallback callback;

	ResumeClickListener(final Activity activity, final Dialog dialog,
			final ResultCallback callback) {
		this.activity = activity;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		Mint.leaveBreadcrumb(DialogHelper.tag+"-promptOptions-resumeClicked");
    	DialogHelper.removePromptFragment((FragmentActivity) activity);
		dialog.dismiss();
		// Null carries no result; the callback tells resume apart from pause and stop only by the
		// view v.
		callback.onViewValue(v, null);
	}

}
