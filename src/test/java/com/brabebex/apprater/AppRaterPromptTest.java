/*
 * Robolectric tests of the rating prompt, driven only through AppRater.promptIfDue as a settled
 * trip calls it. Elapsed time is simulated by backdating the date_firstlaunch and
 * date_improvement_check preferences, and the trip count by resetting launch_count. Each test
 * reads the posted notification back by id and opens its dialog activity to click one button. It
 * then checks the intent that was started and whether later trips prompt again.
 */
package com.brabebex.apprater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AppRaterPromptTest {
    /**
     * One day in milliseconds, 86,400,000; it is a long so that multiples such as 5 * DAY cannot
     * overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow records posted notifications, so prompt() can look one up by id.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The call GPSMeterFragment makes after each settled trip. */
    private void tripSettled() {
        AppRater.promptIfDue(app, true, com.brabebex.digikab.meter.android.R.drawable.ic_stat_icon,
                com.brabebex.digikab.meter.android.R.string.rate_digikab_title,
                com.brabebex.digikab.meter.android.R.string.rate_digikab_body);
    }

    /**
     * E.g. days = 4 stores now minus 345,600,000 ms; the int times long product is computed as a
     * long.
     */
    private void firstLaunchDaysAgo(int days) {
        AppRater.getPreferences(app).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - days * DAY).commit();
    }

    private Notification prompt() {
        // Null when no prompt has been posted, or after a dialog button has cleared it.
        return notifications.getNotification(StringIds.rate_us);
    }

    /** Opens the dialog activity the prompt's notification points at and clicks one button. */
    private AppRaterDialogActivity clickInPrompt(int buttonId) {
        // Reads back the intent inside the notification's PendingIntent, so the dialog starts
        // exactly as a tap would start it; setup() brings it to resumed before the click.
        Intent intent = shadowOf(prompt().contentIntent).getSavedIntent();
        ActivityController<AppRaterDialogActivity> controller =
                Robolectric.buildActivity(AppRaterDialogActivity.class, intent).setup();
        controller.get().findViewById(buttonId).performClick();
        return controller.get();
    }

    /**
     * Leaves state past both thresholds, so the seventh trip posts the prompt.
     */
    private void seventhTripFourDaysIn() {
        firstLaunchDaysAgo(4);
        for (int i = 0; i < 7; i++) {
            tripSettled();
        }
    }

    @Test
    public void promptsAfterSevenTripsAndThreeDaysOnly() {
        for (int i = 0; i < 7; i++) {
            tripSettled();
        }
        // Seven trips on the first day meet the trip count, but too few days have passed.
        assertNull("seven trips on the first day", prompt());

        // Two days in, the eighth trip still does not prompt.
        firstLaunchDaysAgo(2);
        tripSettled();
        assertNull("two days in", prompt());

        // Restarts the trip count, so the next seven trips test the count threshold alone, four
        // days in.
        AppRater.getPreferences(app).edit().putLong("launch_count", 0).commit();
        firstLaunchDaysAgo(4);
        for (int i = 0; i < 6; i++) {
            tripSettled();
        }
        assertNull("six trips", prompt());

        tripSettled();
        Notification notification = prompt();
        assertNotNull(notification);
        // The notification opens the dialog activity rather than the store directly.
        assertEquals(AppRaterDialogActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void rateOpensStoreAndStopsPrompts() {
        seventhTripFourDaysIn();
        AppRaterDialogActivity activity = clickInPrompt(ViewIds.i_love_it);

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brabebex.digikab.meter.android", store.getDataString());
        assertTrue(activity.isFinishing());
        assertNull("notification cleared", prompt());

        // After rating, even a further trip that would be due posts nothing.
        tripSettled();
        assertNull(prompt());
    }

    @Test
    public void feedbackSendsMailAndWaitsFiveDays() {
        seventhTripFourDaysIn();
        clickInPrompt(ViewIds.needs_work);

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@farely.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Feedback"));
        assertNull(prompt());

        tripSettled();
        assertNull("within five days of the feedback", prompt());

        // Backdating the feedback check by five days lets the next trip prompt again.
        AppRater.getPreferences(app).edit()
                .putLong("date_improvement_check", System.currentTimeMillis() - 5 * DAY).commit();
        tripSettled();
        assertNotNull(prompt());
    }

    @Test
    public void laterMoreThanThreeTimesStopsPrompts() {
        seventhTripFourDaysIn();
        // Each of the first three later clicks clears the prompt, and the next trip posts it again
        // without setting dontshowagain.
        for (int i = 0; i < 3; i++) {
            clickInPrompt(ViewIds.maybe_later);
            assertNull(prompt());
            tripSettled();
            assertNotNull("later " + (i + 1) + " times still prompts", prompt());
        }
        assertFalse(AppRater.getPreferences(app).getBoolean("dontshowagain", false));

        // The fourth later click stops all further prompts.
        clickInPrompt(ViewIds.maybe_later);
        tripSettled();
        assertNull(prompt());
    }
}
