/*
 * Keeps the FragmentActivity from construction and passes it to DialogHelper.removePromptFragment
 * once the dialog reports dismissal. The DialogInterface argument itself is not used.
 */
package com.brabebex.digikab.meter.android.util;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

/**
 * Removes the prompt's form fragment however its dialog goes away (Back included), so the
 * prompt can be shown again.
 */
final class PromptDismissListener implements DialogInterface.OnDismissListener {
	final FragmentActivity activity;

	PromptDismissListener(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		DialogHelper.removePromptFragment(activity);
	}
}
