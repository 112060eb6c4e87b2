package com.brabebex.digikab.meter.android.util;

import android.content.DialogInterface;

import com.brabebex.digikab.meter.android.MeterActionListener;

final class CityChangeCancelListener implements DialogInterface.OnClickListener {

  final MeterActionListener callback;

  CityChangeCancelListener(MeterActionListener callback){
	  this.callback = callback;
  }

@Override
public void onClick(DialogInterface dialog, int which) {
	// "Cancel" maps to onHide(), which runs before the dialog is cancelled.
	callback.onHide();
	dialog.cancel();
}

}
