package com.amazon.tv.util;

import java.util.Locale;

public final class UserLocationManager {
  private static final String DEFAULT_COUNTRY_OF_RESIDENCE = Locale.US.getCountry();

  private static UserLocationManager sInstance;

  private UserLocation mUserLocation;

  public static String getPreferredMarketplace() {
    // Requires sInstance and its location to be set; otherwise this throws NullPointerException.
    return sInstance.mUserLocation.mPreferredMarketplace;
  }
}
