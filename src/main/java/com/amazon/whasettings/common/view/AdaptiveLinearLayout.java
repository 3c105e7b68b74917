/*
 * Sizes children by how many of them take part in the adaptive rule. When exactly one visible,
 * non-excluded child remains, it gets the fixed singleItemWidth with no weight; otherwise each
 * such child gets width 0 and weight 1. onMeasure counts these children, rewrites their
 * LinearLayout params and only then lets LinearLayout measure. Children opt out through the
 * excludeFromAdaptive flag in AdaptiveLayoutParams, which the generateLayoutParams overrides
 * build.
 */
package com.amazon.whasettings.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.whasettings.R;

public class AdaptiveLinearLayout extends LinearLayout {
    /**
     * A pixel size or MATCH_PARENT (-1). setSingleItemWidth relayouts, but assigning the field
     * directly takes effect only on the next measure.
     */
    public int singleItemWidth;
    public AdaptiveLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a =
                    context.obtainStyledAttributes(attrs, R.styleable.AdaptiveLinearLayout);
            // The default is MATCH_PARENT, so a layout without this attribute makes a lone child
            // fill the width.
            this.singleItemWidth =
                    a.getDimensionPixelSize(R.styleable.AdaptiveLinearLayout_singleItemWidth,
                                            LayoutParams.MATCH_PARENT);
            a.recycle();
        } else {
            this.singleItemWidth = LayoutParams.MATCH_PARENT;
        }

    }

    /**
     * Views whose params are not AdaptiveLayoutParams return false, so plain params count as
     * adaptive.
     */
    public static boolean isExcludedFromAdaptive(View view) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof AdaptiveLinearLayout.AdaptiveLayoutParams && ((AdaptiveLinearLayout.AdaptiveLayoutParams)params).excludeFromAdaptive;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // GONE children are skipped, but INVISIBLE ones still count.
        int adaptiveCount = 0;

        for(int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            if ((child.getVisibility() != View.GONE) && !isExcludedFromAdaptive(child)) {
                ++adaptiveCount;
            }
        }

        // Example: with three children, one GONE and one excluded, the count is 1 and the
        // remaining child gets singleItemWidth. A count of 0 takes the else branch, which then
        // finds no child to change.
        if (adaptiveCount == 1) {
            // A single adaptive child gets the fixed width instead of stretching
            for(int i = 0; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                if ((child.getVisibility() != View.GONE) && !isExcludedFromAdaptive(child)) {
                    // The cast relies on child params being LinearLayout.LayoutParams, which the
                    // generateLayoutParams overrides produce.
                    android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)child.getLayoutParams();
                    params.width = this.singleItemWidth;
                    // Clears a weight of 1 left from an earlier shared pass, which would otherwise
                    // stretch the child past its fixed width.
                    params.weight = 0.0F;
                    child.setLayoutParams(params);
                    break;
                }
            }
        } else {
            // Otherwise all adaptive children share the width equally
            for(int i = 0; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                if ((child.getVisibility() != View.GONE) && !isExcludedFromAdaptive(child)) {
                    android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)child.getLayoutParams();
                    // In a horizontal layout, width 0 with weight 1 splits the free space evenly,
                    // e.g. 900px over three children gives 300px each. Params are rewritten on
                    // every measure, so widths set elsewhere on adaptive children are overwritten.
                    params.width = 0;
                    params.weight = 1.0F;
                    child.setLayoutParams(params);
                }
            }
        }

        // Must run after the params are rewritten so this pass measures with the new values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSingleItemWidth(int width) {
        singleItemWidth = width;
        requestLayout();
    }

    @Override
    public final android.widget.LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Defaults to MATCH_PARENT width and WRAP_CONTENT height, with the child not excluded.
        return new AdaptiveLinearLayout.AdaptiveLayoutParams();
    }

    @Override
    public final android.widget.LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new AdaptiveLinearLayout.AdaptiveLayoutParams(this.getContext(), attrs);
    }

    @Override
    public final android.widget.LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof AdaptiveLayoutParams) {
            return new AdaptiveLinearLayout.AdaptiveLayoutParams((AdaptiveLinearLayout.AdaptiveLayoutParams)params);
        } else {
            // LinearLayout params keep their weight and gravity; other params keep only width and
            // height. In both cases excludeFromAdaptive starts false.
            return params instanceof android.widget.LinearLayout.LayoutParams ? new AdaptiveLinearLayout.AdaptiveLayoutParams((android.widget.LinearLayout.LayoutParams)params) : new AdaptiveLinearLayout.AdaptiveLayoutParams(params);
        }
    }

    public static final class AdaptiveLayoutParams extends android.widget.LinearLayout.LayoutParams {
        public boolean excludeFromAdaptive = false;
        public AdaptiveLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Uses the same styleable array as the layout, so excludeFromAdaptive is read from the
            // child's XML attributes.
            TypedArray a =
                    c.obtainStyledAttributes(attrs, R.styleable.AdaptiveLinearLayout);
            // Children are adaptive unless this is set.
            this.excludeFromAdaptive =
                    a.getBoolean(R.styleable.AdaptiveLinearLayout_excludeFromAdaptive,
                                 false);
            a.recycle();
        }

        public AdaptiveLayoutParams() {
            super(MATCH_PARENT, WRAP_CONTENT);
        }

        public AdaptiveLayoutParams(android.widget.LinearLayout.LayoutParams source) {
            super(source);
        }

        public AdaptiveLayoutParams(AdaptiveLinearLayout.AdaptiveLayoutParams source) {
            super(source);
            // The copy must carry the flag, because the superclass copy knows nothing of it.
            this.excludeFromAdaptive = source.excludeFromAdaptive;
        }
        public AdaptiveLayoutParams(android.view.ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
