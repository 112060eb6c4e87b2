/*
 * Forwards each click on its view to the held CheckTariffsFragment's startSearch(); it keeps no
 * other state.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

class CheckTariffsClickListener implements View.OnClickListener {
	final CheckTariffsFragment fragment;
	
	CheckTariffsClickListener(final CheckTariffsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {		
		fragment.startSearch();
	}
	
}
