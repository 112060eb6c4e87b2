/*
 * Gates the terms text behind ConfirmationDialog: isNeeded reads a private flag, and accepting
 * stores the acceptance through EulaHelper.
 */
package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;

/**
 * The terms dialog, needed until the EULA acceptance is stored.
 */
class CheckDialog extends ConfirmationDialog {

	CheckDialog(Activity activity) {
		super(activity, Html.fromHtml(activity.getString(R.string.terms)));
	}

	boolean isNeeded() {
		// A missing key reads as false, so a fresh install needs the dialog.
		return !host.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false);
	}

	Dialog getDialog() {
		return createDialog();
	}

	@Override
	void confirm() {
		EulaHelper.acceptEula(host);
	}
}
