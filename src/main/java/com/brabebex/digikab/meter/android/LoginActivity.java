/*
 * Login screen that, when created, checks stored install data, starts an authentication attempt
 * and schedules a network status check. The user can log in, register or ask for a password reset.
 * Login and registration call ServiceApi and show a progress dialog. Results arrive through a
 * broadcast receiver that is registered only while the activity is resumed, and updateUiState
 * moves them onto the UI thread. pendingAction records an interrupted action so it can be repeated
 * after the EULA screen returns.
 */
package com.brabebex.digikab.meter.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.AppUtils;

import java.util.Date;

public class LoginActivity extends ActionBarActivity implements TextView.OnEditorActionListener {
	static final String TAG = LoginActivity.class.getSimpleName();
	EditText usernameField;
	EditText passwordField;
	/**
	 * Static, so it outlives any single instance; onActivityResult reads it to repeat the
	 * interrupted action.
	 */
	static String pendingAction = "";
	ProgressDialog progressDialog;
	private Button registerButton;
	private Button submitButton;
	Button forgotPasswordButton;
	LinearLayout loginBox;	
	long startTime;
	Handler handler;
	Runnable timeoutTask;
	/**
	 * Registered in onResume and unregistered in onPause, so it hears
	 * "com.brabebex.AUTHENTICATION_STATUS" broadcasts only while the activity is in the
	 * foreground.
	 */
	private final BroadcastReceiver authReceiver = new AuthStatusReceiver(this);
	boolean passwordResetSent = false;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		// Taken before super.onCreate so the logged time covers the whole creation.
		startTime = new Date().getTime();
		Log.d(TAG, "starttime: " + startTime);
		super.onCreate(savedInstanceState);

		// Below Jelly Bean the window flag hides the status bar; from Jelly Bean on the system UI
		// visibility flag is used instead.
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

		getSupportActionBar().hide();

		setContentView(R.layout.login);

		setUp();
	}

	private void setUp() {
		// Runs before updateExistingSettings and startTimeout, which both call ServiceApi.
		ServiceApi.initialize(this, "zenlafen", 1);

		updateExistingSettings();
		passwordResetSent = false;

		startTimeout();

		bindViews();
	}

	private void bindViews() {
		final ImageView logo = (ImageView) findViewById(R.id.background_logo);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Older platforms take an int alpha from 0 to 255, so 125 gives about the same half
			// transparency as 0.5f below.
			logo.setAlpha(125);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			logo.setAlpha(0.5f);
		}
		
		loginBox = (LinearLayout) findViewById(R.id.login_box);
		usernameField = (EditText) findViewById(R.id.username);
		passwordField = (EditText) findViewById(R.id.password);
		// Keeps the password field in the default font while its characters are masked.
		passwordField.setTypeface(Typeface.DEFAULT);
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		
		String existingUsername = AppSettings.getUsername(true);
		// A stored username is prefilled and focus moves to the password, the only field left to
		// fill.
		if (existingUsername != null) {
			usernameField.setText(existingUsername);
			passwordField.requestFocus();
		}

		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(new SubmitClickListener(this));
		forgotPasswordButton = (Button) findViewById(R.id.forgot_pwd_btn);
		forgotPasswordButton.setOnClickListener(new ForgotPasswordClickListener(this));
		registerButton = (Button) findViewById(R.id.register_btn);
		registerButton.setOnClickListener(new SignUpClickListener(this));
		passwordField.setOnEditorActionListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(authReceiver, new IntentFilter(
				"com.brabebex.AUTHENTICATION_STATUS"));
		// Without a network all three buttons are disabled and the warning is shown; the next
		// resume with a connection enables them again.
		if (AppUtils.isNetworkConnected(this)) {
			findViewById(R.id.networkUnavailable).setVisibility(View.GONE);
			submitButton.setEnabled(true);
			registerButton.setEnabled(true);
			forgotPasswordButton.setEnabled(true);
		} else {
			findViewById(R.id.networkUnavailable).setVisibility(View.VISIBLE);
			submitButton.setEnabled(false);
			registerButton.setEnabled(false);
			forgotPasswordButton.setEnabled(false);
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(authReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// handler and timeoutTask are set by startTimeout during onCreate, so the pending
		// ten-second check is cancelled here and does not run after the activity is gone.
		handler.removeCallbacks(timeoutTask);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	// resets stale settings from older installs and forces a new login
	private void updateExistingSettings() {
		Log.d(TAG, "updateExistingSettings() called");
		SharedPreferences settings = Application.getPreferences(this);
		PackageInfo packageInfo = AppUtils.getPackageInfo(this);
		SharedPreferences.Editor editor = settings.edit();
		// Installs with versionCode below 60 lose all preferences and must log in again; the
		// return skips the data version check.
		if (packageInfo != null && packageInfo.versionCode < 60) {
			editor.clear();
			editor.commit();
			Log.d(TAG, "App is very old. Re-login user");
			ServiceApi.reLogin();
			return;
		} else {
			// A missing key reads as -1, so a fresh or cleared install counts as older than 6;
			// e.g. a stored 5 is raised to 6, the database is opened and the user must log in
			// again. Once 6 is stored, this branch no longer runs.
			int ldVersion = settings.getInt("local_data_version", -1);
			if (ldVersion < 6) {
				editor.putInt("local_data_version", 6);
				editor.commit();
				AppSettings.getDatabase(getApplicationContext());
				Log.d(TAG,
						"LOCAL_DATA_VERSION has been incremented in the new version. Re-login user");
				ServiceApi.reLogin();
			}
		}
	}

	/* show progress and run the network status check after 10 seconds */
	private void startTimeout() {
		ServiceApi.authenticateUser(this, true, false);
		handler = new Handler();
		timeoutTask = new NetworkStatusRunnable(this);
		// The runnable posts to a Handler created on the thread running setUp, the main thread
		// during onCreate, after 10000 ms.
		handler.postDelayed(timeoutTask, 10000L); /* schedule the task */
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 with RESULT_OK marks an accepted EULA, and the action stored in
		// pendingAction is then run again.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			Log.d(TAG, "EULA for user accepted");
			if (pendingAction.equals("signup")) {
				signUp();
			} else if (pendingAction.equals("login")) {
				logIn();
			}

		}
	}
/**
 * @return false if validation fails
 */
	final boolean validateRegistration() {
		if (!validateField(R.string.invalid_registration)) {
			return false;
		} else {
			final TextView messageTxt = (TextView) findViewById(R.id.message_txt);
			// The password is trimmed before its length is checked, e.g. " abcd " has length 4 and
			// fails.
			if (passwordField.getText().toString().trim().length() < 5) {
				messageTxt.setText(getString(R.string.invalid_password));
				messageTxt.setVisibility(View.VISIBLE);
				return false;
			}
			return true;
		}
}

/**
 * @return false if validation fails
 */
	private boolean validateLogin() {
		if (!validateField(R.string.invalid_login)) {
			return false;
		}
		return true;
	}
/**
 * @param messageId
 * @return false if validation fails
 */
	private boolean validateField(int messageId) {
		final TextView messageTxt = (TextView) findViewById(R.id.message_txt);
		// messageId chooses the error text so login and registration share this email check; a
		// valid email clears and hides any earlier message.
		if (!AppUtils.isValidEmail(usernameField.getText().toString())) {
			messageTxt.setText(getString(messageId));
			messageTxt.setVisibility(View.VISIBLE);
			return false;
		} else {
			messageTxt.setText("");
			messageTxt.setVisibility(View.GONE);
		} 
		return true;
	}

	final void signUp() {
			// Any earlier dialog is dismissed first so only one is showing.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The two true arguments make the dialog indeterminate and cancelable.
			progressDialog = ProgressDialog.show(this, "",
					"Registering user...", true, true);
			// The username is stored trimmed and lowercased, and ServiceApi gets the value read
			// back from AppSettings.
			AppSettings.setUsername(usernameField.getText().toString()
					.trim().toLowerCase());
			ServiceApi.registerUser(AppSettings.getUsername(), passwordField
					.getText().toString(), this);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
	}

	final void logIn() {
		if (!validateLogin()) {
			return;
		}
			// Recording "login" lets an EULA acceptance in onActivityResult repeat this login.
			pendingAction = "login";
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// No dialog is shown on a finishing activity, but the request is still sent.
			if (!isFinishing()) {
				progressDialog = ProgressDialog.show(this, "",
						"Logging in...", true, true);
			}
			// Unlike signUp, login trims the username but keeps its case.
			AppSettings.setUsername(usernameField.getText().toString().trim());
			ServiceApi.login(AppSettings.getUsername(), passwordField
					.getText().toString(), this);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// An editor action on the password field starts a login while the submit button is enabled,
		// a hardware Enter key's once on its down. Returning false lets the default handling continue.
		if (submitButton.isEnabled() && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
			logIn();
		}
		return false;
	}

	public void updateUiState(final boolean authenticated) {
		// runOnUiThread lets callers on any thread report the result, which is then applied on the
		// UI thread.
		runOnUiThread(new AuthenticationResultRunnable(this, authenticated));
	}
}
