package com.amazon.whasettings.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class FocusAwareButton extends Button {
	public FocusAwareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is the button's only focus listener; setting another one elsewhere replaces it and
		// stops the font switch.
		this.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public final void onFocusChange(View v, boolean focus) {
				/*
				 * Button text uses the medium font when in focus and the
				 * regular font when not in focus
				 */
				String fontName;
				int style = Typeface.NORMAL;
				if (focus) {
					fontName = "amazon-ember-display-medium";
				} else {
					fontName = "amazon-ember-display-regular";
				}

				FocusAwareButton.this.setTypeface(Typeface.create(fontName, style));
			}
		});
	}
}
