/*
 * Admin sign-in screen. After the EULA check and an application-level dialog check pass, it binds
 * the username and password fields. The submit button or the password field's editor action then
 * starts a login through ServiceApi. A progress dialog covers the request until an
 * authentication-status broadcast arrives or the activity is destroyed. When the EULA screen
 * returns accepted, acceptance is recorded and views are bound through onConfirm.
 */
package com.brabebex.digikab.meter.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.service.ServiceApi;

public class AdminLoginActivity extends ActionBarActivity implements TextView.OnEditorActionListener, DialogActionListener {
    private static final String loginTag = AdminLoginActivity.class.getSimpleName();

    private final boolean initialized = true;

    private EditText usernameField;
    private EditText passwordField;
    private ProgressDialog progressDialog;
    // Closes the progress dialog when the login result is broadcast.
    private final BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_login);
        // The receiver is registered before the early return below, so the unregister in onDestroy
        // is always matched.
        registerReceiver(authReceiver, new IntentFilter("com.brabebex.AUTHENTICATION_STATUS"));

        // If either check stops the flow, the fields stay unbound until onConfirm runs, for
        // example after the terms are accepted.
        if (!EulaHelper.checkEula(this) || Application.checkAndShowDialog(this)) {
            return;
        } else {
            bindViews();
        }

    }

    private void bindViews() {
        usernameField = (EditText) this.findViewById(R.id.username);

        passwordField = (EditText) this.findViewById(R.id.password);

        Button submitButton = (Button) this.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new AdminLoginClickListener(this));

        passwordField.setOnEditorActionListener(this);
    }

    final void attemptLogin() {

        // An indeterminate, cancelable dialog. authReceiver or onDestroy dismisses it.
        progressDialog = ProgressDialog.show(this, "", "Logging in...", true, true);

        // The username is trimmed and stored in AppSettings, then read back for the call. The
        // password is sent untrimmed.
        AppSettings.setUsername(usernameField.getText().toString().trim());
        ServiceApi.loginAsAdmin(AppSettings.getUsername(), passwordField.getText().toString(), this);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter key reports both its down and its up; only the down logs in.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            attemptLogin();
        }
        // Returning false leaves the editor action unconsumed, so its default handling still runs.
        return false;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(authReceiver);
        // Dismissing here keeps an open progress dialog from outliving the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4 is the terms screen that checkEula started.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Acceptance is stored first, then the views are bound just as they would be after the
            // dialog confirmation.
            EulaHelper.acceptEula(this);
            onConfirm();
        }
    }

    @Override
    public void onConfirm() {
        bindViews();
    }
}
