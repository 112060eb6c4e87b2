/*
 * Drives MyActivity's two tabs against records created on the replacement backend. Each test sets
 * up trips and bookings through ServiceApi and the zenlaFen client, then waits until their results
 * land in the shared results list. It then opens the screen and finds each tab's fragment by its
 * pager tag. The tests check list rows, detail views and receipt forms, including rows reused for
 * entries lacking data, a stalled loading row and a push broadcast that opens an alert.
 */
package com.brabebex.digikab.meter.android;

import static com.brabebex.digikab.meter.android.TestApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.vo.ff.Booking;
import com.brabebex.digikab.meter.android.vo.ff.Customer;
import com.brabebex.digikab.meter.android.vo.ff.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A driver with a finished trip and an accepted booking opens My activity from the menu: the
 * trips tab lists the trip and its details send a receipt; the bookings tab starts the booked trip.
 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityJobTest extends UiJobs {

	/**
	 * Every ServiceApi callback appends here, so awaiting a size counts the replies that have come
	 * back so far.
	 */
	private final List<Object> results = new ArrayList<>();
	private final ResultCallback collect = new ResultCallback() {
		@Override
		public void onValue(Object object) {
			results.add(object);
		}
	};

	@Test
	public void tripsDetailsAndBookingsTabs() throws Exception {
		signUp("ivy@cab.example", "secret1");
		// A trip from one point to another with two street addresses; collect receives the created
		// Trip.
		ServiceApi.createTrip("cab-7", at(18.52, 73.85), at(18.55, 73.90), "1 Main St", "9 Hill Rd", 5.0f, 12.5f, 130f, 1.0f, 0.5f, null, null, collect);
		acceptBooking(ola(), "Station");
		// Two replies: the created trip and the accepted booking.
		await(() -> results.size() == 2);

		ReportsActivity reports = Robolectric.buildActivity(ReportsActivity.class).setup().visible().get();
		// My activity is reached from another screen's menu, here the reports screen.
		assertTrue(shadowOf(reports).clickMenuItem(R.id.menu_myactivity));
		MyActivity my = open(MyActivity.class, next(reports));
		assertEquals(2, my.getSupportActionBar().getTabCount());

		// Trips tab: the trip is listed; tapping it shows its details and sends a receipt.
		View trips = page(my, 0).getView();
		ListView tripList = (ListView) trips.findViewById(android.R.id.list);
		// The list may first hold a non-Trip row, such as a loading row, so the wait holds until a
		// real trip is first.
		await(() -> tripList.getAdapter().getCount() > 0 && tripList.getAdapter().getItem(0) instanceof Trip);
		tripList.performItemClick(null, 0, 0);
		// Child 1 of the switcher is the trip's detail view.
		assertEquals(1, ((ViewSwitcher) trips.findViewById(R.id.trip_switcher)).getDisplayedChild());
		assertEquals("9 Hill Rd", ((TextView) trips.findViewById(R.id.alertToAddress)).getText().toString());
		// Back closes the receipt form; it opens again.
		trips.findViewById(R.id.send_receipt).performClick();
		// The back press closes the receipt form; the idle runs the dismissal before the button is
		// pressed again.
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		trips.findViewById(R.id.send_receipt).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.customerName)).setText("Rita");
		((EditText) form.findViewById(R.id.customerEmail)).setText("rita@mail.example");
		form.findViewById(R.id.send_receipt).performClick();
		// The backend's outbox shows the receipt mailed to the address typed into the form.
		await(() -> backend.outbox().toString().contains("rita@mail.example: receipt for trip"));

		// Bookings tab: the accepted booking starts its trip on the meter.
		my.getSupportActionBar().getTabAt(1).select();
		// Selecting the tab moves the pager to the same page.
		assertEquals(1, my.pager.getCurrentItem());
		ListView bookingList = (ListView) page(my, 1).getView().findViewById(android.R.id.list);
		await(() -> bookingList.getAdapter().getCount() > 0 && bookingList.getAdapter().getItem(0) instanceof Booking);
		View row = bookingList.getAdapter().getView(0, null, bookingList);
		assertEquals("Ola", ((TextView) row.findViewById(R.id.customer_name)).getText().toString());
		// Starting a booked trip opens the meter with the auto-start flag set.
		row.findViewById(R.id.startTripBtn).performClick();
		Intent meter = next(my);
		assertEquals(MainActivity.class.getName(), meter.getComponent().getClassName());
		assertTrue(meter.getBooleanExtra("com.brabebex.ACTION_AUTO_START_TRIP", false));
	}

	@Test
	public void entriesWithoutCustomerOrAddressShowNoneOfTheLastOnes() throws Exception {
		signUp("ivy@cab.example", "secret1");
		Customer customer = ola();
		acceptBooking(customer, "Station");
		// A booking with no customer and no pickup address.
		acceptBooking(null, null);
		ServiceApi.createTrip("cab-7", at(18.52, 73.85), at(18.55, 73.90), "1 Main St", "9 Hill Rd", 5.0f, 12.5f, 130f, 1.0f, 0.5f, null, null, collect);
		await(() -> results.size() == 3);
		// The third reply is the trip from the line above; the customer is then attached to it.
		ServiceApi.saveCustomerTrip((Trip) results.get(2), customer, collect);
		await(() -> results.size() == 4);
		// A second trip with empty addresses and no customer.
		ServiceApi.createTrip("cab-7", at(18.52, 73.85), at(18.55, 73.90), "", "", 5.0f, 12.5f, 130f, 1.0f, 0.5f, null, null, collect);
		await(() -> results.size() == 5);
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().visible().get();

		// Trips: a row and the details of a trip without customer or addresses keep nothing of Ola's trip.
		View trips = page(my, 0).getView();
		ListView tripList = (ListView) trips.findViewById(android.R.id.list);
		await(() -> tripList.getAdapter().getCount() > 1 && tripList.getAdapter().getItem(1) instanceof Trip);
		// The list order is not fixed, so the entry that has a customer is found first.
		int ola = ((Trip) tripList.getAdapter().getItem(0)).getCustomer() != null ? 0 : 1;
		View row = tripList.getAdapter().getView(ola, null, tripList);
		// The customer's row is then reused for the other entry, so stale text would show if the
		// adapter failed to clear it.
		row = tripList.getAdapter().getView(1 - ola, row, tripList);
		assertEquals("", ((TextView) row.findViewById(R.id.customer_name)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.from_address)).getText().toString());
		// The detail view's name field is looked up once and read after each item click.
		TextView customerName = (TextView) ((ViewSwitcher) trips.findViewById(R.id.trip_switcher)).getChildAt(1).findViewById(R.id.customer_name);
		tripList.performItemClick(null, ola, 0);
		assertEquals("Ola", customerName.getText().toString());
		// Closes the details before the other entry is opened.
		trips.findViewById(R.id.booking_ok_btn).performClick();
		tripList.performItemClick(null, 1 - ola, 0);
		// An entry without a customer shows "Not available" rather than the previous entry's name.
		assertEquals("Not available", customerName.getText().toString());

		// Bookings: the same for a booking without customer or address.
		my.getSupportActionBar().getTabAt(1).select();
		View bookings = page(my, 1).getView();
		ListView bookingList = (ListView) bookings.findViewById(android.R.id.list);
		await(() -> bookingList.getAdapter().getCount() > 1 && bookingList.getAdapter().getItem(1) instanceof Booking);
		ola = ((Booking) bookingList.getAdapter().getItem(0)).getCustomer() != null ? 0 : 1;
		row = bookingList.getAdapter().getView(ola, null, bookingList);
		row = bookingList.getAdapter().getView(1 - ola, row, bookingList);
		assertEquals("", ((TextView) row.findViewById(R.id.customer_name)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.from_address)).getText().toString());
		// With no customer there is no number to call, so the button is disabled.
		assertFalse(row.findViewById(R.id.callContactBtn).isEnabled());
		bookingList.performItemClick(null, ola, 0);
		bookings.findViewById(R.id.booking_ok_btn).performClick();
		bookingList.performItemClick(null, 1 - ola, 0);
		assertEquals("Not available", ((TextView) bookings.findViewById(R.id.customerName)).getText().toString());
		assertEquals("Not available", ((TextView) bookings.findViewById(R.id.alertFromAddress)).getText().toString());
	}

	@Test
	public void receiptThatFailsToSendStaysOnTheForm() throws Exception {
		signUp("ivy@cab.example", "secret1");
		ServiceApi.createTrip("cab-7", at(18.52, 73.85), at(18.55, 73.90), "1 Main St", "9 Hill Rd", 5.0f, 12.5f, 130f, 1.0f, 0.5f, null, null, collect);
		await(() -> results.size() == 1);
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().visible().get();
		View trips = page(my, 0).getView();
		ListView tripList = (ListView) trips.findViewById(android.R.id.list);
		// The wait holds until the first row is a loaded Trip.
		await(() -> tripList.getAdapter().getItem(0) instanceof Trip);
		tripList.performItemClick(null, 0, 0);
		trips.findViewById(R.id.send_receipt).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.customerName)).setText("Rita");
		((EditText) form.findViewById(R.id.customerEmail)).setText("rita@mail.example");
		// The server can't be reached.
		backend.stop();
		form.findViewById(R.id.send_receipt).performClick();
		TextView message = (TextView) form.findViewById(R.id.alert_msg);
		await(() -> message.getText().toString().equals(app.getString(R.string.default_server_error_msg)));
		// After the failed send the form stays open with the error shown.
		assertTrue(form.isShowing());
	}

	@Test
	public void loadingRowOfBookingsOpensNothing() {
		// The first page of bookings is still loading.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().visible().get();
		View bookings = page(my, 1).getView();
		ListView bookingList = (ListView) bookings.findViewById(android.R.id.list);
		// The last row is the loading row.
		bookingList.performItemClick(null, bookingList.getAdapter().getCount() - 1, 0);
		// Clicking it keeps the switcher on the list, child 0.
		assertEquals(0, ((ViewSwitcher) bookings.findViewById(R.id.booking_switcher)).getDisplayedChild());
	}

	@Test
	public void pushWhileOnAScreenOpensAlert() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().visible().get();
		// The push arrives as an app broadcast carrying its action as an extra.
		Intent push = new Intent("com.brabebex.sos.SOS_PUSH_NOTIFICATION").putExtra("action", "ACTION_PUSH_PICKUP");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// Any screen receiving the push starts DigikabAlert with the same action.
		Intent alert = next(my);
		assertEquals(DigikabAlert.class.getName(), alert.getComponent().getClassName());
		assertEquals("ACTION_PUSH_PICKUP", alert.getStringExtra("action"));
	}

	/** Ola, a customer the server knows. */
	private static Customer ola() throws Exception {
		Customer customer = new Customer();
		customer.setName("Ola");
		customer.setContactNumber("+91555");
		// The customer is created on the backend first, so bookings and trips can refer to it.
		Application.zenlaFen.createObjAtUri(customer, "/Customer");
		return customer;
	}

	/** Books a trip from the given place for the customer; the driver accepts it. */
	private void acceptBooking(Customer customer, String from) throws Exception {
		Booking booking = new Booking();
		booking.setCustomer(customer);
		booking.setFromAddress(from);
		// The booking must exist on the backend before it can be accepted by its guid.
		Application.zenlaFen.createObjAtUri(booking, "/Booking");
		// The accept reply lands in results, which the tests count.
		ServiceApi.acceptBooking(Application.zenlaFen.getMetaDataForObj(booking).getGuid(), collect);
	}

	private static Fragment page(MyActivity my, int position) {
		// The tag follows the pager's naming for its pages, so position 0 is trips and 1 is
		// bookings.
		return my.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	private static Location at(double latitude, double longitude) {
		// The provider name only labels the location; the latitude and longitude are what the trip
		// stores.
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
}
