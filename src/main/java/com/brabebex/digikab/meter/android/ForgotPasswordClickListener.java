/*
 * Starts a password reset for the address typed in the username field. It blocks repeat requests
 * after one succeeds, checks that the address is not blank and shows a progress dialog. It then
 * sends the request with a ResetPasswordCallback that updates the flag and the message.
 */
package com.brabebex.digikab.meter.android;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.brabebex.digikab.meter.android.service.ServiceApi;
import com.splunk.mint.Mint;

class ForgotPasswordClickListener implements View.OnClickListener {
    final LoginActivity activity;

    ForgotPasswordClickListener(LoginActivity outer) {
        this.activity = outer;
    }

    @Override
    public void onClick(final View v) {
        Mint.leaveBreadcrumb(LoginActivity.TAG + "-forgotPwdBtn-onClick");

        // The flag is set on success and cleared on error, so only a failed request can be
        // retried.
        if (this.activity.passwordResetSent) {
            return;
        }

        TextView messageTxt = (TextView) this.activity.findViewById(R.id.message_txt);
        messageTxt.setText("");
        messageTxt.setVisibility(View.GONE);
        String emailId = this.activity.usernameField.getText().toString().trim();
        // A blank entry shows the missing-email message and sends nothing.
        if (emailId.length() <= 0) {
            messageTxt.setText(this.activity.getString(R.string.email_id_missing));
            messageTxt.setVisibility(View.VISIBLE);
            return;
        }

        // An earlier dialog is dismissed before being replaced.
        if (this.activity.progressDialog != null && !this.activity.isFinishing()) {
            this.activity.progressDialog.dismiss();
        }
        // The dialog is indeterminate and cancelable.
        this.activity.progressDialog = ProgressDialog.show(this.activity, "", "processing...", true, true);
        ServiceApi.requestPasswordReset(emailId, new ResetPasswordCallback(this, messageTxt));
    }
}
