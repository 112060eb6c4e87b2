/*
 * IndexListener that fills a text field with the option picked from a choice list and recolors it
 * with the current-location input color.
 */
package com.brabebex.digikab.meter.android;

import android.widget.EditText;

import com.brabebex.digikab.meter.android.callbacks.IndexListener;

class LocationItemSelectListener implements IndexListener {
	
	final CheckTariffsFragment fragment ;
	final EditText textField ;
	final String[] options ;
	
	LocationItemSelectListener(CheckTariffsFragment fragment,EditText textField,String[] options) {
		this.fragment = fragment ;
		this.textField= textField ;
		this.options = options ;
	}
	
	@Override
	public void onIndex(int index) {
		// index must be a valid position in options, or an ArrayIndexOutOfBoundsException is
		// thrown.
		textField.setText(options[index]) ;
		textField.setTextColor(fragment.getResources().getColor(R.color.curLocDefInpText));
	}
}
