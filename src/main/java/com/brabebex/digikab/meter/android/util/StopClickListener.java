/*
 * Stop button handler of the options prompt. It reports the clicked view with a null value to the
 * callback, enables the send button, flips to the next view and changes the message to the
 * send-receipt text. The dialog stays open for sending the receipt.
 */
package com.brabebex.digikab.meter.android.util;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.splunk.mint.Mint;

final class StopClickListener implements View.OnClickListener {

	final ResultCallback callback;
	final Button button;
	final ViewFlipper flipper;
	final TextView messageView;

	StopClickListener(final ResultCallback callback, final Button button,
			final ViewFlipper flipper, final TextView messageView) {
		this.callback = callback;
		this.button = button;
		this.flipper = flipper;
		this.messageView = messageView;
	}

	@Override
	public void onClick(View v) {
		Mint.leaveBreadcrumb(DialogHelper.tag+"-promptOptions-stopClicked");
		// The callback runs first, before the prompt moves on to its send step.
		callback.onViewValue(v, null);
		button.setEnabled(true);
		flipper.showNext();
		messageView.setText(R.string.send_trip_receipt);
	}



}
