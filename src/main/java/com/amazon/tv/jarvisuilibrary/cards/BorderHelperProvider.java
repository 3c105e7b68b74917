/*
 * Holds process-wide helpers in nested holder classes. Each INSTANCE is created when its holder
 * class is first used, following JVM class-initialization rules. mShadowBorderHelper starts null
 * and is a public mutable field on the singleton.
 */
package com.amazon.tv.jarvisuilibrary.cards;

/**
 * Hands the bordered views their border helper: one shadow helper shared across the process, made
 * by the first view that needs it, and the far-field helper for border style 2.
 */
public final class BorderHelperProvider {
    public ShadowBorderHelper mShadowBorderHelper;

    public static final class Singleton {
        public static final BorderHelperProvider INSTANCE = new BorderHelperProvider();
    }

    public static final class FarField {
        public static final FarFieldBorderHelper INSTANCE = new FarFieldBorderHelper();
    }
}
