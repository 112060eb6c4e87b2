/*
 * Holds the set-up shared by the tariff job tests. Before each test it takes the application and
 * opens its database, so AppSettings.database is ready for the helpers. await polls a condition
 * while pumping the main looper, which lets background work post its results. signUp and
 * saveService make accounts and tariffs the way the app's own screens would.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.Looper;

import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.util.AppSettings;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Shared set-up for the tariff job tests (TestApplication gives each the servers and fresh
 * process state): the app's database opened.
 */
public abstract class TariffJobs {
	/**
	 * Set before each test; signUp and the subclasses' helpers read it.
	 */
	protected Application app;

	@Before
	public void openDatabase() {
		app = (Application) RuntimeEnvironment.getApplication();
		// Opened for its side effect: AppSettings.database, used by saveService, is filled in
		// here.
		AppSettings.getDatabase(app);
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		// Allows 15 seconds in all; fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			// Each round delivers what background work has posted, then sleeps briefly so other
			// threads can progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last pass delivers anything posted alongside the result that met the condition.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Address place(String city, double lat, double lng) {
		Address address = new Address(Locale.US);
		// The city is both the locality and the first address line.
		address.setLocality(city);
		address.setAddressLine(0, city);
		address.setLatitude(lat);
		address.setLongitude(lng);
		return address;
	}

	/** Signs a driver up as LoginActivity does and waits for the account. */
	protected void signUp(String userName, String password) throws Exception {
		ServiceApi.initialize(app, "zenlafen", 1);
		// The username is stored before registering, as the sign-up flow needs it in place.
		AppSettings.setUsername(userName);
		ServiceApi.registerUser(userName, password, app);
		await(() -> AppSettings.getAccount() != null);
	}

	/** Saves a service as CityEditView does. */
	protected static void saveService(String city, String provider, double farePerUnit) {
		// The city's lower-case form goes with its name; every fare term is fixed except the
		// per-unit fare.
		AppSettings.database.insertCityAndFare(city, city.toLowerCase(Locale.US), "Km", "Rs", provider,
				2, 25, farePerUnit, 60, 3, "22:0", "5:0", 25, "+911234567|+917654321");
	}
}
