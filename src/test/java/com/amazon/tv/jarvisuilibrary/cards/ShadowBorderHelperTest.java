/*
 * Checks how ShadowBorderHelper sets its border paint's alpha from the focus and click fractions
 * when it draws around a card measured at 200 by 100.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShadowBorderHelperTest {

    @Test
    public void theBorderFadesWithFocusAndClick() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBorderHelper helper = new ShadowBorderHelper(app);
        View card = new View(app);
        // Exact measure specs give the card a fixed measured size without needing a layout pass.
        card.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));

        // 15% of full opacity at full focus, less while focus comes in, all of it at full click
        helper.drawBorder(1f, 0f, card, canvas);
        // 0.15 × 255 = 38.25, which truncates to 38. At half focus, 0.15 × 255 × 0.5 = 19.125,
        // which gives 19, so the alpha scales linearly with focus.
        assertEquals(38, helper.mBorderPaint.getAlpha());
        helper.drawBorder(0.5f, 0f, card, canvas);
        assertEquals(19, helper.mBorderPaint.getAlpha());
        helper.drawBorder(1f, 1f, card, canvas);
        // A full click overrides focus and gives full opacity, 255.
        assertEquals(255, helper.mBorderPaint.getAlpha());
    }
}
