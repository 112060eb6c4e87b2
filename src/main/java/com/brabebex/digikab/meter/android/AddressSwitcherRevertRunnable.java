/*
 * Touches GPSMeterFragment.addressViewSwitcher directly, so like any View change it has to run on
 * the UI thread.
 */
package com.brabebex.digikab.meter.android;

/**
 * Moves the address switcher from child 0 to child 1. Repeated runs do nothing.
 */
class AddressSwitcherRevertRunnable implements Runnable {
    final GPSMeterFragment fragment;

    AddressSwitcherRevertRunnable(GPSMeterFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void run() {
        // The guard checks for child 0 only, so any other displayed child is left untouched.
        if (fragment.addressViewSwitcher.getDisplayedChild() == 0)
            fragment.addressViewSwitcher.setDisplayedChild(1);
    }
}
