/*
 * Draws a static rounded border just outside the view's bounds, shaded with a diagonal
 * start-end-start gradient, with its opacity set by the selection level. The click level is
 * ignored, and both animation calls do nothing.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.amazon.tv.jarvisuilibrary.LinearLayoutWithFocusEffect;
import com.amazon.whasettings.R;

public final class FarFieldBorderHelper implements IBorderHelper {
    /**
     * Its alpha is replaced in drawBorder before every stroke.
     */
    public static final int BORDER_COLOR = Color.argb(0, 206, 206, 206);
    public final Paint mBorderPaint;

    public FarFieldBorderHelper() {
        this.mBorderPaint = new Paint();
        this.mBorderPaint.setStyle(Paint.Style.STROKE);
        // The stroke width stays 10 pixels; the border_width dimension only shifts the gradient's
        // end points.
        this.mBorderPaint.setStrokeWidth(10.0F);
        this.mBorderPaint.setColor(BORDER_COLOR);
    }

    @Override
    public final void drawBorder(float selectionLevel, float clickLevel, View currentView, Canvas canvas) {
        // The rectangle sits 5 pixels outside each edge, so half of the 10-pixel stroke lies
        // beyond it; it only shows when the view is not clipped to its outline.
        float wholeOffset = 5.0F;
        int wholeHeight = currentView.getMeasuredHeight();
        Resources resources = currentView.getResources();
        int wholeWidth = currentView.getMeasuredWidth();
        float borderWidth = resources.getDimension(R.dimen.border_width);
        float borderOffset = borderWidth / 2.0F;
        // Maximum alpha is 204 of 255: level 1 gives 204, 0.5 gives 102, and levels below about
        // 0.0025 round to 0 and draw nothing.
        int alpha = Math.round(204.0F * selectionLevel);
        this.mBorderPaint.setAlpha(alpha);
        if (alpha >= 1) {
            int gradientStartColor = resources.getColor(R.color.border_start_color);
            int gradientEndColor = resources.getColor(R.color.border_end_color);
            int[] shadingGradients = new int[] {gradientStartColor, gradientEndColor,
                    gradientStartColor};
            // The gradient runs from just past the bottom-right corner to just past the top-left,
            // with the start color at both ends and the end color in the middle; a new shader is
            // built on every draw.
            this.mBorderPaint.setShader(new LinearGradient(wholeWidth + borderOffset,
                    wholeHeight + borderOffset, -borderOffset, -borderOffset,
                    shadingGradients, null, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(-wholeOffset, -wholeOffset, wholeWidth + wholeOffset,
                    wholeHeight + wholeOffset, 6.0F, 6.0F, this.mBorderPaint);
        }
    }

    @Override
    public final void startBorderAnimation(LinearLayoutWithFocusEffect currentView) {
        // For Far-Field we do not have any animation so this is just a stub.
    }

    @Override
    public final void stopBorderAnimation(IBorderedView currentView) {
        // For Far-Field we do not have any animation so this is just a stub.
    }

}
