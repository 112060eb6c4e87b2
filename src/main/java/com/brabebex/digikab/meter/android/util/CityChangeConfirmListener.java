/*
 * Change handler of the city-changed alert: it only calls the callback's onShow, and the alert
 * closes itself after the click.
 */
package com.brabebex.digikab.meter.android.util;

import android.content.DialogInterface;

import com.brabebex.digikab.meter.android.CityChangeCallback;

final class CityChangeConfirmListener implements DialogInterface.OnClickListener {

	  final CityChangeCallback callback;

	  CityChangeConfirmListener(CityChangeCallback callback){
		  this.callback = callback;
	  }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.onShow();
	}

}
