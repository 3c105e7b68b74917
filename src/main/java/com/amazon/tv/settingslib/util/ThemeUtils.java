/*
 * Resolves a theme attribute to the resource it references and, for dimensions, to a pixel size
 * from the context's resources.
 */
package com.amazon.tv.settingslib.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public final class ThemeUtils {
    public static int getDimensionPixelSizeFromAttr(int attr, Context context) {
        return context.getResources().getDimensionPixelSize(getResourceFromAttr(attr, context));
    }

    public static int getResourceFromAttr(int attr, Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        // An unresolved attribute leaves resourceId at 0, which getDimensionPixelSize rejects with
        // Resources.NotFoundException.
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }
}
