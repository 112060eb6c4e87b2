package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Records acceptBooking's value on the task for runTask to return.
 */
class FetchObjectCallback extends ResultCallback{
	FetchObjectCallback(FetchObjectTask state) {
		this.state = state;
	}
	final FetchObjectTask state;
	@Override
	 public void onValue(Object result) {
		 state.result=result;
		 } 
}
