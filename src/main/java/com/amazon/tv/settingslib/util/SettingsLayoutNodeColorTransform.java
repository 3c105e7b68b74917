/*
 * Implements the grid's per-row layout transform. Each call recolours the listed text and icon
 * views inside one row, using the highlight colours when the row is selected and the normal
 * colours otherwise. The colours and view ids are fixed at construction, so one instance serves
 * every row of the grid.
 */
package com.amazon.tv.settingslib.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.leanback.widget.VerticalGridView;

/**
 * Colours the texts and icons of a list row: the selected row in the highlight colours, the
 * others in the normal ones.
 */
public final class SettingsLayoutNodeColorTransform implements VerticalGridView.LayoutTransform {
    private final int mTextColor;
    private final int mHighlightTextColor;
    /**
     * These ids are looked up inside each row. An id the row lacks gives null, and a view of the
     * wrong type fails the instanceof check, so both are skipped silently.
     */
    private final int[] mTextViewIds;
    private final int mIconColor;
    private final int mSelectedIconColor;
    private final int[] mIconViewIds;

    public SettingsLayoutNodeColorTransform(int textColor, int highlightTextColor, int[] textViewIds,
                                            int iconColor, int selectedIconColor, int[] iconViewIds) {
        mTextColor = textColor;
        mHighlightTextColor = highlightTextColor;
        mTextViewIds = textViewIds;
        mIconColor = iconColor;
        mSelectedIconColor = selectedIconColor;
        mIconViewIds = iconViewIds;
    }

    @Override
    public void transform(View child, boolean selected) {
        for (int id : mTextViewIds) {
            View view = child.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(selected ? mHighlightTextColor : mTextColor);
            }
        }
        for (int id : mIconViewIds) {
            View view = child.findViewById(id);
            // A plain colour passed to setColorFilter tints the whole drawable, not just its
            // outline.
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(selected ? mSelectedIconColor : mIconColor);
            }
        }
    }
}
