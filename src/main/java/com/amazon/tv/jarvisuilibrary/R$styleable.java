/*
 * Attribute ids of the bordered view styleable; the layouts read index 1 as the border style.
 */
package com.amazon.tv.jarvisuilibrary;

public final class R$styleable {
    public static final int[] lbBorderedImageView = new int[]{2130903046, 2130903164};
}
