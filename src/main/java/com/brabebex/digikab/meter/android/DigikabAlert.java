/*
 * Dialog-style screen for a push notification, driven by the "action" string in the launching
 * intent's extras. On each resume it hides both panels, then fills and shows either the pick-up
 * panel (booking id, addresses, customer phone, name and email) or the custom-message panel; an
 * unrecognised action leaves both hidden. Every text extra is URL-decoded as UTF-8 and then passed
 * through Uri.decode. The public methods taking a View are click handlers: they finish the screen,
 * open the store listing, store a preference, or accept the booking through ServiceApi.
 */
package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.service.ServiceApi;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DigikabAlert extends Activity {
	private static final String TAG = DigikabAlert.class.getSimpleName();
    private LinearLayout customPanel;
    ViewFlipper pickupFlipper;
    ProgressBar progressBar;
    /**
     * Decoded pick-up booking id, later sent by doAccept. It stays null when the action is not a
     * pick-up or decoding failed.
     */
    private String bookingId;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.digikab_alert);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String action = bundle.getString("action");
			if (action != null) {
				this.progressBar = (ProgressBar) findViewById(R.id.progress_circular);
				this.pickupFlipper = (ViewFlipper) findViewById(R.id.alertPickupMode);
                // Both panels are hidden first so that only the one chosen below becomes visible.
                pickupFlipper.setVisibility(View.GONE);
                this.customPanel = (LinearLayout) findViewById(R.id.alertCustomMode);
                customPanel.setVisibility(View.GONE);
                View panelToShow = null;

                if (action.equals("com.brabebex.ACTION_PUSH_PICKUP")) {
                    setTitle(AppSettings.getString("company_name", "") + " - Pick-up");

                    panelToShow = pickupFlipper;

					// Decoded twice: URLDecoder turns '+' into a space and resolves %XX escapes,
					// then Uri.decode resolves any escapes still left. Example: "A%2520B" becomes
					// "A%20B" and then "A B".
					String bookingId;
					try {
						bookingId = URLDecoder.decode(bundle.getString("bookingId"), "UTF-8");
						this.bookingId = Uri.decode(bookingId);

			        	Log.d(TAG, "bookingId: " + this.bookingId);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

                    TextView fromAddress = ((TextView)findViewById(R.id.alertFromAddress));
                    TextView toAddress = ((TextView)findViewById(R.id.alertToAddress));
                    TextView customerPhone = ((TextView)findViewById(R.id.alertPhoneNumber));
                    TextView customerName = ((TextView)findViewById(R.id.customerName));
                    TextView customerEmail = ((TextView)findViewById(R.id.customerEmail));
                    // Each field is decoded in its own try block, so one failure leaves only that
                    // view unset.
                    try {
                        fromAddress.setText(Uri.decode(URLDecoder.decode(bundle.getString("fromAdd"), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        toAddress.setText(Uri.decode(URLDecoder.decode(bundle.getString("toAdd"), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        customerPhone.setText(Uri.decode(URLDecoder.decode(bundle.getString("phone"), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        customerName.setText(Uri.decode(URLDecoder.decode(bundle.getString("name"), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        customerEmail.setText(Uri.decode(URLDecoder.decode(bundle.getString("email"), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("com.brabebex.ACTION_PUSH_CUSTOM")) {
                    setTitle("New message");

                    panelToShow = customPanel;

                    TextView msgView = ((TextView)findViewById(R.id.alertMsg));

                    try {
                        msgView.setText(Uri.decode(URLDecoder.decode(bundle.getString("msg"), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Stays null for an unrecognised action, which leaves both panels hidden.
                if (panelToShow != null) {
                    panelToShow.setVisibility(View.VISIBLE);
                }
			}
		}
	}

    @Override
    protected void onPause() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            bundle.clear();
        }
        super.onPause();
    }

    public void downloadDigikab(View v) {
		// Opens the app's store listing through the market: scheme. startActivity throws
		// ActivityNotFoundException if nothing on the device handles that scheme.
		Intent viewIntent = new Intent("android.intent.action.VIEW",
                Uri.parse("market://details?id=com.brabebex.digikab.meter.android"));
		startActivity(viewIntent);
	}

	public void remindLater(View v) {
		finish();
	}

	public void donotRemind(View v) {
		SharedPreferences pref =
				PreferenceManager.getDefaultSharedPreferences(this);
		// commit() writes the flag synchronously, before finish() closes the screen.
		pref.edit().putBoolean("disable_digikab_prompt", true).commit();
		finish();
	}



    public void doAccept(View v) {
        // The spinner stays visible until DigikabAlertCallback handles the reply; the id sent is
        // whatever onResume decoded.
        progressBar.setVisibility(View.VISIBLE);
        ServiceApi.acceptBooking(bookingId, new DigikabAlertCallback(this));
    }

    public void doReject(View v) {
        finish();
    }

    public void doOk(View v) {
        finish();
    }
}
