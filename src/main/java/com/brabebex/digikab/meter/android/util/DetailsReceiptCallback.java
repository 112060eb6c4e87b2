package com.brabebex.digikab.meter.android.util;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class DetailsReceiptCallback extends ResultCallback {

	final TextView view;
	final SendDetailsReceiptListener parent;

	DetailsReceiptCallback(final SendDetailsReceiptListener parent,final TextView view) {
		this.parent = parent;
		this.view = view;
	}

	@Override
	public void onValue(Object result) {
		// A non-null result goes to the caller; then the prompt is removed and dismissed. Null
		// always shows the server error text, whatever the connectivity, and keeps the prompt open
		// so the user reads it and can send again or cancel.
		if(result != null){
			parent.callback.onValue(result);
		}
		else{
			view.setText(R.string.default_server_error_msg);
			return;
		}
		DialogHelper.removePromptFragment((FragmentActivity) parent.activity);
		parent.dialog.dismiss();
	}

}
