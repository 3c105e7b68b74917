/*
 * Runs the create-or-update request for a home theater group behind an animated loading screen,
 * then moves to the ready screen or an error screen. onCreateView takes the activity's
 * HomeAudioManager, keeps its existing tuple when there is one, and gets the activity-scoped
 * DevicePlacementViewModel. If that view model's grouping state is not yet set, it seeds it from
 * DeviceSelectionViewModel's current selection. onViewCreated subscribes to the success state and
 * then calls createOrUpdateGroup. A false result records a failure counter and shows
 * ErrorFragment; a true result records a UX flow metric, clears the candidate cluster and shows
 * ClassicAhtReadyFragment.
 */
package com.amazon.whasettings.pairing.view;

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
import com.amazon.whasettings.metrics.AhtUxFlowMetadataBuilder;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.viewmodel.DevicePlacementViewModel;
import com.amazon.whasettings.pairing.viewmodel.DeviceSelectionViewModel;
import com.amazon.whasettings.pairing.viewmodel.ViewModelFactory;

import java.util.HashMap;

/**
 * Shows the loading view while the {@link DevicePlacementViewModel} talks to Whafes
 * to create or update the group.
 */
public final class CreateOrUpdateFragment extends Fragment {
    public static final String TAG = LogUtil.getTag(CreateOrUpdateFragment.class);
    /**
     * Null unless the manager reports a home theater tuple; it is passed to createOrUpdateGroup
     * and supplies the cluster name for the edit title.
     */
    public ClusterData existingTuple;
    public HomeAudioManager homeAudioManager;
    public DevicePlacementViewModel devicePlacementViewModel;
    public HomeTheaterPairingActivity mActivity;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mActivity = (HomeTheaterPairingActivity) requireActivity();
        homeAudioManager = mActivity.mHomeAudioManager;
        if (homeAudioManager != null && homeAudioManager.isHomeTheaterTuple()) {
            existingTuple = homeAudioManager.getHomeTheater();
        }

        // The Action comes from the launching intent's action string via Action.getByValue and
        // decides whether the flow is pairing or edit.
        ViewModelProvider.Factory viewModelFactory = new ViewModelFactory(
            Action.getByValue(mActivity.getIntent().getAction()),
            mActivity.appContainer.getWhafesRepository(),
            mActivity);
        // ViewModel initialization
        // activity-scoped devicePlacementViewModel
        devicePlacementViewModel = new ViewModelProvider(
            requireActivity().getViewModelStore(),
            viewModelFactory
        ).get(DevicePlacementViewModel.class);
        // Initialize the state in dsp view model
        if (!devicePlacementViewModel.isGroupStateInitialized()) {
            // Also activity-scoped, so it is the DeviceSelectionViewModel held in the activity's
            // store; its current selection seeds the grouping state only when nothing has set it
            // yet.
            DeviceSelectionViewModel deviceSelectionViewModel = new ViewModelProvider(this.mActivity, viewModelFactory).get(DeviceSelectionViewModel.class);
            devicePlacementViewModel.initializeGroupingState(deviceSelectionViewModel.getSelectionState().getValue());
        }

        View view = inflater.inflate(R.layout.fragment_htt_dots, container, false);
        final TextView fragmentTitle = view.findViewById(R.id.text);
        // In EDIT the title is the edit format string filled with the existing cluster name; every
        // other action uses the plain create title.
        fragmentTitle.setText(
                Action.EDIT.equals(devicePlacementViewModel.getAction()) ?
                        String.format(getResources().getString(R.string.ffp_edit_screen_title), existingTuple.getClusterName()) :
                        getResources().getString(R.string.ffp_create_screen_title)
        );
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final String ingress = mActivity.getIngress();
        // Need to add ingress to setupCompletedMetricsMap.
        final HashMap<String, String> setupCompletedMetricsMap = new HashMap<>();
        setupCompletedMetricsMap.put("Ingress", ingress);
        setupCompletedMetricsMap.put("Action", devicePlacementViewModel.getAction().getValue());

        AnimationDrawable frameAnimation =
                (AnimationDrawable) requireActivity().findViewById(R.id.loading_dots).getBackground();
        frameAnimation.start();

        Log.i(TAG, "CreateOrUpdateFragment created");

        // Observed with the fragment as lifecycle owner, so updates arrive only while it is
        // active. A null value carries no result and is ignored; only true or false changes the
        // screen.
        devicePlacementViewModel.getSuccessState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                if (success != null) {
                    Log.d(TAG, "Success state changed to " + success);
                    if (!success) {
                        // A failed pairing records HttCreationFailed with the ingress and action;
                        // a failed edit records HttEditFailed; any other action records no counter
                        // but still goes to the error screen.
                        if (Action.PAIRING.equals(devicePlacementViewModel.getAction())) {
                            MetricsUtil.recordCounterMetric(
                                    requireActivity().getApplicationContext(),
                                    "ffp_on_ftv",
                                    "rfye/2/02330403",
                                    "HttCreationFailed",
                                    setupCompletedMetricsMap);
                        } else if (Action.EDIT.equals(devicePlacementViewModel.getAction())) {
                            MetricsUtil.recordCounterMetric(
                                    requireActivity().getApplicationContext(),
                                    "ffp_on_ftv",
                                    "ke88/2/03330403",
                                    "HttEditFailed",
                                    null);
                        }

                        // The error screen replaces the full pane and the return skips the success
                        // path, so no UX metric is recorded and the candidate cluster is not
                        // cleared.
                        requireActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.htt_full_pane_fragment, new ErrorFragment(1), null)
                                .commit();
                        return;
                    }

                    Log.i(TAG, "Creation/Edit succeeded");
                    // Send metrics for AHT ux flow
                    AhtUxFlowMetadataBuilder metadataBuilder = new AhtUxFlowMetadataBuilder();
                    // Records the move from createOrUpdate to classicAhtReady with the session id
                    // and the bundle and edit flags.
                    metadataBuilder.sessionId = mActivity.mCurrentSessionId;
                    metadataBuilder.sourceState = "createOrUpdate";
                    metadataBuilder.desState = "classicAhtReady";
                    metadataBuilder.setIsBundle(mActivity.isBundledExperience);
                    metadataBuilder.setIsEdit(mActivity.mIsInEdit);
                    HashMap<String, String> metadata = metadataBuilder.build();
                    mActivity.recordAhtUxFlowMetric(metadata);

                    // Clean up in between group creation/update path
                    if (homeAudioManager != null) {
                        // Clearing the candidate cluster after success keeps the devices picked
                        // for this attempt from carrying into a later create or edit.
                        homeAudioManager.clearHomeTheaterCandidateCluster();
                    } else {
                        Log.w(TAG, "HomeAudioManager is null, couldn't clear aht candidate devices");
                    }

                    Log.i(TAG, "Switching to ClassicAhtReadyFragment");
                    // The ready screen is added with its simple class name as tag, which lets it
                    // be looked up by that tag later.
                    mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.htt_full_pane_fragment,
                                new ClassicAhtReadyFragment(),
                                ClassicAhtReadyFragment.class.getSimpleName())
                        .commit();
                }
            }
        });

        Log.i(TAG, "Sending request to create group");
        // Sends the request after the observer is registered; existingTuple is null when no home
        // theater tuple existed, and the result comes back through the success state.
        devicePlacementViewModel.createOrUpdateGroup(existingTuple, requireActivity().getApplicationContext(), setupCompletedMetricsMap);
    }
}
