/*
 * Click handler for a booking row's start-trip button: it hands that row's booking to the host
 * activity's BookingSelectionListener, which it reaches through the adapter's fragment.
 */
package com.brabebex.digikab.meter.android.fragment;

import android.view.View;

import com.brabebex.digikab.meter.android.vo.ff.Booking;

class BookingActionClickListener  implements View.OnClickListener {

    final BookingListAdapter adapter;

    final Booking booking;
    BookingActionClickListener(final BookingListAdapter adapter, final Booking booking) {
        this.adapter = adapter;
        this.booking = booking;
    }
    @Override
    public void onClick(View v) {
        adapter.fragment.listener.onBookingSelected(booking);
    }
}
