package com.brabebex.digikab.meter.android.util;

import android.content.DialogInterface;

import com.brabebex.digikab.meter.android.MeterActionListener;

final class CityChangeConfirmListener implements DialogInterface.OnClickListener {

	  final MeterActionListener callback;

	  CityChangeConfirmListener(MeterActionListener callback){
		  this.callback = callback;
	  }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// "Change" maps to onShow(); the AlertDialog closes itself after the button click.
		callback.onShow();
	}

}
