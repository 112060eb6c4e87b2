/*
 * Send handler of the options prompt, working on AppSettings.pendingTrip rather than a passed
 * trip. Without an active account, it only shows the flipper's third child and renames Cancel to
 * Skip. Otherwise it validates the name and email and submits through ServiceApi.
 * ReceiptResultCallback then either closes the prompt or calls showNetworkError.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.vo.ff.Customer;
import com.splunk.mint.Mint;

final class SendReceiptListener implements View.OnClickListener {

	final Dialog dialog;
	final ViewFlipper flipper;
	final ResultCallback callback;
	final Activity activity;
	final Button cancelButton;

	SendReceiptListener(Dialog dialog, Button cancelButton,ViewFlipper flipper,
			ResultCallback callback, final Activity activity) {
		this.dialog = dialog;
		this.cancelButton = cancelButton;
		this.flipper = flipper;
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Mint.leaveBreadcrumb(DialogHelper.tag+"-promptOptions-sendReceiptClicked");
		final EditText name = (EditText) dialog.findViewById(R.id.customerName);
		final EditText email  = (EditText) dialog.findViewById(R.id.customerEmail);
		final EditText number  = (EditText) dialog.findViewById(R.id.customerNumber);
		final TextView message = (TextView) dialog.findViewById(R.id.alert_msg);
		message.setVisibility(View.VISIBLE);
		if (!AppSettings.isActiveAccount2()) {
			cancelButton.setText("Skip");
			// Index 2 here, whereas the details prompt's layout uses index 1 for the same case.
			flipper.setDisplayedChild(2);
		} else {
			// With no pending trip, nothing is sent and the network or server error text shows at
			// once.
			if (AppSettings.pendingTrip != null) {
				String userName = name.getText().toString();
				String eMail = email.getText().toString();
				// The name must have a non-space character and the email must pass
				// AppUtils.isValidEmail; the contact number may be empty.
				if(userName != null && userName.trim().length() > 0 &&
						eMail != null && AppUtils.isValidEmail(eMail)){
					Customer customer = new Customer();
					customer.setName(userName);
					customer.setEmail(eMail);
					customer.setContactNumber(number.getText().toString());
					// The clicked view v goes to the callback so that onViewValue later receives
					// it with the result.
					ServiceApi.saveCustomerTrip(AppSettings.pendingTrip, customer,new ReceiptResultCallback(this, v, message));	
					message.setText(R.string.trip_receipt_progress_msg);	
				}
				else{
					message.setText(R.string.trip_receipt_required_msg);
				}
			}
			else{
				showNetworkError(message);
			}
		}
	}
	

	/**
	 * Chooses the text by connectivity: the server error when a network is connected, otherwise
	 * the no-network text. ReceiptResultCallback also calls this on a null result.
	 */
	final void showNetworkError(TextView message) {
		if (AppUtils.isNetworkConnected(activity)) {
			message.setText(R.string.default_server_error_msg);
		} else {
			message.setText(R.string.network_not_available);
		}
	}

}
