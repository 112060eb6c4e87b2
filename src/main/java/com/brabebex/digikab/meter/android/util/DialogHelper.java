/*
 * Builds and shows the app's dialogs through static methods. Alerts and confirms are AlertDialogs
 * whose buttons are small listener classes in this package, and showAlertWithCallback picks the
 * title, message and buttons by comparing the message id with known string resources. The two trip
 * prompts are plain Dialogs over a layout whose ViewFlipper switches between steps. Their cancel,
 * send, stop, pause and resume listeners share one Dialog, activity and ResultCallback. Both
 * prompts cast the activity to FragmentActivity, so callers must pass one.
 */
package com.brabebex.digikab.meter.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brabebex.digikab.meter.android.CityChangeCallback;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.vo.ff.Trip;
import com.splunk.mint.Mint;

import java.util.ArrayList;

public class DialogHelper {
	/**
	 * Prefix for the Mint breadcrumbs left here and by the prompt listeners, for example
	 * tag+"-promptOptions-stopClicked".
	 */
	final static String tag = DialogHelper.class.getSimpleName();

	/**
	 * Passes no CityChangeCallback, so city_changed falls through to the generic Ok alert here.
	 */
	public static void showAlert(int messageId, Activity context, String city) {
		showAlertWithCallback(messageId, context, city, null);
	}

	/**
	 * A message id without a matching branch, or city_changed with a null callback, gets the city
	 * as its title and a single Ok button that does nothing beyond the alert closing itself.
	 */
	public static void showAlertWithCallback(int messageId, Activity context,
			String city, CityChangeCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so back or a touch outside does not close the alert; only one of its
		// buttons can.
		builder.setCancelable(false);

		if (messageId == R.string.gps_not_enabled) {
			builder.setTitle("GPS Required")
					.setMessage(R.string.gps_not_enabled)
					.setPositiveButton("Settings",
							new OpenLocationSettingsListener(context))
					.setNegativeButton("Cancel", new CancelClickListener());
		} else if (messageId == R.string.default_service_for_locality) {
			builder.setTitle("Service Unavailable: " + city)
					.setMessage(R.string.default_service_for_locality)
					.setPositiveButton("Add Service", new AddServiceListener(context, city))
					.setNegativeButton("Cancel", 
							new CloseClickListener());
		} else if (messageId == R.string.add_city_or_link_city) {
			builder.setTitle("Add Service: " + city)
					.setMessage(R.string.add_city_or_link_city)
					.setPositiveButton("Add Service", new AddCityListener(context, city))
					.setNegativeButton("Cancel", 
							new BackClickListener());
		} else if (messageId == R.string.location_source_required) {
			builder.setTitle("Location Source Required")
					.setMessage(R.string.location_source_required)
					.setPositiveButton("Settings",
							new LocationSettingsClickListener(context))
					.setNegativeButton("Cancel", new CancelClickListener());
		} else if (messageId == R.string.cannot_calculate_directions) {
			builder.setMessage(R.string.cannot_calculate_directions)
					.setPositiveButton("Ok",
							new FinishActivityClickListener(context));
		} else if (messageId == R.string.city_changed && callback != null) {
			ArrayList<BaseTariff> serviceList = TariffQueries.getTariffsForCity(city);
			// "Change" is only offered when the city has more than one service
			boolean hasSeveralServices = (serviceList != null && serviceList.size() > 1);
			builder.setTitle("City Changed: "+city).setMessage(R.string.city_changed);
			if(hasSeveralServices){
				builder.setPositiveButton("Change", new CityChangeConfirmListener(callback));
			}
			builder.setNegativeButton("Cancel", 
					new CityChangeCancelListener(callback)).setNeutralButton("Disable prompt", new DisableServicePromptListener(callback, context));
		} else {
			builder.setTitle(city).setMessage(messageId)
					.setPositiveButton("Ok", new NoOpClickListener());
		}
		// Any exception from create or show is logged at info level and swallowed, so callers get
		// no signal that nothing appeared.
		try {
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Log.i(e.getMessage(), e.getStackTrace().toString());
		}
	}

	/**
	 * Cancelable by default, unlike showAlert. The Ok listener is empty, and the AlertDialog
	 * closes itself after the click.
	 */
	public static void showMessage(int messageId, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setMessage(messageId).setPositiveButton("Ok",
				new OkClickListener());
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception e) {
			Log.i(e.getMessage(), e.getStackTrace().toString());
		}
	}

	/**
	 * Same as showMessage, but it takes a literal string instead of a resource id.
	 */
	public static void showText(String text, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setMessage(text).setPositiveButton("Ok",
				new OkStringClickListener());
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception e) {
			Log.i(e.getMessage(), e.getStackTrace().toString());
		}
	}

	/**
	 * Yes hands the click to the caller's listener through ForwardClickListener, and No cancels.
	 * Back cannot close this dialog.
	 */
	public static void showConfirmDialog(int messageId, String label,
			Activity context, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setCancelable(false);
		builder.setTitle(label).setMessage(messageId)
				.setPositiveButton("Yes", new ForwardClickListener(listener))
				.setNegativeButton("No", new NoClickListener());
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception e) {
			Log.i(e.getMessage(), e.getStackTrace().toString());
		}

	}

	/**
	 * Shows the dialog and returns it, so the caller can keep or dismiss it. Every listener wired
	 * here shares this dialog, activity and callback.
	 */
	public static Dialog showPromptOptions(int messageId, String label,
			Activity activity, final ResultCallback callback) {
		Mint.leaveBreadcrumb(tag+"-promptOptions-");
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.digikab_prompt_options);
		dialog.setOnDismissListener(new PromptDismissListener((FragmentActivity) activity));
		TextView resultText = (TextView) dialog.findViewById(R.id.text);
		resultText.setText(messageId);
		final ViewFlipper flipper = (ViewFlipper) dialog
				.findViewById(R.id.trip_dialog_switcher);
		dialog.show();
		final Button cancelButton = (Button) dialog.findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new CancelOptionsListener(
				activity, dialog));
		final Button sendButton = (Button) dialog
				.findViewById(R.id.send_receipt);
		sendButton
				.setOnClickListener(new SendReceiptListener(dialog, cancelButton,
						flipper, callback, activity));

		final ImageButton stopBtn = (ImageButton) dialog
				.findViewById(R.id.stopBtn);

		// Stop keeps the dialog open and moves the flipper on, so sending the receipt becomes the
		// next step.
		stopBtn.setOnClickListener(new StopClickListener(
				callback, sendButton, flipper, resultText));

		final ImageButton pauseBtn = (ImageButton) dialog
				.findViewById(R.id.pauseBtn);
		// Pause shows only for meter_stop_confirmation and resume only for
		// meter_resume_confirmation; any other message id hides both.
		if (messageId == R.string.meter_stop_confirmation) {
			pauseBtn.setVisibility(View.VISIBLE);
		} else {
			pauseBtn.setVisibility(View.GONE);
		}

		pauseBtn.setOnClickListener(new PauseClickListener(
				activity, dialog, callback));

		final ImageButton resumeBtn = (ImageButton) dialog
				.findViewById(R.id.resumeBtn);
		if (messageId == R.string.meter_resume_confirmation) {
			resumeBtn.setVisibility(View.VISIBLE);
		} else {
			resumeBtn.setVisibility(View.GONE);
		}

		resumeBtn.setOnClickListener(new ResumeClickListener(
				activity, dialog, callback));
		return dialog;
	}

	/**
	 * Removes the fragment in fragment_upgrade if one is present. Every prompt close path calls
	 * this, and so does the prompts' dismiss listener.
	 */
	static void removePromptFragment(FragmentActivity activity) {
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment fragment = manager.findFragmentById(R.id.fragment_upgrade);
		if (fragment != null) {
			// commit() schedules the removal instead of running it at once.
			manager.beginTransaction().remove(fragment).commit();
		}
	}

	/**
	 * Unlike showPromptOptions, this returns nothing. The dialog closes through its cancel button,
	 * a successful send, or the back-key cancel that a Dialog allows by default.
	 */
	public static void showCustomerDetailsPrompt(int messageId,
			final Trip trip, Activity activity, final ResultCallback callback) {
		Mint.leaveBreadcrumb(tag+"-promptCustomerDetails-");
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customer_form_with_buttons);
		dialog.setOnDismissListener(new PromptDismissListener((FragmentActivity) activity));
		// The dialog is shown before its views are looked up; findViewById works after
		// setContentView either way.
		dialog.show();
		TextView textView = (TextView) dialog.findViewById(R.id.text);
		textView.setText(messageId);

		final ViewFlipper flipper = (ViewFlipper) dialog
				.findViewById(R.id.trip_dialog_switcher);
		final Button cancelButton = (Button) dialog.findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new CancelDetailsListener(
				activity, dialog));
		final Button sendButton = (Button) dialog
				.findViewById(R.id.send_receipt);
		// In the options prompt, the stop handler enables send; here it is enabled right away.
		sendButton.setEnabled(true);
		sendButton.setOnClickListener(new SendDetailsReceiptListener(
				dialog, cancelButton, flipper, trip, callback, activity));
	}

}
