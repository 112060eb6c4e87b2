/*
 * Registration screen that sends a trimmed, lowercased username and the password to
 * ServiceApi.registerUser and shows a progress dialog. The dialog closes when an
 * AUTHENTICATION_STATUS broadcast arrives or when the activity is destroyed. The receiver is
 * registered in onCreate and unregistered in onDestroy. Submitting is possible only while the
 * network was connected at the last onResume.
 */
package com.brabebex.digikab.meter.android;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.AppUtils;

/**
 * Registration screen. Submission comes from the button or from a keyboard action on the
 * password field while the button is enabled.
 */
public class RegisterActivity extends ActionBarActivity implements OnEditorActionListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = RegisterActivity.class.getSimpleName();

	private EditText usernameField;
	private EditText passwordField;
	private ProgressDialog progressDialog;
	private Button submitButton;
	// Closes the progress dialog when the registration's login result is broadcast.
	private final BroadcastReceiver authReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};
	
    /** Called when the activity is first created. */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every API level gets a fullscreen window; Jelly Bean and newer use the system UI flag
        // instead of the window flag.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
        
    	getSupportActionBar().hide();
    	setContentView(R.layout.register);
    	bindViews();
    	registerReceiver(authReceiver, new IntentFilter("com.brabebex.AUTHENTICATION_STATUS"));
    }

    
    private void bindViews() {
    	usernameField = (EditText) findViewById(R.id.username);
    	passwordField = (EditText) findViewById(R.id.password);
    	// Keeps the default font on the password field while the transformation masks the
    	// characters.
    	passwordField.setTypeface(Typeface.DEFAULT);
    	passwordField.setTransformationMethod(new PasswordTransformationMethod());
    	
    	submitButton = (Button) findViewById(R.id.submit_btn);
    	submitButton.setOnClickListener(new RegisterClickListener(this));
    	passwordField.setOnEditorActionListener(this);

		TextView terms = (TextView) findViewById(R.id.terms);
		terms.setClickable(true);
		terms.setMovementMethod(LinkMovementMethod.getInstance());
		terms.setText(Html.fromHtml(getString(R.string.terms)));
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Connectivity is checked only on resume, so a change while the screen is open shows after
    	// the next resume.
    	if (AppUtils.isNetworkConnected(this)) {
    		findViewById(R.id.networkUnavailable).setVisibility(View.GONE);
    		submitButton.setEnabled(true);
    	} else {
    		findViewById(R.id.networkUnavailable).setVisibility(View.VISIBLE);
    		submitButton.setEnabled(false);
    	}
    }
    
    final void submitRegistration() {
    	// The dialog is indeterminate and can be cancelled by the user.
    	progressDialog = ProgressDialog.show(
    	RegisterActivity.this, "", "Registering user...", true, true);

    	// The username is stored first and then read back for the call, so " Alice " is sent as
    	// "alice"; the password is sent untrimmed.
    	AppSettings.setUsername(usernameField.getText().toString().trim().toLowerCase());
    	ServiceApi.registerUser(AppSettings.getUsername(), passwordField.getText().toString(), this);
    	
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard once the request is under way.
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    }
	
    @Override
   	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
   		// Submits only while the submit button is enabled, and once for a hardware Enter key: on
   		// its down, not its up too.
   		if (submitButton.isEnabled() && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
   			submitRegistration();
   		}
   		// Returning false leaves the action unconsumed, so the system's default handling also
   		// runs.
   		return false;
   	}

    @Override
    protected void onDestroy() {
    	// Unregistering here matches the registration in onCreate, and dismissing the dialog stops
    	// it from outliving the window.
    	unregisterReceiver(authReceiver);
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    	}
    	super.onDestroy();
    }
}
