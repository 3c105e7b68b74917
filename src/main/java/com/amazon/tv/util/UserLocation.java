/*
 * Holds a country of residence and a preferred marketplace, compared and hashed field by field
 * with a null field matching only another null.
 */
package com.amazon.tv.util;

public final class UserLocation {

  private String mCountryOfResidence;

  String mPreferredMarketplace;

  @Override
  public final int hashCode() {
    int result = mCountryOfResidence != null ? mCountryOfResidence.hashCode() : 0;
    // Combines the two field hashes as 31 times the first plus the second, with a null field
    // counting as 0.
    result = 31 * result + (mPreferredMarketplace != null ? mPreferredMarketplace.hashCode() : 0);
    return result;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    UserLocation that = (UserLocation) o;

    return (mCountryOfResidence != null
            ? mCountryOfResidence.equals(that.mCountryOfResidence)
            : that.mCountryOfResidence == null)
        && (mPreferredMarketplace != null
            ? mPreferredMarketplace.equals(that.mPreferredMarketplace)
            : that.mPreferredMarketplace == null);
  }
}
