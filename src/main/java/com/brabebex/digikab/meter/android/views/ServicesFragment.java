/*
 * Shows one city's services and saves the tapped one into the fare database held by AppSettings. A
 * tap looks for a saved tariff with the same provider and city: none leads to an insert, while a
 * match raises a confirm dialog whose OverwriteConfirmListener later calls updateService with the
 * saved row id. Both paths parse the record's numeric strings with Double.valueOf and report the
 * outcome in a short toast.
 */
package com.brabebex.digikab.meter.android.views;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.db.FareDatabase;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.DialogHelper;
import com.brabebex.digikab.meter.android.vo.FareRecord;

public class ServicesFragment extends ListFragment {

	private FareDatabase store;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Bundle bd = getArguments();
		// The title comes from the arguments CityServicesFragment sets, e.g. "Pune: Services".
		getActivity().setTitle(bd.getString("title"));
		super.onActivityCreated(savedInstanceState);
		store = AppSettings.database;
		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		// Relies on each row view being tagged with its FareRecord.
		FareRecord fr = (FareRecord)v.getTag();

		BaseTariff tariff = TariffQueries.findTariffByKeys(fr.serviceProvider, fr.city);
		if(tariff == null)
		{
			saveService(fr);
		}else{
			DialogHelper.showConfirmDialog(
					R.string.service_already_exists_override_,
					"Serivce Exists",
					this.getActivity(),
					new OverwriteConfirmListener(this, tariff, fr));

		}
	}
	
	private Long saveService(FareRecord fr) {
		
		// Double.valueOf throws NumberFormatException for a non-numeric field such as "" and
		// NullPointerException for a missing one, so then nothing is inserted and no toast shows.
		Long id = store.insertCityAndFare(
				fr.city, 
				fr.keywords, 
				fr.distanceUnit, 
				fr.fareUnit, 
				fr.serviceProvider, 
				Double.valueOf(fr.minDistance), 
				Double.valueOf(fr.minFare), 
				Double.valueOf(fr.farePerUnit), 
				Double.valueOf(fr.waitChargePerUnit), 
				Double.valueOf(fr.freeWaitTime), 
				fr.nightChargesStartTime, 
				fr.nightChargesEndTime, 
				Double.valueOf(fr.nightChargesPercent), 
				fr.phoneNumbers);
		
		// An id above -1 counts as a successful insert; -1 or lower shows the failure message.
		String msg = ((id > -1L) ? this.getActivity().getString(R.string.service_downloaded_)
	    		: this.getActivity().getString(R.string.download_failed_please_try_after_sometime_));
	    Toast.makeText(this.getActivity(), msg, 
	    		Toast.LENGTH_SHORT).show();
		
		return id;	
		
	}
	
	final void updateService(int tariffRowId, FareRecord fr) {
		
		// Only provider and fare fields are passed, not city, keywords or units, and the same
		// parsing rules as saveService apply.
		Boolean success = store.updateFare(
				tariffRowId, 
				fr.serviceProvider, 
				Double.valueOf(fr.minDistance), 
				Double.valueOf(fr.minFare), 
				Double.valueOf(fr.farePerUnit), 
				Double.valueOf(fr.freeWaitTime), 
				Double.valueOf(fr.waitChargePerUnit), 
				fr.nightChargesStartTime, 
				fr.nightChargesEndTime, 
				Double.valueOf(fr.nightChargesPercent), 
				fr.phoneNumbers);
		
		String msg = ((success == true) ? this.getActivity().getString(R.string.service_downloaded_)
	    		: this.getActivity().getString(R.string.download_failed_please_try_after_sometime_));
	    Toast.makeText(this.getActivity(), msg, 
	    		Toast.LENGTH_SHORT).show();
		
	}
	
}
