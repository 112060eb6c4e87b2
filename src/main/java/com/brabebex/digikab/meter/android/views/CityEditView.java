/*
 * Runs a screen for adding, copying or editing a service's city and fare record. onCreate fills
 * the form from the launching intent's extras. Their requestType is a string resource id that both
 * titles the screen and decides, on save, whether insertCityAndFare or updateCityAndFare runs on
 * the database from AppSettings. The unit and night-time buttons open managed dialogs by numeric
 * id through onCreateDialog, and phone numbers live as inflated rows that are joined with '|' on
 * save. Saving first runs validateInput, which lists bad fields in an alert and fills two optional
 * fields with zero, then copies the form into a Bundle and finishes with RESULT_OK.
 */
package com.brabebex.digikab.meter.android.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.DialogHelper;
import com.brabebex.digikab.meter.android.BaseActivity;
import com.brabebex.digikab.meter.android.CheckTariffsActivity;
import com.brabebex.digikab.meter.android.GPSMeterActivity;
import com.brabebex.digikab.meter.android.MainActivity;
import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.ProgressListener;
import com.brabebex.digikab.meter.android.components.PlacesAutoCompleteTextView;
import com.brabebex.digikab.meter.android.db.FareDatabase;
import com.brabebex.digikab.meter.android.db.TimeFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Member accounts can view the form, but both save and delete are disabled for them.
 */
public class CityEditView extends BaseActivity {

    private EditText serviceInput;
    private EditText minFareInput;
    FareDatabase serviceStore;
    ProgressBar autoCompleteProgress;
    /**
     * Filled by markInvalid during each validateInput pass and cleared at its start. Each entry is
     * a one-pair map from the offending view to the label shown in the alert, and entries keep the
     * order in which fields were checked.
     */
    final ArrayList<Map<View, String>> invalidFields = new ArrayList<Map<View, String>>(); 

    /**
     * Row ids arrive as strings in the extras and are parsed to numbers only when saving or
     * deleting. They stay null when the launcher did not send them.
     */
    private String recordId;
    private String fareId;
    /**
     * A string resource id rather than a plain code: R.string.add_service, save_as_service or
     * edit_service chooses the database call in saveService, and onCreate shows it as the mode
     * title. It stays 0 without extras, so a save then matches no branch, writes nothing and still
     * finishes with RESULT_OK.
     */
    private int requestType;

    private PlacesAutoCompleteTextView cityInput;
    private EditText keywordsInput;
    private Button distanceUnitButton;
    private Button fareUnitButton;
    private EditText minDistanceInput;
    private EditText farePerUnitInput;
    private EditText waitChargeInput;
    private EditText freeWaitTimeInput;
    Button nightChargesFromButton;
    Button nightChargesToButton;

    private EditText nightChargesPercentInput;
    private LinearLayout phoneNumbersLayout;
    /**
     * Reused across saves; each save overwrites the same keys before saveService reads the values
     * back out for the database call.
     */
    private Bundle formBundle;

    /**
     * Created once with the activity. The pickers built in onCreateDialog write the chosen time
     * back into the night-charge buttons through these listeners.
     */
    private final TimePickerDialog.OnTimeSetListener fromTimeListener = new FromTimeListener(this); 
    private final TimePickerDialog.OnTimeSetListener toTimeListener = new ToTimeListener(this); 


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_edit);
        serviceStore = AppSettings.getDatabase(this);
        Bundle extras;
        formBundle = new Bundle();

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.cityEditViewMainLayout);

        TextView modeText = (TextView) findViewById(R.id.modeText);
        cityInput = (PlacesAutoCompleteTextView) findViewById(R.id.nameText);
        // The autocomplete reports when its lookups start and finish, and these reports show and
        // hide autoCompleteProgress.
        cityInput.setOnAutoCompleteListener(new CityAutoCompleteListener(this));
        autoCompleteProgress = (ProgressBar) findViewById(R.id.autoCompleteProgressBar);

        keywordsInput = (EditText) findViewById(R.id.keywordText);
        serviceInput = (EditText) findViewById(R.id.serviceText);
        minDistanceInput = (EditText) findViewById(R.id.minDistanceText);
        minFareInput = (EditText) findViewById(R.id.minFareText);
        farePerUnitInput = (EditText) findViewById(R.id.farePerUnitText);
        waitChargeInput = (EditText) findViewById(R.id.waitChargePerUnitText);
        freeWaitTimeInput = (EditText) findViewById(R.id.freeWaitTimeText);
        distanceUnitButton = (Button) findViewById(R.id.distanceUnitBtn);
        distanceUnitButton.setOnClickListener(new DistanceUnitClickListener(this));
        fareUnitButton = (Button) findViewById(R.id.fareUnitBtn);
        fareUnitButton.setOnClickListener(new FareUnitClickListener(this));
        nightChargesFromButton = (Button) findViewById(R.id.nightChargesFromBtn);
        nightChargesFromButton.setOnClickListener(new NightFromClickListener(this));
        nightChargesToButton = (Button) findViewById(R.id.nightChargesToBtn);
        nightChargesToButton.setOnClickListener(new NightToClickListener(this));
        nightChargesPercentInput = (EditText) findViewById(R.id.nightChargesPercentText);
        ImageButton addPhoneButton = (ImageButton) findViewById(R.id.addPhoneNumberBtn);
        addPhoneButton.setOnClickListener(new AddPhoneClickListener(this));
        phoneNumbersLayout = (LinearLayout) findViewById(R.id.phoneNumbersList);

        Button saveBtn = (Button) findViewById(R.id.saveBtn);
        // Member accounts get a disabled save button and a visible warning, but the click listener
        // is still attached.
        if(AppSettings.isMemberAccount()){
        	saveBtn.setEnabled(false);
            findViewById(R.id.member_account_warning_txt).setVisibility(View.VISIBLE);
        }
        saveBtn.setOnClickListener(new SaveClickListener(this));
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new CancelClickListener(this));

        extras = getIntent().getExtras();

        if (extras != null) {
        	 
            // getInt yields 0 when the key is missing, and the other lookups yield null.
            requestType = extras.getInt("requestType");
            recordId = extras.getString("_id");
            fareId = extras.getString("fare_id");
            String city = extras.getString("city");
            String keywords = extras.getString("keywords");
            String serviceProviderText = extras.getString("service_provider");
            String distanceUnit = extras.getString("distance_unit");
            String fareUnit = extras.getString("fare_unit");
            String minDistance = extras.getString("min_distance");
            String minFare = extras.getString("min_fare");
            String fairePerUnit = extras.getString("fare_per_unit");
            String waitChargePerUnit = extras.getString("wait_charge_per_unit");
            String freeWaitTime = extras.getString("free_wait_time");
            String nightChargesStart = extras.getString("night_charges_start_time");
            String nightChargesEnd = extras.getString("night_charges_end_time");
            String nightCgargesPercent = extras.getString("night_charges_percent");
            String phoneNumbers = extras.getString("phone_numbers");

            // A negative requestType skips the title. For an add with no city given, the city held
            // in AppSettings is prefilled.
            if (requestType >= 0) {
                modeText.setText(getString(requestType));
                if (requestType == R.string.add_service && city == null) {
                    city = AppSettings.getCity();
                }
            }

            // Each field is set only when its extra exists, so the layout defaults stay otherwise;
            // validateInput later treats a unit button still reading 'None' as unset.
            if (city != null) {cityInput.setText(city);}
            if (keywords != null) {keywordsInput.setText(keywords);}
            if (serviceProviderText != null) {serviceInput.setText(serviceProviderText);}
            if (distanceUnit != null) {distanceUnitButton.setText(distanceUnit);}
            if (fareUnit != null) {fareUnitButton.setText(fareUnit);}
            if (minDistance != null) {minDistanceInput.setText(minDistance);}

            if (minFare != null) {
                minFareInput.setText(minFare);

            }

            if (fairePerUnit != null) {farePerUnitInput.setText(fairePerUnit);}
            if (waitChargePerUnit != null) {waitChargeInput.setText(waitChargePerUnit);}
            if (freeWaitTime != null) {freeWaitTimeInput.setText(freeWaitTime);}
            // Times travel in 24-hour form and are shown on the buttons in 12-hour form;
            // saveService converts them back with TimeFormat.to24Hour.
            if(nightChargesStart != null){nightChargesFromButton.setText(TimeFormat.to12Hour(nightChargesStart));}
            if(nightChargesEnd != null){nightChargesToButton.setText(TimeFormat.to12Hour(nightChargesEnd));}
            if(nightCgargesPercent != null){nightChargesPercentInput.setText(nightCgargesPercent);}
            if(phoneNumbers != null){

                // Numbers are stored as one '|'-separated string. split drops trailing empty
                // strings, so 'a|b|' gives two rows, while an empty string gives one empty row.
                String[] phoneNumberArray = phoneNumbers.split("\\|");
                int numbers = phoneNumberArray.length;
                for(int i = 0; i < numbers; i++){
                    phoneNumberArray[i] = phoneNumberArray[i].trim();
                    addPhoneNumberView(phoneNumberArray[i],false);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cityeditviewmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs before each display, so the services entry is removed every
        // time and delete is disabled again for member accounts.
        menu.removeItem(R.id.menu_services);
        if(AppSettings.isMemberAccount())
            menu.findItem(R.id.delete).setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.delete){
            // Only a record with a fare id can be deleted; without fare_id the screen just closes.
            if (fareId != null) {
                int id = Integer.parseInt(fareId);
                confirmDelete(id, -1);
                } else {
                finish();}
            }
        else if(menuItem.getItemId() == R.id.menu_gpsmeter){
            Intent intent;
            // Keeps only the size bits of screenLayout. Only LARGE goes to MainActivity; every
            // other size, XLARGE included, goes to GPSMeterActivity.
            int screenSize = getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE){
                intent = new Intent(this, MainActivity.class);}
            else{
                intent = new Intent(this, GPSMeterActivity.class);}
            // REORDER_TO_FRONT brings an existing instance of the target forward instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);}
        else if(menuItem.getItemId() == R.id.menu_calculator){
            startActivity(new Intent(this,CheckTariffsActivity.class));
        }
        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Inflates one phone row, fills it and appends it to phoneNumbersLayout. Focus is requested
     * only for rows the user adds, not for rows restored in onCreate. Inflating with a null root
     * means the row's root layout_* attributes are not applied.
     */
    private void addPhoneNumberView(String phoneNumber, boolean shouldRequestFocus){
        View phoneView = getLayoutInflater().inflate(R.layout.phonenumberview, null);
        EditText phoneNumberText = null;
        if(phoneView != null){
            phoneNumberText = (EditText) phoneView.findViewById(R.id.phoneNumber);
        }
        phoneNumberText.setText(phoneNumber);
        ImageButton removePhone = (ImageButton) phoneView.findViewById(R.id.remove);
        // Every row gets its own remove listener, which finds the row from the clicked button.
        removePhone.setOnClickListener(new RemovePhoneClickListener(this));
        phoneNumbersLayout.addView(phoneView);
        if(shouldRequestFocus){phoneNumberText.requestFocus();}
    }

    /**
     * Joins the trimmed, non-empty numbers from all rows in display order, each followed by '|'.
     * For example, rows ' 555 ', '' and '777' give '555|777|'.
     */
    private String getPhoneNumbers(){
        String trimmedPhoneNumber = null;
        String phoneNumbers = "";
        int childCount = phoneNumbersLayout.getChildCount();
        for(int i =0; i < childCount; i++){
            trimmedPhoneNumber = null;
            View phoneNumberView = phoneNumbersLayout.getChildAt(i);
            if(phoneNumberView != null){
                EditText phoneNumberET = (EditText) phoneNumberView.findViewById(R.id.phoneNumber);
                String phoneNumber = phoneNumberET.getText().toString();
                trimmedPhoneNumber = phoneNumber.trim();
            }
            // Blank rows are skipped entirely, so they add no empty entry.
            if(trimmedPhoneNumber.length() > 0){
                phoneNumbers += trimmedPhoneNumber;
                if(i < childCount){
                    phoneNumbers += "|";}}}
        return phoneNumbers;
    }

    /**
     * Shows a confirmation dialog with DeleteConfirmListener, which deletes fare rowId and closes
     * the screen when invoked.
     */
    private void confirmDelete(int rowId, int fareRowId) {
        DialogHelper.showConfirmDialog(
                R.string.delete_confirmation,
                "Delete Service",
                this,
                new DeleteConfirmListener(this, rowId));
    }

    /**
     * Does nothing when validateInput fails, leaving its alert on screen. Otherwise it reads every
     * field into formBundle, converting numbers with Double.parseDouble and times to 24-hour text,
     * then inserts or updates according to requestType and closes with RESULT_OK.
     */
    final void saveService() {
    	if (validateInput()) {
            String namePart = cityInput.getText().toString().trim();
            formBundle.putString("city", namePart);
            formBundle.putString("keywords", keywordsInput.getText().toString().trim());
            formBundle.putString("service_provider", serviceInput.getText().toString().trim());
            formBundle.putString("distance_unit", distanceUnitButton.getText().toString().trim());
            formBundle.putString("fare_unit", fareUnitButton.getText().toString().trim());
            // validateInput must run first: it rejects these fields when empty or a lone '.', both
            // of which would make Double.parseDouble throw.
            formBundle.putDouble("min_distance", Double.parseDouble(minDistanceInput.getText().toString().trim()));
            formBundle.putDouble("min_fare", Double.parseDouble(minFareInput.getText().toString().trim()));
            formBundle.putDouble("fare_per_unit", Double.parseDouble(farePerUnitInput.getText().toString().trim()));
            // validateInput has already replaced an empty or '.' wait charge and free wait time
            // with '0', so these parse to 0.0.
            formBundle.putDouble("wait_charge_per_unit", Double.parseDouble(waitChargeInput.getText().toString().trim()));
            formBundle.putDouble("free_wait_time", Double.parseDouble(freeWaitTimeInput.getText().toString().trim()));
            formBundle.putString("night_charges_start_time", TimeFormat.to24Hour(nightChargesFromButton.getText().toString().trim()));
            formBundle.putString("night_charges_end_time", TimeFormat.to24Hour(nightChargesToButton.getText().toString().trim()));
            String night_charges = nightChargesPercentInput.getText().toString().trim();
            // Night charge percent is optional, and blank is saved as 0.0.
            if(night_charges.equals("")){night_charges = "0.0";}
            formBundle.putDouble("night_charges_percent", Double.parseDouble(night_charges));
            formBundle.putString("phone_numbers", getPhoneNumbers());
            final Intent intent = new Intent();

            if (recordId != null) {
                // Ids are parsed as int and then widened to long for the Bundle.
                formBundle.putLong("_id", Integer.parseInt(recordId));}
            if (fareId != null) {
                formBundle.putLong("fare_id", Integer.parseInt(fareId));}

            intent.putExtras(formBundle);
            Bundle b = formBundle;


            // Add and save-as make the same insert, so a copied service becomes a new row; only
            // edit changes existing rows by id.
            if (this.requestType == R.string.add_service) {
                serviceStore.insertCityAndFare(
                        b.getString("city"), b.getString("keywords"), b.getString("distance_unit"),
                        b.getString("fare_unit"), b.getString("service_provider"), b.getDouble("min_distance"),
                        b.getDouble("min_fare"), b.getDouble("fare_per_unit"), b.getDouble("wait_charge_per_unit"),
                        b.getDouble("free_wait_time"), b.getString("night_charges_start_time"),b.getString("night_charges_end_time"),
                        b.getDouble("night_charges_percent"),b.getString("phone_numbers"));}
            else if (this.requestType == R.string.save_as_service) {
                serviceStore.insertCityAndFare(
                        b.getString("city"), b.getString("keywords"), b.getString("distance_unit"),
                        b.getString("fare_unit"),b.getString("service_provider"),  b.getDouble("min_distance"),
                        b.getDouble("min_fare"), b.getDouble("fare_per_unit"), b.getDouble("wait_charge_per_unit"),
                        b.getDouble("free_wait_time"), b.getString("night_charges_start_time"),b.getString("night_charges_end_time"),
                        b.getDouble("night_charges_percent"), b.getString("phone_numbers"));}
            else if (this.requestType == R.string.edit_service) {
                // If the launcher sent no _id or fare_id, these keys were never put, and getLong
                // returns 0.
                Long rowId = b.getLong("_id");
                Long fareRowId = b.getLong("fare_id");
                serviceStore.updateCityAndFare(
                        rowId, fareRowId, b.getString("city"), b.getString("keywords"), b.getString("distance_unit"),
                        b.getString("fare_unit"), b.getString("service_provider"), b.getDouble("min_distance"),
                        b.getDouble("min_fare"), b.getDouble("fare_per_unit"), b.getDouble("wait_charge_per_unit"),
                        b.getDouble("free_wait_time"), b.getString("night_charges_start_time"),b.getString("night_charges_end_time"),
                        b.getDouble("night_charges_percent"), b.getString("phone_numbers"));}
            setResult(RESULT_OK, null);
            finish();}

    }

    /**
     * Checks the form in screen order. City, service and the three required numbers are marked
     * invalid when blank or a lone '.', so ' . ' trims to '.' and fails. Unit buttons fail while
     * they still read 'None'. Wait charge and free wait time are set to '0' instead of being
     * flagged. Returns true only when nothing was marked; otherwise it shows one alert listing
     * every label.
     */
    private Boolean validateInput() {
        // Clearing keeps labels from an earlier failed save out of this alert.
        invalidFields.clear();
        String text;

        text = cityInput.getText().toString().trim();
        if (text.equals("") || (text.length() == 1 && text.indexOf('.') == 0)) {markInvalid(cityInput, "City name");}

        text = serviceInput.getText().toString().trim();
        if (text.equals("") || (text.length() == 1 && text.indexOf('.') == 0)) {markInvalid(serviceInput, "Service name");}

        text = distanceUnitButton.getText().toString().trim();
        if (text.equals("None")) {markInvalid(distanceUnitButton, "Unit of distance");}

        text = fareUnitButton.getText().toString().trim();
        if (text.equals("None")) {markInvalid(fareUnitButton, "Unit of fare");}

        text = minDistanceInput.getText().toString().trim();
        if (text.equals("") || (text.length() == 1 && text.indexOf('.') == 0)) {markInvalid(minDistanceInput, "Minimum distance");}

        text = minFareInput.getText().toString().trim();
        if (text.equals("") || (text.length() == 1 && text.indexOf('.') == 0)) {markInvalid(minFareInput, "Minimum fare");}

        text = farePerUnitInput.getText().toString().trim();
        if (text.equals("") || (text.length() == 1 && text.indexOf('.') == 0)) {markInvalid(farePerUnitInput, "Fare per unit of distance");}

        text = waitChargeInput.getText().toString().trim();
        // These optional fields are filled in on screen rather than flagged, so saveService can
        // parse them.
        if (text.equals("") || (text.length() == 1 && text.indexOf('.') == 0)) {waitChargeInput.setText("0");}

        text = freeWaitTimeInput.getText().toString().trim();
        if (text.equals("") || (text.length() == 1 && text.indexOf('.') == 0)) {freeWaitTimeInput.setText("0");}

        if (invalidFields.size() != 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Alert!");

            final String header = "The following seems to have invalid values:\n";
            String fields = "";
            int fieldsSize, i;
            for (i = 0, fieldsSize = invalidFields.size(); i < fieldsSize; i++) {
                // Each map holds one pair, so its first value is that field's label. For example,
                // a blank city and an unset fare unit list 'City name' then 'Unit of fare'.
                fields += invalidFields.get(i).values().toArray()[0] + "\n";}
            alertDialog.setMessage(header + fields);

            alertDialog.setButton("Ok", new OkDialogListener(this));
            alertDialog.show();
            return false;}
        return true;
    }

    /**
     * Wraps one view and its label as a single-entry map and appends it, keeping check order.
     */
    private void markInvalid(View view, String fieldValue) {
        Map<View, String> invalidMap = new HashMap<View, String>();
        invalidMap.put(view, fieldValue);
        invalidFields.add(invalidMap);}

    /**
     * The dialog lists the labels from items, and picking index which writes the entry at the same
     * index of itemValues onto the button. Both arrays must therefore line up one to one; picking
     * the second label writes values[1].
     */
    private AlertDialog buildUnitDialog(int items, int itemValues, Button button) {
        String[] values = getResources().getStringArray(itemValues);
        return new AlertDialog.Builder(this)
                .setItems(items, new UnitDialogListener(this, button, values))
                .create();
    }

    /**
     * Closes without saving and tells the caller RESULT_CANCELED.
     */
    final void cancelEdit() {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                // Opens at the shown start time converted to 24-hour "HH:mm". Text that does not
                // split into exactly two parts opens at 0:00.
                String start = nightChargesFromButton.getText().toString().trim();
                start = TimeFormat.to24Hour(start);
                String[] time = start.split(":");
                if(time.length == 2){
                    int hour = Integer.parseInt(time[0]);
                    int minute = Integer.parseInt(time[1]);
                    // false selects the AM/PM form of the picker, matching the 12-hour text on the
                    // buttons.
                    return new TimePickerDialog(this, fromTimeListener, hour, minute, false);}
                else
                    return new TimePickerDialog(this, fromTimeListener, 0, 0, false);
            case 2:
                // The end-time picker opens at 5:00 whatever the button shows.
                return new TimePickerDialog(this, toTimeListener, 5, 0, false);
            case 0:
                return buildUnitDialog(R.array.distanceUnit, R.array.distanceUnitValues, distanceUnitButton);
            case 3:
                return buildUnitDialog(R.array.fareUnit, R.array.fareUnitValues, fareUnitButton);
        }
        return null;
    }


    static class FromTimeListener implements TimePickerDialog.OnTimeSetListener {
        final CityEditView activity;

        FromTimeListener(CityEditView activity) {
            this.activity = activity;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Builds 'hour:minute' without padding, so 21 and 5 give '21:5', and passes that to
            // to12Hour for display.
            activity.nightChargesFromButton.setText(TimeFormat.to12Hour(hourOfDay + ":" + minute));
        }
    }

    static class ToTimeListener implements TimePickerDialog.OnTimeSetListener {
        final CityEditView activity;

        ToTimeListener(CityEditView activity) {
            this.activity = activity;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            activity.nightChargesToButton.setText(TimeFormat.to12Hour(hourOfDay + ":" + minute));
        }
    }

    /**
     * Connects the autocomplete's lookup start and finish to the progress bar beside the city
     * field.
     */
    static class CityAutoCompleteListener implements ProgressListener {
        final CityEditView activity;

        CityAutoCompleteListener(CityEditView activity) {
            this.activity = activity;
        }

        // Both are called on the filter's worker thread, so the progress bar changes on the UI
        // thread.
        @Override
        public void onStart() {
            activity.runOnUiThread(new ProgressVisibilityRunnable(activity, View.VISIBLE));
        }

        @Override
        public void onFinish() {
            activity.runOnUiThread(new ProgressVisibilityRunnable(activity, View.GONE));
        }
    }

    // Shows or hides the progress bar of the city field
    static class ProgressVisibilityRunnable implements Runnable {
        final CityEditView activity;
        final int visibility;

        ProgressVisibilityRunnable(CityEditView activity, int visibility) {
            this.activity = activity;
            this.visibility = visibility;
        }

        @Override
        public void run() {
            activity.autoCompleteProgress.setVisibility(visibility);
        }
    }

    // Opens the dialog with the id onCreateDialog reads
    static class DialogOpenListener implements View.OnClickListener {
        final CityEditView activity;
        final int dialogId;

        DialogOpenListener(CityEditView activity, int dialogId) {
            this.activity = activity;
            this.dialogId = dialogId;
        }

        @Override
        public void onClick(View v) {
            // Uses the activity's managed dialogs, which reach onCreateDialog with this id.
            activity.showDialog(dialogId);
        }
    }

    /**
     * Ids 0 to 3 in these subclasses must match the cases in onCreateDialog: 0 distance unit, 1
     * night start, 2 night end, 3 fare unit.
     */
    static class DistanceUnitClickListener extends DialogOpenListener {
        DistanceUnitClickListener(CityEditView activity) {
            super(activity, 0);
        }
    }

    static class NightFromClickListener extends DialogOpenListener {
        NightFromClickListener(CityEditView activity) {
            super(activity, 1);
        }
    }

    static class NightToClickListener extends DialogOpenListener {
        NightToClickListener(CityEditView activity) {
            super(activity, 2);
        }
    }

    static class FareUnitClickListener extends DialogOpenListener {
        FareUnitClickListener(CityEditView activity) {
            super(activity, 3);
        }
    }

    static class UnitDialogListener implements DialogInterface.OnClickListener {
        final CityEditView activity;
        final Button button;
        final String[] values;

        UnitDialogListener(CityEditView activity, Button button, String[] values) {
            this.activity = activity;
            this.button = button;
            this.values = values;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the index of the chosen label, so values must be at least as long as the
            // label array.
            button.setText(values[which]);
        }
    }

    static class AddPhoneClickListener implements View.OnClickListener {
        final CityEditView activity;

        AddPhoneClickListener(CityEditView activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Adds an empty row and focuses it so the user can type at once.
            activity.addPhoneNumberView("", true);
        }
    }

    static class RemovePhoneClickListener implements View.OnClickListener {
        final CityEditView activity;

        RemovePhoneClickListener(CityEditView activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Removes the whole phone row that holds the clicked button.
            View row = v;
            // Climbs up from the button until its parent is phoneNumbersLayout; that ancestor is
            // the inflated row added by addPhoneNumberView.
            while (row.getParent() != activity.phoneNumbersLayout) {
                row = (View) row.getParent();
            }
            activity.phoneNumbersLayout.removeView(row);
        }
    }

    static class SaveClickListener implements View.OnClickListener {
        final CityEditView activity;

        SaveClickListener(CityEditView activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.saveService();
        }
    }

    static class CancelClickListener implements View.OnClickListener {
        final CityEditView activity;

        CancelClickListener(CityEditView activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.cancelEdit();
        }
    }

    static class OkDialogListener implements DialogInterface.OnClickListener {
        final CityEditView activity;

        OkDialogListener(CityEditView activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    static class DeleteConfirmListener implements DialogInterface.OnClickListener {
        final CityEditView activity;
        final int rowId;

        DeleteConfirmListener(CityEditView activity, int rowId) {
            this.activity = activity;
            this.rowId = rowId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Deletes by the fare id parsed from fare_id, then closes without setResult, so the
            // caller sees the default RESULT_CANCELED.
            activity.serviceStore.deleteFare(rowId);
            activity.finish();
        }
    }
}
