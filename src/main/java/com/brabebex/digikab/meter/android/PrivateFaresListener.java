/*
 * Handles the private-fares toggle. The state is saved under "isPrivateFaresChecked" on every
 * change, and fares reload only when the fragment already has a distance.
 */
package com.brabebex.digikab.meter.android;

import android.widget.CompoundButton;

import com.brabebex.digikab.meter.android.util.AppSettings;

class PrivateFaresListener implements CompoundButton.OnCheckedChangeListener {
    final FareResultsFragment fragment;

    PrivateFaresListener(FareResultsFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppSettings.putBoolean("isPrivateFaresChecked", isChecked);
        // The guard tests the distance string, but both loads are passed distanceValue.
        if (fragment.distance != null) {
            // Checked loads cached fares and unchecked loads Digikab fares, both for the
            // fragment's distance value.
            if (isChecked) {
                fragment.loadCachedFares(fragment.distanceValue);
            } else {
                fragment.fetchFares(fragment.distanceValue);
            }
        }
    }
}
