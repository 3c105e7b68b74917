/*
 * Shows a centered screen with a title, a body and Back and Next buttons, choosing far-field text
 * when the device reports the system feature "com.amazon.far_field.enabled". Back removes a
 * fragment and pops the back stack, while Next swaps in STRConfirmationFragment on the back stack
 * so the user can return here.
 */
package com.amazon.whasettings.pairing.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.util.LogUtil;

public final class STRFragment extends Fragment {
    private static final String TAG = LogUtil.getTag(STRFragment.class);

    public final View.OnClickListener onBackListener = new View.OnClickListener() {
        public final void onClick(View view) {
            // Removes the fragment at index 0 of the activity's fragment list, whichever fragment
            // is first there, then pops the last back-stack transaction; popBackStack is
            // asynchronous and runs after the removal commit is queued.
            Fragment fragment = requireActivity().getSupportFragmentManager().getFragments().get(0);
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().remove(fragment).commit();
            fragmentManager.popBackStack();
        }
    };

    /**
     * Replaces the htt_full_pane_fragment container and adds the step to the back stack, so a back
     * press restores this screen; the tag lets the new fragment be found with findFragmentByTag.
     */
    public final View.OnClickListener onNextListener = new View.OnClickListener() {
        public final void onClick(View unused) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.htt_full_pane_fragment, new STRConfirmationFragment(), "STRConfirmationFragment")
                    .addToBackStack(null)
                    .commit();
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basic_center_layout, container, false);
        TextView titleView = view.findViewById(R.id.title);
        TextView bodyView = view.findViewById(R.id.body);
        Button backButton = view.findViewById(R.id.button_1);
        Button nextButton = view.findViewById(R.id.button_2);
        // The feature check only changes which title and body strings are shown; the buttons and
        // their actions are the same in both cases.
        if (requireContext().getPackageManager().hasSystemFeature("com.amazon.far_field.enabled")) {
            titleView.setText(R.string.ffp_str_selection_title_farfield);
            bodyView.setText(R.string.ffp_str_selection_description_farfield);
        } else {
            titleView.setText(R.string.ffp_str_selection_title);
            bodyView.setText(R.string.ffp_str_selection_description);
        }
        backButton.setText(R.string.ffp_button_back);
        backButton.setOnClickListener(onBackListener);
        // Back takes the initial focus so remote or key navigation starts there;
        // focusable-in-touch-mode lets requestFocus succeed while the device is in touch mode.
        backButton.setFocusableInTouchMode(true);
        backButton.requestFocus();
        nextButton.setText(R.string.ffp_button_next);
        nextButton.setOnClickListener(onNextListener);
        nextButton.setFocusableInTouchMode(true);
        return view;
    }
}
