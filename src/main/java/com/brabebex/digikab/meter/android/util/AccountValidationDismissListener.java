/*
 * Shows a long toast when the validation progress dialog closes, chosen from
 * AccountManager.validationStatus: -1 validated, 1 inactive, 2 over limit, and any other value,
 * including the 0 set at the start of every check, a generic failure.
 */
package com.brabebex.digikab.meter.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

final class AccountValidationDismissListener implements DialogInterface.OnDismissListener {
	final Context context;

	AccountValidationDismissListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (AccountManager.validationStatus == -1) {
			Toast.makeText(context, "Account Validated", Toast.LENGTH_LONG).show();
		} else if (AccountManager.validationStatus == 1) {
			Toast.makeText(context, "Account Inactive. Please contact your service provider",
					Toast.LENGTH_LONG).show();
		} else if (AccountManager.validationStatus == 2) {
			Toast.makeText(context, "Account over limit. Please contact your service provider",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(
					context,
					"Account cannot be validated. Please check your account id and network and try again.",
					Toast.LENGTH_LONG).show();
		}
	}
}
