/*
 * Works through a service tariff's life in CityEditView: adding it, editing it, saving it under a
 * second name and deleting the copy. Choices in the list and dialogs are made with pickLatestItem,
 * which clicks an item in the latest alert dialog. openSaved opens a stored service from
 * CityListView and builds the edit screen from the intent the list started. After each save,
 * TariffQueries shows what the local database holds for Pune.
 */
package com.brabebex.digikab.meter.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.TariffJobs;
import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * Adds a service tariff through CityEditView (empty fields are refused first), then edits it,
 * saves it as a second one and deletes that one from the saved-services list.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceEditJobTest extends TariffJobs {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Clicks the item at this position in the latest list dialog. It then runs the main looper so
	 * the choice takes effect before the next step.
	 */
	private static void pickLatestItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		ShadowLooper.idleMainLooper();
	}

	/** Opens the n-th saved service of the first city from the list, for edit (0) or save-as (1). */
	private static CityEditView openSaved(int child, int action) {
		CityListView list = Robolectric.buildActivity(CityListView.class).setup().get();
		// Opens the chosen service in the first group, then picks edit or save-as from the dialog
		// that follows.
		list.onChildClick(list.getExpandableListView(), null, 0, child, 0);
		pickLatestItem(action);
		Intent next = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(CityEditView.class, next).setup().get();
	}

	@Test
	public void addEditSaveAsDelete() {
		// The city arrives with the intent, so only the service's own fields are left to fill in.
		Intent add = new Intent().putExtra("requestType", R.string.add_service).putExtra("city", "Pune");
		CityEditView edit = Robolectric.buildActivity(CityEditView.class, add).setup().get();

		// Nothing is saved while required fields are empty.
		edit.findViewById(R.id.saveBtn).performClick();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The error lists every missing required field but not the city, which the intent already
		// gave.
		assertTrue(message, message.contains("Service name") && message.contains("Unit of distance")
				&& message.contains("Minimum fare") && !message.contains("City name"));
		assertFalse(edit.isFinishing());
		assertTrue(AppSettings.database.isCityTableEmpty());

		type(edit, R.id.serviceText, "City Cabs");
		type(edit, R.id.minDistanceText, "2");
		type(edit, R.id.minFareText, "25");
		type(edit, R.id.farePerUnitText, "10");
		edit.findViewById(R.id.distanceUnitBtn).performClick();
		// Item 0 of the distance unit list is stored as "Km".
		pickLatestItem(0);
		edit.findViewById(R.id.fareUnitBtn).performClick();
		pickLatestItem(0);
		edit.findViewById(R.id.saveBtn).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		ArrayList<BaseTariff> tariffs = TariffQueries.getTariffsForCity("Pune");
		assertEquals(1, tariffs.size());
		assertEquals("Km", tariffs.get(0).getDistanceUnit());
		// The night start was never typed, yet it is stored as 22:00.
		assertEquals("22:00", tariffs.get(0).getNightChargesStartTime());

		// Edit changes the stored service in place.
		edit = openSaved(0, 0);
		assertEquals("City Cabs", ((EditText) edit.findViewById(R.id.serviceText)).getText().toString());
		type(edit, R.id.farePerUnitText, "12");
		edit.findViewById(R.id.saveBtn).performClick();
		tariffs = TariffQueries.getTariffsForCity("Pune");
		// Editing updates the same row, so the count stays at 1 while the fare becomes 12.
		assertEquals(1, tariffs.size());
		assertEquals(12.0, tariffs.get(0).getFarePerUnit(), 1e-9);

		// Save-as keeps the first one and adds another.
		edit = openSaved(0, 1);
		type(edit, R.id.serviceText, "City Cabs XL");
		edit.findViewById(R.id.saveBtn).performClick();
		assertEquals(2, TariffQueries.getTariffsForCity("Pune").size());

		// Delete, confirmed, removes only the chosen one.
		edit = openSaved(1, 0);
		shadowOf(edit).clickMenuItem(R.id.delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(edit.isFinishing());
		tariffs = TariffQueries.getTariffsForCity("Pune");
		assertEquals(1, tariffs.size());
		assertEquals("City Cabs", tariffs.get(0).getServiceProvider());
	}
}
