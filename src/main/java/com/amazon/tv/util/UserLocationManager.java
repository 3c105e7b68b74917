package com.amazon.tv.util;

import java.util.Locale;

public final class UserLocationManager {
  private static final String DEFAULT_COUNTRY_OF_RESIDENCE = Locale.US.getCountry();

  private static UserLocationManager sInstance = new UserLocationManager();

  private UserLocation mUserLocation = new UserLocation();

  public static String getPreferredMarketplace() {
    // Null until a marketplace is known; FontUtils then falls back to the user's default locale.
    return sInstance.mUserLocation.mPreferredMarketplace;
  }
}
