/*
 * Hosts the GPS meter screen and, on large screens, a tariff-check pane beside it. onCreate reads
 * the startup_screen and isAuthenticated extras; on a fresh launch startupFlow either sends the
 * user to the welcome flow or routes to the chosen startup screen, and onStart routes again each
 * time the activity becomes visible. The meter and tariff fragments are removed in onStop and
 * re-added by routeStartupScreen on the next onStart. The showTariffMenu and showGpsMeterMenu
 * flags record which pane is showing and drive updateMenuVisibility, which has an effect only
 * after onPrepareOptionsMenu has stored the menu. MeterControls reports autoStartTrip as the
 * running state: onNewIntent sets it and pause clears it.
 */
package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.brabebex.digikab.meter.android.service.GPSService;
import com.brabebex.digikab.meter.android.util.AppSettings;

public class MainActivity extends BaseActivity implements OnCheckFaresFragmentListener, MeterControls, DialogActionListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    
    /**
     * Bundle keys for the two menu flags, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String KEY_SHOW_CHECK_TARIFF_MENU = "showTariffMenu";
    private static final String KEY_SHOW_GPS_METER_MENU = "showGPSMeterMenu";
	
	/**
	 * Created lazily by showGpsMeterFragment and then reused, so the same instance is added,
	 * replaced and removed by tag across transactions.
	 */
	private GPSMeterFragment gpsMeterFragment;
	/**
	 * Created lazily by showTariffsFragment; onStop removes it only when it is non-null and a
	 * fragment with its tag is present.
	 */
	private CheckTariffsFragment tariffsFragment;
	/**
	 * Null until onPrepareOptionsMenu runs; until then updateMenuVisibility does nothing.
	 */
	private Menu menu;
	
	/*
	 * set when a trip should be started automatically
	 */
	public boolean autoStartTrip = false;
	
	/**
	 * When true the calculator item is shown and the GPS meter item hidden; showGpsMeterMenu means
	 * the reverse, and every caller sets the two flags to opposite values.
	 */
	private boolean showTariffMenu = true;
	private boolean showGpsMeterMenu = false;
	/**
	 * Compared with entries of statupScreensValues: index 0 marks a first run in startupFlow, and
	 * index 1 sends the user to CheckTariffsActivity.
	 */
	private String startupScreen;
	private boolean isAuthenticated = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without extras startupScreen stays null, which makes routeStartupScreen show the GPS
		// meter and makes isFirstRun false.
		if (getIntent() != null && getIntent().getExtras() != null) {
			startupScreen = getIntent().getExtras().getString("startup_screen");
			isAuthenticated = getIntent().getExtras().getBoolean("isAuthenticated");
		}
		
		AppSettings.flag = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
        setupLayout();

		// Runs only on a fresh launch; after recreation the menu flags come back from the bundle
		// and onStart routes instead.
		if (savedInstanceState == null) {
			startupFlow();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, re-adding the meter fragment that onStop removed; on a fresh launch
		// startupFlow has already routed once in onCreate.
		routeStartupScreen();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void routeStartupScreen() {
		// The value is cleared before redirecting so a later onStart does not redirect again, and
		// REORDER_TO_FRONT brings an existing CheckTariffsActivity forward rather than creating
		// another.
		if (startupScreen != null && startupScreen.equals(getResources().getStringArray(R.array.statupScreensValues)[1])) {
			startupScreen = null;
			Intent intent = new Intent();
			intent.setClass(this, CheckTariffsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		} else {
            try {
                // Only layouts that contain the full-size container get the meter here.
                if (findViewById(R.id.full_size_fragment_container) != null) {
                    showGpsMeterFragment(R.id.full_size_fragment_container, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        try {
            outState.putBoolean(KEY_SHOW_CHECK_TARIFF_MENU, showTariffMenu);
            outState.putBoolean(KEY_SHOW_GPS_METER_MENU, showGpsMeterMenu);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            showTariffMenu = savedInstanceState.getBoolean(KEY_SHOW_CHECK_TARIFF_MENU);
            showGpsMeterMenu = savedInstanceState.getBoolean(KEY_SHOW_GPS_METER_MENU);
        }
	}
	
	/**
	 * Puts the meter fragment into containerId, then marks the calculator item as the visible one.
	 * addToBackStack is true only for a menu selection on non-large screens, so Back returns to
	 * the earlier content.
	 */
	private void showGpsMeterFragment(int containerId, boolean addToBackStack) {
		if (gpsMeterFragment == null) {
			gpsMeterFragment = new GPSMeterFragment();
		}
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
	    
        // Large screens add the fragment, once, so other content in the container stays; other
        // screens replace whatever is there.
        if (getResources().getInteger(R.integer.screen_type) == (getResources().getInteger(R.integer.screen_large))) {
            if (!gpsMeterFragment.isAdded()) {
                transaction.add(containerId, gpsMeterFragment, GPSMeterFragment.logTag);
            }
        } else {
		    transaction.replace(containerId, gpsMeterFragment, GPSMeterFragment.logTag);
        }
	    
	    if (addToBackStack) {
	        transaction.addToBackStack(GPSMeterFragment.logTag);
	    }
	    // commitAllowingStateLoss lets this run even after the state has been saved; if the
	    // activity is later restored, this change may be missing from the restored fragments.
	    transaction.commitAllowingStateLoss();
	    showGpsMeterMenu = false;
	    showTariffMenu = true;
	    updateMenuVisibility();
	}
	
	/**
	 * The order matters: getDatabase sets AppSettings.database before isCityTableEmpty is called
	 * on it below.
	 */
	private void startupFlow() {
        prepareStartup();
        AppSettings.getDatabase(getApplicationContext());
		((Application) getApplication()).startServicesAndSync();
		boolean isFirstRun = startupScreen != null && startupScreen.equals(getResources().getStringArray(R.array.statupScreensValues)[0]);
		
		// Goes to the welcome flow when a first run finds no cities, when AppSettings.enabled is
		// set, or when no company_name is stored, and finishes so Back does not return here.
		if ((isFirstRun && AppSettings.database.isCityTableEmpty()) || AppSettings.enabled || AppSettings.getString("company_name") == null) {
			Application.restartToWelcome(this);
			finish();
		} else {
			routeStartupScreen();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Starts GPSService on every resume; a service that is already running gets another start
		// command, not a second instance.
		Intent serviceIntent = new Intent(this, GPSService.class);
    	startService(serviceIntent);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // Reached when an intent with REORDER_TO_FRONT reuses this activity. Missing or empty
        // extras leave autoStartTrip unchanged; extras without the key set it to false, the
        // getBoolean default.
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            return;
        }
        autoStartTrip = extras.getBoolean("com.brabebex.ACTION_AUTO_START_TRIP");
    }

	@Override
	protected void onStop() {
		// remove naive fragments
		FragmentManager fmgr = getSupportFragmentManager();
		// Each fragment is removed only when its tag is found and its field is set;
		// executePendingTransactions makes the removals take effect before super.onStop.
		Fragment fragment = fmgr.findFragmentByTag(CheckTariffsFragment.TAG);
		if (fragment != null && tariffsFragment != null) {
			fmgr.beginTransaction().remove(tariffsFragment).commitAllowingStateLoss();
		}
		
		fragment = fmgr.findFragmentByTag(GPSMeterFragment.logTag);
		if (fragment != null && gpsMeterFragment != null) {
			fmgr.beginTransaction().remove(gpsMeterFragment).commitAllowingStateLoss();
		}
		
		getSupportFragmentManager().executePendingTransactions();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanup();
	}
	
	@Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu()");
        this.menu = menu;
        updateMenuVisibility();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {          
        // Large screens swap the meter into its own pane; other screens show it full size with a
        // back stack entry.
        if (item.getItemId() == R.id.menu_gpsmeter) {
            if (getResources().getInteger(R.integer.screen_type) == (getResources().getInteger(R.integer.screen_large))) {
                replaceWithGpsMeterFragment(R.id.gpsmeter_fragment_container);
            } else {
                showGpsMeterFragment(R.id.full_size_fragment_container, true);
            }
        } else if (item.getItemId() == R.id.menu_calculator) {
            // Large screens show the tariffs in a pane; other screens open CheckTariffsActivity.
            if (getResources().getInteger(R.integer.screen_type) == getResources().getInteger(R.integer.screen_large)) {
                showTariffsFragment(R.id.check_tariff_fragment_container);
            } else {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, CheckTariffsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	switch (requestCode) {
    	// On RESULT_OK for request 7995 the activity relaunches itself with its launch intent and
    	// finishes this instance.
    	case 7995:
    		if (resultCode == Activity.RESULT_OK) {
    			Log.d(TAG, "GooglePlayServicesChecker.CONNECTION_FAILURE_RESOLUTION_REQUEST returned RESULT_OK");
    			Intent i = getIntent();
                startActivity(i);
                finish();
    		}
    		break;
            // Request 4 with RESULT_OK runs acceptEula; request 2 and other results are ignored.
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "EULA accepted");
                    acceptEula();
                }
                break;
            case 2:
                break;
    	}
    }
    
    /**
     * A back stack entry is added only when no fragment with the meter tag is found yet, so
     * repeated selections do not stack duplicates. On an exception it returns before changing the
     * menu flags, so the menu stays as it was.
     */
    private void replaceWithGpsMeterFragment(int containerId) {
    	// Replace tariffs fragment if it exists with gpsmeter fragment
		try {
    		FragmentManager fmgr = getSupportFragmentManager();
    		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        	ft.replace(containerId, gpsMeterFragment, GPSMeterFragment.logTag);
    		if (fmgr.findFragmentByTag(GPSMeterFragment.logTag) == null) {
    	 	        ft.addToBackStack(GPSMeterFragment.logTag);
    	 	 }
    		ft.commitAllowingStateLoss();
    	} catch (Exception e) {
    		Log.d(TAG, "getSupportFragmentManager replace fragment error. e=" + e);
    		return;
    	}
    	showGpsMeterMenu = false;
    	showTariffMenu = true;
    	updateMenuVisibility();
    }
    
    private void showTariffsFragment(int containerId) {
    	Log.d(TAG, "reloadCheckTariffsFragment()");
    	// Without this container nothing is shown, but the menu flags below still switch to the
    	// GPS meter item.
    	FrameLayout container = (FrameLayout) findViewById(containerId);
    	if (container != null) {
    		try {
    			Log.d(TAG, "DataBundle.isAdsupported=" + AppSettings.adSupported);
                if (AppSettings.adSupported) {
                }
    			// The pane is made visible before the fragment goes in; the back stack rule
    			// matches replaceWithGpsMeterFragment.
    			container.setVisibility(View.VISIBLE);
    			if (tariffsFragment == null) {
    				tariffsFragment = new CheckTariffsFragment();
    			}
    			FragmentManager fmgr = getSupportFragmentManager();
        		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(containerId, tariffsFragment, CheckTariffsFragment.TAG);
                if (fmgr.findFragmentByTag(CheckTariffsFragment.TAG) == null) {
    	   	            ft.addToBackStack(CheckTariffsFragment.TAG);
    	        }
                ft.commitAllowingStateLoss();
    		} catch (Exception e) {
    			Log.d(TAG, "getSupportFragmentManager replace fragment error. e=" + e);
    			return;
    		}
    	}
    	showTariffMenu = false;
    	showGpsMeterMenu = true;
    	updateMenuVisibility();
    }

    Menu getMenu() {
        return menu;
    }
    
	/**
	 * Starts the dialog check in Application; onConfirm then runs startupFlow again.
	 */
	public void acceptEula() {
		Application.checkAndShowDialog(this);
	}

	@Override
	public void onConfirm() {
		startupFlow();
	}
	
	/**
	 * If both flags are true, the second block wins and the GPS meter item shows; if both are
	 * false, for example after restoring a bundle without the keys, the items keep their current
	 * visibility.
	 */
	void updateMenuVisibility() {
        Menu menu = getMenu();
        Log.d(TAG, "commitProperties() menu=" + menu);
        if (menu != null) {
            if (showTariffMenu) {
                menu.findItem(R.id.menu_calculator).setVisible(true);
                menu.findItem(R.id.menu_gpsmeter).setVisible(false);
            }
            if (showGpsMeterMenu) {
                menu.findItem(R.id.menu_gpsmeter).setVisible(true);
                menu.findItem(R.id.menu_calculator).setVisible(false);
            }
        }
	}

	@Override
	public boolean isRunning() {
		// A trip counts as running only while autoStartTrip is set, and pause clears it.
		return autoStartTrip;
	}

	@Override
	public void pause() {
		autoStartTrip = false;
	}

	@Override
	public void resume() {
	}
	
	@Override
	public void stop() {
		// After a stop, large screens bring the tariff pane back.
		if (getResources().getInteger(R.integer.screen_type) == getResources().getInteger(R.integer.screen_large)) {
			showTariffsFragment(R.id.check_tariff_fragment_container);
		}
	}

    @Override
    public void onUpgradeFragmentInteraction(View view) {
        // Ignored when the meter fragment was never created.
        if (gpsMeterFragment != null) {
            gpsMeterFragment.dismissDialog(view);
        }
    }
}
