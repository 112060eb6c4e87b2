/*
 * Back-button handler for the booking detail pane: it returns the fragment's ViewSwitcher to child
 * 0, away from the details that onItemClick shows at child 1.
 */
package com.brabebex.digikab.meter.android.fragment;

import android.view.View;

class BookingBackClickListener implements View.OnClickListener {

    final BookingFragment fragment;

    BookingBackClickListener(final BookingFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(final View v) {
        fragment.viewSwitcher.setDisplayedChild(0);
    }
}
