/*
 * Holds the owning BookingsPageTask; onValue only overwrites its result field and leaves delivery
 * to onPostExecute.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Records fetchBookings's value on the task for runTask to return.
 */
class BookingsPageCallback extends ResultCallback{
	BookingsPageCallback(BookingsPageTask state) {
		this.state = state;
	}
	final BookingsPageTask state;
	@Override
	 public void onValue(Object result) {
		 state.result=result;
		 } 
}
