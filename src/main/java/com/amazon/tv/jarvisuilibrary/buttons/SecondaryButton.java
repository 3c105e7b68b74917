/*
 * A text button styled in code: a single line of centered text with fixed height and padding. It
 * has a flat gray background when unfocused and a top-to-bottom gradient when focused.
 * onFocusChanged swaps the two prebuilt drawables and the text color. focusSearch adds wrap-around
 * navigation: when the normal search returns the button itself, it follows the next-focus id set
 * for that direction on the button or on its nearest ancestor that has one, looking the id up from
 * the root view.
 */
package com.amazon.tv.jarvisuilibrary.buttons;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.whasettings.R;

public class SecondaryButton extends TextView {

    /**
     * Built once in the constructor and swapped in on focus changes, so focus changes allocate no
     * drawables.
     */
    public GradientDrawable mFocusedBackground;
    public GradientDrawable mUnfocusedBackground;

    public SecondaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        int radius = getResources().getDimensionPixelSize(R.dimen.secondary_button_corner_radius);

        mFocusedBackground = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        getResources().getColor(R.color.secondary_button_start_color),
                        getResources().getColor(R.color.gray_100)
                });
        mFocusedBackground.setCornerRadius(radius);

        mUnfocusedBackground = new GradientDrawable();
        mUnfocusedBackground.setCornerRadius(radius);
        mUnfocusedBackground.setColor(getResources().getColor(R.color.gray_300));

        setGravity(Gravity.CENTER);
        setTypeface(Typeface.create(
                getResources().getString(R.string.amazon_ember_display_medium), Typeface.NORMAL));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.secondary_button_text_size));
        setSingleLine(true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelSize(R.dimen.secondary_button_line_height)));
        int horizontalPadding =
                getResources().getDimensionPixelSize(R.dimen.secondary_button_padding_left_right);
        int verticalPadding =
                getResources().getDimensionPixelSize(R.dimen.secondary_button_padding_top_bottom);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // Starts with the unfocused look; onFocusChanged switches it after that.
        setBackground(mUnfocusedBackground);

        setTextColor(getResources().getColor(R.color.gray_200));
    }

    @Override
    public final View focusSearch(int direction) {
        View resultView = super.focusSearch(direction);
        // Only a result equal to this button is treated as needing wrap-around; any other result,
        // including null, is returned unchanged.
        if (this == resultView) {
            int nextFocusId = getClosestNextFocusId(this, direction);
            // Handle cases to wrap around navigation
            if (nextFocusId != View.NO_ID) {
                // The id is looked up from the root view, so the target can sit anywhere in the
                // window's hierarchy; if no view with that id is found, the default result is
                // kept.
                View nextFocusNode = getRootView().findViewById(nextFocusId);
                if (nextFocusNode != null) {
                    return nextFocusNode;
                }
            }
        }
        return resultView;
    }

    /**
     * The next focus id for the direction set on the view or, failing that, on its closest
     * ancestor that sets one; View.NO_ID when none does.
     */
    private static int getClosestNextFocusId(View view, int direction) {
        int id = View.NO_ID;
        // The walk stops at the first node with an id, or when the parent is not a View. For
        // example, a button with no ids under a parent that sets nextFocusRight returns the
        // parent's id for FOCUS_RIGHT.
        for (Object v = view; id == View.NO_ID && v instanceof View; v = ((View) v).getParent()) {
            View node = (View) v;
            switch (direction) {
                case View.FOCUS_LEFT:
                    id = node.getNextFocusLeftId();
                    break;
                case View.FOCUS_RIGHT:
                    id = node.getNextFocusRightId();
                    break;
                case View.FOCUS_UP:
                    id = node.getNextFocusUpId();
                    break;
                case View.FOCUS_DOWN:
                    id = node.getNextFocusDownId();
                    break;
                case View.FOCUS_FORWARD:
                    id = node.getNextFocusForwardId();
                    break;
                // Directions with no next-focus getter, such as FOCUS_BACKWARD, return NO_ID at
                // once without walking further.
                default:
                    return View.NO_ID;
            }
        }
        return id;
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus) {
            // Focused text turns gray_500 over the gradient; losing focus restores the background
            // and text color set in the constructor.
            setBackground(mFocusedBackground);
            setTextColor(getResources().getColor(R.color.gray_500));
        } else {
            setBackground(mUnfocusedBackground);
            setTextColor(getResources().getColor(R.color.gray_200));
        }
    }
}
