package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

import java.util.List;

/**
 * Only onList is overridden; other ResultCallback events leave the task untouched.
 */
class FetchListCallback extends ResultCallback{
	FetchListCallback(FetchListTask state) {
		this.state = state;
	}
	final FetchListTask state;
	@Override
	 public void onList(List result) {
		 state.result=result;
		 } 
}
