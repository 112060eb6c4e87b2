package com.brabebex.digikab.meter.android;

/**
 * Implemented by the activities that host CheckTariffsFragment. It declares no members.
 */
public interface OnCheckFaresFragmentListener {
}
