/*
 * Fills FareResultsFragment's fare list from a fare details result. It hides the progress bar,
 * converts each FareDetails into a DetailsRecord row in serviceAdapter, and then notifies the
 * adapter. A null or empty list, or any exception while building the rows, shows the activity's
 * empty view instead.
 */
package com.brabebex.digikab.meter.android;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.vo.DetailsRecord;
import com.brabebex.digikab.meter.android.vo.ff.FareDetails;

import java.util.List;
import java.util.Locale;

class FareDetailsCallback extends ResultCallback {
    final FareResultsFragment fragment;
    final FragmentActivity activity;

    FareDetailsCallback(FareResultsFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onList(List list) {

        fragment.progressBar.setVisibility(View.GONE);
        try {

            if (list != null && list.size() > 0) {
                FareDetails fareDetail = (FareDetails) list.get(0);
                String apiUnit = fareDetail.getDistanceUnit().toLowerCase(Locale.US);
                // fragment.distance must end in a two-character unit; for example, "12.5km" splits
                // into unit "km" and value 12.5, and other shapes throw into the catch block.
                String originalUnit = fragment.distance.substring(fragment.distance.length()-2);
                Double distanceValue = Double.parseDouble(fragment.distance.substring(0, fragment.distance.length()-2));

                //If both units are available and not equal
                if (!apiUnit.equals("") && !apiUnit.equals(originalUnit)) {
                    // Conversion runs only when the API names a unit that differs from the local
                    // one; for example, 12.5 with local "km" and API "mi" passes through
                    // convertDistance.
                    distanceValue = fragment.convertDistance(distanceValue, apiUnit);
                }

                for (int i = 0, size = list.size(); i < size; i++) {
                    FareDetails fareDetails = (FareDetails) list
                            .get(i);
                    DetailsRecord vo = new DetailsRecord();
                    vo.detail = fareDetails.getTariffName();
                    vo.note = fareDetails.getCompanyName();
                    // The label joins unit and amount with a space; for example, unit "USD" and
                    // fare 23.5 give "USD 23.5".
                    vo.label = fareDetails.getFareUnit() + " ";

                    vo.label += fareDetails.getFare();
                    // The contact number decides in FareListAdapter whether the row shows a call
                    // button.
                    vo.extra = fareDetails.getContactNumber();

                    fragment.serviceAdapter.add(vo);
                }
                // A single notify after all rows are added refreshes the list once.
                fragment.serviceAdapter.notifyDataSetChanged();
            } else {
                // no results
                activity.findViewById(R.id.empty)
                        .setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // Rows added before the exception stay in the adapter, even though the empty view is
            // also shown.
            Log.e(FareResultsFragment.TAG, "Exception occurred: " + ex);

            // no results
            activity.findViewById(R.id.empty)
                    .setVisibility(View.VISIBLE);
        }
    }
}
