/*
 * Hosts a two-pane screen with a check-tariffs calculator fragment and a GPS meter fragment, each
 * placed only when the layout has a container for it. An ad view can take the calculator's place
 * through handleTripStarted. Start-up runs service init and authentication, and returns to the
 * welcome flow when no cities are stored. It runs only after the EULA and any dialog clear, either
 * from onCreate or later from onConfirm. Two flags drive the menu items for switching panes
 * through updateMenuVisibility. The MeterControls callbacks stop and resume swap between
 * calculator and ad.
 */
package com.brabebex.digikab.meter.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.service.ServiceApi;

public class __AdViewActivity extends BaseActivity implements OnCheckFaresFragmentListener, MeterControls, DialogActionListener {

    private static final String TAG = __AdViewActivity.class.getSimpleName();

    private Menu menu;
    private boolean calculatorVisible = false;
    private boolean gpsMeterVisible = false;
    
    private GPSMeterFragment gpsMeterFragment;
    private CheckTariffsFragment checkTariffsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, so the flag is already false when the base class's
        // onCreate runs.
        AppSettings.flag = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.__adview);

        // startUp() runs here only if the EULA check passes and no dialog is shown. Otherwise
        // onConfirm calls startUp() later.
        if (EulaHelper.checkEula(this) && !Application.checkAndShowDialog(this))
        	startUp();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Check if the activity is using a layout with a fragment container. If so, it is in two-pane layout mode.
        if (findViewById(R.id.check_tariff_fragment_container) != null) {

            // A new instance is made on every onStart. onStop removes the tagged fragment, so a
            // normal start finds no tag and adds this instance.
            checkTariffsFragment = new CheckTariffsFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (getSupportFragmentManager().findFragmentByTag(CheckTariffsFragment.TAG) == null) {
                transaction.add(R.id.check_tariff_fragment_container, checkTariffsFragment, CheckTariffsFragment.TAG);
            } else {
                transaction.attach(checkTariffsFragment);
            }

            transaction.commit();

            // Runs right after the commit. In a layout that also has the GPS container, the
            // calculator just added is removed again and, when ads are on, the ad view takes its
            // place.
            handleTripStarted();
        }

        // Check if the activity is using a layout with a fragment container. If so, it is in two-pane layout mode.
        if (findViewById(R.id.gpsmeter_fragment_container) != null) {

            gpsMeterFragment = new GPSMeterFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (getSupportFragmentManager().findFragmentByTag(GPSMeterFragment.logTag) == null) {
                transaction.add(R.id.gpsmeter_fragment_container, gpsMeterFragment, GPSMeterFragment.logTag);
            } else {
                transaction.attach(gpsMeterFragment);
            }

            transaction.commit();
        }
    }
    
   
    
    private void startUp(){
    	ServiceApi.initialize(this, "zenlafen", 1);
		ServiceApi.authenticateUser(this, true, false);
		refreshBase();
    	if (AppSettings.database.isCityTableEmpty())
    		Application.restartToWelcome(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }   
    
    @Override
    protected void onStop() {
    	// commitAllowingStateLoss is used because onStop can run after state is saved, when a
    	// plain commit would throw. Removing the fragments here lets onStart add fresh instances
    	// next time.
    	if (getSupportFragmentManager().findFragmentByTag(CheckTariffsFragment.TAG)  != null) {
            getSupportFragmentManager().beginTransaction().remove(checkTariffsFragment).commitAllowingStateLoss();
        }

    	if (getSupportFragmentManager().findFragmentByTag(GPSMeterFragment.logTag)  != null) {
            getSupportFragmentManager().beginTransaction().remove(gpsMeterFragment).commitAllowingStateLoss();
        }
    	super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu()");

        // Kept so later flag changes can reach the menu. It is null before the first prepare, and
        // updateMenuVisibility then does nothing.
        this.menu = menu;

        updateMenuVisibility();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_gpsmeter) {
            // In a single-pane layout, or before onStart created the fragment, the meter opens as
            // its own activity. REORDER_TO_FRONT brings an existing instance forward instead of
            // stacking a new one.
            if (findViewById(R.id.gpsmeter_fragment_container) != null && gpsMeterFragment != null) {
                showGpsMeterFragment();
            } else {
                Intent intent = new Intent();
                intent.setClass(this, GPSMeterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }

        } else if (item.getItemId() == R.id.menu_calculator) {
            showCheckTariffsFragment();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showGpsMeterFragment() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.gpsmeter_fragment_container, gpsMeterFragment, GPSMeterFragment.logTag);

            // A back-stack entry is added only when no fragment holds the tag yet, so repeated
            // shows do not pile up entries.
            if (getSupportFragmentManager().findFragmentByTag(GPSMeterFragment.logTag) == null) {
                transaction.addToBackStack(GPSMeterFragment.logTag);
            }

            transaction.commit();
        } catch (Exception e) {
            // A failed transaction is only logged, and the menu flags stay unchanged.
            Log.d(TAG, "getSupportFragmentManager replace fragment error. e=" + e);
            return;
        }

        // Hides the GPS meter menu item now that the meter is on screen.
        gpsMeterVisible = false;

        updateMenuVisibility();
    }

    private void showCheckTariffsFragment() {
        Log.d(TAG, "loadCheckTariffsFragment()");

        if (findViewById(R.id.check_tariff_fragment_container) != null && checkTariffsFragment != null) {
            try {
                Log.d(TAG, "DataBundle.isAdsupported=" + AppSettings.adSupported);

                // The container may hold the ad view that handleTripStarted inflated. It is
                // cleared and its padding cut from 20 to 2 before the calculator goes back in.
                if (AppSettings.adSupported){                
                	FrameLayout container = (FrameLayout) findViewById(R.id.check_tariff_fragment_container);
                	container.removeAllViews();
                	container.setPadding(2, 2, 2, 2);
                }
            		
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.check_tariff_fragment_container, checkTariffsFragment, CheckTariffsFragment.TAG);

                if (getSupportFragmentManager().findFragmentByTag(CheckTariffsFragment.TAG) == null) {
                    transaction.addToBackStack(CheckTariffsFragment.TAG);
                }
                transaction.commit();
            } catch (Exception err) {
                Log.d(TAG, "getSupportFragmentManager replace fragment error. e=" + err);
                return;
            }
        }

        // Reset even when no container exists, so single-pane layouts also hide the calculator
        // item.
        calculatorVisible = false;

        updateMenuVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Menu getMenu() {
        return menu;
    }


	@Override
	public void onConfirm() {
		startUp();
	}

	/**
	 * Each item's visibility follows its flag. Nothing changes until a menu has been prepared.
	 */
	protected void updateMenuVisibility() {
		Menu menu = getMenu();
        Log.d(TAG, "commitProperties() menu=" + menu);

        if (menu != null) {
        	if (calculatorVisible){
        		menu.findItem(R.id.menu_calculator).setVisible(true);
        	}else{
        		menu.findItem(R.id.menu_calculator).setVisible(false);
        	}
        	
        	if (gpsMeterVisible){
        		menu.findItem(R.id.menu_gpsmeter).setVisible(true);
        	}else{
        		menu.findItem(R.id.menu_gpsmeter).setVisible(false);
        	}
        }
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public void stop() {
		showCheckTariffsFragment();
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {
		handleTripStarted();
	}
    
	/**
	 * Acts only when the GPS container exists and a check-tariffs fragment was created. It swaps
	 * that fragment for madserve_view (padding 20) when adSupported, then shows the
	 * calculator item so the user can switch back.
	 */
	private void handleTripStarted(){
		Log.d(TAG, "onTripStarted()");
    	
    	if (findViewById(R.id.gpsmeter_fragment_container) != null && checkTariffsFragment != null) {
    		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(checkTariffsFragment);
            transaction.commit();
            
            // Re-read from preferences on every call, defaulting to true when never stored. It is
            // cached in AppSettings, where showCheckTariffsFragment reads it.
            AppSettings.adSupported = Application.getPreferences(this).getBoolean("ad_supported", true);
            Log.d(TAG, "DataBundle.isAdsupported=" + AppSettings.adSupported);
            
            if (AppSettings.adSupported){
            	FrameLayout container = (FrameLayout) findViewById(R.id.check_tariff_fragment_container);
            	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	container.removeAllViews();
            	container.setPadding(20, 20, 20, 20);
            	container.addView(inflater.inflate(R.layout.madserve_view, null));
            }

            calculatorVisible = true;

            updateMenuVisibility();
    	}
	}
	
}
