/*
 * Follows one tariff through sync with the backend by counting com.brabebex.ACTION_TARIFF_UPDATED
 * broadcasts. Each save, edit and refresh adds one status to updates, and each step waits for the
 * list to grow before it reads the stored tariff. The steps share state only through the database,
 * read by local(), and through the server id captured after the first upload. After user data is
 * cleared, FareResultsActivity is opened for two Pune points to check the single server fare, and
 * a refresh then downloads the tariff again.
 */
package com.brabebex.digikab.meter.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.FareResultsActivity;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.TariffJobs;
import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.DetailsRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A tariff saved on the device is uploaded to the replacement backend and gets its server id; an
 * edit updates that server tariff, whose fares the fare check then shows; another device
 * downloads it with the same server id.
 */
@RunWith(RobolectricTestRunner.class)
public class TariffSyncJobTest extends TariffJobs {

	/**
	 * Returns the first Pune tariff, or null when the city has none, as right after clearUserData.
	 */
	private static BaseTariff local() {
		ArrayList<BaseTariff> tariffs = TariffQueries.getTariffsForCity("Pune");
		return tariffs.isEmpty() ? null : tariffs.get(0);
	}

	@Test
	public void uploadEditServerFaresAndDownload() throws Exception {
		final List<Integer> updates = new ArrayList<>();
		// The receiver is registered before sign-up so no update is missed; a status of -1 marks a
		// broadcast that lacks the extra.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updates.add(intent.getIntExtra("status", -1));
			}
		}, new IntentFilter("com.brabebex.ACTION_TARIFF_UPDATED"));
		signUp("tara@example.com", "secret1");
		// The current city matches the city of the service and of the fare-check points below.
		AppSettings.setCity("Pune");

		// Saved, uploaded, and stored back with the server's id.
		saveService("Pune", "City Cabs", 10);
		// The server id is read only after the first broadcast, once the tariff has been stored
		// back with it.
		await(() -> updates.size() == 1);
		String serverId = local().getServerId();
		assertNotNull(serverId);

		// An edit updates that server tariff.
		BaseTariff tariff = local();
		// The edit keeps the stored tariff's city id and row id and changes the fares. The fare
		// check below reads 25 as the base and 12 as the fare per km beyond the first 2 km.
		AppSettings.database.updateCityAndFare(Long.parseLong(tariff.getCityId()), tariff.getRowId(), "Pune", "pune", "Km", "Rs",
				"City Cabs", 2, 25, 12, 60, 3, "22:0", "5:0", 25, "");
		await(() -> updates.size() == 2);

		// Another device, with no local tariffs, sees the server's fares in the fare check...
		AppSettings.database.clearUserData();
		AppSettings.startAddress = place("Pune", 18.5204, 73.8567);
		AppSettings.endAddress = place("Pune", 18.5590, 73.9160);
		FareResultsActivity results = Robolectric.buildActivity(FareResultsActivity.class).setup().visible().get();
		ListView list = (ListView) results.findViewById(R.id.list);
		// The distance text fills once the route has been measured, and the fare list is read only
		// after that.
		await(() -> ((TextView) results.findViewById(R.id.distanceText)).length() > 0);
		// Private fares on, then off again, shows the server's fares.
		CheckBox privateFares = (CheckBox) results.findViewById(R.id.toggleFareResultsCheckbox);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		privateFares.performClick();
		privateFares.performClick();
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		String distance = ((TextView) results.findViewById(R.id.distanceText)).getText().toString();
		// The distance text ends in " km"; stripping that suffix gives the number used in the
		// expected fare.
		double km = Double.parseDouble(distance.replace(" km", ""));
		assertEquals(1, list.getAdapter().getCount());
		DetailsRecord fare = (DetailsRecord) list.getAdapter().getItem(0);
		assertEquals("City Cabs", fare.detail);
		// The label carries a two-character prefix before the amount. For a 7.5 km route the
		// expected fare is 25 + (7.5 - 2) × 12 = 91, checked within 0.01.
		assertEquals(25 + (km - 2) * 12, Double.parseDouble(fare.label.substring(2)), 0.01);

		// ...and downloads the tariff under the same server id.
		new TariffSync().refreshTariff(app);
		await(() -> updates.size() == 3);
		// The third broadcast, from the download, carries status 1; the downloaded tariff keeps
		// the earlier server id and the edited fare of 12 per unit.
		assertEquals(Integer.valueOf(1), updates.get(2));
		BaseTariff downloaded = local();
		assertEquals(serverId, downloaded.getServerId());
		assertEquals(12.0, downloaded.getFarePerUnit(), 1e-9);
	}
}
