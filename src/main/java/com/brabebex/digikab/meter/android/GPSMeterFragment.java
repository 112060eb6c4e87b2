/*
 * Runs the on-screen fare meter. It binds to GPSService, turns taps on the single start button
 * into start, pause, resume, stop and settle calls on that service, and draws the fare, distance,
 * speed, wait-time and battery readings that come back through the TripCallback and
 * BatteryCallback methods. The service's mode string (mode_preparing, mode_for_hire, mode_hired,
 * mode_paused, mode_stopped) decides what the button does and when it is enabled. Lifecycle order
 * matters: initViews in onActivityCreated binds the views and sets initialized, onResume binds the
 * service or calls onServiceBound, and onStop detaches the callback and unbinds. Tariffs are
 * loaded for the detected city, offered through the spinner or choice dialogs, and handed to the
 * service through selectTariff.
 */
package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.brabebex.apprater.AppRater;
import com.brabebex.digikab.meter.android.callbacks.ResultCallback;
import com.brabebex.digikab.meter.android.location.BatteryStatusMonitor;
import com.brabebex.digikab.meter.android.location.ScreenBrightnessController;
import com.brabebex.digikab.meter.android.listeners.BatteryCallback;
import com.brabebex.digikab.meter.android.listeners.TripCallback;
import com.brabebex.digikab.meter.android.service.GPSService;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.tariff.TariffQueries;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.AppUtils;
import com.brabebex.digikab.meter.android.util.DecimalInputFilter;
import com.brabebex.digikab.meter.android.util.DialogHelper;
import com.brabebex.digikab.meter.android.util.ErrorDialogFragment;
import com.brabebex.digikab.meter.android.util.PlayServicesChecker;
import com.brabebex.digikab.meter.android.util.StringListAdapter;
import com.brabebex.digikab.meter.android.vo.ServiceCatalog;
import com.brabebex.digikab.meter.android.vo.ff.Account;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.splunk.mint.Mint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GPSMeterFragment extends Fragment implements BatteryCallback, TripCallback {
    /**
     * Prefix for every Mint breadcrumb and log line from this class; for example, onTripStarted
     * leaves "GPSMeterFragment-tripStarted".
     */
    public static final String logTag = GPSMeterFragment.class.getSimpleName();
    /**
     * Registered for four broadcast actions in onResume and unregistered in onPause, so those
     * broadcasts are handled only while the fragment is resumed.
     */
    private final BroadcastReceiver statusReceiver = new ActivityBroadcastReceiver(this);
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; its only job here is scheduling autoRevertRunnable.
     */
    private final Handler handler = new Handler();
    /**
     * Posted 5 seconds after an address-switcher tap during a hired trip; it is removed before
     * each repost, so at most one copy is pending.
     */
    private final Runnable autoRevertRunnable = new AddressSwitcherRevertRunnable(this);
    Animation zoomInAnimation;
    Animation zoomOutAnimation;
    Spinner serviceSpinner;
    ToggleButton brightnessToggle;
    View zoomTarget;
    Button startTripButton;
    TextView extrasText;
    ViewSwitcher addressViewSwitcher;
    private TextView fareUnitText;
    private TextView fareText;
    private TextView nightChargesText;
    private TextView networkStatusText;
    private TextView distanceText;
    private TextView distanceUnitText;
    private TextView speedText;
    private TextView speedUnitText;
    private TextView durationText;
    private TextView freeWaitTimeText;
    private TextView waitChargesText;
    private TextView waitTimeText;
    private TextView waitChargesUnitText;
    private TextView grandTotalText;
    private TextView grandTotalUnitText;
    private TextView nightChargesUnitText;
    private TextView gpsStatusText;
    private TextView dateText;
    private TextView searchToText;
    private TextView searchFromText;
    /**
     * Holds the trip-action confirmation opened by onStartTripClick, so dismissDialog can close it
     * later.
     */
    private Dialog activeDialog;
    private ImageView startTripIcon;
    private ImageView batteryStatusIcon;
    private Chronometer chronometer;
    /**
     * Set the first time the GPS-disabled alert is shown and never cleared in this class, so that
     * alert appears at most once per fragment instance.
     */
    private Boolean gpsAlertShown = false;
    /**
     * Set only by initViews, and only when an activity is present. onResume skips all service work
     * until this is true, because the views and listeners are not yet bound.
     */
    private boolean initialized = false;
    /**
     * Cleared in onStart and set by bindTripService before it binds, so onResume binds at most
     * once between a start and the matching stop.
     */
    private Boolean serviceBound = false;
    /**
     * Last city name accepted by updateCityName, compared case-insensitively; kept across
     * recreation through the saved instance state.
     */
    private String currentLocality;
    /**
     * Takes a View argument that it never reads; closes the confirmation dialog if one was opened.
     */
    public void dismissDialog(View v) {
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
    }
    private Animation fadeAnimation;
    /**
     * The host activity, cast in onAttach; told to resume, stop or pause as trips start, are
     * restored, are settled, or are auto-started.
     */
    MeterControls tripStatusListener;
    /**
     * The "Checking GPS status..." dialog opened by updateGpsFix when there is no fix; closed when
     * any fix arrives and in onPause.
     */
    ProgressDialog progressDialog;
    /**
     * Starts as null; getCurrentTariff, selectTariff, applyTariff and onServiceBound check it
     * before use, while the trip-action methods call it directly.
     */
    GPSService gpsService;
    /**
     * Tariffs for the current city, filled by loadTariffs; the spinner positions match this list's
     * order one to one.
     */
    ArrayList<BaseTariff> serviceProviders;
    /**
     * The same connection object is passed to bindService in bindTripService and to unbindService
     * in onStop.
     */
    private final ServiceConnection serviceConnection = new GpsServiceConnection(this);
    private boolean tripRequested = false;
    private RelativeLayout totalFareContainer;
    private RelativeLayout extrasContainer;
    /**
     * Passed as showPrompt by onStartAddress; saved and restored with the instance state so a
     * recreated screen keeps the same choice.
     */
    boolean showCityChangedPrompt = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement MeterControls. The cast failure is rethrown with
        // that requirement in the message.
        try {
            tripStatusListener = (MeterControls) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MeterControls");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps the display on while the meter is showing; the flag is added to the activity
        // window and is not cleared anywhere in this class.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        return inflater.inflate(R.layout.gpsmeter_fragment_yellowui_slider, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews looks up every view through getActivity(), which works here because the
        // fragment's inflated layout is already attached to the activity.
        initViews();
    }

    @Override
    public void onStart() {
        // Reset on each start so that onResume binds again after onStop has unbound.
        serviceBound = false;
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        pendingUiRefresh = false;
        // One receiver instance is registered four times, once per action; onPause undoes the
        // registration with a single unregisterReceiver call.
        getActivity().registerReceiver(statusReceiver, new IntentFilter("com.brabebex.AUTHENTICATION_STATUS"));
        getActivity().registerReceiver(statusReceiver, new IntentFilter("com.brabebex.ACTION_AD_SUPPORTED"));
        getActivity().registerReceiver(statusReceiver, new IntentFilter("com.brabebex.sos.SOS_PUSH_NOTIFICATION"));
        getActivity().registerReceiver(statusReceiver, new IntentFilter("com.brabebex.ACTION_TARIFF_UPDATED"));
        // Battery changes come back through onBatteryChanged; monitoring is stopped again in
        // onPause.
        BatteryStatusMonitor.getInstance().startMonitoring(getActivity().getBaseContext(), this);

        // Before initViews has run, nothing is bound to draw into, so the service work is skipped.
        if (initialized) {
            // With GPS on and no binding yet, the service is started and bound. Otherwise, when
            // GPS is off or a binding already exists, onServiceBound runs at once. isGpsEnabled
            // also shows the disabled message and the one-time alert as a side effect.
            if (isGpsEnabled() && !serviceBound) {
                bindTripService();
            } else {
                onServiceBound();
            }

            // The auto-start flag is cleared after one attempt, whatever its outcome. An auto
            // start is therefore tried only once: here, or when the service binding completes.
            if (tripStatusListener.isRunning() && gpsService != null) {
                Mint.leaveBreadcrumb(logTag + "-isAutoStartTrip-true");
                onStartTripClick();
                tripStatusListener.pause();
            }
        }
    }

    @Override
    public void onPause() {
        // Closes the GPS check dialog so it does not stay open over a paused activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        getActivity().unregisterReceiver(statusReceiver);
        BatteryStatusMonitor.getInstance().stopMonitoring(getActivity().getBaseContext());
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            Log.d(logTag, "onDestroy() called");
            if (gpsService != null) {
                // remove callback reference
                gpsService.setServiceCallback(null);
            }
            // The service is restarted with the restartGPSServicePassive extra only when there is
            // no service, or when it is idle (mode_for_hire or mode_preparing) and the activity is
            // not switching. For example, in mode_hired no intent is sent and the service is left
            // as it is.
            if (gpsService == null || ((gpsService.mode.equals("mode_for_hire") || gpsService.mode.equals("mode_preparing")) && !((BaseActivity) getActivity()).isSwitchingActivity)) {
                Intent intent = new Intent(getActivity(), GPSService.class);
                intent.putExtra("restartGPSServicePassive", true);
                getActivity().startService(intent);
            }
            // unbindService throws IllegalArgumentException when this connection is not bound; the
            // first catch below only logs that case.
            getActivity().unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            // catch bind exception
            Log.i("unbindService failed", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }

        super.onStop();
    }

    final void checkSession() {
        // An expired session sends the user back to the welcome flow through
        // Application.restartToWelcome; a null session is left alone.
        if (AppSettings.session != null && AppSettings.session.isExpired()) {
            Application.restartToWelcome(getActivity());
        }
    }

    final void checkPlayServices() {
        // Works from the stored connection result and does nothing when it is null or when the
        // activity is gone or finishing.
        ConnectionResult connectionResult = AppSettings.getConnectionResult();
        if (connectionResult == null) return;
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        if (connectionResult.hasResolution()) {
            try {
                // The resolution is started with request code 7995, so its outcome reaches the
                // activity's onActivityResult, not this fragment.
                AppSettings.getConnectionResult().startResolutionForResult(activity, 7995);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // Without a resolution, the stored error code is handed on so a Play services error
            // dialog can be shown.
            int error = connectionResult.getErrorCode();
            this.isPlayServicesAvailable(error, activity);
        }
    }

    private boolean isPlayServicesAvailable(int errorCode, FragmentActivity activity) {
        boolean playServicesIsAvailable = true;
        // Availability is queried again here, but the dialog is built from the stored errorCode,
        // not from resultCode. The method returns false only when the fresh check is not SUCCESS.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            playServicesIsAvailable = true;
        } else {
            playServicesIsAvailable = false;
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 9000);
            if (errorDialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(errorDialog);
                // Wrapped in an ErrorDialogFragment and shown through the support fragment manager
                // under the tag "Location Updates".
                errorFragment.show(activity.getSupportFragmentManager(), "Location Updates");
            }
        }
        return playServicesIsAvailable;
    }

    /**
     * ******************* Fare Console Control Functions ****************************
     */
    private void initViews() {
        // Does nothing without an activity; otherwise it binds all views and listeners and marks
        // the fragment initialized so onResume may proceed.
        if (getActivity() != null) {
            initialized = true;
            PlayServicesChecker.checkPlayServices(getActivity());
            fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade);
            zoomInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
            zoomOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
            fareUnitText = (TextView) getActivity().findViewById(R.id.fare_unit);
            fareText = (TextView) getActivity().findViewById(R.id.fare);
            nightChargesText = (TextView) getActivity().findViewById(R.id.night_charges);
            distanceText = (TextView) getActivity().findViewById(R.id.distance);
            distanceUnitText = (TextView) getActivity().findViewById(R.id.distanceUnit);
            speedText = (TextView) getActivity().findViewById(R.id.speed);
            speedUnitText = (TextView) getActivity().findViewById(R.id.speedUnit);
            addressViewSwitcher = (ViewSwitcher) getActivity().findViewById(R.id.address_view_switcher);
            searchFromText = (TextView) getActivity().findViewById(R.id.searchText_from);
            searchToText = (TextView) getActivity().findViewById(R.id.searchText_to);
            gpsStatusText = (TextView) getActivity().findViewById(R.id.gpsStatusText);
            networkStatusText = (TextView) getActivity().findViewById(R.id.networkStatusText);
            // The offline banner is set once here; setNetworkStatusOnUi later hides or shows it as
            // connectivity changes.
            if (!AppUtils.isNetworkConnected(getActivity().getBaseContext())) {
                networkStatusText.setVisibility(View.VISIBLE);
            }
            durationText = (TextView) getActivity().findViewById(R.id.duration);
            freeWaitTimeText = (TextView) getActivity().findViewById(R.id.free_wait_time);
            waitTimeText = (TextView) getActivity().findViewById(R.id.wait_time);
            waitChargesUnitText = (TextView) getActivity().findViewById(R.id.wait_charges_unit);
            waitChargesText = (TextView) getActivity().findViewById(R.id.wait_charges);
            grandTotalUnitText = (TextView) getActivity().findViewById(R.id.grand_total_unit);
            grandTotalText = (TextView) getActivity().findViewById(R.id.grand_total);
            nightChargesUnitText = (TextView) getActivity().findViewById(R.id.night_charges_unit);
            totalFareContainer = (RelativeLayout) getActivity().findViewById(R.id.total_fare_container);
            // Click handling lives in separate listener classes that each receive this fragment.
            totalFareContainer.setOnClickListener(new TotalFareClickListener(this));
            extrasContainer = (RelativeLayout) getActivity().findViewById(R.id.extras_container);
            extrasContainer.setOnClickListener(new ExtrasClickListener(this));
            extrasText = (TextView) getActivity().findViewById(R.id.extras);
            // Shows the stored extras amount; the same setting is added into the grand total in
            // onFareUpdated.
            extrasText.setText(String.valueOf(AppSettings.getFloat("extras")));
            dateText = (TextView) getActivity().findViewById(R.id.date_text);
            Calendar calendar = Calendar.getInstance();
            // Only the date is shown at first; updateGpsFix later replaces it with date and time
            // on every status update. The format uses the default locale for month names.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            dateText.setText(sdf.format(calendar.getTime()));
            serviceSpinner = (Spinner) getActivity().findViewById(R.id.service_spinner);
            brightnessToggle = (ToggleButton) getActivity().findViewById(R.id.brightness_toggle);
            zoomTarget = brightnessToggle;
            brightnessToggle.setOnTouchListener(new AnimationTouchListener(this));
            brightnessToggle.setOnClickListener(new BrightnessToggleClickListener(this));
            batteryStatusIcon = (ImageView) getActivity().findViewById(R.id.battery_status);
            startTripIcon = (ImageView) getActivity().findViewById(R.id.startTripBtnIcon);
            startTripButton = (Button) getActivity().findViewById(R.id.startTripBtn);
            startTripButton.setOnClickListener(new StartTripClickListener(this));
            // The start button stays disabled until updateGpsFix receives a fix that is ready to
            // hire.
            startTripButton.setEnabled(false);
            // set Listener for switching address between start and end
            addressViewSwitcher.setOnClickListener(new AddressSwitcherClickListener(this));
            // panel heights depend on the API level
            int panelPortraitHeight;
            int panelLandscapeHeight;
            // Heights for setPanelHeight as portrait/landscape: below API 16 they are 130/150, on
            // API 16 to 20 they are 150/200, and on API 21 and up they are 230/300.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Log.d(logTag, "ORIENTATION_LANDSCAPE: Device is running API less than 16");
                panelPortraitHeight = 130;
                panelLandscapeHeight = 150;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Log.d(logTag, "ORIENTATION_LANDSCAPE: Device is running API between 16 and 21");
                panelPortraitHeight = 150;
                panelLandscapeHeight = 200;
            } else {
                Log.d(logTag, "ORIENTATION_LANDSCAPE: Device is running API 21 or greater");
                panelPortraitHeight = 230;
                panelLandscapeHeight = 300;
            }
            SlidingUpPanelLayout slidingPanel = (SlidingUpPanelLayout) getActivity().findViewById(R.id.sliding_layout);
            // In landscape the panel slides horizontally with a left-edge shadow; in portrait it
            // uses the shadow above the panel and no horizontal sliding.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                slidingPanel.setHorizontalSlidingEnabled(true);
                slidingPanel.setShadowDrawable(getResources().getDrawable(R.drawable.left_shadow));
                slidingPanel.setPanelHeight(panelLandscapeHeight);
            } else {
                slidingPanel.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));
                slidingPanel.setPanelHeight(panelPortraitHeight);
            }
            slidingPanel.setAnchorPoint(R.id.gpsmeter_box_container);
            slidingPanel.setHardAnchorPoint(true);
            slidingPanel.setCoveredFadeColor(Color.TRANSPARENT);
            slidingPanel.setDragView(getActivity().findViewById(R.id.dragview));
            slidingPanel.setPanelSlideListener(new SlidingPanelListener(this));
            // Starts every fare field at its placeholder until the service reports values.
            resetFareDisplay();
        }
    }

    /**
     * ******************* Service Selection Functions ****************************
     */
    void onServiceItemSelected(View view, int position) {
        // The view is the selected row's TextView; a null view, as when nothing is selected, is
        // ignored.
        if (view != null) {
            String serviceName = ((TextView) view).getText().toString();
            Mint.leaveBreadcrumb(logTag + "-service selected-" + serviceName);
            // The "none" row is a placeholder and selects no tariff.
            if (serviceName != null && (serviceName.equals(getResources().getString(R.string.none)))) {
                Log.d(logTag, "spinnerItemSelectionHandler serviceName is none");
            } else {
                // The position indexes serviceProviders directly, which relies on
                // populateServiceSpinner adding names in the same order. An out-of-range position
                // throws, and nothing in this method catches it.
                final BaseTariff serviceProvider =  this.serviceProviders.get(position);
                if (serviceProvider == null) {
                    Mint.logException(new NullPointerException("spinnerItemSelectionHandler: serviceProvider is NULL"));
                } else {
                    // check if the tariff is a flat tariff
                    if (serviceProvider.getId() != null && serviceProvider.getId().equals("system_flat_rate_tariff")) {
                        // Instead of selecting the flat-rate tariff at once, a popup opens
                        // prefilled with the stored flat rate. The tariff reaches
                        // FlatRateTariffCallback inside a one-element array.
                        Float flatRateVal = AppSettings.getFloat("flat_rate");
                        String message = flatRateVal.toString();
                        showInputPopup(message, getResources().getString(R.string.flat_rate_title), new FlatRateTariffCallback(this, new BaseTariff[]{serviceProvider}));
                    } else {
                        // select a service provider
                        selectTariff(serviceProvider);
                    }
                }
            }
        }
    }

    BaseTariff applyFareUnits(Float fareVal, BaseTariff serviceProvider) {
        // Changes and returns the same tariff object. The float is widened to double, so 25.5f
        // becomes 25.5. Distance and fare units are copied from the account when there is one;
        // otherwise the tariff keeps its own units.
        serviceProvider.setFlatRate((double) fareVal);
        Account account = AppSettings.getAccount();
        if (account != null) {
            serviceProvider.setDistanceUnit(account.getDistanceUnit());
            serviceProvider.setFareUnit(account.getFareUnit());
        }
        return serviceProvider;
    }

    /**
     * ******************* Trip Recording Functions ****************************
     */
    @SuppressWarnings("deprecation")
    final void onStartTripClick() {
        try {
            Mint.leaveBreadcrumb(logTag + "-startTripOnClick");
            // The action depends on the service mode. mode_for_hire starts a trip after a tariff
            // check, mode_hired and mode_paused ask for confirmation, mode_stopped settles, and
            // any other mode does nothing. Any exception, including a null gpsService, is only
            // printed.
            if (gpsService.mode.equals("mode_for_hire")) {
                BaseTariff serviceProvider = getCurrentTariff();
                if (serviceProvider == null) {
                    // With no tariff, the selection list opens with shouldStart true, so picking a
                    // tariff goes through applyTariff and starts the trip.
                    promptServiceSelection();
                } else {
                    // A tariff without an id is refused with a toast and no trip is started.
                    if (serviceProvider.getId() == null) {
                        Toast.makeText(getActivity(), "Invalid Tariff. Please try deleting the tariff and recreating it to fix the issue.", Toast.LENGTH_LONG).show();
                    } else {
                        onTripStarted();
                    }
                }
            } else if (gpsService.mode.equals("mode_hired") || gpsService.mode.equals("mode_paused")) {
                int confirmationResId;
                // Only the confirmation text differs between paused and hired; ButtonClickHandler
                // receives the user's choice.
                if (gpsService.mode.equals("mode_paused")) {
                    confirmationResId = R.string.meter_resume_confirmation;
                } else {
                    confirmationResId = R.string.meter_stop_confirmation;
                }
                activeDialog = DialogHelper.showPromptOptions(confirmationResId, "Action", getActivity(), new ButtonClickHandler(this));
            } else if (gpsService.mode.equals("mode_stopped")) {
                onTripSettled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ******************* Flag Control Functions ****************************
     */
    private Boolean isGpsEnabled() {
        Boolean gpsEnabled = false;
        // Besides returning the state, a disabled provider rewrites the GPS status text and hides
        // the address switcher, even when called just to choose a banner.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsEnabled = true;
        } else {
            gpsStatusText.setText(R.string.gps_not_enabled);
            addressViewSwitcher.setVisibility(View.GONE);
            // The alert is shown only on the first disabled check for this fragment instance.
            if (!gpsAlertShown) {
                gpsAlertShown = true;
                DialogHelper.showAlert(R.string.gps_not_enabled, getActivity(), null);
            }
        }
        return gpsEnabled;
    }

    private void onTripStarted() {
        try {
            Mint.leaveBreadcrumb(logTag + "-tripStarted");
            // With no bound service, the whole activity is restarted: recreate() on API 11 and up,
            // or on older systems a relaunch through its own intent followed by finish().
            if (gpsService == null) {
                Toast.makeText(getActivity(), "Service is not available", Toast.LENGTH_LONG).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getActivity().recreate();
                } else {
                    startActivity(getActivity().getIntent());
                    getActivity().finish();
                }
            } else {
                if (!gpsService.hasStarted) {
                }
                // The display is reset and the button disabled as the trip begins; updateGpsFix
                // enables it again on the next ready-to-hire fix.
                resetFareDisplay();
                startTripButton.setSelected(true);
                startTripButton.setEnabled(false);
                startTripIcon.setImageResource(R.drawable.ic_stop);
                addressViewSwitcher.setDisplayedChild(1);
                // start timer
                gpsService.setTripStartTime(SystemClock.elapsedRealtime());
                chronometer.setBase(gpsService.getTripStartTime());
                chronometer.start();
                // The hire starts only after the start time is stored, so the service already
                // holds it.
                gpsService.startHire();

                if (this.tripStatusListener != null) {
                    this.tripStatusListener.resume();
                }
            }
        } catch (Exception e) {
            Mint.logException(e);
        }
    }

    final void onTripPaused() {
        try {
            Mint.leaveBreadcrumb(logTag + "-tripPaused");
            // The icon changes to resume; while paused, the next tap shows the resume confirmation
            // in onStartTripClick.
            startTripIcon.setImageResource(R.drawable.ic_resume);
            gpsService.pause();
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    final void onTripResumed() {
        try {
            Mint.leaveBreadcrumb(logTag + "-tripResumed");
            startTripIcon.setImageResource(R.drawable.ic_stop);
            gpsService.resume();
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    final void onTripStopped() {
        try {
            Mint.leaveBreadcrumb(logTag + "-tripStopped");
            // The icon changes to settle and the chronometer stops, so the shown duration freezes
            // at the stop time.
            startTripIcon.setImageResource(R.drawable.ic_settle);
            gpsService.stop();
            chronometer.stop();
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    private void onTripSettled() {
        try {
            Mint.leaveBreadcrumb(logTag + "-tripSettled");
            // Settling unselects the button, tells the host to stop, clears the fare display and
            // returns the service to hire mode through enterForHireMode.
            startTripButton.setSelected(false);
            startTripIcon.setImageResource(R.drawable.ic_start);
            if (this.tripStatusListener != null) {
                this.tripStatusListener.stop();
            }
            resetFareDisplay();
            gpsService.enterForHireMode();
            // The rating prompt has its own try block, so a failure there is only printed and is
            // not reported to Mint like the errors around it.
            try {
                AppRater.promptIfDue(getActivity(), true, R.drawable.ic_stat_icon, R.string.rate_digikab_title, R.string.rate_digikab_body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    /**
     * ******************* End Trip Recording Functions ****************************
     */
    private void updateGpsStatus(Boolean satFix) {
        // Reports a status without readiness: true shows the waiting-for-fix state and false shows
        // the location-off state.
        updateGpsFix(satFix, false);
    }

    private void updateGpsFix(Boolean satFix, boolean readyToHire) {
        // Skipped while detached, since every step needs the activity's views.
        if (getActivity() != null) {
            Calendar calendar = Calendar.getInstance();
            // The date line is refreshed on every status update, with the 12-hour time on a second
            // line.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy\nh:mm a");
            dateText.setText(sdf.format(calendar.getTime()));
            ImageView gpsIndicator = (ImageView) getActivity().findViewById(R.id.gpsIndicator);
            if (satFix) {
                // A ready fix stops the blinking indicator and hides the status text. The address
                // switcher is shown only while a network is connected, since addresses need it.
                if (readyToHire) {
                    gpsIndicator.clearAnimation();
                    gpsIndicator.setImageResource(R.drawable.ic_device_access_location_found);
                    gpsStatusText.setVisibility(View.GONE);
                    if (AppUtils.isNetworkConnected(getActivity().getBaseContext())) {
                        addressViewSwitcher.setVisibility(View.VISIBLE);
                    }
                    if (!startTripButton.isEnabled()) {
                        startTripButton.setEnabled(true);
                    }
                    // A ready fix moves mode_preparing to mode_for_hire and calls
                    // ServiceApi.setStatus(1); every other mode is left unchanged.
                    if (gpsService != null && gpsService.mode.equals("mode_preparing")) {
                        gpsService.mode = "mode_for_hire";
                        ServiceApi.setStatus(1);
                    }
                } else {
                    // While waiting for a fix, the button is disabled only outside a trip, so a
                    // trip in progress keeps its stop, resume or settle control.
                    if (gpsService != null && (gpsService.mode.equals("mode_preparing") || gpsService.mode.equals("mode_for_hire"))) {
                        startTripButton.setEnabled(false);
                    }
                    gpsStatusText.setVisibility(View.VISIBLE);
                    addressViewSwitcher.setVisibility(View.GONE);
                    gpsStatusText.setText(R.string.waiting_for_gps_fix);
                    gpsIndicator.setImageResource(R.drawable.ic_device_access_location_searching);
                    if (fadeAnimation != null) {
                        gpsIndicator.clearAnimation();
                        gpsIndicator.startAnimation(fadeAnimation);
                    }
                }
                // Any fix, ready or not, closes the GPS check dialog.
                if (progressDialog != null && !getActivity().isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                gpsIndicator.setImageResource(R.drawable.ic_device_access_location_off);
                gpsStatusText.setVisibility(View.VISIBLE);
                addressViewSwitcher.setVisibility(View.GONE);
                gpsStatusText.setText(R.string.waiting_for_gps_fix);
                if (gpsService != null && (gpsService.mode.equals("mode_preparing") || gpsService.mode.equals("mode_for_hire"))) {
                    startTripButton.setEnabled(false);
                }
                // With no fix, the dialog opens and active tracking is requested only when no
                // dialog is showing, so repeated no-fix reports neither stack dialogs nor repeat
                // the request. The dialog can be cancelled.
                if (!getActivity().isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
                    progressDialog = ProgressDialog.show(getActivity(), "", "Checking GPS status...", true, true);
                    gpsService.startActiveTracking();
                }
            }
        }
    }

    private void resetFareDisplay() {
        // Placeholder values, also applied at trip start and at settle.
        fareText.setText(R.string.fare);
        nightChargesText.setText(R.string.fare);
        distanceText.setText(R.string.distance);
        distanceUnitText.setText("--");
        durationText.setText(R.string.duration);
        freeWaitTimeText.setText("-");
        waitTimeText.setText(R.string.duration);
        waitChargesText.setText(R.string.fare);
        grandTotalText.setText(R.string.fare);
        speedText.setText("0");
        speedUnitText.setText("-/-");
    }

    @Override
    public void onStartAddress(Address address) {
        try {
            // The formatted address is shown first, then the city is checked with the fragment's
            // prompt setting.
            searchToText.setText(AppUtils.formatAddressLines(address));
            updateCityName(address, showCityChangedPrompt);
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    private void updateCityName(Address address, boolean showPrompt) {
        // A missing city name is only recorded as Mint extra data; the locality and tariffs stay
        // as they were.
        String city = AppUtils.getCityName(address);
        if (city == null) {
            Mint.addExtraData("city", "cityName is null");
        } else {
            // The names are compared in lowercase under Locale.US, so "Springfield" and
            // "SPRINGFIELD" count as the same city and cause no reload or prompt.
            if (currentLocality == null || !city.toLowerCase(Locale.US).equals(currentLocality.toLowerCase(Locale.US))) {
                currentLocality = city;
                // Tariffs are reloaded when selection is enabled, or when no list is loaded yet.
                if (AppSettings.tariffSelectionEnabled || serviceProviders == null || serviceProviders.size() == 0) {
                    loadTariffs(city);
                }
                BaseTariff currentTariff = getCurrentTariff();
                if (currentTariff != null) {
                    String serviceProviderId = currentTariff.getId();
                    // While the flat-rate tariff is active, a city change does not prompt, since
                    // that tariff does not depend on the city.
                    if (serviceProviderId != null && serviceProviderId.equals("system_flat_rate_tariff")) {
                        return;
                    }
                }
                // The prompt needs both the caller's flag and the global setting; onEndAddress
                // always passes false.
                if (showPrompt && AppSettings.serviceChangePrompt) {
                    DialogHelper.showAlertWithCallback(R.string.city_changed, getActivity(), city, new CityChangedPromptListener(this));
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    final void restoreSession() {
        try {
            // Rebuilds the button for a trip that is already running in the service; it is enabled
            // and selected whatever the mode.
            startTripButton.setEnabled(true);
            startTripButton.setSelected(true);
            // Both hired and paused restart the chronometer from the stored start time, so it
            // shows the total time since the trip began. In mode_stopped the timer is not started.
            if (gpsService.mode.equals("mode_hired")) {
                startTripIcon.setImageResource(R.drawable.ic_stop);
                chronometer.setBase(gpsService.getTripStartTime());
                chronometer.start();
            } else if (gpsService.mode.equals("mode_paused")) {
                startTripIcon.setImageResource(R.drawable.ic_resume);
                chronometer.setBase(gpsService.getTripStartTime());
                chronometer.start();
            } else if (gpsService.mode.equals("mode_stopped")) {
                startTripIcon.setImageResource(R.drawable.ic_settle);
            }
            // A provider name saved for later is reselected in the spinner.
            if (AppSettings.pendingServiceProvider != null) {
                selectServiceByName(AppSettings.pendingServiceProvider);
            }
            ServiceApi.setStatus(2);
            // The fields are redrawn at once from the service's current values, so they are not
            // left blank until the next update.
            onFareUpdated(gpsService.getDistanceLabel(), gpsService.getFare(), gpsService.getWaitSeconds(), gpsService.getWaitFare(), gpsService.getSurcharge(), gpsService.getDisplaySpeed());
            if (this.tripStatusListener != null) {
                this.tripStatusListener.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // These four entries are read back in onViewStateRestored.
            outState.putString("currentLocality", this.currentLocality);
            outState.putBoolean("showCityChangedPrompt", this.showCityChangedPrompt);
            if (durationText != null) {
                outState.putCharSequence("durationText", durationText.getText());
            }
            if (searchFromText != null) {
                outState.putCharSequence("searchFromText", searchFromText.getText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // initViews has already run in onActivityCreated, so the text views are bound. Restoring
        // currentLocality means updateCityName does not prompt again for the same city after
        // recreation.
        if (savedInstanceState != null) {
            this.currentLocality = savedInstanceState.getString("currentLocality");
            this.showCityChangedPrompt = savedInstanceState.getBoolean("showCityChangedPrompt");
            durationText.setText(savedInstanceState.getCharSequence("durationText"));
            searchFromText.setText(savedInstanceState.getCharSequence("searchFromText"));
        }
    }

    @Override
    public void onFareUpdated(final String distanceLabel, final double distanceFare, final long waitSeconds, final double waitFare, final double surcharge, final double speed) {
        // Nothing is drawn until a tariff is set, because its units and free wait time are needed.
        BaseTariff serviceProvider = getCurrentTariff();
        if (serviceProvider != null) {
            speedText.setText(String.format("%.0f", speed));
            // -1 marks that there is no speed unit yet; any other value goes to setText(int), so
            // it must be a string resource id.
            int speedUnit = gpsService.getSpeedLabel();
            if (speedUnit == -1) {
                speedUnitText.setText("-/-");
            } else {
                speedUnitText.setText(speedUnit);
            }
            // A null or empty label shows the distance placeholder.
            if (distanceLabel == null || distanceLabel.equals("")) {
                distanceText.setText(getString(R.string.distance));
            } else {
                distanceText.setText(distanceLabel);
            }
            distanceUnitText.setText(getCurrentTariff().getDistanceUnit().toUpperCase(Locale.US));
            fareUnitText.setText(Html.fromHtml(getCurrentTariff().getFareUnit()).toString());
            fareText.setText(String.valueOf(distanceFare));
            nightChargesText.setText(String.valueOf(surcharge));
            freeWaitTimeText.setText(String.valueOf(getCurrentTariff().getFreeWaitMinutes()) + " mins");
            waitTimeText.setText(formatDuration(waitSeconds));
            waitChargesUnitText.setText(getCurrentTariff().getFareUnit());
            waitChargesText.setText(String.valueOf(waitFare));
            // For example, a fare of 120.5 with wait fare 10.0, surcharge 15.0 and extras of 20
            // gives 165.5, shown as "165.50". The separate parts are shown unrounded through
            // String.valueOf.
            double grandTotal = distanceFare + waitFare + surcharge + AppSettings.getFloat("extras");
            grandTotalUnitText.setText(getCurrentTariff().getFareUnit());
            grandTotalText.setText(String.format("%.2f", grandTotal));
            nightChargesUnitText.setText(getCurrentTariff().getFareUnit());
        }
    }

    private String formatDuration(long totalSecs) {
        // For example, 3725 seconds gives 1 hour (3725/3600), 2 minutes (3725/60 is 62, and 62 %
        // 60 is 2) and 5 seconds (3725 % 60), shown as "1h 2m 5s".
        int hours = (int) (totalSecs / 3600);
        int minutes = (int) (totalSecs / 60) % 60;
        int seconds = (int) totalSecs % 60;

        return String.format("%dh %dm %ds", hours, minutes, seconds);
    }


    @Override
    public void onStatusChanged(int status) {
        // OUT_OF_SERVICE means no fix. TEMPORARILY_UNAVAILABLE and AVAILABLE both count as a fix
        // that is not yet ready to hire. Status 3 is handled as ready, and any other value is
        // ignored.
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                this.updateGpsStatus(false);
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                this.updateGpsStatus(true);
                break;
            case LocationProvider.AVAILABLE:
                this.updateGpsStatus(true);
                break;
            case 3:
                // location fix is ready
                this.updateGpsFix(true, true);

                break;
        }
    }

    @Override
    public void onServiceStarted() {
        // start Checking battery status
        BatteryStatusMonitor.getInstance().startWithCurrentStatus(getActivity().getBaseContext(), this);
    }

    @Override
    public void setNetworkStatusOnUi(boolean isNetworkConnected) {
        // Being connected always hides the banner; being offline shows it only when GPS is
        // enabled. The GPS check can also show the one-time alert and hide the address switcher.
        if (isNetworkConnected) {
            networkStatusText.setVisibility(View.GONE);
        } else if (isGpsEnabled()) {
            networkStatusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get the current tariff.
     * @return current tariff
     */
    final BaseTariff getCurrentTariff() {
        // Returns null when there is no service or when the tariff lookup throws; the error is
        // reported to Mint.
        try {
            if (gpsService != null) {
                return gpsService.getTariff();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }

        return null;
    }

    void selectTariff(BaseTariff serviceProvider) {
        try {
            // Nothing happens when either is null; otherwise the service takes the tariff and its
            // name is saved as the chosen provider.
            if (gpsService != null && serviceProvider != null) {
                gpsService.setTariff(serviceProvider);
                AppSettings.setServiceProvider(serviceProvider.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    void loadTariffs(String cityName) {
        try {
            // A null result from the query becomes an empty list, so the flat-rate entry can still
            // be added.
            ArrayList<BaseTariff> providers = TariffQueries.getTariffsForCity(cityName);
            if (providers == null) {
                providers = new ArrayList<>();
            }
            Double flatRateVal = AppSettings.getFloat("flat_rate").doubleValue();
            // The flat-rate tariff is always appended last, so after a successful load the list
            // has at least one entry and ends with it.
            providers.add(TariffQueries.createFlatRateTariff(flatRateVal, cityName));
            serviceProviders = providers;
            // The spinner is rebuilt from the new list right away so its positions match it.
            populateServiceSpinner();
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    private Boolean promptServiceSelection() {
        // Opens the list with shouldStart true, so a choice starts the trip; the return value is
        // always false.
        this.showServiceProviderList(true);
        return false;
    }

    public void onServiceBound() {
        try {
            // When the saved city or provider is missing, the service is bound again and no
            // tariffs are loaded on this pass.
            if (AppSettings.getCity() == null || AppSettings.getServiceProvider() == null) {
                Log.wtf(logTag, "cityName or serviceProviderName can't be null.");
                bindTripService();
            } else {
                // The saved city is replaced by the one from the last known address, but only when
                // that address yields a non-blank name.
                final Address endAddress = AppSettings.lastAddress;
                if (endAddress != null) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        String city = AppUtils.getCityName(endAddress);
                        if (city != null && city.trim().length() > 0) {
                            AppSettings.setCity(city);
                        }
                    }
                }
                if (AppSettings.getCity() != null) {
                    loadTariffs(AppSettings.getCity());
                }
                // The last provider is restored in both the service and the spinner; without one,
                // the selection list opens with no auto-start.
                BaseTariff lastProvider = AppSettings.getProviderInfo();
                if (lastProvider != null) {
                    this.selectTariff(lastProvider);
                    this.selectServiceByName(lastProvider.getName());
                } else {
                    this.onSelectServiceClick();
                }
                if (gpsService != null && getCurrentTariff() != null) {
                    // Refreshes the indicator as having a fix, with readiness taken from the
                    // service.
                    this.updateGpsFix(true, gpsService.isLocationReady());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    @Override
    public void onEndAddress(Address endAddress) {
        try {
            // The switcher is shown whenever an end address arrives, and the city is checked
            // without any prompt.
            addressViewSwitcher.setVisibility(View.VISIBLE);
            searchFromText.setText(AppUtils.formatAddressLines(endAddress));
            updateCityName(endAddress, false);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    private void bindTripService() {
        // The flag is set before binding so a later onResume in the same start does not bind a
        // second time.
        serviceBound = true;
        // The service is started as well as bound, so, as Android does for a started service, it
        // keeps running after onStop unbinds.
        startGpsService();
        if (isAdded() && getActivity() != null) {
            // BIND_AUTO_CREATE creates the service if it is not running.
            getActivity().bindService(new Intent(getActivity(), GPSService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            // The chronometer is found here, not in initViews, so the trip-timer methods work only
            // after a bind has run.
            chronometer = (Chronometer) getActivity().findViewById(R.id.chronometer);
            chronometer.setOnChronometerTickListener(new ChronometerTickListener(this));
        }
    }

    private void startGpsService() {
        Intent intent = new Intent(getActivity(), GPSService.class);
        intent.putExtra("restartGPSServiceActive", true);
        getActivity().startService(intent);
    }

    void updateTripTimer(Chronometer serviceDurationTimer) {
        // For example, a chronometer text of "05:07" gives 0h 5m 7s, and "1:02:03" gives 1h 2m 3s.
        String[] durationStr = serviceDurationTimer.getText().toString().split(":");
        int hr = 0;
        int min = 0;
        int sec = 0;
        // Any other number of parts leaves all three values at zero.
        if (durationStr.length == 2) {
            // A non-numeric part makes parseInt throw, and nothing in this method catches it.
            min = Integer.parseInt(durationStr[0]);
            sec = Integer.parseInt(durationStr[1]);
        } else if (durationStr.length == 3) {
            hr = Integer.parseInt(durationStr[0]);
            min = Integer.parseInt(durationStr[1]);
            sec = Integer.parseInt(durationStr[2]);
        }
        durationText.setText(String.format("%dh %dm %ds", hr, min, sec));
    }

    void onSelectServiceClick() {
        // Opens the selection list without starting a trip afterwards.
        showServiceProviderList(false);
    }

    /**
     * ******************* Expandable List Functions ******************************
     */
    void showServiceProviderList(boolean shouldStart) {
        try {
            if (getActivity() != null) {
                Mint.leaveBreadcrumb(logTag + "-showServiceProviderList");
                // When no catalog can be built, nothing is shown.
                ServiceCatalog cityCatalog = Application.buildCityTree(getActivity());
                if (cityCatalog != null) {
                    if (AppSettings.tariffSelectionEnabled) {
                        if (serviceProviders != null && serviceProviders.size() > 0) {
                            // A single entry is applied without a dialog. When the list came from
                            // loadTariffs, that entry is the flat-rate tariff alone.
                            if (serviceProviders.size() == 1) {
                                applyTariff(shouldStart, serviceProviders.get(0));
                            } else {
                                ArrayList<String> providerNames = new ArrayList<>();
                                for (int i = 0; i < serviceProviders.size(); i++) {
                                    providerNames.add(serviceProviders.get(i).getName());
                                }
                                String[] serviceProviderArr = providerNames.toArray(new String[0]);
                                // The names follow the list order, so a chosen index maps straight
                                // back to serviceProviders; the listener carries shouldStart.
                                Application.showChoiceDialog(getActivity(), serviceProviderArr, R.string.select_service, new ServiceProviderDialogListener(this, shouldStart));
                            }
                        } else {
                            List<List<Map<String, String>>> cities = cityCatalog.providersByCity;
                            // An empty catalog means no tariff exists yet, so the user only gets a
                            // hint.
                            if (cities.size() == 0) {
                                Toast.makeText(getActivity(), "Please add a Tariff to start calculating fare", Toast.LENGTH_SHORT).show();
                            } else {
                                // One city with one provider needs no dialog and is selected
                                // directly.
                                if (cities.size() == 1 && cities.get(0).size() == 1) {
                                    // only choice available
                                    selectTariffFromCity(cities.get(0).get(0), shouldStart);
                                } else {
                                    Application.showExpandableCityDialog(getActivity(), R.string.select_service, R.layout.services_expandable_list_popup, cityCatalog, true, new ExpandableServiceProviderListener(this, shouldStart));
                                }
                            }
                        }
                    } else {
                        // With selection disabled, the first provider of the first city is used;
                        // an empty catalog restarts to the welcome flow.
                        List<List<Map<String, String>>> cities = cityCatalog.providersByCity;
                        if (cities.size() > 0) {
                            selectTariffFromCity(cities.get(0).get(0), shouldStart);
                        } else {
                            Application.restartToWelcome(getActivity());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    private void populateServiceSpinner() {
        // Remembers the current choice, falling back to the saved provider name, so it can be
        // reselected after the adapter is replaced.
        Object currentProvider = serviceSpinner.getSelectedItem();
        if (currentProvider == null) {
            currentProvider = AppSettings.getServiceProvider();
        }
        ArrayList<String> providerNames = new ArrayList<>();
        for (int i = 0; i < serviceProviders.size(); i++) {
            providerNames.add(serviceProviders.get(i).getName());
        }

        StringListAdapter spinnerProviderAdapter = new StringListAdapter(getActivity(), R.layout.my_spinner_style, providerNames);
        spinnerProviderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The listener is removed so the adapter swap does not reach onServiceItemSelected. The
        // reselection is posted to run after the spinner has taken the new adapter.
        serviceSpinner.setOnItemSelectedListener(null);
        serviceSpinner.setAdapter(spinnerProviderAdapter);
        serviceSpinner.post(new ProviderLookupRunnable(this, currentProvider));
    }

    void selectServiceByName(String name) {
        if (name != null) {
            StringListAdapter sa = (StringListAdapter) serviceSpinner.getAdapter();
            if (sa != null) {
                // The lookup is by the exact name string, so it must match a tariff name in the
                // list. The selection is applied without animation.
                int index = sa.getPosition(name);
                serviceSpinner.setSelection(index, false); // select provider
            }
        }
    }

    void selectTariffFromCity(Map<String, String> row, boolean shouldStart) {
        try {
            // Reads the row's "service_provider" and "_id" entries. A missing or non-numeric id
            // makes parseInt throw, and that is caught and logged below.
            String serviceProviderName = row.get("service_provider");
            String cityId = row.get("_id");
            int cityId_value = Integer.parseInt(cityId);
            Mint.addExtraData("serviceProviderName", serviceProviderName);
            Mint.addExtraData("cityId", cityId);
            BaseTariff serviceProvider = TariffQueries.findTariff(serviceProviderName, cityId_value);
            if (serviceProvider != null) {
                applyTariff(shouldStart, serviceProvider);
            } else {
                // The error dialog needs the fragment to be added, but the exception is logged to
                // Mint in either case.
                if (isAdded()) {
                    DialogHelper.showText("Error accessing Tariffs for city " + cityId_value + "\nPlease check your tariffs and try again.", getActivity());
                }
                Mint.logException(new NullPointerException("serviceProvider is NULL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mint.logException(e);
        }
    }

    void applyTariff(boolean shouldStart, BaseTariff serviceProvider) {
        // The tariff is given to the service and saved, and the spinner is moved to match it.
        selectTariff(serviceProvider);
        selectServiceByName(serviceProvider.getName());
        // start trip in case of forceful start
        if (gpsService != null && gpsService.mode.equals("mode_for_hire") && shouldStart) {
            onTripStarted();
        }
    }

    private boolean pendingUiRefresh = false;

    public void onAuthenticate(boolean authenticated) {
        // Ignored while detached; otherwise the work is posted to the activity's UI thread, so it
        // runs there whatever thread calls this.
        if (isAdded()) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new AuthenticationRunnable(this, authenticated, activity));
            }
        }
    }

    // Call Login Activity
    final void navigateToLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK makes login the root of a fresh task and removes the
        // existing activities; finish() is still attempted, and errors are only printed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ******************* Event Listener Functions ******************************
     */
    @Override
    public void onBatteryChanged(int batteryLevel, boolean charging, String event) {
        // A low-battery event takes priority over charging; otherwise the icon follows the level.
        if (event.equals(Intent.ACTION_BATTERY_LOW)) {
            batteryStatusIcon.setImageResource(R.drawable.ic_icon_battery_low);
        } else if (charging) {
            batteryStatusIcon.setImageResource(R.drawable.ic_icon_battery_charging);
        } else {
            this.updateBatteryIcon(batteryLevel);
        }
    }

    /**
     * ****************** Listener Implementation Functions ***************************
     */
    private void updateBatteryIcon(int batteryLevel) {
        // Every level falls in exactly one band: 90 and above is full, 16 to 89 is half, 6 to 15
        // is low, and 5 or below is empty. For example, 50 shows half and 10 shows low.
        if (batteryLevel >= 90) {
            batteryStatusIcon.setImageResource(R.drawable.ic_icon_battery_full);
        } else if (batteryLevel > 15 && batteryLevel < 90) {
            batteryStatusIcon.setImageResource(R.drawable.ic_icon_battery_half);
        } else if (batteryLevel > 5 && batteryLevel <= 15) {
            batteryStatusIcon.setImageResource(R.drawable.ic_icon_battery_low);
        } else if (batteryLevel <= 5) {
            batteryStatusIcon.setImageResource(R.drawable.ic_icon_battery_empty);
        }
    }

    void onAddressSwitcherClick(View v) {
        // With the two children, showPrevious switches between the start and end address.
        addressViewSwitcher.showPrevious();
        // reset timer
        if (gpsService.mode.equals("mode_hired")) {
            // Removing the pending revert before reposting restarts the 5-second countdown on
            // every tap during a hired trip.
            handler.removeCallbacks(autoRevertRunnable);
            handler.postDelayed(autoRevertRunnable, 5000);
        }
    }

    void onBrightnessToggle(View v) {
        // A new controller is made on each tap; checked dims the screen and unchecked restores
        // full brightness.
        ScreenBrightnessController brightnessController = new ScreenBrightnessController(getActivity());
        ToggleButton toggleButton = (ToggleButton) v;
        if (toggleButton.isChecked()) {
            brightnessController.setDimBrightness();
        } else {
            brightnessController.setFullBrightness();
        }
    }

    public void showInputPopup(String text, String title, final ResultCallback listener) {
        Mint.leaveBreadcrumb(logTag + "-showInputPopup");
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.extras_popup);
        dialog.setTitle(title);
        final TextView inputText = (TextView) dialog.findViewById(R.id.extrasPopupText);
        // The popup starts with the current value, for example the stored flat rate when called
        // from onServiceItemSelected.
        inputText.setText(text);
        inputText.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2)});
        Button okBtn = (Button) dialog.findViewById(R.id.extrasPopupOkBtn);
        // Both buttons get the dialog and the result callback; the OK listener also gets the input
        // field to read the entered value.
        okBtn.setOnClickListener(new InputPopupOkListener(this, inputText, listener, dialog));
        Button cancelBtn = (Button) dialog.findViewById(R.id.extrasPopupCancelBtn);
        cancelBtn.setOnClickListener(new InputPopupCancelListener(this, listener, dialog));
        dialog.show();
    }
}
