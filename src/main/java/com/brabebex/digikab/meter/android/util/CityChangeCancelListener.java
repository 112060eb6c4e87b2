/*
 * Cancel handler of the city-changed alert: it calls the callback's onHide and then cancels the
 * dialog.
 */
package com.brabebex.digikab.meter.android.util;

import android.content.DialogInterface;

import com.brabebex.digikab.meter.android.CityChangeCallback;

final class CityChangeCancelListener implements DialogInterface.OnClickListener {

  final CityChangeCallback callback;

  CityChangeCancelListener(CityChangeCallback callback){
	  this.callback = callback;
  }

@Override
public void onClick(DialogInterface dialog, int which) {
	callback.onHide();
	dialog.cancel();
}

}
