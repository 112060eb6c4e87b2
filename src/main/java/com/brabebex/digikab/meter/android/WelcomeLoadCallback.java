/*
 * Load result handler for WelcomeActivity. A true result sets tariff status 1 and updates the
 * continue button; a null or false result handles the current status. In both cases the disclaimer
 * is refreshed afterward.
 */
package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class WelcomeLoadCallback extends ResultCallback {
	
	final WelcomeActivity activity ;
	
	WelcomeLoadCallback(WelcomeActivity activity) {
		this.activity = activity ;
	}
	
	@Override
    public void onBoolean(Boolean result) {
    	if(result != null && result.booleanValue()) {
    		activity.tariffStatus = 1;
    		activity.updateContinueButton();
    	} else {
    		activity.handleTariffStatus(activity.tariffStatus);
    	}	
		activity.updateDisclaimer();
	}

}
