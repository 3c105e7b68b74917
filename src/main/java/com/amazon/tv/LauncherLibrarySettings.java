package com.amazon.tv;

import android.util.ArrayMap;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.util.SettingsBase;

/**
 * Settings used in the Launcher library.
 */
public class LauncherLibrarySettings extends SettingsBase {
    private static final String TAG = LauncherLibrarySettings.class.getSimpleName();

    /**
     * Decide whether or not to load content from left to right.
     */
    @Deprecated
    public static boolean getLoadLeftToRight() {
        return true;
    }


    /**
     * Decide whether or not to use the text shimmer effect.
     */
    @Deprecated
    public static boolean getShowShimmerAnimation() {
        return true;
    }

    /**
     * Decide whether D-pad left navigation behaves as back.
     */
    @Deprecated
    public static boolean getNavLeftBehaviorIsBack() {
        return true;
    }

    /**
     * Decide draw the highlight shadow or not. Always true, regardless of device performance.
     */
    public static boolean getDrawSelectedShadowDecorations1D() {
        // The return value is ignored, and the result below does not depend on it.
        DeviceInfo.getInstance().isLowPerformance();
        return true;
    }

    /**
     * Decide draw the shadow or not.
     */
    public static boolean getDrawShadowDecorations() {
        // Shadows are drawn only on devices not reported as low-performance.
        return !DeviceInfo.getInstance().isLowPerformance();
    }

    /**
     * Whether or not the Up button on the remote causes the user to back in time 1 dimension or straight to the root of
     * the carousel.
     */
    @Deprecated
    public static boolean isUpButtonGoingBackIn1d() {
        return true;
    }

    /**
     * Whether or not mini details should crossfade.
     */
    public static boolean getCrossFadeMiniDetails() {
        return !DeviceInfo.getInstance().isLowPerformance();
    }

    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static final LauncherLibrarySettings sInstance = new LauncherLibrarySettings();

    /**
     * The numbers passed are initial capacities, not size limits.
     */
    private final ArrayMap<String, Integer> mDefaultAnimIntegers = new ArrayMap<String, Integer>(16);
    private final ArrayMap<String, Float> mDefaultAnimFloats = new ArrayMap<String, Float>();
    private final ArrayMap<String, Float> mDefaultAnimPixels = new ArrayMap<String, Float>(8);
    private final ArrayMap<String, Float> mDefaultAnimFontPixels = new ArrayMap<String, Float>();

    /**
     * Gets the singleton.
     */
    public static LauncherLibrarySettings getInstance() {
        return sInstance;
    }

    public final int getAnimInt(String key) {
        // A key with no registered default returns 0 without consulting stored settings. A known
        // key is read through getInt, with its registered default as the fallback.
        return (mDefaultAnimIntegers.containsKey(key) ? getInt(key, mDefaultAnimIntegers.get(key)) : 0);
    }

}
