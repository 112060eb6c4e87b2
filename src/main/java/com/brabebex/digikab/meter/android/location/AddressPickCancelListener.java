/*
 * When the address choice dialog is cancelled, reports the search to its result callback without
 * changing its selected address.
 */
package com.brabebex.digikab.meter.android.location;

import android.content.DialogInterface;

class AddressPickCancelListener implements DialogInterface.OnCancelListener {

    final AddressSearchResultCallback owner;

    AddressPickCancelListener(AddressSearchResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.owner.resultCallback.onSearchSelected(owner.owner);
    }
}
