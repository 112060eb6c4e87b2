package com.brabebex.digikab.meter.android.util;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class ReceiptResultCallback extends ResultCallback {

	final View view;
	final TextView message;
	final SendReceiptListener parent;

	ReceiptResultCallback(final SendReceiptListener parent, final View view,
			final TextView message) {
		this.parent = parent;
		this.view = view;
		this.message = message;
	}

	/**
	 * Any non-null result counts as success and goes to the caller with the clicked view, and the
	 * prompt fragment is removed and the dialog dismissed. Null counts as failure: the error stays
	 * on the open prompt, which can send again or cancel.
	 */
	@Override
	public void onValue(Object result) {
		if (result != null) {
			parent.callback.onViewValue(view, result);
		} else {
			parent.showNetworkError(message);
			return;
		}
		DialogHelper.removePromptFragment((FragmentActivity) parent.activity);
		parent.dialog.dismiss();
	}

}
