/*
 * Fetches the services catalog through the RetrieveCitiesList screen and saves one service into
 * the local tariffs. The cities fragment fills its list once the download is parsed. Clicking a
 * city replaces it, in the same container, with a ServicesFragment for that city, and clicking a
 * service stores it so TariffQueries can find it by name and city. Pointing the catalog URL
 * property at a truncated file shows that a catalog which cannot be parsed leaves no city list.
 */
package com.brabebex.digikab.meter.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.TariffJobs;
import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.vo.FareRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Downloads the services catalog from the replacement catalog host, opens a city and saves one of
 * its services; saving it again asks before overwriting. A catalog cut short lists no cities.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogDownloadJobTest extends TariffJobs {

	@Test
	public void downloadCityServiceAndSaveIt() throws Exception {
		RetrieveCitiesList activity = Robolectric.buildActivity(RetrieveCitiesList.class).setup().visible().get();
		FragmentManager fm = activity.getSupportFragmentManager();
		CityServicesFragment cities = (CityServicesFragment) fm.findFragmentById(R.id.cities_layout);
		// The adapter appears only once the catalog has loaded, so the test polls until it is set.
		await(() -> cities.getListAdapter() != null);
		ListAdapter names = cities.getListAdapter();
		assertEquals(4, names.getCount());
		assertEquals("Bengaluru", names.getItem(0));
		assertEquals("Mumbai", names.getItem(2));

		// Position 2 is Mumbai, as asserted above.
		cities.getListView().performItemClick(null, 2, 2);
		// The services list replaces the city list in the same container, so the test polls that
		// container for the new type.
		await(() -> fm.findFragmentById(R.id.cities_layout) instanceof ServicesFragment);
		ServicesFragment services = (ServicesFragment) fm.findFragmentById(R.id.cities_layout);
		ListView list = services.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Kaali Peeli Taxi", ((FareRecord) list.getAdapter().getItem(1)).serviceProvider);

		// The click saves the service from the catalog row to the local tariffs.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		BaseTariff saved = TariffQueries.findTariffByKeys("Kaali Peeli Taxi", "Mumbai");
		assertNotNull(saved);
		assertEquals(14.84, saved.getFarePerUnit(), 1e-9);
		assertEquals(1.5, saved.getMinDistance(), 1e-9);

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The second click on an already saved service asks before overwriting it. Confirming
		// keeps a single Mumbai tariff instead of adding a duplicate.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> true);
		assertEquals(1, TariffQueries.getTariffsForCity("Mumbai").size());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void catalogCutShortListsNoCities() throws Exception {
		File part = File.createTempFile("export", ".xml");
		// The XML stops partway through, with its row, table and root tags left open.
		Files.write(part.toPath(), "<exportDatabase name='catalog'><table name='user_cities_tbl'><row><col name='_id'>1</col><col name='city'>Mumbai</col></row>".getBytes("UTF-8"));
		System.setProperty("digikab.catalog.url", part.toURI().toString());
		RetrieveCitiesList activity = Robolectric.buildActivity(RetrieveCitiesList.class).setup().visible().get();
		// A catalog that cannot be parsed hides the city list and leaves the activity's cities
		// unset.
		await(() -> activity.findViewById(R.id.cities_layout).getVisibility() == View.GONE);
		assertNull(activity.cities);
		part.delete();
	}
}
