/*
 * Prepares a button when run from the view's message queue: sets its text and focusability, keeps
 * it to one line, attaches a ButtonFocusChangeListener, then applies the text style for the
 * current focus.
 */
package com.amazon.whasettings.pairing.view;

import android.widget.Button;

public final class ButtonSetupRunnable implements Runnable {
    public final UnpairingConfirmationFragment fragment;
    public final Button button;
    public final int textId;

    public ButtonSetupRunnable(UnpairingConfirmationFragment fragment, Button button, int textId) {
        this.fragment = fragment;
        this.button = button;
        this.textId = textId;
    }

    @Override
    public void run() {
        button.setText(textId);
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        button.setSingleLine(true);
        button.setOnFocusChangeListener(new ButtonFocusChangeListener(this));
        // Handles a button that already has focus before the listener is attached, since no focus
        // change event will fire for it.
        fragment.setupExpandableTextViewBasedOnFocus(button, button.hasFocus());
    }
}
