package com.brabebex.digikab.meter.android.fragment;

import com.brabebex.digikab.meter.android.vo.ff.Booking;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface BookingSelectionListener {

    /**
     * Receives the booking whose start-trip button was tapped. Only pending bookings enable that
     * button.
     */
    public void onBookingSelected(Booking booking);

}
