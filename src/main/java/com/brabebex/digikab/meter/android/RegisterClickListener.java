/*
 * Hands register button clicks to the registration activity's submit method.
 */
package com.brabebex.digikab.meter.android;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterClickListener(RegisterActivity outer) {
        this.activity = outer;
    }

    @Override
    public void onClick(View v) {
        activity.submitRegistration();
    }
}
