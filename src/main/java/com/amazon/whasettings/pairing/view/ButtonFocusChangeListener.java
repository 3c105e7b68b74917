/*
 * Forwards focus changes of the button held by a ButtonSetupRunnable to its fragment, which
 * switches that button's text between marquee scrolling and end ellipsis.
 */
package com.amazon.whasettings.pairing.view;

import android.view.View;

public final class ButtonFocusChangeListener implements View.OnFocusChangeListener {
    public final ButtonSetupRunnable setup;

    public ButtonFocusChangeListener(ButtonSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        setup.fragment.setupExpandableTextViewBasedOnFocus(setup.button, hasFocus);
    }
}
