/*
 * Click handler for the trip detail pane's send-receipt button: opens the customer-details prompt
 * for the fragment's current trip and sends the result to ReceiptSendCallback.
 */
package com.brabebex.digikab.meter.android.fragment;

import android.view.View;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.util.DialogHelper;

class SendReceiptClickListener implements View.OnClickListener {

    final TripFragment fragment;

    SendReceiptClickListener(final TripFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {

        DialogHelper.showCustomerDetailsPrompt(R.string.send_trip_receipt, fragment.trip,
                fragment.getActivity(), new ReceiptSendCallback(this));

    }
}
