package com.brabebex.digikab.meter.android.components;

/**
 * Runs the filtering once the user has paused typing.
 */
class DelayedFilter implements Runnable {
    final PlacesAutoCompleteTextView view; // main view
    final CharSequence sequence; // current character sequence entered by user
    final int keyCode; // key code passed on to the filtering
    final int threshold; // minimum characters for auto complete

    DelayedFilter(PlacesAutoCompleteTextView view, CharSequence sequence, int threshold, int keyCode) {
        this.view = view;
        this.sequence = sequence;
        this.threshold = threshold;
        this.keyCode = keyCode;
    }

    /**
     * Runs on the UI thread through the view's Handler.
     */
    @Override
    public void run() {
        // Strictly greater: with threshold 3, "del" is not searched but "delh" is.
        if (sequence.length() > threshold) {
            view.performSuperFiltering(sequence, keyCode);
        }
    }
}
