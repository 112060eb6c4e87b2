/*
 * On click, opens the fragment's choice dialog with the searchOptionsList entries and the
 * list_option_end_title title, tied to toText; clicks do nothing while fragment.locationAvailable
 * is false.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

class SearchOptionsClickListener implements View.OnClickListener {

    final CheckTariffsFragment fragment;

    SearchOptionsClickListener(CheckTariffsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.locationAvailable) {
            fragment.showChoiceDialog(R.array.searchOptionsList, R.string.list_option_end_title,
                    fragment.toText);
        }
    }
}
