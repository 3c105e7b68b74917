/*
 * Drives the device selection screen: searchDevices chains four repository calls (Fire TV info,
 * bonded candidates, speaker groups, WHA device infos), each started from the previous call's
 * success callback, then filters the results and posts one SelectionState. A failure at any step
 * posts false to successState and ends the chain there. selectionState holds a SelectionState from
 * construction on, so the setters and selectDevice read getValue() without a null check.
 * setOfflineDevices and setExistingClusterSize change that object in place, while searchDevices
 * and selectDevice post a value. The activity supplies the home audio manager and the string
 * resources used for tentative devices.
 */
package com.amazon.whasettings.pairing.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.amazon.whad.api.ClusterData;
import com.amazon.whasettings.R;
import com.amazon.whasettings.hometheater.HomeAudioManager;
import com.amazon.whasettings.pairing.HomeTheaterPairingActivity;
import com.amazon.whasettings.pairing.constants.Action;
import com.amazon.whasettings.pairing.constants.AlexaEnabledDeviceTypes;
import com.amazon.whasettings.pairing.model.CandidateVisibility;
import com.amazon.whasettings.pairing.model.ClusterMemberModel;
import com.amazon.whasettings.pairing.model.CompatibilityStatus;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.model.GetGroupsV1Response;
import com.amazon.whasettings.pairing.model.GetWhaDeviceInfosResponse;
import com.amazon.whasettings.pairing.model.RetrieveBondedCandidatesRequest;
import com.amazon.whasettings.pairing.model.RetrieveBondedCandidatesResponse;
import com.amazon.whasettings.pairing.model.SourceDevice;
import com.amazon.whasettings.pairing.model.SpeakerGroup;
import com.amazon.whasettings.pairing.model.TupleCategoryEnum;
import com.amazon.whasettings.pairing.repository.WhafesRepository;
import com.amazon.whasettings.pairing.repository.WhafesRepositoryCallback;
import com.amazon.whasettings.pairing.uistate.SelectionState;
import com.amazon.whasettings.pairing.util.CommonUtil;
import com.amazon.whasettings.pairing.util.FireTvDeviceInfo;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSelectionViewModel extends ViewModel {
    /**
     * Statuses that count as pairable. A candidate is kept if its VIDEO or its ADAPTIVE_VIDEO
     * status is one of these, in the upper case the service sends.
     */
    public static final List<String> PAIRABLE_DEVICE_STATUS = Arrays.asList("PART_OF_TUPLE", "AVAILABLE");
    /**
     * Log tag shared by every log call in this class, including those inside the anonymous
     * callbacks.
     */
    public final String TAG = LogUtil.getTag(DeviceSelectionViewModel.class);
    public final Action action;
    public final WhafesRepository whafesRepository;
    /**
     * Observed by the UI. Writers use postValue, so the update can come from whatever thread a
     * repository callback runs on.
     */
    public MutableLiveData<SelectionState> selectionState;
    /**
     * Reset to true when each search starts and set to false by any failed step, so it reflects
     * only the latest search.
     */
    public MutableLiveData<Boolean> successState;
    /**
     * Group id sent in the bonded-candidates request. It stays null until a search is given a
     * non-null group, and a later search with a null group reuses the last id.
     */
    public String tupleId;

    /**
     * Fixed category sent with every bonded-candidates request.
     */
    public final TupleCategoryEnum tupleCategory = TupleCategoryEnum.ADAPTIVE_VIDEO;

    /**
     * Can be null. The search checks for that before reading its home audio manager or its
     * resources.
     */
    public final HomeTheaterPairingActivity mActivity;

    public DeviceSelectionViewModel(Action action, WhafesRepository whafesRepository, HomeTheaterPairingActivity activity) {
        this.action = action;
        this.whafesRepository = whafesRepository;
        mActivity = activity;
        // Starts with an all-null SelectionState rather than no value, so the first getValue()
        // calls in the search and the setters have an object to work on.
        this.selectionState = new MutableLiveData<>(new SelectionState(null, null, null, null));
        this.successState = new MutableLiveData<>(true);
        this.tupleId = null;
    }

    /**
     * Starts the asynchronous search and returns at once. Results reach the UI only through
     * selectionState and successState.
     */
    public final void searchDevices(ClusterData speakerGroup, HashMap<String, Boolean> whaDeviceEnabled, boolean isRefreshEnabled) {
        Log.i(TAG, "Start searching for compatible devices"); successState.postValue(true);
        if(speakerGroup != null) {
            tupleId = speakerGroup.clusterId;
        }

        whafesRepository.getFireTVDeviceInfo(new WhafesRepositoryCallback<FireTvDeviceInfo>() {
            @Override
            public void onSuccess(FireTvDeviceInfo firetvDeviceInfo) {
                Log.i(TAG, "Retrieved FireTvDeviceInfo");

                // Built inside the callback because it needs the Fire TV serial and type that the
                // first call returns.
                RetrieveBondedCandidatesRequest bondedCandidatesRequest = new RetrieveBondedCandidatesRequest(firetvDeviceInfo.dsn, firetvDeviceInfo.deviceType, tupleId, isRefreshEnabled, tupleCategory, false, true);

                Log.i(TAG, "RetrieveBondedCandidatesRequest :" + LogUtil.gson.toJson(bondedCandidatesRequest));

                whafesRepository.retrieveBondedCandidates(bondedCandidatesRequest, new WhafesRepositoryCallback<RetrieveBondedCandidatesResponse>() {
                    @Override
                    public void onSuccess(RetrieveBondedCandidatesResponse bondedCandidates) {

                        // Splits the long response text into 3000-character pieces for logging.
                        // For a length of 7000, chunkCount is 2, which logs [0,3000), [3000,6000)
                        // and then [6000,7000) through the first branch, because 9000 >= 7000.
                        int chunkCount = bondedCandidates.toString().length() / 3000;     // Effectively every 3000 character string print
                        for (int i = 0; i <= chunkCount; i++) {
                            int max = 3000 * (i + 1);
                            // The last piece runs to the end of the text instead of to max, so
                            // substring never goes past the length.
                            if (max >= bondedCandidates.toString().length()) {
                                Log.d(TAG, bondedCandidates.toString().substring(3000 * i));
                            } else {
                                Log.d(TAG, bondedCandidates.toString().substring(3000 * i, max));
                            }
                        }

                        whafesRepository.getSpeakerGroups(new WhafesRepositoryCallback<GetGroupsV1Response>() {
                            @Override
                            public void onSuccess(GetGroupsV1Response getGroupsResponse) {

                                whafesRepository.getWhaDeviceInfos(new WhafesRepositoryCallback<GetWhaDeviceInfosResponse>() {
                                    @Override
                                    public void onSuccess(GetWhaDeviceInfosResponse response) {

                                        // A null response or a null group list becomes an empty
                                        // list, so both filters below can loop over it without a
                                        // null check.
                                        List<SpeakerGroup> speakerGroups = (getGroupsResponse != null && getGroupsResponse.getGroups() != null)
                                                ? getGroupsResponse.getGroups()
                                                : new ArrayList<>();

                                        ArrayList<DeviceInfo> tentativeAdhtDevices = new ArrayList<>();
                                        // Tentative devices are added only when the service does
                                        // not ask to hide them, the activity is present and its
                                        // home audio manager is connected. Otherwise the list
                                        // stays empty.
                                        if (!bondedCandidates.getDoNotDisplay2025EFDs()) {
                                            // Add 2025 EFD AHT3
                                            if (mActivity != null) {
                                                HomeAudioManager haManager = mActivity.mHomeAudioManager;
                                                if (haManager != null && haManager.isServiceConnected()) {
                                                    Map<String, String> tentativeAdhtSupportedDevicesMap = haManager.getTentativeAdHTSupportedDevices();
                                                    Log.d(TAG, "tentativeAdhtSupportedDevicesMap = " + tentativeAdhtSupportedDevicesMap);

                                                    for (Map.Entry<String, String> entry : tentativeAdhtSupportedDevicesMap.entrySet()) {
                                                        Log.d(TAG, "key = " + entry.getKey() + ", value = " + entry.getValue());
                                                        // Builds each device from a key/value pair of the
                                                        // manager's map. Its name then gets the
                                                        // software-update notice added on a second line.
                                                        DeviceInfo deviceInfo = CommonUtil.createDeviceInfoObj(entry.getKey(), entry.getValue());
                                                        // Append "Software update required" to name
                                                        deviceInfo.setName(deviceInfo.getName() + "\n" + mActivity.getResources().getString(R.string.aht3_sw_update_required));
                                                        tentativeAdhtDevices.add(deviceInfo);
                                                    }
                                                }
                                            }
                                        }

                                        // Removes tentative devices that already belong to a
                                        // group, and checks the service candidates separately
                                        // against their statuses and groups.
                                        ArrayList<DeviceInfo> filteredDeviceList = filterVGMember(tentativeAdhtDevices, speakerGroups);
                                        ArrayList<CandidateVisibility> compatibleDevices = filterInCompatibleDevices(bondedCandidates.getVisibilityList(), speakerGroups);

                                        SelectionState resultSelectionState = new SelectionState(compatibleDevices, speakerGroups, whaDeviceEnabled, filteredDeviceList);
                                        // update local device in selectionState
                                        DeviceInfo deviceInfo = new DeviceInfo();
                                        deviceInfo.setDsn(firetvDeviceInfo.dsn);
                                        deviceInfo.setDeviceType(firetvDeviceInfo.deviceType);
                                        // The label is the street name plus the last four
                                        // characters of the serial: a serial ending in 1234 gives
                                        // "<street name> - 1234". The serial must have at least
                                        // four characters.
                                        deviceInfo.setName(AlexaEnabledDeviceTypes.getDeviceStreetName(firetvDeviceInfo.deviceType) + " - " + firetvDeviceInfo.dsn.substring(firetvDeviceInfo.dsn.length()-4));
                                        resultSelectionState.setLocalDevice(deviceInfo);

                                        // Clears the selection held by the current state before
                                        // the new state is posted in its place.
                                        DeviceSelectionViewModel.this.selectionState.getValue().resetSelection();
                                        resultSelectionState.setWhaDeviceInfoList(response.getWhaDeviceInfos());
                                        Log.d(TAG, "searchDevices - SelectionState (filtered): " + resultSelectionState.toString());
                                        // postValue hands the new state to observers on the main
                                        // thread.
                                        DeviceSelectionViewModel.this.selectionState.postValue(resultSelectionState);
                                    }

                                    @Override
                                    public void onFailure() {
                                        successState.postValue(false);
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                successState.postValue(false);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        successState.postValue(false);
                    }
                });
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "Couldn't retrieve FireTvDeviceInfo");
                successState.postValue(false);
            }
        });
    }

    /**
     * Returns the candidates that match no member of any group whose cluster type is
     * AP1F6KUH00XPV. With no groups, every candidate is kept.
     */
    private ArrayList<DeviceInfo> filterVGMember(ArrayList<DeviceInfo> candidateList, List<SpeakerGroup> speakerGroups) {
        ArrayList<DeviceInfo> filteredList = new ArrayList<>();
        boolean isVGmember;
        for (DeviceInfo candidate : candidateList) {
            // Reset for each candidate, so a match on one candidate does not carry over to the
            // next.
            isVGmember = false;
            for (SpeakerGroup speakerGroup : speakerGroups) {
                if ("AP1F6KUH00XPV".equals(speakerGroup.getClusterType())) {
                    for (ClusterMemberModel member : speakerGroup.getMembers()) {
                        // Matches on the last four characters of both IDs plus an equal device
                        // type: a candidate ID ending 5678 and a member serial ending 5678 with
                        // the same type is dropped. Both IDs must have at least four characters.
                        String candidateLastDigits = candidate.getWhaDeviceId().substring(candidate.getWhaDeviceId().length() - 4);
                        String memberLastDigits = member.getDsn().substring(member.getDsn().length() -4);
                        if(candidateLastDigits.equals(memberLastDigits)    // match on the partial DSN (last four characters)
                                && candidate.getDeviceType().equals(member.getDeviceType())) {
                            isVGmember = true;
                        }
                    }
                }
            }
            if (!isVGmember) {
                filteredList.add(candidate);
            }
        }

        return filteredList;
    }

    /**
     * Keeps a candidate if either its VIDEO or its ADAPTIVE_VIDEO status is pairable. A candidate
     * of type AP1F6KUH00XPV must also match a speaker group whose tuple category is not VIDEO.
     */
    private ArrayList<CandidateVisibility> filterInCompatibleDevices(List<CandidateVisibility> candidatesList, List<SpeakerGroup> speakerGroups) {
        ArrayList<CandidateVisibility> compatibleList = new ArrayList<>();
        for (CandidateVisibility candidate : candidatesList) {
            SourceDevice candidateDevice = candidate.getSourceDevice();
            // A category missing from the candidate's status list keeps this starting value, which
            // is not one of the pairable statuses.
            String multiChannelVideoStatus = "";
            String adaptiveVideoStatus = "";
            for (CompatibilityStatus status : candidateDevice.getCompatibilityStatuses()) {
                // If a category appears more than once, the later entry wins.
                if (status.getTupleCategory().equals(TupleCategoryEnum.VIDEO.getValue())) {
                    multiChannelVideoStatus = status.getStatus();
                } else if (status.getTupleCategory().equals(TupleCategoryEnum.ADAPTIVE_VIDEO.getValue())){
                    adaptiveVideoStatus = status.getStatus();
                }
            }

            // check compatibility
            if (!PAIRABLE_DEVICE_STATUS.contains(multiChannelVideoStatus) && !PAIRABLE_DEVICE_STATUS.contains(adaptiveVideoStatus)) {
                // if devices have PAIRABLE statuses, don't filter it out
                continue;
            }

            // for Devices that aren't a speaker group, just add them
            if (!"AP1F6KUH00XPV".equals(candidateDevice.getDevice().getDeviceType())) {
                // Devices of any other type need nothing more than the status check.
                compatibleList.add(candidate);
                continue;
            }

            // A group candidate that matches no speaker-group id is dropped, as is one whose
            // matching group is plain VIDEO.
            for (SpeakerGroup sg : speakerGroups) {
                if (sg.getId().equals(candidateDevice.getDevice().getDsn())) {
                    // only add groups whose tuple category is not plain video
                    if (!TupleCategoryEnum.VIDEO.getValue().equals(sg.getTupleCategory())) {
                        compatibleList.add(candidate);
                        // Stops at the first qualifying group, so each candidate is added at most
                        // once.
                        break;
                    }
                }
            }
        }
        return compatibleList;
    }

    public final MutableLiveData<SelectionState> getSelectionState() {
        // The same LiveData instance for the life of the view model, so observers set up once stay
        // valid.
        return selectionState;
    }

    /**
     * Keeps the devices that are known but not found over the air; none of them can be selected.
     */
    public final void setOfflineDevices(final List<DeviceInfo> offlineDevices) {
        // Changes the current state in place without posting, so observers see the list only on
        // the next posted update.
        selectionState.getValue().setOfflineDevices(offlineDevices);
    }

    /**
     * Size of the group being edited, which the calibration hand-off reports.
     */
    public final void setExistingClusterSize(final int existingClusterSize) {
        // Also set in place with no notification. The value is read from the state when it is next
        // used.
        selectionState.getValue().mExistingClusterSize = existingClusterSize;
    }

    /**
     * If device is non-selected and selectable, then supply as selected.
     * If device is selected non-selected.
     */
    public final void selectDevice(final DeviceInfo device) {
        Log.d(TAG, "Selecting device: " + device);
        // A null device is ignored, and selectionState stays unchanged.
        if (device == null) {
            return;
        }
        final SelectionState state = selectionState.getValue();
        // Posts whatever the state's selectDevice returns, which applies the toggle rule described
        // above.
        this.selectionState.postValue(state.selectDevice(device));  // this notifies the ui that the selction value changed
    }
}
