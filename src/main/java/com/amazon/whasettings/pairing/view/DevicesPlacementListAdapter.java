/*
 * Binds the placement screen's rows from the view model's placementState.selectedDeviceInfo, using
 * the row holder from CustomListAdapter. Each row shows the device icon, the name and a role
 * label. Subwoofers get the subwoofer label. When exactly one non-subwoofer is selected it gets a
 * plain speaker label; otherwise position 0 is left and every other position is right. The list is
 * read afresh on each bind, so a reorder such as the placement screen's swap shows once the rows
 * are rebound.
 */
package com.amazon.whasettings.pairing.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.amazon.whasettings.R;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.constants.AlexaEnabledDeviceTypes;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.uistate.PlacementState;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.view.common.CustomListAdapter;
import com.amazon.whasettings.pairing.viewmodel.DevicePlacementViewModel;


public final class DevicesPlacementListAdapter extends CustomListAdapter {
    public static final String TAG = LogUtil.getTag(DevicesPlacementListAdapter.class);
    /**
     * Set only by the two-argument constructor. The no-argument constructor leaves this field and
     * the activity field null.
     */
    public DevicePlacementViewModel devicePlacementViewModel;
    public Activity activity;

    public DevicesPlacementListAdapter() {
        Log.i(TAG, "DevicesPlacementListAdapter");
    }

    @Override
    public int getItemCount() {
        return devicePlacementViewModel.placementState.selectedDeviceInfo.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder");
        PlacementState placementState = devicePlacementViewModel.placementState;
        // Drops a bind request past the current end of the list.
        if (position >= placementState.selectedDeviceInfo.size()) {
            Log.w(TAG, "Something terrible has happened. Position is greater than total selected devices");
            return;
        }
        final DeviceInfo deviceInfo = placementState.selectedDeviceInfo.get(position);
        if (deviceInfo == null) {
            Log.w(TAG, "Couldn't find device info for position: " + position);
            return;
        }
        String deviceType = deviceInfo.getDeviceType();
        String deviceName = deviceInfo.getName();

        String speakerTitle;
        if (deviceInfo.isSubwoofer()) {
            speakerTitle = activity.getResources().getString(R.string.ffp_device_placement_screen_subwoofer);
        } else {
            // Counts non-subwoofer entries. Example: [A, B, sub] gives 2, so A at index 0 is left
            // and B at 1 is right. [A, sub] gives 1, so A gets the plain speaker label.
            int speakerCount = 0;
            for(DeviceInfo info : placementState.selectedDeviceInfo) {
                if(info.isSubwoofer()) continue;
                speakerCount++;
            }

            if(speakerCount == 1) {
                speakerTitle = activity.getResources().getString(R.string.ffp_device_placement_screen_speaker);
            } else {
                // Only index 0 is labelled left. With three non-subwoofer speakers, indexes 1 and
                // 2 would both read right.
                if (position == 0) {
                    speakerTitle =
                            activity.getResources().getString(R.string.ffp_device_placement_screen_left_speaker);
                } else {
                    speakerTitle =
                            activity.getResources().getString(R.string.ffp_device_placement_screen_right_speaker);
                }
            }
        }

        holder.deviceImage.setImageResource(AlexaEnabledDeviceTypes.getDeviceIconResourceId(deviceType));
        holder.speakerRole.setText(speakerTitle);
        holder.speakerRole.setVisibility(View.VISIBLE);
        holder.deviceName.setText(deviceName);

        // Opacity is set to full on every successful bind.
        holder.deviceContainer.setAlpha(1.0f);
    }

    public DevicesPlacementListAdapter(DevicePlacementViewModel devicePlacementViewModel, HomeTheaterPairingActivity activity) {
        this.devicePlacementViewModel = devicePlacementViewModel;
        this.activity = activity;
    }
}
