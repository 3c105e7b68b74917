package com.amazon.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.amazon.tv.UnhandledException;
import com.amazon.tv.animation.Animation;
import com.amazon.tv.animation.Coast;
import com.amazon.tv.uilibrary.R;

/**
 * TextView that shows a shimmer across the text.
 */
public class ShimmerTextView extends FontableTextView {
    private static final String TAG = ShimmerTextView.class.getSimpleName();

    private final Matrix mTextMatrix = new Matrix();
    private boolean mStartAnimation = true;
    // Display width, used to lengthen the shimmer duration so that it can cover longer text.
    private static float sMaxTextLength = 0;

    private Shader mShader;
    private Animation mAnimation;
    private int mDimColor;

    public ShimmerTextView(Context context) {
        this(context, null);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShimmerTextView);
        mDimColor = a != null ? a.getColor(R.styleable.ShimmerTextView_shimmerColor,
                context.getResources().getColor(R.color.text_shimmer_dim_color)) : context
                .getResources().getColor(R.color.text_shimmer_dim_color);
        mStartAnimation = null == a
                || a.getBoolean(R.styleable.ShimmerTextView_startAnimating, true);

        // Ensure we've primed any values that could be used in starting our text length shader.
        setText(getText());

        // The display width is read only once and shared by all instances.
        if (sMaxTextLength == 0) {
            sMaxTextLength = context.getResources().getDisplayMetrics().widthPixels;
        }

        a.recycle();
    }

    /**
     * Set the dim color of the text shimmer effect. This color will be used
     * to create a gradient of the main text color and will render areas of the
     * text that aren't being emphasized by the shimmer (currently looks like a
     * dull version of text's current color).
     */
    public void setDimColor(int dimColor) {
        // Applies only to shaders built by the next setText call.
        mDimColor = dimColor;
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // Also drops the shader, which stops the redraw loop in onDraw.
        clearShimmerAnimation();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);

        if (text != null && text.length() > 0) {
            try {
                text = getText();
                final Rect sourceTextBounds = new Rect();
                final TextPaint sourceTextPaint = getPaint();
                final String textString = text.toString();
                sourceTextPaint.getTextBounds(textString, 0, text.length(), sourceTextBounds);
                float bounds = sourceTextBounds.width();

                // Zero-width text, such as only spaces, would give a zero-radius gradient.
                if (bounds <= 0) {
                    Log.e(TAG,
                            String.format("Bounds of non-empty text was %s. Skipping shimmer.",
                                    bounds));
                    return;
                }

                mShader = new RadialGradient(0, sourceTextBounds.height(), bounds * 0.4f,
                        new int[] {
                                mDimColor, getCurrentTextColor()
                        }, null, Shader.TileMode.CLAMP);

                /**
                 * ShimmerAnimation looks the way it does because we set the spotlight start at the
                 * beginning of the text, so we have to shift our matrix negatively so the spotlight
                 * can start to the left of the text (the same radius as the spotlight). Likewise,
                 * we also have to set the ending position some number of pixels over to make sure
                 * the animation ends off screen.
                 */
                float startX = -1 * (bounds * 0.4f);
                float shaderMovementDistance = bounds - (startX * 2.0f);
                float shaderDuration = 3.0f;
                if (sMaxTextLength > 0) {
                    // Example: bounds 500 gives radius 200, startX -200 and distance 900. On a
                    // 1920 px display, the duration is 3 + 8 × 900 / 1920 = 6.75 s, or about 133
                    // px/s.
                    shaderDuration += 8.0f * (shaderMovementDistance / sMaxTextLength);
                }
                // This isn't an exact speed, but it will make the iterations fairly consistent
                //  between all the shimmer TextViews the user might have on the screen. Longer
                //  text will take it's distance into account and scroll a less frequently, but
                //  with similar speed.
                float pixelsPerSecond = shaderMovementDistance / shaderDuration;

                // The previous animation is released before it is replaced.
                clearShimmerAnimation();
                mAnimation = Coast.coast(shaderDuration, pixelsPerSecond, startX);

                // When starting is off, the animation exists but no shader is set, so onDraw
                // leaves it idle until a shader is applied.
                if (mStartAnimation) {
                    if (mShader != null)
                        getPaint().setShader(mShader);
                    if (mAnimation != null)
                        mAnimation.reset();
                    invalidate();
                }

            } catch (Throwable e) {
                UnhandledException.onException(TAG, e);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAnimation != null && getPaint().getShader() != null) {
            getPaint().getShader().getLocalMatrix(mTextMatrix);
            float curX = mAnimation.update();
            mTextMatrix.setTranslate(curX, 0);
            getPaint().getShader().setLocalMatrix(mTextMatrix);

            // The shimmer loops by restarting from startX each time it finishes.
            if (mAnimation.isComplete()) {
                mAnimation.reset();
            }

            // The view redraws every frame for as long as a shader is set.
            invalidate();
        }

        super.onDraw(canvas);
    }

    private void clearShimmerAnimation() {
        if (null != mAnimation) {
            mAnimation.release();
            mAnimation = null;
        }
        getPaint().setShader(null);
    }
}
