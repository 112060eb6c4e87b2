/*
 * Shows the rating layout as a standalone activity, opened from the rate notification. Each of its
 * three buttons gets a listener that acts, cancels the notification and finishes this activity.
 */
package com.brabebex.apprater;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

public class AppRaterDialogActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.rating_activity); 
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		View rateButton = this.findViewById(ViewIds.i_love_it);
		rateButton.setOnClickListener( new RateActivityListener(this));
		
		View feedbackButton = this.findViewById(ViewIds.needs_work);
		feedbackButton.setOnClickListener( new FeedbackActivityListener(this));
		
		View laterButton = this.findViewById(ViewIds.maybe_later);
		laterButton.setOnClickListener( new LaterActivityListener(this));
	};
	
	/**
	 * The cancel uses the same id that showRateNotification posted under, so both must keep using
	 * StringIds.rate_us.
	 */
	public void cancelNotification() {
		NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(StringIds.rate_us);
	}
	
}
