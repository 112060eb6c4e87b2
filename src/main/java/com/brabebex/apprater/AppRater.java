/*
 * Decides when to ask the user to rate the app and keeps the answer in one private preferences
 * file. promptIfDue counts launches and, once its thresholds pass, shows either an in-app dialog
 * or a notification. The dialog buttons and the notification's activity both end in rateApp,
 * sendFeedback or recordLaterClick. Rating, or the fourth counted deferral, sets dontshowagain,
 * which makes promptIfDue return at once. Feedback swaps the launch rule for a five-day wait.
 */
package com.brabebex.apprater;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

/***
 * To show rater after 7 launches and 3 days since first launch: promptIfDue(context, showNotification, iconId, titleId, bodyTextId);
 * To show only rating dialog box: showRatingDialog(context);
 */
public class AppRater {
    private final static String logTag = AppRater.class.getSimpleName();
    /**
     * Static, so it is lost when the process dies. It is true only after promptIfDue prompted in
     * this process, and it decides whether a later click counts.
     */
    private static Boolean autoPromptActive = false;

    // show the rater conditionally after 7 launches and 3 days, or 5 days after feedback
    public static void promptIfDue(Context context, boolean showNotification, int iconId, int titleId, int bodyTextId) {

        // All reads and writes below go to the file from getPreferences. One editor collects the
        // changes and commits them once at the end.
        SharedPreferences prefs = getPreferences(context);
        // The return comes before the increment, so once prompts are disabled the launch count
        // stops growing too.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means there has been no first launch yet, so the first call stamps the
        // current time and later calls keep it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // If they have submitted improvements, only show again after
        // another 5 days
        Long improvementCheckDate = prefs.getLong("date_improvement_check", 0);
        // Once a feedback date exists, the launch rule never applies again. After the five days,
        // every call prompts until prompts are disabled.
        if (improvementCheckDate > 0) {
            // 5 * 24 * 60 * 60 * 1000 is 432,000,000 ms. It fits in int range and is then added to
            // the stored long.
            if (System.currentTimeMillis() >= (improvementCheckDate + 5 * 24 * 60 * 60 * 1000)) {
                // The flag is set before showing, so recordLaterClick counts a later click that
                // answers this prompt.
                autoPromptActive = true;
                if (showNotification)
                    showRateNotification(context, iconId, titleId, bodyTextId);
                else
                    showRatingDialog(context);
            }
        } else if (launch_count >= 7
                && System.currentTimeMillis() >= (date_firstLaunch + (3 * 24 * 60 * 60 * 1000))) {
            // Example: on the seventh call, three days after the first, 7 >= 7 and the elapsed
            // time reaches 259,200,000 ms, so the prompt appears. Each further call prompts as
            // well.
            autoPromptActive = true;
            if (showNotification)
                showRateNotification(context, iconId, titleId, bodyTextId);
            else
                showRatingDialog(context);
        }

        // The commit runs after the prompt is shown, so the new launch count is saved whether or
        // not a prompt appeared.
        editor.commit();

    }

    public static void showRatingDialog(final Context context) {
        // Library theme plus a transparent window background, so only the inflated layout shows.
        final Dialog dialog = new Dialog(context, StyleIds.AppRaterDialogTheme);
        dialog.setTitle("Rate FARELY");
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.rating_activity, null);

        View rateButton = view.findViewById(ViewIds.i_love_it);
        // Each listener gets the dialog so it can dismiss it after acting.
        rateButton.setOnClickListener(new RateButtonListener(context, dialog));

        View feedbackButton = view.findViewById(ViewIds.needs_work);
        feedbackButton.setOnClickListener(new FeedbackButtonListener(context, dialog));

        View laterButton = view.findViewById(ViewIds.maybe_later);
        laterButton.setOnClickListener(new LaterButtonListener(context, dialog));

        dialog.setContentView(view);

        dialog.show();
    }

    public static void sendFeedback(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Send email
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@farely.example"});
        // NEW_TASK lets this start from a non-activity context, such as the base contexts the
        // activity listeners pass in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageInfo pInfo = getPackageInfo(context);
        String subject = "Farely: Feedback";

        // Without package info the fixed subject stays. Otherwise the subject is the app label and
        // version name followed by ": Feedback".
        if (pInfo != null) {
            subject = pInfo.applicationInfo.loadLabel(context.getPackageManager()).toString() + " (" + pInfo.versionName + "): Feedback";
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType("text/plain");
        context.startActivity(intent);

        // Stamping now starts the five-day wait in promptIfDue, and zeroing later_count restarts
        // the deferral tally.
        editor.putLong("date_improvement_check",
                System.currentTimeMillis());
        editor.putInt("later_count", 0);
        editor.commit();
    }

    public static void recordLaterClick(Context context) {

        Log.d(logTag, "isAutoPrompt: " + autoPromptActive);
        if (autoPromptActive) {
            SharedPreferences prefs = getPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();

            // The tally is stored, so it survives process restarts, unlike the flag.
            int laterCount = prefs.getInt("later_count", 0) + 1;
            editor.putInt("later_count", laterCount);
            editor.commit();

            // Counts of 1, 2 or 3 keep prompting. The fourth counted click (4 > 3) turns prompts
            // off.
            if (laterCount > 3) {
                disablePrompts(editor);
            }
        }

        // The flag is cleared either way, so only the first later click after each automatic
        // prompt can count.
        autoPromptActive = false;
    }

    public static SharedPreferences getPreferences(Context c) {
        // Holds every key used here: dontshowagain, launch_count, date_firstlaunch,
        // date_improvement_check and later_count.
        return c.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    private static void disablePrompts(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
    }

    public static void rateApp(Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.brabebex.digikab.meter.android"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);

        // Prompts are disabled only after startActivity returns. If it throws, the flag is not
        // written.
        disablePrompts(getPreferences(ctx).edit());
    }

    public static void showRateNotification(Context ctx, int iconId, int titleId, int bodyTextId) {
        Intent intent = new Intent(ctx, AppRaterDialogActivity.class);
        // REORDER_TO_FRONT brings an existing instance of the rater activity forward instead of
        // stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);


        Notification notification = new NotificationCompat.Builder(ctx)
                .setContentIntent(pendingIntent)
                .setTicker(ctx.getText(titleId))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(ctx.getText(titleId))
                .setContentText(ctx.getText(bodyTextId))
                .setSmallIcon(iconId)
                .build();

        NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // It is posted under StringIds.rate_us, the id that AppRaterDialogActivity cancels.
        mgr.notify(StringIds.rate_us, notification);

    }

    /**
     * Returns null when the package manager cannot find this package. sendFeedback then keeps its
     * default subject.
     */
    private static PackageInfo getPackageInfo(Context cx) {
        PackageInfo pi = null;

        try {
            pi = cx.getPackageManager().getPackageInfo(cx.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi;
    }

}
