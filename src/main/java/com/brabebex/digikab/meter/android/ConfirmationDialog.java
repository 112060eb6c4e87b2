/*
 * Base for blocking yes/no dialogs: subclasses supply the message and confirm, and createDialog
 * wires the two buttons to the listener classes.
 */
package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * A dialog that must be confirmed: declining shows it again. Confirming runs confirm() and then
 * the host's onConfirm when the host is a DialogActionListener.
 */
abstract class ConfirmationDialog {

	final Activity host;
	private final CharSequence message;

	ConfirmationDialog(Activity host, CharSequence message) {
		this.host = host;
		this.message = message;
	}

	abstract void confirm();

	Dialog createDialog() {
		return new AlertDialog.Builder(host)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Accept", new ConfirmClickListener(this))
				.setNegativeButton("Decline", new ShowDialogClickListener(this))
				.create();
	}
}
