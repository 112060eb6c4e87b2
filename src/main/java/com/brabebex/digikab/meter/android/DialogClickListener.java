/*
 * Forwards the index a dialog reports for the chosen button or item straight to an IndexListener,
 * with no checking or mapping.
 */
package com.brabebex.digikab.meter.android;

import android.content.DialogInterface;

import com.brabebex.digikab.meter.android.callbacks.IndexListener;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final IndexListener handler;

    DialogClickListener(IndexListener handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.handler.onIndex(which);
    }
}
