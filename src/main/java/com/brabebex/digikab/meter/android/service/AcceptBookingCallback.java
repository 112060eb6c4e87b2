/*
 * Holds the owning AcceptBookingTask; onValue replaces its result field and does nothing else, so
 * a later call overwrites an earlier one.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Records acceptBooking's value on the task for runTask to return.
 */
class AcceptBookingCallback extends ResultCallback{
	AcceptBookingCallback(AcceptBookingTask state) {
		this.state = state;
	}
	final AcceptBookingTask state;
	@Override
	 public void onValue(Object result) {
		 state.result=result;
		 } 
}
