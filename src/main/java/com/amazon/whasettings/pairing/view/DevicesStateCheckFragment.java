/*
 * Shows whether each device of a home theater candidate cluster is ready, and picks the next step
 * of the pairing flow. onCreateView builds the screen and feeds cluster readiness into
 * DevicesStateCheckCompositeView, either from a test bundle or by polling the home audio service
 * up to three times and registering a readiness listener. The poll and the listener both call
 * maybeActivateTimeSyncServer. onViewCreated observes the composite view's clusterReadiness
 * LiveData to enable Next, set the titles and show the info and error boxes. Edit returns to
 * SearchingFragment, while Next launches an external calibration activity, creates the theater
 * directly when one speaker is ready, or opens DevicePlacementFragment. onStop unregisters the
 * listener and clears the candidate cluster while the static shouldClearCandidateCluster flag is
 * still true.
 */
package com.amazon.whasettings.pairing.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.amazon.tv.jarvisuilibrary.CollectionUtils;
import com.amazon.whad.api.ClusterData;
import com.amazon.whad.api.ClusterReadiness;
import com.amazon.whad.api.DeviceReadiness;
import com.amazon.whad.api.HealthStatus;
import com.amazon.whad.api.HomeTheaterVersion;
import com.amazon.whad.api.ICandidateClusterReadinessChangeListener;
import com.amazon.whad.api.IWholeHomeAudioServiceAPI;
import com.amazon.whasettings.R;
import com.amazon.whasettings.featureflag.FeatureFlagManager;
import com.amazon.whasettings.hometheater.HomeAudioManager;
import com.amazon.whasettings.metrics.AhtUxFlowMetadataBuilder;
import com.amazon.whasettings.metrics.MetricsUtil;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whasettings.pairing.constants.FireTVDeviceTypes;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.model.GetGroupsV1Response;
import com.amazon.whasettings.pairing.model.GetWhaDeviceInfosResponse;
import com.amazon.whasettings.pairing.model.SpeakerGroup;
import com.amazon.whasettings.pairing.repository.WhafesRepository;
import com.amazon.whasettings.pairing.repository.WhafesRepositoryCallback;
import com.amazon.whasettings.pairing.uistate.SelectionState;
import com.amazon.whasettings.pairing.util.CommonUtil;
import com.amazon.whasettings.pairing.util.DeviceUtil;
import com.amazon.whasettings.pairing.util.LogUtil;
import com.amazon.whasettings.pairing.viewmodel.DevicePlacementViewModel;
import com.amazon.whasettings.pairing.viewmodel.DeviceSelectionViewModel;
import com.amazon.whasettings.pairing.viewmodel.ViewModelFactory;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to display if all devices are ready to support
 * the home theater creation or not.
 */
public final class DevicesStateCheckFragment extends Fragment implements DevicesStateCheckCallback {

    /**
     * TAG for DevicesStateCheckFragment
     */
    public static final String TAG = LogUtil.getTag(DevicesStateCheckFragment.class);

    /**
     * Keys shared by errorStringToLayout and the per-update visibility map in onViewCreated. The
     * switch there uses them as case labels, so they must stay compile-time String constants.
     */
    private static final String INFO = "INFO";
    private static final String NETWORK_ERROR = "NETWORK_ERROR";
    private static final String SOFTAP_ERROR = "SOFTAP_ERROR";
    private static final String PROXIMITY_ERROR = "PROXIMITY_ERROR";

    /**
     * This flag is used to determine if the candidate cluster should be cleared
     * when the fragment is stopped.
     */
    public static boolean shouldClearCandidateCluster = false;

    /**
     * DevicesStateCheckCompositeView object that is used to
     * represent the devices in the ClusterReadiness object.
     */
    public DevicesStateCheckCompositeView mDevicesStateCheckView = null;

    /**
     * HomeTheaterPairingActivity object that is used to
     * reference methods from the hosting activity.
     */
    public HomeTheaterPairingActivity mActivity;

    /**
     * {@link DeviceSelectionViewModel} to guide navigation and state
     */
    public DeviceSelectionViewModel deviceSelectionViewModel;

    /**
     * {@link ViewModelFactory} to instantiate the ViewModel
     */
    public ViewModelFactory viewModelFactory;

    /**
     * WhafesRepository object that is used to make direct calls to WHAFES
     */
    public WhafesRepository whafesRepository;

    /**
     * Is a bundle
     */
    public boolean isBundle;

    /**
     * Root view of the state check
     */
    public View rootView;

    /**
     * Next Button object
     */
    public Button nextButton;

    /**
     * HomeAudioManager object that is used to
     * provide the connection between the activity and the server.
     */
    public HomeAudioManager mHomeAudioManager;

    /**
     * Currently active TSS on the local device.
     */
    public String mLocalDeviceActiveTSS;

    /**
     * Set containing devices for which we've determined a healthy TSS state,
     * stored from the last device readiness update.
     */
    public HashSet<String> mHealthyTimeSyncDevices = new HashSet<>();

    /**
     * Containers from the inflated information and error stub. onCreateView hides them, and only
     * the clusterReadiness observer makes them visible.
     */
    public LinearLayout infoBox;
    public LinearLayout networkErrorBox;
    public LinearLayout softAPErrorBox;
    public LinearLayout proximityErrorBox;

    /**
     * Map from error String to the corresponding LinearLayout
     */
    public final HashMap<String, LinearLayout> errorStringToLayout = new HashMap<>();

    /**
     * SpeakerGroups used here for names of devices
     */
    public List<SpeakerGroup> speakerGroups = new ArrayList<>();

    /**
     * Empty public no-argument constructor, which the fragment framework needs to re-create the
     * fragment on its own.
     */
    public DevicesStateCheckFragment() {
    }

    /**
     * Setup order matters here. The view model and repository come first because the speaker group
     * lookup needs them. rootView is inflated before updateTitleView, which searches it for the
     * title views. mDevicesStateCheckView is built before the test or poll path posts readiness
     * into it.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Initialize objects
        mActivity = (HomeTheaterPairingActivity) requireActivity();
        // The repository is read from the activity's app container, so every fragment that reads
        // it there gets the same instance.
        whafesRepository = mActivity.appContainer.whafesRepository;
        Action action = Action.getByValue(mActivity.getIntent().getAction());
        this.viewModelFactory = new ViewModelFactory(action, whafesRepository, mActivity);
        // The provider is scoped to the activity rather than to this fragment, so the same
        // DeviceSelectionViewModel and its selectionState are shared with anything else that asks
        // the activity-scoped provider.
        this.deviceSelectionViewModel = new ViewModelProvider(requireActivity(), viewModelFactory).get(DeviceSelectionViewModel.class);

        // Initialize value for speakerGroups
        if (deviceSelectionViewModel.selectionState != null && deviceSelectionViewModel.selectionState.getValue() != null && !CollectionUtils.isEmpty(deviceSelectionViewModel.selectionState.getValue().speakerGroups)) {
            Log.i(TAG, "Found speaker groups");
            // The groups already held in the selection state are reused, which avoids a network
            // call.
            speakerGroups = deviceSelectionViewModel.selectionState.getValue().speakerGroups;
        } else {
            Log.i(TAG, "Did not find speaker groups, making whafes call");
            // The fetch is asynchronous, so speakerGroups stays the initial empty list until
            // onSuccess runs. A null response or null group list leaves it unchanged. Next later
            // passes speakerGroups to getHTClusterDisplayName and into the bundle SelectionState.
            whafesRepository.getSpeakerGroups(new WhafesRepositoryCallback<GetGroupsV1Response>() {
                @Override
                public void onSuccess(GetGroupsV1Response getGroupsV1Response) {
                    if (getGroupsV1Response != null && getGroupsV1Response.getGroups() != null) {
                        speakerGroups = getGroupsV1Response.getGroups();
                    }
                }

                @Override
                public void onFailure() {
                    Log.w(TAG, "getSpeakerGroups call failed");
                }
            });
        }

        // The arguments may be null, and then test mode stays off.
        Bundle bundle = getArguments();
        // isBundle is copied once for each created view. The observer, getHomeTheaterVersion and
        // the shouldClearCandidateCluster default all read this copy.
        isBundle = mActivity.isBundledExperience;
        Log.d(TAG, "isBundle = " + isBundle);
        /**
         * If we are placing a bundle do not clear the candidate cluster, we will need it
         * later/need to know the state here.
         */
        shouldClearCandidateCluster = !isBundle;

        // The view is built from the shared base layout, and both title lines start empty until
        // the observer sees devices.
        rootView = inflater.inflate(R.layout.fragment_aht3_base_layout, container, false);
        updateTitleView(R.string.aht3_empty_string, R.string.aht3_empty_string);

        // The stub is swapped for the information and error layout and inflated once for this
        // rootView; each created view brings its own new stub.
        ViewStub infoErrorStub = rootView.findViewById(R.id.aht3_information_error_stub);
        infoErrorStub.setLayoutResource(R.layout.aht3_information_error_layout);
        View infoErrorBox = infoErrorStub.inflate();
        infoBox = infoErrorBox.findViewById(R.id.info_container);
        // All four boxes start hidden, so nothing shows before the first readiness update decides
        // which apply.
        infoBox.setVisibility(View.GONE);
        networkErrorBox = infoErrorBox.findViewById(R.id.network_error_container);
        networkErrorBox.setVisibility(View.GONE);
        softAPErrorBox = infoErrorBox.findViewById(R.id.softap_error_container);
        softAPErrorBox.setVisibility(View.GONE);
        proximityErrorBox = infoErrorBox.findViewById(R.id.proximity_error_container);
        proximityErrorBox.setVisibility(View.GONE);

        // The map lives as long as the fragment, so each new view overwrites these four entries
        // with the new view's layouts.
        errorStringToLayout.put(INFO, infoBox);
        errorStringToLayout.put(NETWORK_ERROR, networkErrorBox);
        errorStringToLayout.put(SOFTAP_ERROR, softAPErrorBox);
        errorStringToLayout.put(PROXIMITY_ERROR, proximityErrorBox);

        // The edit and next buttons come from the base layout; their labels, listeners and focus
        // rules are set below.
        Button editButton = rootView.findViewById(R.id.edit_button);
        nextButton = rootView.findViewById(R.id.next_button);

        // the save button is not used here
        Button saveButton = rootView.findViewById(R.id.save_button);
        // The save button from the base layout has no role on this screen.
        saveButton.setVisibility(View.GONE);

        // Edit gets its add and remove label and its listener, and it is the only button that can
        // take focus until devices are ready.
        editButton.setText(R.string.aht3_state_check_add_remove);
        editButton.setOnClickListener(editButtonClickListener);
        editButton.setFocusable(true);
        // Focus is pinned for directional navigation. Left, up and down keep focus on Edit, and
        // right moves it to Next.
        editButton.setNextFocusLeftId(R.id.edit_button);
        editButton.setNextFocusRightId(R.id.next_button);
        editButton.setNextFocusUpId(R.id.edit_button);
        editButton.setNextFocusDownId(R.id.edit_button);

        nextButton.setOnClickListener(nextButtonClickListener);
        // Next starts unfocusable and dimmed to 0.4 alpha. The clusterReadiness observer restores
        // full alpha and focus once enough devices are ready.
        nextButton.setFocusable(false);
        nextButton.setAlpha(.4f);
        // Left moves focus from Next to Edit, and the other directions keep it on Next.
        nextButton.setNextFocusLeftId(R.id.edit_button);
        nextButton.setNextFocusRightId(R.id.next_button);
        nextButton.setNextFocusUpId(R.id.next_button);
        nextButton.setNextFocusDownId(R.id.next_button);
        mDevicesStateCheckView = new DevicesStateCheckCompositeView(rootView);
        // The list adapter reports back to this fragment through the DevicesStateCheckCallback
        // interface that the class implements.
        mDevicesStateCheckView.devicesListAdapter.devicesStateCheckCallback = this;


        // Test mode is on only when the arguments carry isTest set to true. In that mode readiness
        // comes from JSON instead of the service, and no listener is registered.
        boolean isTestMode = bundle != null && bundle.getBoolean("isTest", false);

        if (isTestMode) {
            Log.i(TAG, "Handling intent");
            // Bundle.getString with a default returns that default when the key is missing or maps
            // to null.
            String jsonData = bundle.getString("test_extra_data", "");

            String intentAction = bundle.getString("intentAction", "");
            Log.i(TAG, "jsonData = " + jsonData + ", Intent action: " + intentAction);

            if (jsonData != null) {
                try {
                    Gson gson = new Gson();
                    // Gson returns null for empty JSON input, so a missing test_extra_data ends in
                    // the error log below instead of throwing.
                    ClusterReadiness data = gson.fromJson(jsonData, ClusterReadiness.class);

                    if (data == null) {
                        Log.e(TAG, "Error parsing JSON data");
                    } else {
                        // A launch action sets both the observed LiveData and the provisional
                        // readiness, so the buttons and boxes update. An update action sets only
                        // the provisional readiness. Any other action parses the data and only
                        // logs it.
                        if ("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH".equals(intentAction)) {
                            mDevicesStateCheckView.clusterReadiness.postValue(data);
                            mDevicesStateCheckView.updateProvisionalClusterReadiness(data);
                        } else if ("com.amazon.whasettings.pairing.action.BUNDLE_UPDATE".equals(intentAction)) {
                            mDevicesStateCheckView.updateProvisionalClusterReadiness(data);
                        }
                        Log.i(TAG, "data: " + data.toString());
                    }
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "Error parsing JSON data", e);
                }
            } else {
                Log.e(TAG, "JSON data is null");
            }
        } else {
            // Start from an empty provisional cluster readiness
            mDevicesStateCheckView.resetProvisionalClusterReadiness();
            // initialize home audio manager and connect to whad service
            mHomeAudioManager = mActivity.mHomeAudioManager;
            // When there is no manager or it is not connected, the activity re-creates it, and the
            // field is then read again from the activity because the old reference is stale.
            if (mHomeAudioManager == null || !mHomeAudioManager.isServiceConnected()) {
                mActivity.initHomeAudioManager(false);
                // mHomeAudioManager is already set through re-initialization
                mHomeAudioManager = mActivity.mHomeAudioManager;
            }

            // The connection is established asynchronously, so the candidate cluster
            // is polled a few times with a fixed delay.
            // The listener gets a callback whenever the cluster readiness changes.
            final int MAX_RETRY = 3;
            // With three attempts 500 ms apart, the candidate cluster is tried at about 0, 500 and
            // 1000 ms after onCreateView returns, and then polling stops. After that, readiness
            // can only arrive through the listener.
            final int delay = 500;
            // The no-argument Handler binds to the looper of the calling thread, here the main
            // thread, so every attempt runs on the main thread.
            Handler handler = new Handler();
            // An AtomicInteger is used because a counter changed inside the anonymous Runnable
            // must be held by an effectively final local.
            AtomicInteger retryCount = new AtomicInteger(0);
            // post puts the first attempt on the queue instead of running it inline, so it starts
            // after onCreateView has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A retry is scheduled while the service is not connected yet or reports no
                    // devices.
                    if (mHomeAudioManager != null && mHomeAudioManager.isServiceConnected()) {
                        // This takes a snapshot of the candidate cluster that is being built in
                        // the service.
                        ClusterReadiness clusterReadiness = mHomeAudioManager.getHomeTheaterCandidateCluster();

                        // If the cluster readiness is null or devices are empty,
                        // retry after delay until max retry is reached.
                        if (clusterReadiness == null || clusterReadiness.devices.isEmpty()) {
                            Log.e(TAG, "ClusterReadiness is null or devices not found, retry: " + retryCount.get());
                            // Trace of the count: a failed first run increments it to 1, and 1 < 3
                            // reposts. The second run makes it 2 and reposts. The third run makes
                            // it 3 and stops.
                            if (retryCount.incrementAndGet() < MAX_RETRY) {
                                handler.postDelayed(this, delay);
                            }
                            return;
                        }

                        Log.i(TAG, "clusterReadiness: " + clusterReadiness);
                        // Time sync activation runs on the same snapshot before it is published to
                        // the view.
                        maybeActivateTimeSyncServer(clusterReadiness);

                        // postValue hands the snapshot to clusterReadiness observers on the main
                        // thread, so the button and box logic in onViewCreated runs for it.
                        // getReadyDevices and the click handlers also read this value later.
                        mDevicesStateCheckView.clusterReadiness.postValue(clusterReadiness);
                        mDevicesStateCheckView.updateProvisionalClusterReadiness(clusterReadiness);
                    } else {
                        Log.w(TAG, "Ignoring fetching ProvisionalCluster info as connection to whad doesn't exist, retry: " + retryCount.get());
                        if (retryCount.incrementAndGet() < MAX_RETRY) {
                            handler.postDelayed(this, delay);
                        }
                    }
                }
            });

            // The listener delivers each later readiness change, and onStop unregisters it.
            mHomeAudioManager.registerForHomeTheaterReadinessChanges(mHomeTheaterReadinessChangeCallback);
        }

        // Each new view starts from an empty set; a listener call that comes before this line uses
        // the one the field starts with.
        mHealthyTimeSyncDevices = new HashSet<>();

        // The root view is returned to the framework, which then calls onViewCreated with it.
        return rootView;
    }

    /**
     * Activates the time sync server on devices that became healthy, or on all healthy
     * devices when the local device's active TSS changed. The poll on the main thread and the
     * readiness listener on a binder thread both call it.
     */
    private synchronized void maybeActivateTimeSyncServer(ClusterReadiness clusterReadiness) {
        // newActiveDevices collects the DSNs activated during this call. previousHealthyDevices
        // snapshots the healthy set from the last call.
        HashSet<String> newActiveDevices = new HashSet<String>();
        HashSet<String> previousHealthyDevices = new HashSet<String>();

        // localDsn keeps its initial value when the service API is absent or getLocalDeviceId
        // throws RemoteException. The local lookup and final activation below then use that value.
        String localDsn = "";
        // The API handle is read straight from the manager field, so a connection that is not
        // ready yet shows up as null here.
        IWholeHomeAudioServiceAPI wholeHomeAudioServiceAPI = mHomeAudioManager.mWholeHomeAudioServiceAPI;

        if (wholeHomeAudioServiceAPI == null) {
            Log.i(HomeAudioManager.TAG, "Connection to WHAD not yet established.");
        } else {
            try {
                localDsn = wholeHomeAudioServiceAPI.getLocalDeviceId();
            } catch (RemoteException e) {
                Log.i(HomeAudioManager.TAG, "Failed to set activate TSS for WHAD.");
            }
        }

        // The snapshot has to be taken before the clear, or every device would look newly healthy.
        // synchronized keeps the snapshot, clear and rebuild together when the main thread poll
        // and the listener call this at the same time.
        previousHealthyDevices.addAll(mHealthyTimeSyncDevices);
        mHealthyTimeSyncDevices.clear();

        // tssChanged forces activation on every healthy device, not only the newly healthy ones.
        boolean tssChanged = false;
        DeviceReadiness localDeviceReadiness = clusterReadiness.devices.get(localDsn);
        if (localDeviceReadiness != null) {
            // Look for changes in the local device's active TSS ID and update
            // accordingly.
            String newActiveTSS = localDeviceReadiness.activeTSSId;
            // On the first call mLocalDeviceActiveTSS is still null, so any reported ID counts as
            // a change. Every healthy device is then activated and the ID is stored for later
            // comparisons.
            if (!newActiveTSS.equals(mLocalDeviceActiveTSS)) {
                Log.i(TAG, "maybeActivateTimeSyncServer: Local TSS changed: "
                        + " " + mLocalDeviceActiveTSS
                        + " -> " + newActiveTSS);
                tssChanged = true;
                mLocalDeviceActiveTSS = newActiveTSS;
            }
        }

        // Worked example: the previous healthy set is {A}, A and B now report HEALTHY, and the TSS
        // is unchanged. Only B is activated, and both A and B enter mHealthyTimeSyncDevices.
        for (Map.Entry<String, DeviceReadiness> entry : clusterReadiness.devices.entrySet()) {
            String dsn = entry.getKey();
            DeviceReadiness readiness = entry.getValue();

            // Only devices whose time sync status is HEALTHY are recorded or activated. An
            // unhealthy device drops out of the set and counts as new again once it recovers.
            if (readiness.isTimeSynced.equals(HealthStatus.HEALTHY)) {
                mHealthyTimeSyncDevices.add(dsn);

                // Only activate TSS on devices that have not yet been marked as
                // healthy or if a TSS change has occurred.
                if (!previousHealthyDevices.contains(dsn) || tssChanged) {
                    // Each activated DSN is recorded so the local device check below can tell
                    // whether it was already covered.
                    mHomeAudioManager.activateTimeSyncServer(dsn);
                    newActiveDevices.add(dsn);
                }
            }
        }

        // The local device is only touched when at least one device was activated in this call.
        // For example, if B was activated and the local DSN is not in newActiveDevices, the local
        // device is activated as well.
        if (newActiveDevices.size() > 0) {
            // Ensure that if we are activating TSS on other devices, that we
            // are also doing it on the local one.
            if (!newActiveDevices.contains(localDsn)) {
                mHomeAudioManager.activateTimeSyncServer(localDsn);
            }
        }
    }

    /**
     * Main {@link ICandidateClusterReadinessChangeListener.Stub} implementation.
     */
    public final ICandidateClusterReadinessChangeListener.Stub
            mHomeTheaterReadinessChangeCallback = new ICandidateClusterReadinessChangeListener.Stub() {
        // Per the maybeActivateTimeSyncServer docs this runs on a binder thread. It passes updates
        // to updateProvisionalClusterReadiness and does not post to clusterReadiness itself. A
        // null update is logged and dropped.
        @Override
        public void onDeviceReadinessChange(ClusterReadiness clusterReadiness) {
            if (clusterReadiness == null) {
                Log.e(TAG, "onDeviceReadinessChange: clusterReadiness is null");
                return;
            } else {
                Log.i(TAG, String.format("onDeviceReadinessChange: clusterReadiness=%s", clusterReadiness));
            }
            mDevicesStateCheckView.updateProvisionalClusterReadiness(clusterReadiness);
            maybeActivateTimeSyncServer(clusterReadiness);
        }
    };

    /**
     * This wraps the composite view's check so the observer reads it by a local name.
     */
    private boolean areAllDevicesReady() {
        return mDevicesStateCheckView.areAllDevicesReady();
    }

    /**
     * Onclick for the edit button, take the user back to the SearchingFragment.
     */
    public final View.OnClickListener editButtonClickListener = new View.OnClickListener() {
        // Builds the argument bundle for SearchingFragment from the current readiness, records a
        // flow metric and replaces this screen.
        @Override
        public void onClick(View v) {
            // The bundle carries this fragment's name under senderFragmentTag, next to the
            // selected devices and readiness map added below.
            Bundle bundle = new Bundle();
            bundle.putString("senderFragmentTag", "DevicesStateCheckFragment");
            // The value is null until something has been posted to the LiveData, and then both
            // collections stay empty.
            ClusterReadiness clusterReadiness = mDevicesStateCheckView.clusterReadiness.getValue();

            // TV devices are left out of the selected devices because the user should
            // not be able to select them in the searching fragment.
            HashSet<DeviceInfo> selectedDeviceInfo = new HashSet<>();
            // Which devices passed the state check, by WHA device id; the searching screen takes it in a bundle
            HashMap<String, Boolean> deviceReadinessMap = new HashMap<>();

            if (clusterReadiness == null || clusterReadiness.devices.isEmpty()) {
                Log.d(TAG, "No devices found");
            } else {
                for (Map.Entry<String, DeviceReadiness> entry : clusterReadiness.devices.entrySet()) {
                    DeviceReadiness deviceReadiness = entry.getValue();
                    /** ignore FireTV devices **/
                    if (FireTVDeviceTypes.isFireTV(deviceReadiness.deviceType)) {
                        // Devices that FireTVDeviceTypes.isFireTV matches are left out of both the
                        // readiness map and the selected set.
                        continue;
                    }

                    String deviceType = deviceReadiness.deviceType;
                    String dsn = deviceReadiness.deviceId;
                    // Readiness is recorded before the DeviceInfo lookup, so a device without
                    // DeviceInfo still appears in deviceReadinessMap but not in
                    // selectedDeviceInfo.
                    deviceReadinessMap.put(dsn, mDevicesStateCheckView.devicesListAdapter.isDeviceReady(deviceReadiness));

                    Optional<DeviceInfo> deviceInfo = getDeviceInfo(dsn, deviceType);

                    if (!deviceInfo.isPresent()) {
                        Log.w(TAG, "Something is wrong, couldn't find DeviceInfo object " + dsn);
                        // A device with no DeviceInfo is skipped, so the searching screen gets
                        // fewer selected devices than readiness entries.
                        continue;
                    }
                    selectedDeviceInfo.add(deviceInfo.get());
                }
                Log.d(TAG, "convertClusterReadinessToDeviceInfoSet, size = " + selectedDeviceInfo.size());
            }
            // HashSet and HashMap are Serializable, which lets the two collections travel in the
            // argument bundle.
            bundle.putSerializable("selectedDevices", selectedDeviceInfo);
            bundle.putSerializable("deviceReadiness", deviceReadinessMap);
            Fragment searchingFragment = new SearchingFragment();
            searchingFragment.setArguments(bundle);

            // The metric records the step from stateCheck to searching, with the device count and
            // the readiness keyed by DSN.
            AhtUxFlowMetadataBuilder ahtUxFlowMetadataBuilder = new AhtUxFlowMetadataBuilder();
            ahtUxFlowMetadataBuilder.sessionId = mActivity.mCurrentSessionId;
            ahtUxFlowMetadataBuilder.sourceState = "stateCheck";
            ahtUxFlowMetadataBuilder.desState = "searching";
            ahtUxFlowMetadataBuilder.setIsBundle(mActivity.isBundledExperience);
            ahtUxFlowMetadataBuilder.setIsEdit(mActivity.mIsInEdit);
            ahtUxFlowMetadataBuilder.setNumDevices(mDevicesStateCheckView.getNumOfDevices());
            ahtUxFlowMetadataBuilder.setClusterReadiness(getDSNBasedClusterReadiness());
            HashMap<String, String> metadata = ahtUxFlowMetadataBuilder.build();
            mActivity.recordAhtUxFlowMetric(metadata);

            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            // Unlike the placement and direct create transitions, this replace is not added to the
            // back stack.
            fragmentManager.beginTransaction().replace(R.id.htt_full_pane_fragment, searchingFragment, "SearchingFragment").commit();
        }
    };

    /**
     * Extract the cluster readiness from the DSN viewpoint, not using WHA DeviceId.
     * @return DSN based ClusterReadiness object
     */
    public final ClusterReadiness getDSNBasedClusterReadiness() {
        // Rebuilds the readiness map keyed by real DSN where DeviceInfo knows one, and keeps the
        // WHA device ID otherwise. The LinkedHashMap keeps the original device order.
        ClusterReadiness clusterReadiness = mDevicesStateCheckView.clusterReadiness.getValue();
        LinkedHashMap<String, DeviceReadiness> deviceMap = clusterReadiness.devices;
        LinkedHashMap<String, DeviceReadiness> returnedDeviceMap = new LinkedHashMap<>();

        for (Map.Entry<String, DeviceReadiness> entry : deviceMap.entrySet()) {
            DeviceReadiness deviceReadiness = entry.getValue();
            String deviceId = deviceReadiness.deviceId;
            String deviceType = deviceReadiness.deviceType;

            Optional<DeviceInfo> deviceInfo = getDeviceInfo(deviceId, deviceType);
            if (!deviceInfo.isPresent()) {
                Log.d(TAG, "Returning the same deviceId");
            } else {
                Log.d(TAG, "Found real DSN");
                // Example: a device whose WHA ID resolves to a DeviceInfo is re-keyed and
                // re-labelled with that DeviceInfo's DSN.
                deviceId = deviceInfo.get().getDsn();
            }

            // A new DeviceReadiness is built for each device, so the objects held in the LiveData
            // keep their original IDs.
            DeviceReadiness deviceReadinessCopy = new DeviceReadiness(
                    deviceId, deviceReadiness.deviceType,
                    deviceReadiness.isOnline, deviceReadiness.isTimeSynced,
                    deviceReadiness.isSoftAPConnected, deviceReadiness.isVisible,
                    deviceReadiness.isInProximity, deviceReadiness.activeTSSId,
                    deviceReadiness.hasAdHTSoftware);
            // If two devices resolve to the same key, put keeps only the later one.
            returnedDeviceMap.put(deviceId, deviceReadinessCopy);
        }

        // The copy keeps the original cluster ID.
        return new ClusterReadiness(clusterReadiness.clusterId, returnedDeviceMap);
    }

    /**
     * On click listener for the next button.
     */
    public final View.OnClickListener nextButtonClickListener = new View.OnClickListener() {
        // Chooses between external calibration, direct creation and manual placement from the
        // version and the ready device list.
        @Override
        public void onClick(View v) {
            // getHomeTheaterVersion counts ready devices other than TVs and subwoofers, as
            // described at that method.
            HomeTheaterVersion versionToBeCreated = getHomeTheaterVersion();

            if (versionToBeCreated == HomeTheaterVersion.UNKNOWN) {
                // An UNKNOWN version leaves shouldClearCandidateCluster unchanged, so onStop may
                // still clear the cluster.
                Log.w(TAG, "Trying to create an unknown home theater, returning");
                return;
            } else {
                // Keep the candidate cluster, it is still needed to create the home theater.
                shouldClearCandidateCluster = false;
            }

            // Both flags are false, so TV and subwoofer devices stay in readyDeviceList for the
            // calibration payload and for the speaker count below.
            boolean shouldIgnoreFTV = false;
            boolean shouldIgnoreSubwoofer = false;

            ArrayList<DeviceReadiness> readyDeviceList = getReadyDevices(shouldIgnoreFTV, shouldIgnoreSubwoofer);

            // Every version other than CLASSIC_HOME_THEATER, which includes ADAPTIVE_HOME_THEATER,
            // hands the flow to the external calibration activity.
            if (versionToBeCreated != HomeTheaterVersion.CLASSIC_HOME_THEATER) {
                MetricsUtil.recordCounterMetric(requireActivity().getApplicationContext(),
                        "ffp_on_ftv", "fl0p/2/02330463",
                        "AhtCalibrationIntentSent", null);

                // The edit flag here comes from the intent action string, while the metrics below
                // use mActivity.mIsInEdit.
                boolean isEdit = "com.amazon.whasettings.pairing.action.EDIT".equals(mActivity.getIntent().getAction());
                ClusterData clusterData = null;

                if (isEdit) {
                    Log.i(TAG, "createCalibrationUIPayload: Editing cluster");
                    // Without a connected service clusterData stays null, so no clusterId or
                    // existingClusterSize extras are added.
                    if (mHomeAudioManager == null || !mHomeAudioManager.isServiceConnected()) {
                        Log.e(TAG, "createCalibrationUIPayload: mHomeAudioManager is null");
                    } else {
                        clusterData = mHomeAudioManager.getHomeTheater();
                    }
                }

                // The intent names both an action and a target package, so only that package can
                // resolve it.
                Intent adaptiveTheaterIntent = new Intent();
                adaptiveTheaterIntent.setAction("com.amazon.calibration.experience.LAUNCH_CALIBRATION_UI");
                adaptiveTheaterIntent.setPackage("com.amazon.avls.experience");

                // The display name is derived from speakerGroups, which may still be the empty
                // initial list if the group fetch has not returned.
                String clusterName = whafesRepository.getHTClusterDisplayName(speakerGroups);

                adaptiveTheaterIntent.putExtra("clusterName", clusterName);

                adaptiveTheaterIntent.putExtra("isEdit", isEdit);
                adaptiveTheaterIntent.putExtra("sessionId", mActivity.mCurrentSessionId);
                adaptiveTheaterIntent.putExtra("isBundle", mActivity.isBundledExperience);

                if (clusterData != null) {
                    Log.i(TAG, "createCalibrationUIPayload: clusterData = " + clusterData.toString());
                    adaptiveTheaterIntent.putExtra("clusterId", clusterData.clusterId);
                    // existingClusterSize comes from the shared selection state, whose value must
                    // be non-null on this edit path.
                    adaptiveTheaterIntent.putExtra("existingClusterSize", deviceSelectionViewModel.selectionState.getValue().mExistingClusterSize);
                }

                // Each ready device becomes an object with deviceId, deviceType and
                // deviceDisplayName. If put throws, the array keeps only the devices added before
                // the failure.
                JSONArray devicesJson = new JSONArray();
                try {
                    for (DeviceReadiness deviceReadiness : readyDeviceList) {
                        JSONObject obj = new JSONObject();
                        String deviceId = deviceReadiness.deviceId;
                        String deviceType = deviceReadiness.deviceType;
                        obj.put("deviceId", deviceId);
                        obj.put("deviceType", deviceType);
                        // The display name comes from DeviceInfo when found, or else from the
                        // DeviceUtil fallback in getDeviceName.
                        obj.put("deviceDisplayName", getDeviceName(deviceReadiness.deviceId, deviceType));

                        devicesJson.put(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The device list goes out as a single JSON string extra.
                adaptiveTheaterIntent.putExtra("devices", devicesJson.toString());

                // The feature flag's calibration sound status is forwarded as an extra.
                boolean calibrationSoundStatus = FeatureFlagManager.checkCalibrationSoundStatus();
                adaptiveTheaterIntent.putExtra("aht_calibration_sound_enabled", calibrationSoundStatus);

                Log.d(TAG, "createCalibrationUIPayload: " + adaptiveTheaterIntent.getExtras());

                // The metric records the step from stateCheck to calibrationLaunch.
                AhtUxFlowMetadataBuilder ahtUxFlowMetadataBuilder = new AhtUxFlowMetadataBuilder();
                ahtUxFlowMetadataBuilder.sessionId = mActivity.mCurrentSessionId;
                ahtUxFlowMetadataBuilder.sourceState = "stateCheck";
                ahtUxFlowMetadataBuilder.desState = "calibrationLaunch";
                ahtUxFlowMetadataBuilder.setIsBundle(mActivity.isBundledExperience);
                ahtUxFlowMetadataBuilder.setIsEdit(mActivity.mIsInEdit);
                ahtUxFlowMetadataBuilder.setNumDevices(mDevicesStateCheckView.getNumOfDevices());
                ahtUxFlowMetadataBuilder.setClusterReadiness(getDSNBasedClusterReadiness());
                HashMap<String, String> metadata = ahtUxFlowMetadataBuilder.build();
                mActivity.recordAhtUxFlowMetric(metadata);

                // The pairing activity finishes right after the launch. Its onStop keeps the
                // candidate cluster because the flag was set to false above.
                startActivity(adaptiveTheaterIntent);
                mActivity.finish();
                return;
            }

            // Reset the placement state of the view model scoped to the activity.
            DevicePlacementViewModel devicePlacementViewModel = new ViewModelProvider(mActivity, viewModelFactory).get(DevicePlacementViewModel.class);
            // Placement state is reset before both the direct create and manual placement paths,
            // so neither starts from an earlier session's state.
            devicePlacementViewModel.resetState();

            // Only devices that are neither TVs nor of the subwoofer device type count. Example: a
            // ready list of one speaker, one subwoofer and one TV gives 1, which takes the direct
            // create path.
            int noOfReadySpeakers = 0;
            if (readyDeviceList.isEmpty()) {
                Log.w(TAG, "No devices found, returning 0");
            } else {
                for (DeviceReadiness deviceReadiness : readyDeviceList) {
                    Log.d(TAG, "deviceReadiness: " + deviceReadiness);

                    String deviceType = deviceReadiness.deviceType;

                    boolean isNotFTV = !FireTVDeviceTypes.isFireTV(deviceType);
                    boolean isNotSubwoofer = !"A3SSG6GR8UU7SN".equals(deviceType);

                    if (isNotFTV && isNotSubwoofer) {
                        ++noOfReadySpeakers;
                    }
                }

                Log.i(TAG, "noOfReadySpeakers = " + noOfReadySpeakers);
            }

            // Shared metric fields are set first, and each branch below adds its own destination,
            // count and readiness.
            AhtUxFlowMetadataBuilder ahtUxFlowMetadataBuilder = new AhtUxFlowMetadataBuilder();

            ahtUxFlowMetadataBuilder.sessionId = mActivity.mCurrentSessionId;
            ahtUxFlowMetadataBuilder.sourceState = "stateCheck";
            ahtUxFlowMetadataBuilder.setIsBundle(mActivity.isBundledExperience);
            ahtUxFlowMetadataBuilder.setIsEdit(mActivity.mIsInEdit);

            // With exactly one ready speaker there is nothing to place by hand, so the flow goes
            // straight to CreateOrUpdateFragment.
            if (noOfReadySpeakers == 1) {
                ahtUxFlowMetadataBuilder.desState = "createOrUpdate";
                ahtUxFlowMetadataBuilder.setNumDevices(1);
                ahtUxFlowMetadataBuilder.setClusterReadiness(getDSNBasedClusterReadiness());
                HashMap<String, String> metadata = ahtUxFlowMetadataBuilder.build();
                mActivity.recordAhtUxFlowMetric(metadata);
                Log.i(TAG, "Only one EFD present - creating aht directly");
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                // The transaction is wrapped in a Runnable so the synchronous and callback paths
                // share it. addToBackStack lets Back return to this screen.
                Runnable createDirectly = () -> fragmentManager.beginTransaction()
                        .replace(R.id.htt_full_pane_fragment,
                                new CreateOrUpdateFragment(), "CreateOrUpdateFragment")
                        .addToBackStack("DevicesStateCheckFragment")
                        .commit();
                // When the selection state already lists selected devices, they are used as they
                // are. This assumes the selection state value is non-null.
                if (!deviceSelectionViewModel.selectionState.getValue().selectedDevices.isEmpty()) {
                    createDirectly.run();
                    return;
                }
                // A bundle skips the device selection: its ready devices are placed, under the
                // DSNs that the backend gives their WHA device ids.
                whafesRepository.getWhaDeviceInfos(new WhafesRepositoryCallback<GetWhaDeviceInfosResponse>() {
                    @Override
                    public void onSuccess(GetWhaDeviceInfosResponse response) {
                        // The repository callback may arrive off the main thread, so the view
                        // model update and fragment transaction are moved to the UI thread.
                        mActivity.runOnUiThread(() -> {
                            // A fresh SelectionState carries the speaker groups.
                            // setWhaDeviceInfoList supplies what getDsn uses to map a WHA device
                            // ID to a DSN.
                            SelectionState bundleSelection = new SelectionState(null, speakerGroups, null, null);
                            bundleSelection.setWhaDeviceInfoList(response.getWhaDeviceInfos());
                            for (DeviceReadiness deviceReadiness : readyDeviceList) {
                                Optional<DeviceInfo> deviceInfo = getDeviceInfo(deviceReadiness.deviceId, deviceReadiness.deviceType);
                                // TV devices and devices without DeviceInfo are left out of the
                                // bundle selection.
                                if (FireTVDeviceTypes.isFireTV(deviceReadiness.deviceType) || !deviceInfo.isPresent()) {
                                    continue;
                                }
                                deviceInfo.get().setDsn(bundleSelection.getDsn(deviceReadiness.deviceId));
                                // The category is subwoofer for the subwoofer device type and
                                // speaker for any other.
                                deviceInfo.get().setDeviceCategory("A3SSG6GR8UU7SN".equals(deviceReadiness.deviceType) ? "subwoofer" : "speaker");
                                bundleSelection.selectedDevices.add(deviceInfo.get());
                            }
                            // The grouping state must be initialized before navigating, since the
                            // next fragment works from it.
                            devicePlacementViewModel.initializeGroupingState(bundleSelection);
                            createDirectly.run();
                        });
                    }

                    @Override
                    public void onFailure() {
                        // On failure the flow only logs and stays on this screen, so Next can be
                        // pressed again.
                        Log.w(TAG, "getWhaDeviceInfos call failed");
                    }
                });
            } else {
                // Otherwise go to DevicePlacementFragment for user to hand place their speakers.
                ahtUxFlowMetadataBuilder.desState = "placement";
                // Two or more ready speakers, or none, send the user to manual placement, with the
                // full device count in the metric.
                ahtUxFlowMetadataBuilder.setNumDevices(mDevicesStateCheckView.getNumOfDevices());
                ahtUxFlowMetadataBuilder.setClusterReadiness(getDSNBasedClusterReadiness());
                HashMap<String, String> metadata = ahtUxFlowMetadataBuilder.build();
                mActivity.recordAhtUxFlowMetric(metadata);

                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                // Back returns here because the transaction is added to the back stack.
                fragmentManager.beginTransaction()
                        .replace(R.id.htt_full_pane_fragment,
                                new DevicePlacementFragment(), "DevicePlacementFragment")
                        .addToBackStack("DevicesStateCheckFragment")
                        .commit();
            }
        }
    };

    /**
     * Runs on every stop, including when the activity finishes after the calibration launch.
     */
    @Override
    public final void onStop() {
        Log.d(TAG, "onStop");
        if (mHomeAudioManager != null) {
            // The listener is unregistered on every stop, so readiness callbacks stop reaching
            // this fragment and its views.
            mHomeAudioManager.unregisterForHomeCandidateClusterChanges(mHomeTheaterReadinessChangeCallback);

            // shouldClearCandidateCluster is static. onCreateView resets it to the inverse of
            // isBundle, and Next sets it to false before leaving, so only a non-bundle stop
            // without a successful Next clears the cluster.
            if (shouldClearCandidateCluster) {
                // Clear the home theater candidate cluster from WHAD
                Log.d(TAG, "Clearing candidate cluster");
                mHomeAudioManager.clearHomeTheaterCandidateCluster();
            }
        }

        // Also clear the devices to preselect
        if (deviceSelectionViewModel != null && deviceSelectionViewModel.selectionState != null && deviceSelectionViewModel.selectionState.getValue() != null) {
            // The devices to preselect are replaced with an empty set so a later selection screen
            // starts without them.
            deviceSelectionViewModel.selectionState.getValue().setDevicesToPreselect(new HashSet<>());
        }

        // The parent onStop runs last, after the cleanup.
        super.onStop();
    }

    /**
     * Binds the UI to clusterReadiness and recomputes the Next button, titles, boxes and dividers
     * on each posted value.
     */
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The Observable created in the scope of the view lifecycle, so let's use this lifecycle to update UI elements.
        Log.d(TAG, "onViewCreated");
        // The observer is tied to the view lifecycle, so it is removed when the view is destroyed,
        // and a re-created view registers a fresh one.
        mDevicesStateCheckView.clusterReadiness.observe(getViewLifecycleOwner(), data -> {
            Log.d(TAG, "Observed clusterReadiness change");
            // A null or empty update leaves the previous UI state as it is.
            if (data != null && !data.devices.isEmpty()) {
                boolean allDevicesReady = areAllDevicesReady();
                boolean leastTwoDevicesReady = mDevicesStateCheckView.areAtLeastTwoDevicesReady();

                // For bundle we should enable "Next" button as long as two devices are ready.
                // Otherwise we should enable "Next" button as long as all devices are ready.
                if (leastTwoDevicesReady && isBundle || allDevicesReady) {
                    nextButton.setFocusable(true);
                    nextButton.setAlpha(1.0f);
                    // Focus moves to Next once it becomes usable.
                    nextButton.requestFocus();
                } else {
                    nextButton.setFocusable(false);
                    nextButton.setAlpha(.4f);
                }

                // The title depends on whether every device is ready and on whether this is a
                // bundle flow.
                if (allDevicesReady) {
                    if (isBundle) {
                        updateTitleView(R.string.aht3_bundled_devices_detected, R.string.aht3_empty_string);
                    } else {
                        updateTitleView(R.string.aht3_state_check_devices_found, R.string.aht3_empty_string);
                    }
                } else {
                    if (isBundle) {
                        updateTitleView(R.string.aht3_bundled_searching_speakers, R.string.connect_upto_five_speakers);
                    } else {
                        updateTitleView(R.string.aht3_gathered_searching_speakers, R.string.aht3_empty_string);
                    }
                }

                // The map is rebuilt on every update with all four flags false, so a box whose
                // condition cleared is hidden again.
                HashMap<String, Boolean> mutableErrorMap = new HashMap<>();

                mutableErrorMap.put(INFO, false);
                mutableErrorMap.put(NETWORK_ERROR, false);
                mutableErrorMap.put(SOFTAP_ERROR, false);
                mutableErrorMap.put(PROXIMITY_ERROR, false);

                for (DeviceReadiness deviceReadiness : data.devices.values()) {
                    // A device that is offline, or lacks the AdHT software without the adapter's
                    // ignore rule, adds no error flag.
                    if (deviceReadiness.isOnline == HealthStatus.UNHEALTHY 
                            || (deviceReadiness.hasAdHTSoftware == HealthStatus.UNHEALTHY 
                            && !mDevicesStateCheckView.devicesListAdapter.shouldIgnoreSWUpdateAndSAP(deviceReadiness))) {
                        Log.d(TAG, "device software is out of date, ignoring checking error states");
                        // Skip devices that are offline or lack the AdHT software
                        continue;
                    }
                    // The else-if chain lets each device add at most one flag, with priority
                    // network, then softAP, then proximity. A device that fails both visibility
                    // and proximity raises only NETWORK_ERROR.
                    if (deviceReadiness.isVisible == HealthStatus.UNHEALTHY) {
                        mutableErrorMap.put(NETWORK_ERROR, true);
                    } else if (deviceReadiness.isSoftAPConnected == HealthStatus.UNHEALTHY 
                            && !mDevicesStateCheckView.devicesListAdapter.shouldIgnoreSWUpdateAndSAP(deviceReadiness)) {
                        // Ignore SoftAPConnected error state for devices that need software updates.
                        mutableErrorMap.put(SOFTAP_ERROR, true);
                    } else if (deviceReadiness.isInProximity == HealthStatus.UNHEALTHY) {
                        mutableErrorMap.put(PROXIMITY_ERROR, true);
                    }
                }

                // The info box is used only for adaptive theaters and shows exactly when all
                // devices are ready.
                if (getHomeTheaterVersion() == HomeTheaterVersion.ADAPTIVE_HOME_THEATER) {
                    mutableErrorMap.put(INFO, mDevicesStateCheckView.areAllDevicesReady());
                }

                // visibleCount counts every visible box, including INFO, and the divider logic
                // below relies on it.
                int visibleCount = 0;
                boolean isNetworkErrorVisible = false;
                for(Map.Entry<String, Boolean> mapEntry : mutableErrorMap.entrySet()) {
                    String key = mapEntry.getKey();
                    Boolean needsToBeVisible = mapEntry.getValue();

                    // Keys come from the map filled above, and each has a layout registered in
                    // onCreateView, so this skip only guards against a key that has no layout.
                    LinearLayout errorLayout = errorStringToLayout.get(key);
                    // A key with no registered layout is skipped without touching any views.
                    if (errorLayout == null) {
                        continue;
                    }
                    int iconId;
                    int textId;
                    int imageId;
                    int textViewId;
                    // Each key selects its icon, text and the image and text view IDs inside its
                    // own container. INFO shares the default branch.
                    switch (key) {
                        case NETWORK_ERROR:
                            iconId = R.drawable.ic_network;
                            textId = R.string.aht3_state_check_network_error;
                            imageId = R.id.network_error_image;
                            textViewId = R.id.network_error_text;
                            break;
                        case SOFTAP_ERROR:
                            iconId = R.drawable.ic_device_too_far;
                            textId = R.string.aht3_state_check_softap_error;
                            imageId = R.id.softap_error_image;
                            textViewId = R.id.softap_error_text;
                            break;
                        case PROXIMITY_ERROR:
                            iconId = R.drawable.ic_device_too_far;
                            textId = R.string.aht3_state_check_proximity_error;
                            imageId = R.id.proximity_error_image;
                            textViewId = R.id.proximity_error_text;
                            break;
                        case INFO:
                        default:
                            iconId = R.drawable.ic_information;
                            textId = R.string.aht3_ready_to_calibrate;
                            imageId = R.id.info_image;
                            textViewId = R.id.info_text;
                            break;
                    }
                    // These IDs belong to the stub layout inflated into rootView, so they are
                    // found from the root.
                    ImageView errorImage = rootView.findViewById(imageId);
                    TextView errorText = rootView.findViewById(textViewId);

                    // Boxes default to GONE, and only flagged keys become VISIBLE and add to the
                    // count.
                    int visibility = View.GONE;
                    if (needsToBeVisible) {
                        visibility = View.VISIBLE;
                        visibleCount += 1;
                        if (key.equals(NETWORK_ERROR)) {
                            isNetworkErrorVisible = true;
                        }
                    }
                    Log.d(TAG, "setting " + key + " region to visibility = " + visibility);
                    errorImage.setImageResource(iconId);
                    errorText.setText(textId);
                    errorLayout.setVisibility(visibility);
                }

                LinearLayout networkAndSoftApDivisor = rootView.findViewById(R.id.network_softap_divider);
                LinearLayout softApAndProximityDivisor = rootView.findViewById(R.id.softap_proximity_divider);
                // Example: INFO and PROXIMITY_ERROR visible gives a count of 2 with no network
                // error, so only the softAP and proximity divider shows. Three or more visible
                // boxes show both dividers.
                if (visibleCount <= 1) {
                    networkAndSoftApDivisor.setVisibility(View.GONE);
                    softApAndProximityDivisor.setVisibility(View.GONE);
                } else if (visibleCount == 2) {
                    if (isNetworkErrorVisible) {
                        networkAndSoftApDivisor.setVisibility(View.VISIBLE);
                        softApAndProximityDivisor.setVisibility(View.GONE);
                    } else {
                        networkAndSoftApDivisor.setVisibility(View.GONE);
                        softApAndProximityDivisor.setVisibility(View.VISIBLE);
                    }
                } else {
                    networkAndSoftApDivisor.setVisibility(View.VISIBLE);
                    softApAndProximityDivisor.setVisibility(View.VISIBLE);
                }

            } else {
                Log.d(TAG, "No devices found yet, ignoring");
            }
        });
    }

    /**
     * Example: a bundle with 1 ready speaker, ignoring TVs and subwoofers, gives CLASSIC, and 0 or
     * 2 or more give ADAPTIVE. Without a bundle or a device flagged by is2025DevicePresent,
     * CommonUtil decides from the selection view model.
     */
    public final HomeTheaterVersion getHomeTheaterVersion() {
        int noOfDevices = getReadyDevices(/* shouldIgnoreFTV = */ true, /* shouldIgnoreSubwoofer = */ true).size();
        boolean is2025DevicePresent = mDevicesStateCheckView.devicesListAdapter.is2025DevicePresent();
        Log.i(TAG, "getHomeTheaterVersion: isBundle = " + isBundle + ", is2025DevicePresent = " + is2025DevicePresent);
        return (isBundle || is2025DevicePresent)
                ? (noOfDevices == 1 ? HomeTheaterVersion.CLASSIC_HOME_THEATER : HomeTheaterVersion.ADAPTIVE_HOME_THEATER)
                : CommonUtil.getHomeTheaterVersion(deviceSelectionViewModel);
    }

    /**
     * Filters the current readiness in map order, first dropping TVs and then the subwoofer type
     * if asked, and keeps what the adapter's isDeviceReady accepts. A null or empty readiness
     * gives a new empty list.
     */
    public final ArrayList<DeviceReadiness> getReadyDevices(boolean shouldIgnoreFTV, boolean shouldIgnoreSubwoofer) {
        Log.i(TAG, "getReadyDevices: shouldIgnoreFTV = " + shouldIgnoreFTV + ", shouldIgnoreSubwoofer = " + shouldIgnoreSubwoofer);
        ClusterReadiness clusterReadiness = mDevicesStateCheckView.clusterReadiness.getValue();

        if (clusterReadiness == null || clusterReadiness.devices.isEmpty()) {
            Log.d(TAG, "No ready devices found");
        } else {
            ArrayList<DeviceReadiness> devices = new ArrayList<>();
            for (Map.Entry<String, DeviceReadiness> entry : clusterReadiness.devices.entrySet()) {
                /** ignore FireTV devices **/
                if (shouldIgnoreFTV && FireTVDeviceTypes.isFireTV(entry.getValue().deviceType)) {
                    Log.d(TAG, "FTV, ignoring");
                    continue;
                }
                if (shouldIgnoreSubwoofer && "A3SSG6GR8UU7SN".equals(entry.getValue().deviceType)) {
                    Log.d(TAG, "subwoofer, ignoring");
                    continue;
                }
                if (mDevicesStateCheckView.devicesListAdapter.isDeviceReady(entry.getValue())) {
                    Log.d(TAG, "device is ready = " + entry.getKey());
                    devices.add(entry.getValue());
                } else {
                    Log.d(TAG, "device is not ready = " + entry.getKey());
                }
            }
            return devices;
        }
        return new ArrayList<>();
    }

    /**
     * Returns the device info corresponding with dsn(deviceId) and deviceType passed in
     *
     * @return {@link Optional<DeviceInfo>}
     */
    public final Optional<DeviceInfo> getDeviceInfo(String dsn, String deviceType) {
        // First check if deviceSelectionViewModel is available
        if (deviceSelectionViewModel != null && deviceSelectionViewModel.selectionState != null && deviceSelectionViewModel.selectionState.getValue() != null && deviceSelectionViewModel.selectionState.getValue().visibilityList != null && !deviceSelectionViewModel.selectionState.getValue().visibilityList.isEmpty() && !deviceSelectionViewModel.selectionState.getValue().compatibleDevices.isEmpty()) {
            SelectionState selectionState = deviceSelectionViewModel.selectionState.getValue();
            return selectionState.getDeviceInfo(dsn, deviceType);
        } else {
            return mActivity.getProvisionalDeviceInfo(dsn, deviceType);
        }
    }

    /**
     * The title views are looked up in rootView on every call, so this needs the view to be
     * inflated first.
     */
    public final void updateTitleView (int mainMessageTextViewResource, int subMessageTextViewResource) {
        TextView welcomeTitle = rootView.findViewById(R.id.welcome_title);
        TextView welcomeSubtitle = rootView.findViewById(R.id.welcome_subtitle);
        welcomeTitle.setText(mainMessageTextViewResource);
        welcomeSubtitle.setText(subMessageTextViewResource);
    }

    /**
     * Returns the cached DeviceInfo name when the lookup succeeds, or else the name DeviceUtil
     * builds from the type and ID.
     */
    public final String getDeviceName(String dsn, String deviceType) {
        Optional<DeviceInfo> deviceInfo = getDeviceInfo(dsn, deviceType);
        if (!deviceInfo.isPresent()) {
            // Fall back to the street name
            Log.d(TAG, "Setting street name");
            return DeviceUtil.getDisplayableDeviceName(deviceType, dsn);
        } else {
            Log.d(TAG, "Setting name from cache");
            return deviceInfo.get().getName();
        }
    }
}
