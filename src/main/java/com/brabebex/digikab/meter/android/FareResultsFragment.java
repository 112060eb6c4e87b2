/*
 * Displays the route between the stored start and end addresses, with a list of fares for it.
 * initialize fills the address fields and wires the checkbox, city spinner and map button. It then
 * asks AddressLookup for directions, passing a FareResultsHandler. addFaresData takes the
 * resulting Directions, settles the locality and shows distance and duration. loadFares then
 * either fetches fares through ServiceApi in fetchFares or prices the trip against local tariffs
 * in loadCachedFares. The distance, the locality and both adapters are instance state shared
 * between these steps, and setting an adapter to null forces its list to be rebuilt on the next
 * load.
 */
package com.brabebex.digikab.meter.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.location.AddressLookup;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.AppUtils;
import com.brabebex.digikab.meter.android.util.CityList;
import com.brabebex.digikab.meter.android.util.DialogHelper;
import com.brabebex.digikab.meter.android.util.StringListAdapter;
import com.brabebex.digikab.meter.android.vo.DetailsRecord;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Locale;

import org.route.directions.model.Directions;

/**
 * Shows the route between AppSettings.startAddress and AppSettings.endAddress with its
 * distance, duration and a fare list. Fares come from ServiceApi, or are computed from local
 * tariffs when the private fares checkbox is checked.
 */
public class FareResultsFragment extends Fragment {

	public static final String TAG = FareResultsFragment.class.getSimpleName();
	
	ListView resultsList;
	/**
	 * Adapter for fares from ServiceApi; null means the next fetchFares call starts a new request
	 * instead of reattaching these results.
	 */
	FareListAdapter serviceAdapter;
	/**
	 * Adapter for fares computed from local tariffs; null means the next loadCachedFares call
	 * recomputes them.
	 */
	private FareListAdapter cachedAdapter;
	/**
	 * Full distance text from the directions, unit suffix included; loadFares and loadCachedFares
	 * each strip the suffix off it by character count.
	 */
	String distance;
	String locality;
	private Spinner citySpinner;
	ProgressBar progressBar;
	private CheckBox privateFaresCheckbox;
	private String duration;
	/**
	 * The distance text with its last three characters removed, as passed to the fare loaders.
	 */
	String distanceValue;
	/**
	 * City names from TariffQueries with the "none" entry inserted at index 0, so spinner
	 * positions match indexes in this list.
	 */
	private CityList localities;

	private static Intent createMapIntent(Context ctx) {
		Log.d(TAG, "createMapIntent");
		Intent intent = new Intent(ctx, FareMapViewActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses a map activity already in the task and closes those above
		// it, instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fare_results_fragment, container, false);		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initialize();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		AddressLookup.dismissProgress();
		super.onPause();
	}

	void openMap(View view) {
		startActivity(createMapIntent(getActivity()));
	}

	public void initialize() {
		// Guards calls made while the fragment is detached, when getActivity() returns null.
		if (!isAdded()) {
			return;
		}
		if (AppSettings.startAddress == null
				|| AppSettings.endAddress == null) {
			// Without both addresses there is no route to show, so the host activity is closed
			// instead.
			getActivity().finish();
			return;
		}

		// clear all cached values
		distance = null;
		duration = null;
		locality = null;
		TextView fromText = (TextView) getActivity().findViewById(R.id.searchText_from);
		fromText.setText(AppUtils.formatAddressLines(AppSettings.startAddress));

		TextView toText = (TextView) getActivity().findViewById(R.id.searchText_to);
		toText.setText(AppUtils.formatAddressLines(AppSettings.endAddress));

		progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_circular);

		privateFaresCheckbox = (CheckBox) getActivity().findViewById(R.id.toggleFareResultsCheckbox);
		// The stored "isPrivateFaresChecked" flag is restored before the listener is attached, so
		// restoring it does not trigger the listener.
		privateFaresCheckbox.setChecked(AppSettings.getBoolean("isPrivateFaresChecked"));
		privateFaresCheckbox.setOnCheckedChangeListener(new PrivateFaresListener(this));
		
		resultsList = (ListView) getActivity().findViewById(R.id.list);

		citySpinner = (Spinner) getActivity().findViewById(R.id.cityNameSpinner);
		citySpinner.setPrompt(getString(R.string.select_locality));
		citySpinner.setOnItemSelectedListener(new ServiceProviderSelectListener(this));
		// Runs after the listener is set; setupCitySpinner keeps any previous selection by its
		// text.
		setupCitySpinner();

		ImageButton mapButton = (ImageButton) getActivity().findViewById(R.id.showMapButton);
		mapButton.setOnClickListener(new ShowMapClickListener(this));

		try {
			// GeoPoint takes microdegrees, so degrees are scaled by a million and truncated, e.g.
			// latitude 51.5 becomes 51500000.
			GeoPoint fromLocation = new GeoPoint(
					(int) (AppSettings.startAddress.getLatitude() * 1e6),
					(int) (AppSettings.startAddress.getLongitude() * 1e6));
			GeoPoint toLocation = new GeoPoint(
					(int) (AppSettings.endAddress.getLatitude() * 1e6),
					(int) (AppSettings.endAddress.getLongitude() * 1e6));
			FareResultsHandler handler = new FareResultsHandler(this);
			// Shown before the lookup starts; nothing in this method hides it again.
			progressBar.setVisibility(View.VISIBLE);
			AddressLookup.getDirections(fromLocation, toLocation, getActivity(), handler);
		} catch (Exception e) {
			Log.e(TAG,
					"exception occurred while getting driving directions during initialize. e="
							+ e);
		}
	}

	private void setupCitySpinner() {
		// Read before the adapter is replaced so the same city can be selected again afterwards.
		Object item = citySpinner.getSelectedItem();
		// fill the spinner
		localities = TariffQueries.getCityNames();
		// put the "none" item at the beginning
		localities.add(0, getString(R.string.none));
		StringListAdapter spinnerArrayAdapter = new StringListAdapter(
				getActivity(), R.layout.my_spinner_style, localities);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(spinnerArrayAdapter);
		// Reselects the earlier city by name when the spinner already had a selection, as on a
		// repeated initialize.
		if (item != null) {
			citySpinner.setSelection(spinnerArrayAdapter.getPosition(item.toString()));
		}
	}

	void addFaresData(Directions dr) {
		FragmentActivity ctx = getActivity();
		if (ctx == null) {
			return;
		}
		// When the distance is null only an alert is shown, and the distance and duration fields are left
		// unchanged.
		if (dr.distance == null) {
			DialogHelper.showAlert(R.string.cannot_calculate_directions, ctx, null);
		} else {
			distance = dr.distance;
			duration = dr.duration;

			try {
				// A failure to derive the city is only logged, and locality keeps its previous
				// value, null after initialize.
				locality = AppUtils.getCityName(AppSettings.startAddress);
			} catch (Exception e) {
				Log.i("getLocality exception:", e.getMessage());
			}

			// With no city the empty view is shown and no fares are loaded.
			if (locality == null) {
				ctx.findViewById(R.id.empty).setVisibility(View.VISIBLE);
			} else if (localities.contains(locality)) {
				citySpinner.setSelection(localities.indexOf(locality));
			} else if (!localities.contains(locality)) {
				// Position 0 is the "none" entry, so a city the user picked replaces the derived
				// locality only when it is a real city.
				if (citySpinner.getSelectedItemPosition() > 0) {
					locality = citySpinner.getSelectedItem().toString();					
				}
				loadFares(distance, locality);
			}
			((TextView) ctx.findViewById(R.id.distanceText)).setText(distance);
			((TextView) ctx.findViewById(R.id.durationText)).setText(duration);
		}
	}

	void loadFares(String distance, String locality) {
		if (getActivity() == null) {
			return;
		}
		try {
			// Both adapters are dropped so whichever loader runs builds a fresh list for this
			// distance and locality.
			serviceAdapter = null;
			cachedAdapter = null;
			// Drops the last three characters, e.g. "12.5 km" becomes "12.5".
			distanceValue = distance.substring(0, distance.length() - 3);
		    if(privateFaresCheckbox.isChecked()) {
				loadCachedFares(distanceValue);
		    } else {
		    	fetchFares(distanceValue);
		    }
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	void fetchFares(String distanceValue) {
		FragmentActivity ctx = getActivity();
		ctx.findViewById(R.id.empty).setVisibility(View.GONE);
		// A null adapter starts a new request with an empty list; otherwise the existing results
		// are only reattached.
		if (serviceAdapter == null) {
			progressBar.setVisibility(View.VISIBLE);
			serviceAdapter = new FareListAdapter(this, ctx, R.layout.faretextview,
					new ArrayList<DetailsRecord>());
			resultsList.setAdapter(serviceAdapter);
			// The request reads the field locality, not a parameter, so that field must already
			// hold the city.
			ServiceApi.fetchFaresForLocation(locality, distanceValue, new FareDetailsCallback(this, ctx));
		} else {
			resultsList.setAdapter(serviceAdapter);
			serviceAdapter.notifyDataSetChanged();
		}		
	}
	
	final void loadCachedFares(String distanceValue) {
		FragmentActivity ctx = getActivity();
		ctx.findViewById(R.id.empty).setVisibility(View.GONE);
		if (cachedAdapter == null) {
			cachedAdapter = new FareListAdapter(this, ctx, R.layout.faretextview, new ArrayList<DetailsRecord>());
			resultsList.setAdapter(cachedAdapter);
			// Tariffs for the current locality; the first one decides the distance unit for every
			// fare in the list.
			ArrayList<BaseTariff> tariffs = TariffQueries.getTariffsForCity(locality);
			if (tariffs != null && tariffs.size() > 0) {
				BaseTariff standardTariff = tariffs.get(0);
				String tariffDistanceUnit = standardTariff.getDistanceUnit().toLowerCase(Locale.US);
				// The last two characters are taken as the unit and the rest is parsed as the
				// number, e.g. "12.5 km" gives unit "km" and 12.5, since parseDouble ignores the
				// trailing space.
				String distanceUnit = distance.substring((distance.length() - 2));
				Double dist = Double.parseDouble(distance.substring(0, distance.length() - 2));
				// An empty tariff unit, or one equal to the route's unit, leaves the distance
				// unchanged.
				if (!"".equals(tariffDistanceUnit) && !tariffDistanceUnit.equals(distanceUnit)) {
					dist = convertDistance(dist, tariffDistanceUnit);
				}
				int len = tariffs.size();
				for (int idx = 0; idx < len; idx++) {
					BaseTariff tariff = tariffs.get(idx);
					FareCalculator calculator = new FareCalculator(tariff);
					// The distance is rounded to two decimals before each tariff prices it.
					Double fare = calculator
							.calculateFare(AppUtils.roundTo(dist, 2), null);

					View view = ((LayoutInflater) ctx
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
									R.layout.faretextview, null);
					((TextView) view.findViewById(R.id.serviceProvider))
					.setText(calculator.getTariff().getServiceProvider());
					((TextView) view.findViewById(R.id.fareText))
					.setText(calculator.getTariff().getFareUnit() + " " + fare);
					// Each record holds the provider name, the stored "company_name" setting, the
					// fare unit and amount as its label, and the tariff's phone numbers.
					DetailsRecord detailsRec = new DetailsRecord();
					detailsRec.detail = calculator.getTariff().getServiceProvider();
					detailsRec.note = AppSettings.getString("company_name");
					detailsRec.label = calculator.getTariff().getFareUnit() + " ";
					detailsRec.label += fare;
					detailsRec.extra = calculator.getTariff().getPhoneNumbers();
					cachedAdapter.add(detailsRec);
				}
				cachedAdapter.notifyDataSetChanged();
			} else {
				// No tariffs for the locality shows the empty view and leaves the list empty.
				ctx.findViewById(R.id.empty).setVisibility(View.VISIBLE);
			}
		} else {
			resultsList.setAdapter(cachedAdapter);
			cachedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Converts toward the given unit: for "km" the input is treated as miles, for "mi" as
	 * kilometres, and any other unit returns null.
	 */
	Double convertDistance(Double distance, String unit) {
		Double convertedDistance = null;
		if (unit.equals("km")) {
			convertedDistance = AppUtils.milesToKm(distance);
		} else if (unit.equals("mi")) {
			convertedDistance = AppUtils.kmToMiles(distance);
		}
		return convertedDistance;
	}		
}
