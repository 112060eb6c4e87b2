package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.brabebex.digikab.meter.android.Application;

final class AddServiceListener implements DialogInterface.OnClickListener {

	final Activity activity;
	final String service;

	AddServiceListener(final Activity activity,final String service) {
		this.activity = activity;
		this.service = service;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Passes the city name, held here as service, to Application.startCityEdit. The alert
		// closes itself after the click.
		Application.startCityEdit(activity,service);
	}

}
