/*
 * Handles geocoding results for one AddressSearch by storing them on it and letting the user pick
 * one. A null list shows a not-found toast and leaves earlier results in place. Otherwise a label
 * is built per address: a single result is selected at once, and several open a dialog whose click
 * and cancel listeners call back into the search. An empty list is stored but selects nothing and
 * shows no dialog.
 */
package com.brabebex.digikab.meter.android.location;

import android.app.AlertDialog;
import android.location.Address;
import android.widget.Toast;

import com.brabebex.digikab.meter.android.R;
import com.brabebex.digikab.meter.android.callbacks.AddressListListener;
import com.brabebex.digikab.meter.android.util.AppUtils;

import java.util.ArrayList;

class AddressSearchResultCallback implements AddressListListener {

    final AddressSearch owner;

    AddressSearchResultCallback(AddressSearch owner) {
        this.owner = owner;
    }

    @Override
    public void onAddresses(ArrayList<Address> addresses) {
        if (addresses == null) {
            Toast.makeText(owner.context, R.string.location_not_found, Toast.LENGTH_LONG).show();
            return;
        }

        owner.addresses = addresses;

        // build a label for each result
        owner.labels.clear();
        for (int i = 0; i < addresses.size(); i++) {
            owner.labels.add(AppUtils.formatAddressLines(addresses.get(i)));
        }
        // Clearing labels first keeps labels and the array given to the dialog index for index
        // with addresses, so a tapped row number picks the matching address.
        owner.addressLabels = owner.labels.toArray(new CharSequence[owner.labels.size()]);

        // a single result is selected directly
        if (owner.labels.size() == 1) {
            owner.selectAddress(0);
            return;
        }

        // show results dialog for user selection
        if (owner.labels.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
            builder.setTitle("Did you mean...");
            builder.setItems(owner.addressLabels, new AddressPickClickListener(this));
            builder.setOnCancelListener(new AddressPickCancelListener(this));

            // create and show the selection dialog
            AlertDialog selectionDialog = builder.create();
            selectionDialog.show();
        }
    }

}
