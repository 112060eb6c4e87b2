/*
 * Passes the tapped row index of the address choice dialog to the search, which selects that
 * address and reports it.
 */
package com.brabebex.digikab.meter.android.location;

import android.content.DialogInterface;

class AddressPickClickListener implements DialogInterface.OnClickListener {

    final AddressSearchResultCallback owner;

    AddressPickClickListener(AddressSearchResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.selectAddress(which);
    }
}
