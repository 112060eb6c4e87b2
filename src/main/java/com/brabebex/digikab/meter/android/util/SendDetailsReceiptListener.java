/*
 * Send handler of the customer-details prompt. Without an active account, it only switches the
 * flipper to its second child and renames Cancel to Skip. With an active account, it checks the
 * name and email and submits the customer with the given trip through ServiceApi.
 * DetailsReceiptCallback then either closes the prompt or shows the server error.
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
import com.brabebex.digikab.meter.android.vo.ff.Trip;
import com.splunk.mint.Mint;

final class SendDetailsReceiptListener implements View.OnClickListener {

	final Dialog dialog;
	final ViewFlipper flipper;
	final ResultCallback callback;
	final Activity activity;
	final Button cancelButton;
	final Trip trip;

	SendDetailsReceiptListener(final Dialog dialog,final Button cancelButton,  final ViewFlipper flipper,
			final Trip trip,
			final ResultCallback callback, final Activity activity) {
		this.dialog = dialog;
		this.cancelButton = cancelButton;
		this.flipper = flipper;
		this.trip = trip;
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Mint.leaveBreadcrumb(DialogHelper.tag+"-promptCustomerDetails-sendReceiptClicked");
		final EditText name  = (EditText) dialog.findViewById(R.id.customerName);
		final EditText email  = (EditText) dialog.findViewById(R.id.customerEmail);
		final EditText number  = (EditText) dialog.findViewById(R.id.customerNumber);
		final TextView message = (TextView) dialog.findViewById(R.id.alert_msg);
		// The message line is shown on every click, so the text that follows is visible.
		message.setVisibility(View.VISIBLE);
		
		if (!AppSettings.isActiveAccount2()) {
			cancelButton.setText("Skip");
			flipper.setDisplayedChild(1);
		} else {
			String userName = name.getText().toString();
				String eMail = email.getText().toString();
				// The name must have a non-space character and the email must pass
				// AppUtils.isValidEmail; the number is not checked and may be empty. Example: a
				// name of "  " fails and shows the required message without sending.
				if(userName != null && userName.trim().length() > 0 &&
						eMail != null && AppUtils.isValidEmail(eMail)){
					Customer customer = new Customer();
					customer.setName(userName);
					customer.setEmail(eMail);
					customer.setContactNumber(number.getText().toString());
					ServiceApi.saveCustomerTrip(trip, customer,new DetailsReceiptCallback(this, message));	
					// The progress text is set after submitting; DetailsReceiptCallback replaces
					// it with the server error on a null result.
					message.setText(R.string.trip_receipt_progress_msg);	
				}
				else{
					message.setText(R.string.trip_receipt_required_msg);
				}
		}
	}
	
}
