/*
 * Deletes the current home theater group behind an animated loading screen. onCreateView gets the
 * activity-scoped UnpairingViewModel and reads the group's ClusterData from the activity's
 * HomeAudioManager, keeping it in clusterData for onViewCreated. onViewCreated observes the delete
 * state and then calls deleteGroup with the cluster id. A true result records a success counter,
 * opens the home theater tuple settings screen and finishes the host activity. A false result goes
 * through goToError, as missing setup data does, which records a failure counter and replaces the
 * pane with ErrorFragment.
 */
package com.amazon.whasettings.pairing.view;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.amazon.whad.api.ClusterData;
import com.amazon.whasettings.R;
import com.amazon.whasettings.hometheater.HomeAudioManager;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.viewmodel.UnpairingViewModel;
import com.amazon.whasettings.pairing.viewmodel.ViewModelFactory;

/**
 * Shows the loading view while the {@link UnpairingViewModel} talks to Whafes
 * to delete the group.
 * Once the group is successfully deleted, the user is taken to the HomeTheaterTupleSettings.
 */

public final class DeleteFragment extends Fragment {
    public static final String TAG = LogUtil.getTag(DeleteFragment.class);

    /**
     * Set in onCreateView from the manager's home theater group; onViewCreated runs only when a
     * view was returned, and by then this field is non-null.
     */
    public ClusterData clusterData;
    public UnpairingViewModel unpairingViewModel;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        HomeTheaterPairingActivity activity = (HomeTheaterPairingActivity) requireActivity();
        // The Action from the launching intent's action string is handed to the factory with the
        // Whafes repository and the activity.
        ViewModelProvider.Factory viewModelFactory = new ViewModelFactory(
            Action.getByValue(activity.getIntent().getAction()),
                activity.appContainer.getWhafesRepository(),  activity);

        // ViewModel initialization
        unpairingViewModel = new ViewModelProvider(
                requireActivity().getViewModelStore(),
                viewModelFactory
        ).get(UnpairingViewModel.class);

        // Deletion needs the current home theater group. goToError is called when the manager,
        // tuple or cluster data is missing, and then no view is made, so no delete is sent.
        final HomeAudioManager homeAudioManager = activity.mHomeAudioManager;
        if (homeAudioManager == null || !homeAudioManager.isHomeTheaterTuple()) {
            goToError();
            return null;
        }

        clusterData = homeAudioManager.getHomeTheater();
        if (clusterData == null) {
            goToError();
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_htt_dots, container, false);
        final TextView fragmentTitle = view.findViewById(R.id.text);
        // The delete title format string is filled with the group's cluster name.
        fragmentTitle.setText(
                String.format(
                        getResources().getString(R.string.home_theater_delete_title),
                        clusterData.getClusterName()
                )
        );

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AnimationDrawable frameAnimation =
                (AnimationDrawable) requireActivity().findViewById(R.id.loading_dots).getBackground();
        frameAnimation.start();

        Log.i(TAG, "DeleteFragment created");

        // Observed with the fragment as lifecycle owner; a null value means no result yet and is
        // skipped, so only true or false causes navigation.
        unpairingViewModel.getDeleteState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                if (success != null) {
                    if (success) {
                        Log.i(TAG, "Group successfully deleted");

                        MetricsUtil.recordCounterMetric(
                                requireActivity().getApplicationContext(),
                                "ffp_on_ftv",
                                "gvwi/2/02330403",
                                "HttDeletionSuccessful",
                                null);

                        // The settings screen is reached through an implicit intent action.
                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                        // instance of it in the task, and the Ingress extra is set to
                        // deleteFragment.
                        final Intent settingsIntent = new Intent(
                                "com.amazon.whasettings.hometheater.action.HOME_THEATER_TUPLE_SETTINGS"
                        );
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        settingsIntent.putExtra("Ingress", "deleteFragment");

                        startActivity(settingsIntent);

                        // Finishing the pairing activity after the settings launch means Back does
                        // not return to this loading screen.
                        getActivity().finish();
                    }

                    // Success is already known to be non-null here, so exactly one of the two
                    // branches runs for each value.
                    if (!success) {
                        Log.i(TAG, "Group failed to delete");
                        goToError();
                    }
                }
            }
        });

        // clusterData was checked for null in onCreateView, so its id is available for the
        // request.
        unpairingViewModel.deleteGroup(clusterData.getClusterId());
    }

    /**
     * Shared by both failure paths, missing group data during view creation and a false delete
     * result, so each records HttDeletionFailed once before replacing the full pane with
     * ErrorFragment.
     */
    public void goToError() {
        MetricsUtil.recordCounterMetric(
                requireActivity().getApplicationContext(),
                "ffp_on_ftv",
                "01q1/2/02330403",
                "HttDeletionFailed",
                null);

        requireActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.htt_full_pane_fragment, new ErrorFragment(2), null)
                .commit();
    }
}
