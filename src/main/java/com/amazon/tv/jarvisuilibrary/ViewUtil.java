/*
 * Helpers shared by the focusable views: a rounded outline provider, and a focus animation that
 * scales the view and changes its elevation.
 */
package com.amazon.tv.jarvisuilibrary;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amazon.whasettings.R;

public final class ViewUtil {
    public static ViewOutlineProvider getRoundedOutlineProvider(final Context context) {
        return new ViewOutlineProvider() {
            @Override
            public final void getOutline(View view, Outline outline) {
                // The radius is read from resources on every outline request, and the outline
                // always spans the view's current width and height.
                float imageCornerRadius = context.getResources().getDimension(R.dimen.image_corner_radius);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        imageCornerRadius);
            }
        };
    }

    public static void scaleViewWithElevation(View v, boolean hasFocus) {
        // Both animations are loaded on every call, although only one of them is started.
        Animation scaleUp = AnimationUtils.loadAnimation(v.getContext(), R.anim.multirowgriditem_scaleup);
        Animation scaleDown = AnimationUtils.loadAnimation(v.getContext(), R.anim.multirowgriditem_scaledown);
        if (hasFocus) {
            // A higher elevation draws the focused view above siblings with lower elevation; 0
            // restores the flat state.
            v.setElevation(8);
            v.startAnimation(scaleUp);
        } else {
            v.setElevation(0);
            v.startAnimation(scaleDown);
        }
    }
}
