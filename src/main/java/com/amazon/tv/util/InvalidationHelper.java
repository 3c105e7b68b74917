/*
 * Toggles a static boolean on View through reflection: the static block looks up the public field
 * once, and both public methods pass through setProperty, which does nothing if that lookup
 * failed.
 */
package com.amazon.tv.util;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Class to enable or disable view property invalidation through reflection.
 * 
 */
public final class InvalidationHelper {

    private static Field sInvalidationEnableField;

    static {
        try {
            sInvalidationEnableField = View.class.getField("sInvalidateViewPropertyEnabled");
        }
        catch (Exception e) {
            // Field not available on this platform
        }
    }

    public static void disableInvalidateViewProperty() {
        setProperty(false);
    }

    public static void enableInvalidateViewProperty() {
        setProperty(true);
    }

    private static void setProperty(boolean newVal) {
        if (sInvalidationEnableField != null) {
            try {
                // The receiver is null because the field is static; any failure to set it is
                // ignored.
                sInvalidationEnableField.set(null, newVal);
            }
            catch (Exception e) {
            }
        }
    }
}
