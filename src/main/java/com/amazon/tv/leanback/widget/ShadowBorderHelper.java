/*
 * Holds shared margins, scale values, a border colour and reusable paint and rectangle objects for
 * drawing a shadowed border around views that implement the marker interface.
 */
package com.amazon.tv.leanback.widget;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public final class ShadowBorderHelper {

  public static interface IBorderedView {
    
  }
  /**
   * Each margin is the larger of its base and ceil(7.5) = 8, so this one is 114; the same rule
   * gives the other three.
   */
  private static final int LEFT_MARGIN = Math.max(114, (int)Math.ceil(7.5f));
  private static final int TOP_MARGIN = Math.max(63, (int)Math.ceil(7.5f));
  private static final int BOTTOM_MARGIN = Math.max(63, (int)Math.ceil(7.5f));
  private static final int RIGHT_MARGIN = Math.max(52, (int)Math.ceil(7.5f));
  
  private static float mTargetScaleDown = 0.1f;
  private static float mBorderClickTranslation = 0.75f;
  public static float mStartingScale = 1f;
  private final static int BORDER_COLOR = Color.argb(0, 255, 255, 255);
  private final static Paint sBorderPaint = new Paint();
  private final static Rect sShadowRect = new Rect();
  private final static Rect sBorderRect = new Rect();

}
