/*
 * Broadcast receiver owned by a BaseActivity; on the SOS push action it opens the DigikabAlert
 * screen with the incoming extras.
 */
package com.brabebex.digikab.meter.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class SosPushReceiver extends BroadcastReceiver {
	
	final BaseActivity activity ;
	
	SosPushReceiver(BaseActivity activity) {
		this.activity = activity ;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(BaseActivity.TAG,"activityReceiver() called") ;
		// Other actions are only logged; getAction must be non-null for this comparison.
		if(intent.getAction().equals("com.brabebex.sos.SOS_PUSH_NOTIFICATION")) {
			Log.d(BaseActivity.TAG,"activityReceiver() SOS_PUSH_NOTIFICATION") ;
			Intent sosIntent = new Intent(context,DigikabAlert.class) ;
    		// Copying all extras hands the push payload to the alert screen.
    		sosIntent.putExtras(intent.getExtras());
    		activity.startActivity(sosIntent);
		}
	}
	
}
