/*
 * Frame layout whose reported layout direction is pinned to left-to-right. The constructors only
 * forward to FrameLayout, and the two overrides replace direction resolution with fixed answers.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * {@link FrameLayout} that doesnt support RTLs.
 */
public class FrameLayoutLTR extends FrameLayout {

    public FrameLayoutLTR(Context context) {
        super(context);
    }

    public FrameLayoutLTR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutLTR(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canResolveLayoutDirection() {
        // Always reports the direction as resolvable, whatever the parent's state.
        return true;
    }

    @Override
    public int getLayoutDirection() {
        // Returns LTR for every locale and inherited setting.
        return View.LAYOUT_DIRECTION_LTR;
    }
}
