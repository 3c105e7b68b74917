/*
 * Holds the attribute ID array that AdaptiveLinearLayout reads its attributes from.
 */
package com.amazon.whasettings;

public final class R$styleable {
    public static final int[] AdaptiveLinearLayout = {2130903079, 2130903279};
}
