/*
 * Taps every entry on the Preferences screen and checks what each one does. Each tap goes through
 * the list adapter, as the user's does. Effects show up as started intents, dialogs, AppSettings
 * fields or database rows. The steps share one screen and one database, so their order matters;
 * export must come before the wiped database is imported back. A second test writes stored
 * preferences and recreates the application to check they are reloaded.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.views.RetrieveCitiesList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Every setting acts when tapped: tariff download, rounding, the city-change warning, export and
 * import of tariffs, the cab details, the update link, the contact mail and the terms.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends UiJobs {

	// One test: the screen keeps the database it finds when its class loads, as in one process.
	@Test
	public void everySettingActs() throws Exception {
		// A saved tariff gives export something to write and import something to restore.
		saveService("Pune", "City Cabs", 10);
		// A stored update entry, which the screen later shows as an available update whose link it
		// opens.
		Application.getPreferences(app).edit().putInt("update_version_code", 1000).putString("update_url", "https://update.example/meter.apk").commit();
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup().visible();
		Preferences settings = controller.get();

		click(settings, "cities");
		assertEquals(RetrieveCitiesList.class.getName(), next(settings).getComponent().getClassName());

		click(settings, "round_off");
		// The first item of the rounding list selects "round_up".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("round_up", AppSettings.roundOff);

		click(settings, "service_change_prompt");
		// The prompt defaults to true, as the restart test shows, so one tap turns it off.
		assertEquals(Boolean.FALSE, AppSettings.serviceChangePrompt);

		// Export mails the tariffs file; import reads it back.
		click(settings, "export");
		// Export works in the background, so the test waits until an activity start has been
		// queued.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent chooser = next(settings);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose stream extra is the exported file.
		Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(file.getPath()).length() > 0);
		// With the user data wiped, only the import below can bring the tariff back.
		AppSettings.database.clearUserData();
		click(settings, "import");
		// Import asks for confirmation first; the positive button goes ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		await(() -> TariffQueries.getTariffsForCity("Pune") != null && !TariffQueries.getTariffsForCity("Pune").isEmpty());
		assertEquals("City Cabs", TariffQueries.getTariffsForCity("Pune").get(0).getName());

		click(settings, "cab_id");
		EditTextPreference cab = (EditTextPreference) settings.findPreference("cab_id");
		cab.getEditText().setText(" KA-01 ");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The summary shows the trimmed ID, while the stored value keeps the spaces as typed.
		assertEquals("KA-01", cab.getSummary().toString());
		assertEquals(" KA-01 ", cab.getText());
		controller.pause();

		Preference update = settings.findPreference("update");
		// The title reads as update available, driven by the entries stored at the start.
		assertEquals(settings.getString(R.string.pref_update_available), update.getTitle().toString());
		click(settings, "update");
		Intent view = next(settings);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The update entry opens exactly the stored link.
		assertEquals(Uri.parse("https://update.example/meter.apk"), view.getData());
		assertFalse(settings.findPreference("version").getSummary().toString().isEmpty());

		click(settings, "contact");
		Intent mail = next(settings);
		// Contact also goes through a chooser; the intent inside it is a send.
		assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		click(settings, "terms");
		// Markup is stripped before comparing, since the dialog shows rendered text; only the
		// first ten characters are matched, so the string must have at least ten.
		assertTrue(shown().contains(Html.fromHtml(settings.getString(R.string.terms)).toString().trim().substring(0, 10)));
		click(settings, "privacy");
		assertTrue(shown().contains(Html.fromHtml(settings.getString(R.string.privacy)).toString().trim().substring(0, 10)));
	}

	@Test
	public void savedSettingsHoldAfterRestart() {
		// Left by an earlier run; the prompt and ad settings were never written, so their defaults hold.
		Application.getPreferences(app).edit().putString("round_off", "round_quarter")
				.putString("account_id", "fleet-7").putBoolean("is_member_account", true).commit();
		// A new process: the host creates the application before any screen or the service.
		app.onCreate();
		// onCreate reloaded the rounding choice from storage, not from the field TestApplication
		// reset.
		assertEquals("round_quarter", AppSettings.roundOff);
		assertEquals(Boolean.TRUE, AppSettings.serviceChangePrompt);
		assertEquals("fleet-7", AppSettings.getAccountId());
		assertTrue(AppSettings.isMemberAccount());
		assertTrue(AppSettings.adSupported);
	}

	/** Taps a setting in the list, as the user does. */
	private static void click(Preferences settings, String key) {
		// The preference list's adapter holds the Preference objects, so they can be matched by
		// key.
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// A null view is enough here; the list hands the position to the screen's click
				// handling.
				list.performItemClick(null, i, adapter.getItemId(i));
				// The tap's effects are posted to the main looper, so they are run before
				// returning.
				idle();
				return;
			}
		}
		// Also raised if the list has not yet filled with that key.
		throw new AssertionError("no setting " + key);
	}

	private static void idle() {
		// Runs everything queued on the main thread up to now, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Text of the dialog on top. */
	private static String shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		StringBuilder all = new StringBuilder();
		// Walks the whole window, so title, message and body text all count.
		collect(dialog.getWindow().getDecorView(), all);
		return all.toString();
	}

	private static void collect(View view, StringBuilder all) {
		// Each TextView adds its text and a newline; a ViewGroup is then searched depth first.
		if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), all);
		}
	}
}
