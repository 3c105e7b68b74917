package com.amazon.whasettings.hometheater.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This fragment is just to show something on the right side of setting.
 * Callers can pass in the layout id as a parameter.
 */
public final class SettingSidePaneFragment extends Fragment {
    public final int mLayoutId;

    /**
     * @param resId
     *         The layout id for the setting container fragment.
     */
    public SettingSidePaneFragment(final int resId) {
        // Layout resource inflated for the side pane; the same id is used on every onCreateView.
        mLayoutId = resId;
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(mLayoutId, container, false);
    }
}
