/*
 * Starts sign-up once the registration fields validate. It marks the pending action as signup,
 * then checks the EULA with the trimmed, lowercased username and the trimmed password. Sign-up
 * only goes ahead when that check lets it continue.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

import com.splunk.mint.Mint;

class SignUpClickListener implements View.OnClickListener {
    final LoginActivity activity;

    SignUpClickListener(LoginActivity outer) {
        this.activity = outer;
    }

    @Override
    public void onClick(final View v) {
        Mint.leaveBreadcrumb(LoginActivity.TAG + "-signUpBtn-onClick");

        if (this.activity.validateRegistration()) {
            // Set before the EULA check, which receives it, and later read by the result handler
            // to choose the error text.
            LoginActivity.pendingAction = "signup";

            boolean canContinue = EulaHelper.checkEulaWithCredentials(this.activity.usernameField.getText().toString().trim().toLowerCase(), this.activity.passwordField.getText().toString().trim(), this.activity, LoginActivity.pendingAction);

            if (canContinue) {
                this.activity.signUp();
            }
        }
    }
}
