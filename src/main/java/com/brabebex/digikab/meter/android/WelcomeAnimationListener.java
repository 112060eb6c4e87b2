/*
 * Animation listener for the welcome flipper. When an animation starts while child 3 is displayed,
 * the entered company name and contact number are saved in AppSettings and sent through
 * ServiceApi. When an animation ends, the continue button is refreshed.
 */
package com.brabebex.digikab.meter.android;

import android.view.animation.Animation;

import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.util.AppSettings;

class WelcomeAnimationListener implements Animation.AnimationListener {
	
	final WelcomeActivity activity ;
	
	WelcomeAnimationListener(WelcomeActivity activity) {
		this.activity = activity ;
	}

	@Override
	public void onAnimationStart(Animation animation) {
    	// Only the step at index 3 saves details; at other steps the animation start does nothing.
    	if(activity.welcomeFlipper.getDisplayedChild() == 3) {
    		String companyName = activity.companyNameEdit.getText().toString();
    		// fall back to a default company name when none was entered
    		if(companyName.trim().length() == 0)
    			companyName = "Examplecab";
    		AppSettings.putString("company_name", companyName) ;    		
    		// The contact number is stored as typed, with no default value.
    		AppSettings.putString("contact_number",activity.contactNumberEdit.getText().toString()) ;
    		ServiceApi.setEntityDetails(null,companyName,activity.contactNumberEdit.getText().toString()) ;
    	}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.updateContinueButton() ;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {			
	}
	

}
