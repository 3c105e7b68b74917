/*
 * Answers one capability query with a constant and ignores the context, so every caller takes the
 * paths for the theme without MM.
 */
package com.amazon.tv.settingslib;

import android.content.Context;

/** What the device's settings UI offers. */
public final class DeviceCapability {
    /**
     * The MM settings theme (header bar, dividers, details kept off screen) is not shipped here:
     * the app theme's fragment_settings is the classic layout with a details pane.
     */
    public static boolean isMMThemeSupported(Context context) {
        return false;
    }
}
