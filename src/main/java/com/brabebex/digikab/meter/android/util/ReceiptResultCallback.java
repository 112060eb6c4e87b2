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
	 * Any non-null result counts as success and goes to the caller with the clicked view; null
	 * counts as failure. In both cases the prompt fragment is removed and the dialog dismissed.
	 */
	@Override
	public void onValue(Object result) {
		if (result != null) {
			parent.callback.onViewValue(view, result);
		} else {
			parent.showNetworkError(message);
		}
		DialogHelper.removePromptFragment((FragmentActivity) parent.activity);
		parent.dialog.dismiss();
	}

}
