/*
 * Receives the password reset result. Success marks the reset as sent, shows the reset-mail
 * message and disables the forgot-password button. An error clears the flag and shows the
 * exception's message. Either way a showing progress dialog is dismissed.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.callbacks.ResultCallback;

class ResetPasswordCallback extends ResultCallback {
    final ForgotPasswordClickListener outer;
    final TextView messageTxt;

    ResetPasswordCallback(ForgotPasswordClickListener outer, TextView messageTxt) {
        this.outer = outer;
        this.messageTxt = messageTxt;
    }

    @Override
    public void onString(String response) {
        // Setting the flag makes later clicks on the forgot-password button return early.
        this.outer.activity.passwordResetSent = true;
        if (this.outer.activity.progressDialog != null && this.outer.activity.progressDialog.isShowing()) {
            this.outer.activity.progressDialog.dismiss();
        }
        this.messageTxt.setText(this.outer.activity.getString(R.string.reset_password_mail_msg));
        this.messageTxt.setVisibility(View.VISIBLE);
        this.outer.activity.forgotPasswordButton.setEnabled(false);
    }

    @Override
    public void onError(Exception ex) {
        // Clearing the flag allows the user to request the reset again.
        this.outer.activity.passwordResetSent = false;
        if (this.outer.activity.progressDialog != null && this.outer.activity.progressDialog.isShowing()) {
            this.outer.activity.progressDialog.dismiss();
        }

        // The message shown is whatever localized text the exception carries.
        this.messageTxt.setText(ex.getLocalizedMessage());
        this.messageTxt.setVisibility(View.VISIBLE);
    }
}
