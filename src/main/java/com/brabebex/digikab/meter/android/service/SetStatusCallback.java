/*
 * Writes the outcome of setStatus onto SetStatusTask. onString stores the string and sets
 * succeeded to true, and onError stores the exception and sets it to false, which picks
 * notifyResult's branch.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Stores a ResultCallback outcome on its SetStatusTask; it notifies nobody itself. onError
 * leaves any earlier result in place.
 */
class SetStatusCallback extends ResultCallback{
	SetStatusCallback(SetStatusTask state) {
		this.state = state;
	}
	final SetStatusTask state;
	@Override
	 public void onString(String result) {
		 state.result = result;
		 state.succeeded = true;
	 }
	@Override
	 public void onError(Exception e){
		 state.error= e;
		 state.succeeded = false;
	 }
}
