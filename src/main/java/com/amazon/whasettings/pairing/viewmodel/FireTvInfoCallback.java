/*
 * Continues a group create or update once the device info is available. onSuccess builds the
 * member list from that info and the view model's placementState, then attaches it and a new
 * request context to the GroupRequest. It hands the request to GroupUpdater when the GroupCallback
 * has a groupId, or to GroupCreator when it has none, in both cases on the repository executor. If
 * getting the device info fails, the flow ends with successState set to FALSE.
 */
package com.amazon.whasettings.pairing.viewmodel;

import android.util.Log;

import com.amazon.whasettings.pairing.constants.TupleChannelEnum;
import com.amazon.whasettings.pairing.model.ClusterMemberModel;
import com.amazon.whasettings.pairing.model.CreateOrUpdateClusterRequestContext;
import com.amazon.whasettings.pairing.model.GroupRequest;
import com.amazon.whasettings.pairing.model.SpeakerChannelMemberModel;
import com.amazon.whasettings.pairing.repository.WhafesRepository;
import com.amazon.whasettings.pairing.repository.GroupCreator;
import com.amazon.whasettings.pairing.repository.GroupUpdater;
import com.amazon.whasettings.pairing.repository.WhafesRepositoryCallback;
import com.amazon.whasettings.pairing.uistate.PlacementState;
import com.amazon.whasettings.pairing.util.FireTvDeviceInfo;

import java.util.ArrayList;

public final class FireTvInfoCallback implements WhafesRepositoryCallback<FireTvDeviceInfo> {
    public final DevicePlacementViewModel viewModel;
    public final GroupRequest groupRequest;
    public final GroupCallback callback;

    public FireTvInfoCallback(final DevicePlacementViewModel viewModel,
                       final GroupRequest groupRequest,
                       final GroupCallback callback) {
        this.viewModel = viewModel;
        this.groupRequest = groupRequest;
        this.callback = callback;
    }

    @Override
    public void onSuccess(FireTvDeviceInfo fireTvDeviceInfo) {
        // The device itself is always the first member, with channel NONE.
        ClusterMemberModel fireTvMember = new ClusterMemberModel(fireTvDeviceInfo.dsn, fireTvDeviceInfo.deviceType, TupleChannelEnum.NONE);
        ArrayList<ClusterMemberModel> speakerDetails = new ArrayList<>();
        speakerDetails.add(fireTvMember);

        //adding subwoofer if present
        SpeakerChannelMemberModel subwoofer = this.viewModel.placementState.subwoofer;
        if (subwoofer != null){
            // Example: with a subwoofer and left/right speakers, the list becomes device,
            // SUBWOOFER, FRONT_LEFT, FRONT_RIGHT (four members). With a center speaker and no
            // subwoofer, it becomes device and ALL (two members).
            speakerDetails.add(new ClusterMemberModel(subwoofer.getDsn(), subwoofer.getDeviceType(), TupleChannelEnum.SUBWOOFER));
        }

        //adding Left/Center/Right speakers
        PlacementState placementState = this.viewModel.placementState;
        SpeakerChannelMemberModel centerSpeaker = placementState.centerSpeaker;
        /*With a center speaker present, only the center speaker is added to the cluster*/
        if (centerSpeaker != null){
            speakerDetails.add(new ClusterMemberModel(centerSpeaker.getDsn(), centerSpeaker.getDeviceType(), TupleChannelEnum.ALL));
        }else{
            // Without a center speaker, leftSpeaker and rightSpeaker must both be non-null,
            // because their dsn and device type are read unguarded.
            speakerDetails.add(new ClusterMemberModel(placementState.leftSpeaker.getDsn(), placementState.leftSpeaker.getDeviceType(), TupleChannelEnum.FRONT_LEFT));
            speakerDetails.add(new ClusterMemberModel(this.viewModel.placementState.rightSpeaker.getDsn(), this.viewModel.placementState.rightSpeaker.getDeviceType(), TupleChannelEnum.FRONT_RIGHT));
        }
        // Built from whatever ingressMetadata holds at this moment, and stored on the view model
        // as well as set on the request.
        this.viewModel.createOrUpdateClusterRequestContext = new CreateOrUpdateClusterRequestContext(this.viewModel.ingressMetadata);
        // Fills in the GroupRequest from createOrUpdateGroup in place; its name, groupId and
        // customName were already set there.
        this.groupRequest.setMembers(speakerDetails);
        this.groupRequest.setCreateOrUpdateClusterRequestContext(viewModel.createOrUpdateClusterRequestContext);

        final GroupCallback groupCallback = this.callback;
        final DevicePlacementViewModel groupViewModel = groupCallback.viewModel;
        final String groupId = groupCallback.groupId;
        // A known group is updated by its id; otherwise a new group is created.
        if (groupId != null) {
            Log.i(groupViewModel.TAG, "Updating speaker group");
            UpdateGroupResponseCallback responseCallback = new UpdateGroupResponseCallback(groupCallback);
            WhafesRepository whafesRepository = groupViewModel.whafesRepository;
            whafesRepository.executor.execute(new GroupUpdater(whafesRepository, responseCallback, groupRequest, groupId));
        } else {
            Log.i(groupViewModel.TAG, "Creating speaker group");
            CreateGroupResponseCallback responseCallback = new CreateGroupResponseCallback(groupCallback);
            WhafesRepository whafesRepository = groupViewModel.whafesRepository;
            whafesRepository.executor.execute(new GroupCreator(whafesRepository, responseCallback, groupRequest));
        }
    }

    @Override
    public void onFailure() {
        Log.e(this.viewModel.TAG, "Failed to get fire tv device info");
        this.callback.viewModel.successState.postValue(Boolean.FALSE);
    }

}
