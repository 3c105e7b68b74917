package com.amazon.tv.jarvisuilibrary;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.amazon.whasettings.R;

/**
 * The outline covers the view's current full bounds with the image corner radius, so clipping to
 * it rounds the children's corners.
 */
public final class ViewUtil$1 extends ViewOutlineProvider {
    public final Context context;

    public ViewUtil$1(Context context) {
        this.context = context;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        int top = 0;
        int left = 0;
        float imageCornerRadius = this.context.getResources().getDimension(R.dimen.image_corner_radius);
        outline.setRoundRect(left, top, view.getWidth(), view.getHeight(),
                imageCornerRadius);
    }
}
