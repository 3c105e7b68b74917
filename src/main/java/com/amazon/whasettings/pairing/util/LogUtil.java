package com.amazon.whasettings.pairing.util;

import com.google.gson.Gson;

public final class LogUtil {
  public static final Gson gson = new Gson();

  /**
   * Returns a log tag for the android logger to use
   *
   * @param clazz the class the tag is for
   * @return string
   */
  public static String getTag(Class<?> clazz) {
    // For example, DeviceUtil gets the tag "WHASettings:DeviceUtil".
    return "WHASettings:".concat(clazz.getSimpleName());
  }
}
