/*
 * Draws a divider drawable under each RecyclerView item except the last, inset by the theme's item
 * start and end padding.
 */
package com.amazon.tv.settingslib.decoration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.tv.settingslib.util.ThemeUtils;
import com.amazon.whasettings.R;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public final Context mContext;
    public final Drawable mDivider;

    /**
     * The activity is the context for loading the drawable once and for the theme dimension
     * lookups on each draw.
     */
    public DividerItemDecoration(int dividerId, Activity activity) {
        this.mContext = activity;
        this.mDivider = this.mContext.getDrawable(dividerId);
    }

    /** Draws a divider below every child except the last one. */
    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent) {
        int dividerLeft = ThemeUtils.getDimensionPixelSizeFromAttr(R.attr.sl_middle_pane_item_padding_start, this.mContext);
        // The right bound counts back from the list width, so the divider stops an end-padding
        // short of the right side.
        int dividerRight = parent.getWidth() - ThemeUtils.getDimensionPixelSizeFromAttr(R.attr.sl_middle_pane_item_padding_end, this.mContext);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // With three children, dividers follow only children 0 and 1, and a single child gets
            // none.
            if (i != childCount - 1) {
                View child = parent.getChildAt(i);
                // Adding the bottom margin puts the divider in the gap below the child rather than
                // over it.
                int dividerTop = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                this.mDivider.setBounds(dividerLeft, dividerTop, dividerRight, this.mDivider.getIntrinsicHeight() + dividerTop);
                this.mDivider.draw(canvas);
            }
        }
    }
}
