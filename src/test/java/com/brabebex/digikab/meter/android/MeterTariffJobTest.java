/*
 * Checks that the meter's tariff spinner in MainActivity drives the bound GPS service's tariff.
 * Two Pune tariffs are saved, the service is created and bound by hand, the screen is built, and a
 * TariffSync refresh loads the city's tariffs into the spinner. Picking the second tariff moves
 * the service and the saved provider to it. Picking the last entry, the flat rate, opens an amount
 * popup whose value becomes a flat-rate tariff and a stored setting. settle() runs the main looper
 * for a second of clock time after each step.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.brabebex.digikab.meter.android.location.TariffSync;
import com.brabebex.digikab.meter.android.service.GPSService;
import com.brabebex.digikab.meter.android.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The meter's tariff spinner lists the city's tariffs and the flat rate; picking a tariff hands it
 * to the meter, picking the flat rate asks for the amount and meters that.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterTariffJobTest extends TariffJobs {

	private static void settle() {
		// Idling for a second also runs tasks posted with a short delay, which a plain idle would
		// leave queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void selectTariffThenFlatRate() throws Exception {
		saveService("Pune", "City Cabs", 10);
		saveService("Pune", "Metro Taxi", 12);
		AppSettings.setCity("Pune");
		AppSettings.setServiceProvider("City Cabs");
		GPSService meter = Robolectric.buildService(GPSService.class).create().get();
		// Binding to GPSService from the screen yields this service's binder, so its tariff can be
		// read directly.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSService.class), meter.onBind(null));
		AppSettings.putString("company_name", "Cabco");
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		settle();
		// A tariff update (here for a personal account's own tariffs) loads the city's tariffs.
		AppSettings.setAccountId(app.getString(R.string.account_id_personal));
		// The refresh is run with a personal account id set just before it.
		new TariffSync().refreshTariff(app);
		settle();

		Spinner tariffs = (Spinner) screen.findViewById(R.id.service_spinner);
		// Three entries: the two Pune tariffs, then the flat rate last.
		assertEquals(3, tariffs.getCount());
		assertEquals(screen.getString(R.string.flat_rate), tariffs.getItemAtPosition(2));
		assertEquals("City Cabs", meter.getTariff().getServiceProvider());

		// Choosing a tariff both hands it to the meter and saves its provider as the current one.
		tariffs.setSelection(1);
		settle();
		assertEquals("Metro Taxi", meter.getTariff().getServiceProvider());
		assertEquals("Metro Taxi", AppSettings.getServiceProvider());

		tariffs.setSelection(2);
		settle();
		// Picking the flat rate opens a popup for the amount, the same popup used for extras.
		Dialog amount = ShadowDialog.getLatestDialog();
		((EditText) amount.findViewById(R.id.extrasPopupText)).setText("150");
		amount.findViewById(R.id.extrasPopupOkBtn).performClick();
		settle();
		assertEquals("system_flat_rate_tariff", meter.getTariff().getServerId());
		assertEquals(150.0, meter.getTariff().getMinFare(), 1e-9);
		// No account yet: the flat rate is priced in the default currency.
		assertEquals("`", meter.getTariff().getFareUnit());
		// The amount is also stored as a float setting, which the exact float assertion reads
		// back.
		assertEquals(150f, AppSettings.getFloat("flat_rate"), 1e-6);
	}
}
