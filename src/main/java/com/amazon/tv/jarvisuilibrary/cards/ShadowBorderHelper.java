/*
 * Draws a gradient border and a shadow drawable around a card view, both fading with its focus
 * amount, and shrinks the view as it is clicked. drawBorder rotates the border gradient by the
 * static angle sDegree, which the two nested ValueAnimator subclasses rewrite on each frame before
 * invalidating the view so that drawBorder runs again. startBorderAnimation keeps the animators
 * and an AnimatorSet in view tags and plays a short start-up sweep followed by a long cycle.
 * stopBorderAnimation cancels whatever it finds in those tags. Because sDegree is static, every
 * card drawn by these classes shares one rotation angle.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.amazon.tv.jarvisuilibrary.LinearLayoutWithFocusEffect;
import com.amazon.tv.jarvisuilibrary.util.DeviceInfoUtil;
import com.amazon.tv.jarvisuilibrary.util.DeviceType;
import com.amazon.whasettings.R;

/**
 * Draws border and shadow around a card according to its amount of focus.
 */
public final class ShadowBorderHelper implements IBorderHelper {
    private static final int INFINITE_REPEAT = ValueAnimator.INFINITE;

    /**
     * Margins by which the clip is widened before Android O. marginFactor * 100 is 7.5, which
     * ceils to 8, so each Math.max below yields its first constant (114, 63, 63, 52).
     */
    public static final int LEFT_MARGIN;
    public static final int TOP_MARGIN;
    public static final int RIGHT_MARGIN;
    public static final int BOTTOM_MARGIN;

    public final Drawable mShadowDrawable;
    public final float mStartingScale = 1f;
    /**
     * At full click the view scales to 1 - 0.08 = 0.92.
     */
    public final float mTargetScaleDown = 8f / 100f;
    /**
     * 0.08 * 7.5 = 0.6 pixels, the inset of the border at full click.
     */
    public final float mBorderClickTranslation = mTargetScaleDown * 7.5f;
    /**
     * Reused on each draw; setRotate resets it before postScale composes onto it.
     */
    public final Matrix mTransformationMatrix = new Matrix();
    public final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Rect mShadowRect = new Rect();
    public final Rect mBorderRect = new Rect();

    /**
     * Cached gradient, rebuilt only when it is null or the bordered width or height differs from
     * mLastWidth and mLastHeight.
     */
    public LinearGradient mBorderShader;
    public float mLastWidth;
    public float mLastHeight;

    /**
     * Rotation angle of the border gradient in degrees, written by both animators and read by
     * every drawBorder call.
     */
    public static float sDegree = 0f;

    static {
        final float marginFactor = 0.15f / 2f;

        LEFT_MARGIN = Math.max(114, (int) Math.ceil(marginFactor * 100f));
        TOP_MARGIN = Math.max(63, (int) Math.ceil(marginFactor * 100f));
        BOTTOM_MARGIN = Math.max(63, (int) Math.ceil(marginFactor * 100f));
        RIGHT_MARGIN = Math.max(52, (int) Math.ceil(marginFactor * 100f));
    }

    /**
     * Stroke style makes drawRoundRect outline the card rather than fill it.
     */
    public ShadowBorderHelper(Application parent) {
        final Resources resources = parent.getResources();

        mShadowDrawable = resources.getDrawable(R.drawable.card_shadow, null);

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(resources.getDimension(R.dimen.border_width));
    }

    @Override
    public void drawBorder(float borderAmount, float clickAmount, View currentView, Canvas onCanvas) {
        final int height = currentView.getMeasuredHeight();
        final int width = currentView.getMeasuredWidth();
        // Alpha will be totally transparent if borderamount is 0
        int alphaValue = Math.round(38.25f * borderAmount);
        final int shadowAlpha = Math.round(255f * borderAmount);
        final Resources resources = currentView.getResources();
        final float strokeWidth = resources.getDimension(R.dimen.border_width);
        final float halfStrokeWidth = strokeWidth / 2f;

        float borderClickTranslation = 0;

        // With clickAmount 0 the view's current scale is left as it is.
        if (clickAmount != 0f) {
            final float scaleDown = mTargetScaleDown * clickAmount;
            final float scale = mStartingScale - scaleDown;
            borderClickTranslation = mBorderClickTranslation * clickAmount;
            alphaValue += Math.round(216.75f * clickAmount);
            currentView.setScaleX(scale);
            currentView.setScaleY(scale);
        }
        // The border fades with focus and click, and is skipped below when alphaValue is 0.
        mBorderPaint.setAlpha(alphaValue);

        // Region.Op.REPLACE swaps out the current clip for a rectangle reaching the margins past
        // each edge, and only when a border or shadow will actually be drawn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Widen the clip so the border and shadow can be drawn outside the view bounds
            if (shadowAlpha >= 1 || alphaValue >= 1) {
                final int left = - LEFT_MARGIN;
                final int top = - TOP_MARGIN;
                final int right = width + RIGHT_MARGIN;
                final int bottom = height + BOTTOM_MARGIN;
                mBorderRect.set(left, top, right, bottom);
                onCanvas.clipRect(mBorderRect, Region.Op.REPLACE);
            }
        }

        if (alphaValue >= 1) {
            // Card Border
            // Since this is a cyclical gradient, the first and last element are the same so the gradient
            // appears seamless
            // Border should be centered with respect to the size of the card
            final int startColor = resources.getColor(R.color.border_start_color);
            final int[] paletteColors = {startColor,
                    resources.getColor(R.color.border_end_color), startColor,};

            // Rotates the gradient about the view centre, using integer division of the size.
            mTransformationMatrix.setRotate(sDegree, width / 2, height / 2);
            final float widthWithBorder = width + halfStrokeWidth;
            final float heightWithBorder = height + halfStrokeWidth;

            // Grows the gradient with the click inset, e.g. width 200 and stroke 2 give
            // widthWithBorder 201, and a 0.6 inset gives an x scale of 201.6 / 201.
            mTransformationMatrix.postScale((widthWithBorder + borderClickTranslation) / widthWithBorder,
                    (heightWithBorder + borderClickTranslation) / heightWithBorder);
            if (mBorderShader == null || widthWithBorder != mLastWidth || heightWithBorder != mLastHeight) {
                // The gradient runs diagonally from the bottom-right to the top-left corner of the
                // bordered area.
                mBorderShader = new LinearGradient(widthWithBorder - borderClickTranslation,
                        heightWithBorder - borderClickTranslation, - halfStrokeWidth + borderClickTranslation,
                        - halfStrokeWidth + borderClickTranslation,
                        paletteColors, null, Shader.TileMode.CLAMP);
            }
            // Remembered so the next draw can tell whether the cached shader still matches the
            // size.
            mLastWidth = widthWithBorder;
            mLastHeight = heightWithBorder;
            // The matrix changes each frame even when the shader is reused, so it is applied on
            // every draw.
            mBorderShader.setLocalMatrix(mTransformationMatrix);

            mBorderPaint.setShader(mBorderShader);

            final float radius = resources.getDimension(R.dimen.image_border_corner_radius);

            // Draw the border
            // The border's stroke will be centered around the edge of the rectangle so drawing at
            // -1 with a stroke of 2 will look like a 1 width stroke along the edge
            onCanvas.drawRoundRect(- halfStrokeWidth + borderClickTranslation,
                    - halfStrokeWidth + borderClickTranslation,
                    widthWithBorder - borderClickTranslation, heightWithBorder -
                            borderClickTranslation, radius, radius, mBorderPaint);
        }
        // Shadow

        if (shadowAlpha >= 1) {
            // Shadow offsets differ for frame layouts and other views
            final int ShadowLeftOffset;
            final int ShadowRightOffset;
            final int ShadowTopOffset;
            final float ShadowBottomOffset;

            // FrameLayout cards take their own set of shadow offsets; the bottom offset is read as
            // a float and truncated when the bounds are built.
            if(currentView instanceof FrameLayout) {
                ShadowLeftOffset = (int)resources.getDimension(R.dimen.frame_shadow_left_offset);
                ShadowRightOffset = (int)resources.getDimension(R.dimen.frame_shadow_right_offset);
                ShadowTopOffset = (int)resources.getDimension(R.dimen.frame_shadow_top_offset);
                ShadowBottomOffset = resources.getDimension(R.dimen.frame_shadow_bottom_offset);
            } else {
                ShadowLeftOffset = (int)resources.getDimension(R.dimen.shadow_left_offset);
                ShadowRightOffset = (int)resources.getDimension(R.dimen.shadow_right_offset);
                ShadowTopOffset = (int)resources.getDimension(R.dimen.shadow_top_offset);
                ShadowBottomOffset = resources.getDimension(R.dimen.shadow_bottom_offset);
            }

            // The shadow bounds extend outward from the view by each offset.
            final int left = -ShadowLeftOffset;
            final int top = -ShadowTopOffset;
            final int right = width + ShadowRightOffset;
            final int bottom = height + (int)ShadowBottomOffset;
            mShadowRect.set(left, top, right, bottom);

            // The shadow alpha follows borderAmount alone, so clicking does not change it.
            mShadowDrawable.setAlpha(shadowAlpha);
            mShadowDrawable.setBounds(mShadowRect);
            mShadowDrawable.draw(onCanvas);
        }
    }

    @Override
    public void startBorderAnimation(final LinearLayoutWithFocusEffect parentView) {
        boolean isAnimationRunning = false;
        if (parentView != null) {
            final ValueAnimator gradientAnimator =
                    (CyclicalGradientAnimator) parentView.getTag(R.id.border_cyclical_animator);
            if (gradientAnimator != null) {
                isAnimationRunning = gradientAnimator.isRunning();
            }
            final ValueAnimator gradientStartAnimator =
                    (CyclicalGradientAnimatorStartUp) parentView.getTag(R.id.border_cyclical_animator_startup);
            if (gradientStartAnimator != null) {
                isAnimationRunning = isAnimationRunning || gradientStartAnimator.isRunning();
            }
        }

        if (!isAnimationRunning && parentView != null) {
            // Set up the animations
            final AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator gradientAnimator =  (CyclicalGradientAnimator) parentView.getTag(R.id.border_cyclical_animator);
            ValueAnimator gradientStartAnimator = (CyclicalGradientAnimatorStartUp) parentView.getTag(R.id.border_cyclical_animator_startup);

            parentView.setTag(R.id.border_cyclical_animator_set, animatorSet);

            if (gradientAnimator == null) {
                gradientAnimator = new CyclicalGradientAnimator(parentView);
                parentView.setTag(R.id.border_cyclical_animator, gradientAnimator);
            }
            if (gradientStartAnimator == null) {
                gradientStartAnimator = new CyclicalGradientAnimatorStartUp(parentView);
                parentView.setTag(R.id.border_cyclical_animator_startup, gradientStartAnimator);
            }
            // Restarts the sweep from the current angle, e.g. an sDegree of 90 gives a start-up
            // range of 90 to 126, so the gradient does not jump when restarted.
            gradientStartAnimator.setFloatValues(sDegree, sDegree + 36);

            // Play animation one after another
            animatorSet.playSequentially(gradientStartAnimator, gradientAnimator);
            // Begin animation
            animatorSet.start();
        }
    }

    @Override
    public void stopBorderAnimation(IBorderedView parentView) {
        if (parentView != null) {
            final AnimatorSet gradientAnimatorSet = (AnimatorSet)
                    parentView.getTag(R.id.border_cyclical_animator_set);

            if (gradientAnimatorSet != null) {
                gradientAnimatorSet.cancel();
            }
            final ValueAnimator gradientAnimator =  (CyclicalGradientAnimator)
                    parentView.getTag(R.id.border_cyclical_animator);
            if (gradientAnimator != null) {
                gradientAnimator.cancel();
            }
            final ValueAnimator gradientStartAnimator = (CyclicalGradientAnimatorStartUp)
                    parentView.getTag(R.id.border_cyclical_animator_startup);
            if (gradientStartAnimator != null) {
                gradientStartAnimator.cancel();
            }
        }
    }


    /**
     * Eases the angle through 36 degrees over 1000 ms. When it ends, it sets the tagged main
     * animator to sweep a full turn from the angle reached, e.g. 126 to 486 after a start at 90.
     */
    public static final class CyclicalGradientAnimatorStartUp extends ValueAnimator {

        public View mView;

        public CyclicalGradientAnimatorStartUp(final LinearLayoutWithFocusEffect view) {
            this.setFloatValues(sDegree, sDegree + 36);
            mView = view;
            this.setDuration(1000);
            this.setInterpolator(new PathInterpolator(0.6f, 0f, 0.99f, 0.95f));

            // Update the value of the animation and invalidate the View to trigger the draw
            this.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Publishes the angle for drawBorder, and the invalidate schedules that draw.
                    sDegree = (Float) animation.getAnimatedValue();
                    mView.invalidate();
                }
            });

            this.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);

                    final CyclicalGradientAnimator gradientAnimator =  (CyclicalGradientAnimator)
                            view.getTag(R.id.border_cyclical_animator);

                    if (gradientAnimator != null) {
                        gradientAnimator.setFloatValues(sDegree, sDegree + 360);
                        // Re-stores the same animator under its tag after updating its range.
                        view.setTag(R.id.border_cyclical_animator, gradientAnimator);
                    }
                }
            });
        }
    }

    /**
     * Turns the angle linearly through 360 degrees every 6000 ms. Its initial range assumes the
     * start-up sweep has just added 36 degrees. Because a repeat restarts a full turn away, the
     * angle looks continuous across repeats.
     */
    public static final class CyclicalGradientAnimator extends ValueAnimator {

        public View mView;

        public CyclicalGradientAnimator(final LinearLayoutWithFocusEffect view) {
            this.setFloatValues(sDegree + 36, sDegree + 36 + 360);
            mView = view;
            this.setDuration(6000);

            // Resolve the device type from the model name once, falling back to the default type
            final DeviceInfoUtil deviceInfo = DeviceInfoUtil.sInstance;
            // A device type of 0 means not yet resolved; the model is matched against each
            // DeviceType value once and the result is cached on the shared DeviceInfoUtil
            // instance.
            if (deviceInfo.mDeviceType == 0) {
                final String model = Build.MODEL;
                // Used when no DeviceType model equals Build.MODEL.
                int deviceType = 4;
                for (int type : DeviceType.values()) {
                    if (DeviceType.getDeviceModel(type).equals(model)) {
                        deviceType = type;
                        break;
                    }
                }
                deviceInfo.mDeviceType = deviceType;
            }

            // Repeat a limited number of times on one device type, continuously everywhere else
            if (deviceInfo.mDeviceType == 5) {
                // A repeat count of 4 gives five turns in all before the animator ends.
                this.setRepeatCount(4);
            } else {
                this.setRepeatCount(INFINITE_REPEAT);
            }

            this.setInterpolator(new LinearInterpolator());
            this.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    sDegree = (Float) animation.getAnimatedValue();
                    mView.invalidate();
                }
            });
        }
    }

}
