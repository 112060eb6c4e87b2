/*
 * Settings screen built from R.xml.preferences. onCreate attaches a listener object to each
 * preference, passing this activity, and fills the cab id, company name and contact number
 * summaries from their stored text. SummaryUpdateListener keeps those summaries in step with
 * edits, and onPause reads the summaries and sends them to ServiceApi.setEntityDetails. The update
 * entry reflects update_version_code and update_url from the default shared preferences.
 * exportData, importData, showHtml and sendContactEmail are package-private final helpers that are
 * not called within this class.
 */
package com.brabebex.digikab.meter.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.db.DatabaseExporter;
import com.brabebex.digikab.meter.android.db.FareDatabase;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the preference screen that is part of the meter application
 */
public class Preferences extends PreferenceActivity {

	private static final String TAG = Preferences.class.getSimpleName();
	/**
	 * Read once when the class is initialized, so a later change to AppSettings.database is not
	 * seen here.
	 */
	private static final FareDatabase database = AppSettings.database;
    private static boolean isHoneycombOrNewer = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    
	private PackageInfo packageInfo;
    private List<String> cityList = new ArrayList<String>();
    private List<String> savedCityList = new ArrayList<String>();
    private CharSequence[] cityEntries = null;
    private CharSequence[] cityValues = null;
    /**
     * Set in onCreate to the preference screen's context, and used by the export and import
     * helpers.
     */
    Context context;
    
	/*
	 * Update the summary on the update preference Item
	 */
	private static void updateUpdatePreference(Preference updatePref, int currentVersion) {
		SharedPreferences updateSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(updatePref.getContext());
		
		int updateVersion = updateSharedPreferences.getInt(
				"update_version_code", 0);
		
		if (updateVersion > currentVersion) {
			updatePref.setTitle(R.string.pref_update_available);
			updatePref.setSummary(R.string.pref_update_available_summary);
			updatePref.setEnabled(true);
		} else {
			updatePref.setTitle(R.string.pref_up_to_date);
			updatePref.setSummary("");
			updatePref.setEnabled(false);
		}
	}

	/**
	 * Does nothing when update_url is missing or empty. NEW_TASK is needed because the
	 * preference's context need not be an activity.
	 */
	static void openUpdateUrl(Preference updatePref) {
		SharedPreferences updateSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(updatePref.getContext());
		String url = updateSharedPreferences.getString("update_url", "");
		if (url.length() > 0) {
			Log.d(TAG,"url = " + url + "\nuri = "
					+ Uri.parse(url));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			updatePref.getContext().startActivity(intent);
		}
	}
	
	/** Attaches a listener so the summary is always updated with the preference value. */
	private void addChangeListener(Preference preference) {
		preference.setOnPreferenceChangeListener(new SummaryUpdateListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((Application) getApplication()).onDataChanged();
		super.onCreate(savedInstanceState);
		
	    addPreferencesFromResource(R.xml.preferences);
	    context = getPreferenceScreen().getContext();
	    
	    // Cities prefs
	    final Preference citiesPref = findPreference("cities");
	    // The cities entry is null-checked, while the other keys are used directly, so
	    // preferences.xml must define them.
	    if (citiesPref != null) {
	    	citiesPref.setOnPreferenceClickListener(new CitiesClickListener(this));
	    }
	    
	    // round off method
	    final ListPreference rndPref = (ListPreference) findPreference("round_off");
        rndPref.setOnPreferenceChangeListener(new RoundOffChangeListener(this));
	    
	    // warnings on services changes
	    CheckBoxPreference warningprompt = (CheckBoxPreference) findPreference("service_change_prompt");
	    warningprompt.setOnPreferenceClickListener(new ServiceChangePromptClickListener(this));
		
        // export and import services and fares
        Preference exportData = findPreference("export");
        exportData.setOnPreferenceClickListener(new ExportDataClickListener(this));
        Preference importData = findPreference("import");
        importData.setOnPreferenceClickListener(new ImportServicesClickListener(this));
	    
	    /***
	     * Miscellaneous
	     ***/
	    
        // Cab number input
        EditTextPreference cabNumberText = (EditTextPreference) findPreference("cab_id");
		// A null stored text leaves the summary defined in the XML.
		if (cabNumberText.getText() != null) {
			cabNumberText.setSummary(cabNumberText.getText());
		}
        addChangeListener(cabNumberText);
		
		// company name input
        EditTextPreference companyNameText = (EditTextPreference) findPreference("company_name");
		if (companyNameText.getText() != null) {
			companyNameText.setSummary(companyNameText.getText());
		}
		addChangeListener(companyNameText);
		// Member accounts cannot edit the company name or the contact number.
		if (AppSettings.isMemberAccount()) {
			companyNameText.setEnabled(false);
		}
		
		// company contact number input
        EditTextPreference contactNumberText = (EditTextPreference) findPreference("contact_number");
		if (contactNumberText.getText() != null) {
			contactNumberText.setSummary(contactNumberText.getText());
		}
        addChangeListener(contactNumberText);
		if (AppSettings.isMemberAccount()) {
			contactNumberText.setEnabled(false);
		}
		
		/***
		 * About section data
		 ***/
		Preference versionPref = findPreference("version");
		Preference updatePref = findPreference("update");
		updatePref
				.setOnPreferenceClickListener(new UpdateClickListener(this));
		// If the package info is null, the version summary and update entry keep their XML state,
		// and sendContactEmail keeps its fixed subject.
		packageInfo = AppUtils.getPackageInfo(this);
		if (packageInfo != null) {
			versionPref.setSummary(packageInfo.versionName);
			updateUpdatePreference(updatePref, packageInfo.versionCode);
		}
		
		// contact
		Preference contactPref = findPreference("contact");
		contactPref.setOnPreferenceClickListener(new ContactClickListener(this));
		// terms and conditions
		Preference termsPref = findPreference("terms");
		termsPref.setOnPreferenceClickListener(new TermsClickListener(this));
		// privacy policy
		Preference privacyPref = findPreference("privacy");
		privacyPref.setOnPreferenceClickListener(new PrivacyClickListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Summaries are read rather than stored values, so they must match. A blank or whitespace
		// cab id becomes default_cab_name and a null one stays null; company name and contact
		// number are sent as they are.
		Preference cabIdPref = findPreference("cab_id");
		CharSequence cabIdSs = cabIdPref.getSummary();
		String cabId = cabIdSs != null ? cabIdSs.toString() : null;
		if (cabId != null && cabId.trim().length() == 0) {
			cabId = getString(R.string.default_cab_name);
		}
		
		Preference companyNamePref = findPreference("company_name");
		CharSequence companyNameSs = companyNamePref.getSummary();
		String companyName = companyNameSs != null ? companyNameSs.toString() : null;
		
		Preference contactPref = findPreference("contact_number");
		CharSequence contactNumSs = contactPref.getSummary();
		String contactNumber = contactNumSs != null ? contactNumSs.toString() : null;
		
		ServiceApi.setEntityDetails(cabId, companyName, contactNumber);
        super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	final void exportData() {
		// Each call builds a new DatabaseExporter over the fare database's underlying database.
		new DatabaseExporter(context, database.getDatabase()).exportServices();
	}
	
	final void importData() {
		new DatabaseExporter(context, database.getDatabase()).importServices();
	}
	
	/** Shows an HTML string resource with tappable links, as TermsActivity does. */
	final void showHtml(int resId) {
		TextView text = new TextView(this);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setText(Html.fromHtml(getString(resId)));
		// A null button listener means Ok only closes the dialog.
		new AlertDialog.Builder(this).setView(text).setPositiveButton("Ok", null).show();
	}
	
	final void sendContactEmail() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
			new String[] { "support@company.example" });
        
        String contactEmailSubject = "Cabmeter";
        // With an app label of "Meter" and versionName "1.2", the subject becomes "Meter (1.2)".
        if (packageInfo != null) {
		    CharSequence appName = packageInfo.applicationInfo.loadLabel(getPackageManager());
		    final StringBuilder subjectBuilder = new StringBuilder()
		    	.append(appName.toString())
		    	.append(" (")
		    	.append(packageInfo.versionName)
		    	.append(')');
		
		    contactEmailSubject = subjectBuilder.toString();
		}
		
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, contactEmailSubject);
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        emailIntent.setType("text/plain");
	    // The chooser lets the user pick which app sends the message.
	    startActivity(Intent.createChooser(emailIntent, "Contact"));
	}
}
