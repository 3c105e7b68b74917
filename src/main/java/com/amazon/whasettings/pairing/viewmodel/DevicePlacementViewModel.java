/*
 * Holds the speaker placement for a home theater grouping flow and starts the group and
 * channel-announcement requests. initializeGroupingState must run before createOrUpdateGroup,
 * because the name lookup reads selectionState and FireTvInfoCallback later reads placementState.
 * createOrUpdateGroup first asks the repository for device info. The callback chain then builds
 * the member list and runs a create or update on the repository executor, and the outcome arrives
 * in successState.
 */
package com.amazon.whasettings.pairing.viewmodel;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whad.api.ClusterData;
import com.amazon.whasettings.pairing.model.ChannelAnnouncementRequest;
import com.amazon.whasettings.pairing.model.CreateOrUpdateClusterRequestContext;
import com.amazon.whasettings.pairing.model.GroupRequest;
import com.amazon.whasettings.pairing.model.IngressMetadata;
import com.amazon.whasettings.pairing.repository.WhafesRepository;
import com.amazon.whasettings.pairing.repository.ChannelAnnouncer;
import com.amazon.whasettings.pairing.uistate.PlacementState;
import com.amazon.whasettings.pairing.uistate.SelectionState;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

public class DevicePlacementViewModel extends ViewModel {

    public final String TAG = LogUtil.getTag(DevicePlacementViewModel.class);
    public final Action action;
    public PlacementState placementState;
    public String clusterName;
    /**
     * Holds null while no request has finished, TRUE on success, and FALSE when the device-info,
     * create or update request failed.
     */
    public final MutableLiveData<Boolean> successState;
    public final WhafesRepository whafesRepository;
    /**
     * Read by FireTvInfoCallback when it builds createOrUpdateClusterRequestContext, so it must
     * hold the wanted metadata before the device info arrives.
     */
    public IngressMetadata ingressMetadata;
    public final String locale;
    public SelectionState selectionState;
    public CreateOrUpdateClusterRequestContext createOrUpdateClusterRequestContext;
    /**
     * Tells callers whether placementState and selectionState have been seeded since the last
     * reset.
     */
    public boolean groupStateInitialized = false;

    public DevicePlacementViewModel(Action action,
                                    WhafesRepository whafesRepository, HomeTheaterPairingActivity activity) {
        this.action = action;
        this.whafesRepository = whafesRepository;
        this.successState = new MutableLiveData<>(null);
        // Captured once as a BCP 47 language tag such as en-US, so later locale changes do not
        // reach this instance.
        this.locale = Locale.getDefault().toLanguageTag();
    }

    public final Action getAction() {
        return action;
    }

    public final MutableLiveData<Boolean> getSuccessState() {
        return successState;
    }

    public final boolean isGroupStateInitialized() {
        return groupStateInitialized;
    }

    /**
     * Forgets the placement and the last group result, so the next placement or create screen
     * starts from the current selection. Runs on the main thread.
     */
    public final void resetState() {
        Log.i(TAG, "resetState");
        groupStateInitialized = false;
        placementState = null;
        selectionState = null;
        // setValue must run on the main thread, as LiveData requires, and it notifies observers
        // synchronously. They see null as "no result yet".
        successState.setValue(null);
    }

    /**
     * Seeds the placement from the device selection. Throws InvalidParameterException when the
     * selection holds no speaker or more than two.
     */
    public final void initializeGroupingState(final SelectionState selectionState) {
        Log.i(TAG, "initializeGroupingState");
        groupStateInitialized = true;
        placementState = new PlacementState(selectionState);
        this.selectionState = selectionState;
    }

    /**
     * Creates a new home theater group, or updates existingTuple's group when there is one. The
     * request is sent once this device's info is known; successState gets the result.
     */
    public final void createOrUpdateGroup(final ClusterData existingTuple, final Context context,
                                          final HashMap<String, String> metadata) {
        // A null groupId selects the create path in FireTvInfoCallback, and a non-null one selects
        // the update path.
        String groupId = existingTuple != null ? existingTuple.getClusterId() : null;
        // An existing group keeps its stored name. A new group gets a display name that the
        // repository derives from the selected speaker groups.
        clusterName = existingTuple != null ? existingTuple.getClusterName()
                : whafesRepository.getHTClusterDisplayName(selectionState.speakerGroups);
        GroupRequest groupRequest = new GroupRequest();
        groupRequest.setName(clusterName);
        groupRequest.setGroupId(groupId);
        groupRequest.setCustomName(false);
        Log.i(TAG, "createOrUpdateGroup: groupId = " + groupId + ", name = " + clusterName);
        // GroupCallback carries groupId, context and metadata down to the response callbacks. No
        // group request is sent until the device info request succeeds.
        whafesRepository.getFireTVDeviceInfo(new FireTvInfoCallback(this, groupRequest,
                new GroupCallback(this, groupId, context, metadata)));
    }

    public final void announceChannel(final ChannelAnnouncementRequest channelAnnouncementRequest, final Context context) {
        Log.i(TAG, "Announcing speaker channels");
        Log.i(TAG, channelAnnouncementRequest.toString());

        // The announcement runs on the repository executor, so this method returns before the
        // request completes.
        this.whafesRepository.executor.execute(new ChannelAnnouncer(this.whafesRepository, new AnnouncementCallback(context), channelAnnouncementRequest));
    }

}
