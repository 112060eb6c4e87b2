/*
 * Screen where the user enters a start and an end address and asks for fare results. Views are
 * bound once in onActivityCreated. Each onResume picks a location provider, stores the last known
 * fix in AppSettings.lastLocation, starts reverse geocoding it, and registers a listener for
 * updates that onPause removes. startSearch validates both fields, then hands one field to
 * AddressSearch, whose result comes back through onSearchSelected; that method may chain the
 * end-field lookup before placing a FareResultsFragment in the child container. Chosen addresses
 * are passed on through static AppSettings fields (startAddress, endAddress, lastAddress) rather
 * than through fragment arguments.
 */
package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.DialogHelper;
import com.brabebex.digikab.meter.android.listeners.SearchSelectionCallback;
import com.brabebex.digikab.meter.android.components.GeocodeAutoCompleteTextView;
import com.brabebex.digikab.meter.android.location.AddressSearch;
import com.brabebex.digikab.meter.android.location.AddressLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements SearchSelectionCallback so that each AddressSearch started here reports its chosen
 * address back to onSearchSelected.
 */
public class CheckTariffsFragment extends Fragment implements SearchSelectionCallback {
    public static final String TAG = CheckTariffsFragment.class.getSimpleName();

    TextView currentLocationText;
    GeocodeAutoCompleteTextView fromText;
    GeocodeAutoCompleteTextView toText;
    ProgressBar fromProgressBar;
    ProgressBar toProgressBar;

    LocationManager locationManager;
    private String providerName;
    LocationListener locationListener;    // receives location updates
    /**
     * Each entry maps one blank input field to its label. The list is cleared at the start of
     * every validateFields call, and only the label is read back when the alert text is built.
     */
    final ArrayList<Map<View, String>> pendingErrors = new ArrayList<Map<View, String>>();

    /**
     * Limits the "location source required" dialog to once per fragment instance, although
     * pickLocationProvider runs on every resume.
     */
    private Boolean alertShown = false;

    // Is there any location provider available
    boolean locationAvailable = false;
    /**
     * Set only at the end of setupViews, so setCurrentLocationAddress does no reverse geocoding
     * before the views exist.
     */
    private boolean initialized = false;

    private OnCheckFaresFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.check_tariffs_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupViews(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a provider enabled while the screen was in the background is
        // picked up. It also fetches locationManager again after onStop cleared it.
        pickLocationProvider();

        if (locationAvailable) {
            registerLocationListeners();
        }
    }

    @Override
    public void onPause() {
        // The listener exists only once registerLocationListeners has run; if no provider was ever
        // available it is still null and there is nothing to remove.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        // pickLocationProvider assigns the manager again on the next onResume. reconnectLocation
        // checks for null, so calls to it between onStop and that resume do nothing.
        locationManager = null;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupViews(Bundle savedInstanceState) {
        currentLocationText = (TextView) getActivity().findViewById(R.id.currentLocationText);
        fromText = (GeocodeAutoCompleteTextView) getActivity().findViewById(R.id.fromText);
        fromProgressBar = (ProgressBar) getActivity().findViewById(R.id.fromProgressBar);
        fromText.setOnAutoCompleteListener(new CheckTariffsVisibilityListener(this));
        fromText.addTextChangedListener(new FromTextWatcher(this));
        ImageButton fromListBtn = (ImageButton) getActivity().findViewById(R.id.fromListBtn);
        fromListBtn.setOnClickListener(new LocationFieldClickListener(this));
        LinearLayout toContainer = (LinearLayout) getActivity().findViewById(R.id.toContainer);
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // The destination row comes from a separate layout that is added to toContainer at
        // runtime, so toText, toProgressBar and the list button are looked up in that inflated
        // view, not in the activity.
        View view = inflater.inflate(R.layout.adddestinationview, null);
        if (view != null) {
            toText = (GeocodeAutoCompleteTextView) view.findViewById(R.id.toText);
            toProgressBar = (ProgressBar) view.findViewById(R.id.toProgressBar);
            toText.setOnAutoCompleteListener(new LocationIndicatorController(this));
            toText.addTextChangedListener(new ToTextWatcher(this));
        }
        ImageButton btnSearchOptions = (ImageButton) view.findViewById(R.id.toListBtn);
        btnSearchOptions.setOnClickListener(new SearchOptionsClickListener(this));
        toContainer.addView(view);
        Button goBtn = (Button) getActivity().findViewById(R.id.goBtn);
        goBtn.setOnClickListener(new CheckTariffsClickListener(this));
        initialized = true;
    }

    private void pickLocationProvider() {
        // Get the location manager
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Fine accuracy is tried first; the coarse criteria are used only as a fallback when GPS
        // is chosen but reports no satellites.
        Criteria fineCriteria = new Criteria();
        fineCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        Criteria coarseCriteria = new Criteria();
        coarseCriteria.setAccuracy(Criteria.ACCURACY_COARSE);

        // define provider name based on criteria
        providerName = locationManager.getBestProvider(fineCriteria, true);

        // Counts the satellites in the current GPS status. Example: GPS is picked but the
        // satellite list is empty, so num stays 0 and the best enabled coarse provider is used
        // instead, which may itself be null.
        int num = 0;
        if (providerName != null) {
            if (providerName.equals(LocationManager.GPS_PROVIDER)) {
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                Iterator<GpsSatellite> sat = satellites.iterator();
                while (sat.hasNext()) {
                    GpsSatellite satellite = sat.next();
                    Log.v("MainActivity", "LocationActivity - onGpsStatusChange: Satellites: " + satellite.getSnr());
                    num++;
                }
                if (num == 0) {
                    providerName = locationManager.getBestProvider(coarseCriteria, true);
                }
            }
            // Checked again because the coarse fallback returns null when no other enabled
            // provider matches.
            if (providerName != null) {
                // The last known location may be null; setCurrentLocationAddress checks for that.
                AppSettings.lastLocation = locationManager.getLastKnownLocation(providerName);
                setCurrentLocationAddress();
            }
            // onResume and reconnectLocation read this flag to decide whether updates are
            // requested.
            locationAvailable = providerName != null;
        }
        else {
            locationAvailable = false;

            TextView currentLocationText = (TextView) getActivity().findViewById(R.id.currentLocationText);
            currentLocationText.setText(R.string.location_source_required);

            if(!alertShown)
            {
                alertShown = true;
                DialogHelper.showAlert(R.string.location_source_required, getActivity(), null);
            }
        }

    }

    private void registerLocationListeners() {
        // The listener is created once and reused across pause and resume cycles, so removeUpdates
        // always receives the same object that was registered.
        if (locationListener == null)
            createLocationListener();

        Log.d(TAG, "registerLocationListeners() called");

        // A minimum time of 0 and a minimum distance of 0 ask for every update the provider
        // produces. providerName is the one chosen by the latest pickLocationProvider call.
        locationManager.requestLocationUpdates(providerName, 0, 0, locationListener);
    }

    private void createLocationListener() {
        // create a new location listener
        locationListener = new CheckTariffsLocationListener(this);
    }

    /**
     * Non-private. The reverse-geocoded address is not returned; it goes to
     * CurrentLocationCallback. getActivity() is null once the fragment is detached, so late calls
     * do nothing.
     */
    final void setCurrentLocationAddress() {
        Log.d(TAG, "setCurrentLocationAddress() called");
        Log.d(TAG, "initialized: " + initialized + ", DataBundle.currentLocation: " + AppSettings.lastLocation);

        if (initialized && AppSettings.lastLocation != null && getActivity() != null ) {
            AddressLookup.reverseGeocode(AppSettings.lastLocation, getActivity().getBaseContext(), new CurrentLocationCallback(this));
        }
    }

    /**
     * Returns true when both fields hold non-whitespace text. Otherwise it shows one alert that
     * lists each blank field's label, start field first, and returns false.
     */
    private Boolean validateFields()
    {
        pendingErrors.clear();
        if(fromText.getText().toString().trim().equals(""))
        {
            addError(fromText, "From Address");
        }
        if(toText.getText().toString().trim().equals(""))
        {
            addError(toText, "To Address");
        }

        if(pendingErrors.size()==0)
        {
            return true;
        }

        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setTitle("Alert!");
        String errMsg = "The following cannot be blank:\n\n";
        for(int i=0;i < pendingErrors.size();i++)
        {
            Map<View, String> pendingError = pendingErrors.get(i);
            // Each map holds exactly one entry, so its first value is the label. Example: with
            // both fields blank the message ends with "From Address" and "To Address", each on its
            // own line.
            errMsg += pendingError.values().toArray()[0]+"\n";
        }
        alert.setMessage(errMsg);
        alert.setButton(AlertDialog.BUTTON_POSITIVE,"Ok",new FocusClickListener(this));
        alert.show();
        return false;
    }

    private void addError(View v, String errMsg)
    {
        Map<View, String> pendingError =  new HashMap<View, String>();
        pendingError.put(v, errMsg);
        pendingErrors.add(pendingError);
    }

    final void startSearch() {
        boolean validFields = validateFields();
        if(!validFields) {
            return;
        }
        fromText.clearFocus();
        toText.clearFocus();
        // A start field showing the default current-location text is not looked up; the search
        // goes to the end field instead, with AppSettings.lastAddress passed to AddressSearch. If
        // both fields show that default text, a "location not found" toast appears and no search
        // starts.
        if (fromText.getText().toString().equals(getString(R.string.default_current_location_text)) ||
                fromText.getText().toString().trim().equals("")) {
            if (toText.getText().toString().equals(getString(R.string.default_current_location_text)) ||
                toText.getText().toString().trim().equals("")) {
                Toast.makeText(getActivity(), R.string.location_not_found, Toast.LENGTH_LONG).show();
            } else {
                new AddressSearch(toText, getActivity(), AppSettings.lastAddress, this, "for the end point").lookupAddress();
            }
        } else {
            // Otherwise the start field is resolved first, and onSearchSelected decides what
            // happens to the end field.
            new AddressSearch(fromText, getActivity(), null, this, "for the starting point").lookupAddress();
        }
    }

    private void showFareResults() {
        // Passes false, so no back-stack entry is added for the results.
        replaceFragment(R.id.fare_results_fragment_container, false);
    }

    private void replaceFragment(int containerViewId, boolean addToBackStack) {
        Fragment fragment = new FareResultsFragment();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(containerViewId, fragment, FareResultsFragment.TAG);
        // A back-stack entry is added only when requested and only if no FareResultsFragment is
        // already attached, so repeated searches do not pile up entries.
        if (fm.findFragmentByTag(FareResultsFragment.TAG) == null && addToBackStack)
            ft.addToBackStack(FareResultsFragment.TAG);
        ft.commit();
    }

    @Override
    public void onSearchSelected(AddressSearch search) {
        if (search.getInputField() == fromText) {
            AppSettings.startAddress = search.selectedAddress;
            if (toText.getText().toString().equals(getString(R.string.default_current_location_text))) {
                AppSettings.endAddress = AppSettings.lastAddress;
            } else if (!toText.getText().toString().trim().equals("")) {
                new AddressSearch(toText, getActivity(), search.selectedAddress, this, "for the end point").lookupAddress();
                return;
            }
        } else if (search.getInputField() == toText) {
            AppSettings.endAddress = search.selectedAddress;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(toText.getWindowToken(), 0);
        showFareResults();
    }

    /**
     * The string array is loaded only to be handed to LocationItemSelectListener along with the
     * target field; Application.showItemsDialog receives the resource id itself.
     */
    final void showChoiceDialog(int arrayId, int titleId, EditText textField) {
        String[] listOptions = getResources().getStringArray(arrayId);

        Application.showItemsDialog(getActivity(), arrayId, titleId, new LocationItemSelectListener(this, textField, listOptions));
    }

    /**
     * After onStop has cleared locationManager this does nothing. Otherwise it removes the current
     * listener and, if a provider was available, registers again with the provider from the last
     * pickLocationProvider run.
     */
    final void reconnectLocation() {
        Log.d(TAG, "reconnect() called");
        if (locationManager != null) {
            Log.d(TAG, "reconnect() listenerFine=" + locationListener
                    + ", locationAvailable=" + locationAvailable);
            if (locationListener != null)
                locationManager.removeUpdates(locationListener);
            if (locationAvailable)
                registerLocationListeners();

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement OnCheckFaresFragmentListener; otherwise the cast exception is
            // rethrown with the activity named.
            listener = (OnCheckFaresFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCheckFaresFragmentListener");
        }
    }

}
