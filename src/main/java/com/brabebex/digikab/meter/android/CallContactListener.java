/*
 * Handles the call button on a fare row by passing the row's DetailsRecord.extra, the contact
 * number, to AppUtils.showPhoneNumbers along with the fragment's activity.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

import com.brabebex.digikab.meter.android.util.AppUtils;
import com.brabebex.digikab.meter.android.vo.DetailsRecord;

class CallContactListener implements View.OnClickListener {
    final FareListAdapter adapter;
    final DetailsRecord fare;

    CallContactListener(FareListAdapter adapter, DetailsRecord fare) {
        this.adapter = adapter;
        this.fare = fare;
    }

    @Override
    public void onClick(View v) {
        // call
        AppUtils.showPhoneNumbers(adapter.fragment.getActivity(), fare.extra);
    }
}
