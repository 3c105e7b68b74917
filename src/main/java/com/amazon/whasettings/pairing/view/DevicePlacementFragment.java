/*
 * Drives the speaker placement screen on top of BaseDevicePlacementFragment and wires its three
 * buttons to the shared DevicePlacementViewModel. Test and swap are shown only when placementState
 * has no center speaker. Test asks the view model to announce the left and right channels. Swap
 * exchanges the two speakers, rebuilds selectedDeviceInfo in left, right, subwoofer order,
 * announces, and refreshes the placement list. Continue records a flow metric from activity fields
 * and replaces the full-pane fragment with CreateOrUpdateFragment. onCreateView sets
 * mShouldInitializeGroupState before the base view is built, and setupButtons and updateTitleView
 * override base hooks.
 */
package com.amazon.whasettings.pairing.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.whasettings.R;
import com.amazon.whasettings.metrics.AhtUxFlowMetadataBuilder;
import com.amazon.whasettings.pairing.constants.SpeakerChannel;
import com.amazon.whasettings.pairing.model.ChannelAnnouncementRequest;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.model.SpeakerChannelMemberModel;
import com.amazon.whasettings.pairing.uistate.PlacementState;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.view.common.BaseDevicePlacementFragment;
import com.amazon.whasettings.pairing.viewmodel.DevicePlacementViewModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * UI class showing the placement of the selected speakers and allowing user to test or swap
 * the left and right channels before continuing.
 */
public final class DevicePlacementFragment extends BaseDevicePlacementFragment {
    private static final String TAG = LogUtil.getTag(DevicePlacementFragment.class);

    /**
     * Constructor of the {@link DevicePlacementFragment}.
     */
    public DevicePlacementFragment() {
        super();
    }

    /**
     * Created when the fragment is constructed, but it reads mDevicePlacementViewModel only when
     * clicked, so the view model need only exist by the first tap.
     */
    public final View.OnClickListener onTestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DevicePlacementViewModel viewModel = mDevicePlacementViewModel;
            Context context = v.getContext();
            // Only a stereo pair (no center speaker) gets its channels announced
            ArrayList<SpeakerChannelMemberModel> speakers = new ArrayList<>();
            PlacementState placementState = viewModel.placementState;
            if (placementState.centerSpeaker == null) {
                speakers.add(placementState.leftSpeaker);
                speakers.add(viewModel.placementState.rightSpeaker);
            }
            // With a center speaker the list stays empty and the request is still sent. This path
            // passes false, while the swap path passes true.
            viewModel.announceChannel(new ChannelAnnouncementRequest(speakers, false, viewModel.locale), context);
        }
    };

    public final View.OnClickListener onSwapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DevicePlacementViewModel viewModel = mDevicePlacementViewModel;
            // Swap uses the application context, whereas test uses the clicked view's context.
            Context applicationContext = mActivity.getApplicationContext();
            ArrayList<SpeakerChannelMemberModel> speakers = new ArrayList<>();
            PlacementState placementState = viewModel.placementState;
            if (placementState.centerSpeaker == null) {
                // Exchange the left and right speakers and rebuild the selected device order
                SpeakerChannelMemberModel rightSpeaker = placementState.rightSpeaker;
                SpeakerChannelMemberModel leftSpeaker = placementState.leftSpeaker;
                // The speaker models are changed in place, so any other holder of these same
                // objects also sees the new channel.
                rightSpeaker.setSpeakerChannel(SpeakerChannel.LEFT);
                leftSpeaker.setSpeakerChannel(SpeakerChannel.RIGHT);
                // Example: before the swap, left is A and right is B. Afterwards A carries RIGHT,
                // B carries LEFT, leftSpeaker is B and rightSpeaker is A.
                placementState.leftSpeaker = rightSpeaker;
                placementState.rightSpeaker = leftSpeaker;
                placementState.centerSpeaker = null;
                // The list is cleared and refilled so its order matches the new roles. The
                // placement list labels index 0 as left, so index 0 must now be the old right
                // speaker.
                ArrayList<DeviceInfo> selectedDeviceInfo = placementState.selectedDeviceInfo;
                selectedDeviceInfo.clear();
                selectedDeviceInfo.add(placementState.getDeviceInfo(rightSpeaker));
                selectedDeviceInfo.add(placementState.getDeviceInfo(leftSpeaker));
                SpeakerChannelMemberModel subwoofer = placementState.subwoofer;
                // A subwoofer, if any, goes last, after the two speakers.
                if (subwoofer != null) {
                    selectedDeviceInfo.add(placementState.getDeviceInfo(subwoofer));
                }
                speakers.add(viewModel.placementState.leftSpeaker);
                speakers.add(viewModel.placementState.rightSpeaker);
            }
            viewModel.announceChannel(new ChannelAnnouncementRequest(speakers, true, viewModel.locale),
                    applicationContext);
            // Refreshes the placement list so its rows follow the reordered selectedDeviceInfo.
            mDevicesPlacementListAdapter.updateUI();
        }
    };

    public final View.OnClickListener onContinueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AhtUxFlowMetadataBuilder ahtUxFlowMetadataBuilder = new AhtUxFlowMetadataBuilder();
            ahtUxFlowMetadataBuilder.sessionId = mActivity.mCurrentSessionId;
            // Records the move from the placement state to the createOrUpdate state for the
            // current session.
            ahtUxFlowMetadataBuilder.sourceState = "placement";
            ahtUxFlowMetadataBuilder.desState = "createOrUpdate";
            ahtUxFlowMetadataBuilder.setIsBundle(mActivity.isBundledExperience);
            ahtUxFlowMetadataBuilder.setIsEdit(mActivity.mIsInEdit);
            // Counts every selected device, subwoofer included; for example, two speakers plus a
            // subwoofer give 3.
            ahtUxFlowMetadataBuilder.setNumDevices(mDevicePlacementViewModel.placementState.selectedDeviceInfo.size());
            HashMap<String, String> bundleMetadata = ahtUxFlowMetadataBuilder.build();
            mActivity.recordAhtUxFlowMetric(bundleMetadata);

            // No addToBackStack call is made, so this replacement is not put on the fragment back
            // stack.
            mActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.htt_full_pane_fragment, new CreateOrUpdateFragment(), null)
                    .commit();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Set before the base onCreateView runs, so the flag is already true while the base class
        // builds the view.
        mShouldInitializeGroupState = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setupButtons() {
        // The layout's edit and next buttons are reused as test and swap, and its save button
        // becomes continue.
        final Button testButton = mRootView.findViewById(R.id.edit_button);
        final Button swapButton = mRootView.findViewById(R.id.next_button);
        final Button saveButton = mRootView.findViewById(R.id.save_button);

        testButton.setText(R.string.ffp_device_placement_screen_test_placement_button);
        swapButton.setText(R.string.ffp_device_placement_screen_swap_placement_button);
        saveButton.setText(R.string.ffp_device_placement_screen_continue_button);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(onContinueListener);
        // Continue takes focus whether or not test and swap end up visible.
        saveButton.requestFocus();

        // When hidden, test and swap get no listeners in this call.
        if (mDevicePlacementViewModel.placementState.centerSpeaker == null) {
            testButton.setVisibility(View.VISIBLE);
            swapButton.setVisibility(View.VISIBLE);
            testButton.setOnClickListener(onTestListener);
            swapButton.setOnClickListener(onSwapListener);
        } else {
            swapButton.setVisibility(View.GONE);
            testButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateTitleView() {
        mWelcomeTitle.setText(R.string.ffp_device_placement_screen_title);
        mWelcomeSubtitle.setText(R.string.ffp_device_placement_screen_description);

        // With a center speaker only the subtitle is hidden. The title keeps whatever visibility
        // it already had.
        if (mDevicePlacementViewModel.placementState.centerSpeaker == null) {
            mWelcomeTitle.setVisibility(View.VISIBLE);
            mWelcomeSubtitle.setVisibility(View.VISIBLE);
        } else {
            mWelcomeSubtitle.setVisibility(View.GONE);
        }
    }
}
