/*
 * An activity that shows only the rating layout, with no button handlers attached.
 */
package com.brabebex.apprater;

import android.app.Activity;
import android.os.Bundle;

public class RatingDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.rating_activity); 
	}
	
}
