/*
 * Exercises the fare check screen from end to end against local tariff data and the replacement
 * servers. The first test saves providers in two cities, types two places, waits for the result
 * list, recomputes the first fare with FareCalculator from the distance the screen shows, then
 * switches locality, places a call from a row and opens the route map. The second test sets the
 * route and directions statics by hand and builds the map activity with no intent. The third runs
 * two lookups on one AddressSearch and waits for each place to be selected in turn. The waits come
 * from await, which polls a condition.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.location.AddressSearch;
import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.DetailsRecord;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;

/**
 * Checks fares between two places typed in the calculator, from the local tariffs, picks another
 * locality, calls a provider and shows the route on the map; the route comes from the replacement
 * directions server. Directions with no route draw nothing, and a second address lookup selects
 * its own place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PuneGeocoder.class)
public class FareCheckJobTest extends TariffJobs {

	@Test
	public void localFaresLocalityCallAndMap() throws Exception {
		saveService("Pune", "City Cabs", 10);
		saveService("Mumbai", "Kaali Peeli", 14);
		// The empty last argument gives this Mumbai provider no contact number; the call-button
		// checks below rely on it sorting second in Mumbai's list.
		AppSettings.database.insertCityAndFare("Mumbai", "mumbai", "Km", "Rs", "Cool Cab", 2, 25, 20, 60, 3, "22:0", "5:0", 25, "");
		AppSettings.putBoolean("isPrivateFaresChecked", true);

		// The user types both places in the calculator and presses Go.
		CheckTariffsActivity activity = Robolectric.buildActivity(CheckTariffsActivity.class).setup().visible().get();
		((TextView) activity.findViewById(R.id.fromText)).setText("Shivajinagar");
		((TextView) activity.findViewById(R.id.toText)).setText("Kharadi");
		activity.findViewById(R.id.goBtn).performClick();
		// The list view may not exist until results arrive, so the null check must come before the
		// count is read.
		await(() -> activity.findViewById(R.id.list) != null && ((ListView) activity.findViewById(R.id.list)).getCount() > 0);
		ListView list = (ListView) activity.findViewById(R.id.list);
		String distance = ((TextView) activity.findViewById(R.id.distanceText)).getText().toString();
		// The distance text ends in " km"; stripping that leaves a number, so "7.3 km" becomes
		// 7.3.
		double km = Double.parseDouble(distance.replace(" km", ""));
		DetailsRecord fare = (DetailsRecord) list.getAdapter().getItem(0);
		assertEquals("City Cabs", fare.detail);
		// The expected fare comes from the same calculator, the first Pune tariff and the distance
		// the screen itself shows, so the check follows the tariff data rather than a fixed
		// amount; null means no waiting time.
		Double expected = new FareCalculator(TariffQueries.getTariffsForCity("Pune").get(0)).calculateFare(km, null);
		// The label is the currency mark, a space and the Double as Java prints it, so a whole
		// fare keeps its trailing ".0".
		assertEquals("` " + expected, fare.label);

		// Another locality lists its own tariffs for the same route.
		Spinner localities = (Spinner) activity.findViewById(R.id.cityNameSpinner);
		// The spinner's entries sit one place after getCityNames' order, so the city's index plus
		// one selects it.
		localities.setSelection(TariffQueries.getCityNames().indexOf("Mumbai") + 1);
		// The same list view is reused; only its adapter's contents change once the other city's
		// tariffs load.
		await(() -> "Kaali Peeli".equals(((DetailsRecord) list.getAdapter().getItem(0)).detail));

		// The call button offers the provider's numbers and calls the one picked.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// A null convertView makes the adapter inflate a fresh row, so this row has not shown any
		// other entry.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.callContactBtn).performClick();
		// Picks the second entry of the number dialog; the call intent asserted next carries
		// whatever number that entry holds.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:+917654321"), call.getData());
		// A provider with no number shows no call button.
		assertEquals("Cool Cab", ((DetailsRecord) list.getAdapter().getItem(1)).detail);
		// A fresh row for the provider with no number must hide its call button.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.callContactBtn).getVisibility());
		// Nor does a recycled row that showed one.
		assertEquals(View.GONE, list.getAdapter().getView(1, row, list).findViewById(R.id.callContactBtn).getVisibility());

		// The map shows the route fetched for the results, with a marker at each end.
		activity.findViewById(R.id.showMapButton).performClick();
		// getNextStartedActivity removes the intent from the queue, so it is handed on once to the
		// map activity together with its extras.
		Intent open = shadowOf(activity).getNextStartedActivity();
		FareMapViewActivity map = Robolectric.buildActivity(FareMapViewActivity.class, open).setup().visible().get();
		await(() -> true);
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// One polyline for the single route, and two markers for its start and end.
		assertEquals(1, googleMap.getPolylines().size());
		assertEquals(2, googleMap.getMarkers().size());
		assertNotNull(googleMap.getCameraBounds());
	}

	@Test
	public void mapOfDirectionsWithNoRouteDrawsNothing() {
		// The map reads its end points and directions from these AppSettings statics, so the
		// activity needs no intent here.
		AppSettings.startAddress = place("Pune", 18.5308, 73.8475);
		AppSettings.endAddress = place("Pune", 18.5515, 73.9348);
		// A directions reply whose routes array is empty, parsed the same way a server reply would
		// be.
		AppSettings.directions = org.route.directions.DirectionsHelper.parse(new ByteArrayInputStream("{\"routes\":[],\"status\":\"ZERO_RESULTS\"}".getBytes()));
		FareMapViewActivity map = Robolectric.buildActivity(FareMapViewActivity.class).setup().visible().get();
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// With no route the map must draw no polyline, and building the activity must not throw.
		assertEquals(0, googleMap.getPolylines().size());
	}

	@Test
	public void aSecondLookupOnTheSameSearchSelectsItsOwnPlace() throws Exception {
		CheckTariffsActivity activity = Robolectric.buildActivity(CheckTariffsActivity.class).setup().visible().get();
		EditText from = (EditText) activity.findViewById(R.id.fromText);
		// Only selectedAddress is checked, so the result callback does nothing.
		AddressSearch search = new AddressSearch(from, activity, null, found -> { }, "for the starting point");
		from.setText("Shivajinagar");
		search.lookupAddress();
		await(() -> search.selectedAddress != null);
		from.setText("Kharadi");
		search.lookupAddress();
		// selectedAddress is already non-null from the first lookup, so this condition can't
		// throw; it holds once the second place, at the latitude the map test uses for its end
		// point, replaces the first.
		await(() -> search.selectedAddress.getLatitude() == 18.5515);
	}
}
