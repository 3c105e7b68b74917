/*
 * Shows the home-theater speaker selection screen. It merges the activity's provisional devices,
 * tentative ADHT devices, preselected devices and over-the-air discovered devices into one list,
 * with the local device first. It marks the unreachable devices offline and applies the
 * preselection through a ViewModel shared with the activity's other fragments. A RecyclerView
 * shows the list through DeviceListAdapter, and SelectionStateObserver, registered in
 * onViewCreated, keeps the save button and rows in step with the ViewModel's SelectionState.
 * SpeakersLayoutListener focuses the first row after the first layout. Save stores the selection
 * as the candidate cluster and moves to DevicesStateCheckFragment, rescan moves to
 * SearchingFragment, and unpair starts an activity by intent action.
 */
package com.amazon.whasettings.pairing.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.whad.api.ClusterReadiness;
import com.amazon.whad.api.HomeTheaterVersion;
import com.amazon.whasettings.R;
import com.amazon.whasettings.hometheater.HomeAudioManager;
import com.amazon.whasettings.metrics.AhtUxFlowMetadataBuilder;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whasettings.pairing.constants.FireTVDeviceTypes;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.model.SpeakerGroup;
import com.amazon.whasettings.pairing.repository.WhafesRepository;
import com.amazon.whasettings.pairing.uistate.SelectionState;
import com.amazon.whasettings.pairing.uistate.SelectionStateEnum;
import com.amazon.whasettings.pairing.util.CommonUtil;
import com.amazon.whasettings.pairing.util.DeviceUtil;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.viewmodel.DeviceSelectionViewModel;
import com.amazon.whasettings.pairing.viewmodel.ViewModelFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public final class DeviceSelectionFragment extends Fragment {
    public final String TAG = LogUtil.getTag(DeviceSelectionFragment.class);

    /**
     * Read by SelectionStateObserver, which enables, focuses and dims it, so it must be assigned
     * in onCreateView before that observer is registered.
     */
    public Button saveButton;
    public DeviceSelectionViewModel deviceSelectionViewModel;

    /**
     * Created in onCreateView and read by SelectionStateObserver and SpeakersLayoutListener, so
     * both depend on onCreateView having run first.
     */
    public DeviceListAdapter speakersAdapter;

    public HomeTheaterPairingActivity mActivity;

    public HomeAudioManager mHomeAudioManager;
    /**
     * Provisional cluster taken from the activity; on save, a non-null value with a non-empty
     * clusterId also updates that cluster.
     */
    public ClusterReadiness mClusterReadiness;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException in any other host activity; the audio manager,
        // repository, provisional devices and cluster are all read from this activity.
        mActivity = (HomeTheaterPairingActivity) requireActivity();
        mHomeAudioManager = mActivity.mHomeAudioManager;
        WhafesRepository whafesRepository = mActivity.appContainer.whafesRepository;
        // Get ViewModel from the activity to share state information between Fragments
        ViewModelFactory factory = new ViewModelFactory(Action.getByValue(mActivity.getIntent().getAction()),
                                                    whafesRepository, mActivity);
        // The provider is scoped to the activity's store, so it returns the existing instance when
        // one is present; the factory is used only when none exists yet.
        deviceSelectionViewModel = new ViewModelProvider(requireActivity().getViewModelStore(), factory).get(
                DeviceSelectionViewModel.class);

        mClusterReadiness = mActivity.provisionalCluster;

        // Inflate layout
        View view = inflater.inflate(R.layout.fragment_aht3_base_layout, container, false);

        TextView title = view.findViewById(R.id.welcome_title);
        TextView subtitle = view.findViewById(R.id.welcome_subtitle);

        title.setText(R.string.aht3_selection_title);
        subtitle.setText(R.string.aht3_selection_subtitle);

        // Get current set of available devices
        ArrayList<DeviceInfo> currentDeviceList = new ArrayList<DeviceInfo>();

        /* Devices that we see over the air (compatible Whad Devices) */
        ArrayList<DeviceInfo> compatibleDevices = deviceSelectionViewModel.selectionState.getValue().compatibleDevices;
        // This list belongs to the activity and is sorted in place below, so the activity sees the
        // name order as well.
        ArrayList<DeviceInfo> provisionalDevices = mActivity.provisionalDevices;
        /*
         * Provisional Devices List for current stack
         */
        // Sorting provisional devices by their name
        Collections.sort(provisionalDevices, DeviceInfo.nameComparator);
        // Devices that we know about but that are not present over the air
        ArrayList<DeviceInfo> offlineDevices = new ArrayList<>();
        // Reset at the start of every iteration, so its initial value is never read.
        boolean isOnline = true;
        // Logic to process devices - check if they are actually present over air and replacing it with over the air
        // variant
        for (DeviceInfo deviceInfo : provisionalDevices)  {
            isOnline = false;

            // FireTV devices are dropped entirely: they go into neither the device list nor the
            // offline list.
            if (FireTVDeviceTypes.isFireTV(deviceInfo.getDeviceType())) {
                Log.d(TAG, "FireTV device, excluding");
                continue;
            }
            // Example: a provisional device named "Den" whose whaDeviceId also appears in
            // compatibleDevices is replaced by that discovered object, which takes the name "Den".
            // The discovered object is changed in place, so the new name also shows wherever
            // compatibleDevices is read.
            for (DeviceInfo activeDeviceInfo : compatibleDevices) {
                // Add device name from cloud version of discovered device
                if (deviceInfo.getWhaDeviceId().equals(activeDeviceInfo.getWhaDeviceId())) {
                    Log.d(TAG, "Found device with whaDeviceId = " + activeDeviceInfo.getWhaDeviceId());
                    activeDeviceInfo.setName(deviceInfo.getName());
                    deviceInfo = activeDeviceInfo;
                    isOnline = true;
                    break;
                }
            }
            // Adding the device, and remembering it as offline if it was not found over the air
            currentDeviceList.add(deviceInfo);
            if (!isOnline) {
                Log.d(TAG, "Adding offline device to offline devices list");
                offlineDevices.add(deviceInfo);
            }
        }
        // Constructing offline devices list
        // ADHT Mode discovered devices
        boolean isFound = false;
        // A tentative ADHT device counts as present only when some compatible device matches both
        // its whaDeviceId and its device type. Otherwise it is appended to the list and marked
        // offline.
        for (DeviceInfo adhtDevice : deviceSelectionViewModel.selectionState.getValue().mTentativeAdhtCapableDevices) {
            isFound = false;
            for (DeviceInfo compatibleDevice : compatibleDevices) {
                if (adhtDevice.getWhaDeviceId().equals(compatibleDevice.getWhaDeviceId()) && adhtDevice.getDeviceType().equals(compatibleDevice.getDeviceType())) {
                    isFound = true;
                }
            }
            if (!isFound) {
                currentDeviceList.add(adhtDevice);
                offlineDevices.add(adhtDevice);
            }
        }
        // Adding local device to the offline devices
        DeviceInfo localDeviceInfo = deviceSelectionViewModel.selectionState.getValue().localDevice;
        // Only the offline set gets the local device here; it is not put in currentDeviceList, but
        // is placed at the top of the final list separately below.
        offlineDevices.add(localDeviceInfo);

        // Setting offline devices, which also marks them as unselectable
        deviceSelectionViewModel.setOfflineDevices(offlineDevices);

        // This is the list held by the selection state; it is sorted in place further down, which
        // reorders the state's own list.
        ArrayList<DeviceInfo> whaDeviceList = deviceSelectionViewModel.selectionState.getValue().compatibleDevices;
        List<SpeakerGroup> allSpeakerGroups = deviceSelectionViewModel.selectionState.getValue().speakerGroups;

        // Pre-selecting devices, replacing them with their discovered variant when they are still online.
        Set<DeviceInfo> preselectDevices = deviceSelectionViewModel.selectionState.getValue().mDevicesToPreSelect;
        HashSet<DeviceInfo> preselectedDevicesSet = new HashSet<DeviceInfo>();

        // Each preselected device is resolved to its discovered counterpart when one exists, so
        // the selection and the displayed rows use the same objects.
        for (DeviceInfo preSelectedDevice : preselectDevices) {
            Log.d(TAG, "Checking device " + preSelectedDevice + " for preselection");

            Optional<SpeakerGroup> existingSpeakerGroup = DeviceUtil.getExistingSpeakerGroup(
                allSpeakerGroups, preSelectedDevice);

            boolean deviceWasFound = false;
            // A device in a speaker group is matched to the discovered entry for the group itself:
            // that entry's DSN must equal the group id and its device type the group's cluster
            // type. A device outside a group is matched on its own whaDeviceId and device type.
            if (existingSpeakerGroup.isPresent()) {
                Log.d(TAG, "Device " + preSelectedDevice.getDsn() + " exist in a Tuple");
                SpeakerGroup activeSpeakerGroup = existingSpeakerGroup.get();

                // Go through all discovered device and find the match
                for (DeviceInfo discoveredDevice : whaDeviceList) {
                    // Check for cluster entity id to find exact match
                    if (activeSpeakerGroup.getId() != null
                            && activeSpeakerGroup.getId().equals(discoveredDevice.getDsn())
                            && activeSpeakerGroup.getClusterType() != null
                            && activeSpeakerGroup.getClusterType().equals(discoveredDevice.getDeviceType())) {
                        // Add to the matching device from discovery
                        preselectedDevicesSet.add(discoveredDevice);
                        deviceWasFound = true;
                        break;
                    }
                }
            } else {
                // Go through all discovered device and find the match
                for (DeviceInfo discoveredDevice : whaDeviceList) {
                    // Check for entity id to find exact match
                    if (discoveredDevice != null && discoveredDevice.getWhaDeviceId() != null
                            && discoveredDevice.getWhaDeviceId().equals(preSelectedDevice.getWhaDeviceId())
                            && discoveredDevice.getDeviceType() != null
                            && discoveredDevice.getDeviceType().equals(preSelectedDevice.getDeviceType())) {
                        // Add the matched device from discovery
                        preselectedDevicesSet.add(discoveredDevice);
                        deviceWasFound = true;
                        break;
                    }
                }
            }
            // Add a placeholder device if it wasn't on the current discovered device list.
            if (!deviceWasFound) {
                // The original object is kept, so a device missing from discovery is still listed
                // and selected below.
                preselectedDevicesSet.add(preSelectedDevice);
            }
        }

        // Replaces the state's preselection with the resolved set. Two members of one group that
        // resolve to the same discovered object become one entry, since the HashSet holds that
        // object once.
        deviceSelectionViewModel.selectionState.getValue().setDevicesToPreselect(preselectedDevicesSet);
        // Read back from the state and copied into a list so it can be sorted by name without
        // touching the set.
        ArrayList<DeviceInfo> preSelectedDevicesList = new ArrayList<DeviceInfo>(deviceSelectionViewModel.selectionState.getValue().mDevicesToPreSelect);
        Collections.sort(preSelectedDevicesList, DeviceInfo.nameComparator);
        // Preselected devices not already listed follow the provisional and ADHT entries, in name
        // order.
        for (DeviceInfo preSelectedDevice : preSelectedDevicesList) {
            // Check if the preselected device is already added
            if (!currentDeviceList.contains(preSelectedDevice)) {
                // Add device
                currentDeviceList.add(preSelectedDevice);
            }
        }
        // Sort discovered devices on the basis of their name and add those missing from our device list
        Collections.sort(whaDeviceList, DeviceInfo.nameComparator);
        // Discovered devices not yet listed come last, also in name order.
        for (DeviceInfo discoveredDevice : whaDeviceList) {
            // Check if the discovered device is already added
            if (!currentDeviceList.contains(discoveredDevice)) {
                // Add device
                currentDeviceList.add(discoveredDevice);
            }
        }

        // Add the local device to the currentDeviceList at 0th index, so that it appears at the top
        // of the device list
        ArrayList<DeviceInfo> deviceListWithLocalDevice = new ArrayList<>();
        // Final order: local device, provisional devices in name order, undiscovered ADHT devices,
        // then the remaining preselected and discovered devices, each group in name order.
        deviceListWithLocalDevice.add(localDeviceInfo);
        deviceListWithLocalDevice.addAll(currentDeviceList);

        Context context = getContext();
        speakersAdapter = new DeviceListAdapter(context, deviceSelectionViewModel, deviceListWithLocalDevice);
        // This has to happen before setAdapter, because RecyclerView registers an observer on the
        // adapter and setHasStableIds throws once one exists.
        speakersAdapter.setHasStableIds(true);

        // Devices that already have the check mark will skip preselecting.
        for (DeviceInfo deviceInfo : deviceSelectionViewModel.selectionState.getValue().mDevicesToPreSelect) {
            // Only a SELECTED state skips the call; a null state maps to UNSELECTABLE, so it and
            // every other value lead to selectDevice.
            SelectionState currentSelectionState = deviceSelectionViewModel.selectionState.getValue();
            SelectionStateEnum selectionState;
            if (currentSelectionState == null) {
                Log.w(deviceSelectionViewModel.TAG, "SelectionState is null");
                selectionState = SelectionStateEnum.UNSELECTABLE;
            } else {
                selectionState = currentSelectionState.selectionStates.get(deviceInfo);
            }
            if (selectionState == SelectionStateEnum.SELECTED) {
                Log.d(TAG, "Device " + deviceInfo.getWhaDeviceId() + " is already selected. Skipping.");
                continue;
            }
            // These calls run before onViewCreated registers SelectionStateObserver; LiveData
            // hands an observer the latest value once it is active, so any state set here still
            // reaches the save button.
            deviceSelectionViewModel.selectDevice(deviceInfo);
        }

        // Inflate our view
        ViewStub aht3DevicesPane = view.findViewById(R.id.aht3_devices_recyclerview_stub);
        // The layout resource must be set before inflate. Inflate replaces the stub in the
        // hierarchy and works only once per stub, which holds because each onCreateView inflates a
        // fresh base layout.
        aht3DevicesPane.setLayoutResource(R.layout.aht3_recyclerview_layout);
        View innerView = aht3DevicesPane.inflate();
        RecyclerView speakersRecyclerView = innerView.findViewById(R.id.devices_recycler_view);
        SpeakersLayoutListener listener = new SpeakersLayoutListener(this, speakersRecyclerView);
        // Added before the adapter is attached so that the first layout pass with items triggers
        // the initial focus.
        speakersRecyclerView.addOnLayoutChangeListener(listener);

        // Set Recyclerview to use adapter
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(requireContext());
        // The custom manager keeps D-pad focus from leaving the list at its first and last rows.
        speakersRecyclerView.setLayoutManager(linearLayoutManager);
        speakersRecyclerView.setAdapter(speakersAdapter);
        speakersRecyclerView.setFocusable(true);
        speakersRecyclerView.setHasFixedSize(true);

        // Find the buttons
        saveButton = view.findViewById(R.id.save_button);
        // The base layout's edit and next buttons are reused as unpair and rescan and relabelled
        // below.
        Button unPairButton = view.findViewById(R.id.edit_button);
        Button rescanButton = view.findViewById(R.id.next_button);
        saveButton.setVisibility(View.VISIBLE);
        rescanButton.setVisibility(View.VISIBLE);

        rescanButton.setText(R.string.rescan_button);
        unPairButton.setText(R.string.unpair_button);
        // Unpair is offered only when the audio manager exists and reports a home-theater tuple.
        if ( mHomeAudioManager != null && mHomeAudioManager.isHomeTheaterTuple()) {
            unPairButton.setVisibility(View.VISIBLE);
        } else {
            unPairButton.setVisibility(View.GONE);
        }
        unPairButton.setOnClickListener(onUnPairListener);
        rescanButton.setOnClickListener(onRescanListener);
        saveButton.setOnClickListener(onSaveListener);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Bound to the view lifecycle, so the observer stops when the view is destroyed and is
        // added again when the view is recreated after a back-stack pop. It relies on saveButton
        // and speakersAdapter, which onCreateView has already set.
        deviceSelectionViewModel.selectionState.observe(getViewLifecycleOwner(),
                new SelectionStateObserver(this));
    }

    /**
     * Custom LinearLayoutManager that keeps the focus on the first item when moving left from it
     * and on the last item when moving right from it.
     */
    public final class CustomLinearLayoutManager extends LinearLayoutManager {
        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        @Nullable
        @Override
        public View onInterceptFocusSearch(@NonNull View focused, int direction) {
            final int focusPosition = getPosition(focused);
            int numItems = getItemCount();
            // Converted to the last index. Example: with 5 items it becomes 4, so FOCUS_RIGHT from
            // position 4 keeps focus, while from position 3 it falls through to the default
            // search.
            --numItems;

            if (focusPosition == 0 && direction == View.FOCUS_LEFT) {
                return focused;
            }

            if (focusPosition == numItems && direction == View.FOCUS_RIGHT) {
                return focused;
            }

            // Null lets the layout manager's default focus search run.
            return null;
        }
    }

    public final View.OnClickListener onUnPairListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "Launching unpairing action");
            // Implicit intent by action only; startActivity throws ActivityNotFoundException if no
            // activity handles that action.
            Intent intent = new Intent("com.amazon.whasettings.pairing.action.UNPAIRING");
            startActivity(intent);
        }
    };

    public final View.OnClickListener onRescanListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Launching rescan action from selection fragment");
                // The metric's device count is the size of compatibleDevices, so offline rows and
                // the local device are not included.
                int totalDevicesOnScreen = deviceSelectionViewModel.selectionState.getValue().compatibleDevices.size();
                Log.d(TAG, "Rescan clicked, totalDevicesOnScreen = " + totalDevicesOnScreen);

                AhtUxFlowMetadataBuilder ahtUxFlowMetadataBuilder = new AhtUxFlowMetadataBuilder();
                ahtUxFlowMetadataBuilder.sessionId = mActivity.mCurrentSessionId;
                ahtUxFlowMetadataBuilder.sourceState = "selection";
                ahtUxFlowMetadataBuilder.desState = "searching";
                ahtUxFlowMetadataBuilder.setIsBundle(mActivity.isBundledExperience);
                ahtUxFlowMetadataBuilder.setIsEdit(mActivity.mIsInEdit);
                ahtUxFlowMetadataBuilder.setNumDevices(totalDevicesOnScreen);
                HashMap<String, String> ahtUxFlowMap = ahtUxFlowMetadataBuilder.build();
                mActivity.recordAhtUxFlowMetric(ahtUxFlowMap);

                Bundle fragmentArguments = new Bundle();
                fragmentArguments.putString("senderFragmentTag", "DeviceSelectionFragment");
                fragmentArguments.putBoolean("hardRescanEnabled", true);
                SearchingFragment searchingFragment = new SearchingFragment();
                searchingFragment.setArguments(fragmentArguments);
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                // Not added to the back stack, so back from the search screen does not return
                // here; commit runs the replacement asynchronously.
                transaction.replace(R.id.htt_full_pane_fragment, searchingFragment, "SearchingFragment").commit();
            }
    };

    public final View.OnClickListener onSaveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectionState selectionState = deviceSelectionViewModel.selectionState.getValue();
                // The candidate cluster is identified by the WHA device ids of the current
                // selection.
                Set<String> deviceIds = selectionState.getSelectedDevicesWhaId();
                HomeTheaterVersion homeTheaterVersion = CommonUtil.getHomeTheaterVersion(deviceSelectionViewModel);
                MetricsUtil.recordCounterMetric(requireActivity().getApplicationContext(), "ffp_on_ftv", "0q4l/2/02330463",
                    "AhtDeviceSelectionSaveButtonClicked", null);
                // Re-read from the activity at click time instead of using the value captured in
                // onCreateView.
                mHomeAudioManager = mActivity.mHomeAudioManager;
                mHomeAudioManager.setHomeTheaterCandidateCluster(deviceIds, homeTheaterVersion);
                // The provisional cluster is updated only when one exists with a non-empty id;
                // otherwise only the candidate cluster is set.
                if (mClusterReadiness != null && !mClusterReadiness.clusterId.isEmpty()) {
                    mHomeAudioManager.updateProvisionalCluster(mClusterReadiness.clusterId,
                            deviceIds);
                }
                AhtUxFlowMetadataBuilder ahtUxFlowMetadataBuilder = new AhtUxFlowMetadataBuilder();
                ahtUxFlowMetadataBuilder.sessionId = mActivity.mCurrentSessionId;
                ahtUxFlowMetadataBuilder.sourceState = "selection";
                ahtUxFlowMetadataBuilder.desState = "stateCheck";
                ahtUxFlowMetadataBuilder.setIsBundle(mActivity.isBundledExperience);
                ahtUxFlowMetadataBuilder.setIsEdit(mActivity.mIsInEdit);
                ahtUxFlowMetadataBuilder.setNumDevices(deviceIds.size());
                HashMap<String, String> ahtUxFlowMap = ahtUxFlowMetadataBuilder.build();
                mActivity.recordAhtUxFlowMetric(ahtUxFlowMap);
                DevicesStateCheckFragment devicesStateCheckFragment = new DevicesStateCheckFragment();
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                // Added to the back stack under this fragment's name, so back returns here. The
                // view is then recreated, and onCreateView rebuilds the list and preselection from
                // the current state.
                transaction.replace(R.id.htt_full_pane_fragment, devicesStateCheckFragment, "DevicesStateCheckFragment").addToBackStack("DeviceSelectionFragment").commit();
            }
    };

}
