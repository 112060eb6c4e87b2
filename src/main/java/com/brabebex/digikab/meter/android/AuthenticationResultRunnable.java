/*
 * Applies the outcome of a login or sign-up check on the login activity. It cancels the pending
 * timeout, logs how long the check took and dismisses the progress dialog. On failure it shows the
 * login box with an error message picked by the pending action. On success it records EULA
 * acceptance and opens the start-up activity. The pending action is cleared in both cases.
 */
package com.brabebex.digikab.meter.android;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.util.AppSettings;
import com.splunk.mint.Mint;

import java.util.Date;

class AuthenticationResultRunnable implements Runnable {
    final LoginActivity activity;
    final boolean authenticated;

    AuthenticationResultRunnable(LoginActivity outer, boolean authenticated) {
        this.activity = outer;
        this.authenticated = authenticated;
    }

    @Override
    public void run() {
        Mint.leaveBreadcrumb(LoginActivity.TAG + "-onAuthenticate-" + (this.authenticated ? "true" : "false"));
        Mint.addExtraData("isAuthenticated", this.authenticated ? "true" : "false");

        Log.d(LoginActivity.TAG, "onAuthenticate() called. authenticated = " + this.authenticated);

        // Removing the queued timeout task keeps it from firing after a result has already
        // arrived.
        this.activity.handler.removeCallbacks(this.activity.timeoutTask);

        Date time = new Date();
        long endTime = time.getTime();
        Log.d(LoginActivity.TAG, "endtime: " + endTime);
        // Elapsed milliseconds since the activity stored startTime when the check began.
        Log.d(LoginActivity.TAG, "time taken to validate: " + (endTime - activity.startTime));

        // Dismissing is skipped while the activity is finishing, and any exception from dismiss is
        // only logged.
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing() && !this.activity.isFinishing()) {
            try {
                this.activity.progressDialog.dismiss();
            } catch (Exception e) {
                Log.d(LoginActivity.TAG, e.getLocalizedMessage());
            }
        }
        if (!this.authenticated) {
            this.activity.loginBox.setVisibility(View.VISIBLE);
            // A failed check drops stored user data, so no earlier session survives.
            AppSettings.getDatabase().clearUserData();
            TextView messageTxt = (TextView) this.activity.findViewById(R.id.message_txt);

            // Any other pending action, such as the empty string, leaves the message text
            // unchanged and hidden state as it was.
            if (LoginActivity.pendingAction.equals("login")) {
                messageTxt.setText(this.activity.getString(R.string.invalid_login));
                messageTxt.setVisibility(View.VISIBLE);
            } else if (LoginActivity.pendingAction.equals("signup")) {
                messageTxt.setText(this.activity.getString(R.string.invalid_registration));
                messageTxt.setVisibility(View.VISIBLE);
            }
        } else {
            String et_usernameText = this.activity.usernameField.getText().toString().trim().toLowerCase();
            // A blank username records acceptance generally rather than for a named user.
            if (et_usernameText != null && et_usernameText.length() > 0) {
                EulaHelper.markAcceptedFor(et_usernameText, activity);
            } else {
                EulaHelper.acceptEula(activity);
            }

            Application.loadStartUpActivity(activity);
            this.activity.finish();
        }
        // Cleared in both branches so the next result is not read against a stale action.
        LoginActivity.pendingAction = "";
    }
}
