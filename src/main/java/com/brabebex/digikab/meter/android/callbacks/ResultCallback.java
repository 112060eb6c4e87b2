/*
 * Abstract callback whose methods all do nothing by default, so a subclass overrides only the
 * result kinds it expects, such as a string or an error.
 */
package com.brabebex.digikab.meter.android.callbacks;

import android.view.View;

import java.util.List;

public abstract class ResultCallback {
    public void onValue(Object value) {}

    public void onBoolean(Boolean value) {}

    public void onString(String value) {}

    public void onList(List values) {}

    public void onObject(Object result) {}

    public void onError(Exception error) {}

    public void onViewValue(View view, Object value) {}
}
