/*
 * Turns a text description such as "width=match_parent, height=48dp, gravity=top|right,
 * margin=8dp" into FrameLayout layout params. parse splits it into lower-cased key/value pairs. It
 * then converts width and height through parseLayoutDimension, gravity through parseGravity and
 * margins through parseDimension, which resolves dp, dip, sp and px against the context's display
 * metrics.
 */
package com.amazon.tv.sceneflow.scene;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

public class LayoutParser {
  private static final String TAG = LayoutParser.class.getSimpleName();

  public static FrameLayout.LayoutParams parse(Context context, String layoutDescription) throws ParseException {
    HashMap<String, String> layoutParams = new HashMap<>();
    // trimResults lets spaces surround the commas and equals signs.
    Iterable<String> paramPairs = Splitter.on(",").trimResults().split(layoutDescription);
    for (String paramPair : paramPairs) {
      List<String> keyValuePair = Lists.newArrayList(Splitter.on("=").trimResults().split(paramPair));
      // Every comma-separated item must be exactly one key=value pair, so an empty description or
      // a stray comma throws; a repeated key keeps its last value.
      if (keyValuePair.size() == 2)
        layoutParams.put(keyValuePair.get(0).toLowerCase(), keyValuePair.get(1).toLowerCase());
      else
        throw new ParseException("error parsing: " + layoutDescription, 0);
    }

    // A key that is absent gives null from the map, and each helper passes that null straight
    // back.
    Integer width = LayoutParser.parseLayoutDimension(context, layoutParams.get("width"));
    Integer height = LayoutParser.parseLayoutDimension(context, layoutParams.get("height"));
    Integer gravity = LayoutParser.parseGravity(layoutParams.get("gravity"));
    Integer margin = LayoutParser.parseDimension(context, layoutParams.get("margin"));
    Integer topMargin = LayoutParser.parseDimension(context, layoutParams.get("topmargin"));
    Integer rightMargin = LayoutParser.parseDimension(context, layoutParams.get("rightmargin"));
    Integer bottomMargin = LayoutParser.parseDimension(context, layoutParams.get("bottommargin"));
    Integer leftMargin = LayoutParser.parseDimension(context, layoutParams.get("leftmargin"));

    // An unknown unit makes parseDimension return null, so for example "width=5em" ends here in a
    // ParseException rather than a bad size.
    if (width != null && height != null) {
      FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(width, height);
      if (gravity != null)
        layoutParameters.gravity = gravity;

      int left = 0;
      int top = 0;
      int right = 0;
      int bottom = 0;
      // A single margin value wins over all four side-specific ones; any side left out stays 0.
      if (margin != null)
        left = top = right = bottom = margin;
      else {
        if (leftMargin != null)
          left = leftMargin;
        if (topMargin != null)
          top = topMargin;
        if (rightMargin != null)
          right = rightMargin;
        if (bottomMargin != null)
          bottom = bottomMargin;
      }

      layoutParameters.setMargins(left, top, right, bottom);
      return layoutParameters;
    } else
      throw new ParseException("width and height must be specified in layout expression: " + layoutDescription, 0);
  }

  public static Integer parseDimension(Context context, String description) throws ParseException {
    Integer dimension = null;
    if(description != null) {
      // Letters are split from everything else, so "16dp" gives the number "16" and the unit "dp".
      String numberPart = CharMatcher.javaLetter().removeFrom(description);
      String units = CharMatcher.javaLetter().negate().removeFrom(description).toLowerCase();

      float number;
      try {
        number = Float.parseFloat(numberPart);
      } catch (NumberFormatException e) {
        throw new ParseException("failed to parse number: " + e.getMessage(), 0);
      }
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

      switch(units) {
        case "dp":
        case "dip":
          // The result is rounded to whole pixels: 16dp at a density of 2.0 becomes 32.
          dimension = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, number, displayMetrics));
          break;

        case "sp":
          dimension = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, number, displayMetrics));
          break;

        case "px":
          dimension = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, number, displayMetrics));
          break;


        // Any other unit, including none as in a bare "16", leaves the result null.
        default:
          Log.e(TAG, "");
          break;
      }
    }
    return dimension;
  }

  private static Integer parseLayoutDimension(Context context, String description) throws ParseException {
    Integer layoutDimension = null;
    if (description != null) {
      // Values arrive already lower-cased from parse, so "MATCH_PARENT" also matches here.
      if (description.equals("wrap_content"))
        layoutDimension = FrameLayout.LayoutParams.WRAP_CONTENT;
      else if (description.equals("match_parent"))
        layoutDimension = FrameLayout.LayoutParams.MATCH_PARENT;
      else
        layoutDimension = parseDimension(context, description);
    }

    return layoutDimension;
  }

  /**
   * Combines pipe-separated gravity names with bitwise OR, so "top|right" gives Gravity.TOP |
   * Gravity.RIGHT. Unknown names are skipped, so a description with none recognised yields 0, not
   * null, and parse still applies it.
   */
  private static Integer parseGravity(String description) {
    Integer gravity = null;
    if (description != null) {
      gravity = 0;
      Iterable<String> gravityValues = Splitter.on("|").trimResults().split(description);
      for (String value : gravityValues) {
        switch(value.toLowerCase()) {
          case "top":
            gravity |= Gravity.TOP;
            break;

          case "bottom":
            gravity |= Gravity.BOTTOM;
            break;

          case "left":
            gravity |= Gravity.LEFT;
            break;

          case "right":
            gravity |= Gravity.RIGHT;
            break;

          case "center_vertical":
            gravity |= Gravity.CENTER_VERTICAL;
            break;

          case "center_horizontal":
            gravity |= Gravity.CENTER_HORIZONTAL;
            break;

          case "center":
            gravity |= Gravity.CENTER;
            break;
        }
      }
    }

    return gravity;
  }
}
