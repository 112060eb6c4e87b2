/*
 * Dialog button handler that focuses the View used as the first key of the first map in the
 * fragment's pendingErrors list; that list must be non-empty.
 */
package com.brabebex.digikab.meter.android;

import android.content.DialogInterface;
import android.view.View;

class FocusClickListener implements DialogInterface.OnClickListener {
	
	final CheckTariffsFragment fragment ;
	
	FocusClickListener(CheckTariffsFragment fragment) {
		this.fragment = fragment ;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {			
		View view = (View) fragment.pendingErrors.get(0).keySet().toArray()[0];
		view.requestFocus() ;	
	}
	
}
