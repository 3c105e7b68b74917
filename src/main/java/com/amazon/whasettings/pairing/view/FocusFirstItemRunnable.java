package com.amazon.whasettings.pairing.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted from SpeakersLayoutListener to focus the first item of the list once layout is finished.
 */
public final class FocusFirstItemRunnable implements Runnable {
    private final SpeakersLayoutListener listener;

    public FocusFirstItemRunnable(SpeakersLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Null when row 0 is not laid out, for example with an empty adapter, and then nothing
        // gets focus.
        RecyclerView.ViewHolder viewHolder = listener.speakersRecyclerView.findViewHolderForAdapterPosition(0);
        if (viewHolder != null)
        {
            View holderView = viewHolder.itemView;
            if (holderView != null)
                holderView.requestFocus();
        }
    }
}
