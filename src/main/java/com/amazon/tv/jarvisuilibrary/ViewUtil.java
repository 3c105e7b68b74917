package com.amazon.tv.jarvisuilibrary;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amazon.whasettings.R;

public final class ViewUtil {
    /**
     * A focused view rises to elevation 8 and scales up; an unfocused one drops to 0 and scales
     * down.
     */
    public static void scaleViewWithElevation(View v, boolean hasFocus) {
        Animation anim1 = AnimationUtils.loadAnimation(v.getContext(), R.anim.multirowgriditem_scaleup);
        Animation anim2 = AnimationUtils.loadAnimation(v.getContext(), R.anim.multirowgriditem_scaledown);
        if (hasFocus) {
            v.setElevation(8);
            v.startAnimation(anim1);
        } else {
            v.setElevation(0);
            v.startAnimation(anim2);
        }
    }
}
