package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.brabebex.digikab.meter.android.callbacks.IndexListener;
import com.brabebex.digikab.meter.android.billing.util.Purchase;
import com.brabebex.digikab.meter.android.location.BillingCallback;
import com.brabebex.digikab.meter.android.location.BillingManager;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.util.AccountManager;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.FontOverrider;
import com.brabebex.digikab.meter.android.views.CityEditView;
import com.brabebex.digikab.meter.android.views.CityListView;
import com.brabebex.digikab.meter.android.views.RetrieveCitiesList;
import com.brabebex.digikab.meter.android.vo.ServiceCatalog;
import com.brabebex.digikab.meter.android.vo.ff.Account;
import com.brabebex.digikab.meter.android.vo.ff.AccountMembers;
import com.brabebex.digikab.meter.android.vo.ff.Booking;
import com.brabebex.digikab.meter.android.vo.ff.ChangePasswordDTO;
import com.brabebex.digikab.meter.android.vo.ff.Customer;
import com.brabebex.digikab.meter.android.vo.ff.FareDetails;
import com.brabebex.digikab.meter.android.vo.ff.ForgotPasswordDTO;
import com.brabebex.digikab.meter.android.vo.ff.MetricsDTO;
import com.brabebex.digikab.meter.android.vo.ff.MyFFUser;
import com.brabebex.digikab.meter.android.vo.ff.RevenueMetricsDTO;
import com.brabebex.digikab.meter.android.vo.ff.Tariff;
import com.brabebex.digikab.meter.android.vo.ff.Transaction;
import com.brabebex.digikab.meter.android.vo.ff.Trip;
import com.brabebex.digikab.meter.android.vo.ff.TripReceiptDTO;
import com.brabebex.digikab.meter.android.vo.ff.UserMetricsDTO;
import com.zenlafen.ffef.ZenlaFen;
import com.zenlafen.ffef.impl.FFLocalStorageSQLite;
import com.zenlafen.ffef.impl.FFPrefsAndroid;
import com.zenlafen.ffef.json.FFObjectMapper;
import com.splunk.mint.Mint;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide entry point. It sets up the ZenlaFen client and the static app context once at
 * creation, and holds static helpers for launching screens and dialogs. It implements
 * BillingCallback so that loading billing inventory can trigger an account sync.
 */
public class Application extends android.app.Application implements BillingCallback {
    private static final String logTag = Application.class.getSimpleName();
    
    /**
     * Assigned in onCreate. It stays null if creating the client throws, so readers must allow for
     * null.
     */
    public static ZenlaFen zenlaFen = null;
    
    /**
     * Null until onCreate runs.
     */
    private static Context appContext;

    public static Context getAppContext() {
    	return Application.appContext;
    }

    public static void startCityListForResult(Activity context, int requestCode) {
    	Intent intent = new Intent(context, CityListView.class);    	
    	context.startActivityForResult(intent, requestCode);
    }
    
    public static void startMyActivity(Activity context) {
    	Intent intent = new Intent(context, MyActivity.class);
    	context.startActivity(intent);
    }

    public static void startCityEdit(Activity context, String city) {
    	Intent intent = new Intent(context, CityEditView.class);    	
		intent.putExtra("requestType", R.string.add_service);
		intent.putExtra("city", city);
    	context.startActivity(intent);
    }

    
    public static void showItemsDialog(Activity context, 
    		                           int arrayResourceId, 
    		                           int titleResourceId, 
    		                           IndexListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResourceId)
               .setItems(arrayResourceId, new DialogItemClickListener(listener))
               .create()
               .show();               
    }
    

    public static void showChoiceDialog(Activity context, 
    		                            String[] items, 
    		                            int titleResourceId, 
    		                            IndexListener listener) {

    	new AlertDialog.Builder(context).setTitle(titleResourceId)
    	         .setItems(items, new DialogClickListener(listener))
    	         .create()
    	         .show();
    }  
    
    /**
     * childResourceId must be a layout containing an ExpandableListView with id android.R.id.list.
     * multiSelect is auto-unboxed and must not be null. When true, all groups are expanded and
     * child clicks are reported. Otherwise only group clicks are reported.
     */
    public static void showExpandableCityDialog(
    		         Activity activity, 
    		         int titleResourceId,
    		         int childResourceId,
    		         ServiceCatalog serviceCatalog, 
    		         Boolean multiSelect,
    		         View.OnClickListener clickListener) {
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
        .setTitle(titleResourceId);

        // Get the layout inflater				
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(childResourceId, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        AlertDialog dialog = builder.create();

        ExpandableListView expandableCityView = null;

        if (view != null) {
       	 	expandableCityView = (ExpandableListView) view.findViewById(android.R.id.list);
        }

        int groupLayoutId = R.layout.group_row_popup;

        if (multiSelect) {
       	 	groupLayoutId = R.layout.group_row_popup_expanded;
        }

        SimpleExpandableListAdapter expListAdapter =
                 new SimpleExpandableListAdapter(
                         activity,
                         serviceCatalog.cities,
                         groupLayoutId,
                         new String[]{ "city" },
                         new int[]{R.id.text1},
                         serviceCatalog.providersByCity,
                         R.layout.child_row_popup,
                         new String[]{ "service_provider" },
                         new int[]{R.id.text1}
                 );            

        expandableCityView.setAdapter(expListAdapter);

        if (multiSelect) {
        	// Expand all Groups when Multi Select
	       	int groupCount = expandableCityView.getExpandableListAdapter().getGroupCount();
	
	    	for (int i=0; i<groupCount; i++) {
	    		expandableCityView.expandGroup(i);
	    	}

	    	expandableCityView.setOnGroupClickListener(new NoOpGroupClickListener());
	    	expandableCityView.setOnChildClickListener(new DialogChildClickListener(serviceCatalog, clickListener, dialog));

        } else {
        	// Single Select: handle clicks on the groups
        	expandableCityView.setOnGroupClickListener(new DialogGroupClickListener(clickListener, dialog));
        }

        // Showing a dialog for a finishing activity fails with a window token error, so it is
        // skipped.
        if (!activity.isFinishing()) {
        	dialog.show();
        }
    }
    
    
    /**
     * Returns null when the default preferences cannot be opened, so callers must check.
     */
    public static SharedPreferences getPreferences(Context context) {
        SharedPreferences settings;
        try {
             settings = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (Exception e) {
             Log.e(logTag, "Exception occurred. e=" + e);
             settings = null;
        }
        return settings;
    }

    
    /**
     * Groups fare detail rows by city into the parallel lists SimpleExpandableListAdapter expects:
     * cities.get(i) is group i and providersByCity.get(i) holds its children. Returns null when
     * the database is null or any step throws. Returns an empty catalog when the cursor is null or has
     * no rows.
     */
    public static ServiceCatalog buildCityTree(Activity activity) {
   	 
    		ServiceCatalog serviceCatalog = null;    	
    		Cursor fareDetailsCursor = null;    	
    	
    		try {
    			if (AppSettings.database == null) {
    				Log.e(logTag, "DataBundle dbHelper is null");
    				return serviceCatalog;
    			}
    			
    			fareDetailsCursor = AppSettings.database.getAllFares();
    			ArrayList<Map<String, String>> cities = new ArrayList<Map<String, String>>();
    			ArrayList<List<Map<String, String>>> serviceProviders = new ArrayList<List<Map<String, String>>>();
    			
    			if (fareDetailsCursor != null && fareDetailsCursor.moveToFirst()) {
    				do {
    					String id = fareDetailsCursor.getString(fareDetailsCursor.getColumnIndex("_id"));
    					String fareId = fareDetailsCursor.getString(fareDetailsCursor.getColumnIndex("fare_id"));
    					String city = fareDetailsCursor.getString(fareDetailsCursor.getColumnIndex("city"));
    					String provider = fareDetailsCursor.getString(fareDetailsCursor.getColumnIndex("service_provider"));
    					
    					// The group key holds both _id and city, and HashMap equality compares
    					// every entry. So rows (_id 1, "Paris") and (_id 2, "Paris") become two
    					// separate groups, not one.
    					Map<String, String> cityItem = new HashMap<String, String>();
    					cityItem.put("_id", id);
    					cityItem.put("city", city);
    					
    					Map<String, String> providerItem = new HashMap<String, String>();
    					// Records the row's cursor index, so a child can be traced back to its
    					// fare details row.
    					providerItem.put("position", String.valueOf(fareDetailsCursor.getPosition()));
    					providerItem.put("fare_id", fareId);
    					providerItem.put("_id", id);
    					providerItem.put("service_provider", provider);    					
    					
    			    	// Add city to Cities array, if not a dup
    			    	// and add in the Services Provider
    					// otherwise add the Service Provider to the existing City
    			    	if (!cities.contains(cityItem)) {
    			    		cities.add(cityItem);
    			    		ArrayList<Map<String, String>> childGroup = new ArrayList<Map<String, String>>();
    			    		childGroup.add(providerItem);
    			    		serviceProviders.add(childGroup);
    			    	} else {
    			    		serviceProviders.get(cities.indexOf(cityItem)).add(providerItem);
    			    	}
    				} while (fareDetailsCursor.moveToNext());
    			}
    			
    			if (fareDetailsCursor != null) {
    				fareDetailsCursor.close();
    			}
    			
    			serviceCatalog = new ServiceCatalog();
    			serviceCatalog.cities = cities;
    			serviceCatalog.providersByCity = serviceProviders;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	
    		return serviceCatalog;
    }  // buildCityTree end    
    
    
    
    /**
     * Display the check dialog if its check requires it.
     * 
     * @param  activity    Activity that makes the request
     * 
     * @return boolean
     */
    public static boolean checkAndShowDialog(Activity activity) {
    	boolean found = false;
    	
        CheckDialog dialog = new CheckDialog(activity);
        if (dialog.isNeeded()) {        	        	
            if (!activity.isFinishing()) {
            	dialog.getDialog().show();  
            }
            
            found = true;
        }
        
        return found;
    } // End of checkAndShowDialog method
    
    /**
     * Restart the Application
     * 
     */
    public static void restartToWelcome(Context context) { 
	    Intent i = new Intent(context, WelcomeActivity.class);    	    
	    // NEW_TASK with CLEAR_TASK drops the existing back stack so Welcome is the only activity.
	    // NEW_TASK also allows starting from a non-Activity context.
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		    
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

	    // Supplying ChildIndex as an extra
	    String startupScreenKey = AppSettings.getString("startup_screen");	    
	    // Only the value at index 1 of statupScreensValues adds the initial_display_child extra.
	    // Any other value, or none, leaves it off.
	    if (startupScreenKey != null && startupScreenKey.equals(context.getResources().getStringArray(R.array.statupScreensValues)[1])) {
		    i.putExtra("initial_display_child", 1);
	    }
	    
	    context.startActivity(i);	    
	    
	    // The cast throws when context is not an Activity. The exception is caught, so the restart
	    // already started still stands.
	    try {
	    	((Activity) context).finish(); // Kill the Current Activity
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
    }  // End of restartToWelcome method
    
    /**
     * Navigate to the Main Activity.
     */
    public static void loadStartUpActivity(Context context) { 
    	Log.d(logTag, "loadStartUpActivity() called.");

    	// Load next screen based on Start up Screen preference
    	SharedPreferences settings = getPreferences(context);
    	// With no saved choice, the first configured startup screen is used.
    	String screenKey = settings.getString("startup_screen", context.getResources().getStringArray(R.array.statupScreensValues)[0]);

	    Intent i = new Intent(context, MainActivity.class);		    
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		    
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	    
	    i.putExtra("isAuthenticated", true);
	    i.putExtra("startup_screen", screenKey);
	    
	    context.startActivity(i);	    
    }  // End of loadStartUpActivity method
        
    /**
     * Launch Download Tariffs flow with no callback.
     * 
     * @param Activity activity
     */
    public static void downloadTariffs(Activity activity) {
    	downloadTariffs(activity, -1);
    }
    
    /**
     * Launch Download Tariffs flow with callback.
     * 
     * @param Activity activity
     * @param int callback request code
     */
    public static void downloadTariffs(Activity activity, int callbackRequestCode) { 
 	    Intent i = new Intent();		    
	    i.setClass(activity, RetrieveCitiesList.class);
	    
	    // A negative request code means no result is wanted. Zero and above go through
	    // startActivityForResult.
	    if (callbackRequestCode > -1) {
	    	// Allow usage of ActivityResult mechanism
	    	activity.startActivityForResult(i, callbackRequestCode);
	    } else {
	    	activity.startActivity(i);
	    }
    }  // End of downloadTariffs
    
   
    @Override
    public void onCreate() {
    	 // Make sure the AsyncTask class is loaded
    	 try {
    		 // Loads AsyncTask's class on the main thread first, so its static handler binds to
    		 // the main looper rather than to whichever thread touches it first.
    		 Class.forName("android.os.AsyncTask");
    	 } catch(ClassNotFoundException e) {
    		 e.printStackTrace();
    	 }
    	 
    	 FontOverrider.setCustomFont(getApplicationContext(), 
    			       "SERIF", "font/Roboto-Condensed.ttf");
    	 
	     super.onCreate();

	    Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");


		Application.appContext = this;

		// Settings saved in earlier runs, back into the fields the meter, the service and the screens read
		SharedPreferences settings = getPreferences(this);
		AppSettings.roundOff = settings.getString("round_off", "round_none");
		AppSettings.serviceChangePrompt = settings.getBoolean("service_change_prompt", true);
		AppSettings.setAccountId(settings.getString("account_id", null));
		AppSettings.setMemberAccount(settings.getBoolean("is_member_account", false));
		AppSettings.adSupported = settings.getBoolean("ad_supported", true);
		
    	try {    		
       	 	// All client setup shares one try. If any step throws, the later registrations, cache
       	 	// defaults and local storage are skipped and the failure is only printed.
       	 	zenlaFen = ZenlaFen.getInstance(new URI(System.getProperty("digikab.backend.uri", "http://app.example/dev1")), new URI(System.getProperty("digikab.backend.uri", "https://app.example/dev1")));

       	 	// Each call binds a Java class to the name used for it in ZenlaFen JSON. The string
       	 	// must match the name the backend uses for that type.
       	 	FFObjectMapper.registerClassNameForClazz(MyFFUser.class.getName(), "FFUser");
       	 	FFObjectMapper.registerClassNameForClazz(Account.class.getName(), "Account"); 
       	 	FFObjectMapper.registerClassNameForClazz(Tariff.class.getName(), "Tariff");
       	 	FFObjectMapper.registerClassNameForClazz(Trip.class.getName(), "Trip");       	 	
       	 	FFObjectMapper.registerClassNameForClazz(AccountMembers.class.getName(), "AccountMembers");
       	 	FFObjectMapper.registerClassNameForClazz(ForgotPasswordDTO.class.getName(), "ForgotPasswordDTO");       	 	
       	 	FFObjectMapper.registerClassNameForClazz(ChangePasswordDTO.class.getName(), "ChangePasswordDTO");       	 	
       	 	FFObjectMapper.registerClassNameForClazz(FareDetails.class.getName(), "FareDetails");       	 
       	 	FFObjectMapper.registerClassNameForClazz(Customer.class.getName(), "Customer");
       	 	FFObjectMapper.registerClassNameForClazz(Booking.class.getName(), "Booking");
       	 	FFObjectMapper.registerClassNameForClazz(TripReceiptDTO.class.getName(), "TripReceiptDTO");
       	 	FFObjectMapper.registerClassNameForClazz(Transaction.class.getName(), "Transaction");       	 	
       	 	FFObjectMapper.registerClassNameForClazz(MetricsDTO.class.getName(), "MetricsDTO");
       	 	FFObjectMapper.registerClassNameForClazz(UserMetricsDTO.class.getName(), "UserMetricsDTO");
       	 	FFObjectMapper.registerClassNameForClazz(RevenueMetricsDTO.class.getName(), "RevenueMetricsDTO");

       	 	// These defaults apply to every request: cache responses, queue writes while offline,
       	 	// store completed results, and fall back to the cache when offline.
       	 	zenlaFen.setDefaultCacheResponse(true);
       	 	zenlaFen.setDefaultQueueWhenOffline(true);
       	 	zenlaFen.setDefaultStoreToCacheWhenComplete(true);
       	    zenlaFen.setDefaultUseCachedIfOffline(true);

       	 	FFLocalStorageSQLite localStorage = new FFLocalStorageSQLite("FFLocalStorageDB",getApplicationContext());
       	 	zenlaFen.setLocalStorage(localStorage);      

        	} catch (Exception e) {
            e.printStackTrace();
        } 
    	
    	// Kept outside the try, so ZenlaFen preferences get a context even when client setup
    	// failed.
    	FFPrefsAndroid.setContext(getApplicationContext());
    }

    public void startServicesAndSync() {
    	// The sync type is 1 on a first run and 2 on every later run.
    	int callType = 2;
    	if (AppSettings.firstRun) {
    		// Indicate to the Service that this is a First Run
    		callType = 1;
    	}
    	
    	ApplicationErrorCallback callback = new ApplicationErrorCallback(this);
    	ServiceApi.setStatus(callType, callback);

        String accountId = AppSettings.getAccountId();
    	// Always true on this path.
    	boolean changedPwd = true;
    	
    	AccountManager.verifyAccount2(
    		getApplicationContext(), 
    		accountId, 
    		changedPwd);
    }

    public void onDataChanged() {
		// ignore
	}

    /**
     * Syncs the account only for users who are neither premium nor on a trial account.
     */
    @Override
    public void onInventoryLoaded(Purchase p) {
   	 	// Not premium and not on a trial account: sync the account
   	 	if (!BillingManager.getInstance().isPremium() &&
   	 		!AppSettings.isTrialAccount()) {
   	 		ServiceApi.fetchNoArg(new AccountSaveCallback(this));   	 			
   	 	}
    }

	@Override
	public void onBillingError(String error) {
		// ignore		
	}

    @Override
    public void onPurchaseCompleted(Purchase p, Transaction t) {
    	// Hook; taken care by the Premium activity
    }
}
