/*
 * Broadcast receiver for WelcomeActivity that applies tariff updates. It records the broadcast
 * status on the activity, handles that status and refreshes the disclaimer.
 */
package com.brabebex.digikab.meter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class WelcomeActivityReceiver extends BroadcastReceiver {
	
	final WelcomeActivity activity ;
	
	WelcomeActivityReceiver(WelcomeActivity activity) {
		this.activity = activity ;
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(WelcomeActivity.TAG,"activityReceiver called: action: "+ intent.getAction()) ;
		Log.d(WelcomeActivity.TAG,"userType: "+ activity.startupScreen) ;

		if(intent.getAction().equals("com.brabebex.ACTION_TARIFF_UPDATED")) {
    		// A missing status extra is read as 0.
    		activity.tariffStatus = intent.getIntExtra("status",0);
    		activity.handleTariffStatus(activity.tariffStatus) ;
			activity.updateDisclaimer() ;
		} 
    	
		// Every ordered broadcast received here is aborted, whatever its action, so receivers of
		// lower priority do not get it.
		if(isOrderedBroadcast()) {
			abortBroadcast() ;
		}
	}
	
}
