/*
 * Runs a first-launch wizard on a ViewFlipper. The user picks a startup mode (driver meter at
 * index 0 or passenger calculator at index 1), tariffs are checked or added, and company details
 * are shown; the last page launches MainActivity. The displayed page and tariffStatus together
 * drive the continue button, spinner and disclaimer. A Play services LocationClient connects in
 * onStart, takes one location and reverse-geocodes it into a city. A broadcast receiver registered
 * between onResume and onPause, together with server callbacks, feeds tariff results back.
 */
package com.brabebex.digikab.meter.android;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.brabebex.digikab.meter.android.location.AddressLookup;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.ErrorDialogFragment;
import com.brabebex.digikab.meter.android.util.PlayServicesChecker;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.views.CityEditView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.splunk.mint.Mint;

public class WelcomeActivity extends BaseActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener{
	
	ViewFlipper welcomeFlipper;
	EditText companyNameEdit;
	EditText contactNumberEdit;
	static final String TAG = WelcomeActivity.class.getSimpleName();
	private ProgressBar progressBar;
	private Button continueButton;
	private TextView disclaimerText;
	private int initialDisplayChild;
	
	/**
	 * -1 while unknown, 0 for no tariffs (a toast and the add-tariffs message), 1 once tariffs are
	 * available.
	 */
	int tariffStatus = -1;
	/**
	 * Holds one statupScreensValues entry: index 0 for driver mode, index 1 for passenger mode.
	 */
	String startupScreen = null;
	
	/**
	 * One instance per activity, so the receiver registered in onResume is the same one
	 * unregistered in onPause.
	 */
	private final BroadcastReceiver tariffReceiver = new WelcomeActivityReceiver(this);
	
	LocationClient locationClient;

    /**
     * Driver mode re-applies the current tariffStatus to the page. Passenger mode with a known
     * city asks the server whether tariffs exist there, and WelcomeLoadCallback receives the
     * answer. A passenger with no city yet triggers nothing.
     */
    private void refreshStartupMode(){
    	if (startupScreen != null) {
            if (startupScreen.equals(getResources().getStringArray(R.array.statupScreensValues)[0])) {
                handleTariffStatus(tariffStatus);
                updateDisclaimer();
            }
        }

        if (startupScreen != null) {
            if (startupScreen.equals(getResources().getStringArray(R.array.statupScreensValues)[1]) && AppSettings.getCity() != null) {
                ServiceApi.checkTariffsAvailable(AppSettings.getCity(), new WelcomeLoadCallback(this));
            }
        }
    }

    /**
     * Status 0 posts the no-tariffs toast through runOnUiThread. Every status then refreshes the
     * continue button for the current page.
     */
    void handleTariffStatus(int status){
    	if (status == 0){
            runOnUiThread(new NoTariffsToast(this));
    	}
    	updateContinueButton();
    }
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same API split as in the logo code below: the window fullscreen flag before Jelly Bean,
        // the decor-view system UI flag from Jelly Bean on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        //hide title bar
        getSupportActionBar().hide();

        setContentView(R.layout.welcome);

        initBase();
        PlayServicesChecker.checkPlayServices(this);

        // Defaults to page 0 when the extra is absent.
        if (getIntent() != null && getIntent().getExtras() != null){
            initialDisplayChild = getIntent().getExtras().getInt("initial_display_child", 0);
        }

        // A user who never chose a mode is treated as driver mode.
        startupScreen = AppSettings.getString("startup_screen");
        if (startupScreen == null){
            startupScreen = getResources().getStringArray(R.array.statupScreensValues)[0];
        }

        // This activity serves as both connection and failure callback. The client is connected in
        // onStart and disconnected in onStop.
        locationClient = new LocationClient(this, this, this);

        ImageView welcomeLogo = (ImageView) findViewById(R.id.background_logo);

        if (welcomeLogo != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // setAlpha(float) is only available in API version 11 or later
                welcomeLogo.setAlpha(125);    // takes an integer from 0 to 255
                // where 0 is transparent
                // and
                // 255 is opaque
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                welcomeLogo.setAlpha(0.5f);        // takes a float from 0 to 1 where 0 is transparent
                // and 1 is opaque
            }

            // The logo is hidden in landscape. onConfigurationChanged repeats this check when
            // orientation changes reach a live activity.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                welcomeLogo.setVisibility(View.GONE);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                welcomeLogo.setVisibility(View.VISIBLE);
            }
        }

        welcomeFlipper = (ViewFlipper) findViewById(R.id.welcomeViewFlipper);
        welcomeFlipper.setDisplayedChild(initialDisplayChild);
        // The layout must give the flipper an in-animation, since getInAnimation() is dereferenced
        // here.
        welcomeFlipper.getInAnimation().setAnimationListener(new WelcomeAnimationListener(this));

        progressBar = (ProgressBar) findViewById(R.id.progress_circular);

        continueButton = (Button) findViewById(R.id.continue_btn);

        Button addServiceButton = (Button) findViewById(R.id.welcome_login);
        addServiceButton.setText(R.string.add_service);

        disclaimerText = (TextView) findViewById(R.id.welcome_download_disclaimer_txt);

        companyNameEdit = (EditText) findViewById(R.id.companyNameText);
        companyNameEdit.setText(AppSettings.getString("company_name"));

        // Member accounts see the stored company name and contact number but cannot edit them.
        if (AppSettings.isMemberAccount()) {
            companyNameEdit.setEnabled(false);
        }

        contactNumberEdit = (EditText) findViewById(R.id.contactNumberText);
        contactNumberEdit.setText(AppSettings.getString("contact_number"));

        if (AppSettings.isMemberAccount()) {
            contactNumberEdit.setEnabled(false);
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (locationClient != null){
			locationClient.connect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// One receiver handles both tariff-update and authentication-status broadcasts, and only
		// while the activity is in the foreground.
		registerReceiver(tariffReceiver, new IntentFilter("com.brabebex.ACTION_TARIFF_UPDATED"));
		registerReceiver(tariffReceiver, new IntentFilter("com.brabebex.AUTHENTICATION_STATUS"));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(tariffReceiver);
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		locationClient.disconnect();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    releaseBase();
	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		View welcomeLogo = findViewById(R.id.background_logo);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if (welcomeLogo != null){
				welcomeLogo.setVisibility(View.GONE);
			}
		}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			if (welcomeLogo != null){
				welcomeLogo.setVisibility(View.VISIBLE);
			}
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Runs for every returned request, whether from addTariff (code 0) or a Play services
		// resolution (code 9000). It first shows the checking message and spinner. If the city
		// table now holds a city, it marks tariffs available (1) and refreshes the button and
		// disclaimer.
		disclaimerText.setText(R.string.check_tariffs_on_server);
		progressBar.setVisibility(View.VISIBLE);
    	
    	if (!AppSettings.database.isCityTableEmpty()){
    		tariffStatus = 1;
    		updateContinueButton();
    		updateDisclaimer();
    	}
	}
	
	public void addTariff(View view){
		Intent i = new Intent(this, CityEditView.class);
		// requestType carries the resource id of the add_service string, not its text.
		i.putExtra("requestType", R.string.add_service);
        startActivityForResult(i, 0);
	}
	
	public void downloadTariffs(View view){
		Mint.logEvent("DownloadTariffs");
		
		Application.downloadTariffs(this, 1);
	}

	/**
	 * Expects one of the two mode buttons. Any other view leaves startupScreen at its earlier
	 * value, and that value is saved again.
	 */
	public void startupMode(View view){
		SharedPreferences.Editor editor = Application.getPreferences(this).edit();

		if (view.getId() == R.id.startup_screen_gps_meter_btn) {
			Mint.leaveBreadcrumb(TAG + "-startupMode-Driver");
			Mint.logEvent("Driver");
		    startupScreen = getResources().getStringArray(R.array.statupScreensValues)[0];
		}
		else if (view.getId() == R.id.startup_screen_fare_calculator_btn){
			Mint.leaveBreadcrumb(TAG + "-startupMode-Passenger");
			Mint.logEvent("Passenger");
            startupScreen = getResources().getStringArray(R.array.statupScreensValues)[1];
		}

		// apply() writes asynchronously; launchMainActivity later reads this preference back
		// rather than the field.
		editor.putString("startup_screen", startupScreen);
		editor.apply();

		if (startupScreen == null) {
            Toast.makeText(getBaseContext(), "Couldn't save your selection. Please select a mode again.", Toast.LENGTH_SHORT).show();
		}
		else {
            ServiceApi.setUserType(startupScreen);
            // continueToApp moves the flipper first, so refreshStartupMode updates the button and
            // disclaimer for the page the user lands on.
            continueToApp(view);
            refreshStartupMode();
        }
	}
	
	/**
	 * Advances one page, except that from page 1 a passenger or member account jumps to page 3,
	 * skipping page 2; on the last page it launches MainActivity instead. Example with four pages:
	 * a passenger on page 1 moves to 3, and the next press sees 3 == 4 - 1 and launches.
	 */
	public void continueToApp(View view) {
        // Without a chosen mode, the flipper returns to page 0.
        if (startupScreen == null){
            welcomeFlipper.setDisplayedChild(0);
        }
        else {
            if (welcomeFlipper.getDisplayedChild() == welcomeFlipper.getChildCount() - 1){
                launchMainActivity();
            }
            else {
                String passengerScreen = getResources().getStringArray(R.array.statupScreensValues)[1];

                if (welcomeFlipper.getDisplayedChild() == 1 && (startupScreen.equals(passengerScreen) || AppSettings.isMemberAccount())){
                    welcomeFlipper.setDisplayedChild(3);
                }
                else {
                    welcomeFlipper.showNext();
                }
            }

            if (welcomeFlipper.getChildCount() != 1){
                disclaimerText.setVisibility(View.GONE);
            }
        }
	}
	
	/**
	 * Page 0 never shows the button. Page 1 shows it only when tariffStatus is 1, hiding the
	 * spinner at the same time. Every later page shows it and hides the spinner.
	 */
	final void updateContinueButton(){
		if (welcomeFlipper.getDisplayedChild() == 0){
			continueButton.setVisibility(View.GONE);
		}else if (welcomeFlipper.getDisplayedChild() == 1){
			if (tariffStatus == 1){
				continueButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}else if (tariffStatus == 0){
				continueButton.setVisibility(View.GONE);
			}else{
				continueButton.setVisibility(View.GONE);
			}
		}else{
			progressBar.setVisibility(View.GONE);
			continueButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only page 1 shows the disclaimer. For status -1 the text depends on AppSettings.enabled:
	 * while it is set the first-time message appears; once launchMainActivity clears it, the
	 * checking message and spinner appear.
	 */
	final void updateDisclaimer(){
		if (welcomeFlipper.getDisplayedChild() == 1){
			disclaimerText.setVisibility(View.VISIBLE);
			
			if (tariffStatus == 0){
				disclaimerText.setText(R.string.add_tariffs_msg);
			}else if (tariffStatus == 1){
				disclaimerText.setText(R.string.sync_tariffs_successful);
			}else if (tariffStatus == -1){
				if (AppSettings.enabled){
					disclaimerText.setText(R.string.first_time_add_tariffs_msg);
				}else{
					disclaimerText.setText(R.string.check_tariffs_on_server);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}else{
			disclaimerText.setVisibility(View.GONE);
		}
	}
	
	private void launchMainActivity() {
		AppSettings.enabled = false;

        // Passes the saved mode to MainActivity, defaulting to driver mode when none was saved.
        String startupScreen = Application.getPreferences(this).getString("startup_screen", getResources().getStringArray(R.array.statupScreensValues)[0]);

        Intent mainActivity = new Intent(this, MainActivity.class);
		mainActivity.putExtra("startup_screen", startupScreen);
		startActivity(mainActivity);

		// finish() drops the wizard from the task, so Back from MainActivity does not return here.
		finish();
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		if (locationClient == null){
			return;
		}
		
		try{
			// A cached last location is used at once. Otherwise high-accuracy updates are
			// requested every 500 ms, at most every 100 ms, and onLocationChanged keeps only the
			// first one.
			Location currentLocation = locationClient.getLastLocation();
			
			if (currentLocation != null){
				AppSettings.lastLocation = currentLocation;
				lookupCity();
			}else{
				LocationRequest request = LocationRequest.create();
				request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				request.setInterval(500L);
				request.setFastestInterval(100L);
				
				locationClient.requestLocationUpdates(request, this);
			}
		}catch(Exception e){
			// Any exception here only reports a toast and leaves the location unset for this
			// connection.
			Toast.makeText(this, "Error fetching location data. Please restart app and try again.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location currentLocation) {
		if (currentLocation != null){
			AppSettings.lastLocation = currentLocation;
			lookupCity();
			
			// One reading is enough, so updates are removed and the client disconnected right
			// away.
			locationClient.removeLocationUpdates(this);
			locationClient.disconnect();
		}
	}
	
	/**
	 * Reads AppSettings.lastLocation, so callers must store the location there first;
	 * WelcomeAddressCallback receives the result.
	 */
	private void lookupCity(){
		AddressLookup.reverseGeocode(AppSettings.lastLocation, getBaseContext(), new WelcomeAddressCallback(this));
	}

	@Override
	public void onDisconnected() {
		
	}
	
	/**
	 * Request code 9000 routes a resolution's result to onActivityResult. Without a resolution,
	 * the Play services error dialog is wrapped in an ErrorDialogFragment, unless the activity is
	 * finishing.
	 */
	@Override public void onConnectionFailed(ConnectionResult connectionResult){
		if (connectionResult.hasResolution()){
			try {
				connectionResult.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}else if (!isFinishing()){
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 9000);
	           
	        if (dialog != null){
				ErrorDialogFragment errorDialog = new ErrorDialogFragment();
	            errorDialog.setDialog(dialog);
	            errorDialog.show(getSupportFragmentManager(), "Location Updates");
	        }
	    }
	}
}
