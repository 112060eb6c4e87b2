/*
 * Handles spinner selections on FareResultsFragment. The selected row's text becomes the locality;
 * the "none" string clears the results list, and any other locality loads fares for the known
 * distance.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class ServiceProviderSelectListener implements AdapterView.OnItemSelectedListener {
    final FareResultsFragment fragment;

    ServiceProviderSelectListener(FareResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // The selected view can be null, and the code reads it as a TextView.
        if (view != null) {
            fragment.locality = ((TextView) view).getText().toString();
            // The check compares with the localized R.string.none text, so it follows the device
            // language.
            if (fragment.locality.equals(fragment.getString(R.string.none))) {
                fragment.resultsList.setAdapter(null);
            } else {
                if (fragment.distance != null) {
                    fragment.loadFares(fragment.distance, fragment.locality);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
