/*
 * Draws a focus border over a linear layout that is clipped to a rounded outline. A focus change
 * sets the selection level to 0 or 1, and that change requests a redraw. dispatchDraw then lets
 * the border helper chosen in the constructor paint over the children. Outline clipping is off
 * while the border shows and comes back once the level drops to 0.01 or below. The border style
 * attribute picks the helper: style 2 gets the far-field helper, and any other style gets the
 * shadow helper shared through the provider singleton.
 */
package com.amazon.tv.jarvisuilibrary;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.amazon.tv.jarvisuilibrary.cards.BorderHelperProvider;
import com.amazon.tv.jarvisuilibrary.cards.IBorderHelper;
import com.amazon.tv.jarvisuilibrary.cards.IBorderedView;
import com.amazon.tv.jarvisuilibrary.cards.ShadowBorderHelper;

public class LinearLayoutWithFocusEffect extends LinearLayout implements IBorderedView {
    public int mBorderStyle;
    public float mClickLevel;
    public final Handler mHandler;
    /**
     * Selection level last handed to the border helper; dispatchDraw compares it with the current
     * level to decide whether a falling level is drawn.
     */
    public float mLastRenderedSelectionLevel;
    /**
     * Selection level seen by the previous dispatchDraw call, updated at the end of every call.
     */
    public float mPreSelectionLevel;
    public float mSelectionLevel;
    public Runnable mBorderAnimationRunnable;
    public IBorderHelper mBorderHelper;

    public LinearLayoutWithFocusEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mLastRenderedSelectionLevel = 0.0F;
        this.mPreSelectionLevel = 0.0F;
        this.mSelectionLevel = 0.0F;
        this.mClickLevel = 0.0F;
        // Bound to the main looper, so work posted through it runs on the UI thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        int borderStyle = 1;
        if (attrs != null) {
            // Index 1 of this styleable holds the border style; when it is absent or attrs is null
            // the style stays 1, which selects the shadow helper.
            TypedArray a = this.getContext().getTheme().obtainStyledAttributes(attrs, R$styleable.lbBorderedImageView, 0, 0);
            if (a.hasValue(1)) {
                borderStyle = a.getInt(1, 1);
            }

            a.recycle();
        }

        this.setBorderStyle(borderStyle);
        this.setFocusable(true);
        this.setOutlineProvider(ViewUtil.getRoundedOutlineProvider(this.getContext()));
        this.setClipToOutline(true);
        BorderHelperProvider selectedBorderHelperProvider = BorderHelperProvider.Singleton.INSTANCE;
        Application application = (Application) context.getApplicationContext();
        IBorderHelper selectedBorderHelper;
        // Style 2 uses the far-field border, every other style the shared shadow border
        if (borderStyle != 2) {
            // Created lazily once and then reused by every view that picks a non-far-field style,
            // because it is stored on the provider singleton.
            if (selectedBorderHelperProvider.mShadowBorderHelper == null) {
                selectedBorderHelperProvider.mShadowBorderHelper = new ShadowBorderHelper(application);
            }
            selectedBorderHelper = selectedBorderHelperProvider.mShadowBorderHelper;
        } else {
            selectedBorderHelper = BorderHelperProvider.FarField.INSTANCE;
        }
        this.mBorderHelper = selectedBorderHelper;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Clipping is turned off so a border drawn outside the view's bounds stays visible.
        if (this.mSelectionLevel > 0.01F) {
            this.setClipToOutline(false);
            // A level that fell since the last frame and differs from the last drawn one is
            // skipped for one frame. For example, going from 1.0 to 0.5, the first draw at 0.5 is
            // skipped (0.5 < 1.0), and the next draw at 0.5 sees no fall and paints it.
            if (this.mSelectionLevel < this.mPreSelectionLevel && Math.abs(this.mLastRenderedSelectionLevel - this.mSelectionLevel) >= 0.01F) {
            } else {
                this.mBorderHelper.drawBorder(this.mSelectionLevel, this.mClickLevel, this, canvas);
                this.mLastRenderedSelectionLevel = this.mSelectionLevel;
            }
        } else if (!this.getClipToOutline()) {
            this.setClipToOutline(true);
        }

        this.mPreSelectionLevel = this.mSelectionLevel;
    }

    /**
     * A task that starts the border animation, if the layout still has a helper and focus when it
     * runs.
     */
    public Runnable newBorderAnimationRunnable() {
        return new Runnable() {
            @Override
            public final void run() {
                // Checked when the task runs, not when it is built, so focus lost in between keeps
                // the animation from starting.
                if (mBorderHelper != null && hasFocus()) {
                    mBorderHelper.startBorderAnimation(LinearLayoutWithFocusEffect.this);
                }
            }
        };
    }

    public int getBorderStyle() {
        return this.mBorderStyle;
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus moves the level straight to 1 or 0; no intermediate values come from here.
        ViewUtil.scaleViewWithElevation(this, gainFocus);
        if (gainFocus) {
            this.setSelectionLevel(1.0F);
        } else {
            this.setSelectionLevel(0.0F);
        }

    }

    public void setBorderStyle(int borderStyle) {
        this.mBorderStyle = borderStyle;
    }

    public void setClickLevel(float clickLevel) {
        // Changes of 0.01 or less, such as 0.50 to 0.505, are stored without asking for a redraw.
        if (Math.abs(this.mClickLevel - clickLevel) > 0.01F) {
            this.invalidate();
        }

        this.mClickLevel = clickLevel;
    }

    @Override
    public void setSelectionLevel(float selectionLevel) {
        // Schedules the redraw for the next animation frame; unlike the frame layout's version,
        // this does not reset the click level.
        if (Math.abs(this.mSelectionLevel - selectionLevel) > 0.01F) {
            this.postInvalidateOnAnimation();
        }

        this.mSelectionLevel = selectionLevel;
    }
}
