/*
 * Follows the upgrade menu entry to the billing screen and checks that an unpaid store leaves the
 * free plan in place. A username is stored first, then MyActivity's menu starts BillingActivity,
 * which the test opens from that intent. The main looper is run so the billing answer reaches the
 * screen. After the monthly purchase fails with an error dialog, BillingManager still reports
 * non-premium and the free view stays shown.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brabebex.digikab.meter.android.location.BillingManager;
import com.brabebex.digikab.meter.android.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The upgrade entry opens the billing screen; the store answers not paid, so the free plan stays.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest extends UiJobs {

	@Test
	public void upgradeFromMenuStaysFreeWhenStoreAnswersUnpaid() {
		// A stored username is in place before the screens open.
		AppSettings.setUsername("driver@cab.example");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().visible().get();
		assertTrue(shadowOf(my).clickMenuItem(R.id.menu_upgrade));
		Intent upgrade = next(my);
		assertEquals(BillingActivity.class.getName(), upgrade.getComponent().getClassName());

		BillingActivity billing = open(BillingActivity.class, upgrade);
		// Delivers the store's answer, after which the spinner is hidden and only the free view is
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, billing.findViewById(R.id.free_user_view).getVisibility());
		assertEquals(View.GONE, billing.findViewById(R.id.premium_user_view).getVisibility());
		assertEquals(View.GONE, billing.findViewById(R.id.progress_circular).getVisibility());

		billing.findViewById(R.id.monthly_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The failed purchase is reported in a dialog whose message starts with "Error: Error
		// purchasing".
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Error purchasing"));
		assertFalse(BillingManager.getInstance().isPremium());
		assertEquals(View.VISIBLE, billing.findViewById(R.id.free_user_view).getVisibility());
	}
}
