/*
 * Adapts a dialog item click to an IndexListener, such as ServiceProviderDialogListener, passing
 * the clicked position on unchanged.
 */
package com.brabebex.digikab.meter.android;

import android.content.DialogInterface;

import com.brabebex.digikab.meter.android.callbacks.IndexListener;

final class DialogItemClickListener implements DialogInterface.OnClickListener {

    final IndexListener listener;

    DialogItemClickListener(IndexListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        listener.onIndex(index);
    }
}
