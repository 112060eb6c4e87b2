/*
 * Pause button handler of the options prompt: it leaves a breadcrumb, removes the prompt fragment
 * and dismisses the dialog. Only then does it report the clicked view, with a null value, to the
 * callback.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.splunk.mint.Mint;

final class PauseClickListener implements View.OnClickListener {

	final Activity activity;
	final Dialog dialog;
	final ResultCallback callback;

	PauseClickListener(final Activity activity, final Dialog dialog,
			final ResultCallback callback) {
		this.activity = activity;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		Mint.leaveBreadcrumb(DialogHelper.tag+"-promptOptions-pauseClicked");
		DialogHelper.removePromptFragment((FragmentActivity) activity);
		dialog.dismiss();
		// The callback runs after the dismiss, so it sees the prompt already closed. The view v is
		// its only way to tell pause from the other buttons.
		callback.onViewValue(v, null);
	}

}
