/*
 * Turns the text in an input field into a geocoded address the user picks. lookupAddress sends the
 * text and an origin address to AddressLookup.forwardGeocode with a result callback. That callback
 * fills addresses and addressLabels in matching order, then calls selectAddress, either directly
 * or from a dialog. selectAddress stores the chosen address, writes its label back into the field
 * and reports to the SearchSelectionCallback.
 */
package com.brabebex.digikab.meter.android.location;

import android.content.Context;
import android.location.Address;
import android.widget.EditText;

import com.brabebex.digikab.meter.android.listeners.SearchSelectionCallback;

import java.util.ArrayList;

public class AddressSearch {

    private EditText inputField;
    final Context context;
    private final Address origin;
    final SearchSelectionCallback resultCallback;
    final ArrayList<String> labels = new ArrayList<String>();
    ArrayList<Address> addresses;
    CharSequence[] addressLabels;
    private int selectedIndex = 0;
    public Address selectedAddress;
    private final String region;

    public AddressSearch(EditText inputField, Context context, Address origin, SearchSelectionCallback resultCallback, String region) {
        this.inputField = inputField;
        this.context = context;
        this.origin = origin;
        this.resultCallback = resultCallback;
        this.region = region;
    }

    public EditText getInputField() {
        return inputField;
    }

    public void lookupAddress() {
        if (inputField != null) {
            AddressLookup.forwardGeocode(inputField.getText().toString(),
                    context, origin, new AddressSearchResultCallback(this));
        }
    }

    /**
     * Needs addresses and addressLabels filled by the result callback first; the index is a
     * position in both.
     */
    final void selectAddress(int selectedIndex) {
        this.selectedAddress = addresses.get(selectedIndex);
        this.inputField.setText(addressLabels[selectedIndex]);
        this.resultCallback.onSearchSelected(this);
    }

}
