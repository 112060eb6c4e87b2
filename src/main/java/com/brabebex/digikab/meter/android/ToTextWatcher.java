/*
 * Watches CheckTariffsFragment's to-address field the way FromTextWatcher watches the
 * from-address; it acts only during onTextChanged.
 */
package com.brabebex.digikab.meter.android;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps toText's colour in step with whether it shows the current-location placeholder.
 */
class ToTextWatcher implements TextWatcher {

    /**
     * Needed for toText and for string and colour lookups; the fragment must be attached, since
     * getString and getResources need a host.
     */
    final CheckTariffsFragment fragment;

    ToTextWatcher(CheckTariffsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field itself rather than s. The placeholder gets the curLocDefInpText
        // colour and any other text gets the normal text colour, rechecked on every edit.
        if (fragment.toText.getText().toString()
                .equals(fragment.getString(R.string.default_current_location_text))) {
            // Colour ids are resolved on each call rather than cached, so the current resources
            // are always used.
            fragment.toText.setTextColor(fragment.getResources().getColor(
                    R.color.curLocDefInpText));
        } else {
            fragment.toText.setTextColor(fragment.getResources().getColor(
                    R.color.text));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
