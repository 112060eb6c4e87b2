/*
 * Neutral "Disable prompt" handler of the city-changed alert: it tells the callback to hide, turns
 * the service change prompt off in stored preferences and in AppSettings, and then cancels the
 * dialog. onHide runs first, before any preference is touched.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.CityChangeCallback;

final class DisableServicePromptListener implements DialogInterface.OnClickListener {

  final CityChangeCallback callback;
  final Activity activity;

  DisableServicePromptListener(CityChangeCallback callback,Activity activity){
	  this.callback = callback;
	  this.activity = activity;
  }

@Override
public void onClick(DialogInterface dialog, int which) {
	// Stores service_change_prompt=false via apply(), which writes asynchronously. It also sets
	// AppSettings.serviceChangePrompt to false in memory at once.
	callback.onHide();
	
	SharedPreferences.Editor editor = Application.getPreferences(activity).edit();
	editor.putBoolean("service_change_prompt", false);
	editor.apply();
	AppSettings.serviceChangePrompt = false;
	dialog.cancel();
}

}
