/*
 * Dialog click listener that keeps the chosen fare record and the already saved tariff, and on
 * click has ServicesFragment overwrite that tariff's row rather than insert a second one.
 */
package com.brabebex.digikab.meter.android.views;

import android.content.DialogInterface;

import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.vo.FareRecord;

class OverwriteConfirmListener implements android.content.DialogInterface.OnClickListener {

	final ServicesFragment fragment;
	final BaseTariff existing;
	final FareRecord service;
	
	OverwriteConfirmListener(ServicesFragment fragment, BaseTariff existing,
			FareRecord service) {
		super();
		this.fragment = fragment;
		this.existing = existing;
		this.service = service;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.updateService(existing.getRowId(), service);
	}

}
