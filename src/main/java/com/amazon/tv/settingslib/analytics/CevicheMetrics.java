/*
 * Declares a volatile static instance slot and a public no-argument constructor.
 */
package com.amazon.tv.settingslib.analytics;

import java.util.HashMap;

public final class CevicheMetrics {
    public static volatile CevicheMetrics sInstance;

    public CevicheMetrics() {
        new HashMap<>();
        new HashMap<>();
    }
}
