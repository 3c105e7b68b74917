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
    private static final String ARG_LAYOUT_ID = "layout_id";

    public int mLayoutId;

    /**
     * Required empty public constructor: the system recreates the fragment with it and hands back
     * the arguments, which keep the layout id.
     */
    public SettingSidePaneFragment() {
    }

    /**
     * @param resId
     *         The layout id for the setting container fragment.
     */
    public SettingSidePaneFragment(final int resId) {
        final Bundle arguments = new Bundle();
        arguments.putInt(ARG_LAYOUT_ID, resId);
        setArguments(arguments);
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // Layout resource inflated for the side pane, read from the arguments on every
        // onCreateView. attachToRoot is false because the fragment framework adds the returned
        // view to the container itself.
        mLayoutId = getArguments().getInt(ARG_LAYOUT_ID);
        return inflater.inflate(mLayoutId, container, false);
    }
}
