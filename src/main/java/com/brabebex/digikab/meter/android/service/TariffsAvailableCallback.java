/*
 * Used by TariffsAvailableTask: onBoolean writes the data store's answer for the city into the
 * task's public result field, which runTask and onResult read later.
 */
package com.brabebex.digikab.meter.android.service;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

/**
 * Stores the Boolean on the task; errors are not recorded here.
 */
class TariffsAvailableCallback extends ResultCallback{
	TariffsAvailableCallback(TariffsAvailableTask state) {
		this.state = state;
	}
	final TariffsAvailableTask state;
	@Override
	 public void onBoolean(Boolean result) {
		 state.result=result;
		 } 
}
