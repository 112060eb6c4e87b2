/*
 * Receives one page of trips from ServiceApi.fetchTrips and merges it into TripFragment's adapter.
 * Once the fragment is no longer added it does nothing at all. Otherwise it hides the progress
 * message, clears old rows if asked, appends the page and removes the loading footer. A null or
 * empty page sets the no-trips message instead of adding rows.
 */
package com.brabebex.digikab.meter.android.fragment;

import android.util.Log;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.vo.ff.Trip;

import java.util.ArrayList;

class TripLoadCallback extends ResultCallback {

    final TripFragment fragment;

    /**
     * True for the first-page load from onResume; otherwise, whatever loadPage was given.
     */
    final boolean clearExisting;

    TripLoadCallback(final TripFragment fg, final boolean clear) {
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

                // Unchecked cast: the value must be an ArrayList of Trip.
                ArrayList<Trip> trips = (ArrayList<Trip>) value;
                int len = trips.size();
                Log.d(TripFragment.TAG, "trips loaded - len: " + len);

                // Clearing happens before the page is added, so a clearing refresh that returns an
                // empty page leaves the list empty and shows the message.
                if (clearExisting) {
                    fragment.tripAdapter.clear();
                }

                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        Trip trip = trips.get(i);
                        fragment.tripAdapter.add(trip);
                    }

                    fragment.tripAdapter.notifyDataSetChanged();

                }  else {
                    fragment.showEmptyMessage(R.string.no_trips_msg);
                }

                // The footer is removed after any non-null page, including an empty one.
                if (fragment.footerView != null) {
                    fragment.tripListView.removeFooterView(fragment.footerView);
                }
            } else {
                fragment.showEmptyMessage(R.string.no_trips_msg);
            }

        }
    }

}
