package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Stores the Boolean on the task; errors are not recorded here.
 */
class FetchBooleanCallback extends ResultCallback{
	FetchBooleanCallback(FetchBooleanTask state) {
		this.state = state;
	}
	final FetchBooleanTask state;
	@Override
	 public void onBoolean(Boolean result) {
		 state.result=result;
		 } 
}
