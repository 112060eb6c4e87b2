/*
 * Receives new location fixes and changes in the numeric fix level.
 */
package com.brabebex.digikab.meter.android.listeners;

import android.location.Location;

public interface LocationCallback {
  void onLocation(Location location);

  void onFixLevelChanged(int status);
}
