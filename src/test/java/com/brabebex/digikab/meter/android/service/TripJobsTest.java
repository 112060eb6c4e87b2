/*
 * Calls ServiceApi the way the screens do and reads each outcome from its Result holder or from
 * the test backend. Every test first signs up a user through BackendJobs. Trips are built by
 * createTrip, and later calls such as listing, saving with a customer or mailing a receipt take
 * the Trip that came back. Bookings come from booking() and are accepted through the API. Profile
 * changes are confirmed by polling the user's record on the server.
 */
package com.brabebex.digikab.meter.android.service;

import static com.brabebex.digikab.meter.android.TestApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.brabebex.digikab.meter.android.vo.ff.Booking;
import com.brabebex.digikab.meter.android.vo.ff.Customer;
import com.brabebex.digikab.meter.android.vo.ff.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Trips, receipts, metrics, bookings and profile updates through ServiceApi as the screens call
 * it, against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest extends BackendJobs {

	static Location at(double lat, double lon) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	/**
	 * Saves one finished trip with fixed places, addresses and amounts, and returns the Trip the
	 * backend sent back.
	 */
	Trip finishTrip() throws Exception {
		Result created = new Result();
		ServiceApi.createTrip("cab-7", at(12.97, 77.59), at(12.93, 77.62), "1 Main St", "9 Hill Rd", 5.0f, 12.5f, 130f, 1.0f, 0.5f, null, null, created);
		return (Trip) created.get();
	}

	@Test
	public void aFinishedTripIsListedAndItsReceiptMailed() throws Exception {
		signUp("ivy@example.com", "pw");
		Trip trip = finishTrip();
		assertEquals(14.0f, trip.getTotalFare(), 0.001f);
		assertEquals(2.0f, trip.getWaitTime(), 0.001f);

		Result page = new Result();
		ServiceApi.fetchTrips("ivy@example.com", 5, 1, page);
		ArrayList<?> trips = (ArrayList<?>) page.get();
		assertEquals(1, trips.size());
		assertEquals("9 Hill Rd", ((Trip) trips.get(0)).getToAddress());

		Customer customer = new Customer();
		customer.setName("Rita");
		customer.setEmail("rita@example.com");
		Result saved = new Result();
		ServiceApi.saveCustomerTrip(trip, customer, saved);
		Result sent = new Result();
		ServiceApi.sendTripReceipt((Trip) saved.get(), sent);
		assertEquals(Boolean.TRUE, sent.get());
		// The receipt is checked in the backend's outbox, addressed to the customer's email.
		assertTrue(backend.outbox().toString().contains("rita@example.com: receipt for trip"));
	}

	@Test
	public void tripsFinishedWithoutASessionAreAllSavedAtTheNextLogin() throws Exception {
		signUp("max@example.com", "pw");
		// Logging out before the trips are created means no session exists when they are saved.
		ZenlaFenDataStore.getInstance().zenlaFen.logout();
		ServiceApi.createTrip("cab-1", at(12.97, 77.59), at(12.93, 77.62), null, null, 5.0f, 12.5f, 0f, 0f, 0f, null, null, new Result());
		ServiceApi.createTrip("cab-2", at(12.93, 77.62), at(12.97, 77.59), null, null, 5.0f, 12.5f, 0f, 0f, 0f, null, null, new Result());

		ServiceApi.reLogin();

		// Waits for the second trip, then checks the first, so both held trips must reach the
		// backend after the login.
		await(() -> server("GET", "/ff/resources/Trip").contains("cab-2"));
		assertTrue(server("GET", "/ff/resources/Trip").contains("cab-1"));
	}

	@Test
	public void aBookingCanBeAcceptedOnceAndIsThenListed() throws Exception {
		signUp("lee@example.com", "pw");
		String id = booking();

		Result accepted = new Result();
		ServiceApi.acceptBooking(id, accepted);
		assertEquals("lee@example.com", ((Booking) accepted.get()).getDriver().getUserName());
		Result again = new Result();
		ServiceApi.acceptBooking(id, again);
		// The second acceptance of the same booking yields null.
		assertNull(again.get());

		Result page = new Result();
		ServiceApi.fetchBookings("lee@example.com", 5, 1, page);
		ArrayList<?> bookings = (ArrayList<?>) page.get();
		assertEquals(1, bookings.size());
		assertEquals("Ola", ((Booking) bookings.get(0)).getCustomer().getName());
	}

	@Test
	public void profileAndStartupModeReachTheServer() throws Exception {
		signUp("kim@example.com", "pw");
		String me = "/ff/resources/FFUser/(userName eq 'kim@example.com')";

		// The server's user record is polled until the company name appears.
		ServiceApi.setEntityDetails(null, "Kim Cabs", "555-0100");
		await(() -> server("GET", me).contains("\"companyName\":\"Kim Cabs\""));

		ServiceApi.setUserType("passenger");
		await(() -> server("GET", me).contains("\"userType\":\"passenger\""));
	}
}
