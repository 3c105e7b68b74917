/*
 * A frame layout that draws the same focus border as the linear layout variant, but with no focus
 * handling of its own: the selection level comes only from setSelectionLevel. The constructor
 * reads the border style, enables drawing, clips to a rounded outline, and picks the far-field
 * helper for style 2 or the shared shadow helper for any other style. dispatchDraw paints the
 * border over the children, with clipping off while the level is above 0.01.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amazon.tv.jarvisuilibrary.R$styleable;
import com.amazon.tv.jarvisuilibrary.ViewUtil;

public class BorderedFrameLayout extends FrameLayout
        implements IBorderedView {
    public int mBorderStyle;

    public float mClickLevel;
    public IBorderHelper mBorderHelper;

    public BorderedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLastRenderedSelectionLevel = 0;
        mPreSelectionLevel = 0;
        mSelectionLevel = 0;
        mClickLevel = 0;
        int borderStyle = 1;
        if (attrs != null) {
            TypedArray styleArray = getContext().getTheme()
                    .obtainStyledAttributes(
                            attrs, R$styleable.lbBorderedImageView, 0, 0);
            if (styleArray.hasValue(1)) {
                borderStyle = styleArray.getInt(1, 1);
            }
            styleArray.recycle();
        }
        setBorderStyle(borderStyle);
        // Clears the ViewGroup default that marks the view as not drawing itself.
        setWillNotDraw(false);
        // Enable this view to have focus and selection states.
        setFocusable(true);

        setOutlineProvider(ViewUtil.getRoundedOutlineProvider(getContext()));
        setClipToOutline(true);
        BorderHelperProvider selectedBorderHelperProvider = BorderHelperProvider.Singleton.INSTANCE;

        Application application = (Application) context.getApplicationContext();
        IBorderHelper selectedBorderHelper;
        // Style 2 uses the far-field border, every other style the shared shadow border
        if (mBorderStyle != 2) {
            if (selectedBorderHelperProvider.mShadowBorderHelper == null) {
                selectedBorderHelperProvider.mShadowBorderHelper = new ShadowBorderHelper(application);
            }
            selectedBorderHelper = selectedBorderHelperProvider.mShadowBorderHelper;
        } else {
            selectedBorderHelper = BorderHelperProvider.FarField.INSTANCE;
        }
        mBorderHelper = selectedBorderHelper;
    }

    /**
     * Selection level last handed to the border helper.
     */
    public float mLastRenderedSelectionLevel;

    /**
     * Selection level seen by the previous draw, used to detect a falling level.
     */
    public float mPreSelectionLevel;

    /**
     * Level set through setSelectionLevel; above 0.01 the border is drawn.
     */
    public float mSelectionLevel;

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelectionLevel > 0.01f) {
            setClipToOutline(false);
            // Example: the level falls from 0.8 to 0.3; the first draw at 0.3 is skipped, and the
            // next one, where the previous level is also 0.3, paints it.
            if (mSelectionLevel < mPreSelectionLevel
                    && Math.abs(mLastRenderedSelectionLevel - mSelectionLevel) >= 0.01f) {} else {
                mBorderHelper.drawBorder(
                        mSelectionLevel, mClickLevel, this, canvas);
                mLastRenderedSelectionLevel = mSelectionLevel;
            }
        } else // Otherwise no selection effect should be shown
        {
            // Clipping returns only once the level is 0.01 or below.
            if (!getClipToOutline())
                setClipToOutline(true);
        }
        mPreSelectionLevel = mSelectionLevel;
    }

    public int getBorderStyle() {
        return mBorderStyle;
    }

    public void setBorderStyle(int borderStyle) {
        mBorderStyle = borderStyle;
    }

    public void setClickLevel(float clickLevel) {
        // Redraws only for a change of more than 0.01; the new value is stored either way.
        if (Math.abs(mClickLevel - clickLevel) > 0.01f) {
            invalidate();
        }
        mClickLevel = clickLevel;
    }

    @Override
    public void setSelectionLevel(float selectionLevel) {
        if (Math.abs(mSelectionLevel - selectionLevel) > 0.01f) {
            postInvalidateOnAnimation();
        }
        mSelectionLevel = selectionLevel;
        // Any selection change, even one too small to trigger a redraw, resets the click level to
        // 0.
        mClickLevel = 0;
    }
}
