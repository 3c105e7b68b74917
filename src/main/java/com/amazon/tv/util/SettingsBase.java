/*
 * Base for settings classes that read integers from a SharedPreferences instance, locking on it
 * for each read.
 */
package com.amazon.tv.util;

import android.content.SharedPreferences;

public abstract class SettingsBase {
  private static final String TAG = SettingsBase.class.getSimpleName();

  protected SharedPreferences mPrefs;

  protected final int getInt(String name, int defaultValue) {
    // Without preferences the caller's default is returned.
    if (mPrefs != null) {
      synchronized (mPrefs) {
        defaultValue = mPrefs.getInt(name, defaultValue);
      }
    }
    return defaultValue;
  }
}
