/*
 * Moves focus to the first device row after the list's first layout by posting
 * FocusFirstItemRunnable once that layout pass is done.
 */
package com.amazon.whasettings.pairing.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for recyclerview to focus on first item when layout is loaded.
 */
public final class SpeakersLayoutListener implements View.OnLayoutChangeListener {
    private final DeviceSelectionFragment fragment;
    public final RecyclerView speakersRecyclerView;

    public SpeakersLayoutListener(DeviceSelectionFragment fragment, RecyclerView speakersRecyclerView){
        this.fragment = fragment;
        this.speakersRecyclerView = speakersRecyclerView;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
        int oldTop, int oldRight, int oldBottom) {
        // Removed on the first callback, so later layouts never pull focus back to the first row.
        speakersRecyclerView.removeOnLayoutChangeListener(this);

        if (fragment.speakersAdapter.getItemCount() > 0) {
            // Posting defers the lookup until this layout pass ends, when the holder for position
            // 0 exists.
            speakersRecyclerView.post(new FocusFirstItemRunnable(this));
        }
    }
}
