package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Records fetchBookings's value on the task for runTask to return.
 */
class FetchObjectRangeCallback extends ResultCallback{
	FetchObjectRangeCallback(FetchObjectRangeTask state) {
		this.state = state;
	}
	final FetchObjectRangeTask state;
	@Override
	 public void onValue(Object result) {
		 state.result=result;
		 } 
}
