/*
 * The premium upgrade screen, which shows either a free-user or a premium-user view and lets the
 * user buy a monthly or yearly subscription. When no active web purchase exists, startup hands
 * this activity, as a BillingCallback, to BillingManager and shows a spinner. The inventory, error
 * and purchase callbacks then refresh the labels and hide the spinner. Button clicks launch a
 * store purchase, and activity results go to BillingManager first. A completed purchase is shown
 * in the UI and then saved to the backend.
 */
package com.brabebex.digikab.meter.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.billing.util.Purchase;
import com.brabebex.digikab.meter.android.location.BillingCallback;
import com.brabebex.digikab.meter.android.location.BillingManager;
import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.DialogHelper;
import com.brabebex.digikab.meter.android.vo.ff.Transaction;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.Arrays;
import java.util.List;

/** The premium upgrade screen, where the user can purchase premium features. */
public class BillingActivity extends BaseActivity implements BillingCallback {
    /**
     * Used both as the log tag and as the prefix of every Mint breadcrumb left by this screen.
     */
    static final String TAG = BillingActivity.class.getSimpleName();

    // List of package IDs
    List<String> skus = Arrays.asList("premium_001", "premium_subs_yr_001", "ultimate_subs_mo_001", "ultimate_subs_yr_001");
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_billing);
        
        Mint.logEvent("Premiun upgrade - viewed", MintLogLevel.Info);
        
        initLayout();

        // With an active web purchase the store setup is never started, so refreshUi gets a null
        // Purchase and the package labels come from the account type alone.
        if (AppSettings.hasActiveWebPurchase2()) {
        	// Do not initialize if already has an active Web Purchase
        	refreshUi(null);
        } else {
	        // The spinner stays visible until one of the billing callbacks hides it.
	        showProgress(true);
	        BillingManager.getInstance().startSetup(this);        
        }
    }

    @Override
    public void onInventoryLoaded(Purchase p) {

    	// The UI is refreshed before the spinner is hidden, so the chosen view is already in place
    	// when loading ends.
    	refreshUi(p);
    	
    	showProgress(false);    	
    }

    @Override
    public void onBillingError(String error) {
    	// The breadcrumb names the inventory check, even though this callback handles every
    	// billing error passed to it.
    	Mint.leaveBreadcrumb(TAG + "-onInventoryCheckError - " + error);

    	Mint.logEvent("Premium Subscription errors", 
   	             MintLogLevel.Error, 
   	             "error", error);
    	
        showError(error);
        
        showProgress(false);
    }

    @Override
    public void onPurchaseCompleted(Purchase p, Transaction t) {
    	 // A null purchase only hides the spinner; nothing is logged, shown or saved.
    	 if (p != null) {
    		 Mint.leaveBreadcrumb(TAG + "-onPurchaseCompleted");

 	    	 Mint.logEvent("Premium Subscriptions", 
 	    			       MintLogLevel.Info, 
 	    			       "ProductId", t.getProductId());

        	 Log.d(TAG, "Premium subscription purchased.");
             DialogHelper.showMessage(R.string.purchase_thank_you_msg, this);

         	// Show the purchased package
        	refreshUi(p);     
        	
       	    // The transaction is sent to the backend only after the thank-you message and the UI
       	    // refresh.
       	    ServiceApi.saveTransaction(t, new BillingResultCallback(this));
         }
        
         showProgress(false);
    }
    

    @Override
    protected void onDestroy() {
    	super.onDestroy();
     	    
    	// A skip is logged whenever the screen closes while BillingManager does not report
    	// premium, including after a failed setup.
    	if (!BillingManager.getInstance().isPremium()) {
      	    Mint.logEvent("Premiun upgrade - skipped", MintLogLevel.Warning);
     	}
    	    
        cleanUp();
    }
     
    /**
     * The upgrade item is hidden because this screen is itself the upgrade screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Get the Upgrade menu item and hide it
    	menu.findItem(R.id.menu_upgrade).setVisible(false);
    	
        // Navigator menu
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_myactivity), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_reports), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here and does nothing, so the base class never sees it.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void showError(String error) {
        Log.e(TAG, "**** TrivialDrive Error: " + error);
        
        DialogHelper.showText("Error: " + error, this);
    }

    /**
     * Each price replaces its button text only when it is non-null; otherwise the button keeps its
     * layout text.
     */
    public void refreshUi(Purchase p) {
    	updatePackageLabels(p);
    	
    	// Check if can display prices
    	String title = BillingManager.getInstance().getMonthlyPrice();
    	 if (title != null) ((Button)findViewById(R.id.monthly_btn)).setText(title);        
         
         title = BillingManager.getInstance().getYearlyPrice();       
         if (title != null) ((Button)findViewById(R.id.yearly_btn)).setText(title);
    }

    // Launches the purchase of the clicked subscription.
    public void onPremiumButtonClicked(View view) {   
    	// Only the monthly and yearly buttons map to a SKU, both from the ultimate family. Any
    	// other view leaves buyTarget null and launches nothing.
    	String buyTarget = null;
    	
    	if (view.getId() == R.id.monthly_btn) {
    		Mint.leaveBreadcrumb(TAG + "-onPremiumButtonClicked-monthly");
    		buyTarget = "ultimate_subs_mo_001";
    	} else if (view.getId() == R.id.yearly_btn) {
    		Mint.leaveBreadcrumb(TAG + "-onPremiumButtonClicked-yearly");
    		buyTarget = "ultimate_subs_yr_001";
    	}

    	if (buyTarget != null) {
	    	BillingManager.getInstance().launchPurchase(buyTarget);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BillingManager gets the result first; only results it does not handle reach the
        // superclass.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        // Pass on the activity result to the helper for handling
        if (!BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    void showProgress(boolean visible) {
    	findViewById(R.id.progress_circular).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Update content labels to indicate Purchased package
     * 
     */
    void updatePackageLabels(Purchase p) {
    	
    	// Check if is Premium User
    	boolean isPremium = (AppSettings.hasActiveWebPurchase2() ? true : BillingManager.getInstance().isPremium());
        
        // isPremium is true whenever an active web purchase exists, whatever the store reports,
        // and exactly one of the two views is visible.
        findViewById(R.id.free_user_view).setVisibility(isPremium ? View.GONE : View.VISIBLE);
        findViewById(R.id.premium_user_view).setVisibility(isPremium ? View.VISIBLE : View.GONE);
    	
        if (isPremium) {
    		TextView tv = (TextView)findViewById(R.id.package_name);
    		TextView tv2 = (TextView)findViewById(R.id.package_period);

    		// Each SKU maps to a fixed name and period. For example, premium_subs_yr_001 gives
    		// Solo Driver and YEARLY SUBSCRIPTION, and ultimate_subs_mo_001 gives Premium and
    		// MONTHLY SUBSCRIPTION.
    		if (p != null && p.getSku().equals("premium_001")) {
    			tv.setText("Solo Driver");
    			tv2.setText("MONTHLY SUBSCRIPTION");				        			
    		} else if (p != null && p.getSku().equals("premium_subs_yr_001")) {
    			tv.setText("Solo Driver");
    			tv2.setText("YEARLY SUBSCRIPTION");				        			
    		} else if (p != null && p.getSku().equals("ultimate_subs_mo_001")) {
    			tv.setText("Premium");
    			tv2.setText("MONTHLY SUBSCRIPTION");				        			
    		} else if (p != null && p.getSku().equals("ultimate_subs_yr_001")) {
    			tv.setText("Premium");
    			tv2.setText("YEARLY SUBSCRIPTION");				        			
    		} else if (AppSettings.getAccount().getAccountType().equals("premium")) {
    			tv.setText("Solo Driver");
    			tv2.setText("");				        			
    		} else if (AppSettings.getAccount().getAccountType().equals("business")) {
    			tv.setText("Fleet");
    			tv2.setText("");				        			
    		}    			        	
    	}    	    
    }
}
