/*
 * The view calls a border helper can make: tag access and setting the selection level.
 */
package com.amazon.tv.jarvisuilibrary.cards;

public interface IBorderedView {
    Object getTag(int key);
    void setTag(int key, Object tag);
    void setSelectionLevel(float selectionLevel);
}
