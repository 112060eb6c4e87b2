/*
 * Receives one page of bookings from ServiceApi.fetchBookings and merges it into BookingFragment's
 * adapter. Once the fragment is no longer added it does nothing at all. Otherwise it hides the
 * progress message, clears old rows if asked, appends the page and removes the loading footer. A
 * null or empty page sets the no-bookings message instead of adding rows.
 */
package com.brabebex.digikab.meter.android.fragment;

import android.util.Log;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.vo.ff.Booking;

import java.util.ArrayList;

class BookingLoadCallback extends ResultCallback {

    final BookingFragment fragment;

    /**
     * True for the first-page load from onResume; otherwise, whatever loadPage was given.
     */
    final boolean clearExisting;

    BookingLoadCallback(final BookingFragment fg, final boolean clear) {
        fragment = fg;
        clearExisting = clear;
    }

    @Override
    public void onValue(Object value) {

        // Results that arrive after the fragment is no longer added are dropped, since its views
        // and resources may be gone.
        if(fragment.isAdded()) {

            if (fragment.progressBar != null) {
                fragment.progressBar.hideMessage();
            }

            if (value != null) {

                // Unchecked cast: the value must be an ArrayList of Booking.
                ArrayList<Booking> bookings = (ArrayList<Booking>) value;
                int len = bookings.size();
                Log.d(BookingFragment.TAG, "bookings loaded - len: " + len);

                // Clearing happens before the page is added, so a clearing refresh that returns an
                // empty page leaves the list empty and shows the message.
                if (clearExisting) {
                    fragment.bookingAdapter.clear();
                }

                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        Booking booking = bookings.get(i);
                        fragment.bookingAdapter.add(booking);
                    }

                    fragment.bookingAdapter.notifyDataSetChanged();

                } else {
                    fragment.showEmptyMessage(R.string.no_bookings_msg);
                }

                // The footer is removed after any non-null page, including an empty one.
                if (fragment.footerView != null) {
                    fragment.bookingListView.removeFooterView(fragment.footerView);
                }
            } else {
                fragment.showEmptyMessage(R.string.no_bookings_msg);
            }
        }
    }

}
