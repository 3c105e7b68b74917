/*
 * Linear layout that always reports a left-to-right layout direction. The constructors just
 * forward to LinearLayout, and the two overrides return fixed values instead of resolving a
 * direction.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * {@link LinearLayout} that doesnt support RTLs.
 */
public class LinearLayoutLTR extends LinearLayout {

    public LinearLayoutLTR(Context context) {
        super(context);
    }

    public LinearLayoutLTR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutLTR(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canResolveLayoutDirection() {
        // Always reports the direction as resolvable, regardless of the parent.
        return true;
    }

    @Override
    public int getLayoutDirection() {
        // Returns LTR whatever the locale or inherited direction is.
        return View.LAYOUT_DIRECTION_LTR;
    }
}
