/*
 * Stores the fare list delivered for a city and distance into FaresForLocationTask.result,
 * replacing any earlier list.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

import java.util.List;

/**
 * Only onList is overridden; other ResultCallback events leave the task untouched.
 */
class FaresForLocationCallback extends ResultCallback{
	FaresForLocationCallback(FaresForLocationTask state) {
		this.state = state;
	}
	final FaresForLocationTask state;
	@Override
	 public void onList(List result) {
		 // A null list is stored as is.
		 state.result=result;
		 } 
}
