/*
 * Click handler for a booking row's call button: passes the stored phone number and the fragment's
 * activity to AppUtils.showPhoneNumbers.
 */
package com.brabebex.digikab.meter.android.fragment;

import android.view.View;

import com.brabebex.digikab.meter.android.util.AppUtils;

class CallContactClickListener implements View.OnClickListener {


    final BookingListAdapter adapter;
    /**
     * BookingListAdapter binds this listener only when the number is neither null nor empty.
     */
    final String phoneNumber;

    CallContactClickListener(final BookingListAdapter adapter, final String phoneNumber) {
        this.adapter = adapter;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {

            AppUtils.showPhoneNumbers(adapter.fragment.getActivity(), phoneNumber);

    }
}
