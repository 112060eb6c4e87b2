package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Stores a ResultCallback outcome on its IndexedFetchTask; it notifies nobody itself. onError
 * leaves any earlier result in place.
 */
class StateCallback extends ResultCallback{
	StateCallback(IndexedFetchTask state) {
		this.state = state;
	}
	final IndexedFetchTask state;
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
