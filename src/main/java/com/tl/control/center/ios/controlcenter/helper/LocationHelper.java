/*
 * Keeps a context for location queries; the constructor stores only it and leaves the
 * LocationManager field null.
 */
package com.tl.control.center.ios.controlcenter.helper;

import android.content.Context;
import android.location.LocationManager;

public class LocationHelper {

  public Context context;
  // Null until refreshUi first needs it.
  public LocationManager locationManager;

  public LocationHelper(Context context) {
    this.context = context;
  }
}
