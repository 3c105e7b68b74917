/*
 * Runs the searching step of pairing: it shows an animated loading screen, starts a device search
 * through the activity-scoped DeviceSelectionViewModel, and then moves to DeviceSelectionFragment
 * or ErrorFragment depending on the result. onCreateView must run first because it sets mActivity,
 * mMainHandler and the view model, reads the arguments into initiatedFromBundle and
 * deviceReadinessMap, and in the EDIT action registers a home theater mode listener. onViewCreated
 * then installs fresh selectionState and successState LiveData, observes them and starts the
 * search. An empty result gets one automatic retry with rescan before the error screen, and the
 * listener starts another search when home theater mode turns on. onStop drops the listener, the
 * cluster data and the retry count, and onStart restores the first two.
 */
package com.amazon.whasettings.pairing.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.amazon.whad.api.ClusterData;
import com.amazon.whasettings.R;
import com.amazon.whasettings.hometheater.HomeAudioManager;
import com.amazon.whasettings.hometheater.IHomeTheaterModeChangeListener;
import com.amazon.whasettings.metrics.AhtUxFlowMetadataBuilder;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whasettings.pairing.model.CandidateVisibility;
import com.amazon.whasettings.pairing.model.ClusterMemberModel;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.model.SpeakerGroup;
import com.amazon.whasettings.pairing.repository.WhafesRepository;
import com.amazon.whasettings.pairing.uistate.SelectionState;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.viewmodel.DeviceSelectionViewModel;
import com.amazon.whasettings.pairing.viewmodel.ViewModelFactory;
import com.amazon.whasettings.metrics.AhtFragmentsConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class SearchingFragment extends Fragment {

    public static final String TAG = LogUtil.getTag(SearchingFragment.class);
    public DeviceSelectionViewModel mDeviceSelectionViewModel;
    /**
     * Home theater cluster used for EDIT searches and for preselecting its members; it is set from
     * homeAudioManager and cleared in onStop.
     */
    public ClusterData mClusterData = null;
    /**
     * Copied from the activity's isBundledExperience; it selects the third search branch in
     * callSearchDevices.
     */
    public boolean initiatedFromBundle = false;
    /**
     * Stays empty unless a bundled flow arrives from DevicesStateCheckFragment with a
     * "deviceReadiness" map, which then replaces it.
     */
    public HashMap<String, Boolean> deviceReadinessMap = new HashMap<>();
    public Handler mMainHandler;
    /**
     * Counts automatic retries after an empty result; the observer allows one (count < 1), and
     * onStop resets it.
     */
    public int mScanRetryCount = 0;

    public TextView mSubTitleView;
    public HomeAudioManager homeAudioManager;
    public HomeTheaterPairingActivity mActivity;

    /**
     * Acts only when the mode turns on. A null home theater leads to the error screen; otherwise
     * the cluster is stored and the search restarts with the same source and rescan rules as the
     * first search.
     */
    public final IHomeTheaterModeChangeListener mHomeTheaterModeChangeListener =
        isHttEnabled ->  {
            if (isHttEnabled) {
                var clusterData = this.homeAudioManager.getHomeTheater();
                if (clusterData == null) {
                    Log.i(TAG, "Cluster data is null");
                    goToError();
                } else {
                    Log.i(TAG, "searching for devices...");
                    mClusterData = clusterData;
                    String sourceOfRescan = null;
                    if (getArguments() != null) {
                        var senderFragmentTag = getArguments().getString(
                            "senderFragmentTag",
                            null
                        );
                        if (!TextUtils.isEmpty(senderFragmentTag)) {
                            sourceOfRescan = AhtFragmentsConstants.convertFragmentToMetricState(
                                senderFragmentTag
                            ).mValue;
                        }
                    }
                    callSearchDevices(sourceOfRescan, isRescanEnabled());
                }
            }
        };

    /**
     * Records the AhtRescanInitiated counter only for a rescan, then starts at most one search. If
     * the action is neither PAIRING nor EDIT-with-cluster and the flow is not bundled, no search
     * starts and the observers get nothing new from this call.
     */
    public final void callSearchDevices(final String sourceOfRescanIfAvailable, final boolean isRescanEnabled) {
        Log.i(TAG, "isRescanEnabled = " + isRescanEnabled +
            ", sourceOfRescanIfAvailable = " + sourceOfRescanIfAvailable +
            ", initiatedFromBundle = " + this.initiatedFromBundle +
            ", action = " + this.mDeviceSelectionViewModel.action.value +
            ", mClusterData is null = " + (this.mClusterData == null));

        if (isRescanEnabled) {
            // A search with no sender tag, such as the retry from an ERROR-free first load,
            // reports its source as "unknown"; the automatic retry passes "searching".
            var source = (sourceOfRescanIfAvailable == null) ? "unknown" : sourceOfRescanIfAvailable;
            HashMap<String, String> attributes = new HashMap<>();
            attributes.put("session_id", mActivity.mCurrentSessionId);
            attributes.put("source_state", source);
            MetricsUtil.recordCounterMetric(mActivity.getApplicationContext(), "ffp_on_ftv", "v0fn/2/04330463", "AhtRescanInitiated", attributes);
        }

        // PAIRING is checked first, so a bundled PAIRING session still searches without the
        // readiness map; EDIT passes the cluster only when mClusterData is non-null, otherwise it
        // falls through to the bundled branch.
        if (Action.PAIRING.equals(this.mDeviceSelectionViewModel.action)) {
            this.mDeviceSelectionViewModel.searchDevices(null, null, isRescanEnabled);
        } else if (Action.EDIT.equals(this.mDeviceSelectionViewModel.action) && this.mClusterData != null) {
            this.mDeviceSelectionViewModel.searchDevices(mClusterData, null, isRescanEnabled);
        } else if (this.initiatedFromBundle) {
            this.mDeviceSelectionViewModel.searchDevices(null, deviceReadinessMap, isRescanEnabled);
        }
    }

    /**
     * Records the HttInvalidPairing counter with ingress and action, plus a UX flow metric from
     * "searching" to "noPairableDevices", then replaces the container with ErrorFragment. The
     * transaction is not added to the back stack, so Back does not return to this loading screen.
     */
    public final void goToError() {
        var ingress = mActivity.ingress;

        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("Ingress", ingress);
        attributes.put("Action", mDeviceSelectionViewModel.action.value);
        MetricsUtil.recordCounterMetric(requireActivity().getApplicationContext(), "ffp_on_ftv", "eqha/2/02330403", "HttInvalidPairing", attributes);

        AhtUxFlowMetadataBuilder builder = new AhtUxFlowMetadataBuilder();
        builder.sessionId = mActivity.mCurrentSessionId;
        builder.sourceState = "searching";
        builder.desState = "noPairableDevices";
        builder.setIsBundle(mActivity.isBundledExperience);
        builder.setIsEdit(mActivity.mIsInEdit);
        HashMap<String, String> dimensions = builder.build();
        mActivity.recordAhtUxFlowMetric(dimensions);

        var fragmentTransaction =
            requireActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(
            R.id.htt_full_pane_fragment,
            new ErrorFragment(3),
            null
        );
        fragmentTransaction.commit();
    }

    /**
     * Returns true only when senderFragmentTag matches "DeviceSelectionFragment" or
     * "ErrorFragment" ignoring case and the "hardRescanEnabled" argument is true. For example,
     * sender "errorfragment" with the flag true gives true, while sender
     * "DevicesStateCheckFragment" gives false whatever the flag is; missing arguments also give
     * false.
     */
    public final boolean isRescanEnabled() {
        var result = false;
        if (getArguments() != null) {
            var senderFragmentTag = getArguments().getString(
                "senderFragmentTag",
                null
            );
            if (!TextUtils.isEmpty(senderFragmentTag) &&
                (senderFragmentTag.equalsIgnoreCase("DeviceSelectionFragment") ||
                    senderFragmentTag.equalsIgnoreCase("ErrorFragment")))
            {
                result = getArguments().getBoolean("hardRescanEnabled", false);
            }
        }
        return result;
    }

    @Override
    public final View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        // The host activity must be a HomeTheaterPairingActivity, or this cast throws
        // ClassCastException.
        this.mActivity = ((HomeTheaterPairingActivity)requireActivity());
        // The no-argument Handler binds to the current thread's looper; onCreateView runs on the
        // main thread, so posts run on the UI thread.
        this.mMainHandler = new Handler();

        WhafesRepository whafesRepository = mActivity.appContainer.whafesRepository;
        // Scoped to the activity, so the same DeviceSelectionViewModel instance is shared with the
        // activity's other fragments; the factory, which is given the intent's action, is used
        // only when no instance exists yet.
        mDeviceSelectionViewModel =
            new ViewModelProvider(
                getActivity(),
                new ViewModelFactory(
                    Action.getByValue(
                        mActivity.getIntent().getAction()
                    ),
                    whafesRepository,
                    mActivity
                )
            ).get(DeviceSelectionViewModel.class);

        if (Action.EDIT.equals(mDeviceSelectionViewModel.action)) {
            this.homeAudioManager = mActivity.mHomeAudioManager;
            // The listener is added only for a home theater tuple; onStop removes it and onStart adds it again.
            if ((this.homeAudioManager != null) && this.homeAudioManager.isHomeTheaterTuple()) {
                // Reads the cluster up front so the EDIT search started in onViewCreated can pass
                // it.
                this.mClusterData = this.homeAudioManager.getHomeTheater();
                this.homeAudioManager.mHTTModeChangeListeners.add(mHomeTheaterModeChangeListener);
            }
        }

        Bundle bundle = getArguments();
        this.initiatedFromBundle = mActivity.isBundledExperience;

        Log.d(TAG, "initiatedFromBundle = " + initiatedFromBundle);
        if (bundle != null) {
            var senderFragmentTag = bundle.getString(
                "senderFragmentTag",
                null
            );
            // The readiness map is taken only in a bundled flow coming from
            // DevicesStateCheckFragment; a null map leaves the empty default.
            if (initiatedFromBundle &&
                !TextUtils.isEmpty(senderFragmentTag) &&
                senderFragmentTag.equalsIgnoreCase("DevicesStateCheckFragment"))
            {
                var readyMap = (HashMap<String, Boolean>)bundle.getSerializable("deviceReadiness");
                if (readyMap != null) {
                    Log.d(TAG, "Retrieved device ready map: " + readyMap);
                    deviceReadinessMap = readyMap;
                }
            }
        }

        View searchingView = inflater.inflate(R.layout.fragment_htt_dots, container, false);
        TextView textView = searchingView.findViewById(R.id.text);
        mSubTitleView = searchingView.findViewById(R.id.subtext);
        textView.setText(R.string.ffp_searching_screen_title);
        mSubTitleView.setText(R.string.searching_screen_subtitle);
        // The subtitle is shown only for a rescan; INVISIBLE keeps its layout space so the text
        // does not shift when the retry makes it visible.
        if (isRescanEnabled()) {
            mSubTitleView.setVisibility(View.VISIBLE);
        } else {
            mSubTitleView.setVisibility(View.INVISIBLE);
        }
        return searchingView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A restart without a new view takes the listener and the cluster data that onStop dropped
        if (homeAudioManager != null && homeAudioManager.isHomeTheaterTuple()
            && !homeAudioManager.mHTTModeChangeListeners.contains(mHomeTheaterModeChangeListener))
        {
            this.mClusterData = this.homeAudioManager.getHomeTheater();
            this.homeAudioManager.mHTTModeChangeListeners.add(mHomeTheaterModeChangeListener);
        }
    }

    @Override
    public final void onStop() {
        Log.i(TAG, "onStop");

        // homeAudioManager is assigned only in the EDIT branch of onCreateView, so it is null in
        // other actions.
        if (this.homeAudioManager != null) {
            this.homeAudioManager.mHTTModeChangeListeners.remove(mHomeTheaterModeChangeListener);
        }

        // The reset gives a later start a fresh retry, and onStart fetches the cluster again.
        mScanRetryCount = 0;
        mClusterData = null;
        super.onStop();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "SearchingFragment created");

        // The dots view is looked up in the activity's hierarchy rather than this fragment's view,
        // and its background must be an AnimationDrawable or the cast fails.
        ImageView imageView = requireActivity().findViewById(R.id.loading_dots);
        AnimationDrawable frameAnimation =
            (AnimationDrawable)imageView.getBackground();
        frameAnimation.start();

        // New LiveData for each view means the observers see only this search's results. The
        // initial SelectionState has a null visibilityList, so its first delivery matches neither
        // branch, and the TRUE successState does not trigger the error path.
        mDeviceSelectionViewModel.selectionState = new MutableLiveData<>(new SelectionState(null, null, null, null));
        mDeviceSelectionViewModel.successState = new MutableLiveData<>(Boolean.TRUE);
        mDeviceSelectionViewModel.selectionState.observe(this, new Observer<SelectionState>(){
            @Override
            public void onChanged(SelectionState selection) {
                Log.i(TAG, "visibility graph updated");
                // A result counts as empty when the visibility list exists and either it or
                // compatibleDevices is empty.
                if (selection.visibilityList != null
                    && (selection.visibilityList.isEmpty()
                        || selection.compatibleDevices.isEmpty()))
                {
                    Log.e(TAG, "No pairable devices, current mScanRetryCunt = " + mScanRetryCount);
                    // The first empty result of a non-rescan search raises the count to 1, shows
                    // the subtitle and searches again with rescan and source "searching"; a second
                    // empty result, or the first one when the screen already began as a rescan,
                    // goes to the error screen.
                    if (mScanRetryCount < 1 && !isRescanEnabled()) {
                        mScanRetryCount++;
                        Log.i(TAG, "Retry fetching devices with rescan enabled");
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "Making subtext visible");
                                if (mSubTitleView != null) {
                                    mSubTitleView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        callSearchDevices("searching", true);
                    } else {
                        goToError();
                    }
                } else if (selection.visibilityList != null) {
                    Log.d(TAG, "setDevicesToPreselect");
                    // Preselection priority is the devices passed as "selectedDevices" first, then
                    // in EDIT the visible devices that belong to the current cluster, and
                    // otherwise none.
                    HashSet<DeviceInfo> devicesToPreselect = new HashSet<>();
                    Set<DeviceInfo> selectedDevices = null;
                    Bundle bundle = getArguments();
                    if (bundle != null) {
                        Log.d(TAG, "found bundle");
                        selectedDevices = (Set<DeviceInfo>)bundle.getSerializable("selectedDevices");
                    }
                    if (selectedDevices == null) {
                        selectedDevices = new HashSet<>();
                    }
                    if (!selectedDevices.isEmpty()) {
                        Log.i(TAG, "setDevicesToPreselect: StateCheck ingress");
                        devicesToPreselect.addAll(selectedDevices);
                        mDeviceSelectionViewModel
                            .selectionState
                            .getValue()
                            .setDevicesToPreselect(devicesToPreselect);
                    } else if (Action.EDIT.equals(mDeviceSelectionViewModel.action)) {
                        if (mClusterData == null) {
                            Log.w(TAG, "mClusterData is null, couldn't preselect devices");
                        } else {
                            Log.i(TAG, "setDevicesToPreselect: Edit flow");
                            SpeakerGroup cluster = null;
                            for (SpeakerGroup speakerGroup : mDeviceSelectionViewModel
                                .selectionState
                                .getValue()
                                .speakerGroups)
                            {
                                // Finds the group whose id equals the stored clusterId; if none
                                // matches, nothing is preselected and the existing cluster size is
                                // not set.
                                if (speakerGroup.getId().equals(mClusterData.clusterId)) {
                                    cluster = speakerGroup;
                                    break;
                                }
                            }
                            if (cluster != null) {
                                // Set fetched cluster size
                                mDeviceSelectionViewModel.setExistingClusterSize(cluster.getMembers().size());
                                for (ClusterMemberModel member : cluster.getMembers()) {
                                    for (CandidateVisibility candidateVisibility : mDeviceSelectionViewModel
                                        .selectionState
                                        .getValue()
                                        .visibilityList)
                                    {
                                        DeviceInfo deviceInfo = candidateVisibility
                                            .getSourceDevice()
                                            .getDevice();

                                        // A visible device is preselected only when both its DSN
                                        // and its device type match the cluster member.
                                        if (member.getDsn().equals(deviceInfo.getDsn())
                                            && member.getDeviceType().equals(deviceInfo.getDeviceType()))
                                        {
                                            devicesToPreselect.add(deviceInfo);
                                        }
                                    }
                                }
                            }
                            // In EDIT with a null cluster this call is skipped, so the preselect
                            // set of the state is not touched.
                            mDeviceSelectionViewModel
                                .selectionState
                                .getValue()
                                .setDevicesToPreselect(devicesToPreselect);
                        }
                    } else {
                        mDeviceSelectionViewModel
                            .selectionState
                            .getValue()
                            .setDevicesToPreselect(devicesToPreselect);
                    }
                    // The number of compatible devices becomes the device count in the UX flow
                    // metric.
                    int noOfCompatibleDevices =
                        mDeviceSelectionViewModel.selectionState.getValue().compatibleDevices.size();
                    Log.d(TAG, "noOfCompatibleDevices = " + noOfCompatibleDevices);

                    AhtUxFlowMetadataBuilder builder = new AhtUxFlowMetadataBuilder();
                    builder.sessionId = mActivity.mCurrentSessionId;
                    builder.sourceState = "searching";
                    builder.desState = "selection";
                    builder.setIsBundle(mActivity.isBundledExperience);
                    builder.setIsEdit(mActivity.mIsInEdit);
                    builder.setNumDevices(noOfCompatibleDevices);
                    HashMap<String, String> dimensions = builder.build();
                    mActivity.recordAhtUxFlowMetric(dimensions);

                    // Replaces the container without a back stack entry, so Back from selection
                    // does not return to this loading screen.
                    requireActivity().getSupportFragmentManager().beginTransaction().replace(
                        R.id.htt_full_pane_fragment,
                        new DeviceSelectionFragment(),
                        "DeviceSelectionFragment"
                    ).commit();
                }
            }
        });

        mDeviceSelectionViewModel.successState.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean successState) {
                // A false success state from the view model leads straight to the error screen.
                if (!successState) {
                    goToError();
                }
            }
        });

        // The first search uses the same source and rescan rules as the mode-change listener, with
        // the source taken from the sender tag's metric state when there is a tag.
        boolean rescanEnabled = isRescanEnabled();
        String sourceOfRescanIfAvailable = null;
        if (getArguments() != null) {
            String senderFragmentTag = getArguments().getString(
                "senderFragmentTag",
                null
            );
            if (!TextUtils.isEmpty(senderFragmentTag)) {
                sourceOfRescanIfAvailable = AhtFragmentsConstants.convertFragmentToMetricState(senderFragmentTag).mValue;
            }
        }
        Log.i(TAG, "Calling search devices...");
        callSearchDevices(sourceOfRescanIfAvailable, rescanEnabled);
    }
}
