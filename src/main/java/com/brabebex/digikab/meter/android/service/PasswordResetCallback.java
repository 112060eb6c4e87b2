/*
 * Bridges the data store's ResultCallback to PasswordResetTask by writing onto its fields.
 * onString sets result and makes success true, while onError sets error and makes success false.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Copies the outcome onto its PasswordResetTask, which reads these fields in onPostExecute.
 */
class PasswordResetCallback extends ResultCallback{
	PasswordResetCallback(PasswordResetTask state) {
		this.state = state;
	}
	final PasswordResetTask state;
	@Override
	 public void onString(String result) {
		 state.result=result;
		 state.success=true;} 
	@Override
	 public void onError(Exception e){
		 state.error= e;
		 state.success = false;
	 }
}
