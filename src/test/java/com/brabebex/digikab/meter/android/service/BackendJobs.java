/*
 * Base for the backend tests. Before each test it takes the application, registers a receiver that
 * appends every AUTHENTICATION_STATUS result to authResults, and initialises ServiceApi, waiting
 * until the store holds its ZenlaFen client. The other helpers use that client or that list, so
 * they work only after startStore has run. authResult and signUp match broadcasts by their
 * position in the list, so tests must call them in the order the flows send results.
 */
package com.brabebex.digikab.meter.android.service;

import static com.brabebex.digikab.meter.android.TestApplication.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brabebex.digikab.meter.android.Application;
import com.brabebex.digikab.meter.android.TariffJobs;
import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.vo.ff.Booking;
import com.brabebex.digikab.meter.android.vo.ff.Customer;
import com.zenlafen.ffef.ZenlaFen;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared set-up for the backend job tests (TestApplication gives each the servers and fresh
 * process state): the store initialised as LoginActivity does, and the authentication broadcasts
 * the store sends.
 */
abstract class BackendJobs {

	Application app;
	/**
	 * A synchronized list, because broadcasts are added to it while the waits poll it.
	 */
	final List<Boolean> authResults = Collections.synchronizedList(new ArrayList<Boolean>());

	@Before
	public void startStore() throws Exception {
		app = (Application) RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				authResults.add(intent.getBooleanExtra("com.brabebex.AUTHENTICATION_STATUS", false));
			}
		}, new IntentFilter("com.brabebex.AUTHENTICATION_STATUS"));
		ServiceApi.initialize(app, "zenlafen", 1);
		// The client is polled because it may still be null when initialize returns.
		await(() -> ZenlaFenDataStore.getInstance().zenlaFen != null);
	}

	static void await(Callable<Boolean> condition) throws Exception {
		TariffJobs.await(condition);
	}

	/** Waits until the store has broadcast n authentication results; returns the last. */
	boolean authResult(int n) throws Exception {
		await(() -> authResults.size() >= n);
		// n counts from 1, so authResult(2) reads index 1.
		return authResults.get(n - 1);
	}

	/** Signs a new driver up as LoginActivity does and waits for the trial account and the login broadcast. */
	void signUp(String userName, String password) throws Exception {
		// Counting the broadcasts before registering makes the wait need a new one, not one from
		// an earlier step.
		int sent = authResults.size();
		AppSettings.setUsername(userName);
		ServiceApi.registerUser(userName, password, app);
		await(() -> AppSettings.getAccount() != null && authResults.size() > sent);
	}

	/** Creates Ola's booking from the station on the backend; returns its id. */
	static String booking() throws Exception {
		ZenlaFen ff = ZenlaFenDataStore.getInstance().zenlaFen;
		Customer customer = new Customer();
		customer.setName("Ola");
		ff.createObjAtUri(customer, "/Customer");
		// The customer is created first so the booking can refer to it; the returned id is the
		// guid the store gave the booking.
		Booking booking = new Booking();
		booking.setCustomer(customer);
		booking.setFromAddress("Station");
		ff.createObjAtUri(booking, "/Booking");
		return ff.getMetaDataForObj(booking).getGuid();
	}

	/** Calls the backend directly under the store's session, to read what the server holds. */
	static String server(String method, String path) throws Exception {
		com.zenlafen.ffef.ZenlaFen ff = ZenlaFenDataStore.getInstance().zenlaFen;
		// Only spaces and apostrophes are percent-encoded, which covers the filter paths the tests
		// pass; the session and user guid headers make the call as the logged-in user.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.uri() + path.replace(" ", "%20").replace("'", "%27")).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Ff-Auth-Session-Id", ff.getLoggedInSessionId());
		c.setRequestProperty("X-Ff-Auth-User-Guid", ff.getLoggedInUserGuid());
		// Statuses of 400 and above read the error stream, so failures come back as body text
		// instead of throwing.
		try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Captures the first result a task reports, whichever hook it uses. */
	static class Result extends ResultCallback {
		final List<Object> values = Collections.synchronizedList(new ArrayList<Object>());
		/**
		 * Volatile so the polling test thread sees done once a callback has set it.
		 */
		volatile boolean done;

		Object get() throws Exception {
			await(() -> done);
			// Returns only the first value, even if later hooks add more.
			return values.get(0);
		}

		void put(Object value) {
			values.add(value);
			done = true;
		}

		@Override public void onValue(Object value) { put(value); }
		@Override public void onBoolean(Boolean value) { put(value); }
		@Override public void onString(String value) { put(value); }
		@Override public void onList(List value) { put(value); }
		@Override public void onObject(Object value) { put(value); }
		/**
		 * A null error is stored as a new Exception, so get() never returns null for a failure and
		 * instanceof checks still work.
		 */
		@Override public void onError(Exception e) { put(e == null ? new Exception() : e); }
	}
}
