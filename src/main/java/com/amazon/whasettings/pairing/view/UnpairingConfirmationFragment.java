/*
 * Asks the user to confirm unpairing a home theater, and lets them cancel, go on to deletion, or
 * open troubleshooting. onCreateView fills the shared layout and posts a ButtonSetupRunnable for
 * the Next and troubleshoot buttons so their text scrolls while focused. It then takes the
 * HomeAudioManager from the host activity. If that manager is absent or not a home theater tuple,
 * the error screen replaces this one. Otherwise a mode listener is registered that puts the home
 * theater's cluster name in the title. onStop unregisters that listener and onStart registers it
 * again, with a check against adding it twice.
 */
package com.amazon.whasettings.pairing.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.whad.api.ClusterData;
import com.amazon.whasettings.R;
import com.amazon.whasettings.hometheater.HomeAudioManager;
import com.amazon.whasettings.hometheater.IHomeTheaterModeChangeListener;
import com.amazon.whasettings.hometheater.TroubleshootSettingsActivity;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.util.LogUtil;

public final class UnpairingConfirmationFragment extends Fragment {
    public static final String TAG = LogUtil.getTag(UnpairingConfirmationFragment.class);

    /**
     * Copied from the host activity in onCreateView and null before that, which is why onStart and
     * onStop check it.
     */
    public HomeAudioManager homeAudioManager;

    public final View.OnClickListener onCancelListener =
        new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                MetricsUtil.recordCounterMetric(
                        view.getContext(),
                        "ffp_on_ftv",
                        "bdt0/2/02330403",
                        "HttUnpairingCanceled",
                        null);
                // Cancel finishes the whole host activity and records the metric without metadata.
                requireActivity().finish();
            }
        };

    public final View.OnClickListener launchTroubleShootActivityListener =
            new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Troubleshooting opens a separate activity on top of this one. The Ingress
                    // extra marks the unpair screen as the entry point, matching the key
                    // TroubleShootOptionsFragment reads.
                    final Intent intent = new Intent(
                            getActivity(),
                            TroubleshootSettingsActivity.class);
                    intent.putExtra("Ingress", "unpair");
                    startActivity(intent);
                }
            };

    public final View.OnClickListener onNextListener =
        new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final FragmentManager manager = requireActivity().getSupportFragmentManager();
                final FragmentTransaction transaction = manager.beginTransaction();
                // No back stack entry is added, so pressing back after this replacement does not
                // return to the confirmation screen.
                transaction.replace(R.id.htt_full_pane_fragment, new DeleteFragment());
                transaction.commit();
            }
        };

    public final IHomeTheaterModeChangeListener mHomeTheaterModeChangeListener = new IHomeTheaterModeChangeListener() {
        @Override
        public void onHomeTheaterModeChange(boolean isHomeTheaterMode) {
            // Only a switch into home theater mode changes the title; a false value leaves the
            // current title as it is.
            if (isHomeTheaterMode) {
                final ClusterData htt = homeAudioManager.getHomeTheater();
                final String title ;
                // A home theater with no cluster data counts as a failure and leads to the error
                // screen instead of keeping the default title.
                if (htt == null) {
                    Log.i(TAG, "Cluster data is null");
                    goToError();
                    return;
                }
                // String.format fills the title resource with the cluster name. For example, if
                // the format were "Unpair %s?" and the cluster were named Den, the title would
                // read "Unpair Den?".
                title = String.format(getResources().getString(R.string.home_theater_unpairing_title), htt.clusterName);
                // title is assigned in onCreateView before the listener can be registered, so it
                // is set whenever this callback runs.
                UnpairingConfirmationFragment.this.title.setText(title);
            }
        }
    };

    public TextView title;

    /**
     * Scrolls the button text as a marquee while focused and ellipsizes it otherwise.
     */
    void setupExpandableTextViewBasedOnFocus(final Button button, final boolean hasFocus) {
        if (hasFocus) {
            // MARQUEE scrolls text longer than the button only while the view is selected, which
            // is why setSelected(true) follows. A repeat limit of -1 repeats the scroll
            // indefinitely.
            button.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            button.setMarqueeRepeatLimit(-1);
            button.setSelected(true);
        } else {
            // Out of focus, the text is cut with an ellipsis at the end, and deselecting stops the
            // marquee.
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setSelected(false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.basic_center_layout, container, false);
        title = view.findViewById(R.id.title);
        final TextView body = view.findViewById(R.id.body);
        // Here button_2 is Cancel and button_1 is Next. TroubleShootOptionsFragment puts Help on
        // button_1 and Okay on button_2.
        final Button cancelButton = view.findViewById(R.id.button_2);
        final Button nextButton = view.findViewById(R.id.button_1);
        final Button troubleShootButton = view.findViewById(R.id.button_3);

        title.setText(R.string.home_theater_unpairing_title_default);
        body.setText(R.string.home_theater_unpairing_description);
        // Centering the body content.
        body.setGravity(Gravity.CENTER);

        cancelButton.setText(R.string.ffp_button_cancel);
        cancelButton.setOnClickListener(onCancelListener);

        troubleShootButton.setVisibility(View.VISIBLE);
        // Posted, so the setup runs from the button's queue after this method returns; the click
        // listener is attached at once instead.
        troubleShootButton.post(new ButtonSetupRunnable(this, troubleShootButton, R.string.home_theater_troubleshoot_button));
        troubleShootButton.setOnClickListener(launchTroubleShootActivityListener);

        troubleShootButton.requestFocus();

        nextButton.post(new ButtonSetupRunnable(this, nextButton, R.string.home_theater_unpairing_button));
        nextButton.setOnClickListener(onNextListener);

        // The host must be a HomeTheaterPairingActivity; any other host throws ClassCastException
        // here.
        homeAudioManager = ((HomeTheaterPairingActivity) requireActivity()).mHomeAudioManager;

        // if we're not a home theater, something is incredibly wrong here
        // go to error page
        if (homeAudioManager == null || !homeAudioManager.isHomeTheaterTuple()) {
            // On this path the listener stays unregistered, and onStart repeats the same tests, so
            // it is not added later either.
            goToError();
        } else {
            // Registered only on the valid path. onStop removes it and onStart adds it again.
            homeAudioManager.mHTTModeChangeListeners.add(mHomeTheaterModeChangeListener);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A restart without a new view takes the listener that onStop removed
        if (homeAudioManager != null && homeAudioManager.isHomeTheaterTuple()
                && !homeAudioManager.mHTTModeChangeListeners.contains(mHomeTheaterModeChangeListener)) {
            // The contains check keeps the first onStart after onCreateView from adding the
            // listener a second time.
            homeAudioManager.mHTTModeChangeListeners.add(mHomeTheaterModeChangeListener);
        }
    }

    @Override
    public void onStop() {
        // homeAudioManager stays null if onCreateView never ran, so the check guards the removal.
        if (homeAudioManager != null) {
            homeAudioManager.mHTTModeChangeListeners.remove(mHomeTheaterModeChangeListener);
        }

        super.onStop();
    }

    /**
     * Records the deletion-failed counter and replaces the content pane with ErrorFragment. It is
     * called from onCreateView and from the mode listener, and needs the fragment attached,
     * because requireActivity throws otherwise.
     */
    public final void goToError() {
        MetricsUtil.recordCounterMetric(
            requireActivity().getApplicationContext(),
            "ffp_on_ftv",
            "01q1/2/02330403",
            "HttDeletionFailed",
            null);

        final FragmentManager manager = requireActivity().getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        final Fragment fragment = new ErrorFragment(2);
        transaction.replace(R.id.htt_full_pane_fragment, fragment);
        transaction.commit();
    }
}
