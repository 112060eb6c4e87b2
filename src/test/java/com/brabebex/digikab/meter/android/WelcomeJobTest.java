/*
 * Drives the welcome flow on a Robolectric-built WelcomeActivity by clicking its buttons, then
 * reading back the flipper page, the views, the stored settings and the started intents. The first
 * test walks the whole path in order. It picks the mode, goes through the tariff page that
 * launches CityEditView and RetrieveCitiesList, fills the company form, and ends with the last
 * continue, which finishes the activity and starts MainActivity. The second test reaches the same
 * visible continue button and success text without any page result, by saving an account and a
 * service, draining background work and running TariffSync.refreshTariff.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.location.TariffSync;
import com.brabebex.digikab.meter.android.util.AccountManager;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.views.CityEditView;
import com.brabebex.digikab.meter.android.views.RetrieveCitiesList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A driver walks the welcome pages: picks the mode, gets tariffs, enters the company details and
 * continues to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobTest extends UiJobs {

	@Test
	public void driverPicksModeGetsTariffsEntersCompanyAndContinues() {
		// setup() takes the activity through creation and resume, so its views can be looked up
		// and clicked straight away.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
		View next = welcome.findViewById(R.id.continue_btn);
		// Picking the GPS meter mode stores "driver" as the start-up screen and flips to page 1,
		// where continue stays hidden until tariffs are stored.
		welcome.findViewById(R.id.startup_screen_gps_meter_btn).performClick();
		assertEquals("driver", AppSettings.getString("startup_screen"));
		assertEquals(1, welcome.welcomeFlipper.getDisplayedChild());
		assertEquals(View.GONE, next.getVisibility());

		// Tariffs come from the editor or the download list; the page goes on once some are stored.
		welcome.findViewById(R.id.welcome_login).performClick();
		// The login button starts the tariff editor for a new service, with the add_service string
		// id as its requestType extra; 0 is only the default used when the extra is missing.
		Intent add = next(welcome);
		assertEquals(CityEditView.class.getName(), add.getComponent().getClassName());
		assertEquals(R.string.add_service, add.getIntExtra("requestType", 0));
		ArrayList<View> found = new ArrayList<>();
		// The download entry is found by its visible text, not by id, so a change of wording in
		// the layout breaks this lookup.
		welcome.welcomeFlipper.findViewsWithText(found, "Download tariffs", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Intent download = next(welcome);
		assertEquals(RetrieveCitiesList.class.getName(), download.getComponent().getClassName());
		// The service is saved before the download result is delivered, so the page can already
		// see a stored tariff when the result arrives.
		saveService("Pune", "City Cabs", 10);
		// receiveResult hands RESULT_OK back for the download intent, as if the list screen had
		// finished.
		shadowOf(welcome).receiveResult(download, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(welcome.getString(R.string.sync_tariffs_successful), ((TextView) welcome.findViewById(R.id.welcome_download_disclaimer_txt)).getText().toString());

		// Continue on the tariff page moves to the company page, flipper index 2.
		next.performClick();
		assertEquals(2, welcome.welcomeFlipper.getDisplayedChild());
		((EditText) welcome.findViewById(R.id.companyNameText)).setText("Pune Cabs");
		((EditText) welcome.findViewById(R.id.contactNumberText)).setText("+911234567");
		next.performClick();
		playFlip(welcome.welcomeFlipper);
		assertEquals("Pune Cabs", AppSettings.getString("company_name"));
		assertEquals("+911234567", AppSettings.getString("contact_number"));

		// The last continue finishes WelcomeActivity and passes the chosen mode on to MainActivity
		// as the startup_screen extra.
		next.performClick();
		assertTrue(welcome.isFinishing());
		Intent main = next(welcome);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("driver", main.getStringExtra("startup_screen"));
	}

	@Test
	public void tariffSyncOfLocalTariffsLetsDriverContinue() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
		welcome.findViewById(R.id.startup_screen_gps_meter_btn).performClick();
		AccountManager.saveAccount(app, app.getString(R.string.account_id_personal), false);
		saveService("Pune", "City Cabs", 10);
		// Waits out the background work queued by saving the service, so that refreshTariff starts
		// from a settled database.
		TestApplication.drainBackground();
		// As after a tariff is saved to the server.
		new TariffSync().refreshTariff(app);
		// Idling the main looper delivers whatever the sync posted to the UI thread before the
		// continue button is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.continue_btn).getVisibility());
		assertEquals(welcome.getString(R.string.sync_tariffs_successful), ((TextView) welcome.findViewById(R.id.welcome_download_disclaimer_txt)).getText().toString());
	}
}
