package com.amazon.whasettings.pairing.viewmodel;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whasettings.pairing.model.ChannelAnnouncementRequest;
import com.amazon.whasettings.pairing.model.CreateOrUpdateClusterRequestContext;
import com.amazon.whasettings.pairing.model.IngressMetadata;
import com.amazon.whasettings.pairing.repository.WhafesRepository;
import com.amazon.whasettings.pairing.repository.WhafesRepository$5;
import com.amazon.whasettings.pairing.uistate.PlacementState;
import com.amazon.whasettings.pairing.uistate.SelectionState;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.Locale;

/**
 * Holds placement and group state for the pairing flow. successState reports the result of the
 * latest create or update group request.
 */
public class DevicePlacementViewModel extends ViewModel {

    public final String TAG = LogUtil.getTag(DevicePlacementViewModel.class);
    public final Action action;
    public PlacementState placementState;
    public String clusterName;
    public final MutableLiveData<Boolean> successState;
    public final WhafesRepository whafesRepository;
    public IngressMetadata ingressMetadata;
    public final String locale;
    public SelectionState selectionState;
    public CreateOrUpdateClusterRequestContext createOrUpdateClusterRequestContext;
    public boolean groupStateInitialized = false;

    public DevicePlacementViewModel(Action action,
                                    WhafesRepository whafesRepository, HomeTheaterPairingActivity activity) {
        this.action = action;
        this.whafesRepository = whafesRepository;
        // Starts as null so observers can tell "no result yet" apart from TRUE (success) and FALSE
        // (failure), which the callbacks post.
        this.successState = new MutableLiveData<>(null);
        // Read once at construction, e.g. "en-US". Later changes to the default locale are not
        // picked up.
        this.locale = Locale.getDefault().toLanguageTag();
    }

    /**
     * Runs on the repository executor, so this returns before the request finishes. A failure
     * surfaces only through AnnouncementCallback's notification.
     */
    public final void announceChannel(final ChannelAnnouncementRequest channelAnnouncementRequest, final Context context) {
        Log.i(TAG, "Announcing speaker channels");
        Log.i(TAG, channelAnnouncementRequest.toString());

        AnnouncementCallback announcementCallback = new AnnouncementCallback(context);
        WhafesRepository$5 announcementTask = new WhafesRepository$5(this.whafesRepository, announcementCallback, channelAnnouncementRequest);
        this.whafesRepository.executor.execute(announcementTask);
    }

}
