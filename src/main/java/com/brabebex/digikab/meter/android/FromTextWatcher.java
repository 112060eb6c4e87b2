/*
 * Recolours CheckTariffsFragment's from-address field whenever it changes, so the current-location
 * placeholder stands apart from typed text; ToTextWatcher does the same for the to-address.
 */
package com.brabebex.digikab.meter.android;

import android.text.Editable;
import android.text.TextWatcher;

class FromTextWatcher implements TextWatcher {
	
	/**
	 * Reads fromText directly, so this watcher recolours that field whichever view it is attached
	 * to.
	 */
	final CheckTariffsFragment fragment ;
	
	FromTextWatcher(CheckTariffsFragment fragment) {
		this.fragment = fragment ;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Recomputed on every change, and only fromText is checked. The default current-location
		// text gets its own color, anything else the normal text color.
		if(fragment.fromText.getText().toString().equals(fragment.getString(R.string.default_current_location_text))) {
			fragment.fromText.setTextColor(fragment.getResources().getColor(R.color.curLocDefInpText));
		} else {
			fragment.fromText.setTextColor(fragment.getResources().getColor(R.color.text));
		}
	}


	/**
	 * beforeTextChanged and afterTextChanged are left empty; only onTextChanged acts.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {			
	}


	@Override
	public void afterTextChanged(Editable s) {			
	}

	
}
