/*
 * Fragment whose view is only the fragment_no_op_details layout, inflated without attaching to the
 * container; it reads no arguments and keeps no state.
 */
package com.amazon.tv.settingslib.details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.whasettings.R;

public final class NoOpDetailsFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_op_details, container, false);
    }
}
