package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.brabebex.digikab.meter.android.Application;

final class AddServiceListener implements DialogInterface.OnClickListener {

	final Activity activity;
	final String city;

	AddServiceListener(final Activity activity,final String city) {
		this.activity = activity;
		this.city = city;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Passes the city name to Application.startCityEdit. The alert
		// closes itself after the click.
		Application.startCityEdit(activity,city);
	}

}
