/*
 * Robolectric tests on a large landscape configuration of __AdViewActivity, whose side container
 * shows either CheckTariffsFragment or an ad banner. Setup writes the accepted terms flag, a
 * tariff city and the ad_supported preference before building the activity, and GPS is switched
 * through the shadow LocationManager. The trip test uses inherited UiJobs helpers for the tariff,
 * the GPS service and a location fix. It then clicks the meter's start button through hire, stop
 * dialogs and settlement, checking the service mode and the side pane after each step.
 */
package com.brabebex.digikab.meter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.db.FareDatabase;
import com.brabebex.digikab.meter.android.service.GPSService;
import com.brabebex.digikab.meter.android.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The two-pane host of large screens: meter beside the calculator, or beside the ad banner during a trip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class AdHostPanesTest extends UiJobs {
    /** A driver who accepted the terms and has a city's tariffs on the device, as the earlier screens leave it. */
    private static void signedUp(boolean withCity) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("eula.accepted", true).commit();
        FareDatabase database = AppSettings.getDatabase(app);
        // Only the welcome-redirect test passes false, which leaves the database without a city.
        if (withCity) {
            database.insertCity("Paris", "paris", "km", "EUR");
        }
    }

    private __AdViewActivity open(boolean adSupported, boolean gps) {
        signedUp(true);
        Application.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ad_supported", adSupported).commit();
        // GPS off unless a trip needs it: the calculator pane's satellite count uses GpsStatus, which the SDK 35 host refuses.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // setup() drives the activity through create, start and resume; the idle call then runs
        // main-looper work posted meanwhile, such as fragment commits.
        __AdViewActivity host = Robolectric.buildActivity(__AdViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static FrameLayout sidePane(__AdViewActivity host) {
        return (FrameLayout) host.findViewById(R.id.check_tariff_fragment_container);
    }

    private static void assertBannerOnly(__AdViewActivity host) {
        Fragment calculator = host.getSupportFragmentManager().findFragmentByTag(CheckTariffsFragment.TAG);
        // The calculator may never have been added or may be detached, and both count as absent.
        assertTrue(calculator == null || !calculator.isAdded());
        assertEquals(1, sidePane(host).getChildCount());
        // The single child is a TextView reading Advertisement, not the calculator's view.
        assertEquals("Advertisement", ((TextView) sidePane(host).getChildAt(0)).getText().toString());
    }

    @Test
    @Config(shadows = PuneGeocoder.class)
    public void adSupportedAccountSeesBannerDuringTripAndCalculatorAfter() throws Exception {
        puneTariff();
        GPSService service = gpsService();
        __AdViewActivity host = open(true, true);
        FragmentManager fragments = host.getSupportFragmentManager();
        Fragment meter = fragments.findFragmentByTag(GPSMeterFragment.logTag);
        assertTrue(meter.isAdded());
        // The meter lives in its own container, apart from the side pane.
        assertEquals(R.id.gpsmeter_fragment_container, meter.getId());

        // A trip started, stopped and settled from the meter pane's start button brings the calculator back.
        Button start = fixInPune(host);
        start.performClick();
        assertEquals("mode_hired", service.mode);
        assertBannerOnly(host);
        start.performClick();
        // Stopping goes through dialogs: stopBtn on the latest one, then cancelBtn on whichever
        // dialog is latest after that.
        ShadowDialog.getLatestDialog().findViewById(R.id.stopBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        // Idle so that work posted by the dialogs settles before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mode_for_hire", service.mode);
        Fragment calculator = fragments.findFragmentByTag(CheckTariffsFragment.TAG);
        assertTrue(calculator.isAdded());
        assertEquals(1, sidePane(host).getChildCount());
        // assertSame proves the side pane's only child is the calculator's own view, with the
        // banner gone.
        assertSame(calculator.getView(), sidePane(host).getChildAt(0));

        // The next trip swaps the banner back in.
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mode_hired", service.mode);
        assertBannerOnly(host);
    }

    @Test
    public void adFreeAccountSeesNoBanner() {
        // Ad-free with GPS off: the side pane stays empty even while the meter shows.
        __AdViewActivity host = open(false, false);
        assertTrue(host.getSupportFragmentManager().findFragmentByTag(GPSMeterFragment.logTag).isAdded());
        assertEquals(0, sidePane(host).getChildCount());

        // After host.stop() and an idle, the calculator is attached in the pane the banner would
        // use.
        host.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentByTag(CheckTariffsFragment.TAG).isAdded());
    }

    @Test
    public void withoutTariffsGoesBackToWelcome() {
        signedUp(false);
        // create() alone is enough, because the redirect to WelcomeActivity and the finish happen
        // during creation when the database holds no city.
        __AdViewActivity host = Robolectric.buildActivity(__AdViewActivity.class).create().get();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(host.isFinishing());
    }
}
