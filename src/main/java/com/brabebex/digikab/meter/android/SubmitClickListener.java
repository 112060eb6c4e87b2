/*
 * Starts a login after the EULA check for the trimmed, lowercased username passes. The pending
 * action is set to login first.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

import com.splunk.mint.Mint;

class SubmitClickListener implements View.OnClickListener {
    final LoginActivity activity;

    SubmitClickListener(LoginActivity outer) {
        this.activity = outer;
    }

    @Override
    public void onClick(final View v) {
        Mint.leaveBreadcrumb(LoginActivity.TAG + "-submitBtn-onClick");

        LoginActivity.pendingAction = "login";
        // Unlike sign-up, no password is passed to the EULA check.
        boolean canContinue = EulaHelper.checkEulaWithCredentials(this.activity.usernameField.getText().toString().trim().toLowerCase(), null, this.activity, LoginActivity.pendingAction);

        if (canContinue) {
            this.activity.logIn();
        }
    }
}
