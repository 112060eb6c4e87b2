/*
 * Round-trips the saved services through DatabaseExporter's XML file at
 * DatabaseExporter.exportPath, checking the toasts it shows and the send intent it starts from a
 * bare host Activity. Export and import finish off the test thread, so each step uses await on the
 * expected toast text or toast count before it checks the file or the database. The failure tests
 * each spoil one input. One puts a directory in the file's place, one replaces the file with a
 * link to /dev/full, and one writes a truncated XML file. They then check the failure toast, that
 * no send was started, and that the stored service survived.
 */
package com.brabebex.digikab.meter.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brabebex.digikab.meter.android.TariffJobs;
import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Exports the saved services to the XML file and offers to send it, then imports the file back
 * over services changed since: the import replaces them with the exported ones, each fare under
 * its city's new id. An export that cannot be written, or an import of a broken file, is reported
 * as failed; the failed import keeps the services.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesXmlJobTest extends TariffJobs {

	@Test
	public void exportThenImportRestoresServices() throws Exception {
		saveService("Bengaluru", "Namma Cabs", 12);
		saveService("Pune", "City Cabs", 10);
		saveService("Mumbai", "Kaali Peeli", 14);
		// A tariff from the server may come without keywords.
		AppSettings.database.insertCityAndFare("London", null, "Mi", "£", "Black Cab", 0.2, 3.2, 6.2, 30, 0, "22:00", "5:00", 20, null, "t1");
		// Deleting Bengaluru's only service deletes its city: the file's city ids then start at 2.
		AppSettings.database.deleteFare(1);
		// A plain Activity is enough as host: it receives the toasts and the activity start that
		// the exporter makes.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		new DatabaseExporter(host, AppSettings.database.getDatabase()).exportServices();
		File file = new File(DatabaseExporter.exportPath);
		// Waiting on the success text, rather than on a count, means the file is read only after
		// the export has reported success.
		await(() -> "Services exported successfully.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<col name='service_provider'>Kaali Peeli</col>"));
		Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("file://" + file.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Clearing user data and saving an extra city makes the database differ from the file, and
		// the city list checked below shows that the import replaced it rather than merging.
		AppSettings.database.clearUserData();
		saveService("Delhi", "Other Cabs", 5);
		new DatabaseExporter(host, AppSettings.database.getDatabase()).importServices();
		await(() -> "Services imported successfully.".equals(ShadowToast.getTextOfLatestToast()));
		// City order follows the file, with Bengaluru gone because its only fare was deleted
		// before the export.
		assertEquals(Arrays.asList("Pune", "Mumbai", "London"), TariffQueries.getCityNames());
		BaseTariff restored = TariffQueries.getTariffsForCity("Pune").get(0);
		assertEquals("City Cabs", restored.getServiceProvider());
		assertEquals(10.0, restored.getFarePerUnit(), 1e-9);
		// Checks the fields that saveService sets: the fare, the night start in its unpadded
		// hour:minute form, and the two phone numbers joined with a bar.
		assertEquals("22:0", restored.getNightChargesStartTime());
		assertEquals("+911234567|+917654321", restored.getPhoneNumbers());
		assertEquals("Kaali Peeli", TariffQueries.getTariffsForCity("Mumbai").get(0).getServiceProvider());
		// London was inserted with null keywords, and it must come back null rather than as an
		// empty string.
		assertNull(TariffQueries.getAllServices().stream().filter(r -> r.city.equals("London")).findFirst().get().keywords);
	}

	@Test
	public void exportThatCannotBeWrittenIsReportedAndNotSent() throws Exception {
		saveService("Pune", "City Cabs", 10);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DatabaseExporter exporter = new DatabaseExporter(host, AppSettings.database.getDatabase());
		File file = new File(DatabaseExporter.exportPath);
		// A folder in the file's place: the file cannot be opened.
		file.delete();
		// Deleting first and then creating the directory ensures a folder, not a file left by an
		// earlier export, sits at the path.
		file.mkdir();
		exporter.exportServices();
		// The toast count rises by one per attempt, so waiting for 1 and then for 2 keeps the two
		// failures' toasts apart.
		await(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Services export failed.", ShadowToast.getTextOfLatestToast());
		// Full storage: the file opens, but the writes fail.
		file.delete();
		// Writes to /dev/full fail for lack of space, so the open succeeds and the write-failure
		// path is the one exercised.
		Files.createSymbolicLink(file.toPath(), Paths.get("/dev/full"));
		exporter.exportServices();
		await(() -> ShadowToast.shownToastCount() == 2);
		// The link is removed before the assertions, so a failing assertion leaves no link at the
		// export path.
		file.delete();
		assertEquals("Services export failed.", ShadowToast.getTextOfLatestToast());
		// Neither failed export started an activity, so nothing was offered for sending.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void importOfABrokenFileIsReportedAndKeepsServices() throws Exception {
		saveService("Pune", "City Cabs", 10);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DatabaseExporter exporter = new DatabaseExporter(host, AppSettings.database.getDatabase());
		// A file cut short after its first city.
		Files.write(Paths.get(DatabaseExporter.exportPath), "<exportDatabase name='x'><table name='user_cities_tbl'><row><col name='_id'>1</col><col name='city'>Pune</col></row>".getBytes("UTF-8"));
		exporter.importServices();
		await(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Services import failed.", ShadowToast.getTextOfLatestToast());
		// The service saved at the start can still be read after the failed import.
		assertEquals("City Cabs", TariffQueries.getTariffsForCity("Pune").get(0).getServiceProvider());
	}
}
