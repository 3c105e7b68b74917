package com.amazon.whasettings.pairing.uistate;

import android.util.Log;

import com.amazon.whasettings.pairing.model.CandidateVisibility;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.model.SpeakerGroup;
import com.amazon.whasettings.pairing.model.TupleCategoryEnum;
import com.amazon.whasettings.pairing.model.WhaDeviceInfo;
import com.amazon.whasettings.pairing.util.DeviceUtil;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/** Keeps track of the selection state of devices. */
public final class SelectionState {
  public final String TAG = LogUtil.getTag(SelectionState.class);
  public static final HashSet<String> DEFAULT_SELECTED_DEVICES_CAPABILITIES =
      new HashSet<>(
          Arrays.asList(
              TupleCategoryEnum.VIDEO.getValue(), TupleCategoryEnum.ADAPTIVE_VIDEO.getValue()));

  public DeviceInfo localDevice;
  public int mExistingClusterSize = 0;
  public Set<DeviceInfo> mDevicesToPreSelect = new HashSet<>();
  public List<WhaDeviceInfo> mWhaDeviceInfoList = new ArrayList<>();

  /**
   * True only when both DSNs are non-null, at least four characters long, and end in the same four
   * characters ignoring case. For example, "X9A1b2" and "zzA1B2" match.
   */
  public static boolean isDsnMatch(String dsn1, String dsn2) {
    boolean isMatch = false;
    if (dsn1 != null && dsn2 != null && dsn1.length() >= 4 && dsn2.length() >= 4) {
      String last4Dsn1 = dsn1.substring(dsn1.length() - 4);
      String last4Dsn2 = dsn2.substring(dsn2.length() - 4);
      if (last4Dsn1.equalsIgnoreCase(last4Dsn2)) {
        isMatch = true;
      }
    }
    return isMatch;
  }

  // Stores the candidate visibility list
  public final List<CandidateVisibility> visibilityList;

  // Stores all the speakers categorized in groups
  public final List<SpeakerGroup> speakerGroups;
  public ArrayList<DeviceInfo> compatibleDevices;

  // Stores the devices user has selected
  public final HashSet<DeviceInfo> selectedDevices;
  public final List<DeviceInfo> mTentativeAdhtCapableDevices;

  // Stores the common capabilities of selected devices
  public HashSet<String> selectedDevicesCommonCapabilities;

  public List<DeviceInfo> offlineDevices;

  // Stores the selection state of each device
  public HashMap<DeviceInfo, SelectionStateEnum> selectionStates;

  // Stores which devices (by WHA device id) passed the readiness check; false blocks selection
  public final HashMap<String, Boolean> devicePassMap;

  /** Most speakers a classic home theater takes (a center, or a left and a right). */
  public static final int MAX_CLASSIC_SPEAKERS = 2;
  /** Most speakers when every selected device can make an adaptive home theater. */
  public static final int MAX_ADAPTIVE_SPEAKERS = 5;
  public static final int MAX_SUBWOOFERS = 1;

  public SelectionState(
      ArrayList<CandidateVisibility> visibilityList,
      List<SpeakerGroup> speakerGroups,
      HashMap<String, Boolean> wifiDevicePassMap,
      ArrayList<DeviceInfo> tentativeAdhtCapableDevices) {
    this.visibilityList = visibilityList;
    this.speakerGroups = speakerGroups;
    this.offlineDevices = new ArrayList<>();
    this.selectedDevices = new HashSet<>();
    if (wifiDevicePassMap == null) {
      devicePassMap = new HashMap<>();
    } else {
      devicePassMap = wifiDevicePassMap;
    }

    // Null becomes an empty list, so mTentativeAdhtCapableDevices is never null.
    if (tentativeAdhtCapableDevices != null) {
      this.mTentativeAdhtCapableDevices = tentativeAdhtCapableDevices;
    } else {
      this.mTentativeAdhtCapableDevices = new ArrayList<>();
    }

    // The field holds the shared static default set itself, so areSelectedDevicesAdaptiveCapable
    // returns true until this field is replaced.
    this.selectedDevicesCommonCapabilities = DEFAULT_SELECTED_DEVICES_CAPABILITIES;

    compatibleDevices = new ArrayList<>();
    // With a null visibility list, compatibleDevices and selectionStates both stay empty.
    if (visibilityList != null) {
      for (CandidateVisibility candidateVisibility : visibilityList) {
        compatibleDevices.add(candidateVisibility.getSourceDevice().getDevice());
      }
    }

    selectionStates = new HashMap<>();
    if (visibilityList != null) {
      // Every compatible device starts as SELECTABLE; none starts SELECTED.
      for (DeviceInfo device : compatibleDevices) {
        selectionStates.put(device, SelectionStateEnum.SELECTABLE);
      }
    }
  }

  public void setLocalDevice(DeviceInfo localDevice) {
    this.localDevice = localDevice;
  }

  public void setWhaDeviceInfoList(List<WhaDeviceInfo> whaDeviceInfoList) {
    if (whaDeviceInfoList != null) {
      this.mWhaDeviceInfoList = whaDeviceInfoList;
    }
  }

  /** Offline devices stay in the list but can never be selected. */
  public void setOfflineDevices(List<DeviceInfo> offlineDevices) {
    this.offlineDevices = offlineDevices;
    for (DeviceInfo device : offlineDevices) {
      if (device != null) {
        selectionStates.put(device, SelectionStateEnum.UNSELECTABLE);
      }
    }
  }

  /** Deselects every device; all but the offline ones become selectable again. */
  public void resetSelection() {
    selectedDevices.clear();
    updateSelectionStates();
  }

  /**
   * Toggles a device: a selected one is deselected, any other one is selected unless it is
   * UNSELECTABLE or cannot join the current selection (a device not in the list yet, such as a
   * preselected one that was not found, is selected). Then the selectability of every other
   * device is worked out again.
   */
  public SelectionState selectDevice(DeviceInfo device) {
    SelectionStateEnum state = selectionStates.get(device);
    if (SelectionStateEnum.SELECTED.equals(state)) {
      selectedDevices.remove(device);
    } else if (SelectionStateEnum.UNSELECTABLE.equals(state) || (state != null && !canBeSelected(device))) {
      Log.d(TAG, "selectDevice: device is unselectable " + device);
      return this;
    } else {
      selectedDevices.add(device);
    }
    updateSelectionStates();
    return this;
  }

  /**
   * A device can join the selection when it passed the readiness check, the visibility graph has
   * it compatible with every selected device, it shares a tuple category with them, and the
   * selection then still has at most one subwoofer and at most two speakers (five when all of them
   * can make an adaptive home theater). Groups count with their members.
   */
  public boolean canBeSelected(DeviceInfo device) {
    if (Boolean.FALSE.equals(devicePassMap.get(device.getWhaDeviceId()))) {
      return false;
    }
    for (DeviceInfo selected : selectedDevices) {
      List<DeviceInfo> compatibleWithSelected = getCompatibleDeviceList(selected);
      if (compatibleWithSelected != null && !compatibleWithSelected.contains(device)) {
        return false;
      }
    }
    HashSet<DeviceInfo> devices = new HashSet<>(selectedDevices);
    devices.add(device);
    HashSet<String> capabilities = getCommonCapabilities(devices);
    if (capabilities.isEmpty()) {
      return false;
    }
    int maxSpeakers = capabilities.contains(TupleCategoryEnum.ADAPTIVE_VIDEO.getValue())
        ? MAX_ADAPTIVE_SPEAKERS : MAX_CLASSIC_SPEAKERS;
    return getSubwooferCount(devices) <= MAX_SUBWOOFERS && getSpeakerCount(devices) <= maxSpeakers;
  }

  /**
   * WHA device ids of the selected devices, groups expanded. A device without one is looked up
   * by DSN and device type in the WHA device info list.
   */
  public Set<String> getSelectedDevicesWhaId() {
    HashSet<String> whaDeviceIds = new HashSet<>();
    for (DeviceInfo device : DeviceUtil.expandDevices(selectedDevices, speakerGroups)) {
      String whaDeviceId = device.getWhaDeviceId();
      for (WhaDeviceInfo info : mWhaDeviceInfoList) {
        if (whaDeviceId == null && info.getDsn() != null && info.getDsn().equalsIgnoreCase(device.getDsn())
            && info.getDeviceType().equalsIgnoreCase(device.getDeviceType())) {
          whaDeviceId = info.getWhaDeviceId();
        }
      }
      if (whaDeviceId != null) {
        whaDeviceIds.add(whaDeviceId);
      } else {
        Log.w(TAG, "No WHA device id for " + device.getDsn());
      }
    }
    return whaDeviceIds;
  }

  /**
   * Finds a compatible device (or a member of a compatible group) by the id the home audio
   * service reports, which is its WHA device id or its DSN, and its device type.
   */
  public Optional<DeviceInfo> getDeviceInfo(String deviceId, String deviceType) {
    String dsn = getDsn(deviceId);
    HashSet<DeviceInfo> devices = DeviceUtil.expandDevices(new HashSet<>(compatibleDevices), speakerGroups);
    for (DeviceInfo device : devices) {
      if (device.getDeviceType().equalsIgnoreCase(deviceType)
          && (deviceId.equals(device.getWhaDeviceId()) || dsn.equalsIgnoreCase(device.getDsn()))) {
        return Optional.of(device);
      }
    }
    return Optional.empty();
  }

  /** The DSN that the WHA device info list gives a WHA device id, or the id itself when none does. */
  public String getDsn(String whaDeviceId) {
    String dsn = whaDeviceId;
    for (WhaDeviceInfo info : mWhaDeviceInfoList) {
      if (whaDeviceId.equals(info.getWhaDeviceId()) && info.getDsn() != null) {
        dsn = info.getDsn();
      }
    }
    return dsn;
  }

  private void updateSelectionStates() {
    selectedDevicesCommonCapabilities = selectedDevices.isEmpty()
        ? DEFAULT_SELECTED_DEVICES_CAPABILITIES : getCommonCapabilities(selectedDevices);
    for (DeviceInfo device : new ArrayList<>(selectionStates.keySet())) {
      if (!offlineDevices.contains(device)) {
        selectionStates.put(device, SelectionStateEnum.SELECTABLE);
      }
    }
    for (DeviceInfo device : selectedDevices) {
      selectionStates.put(device, SelectionStateEnum.SELECTED);
    }
    for (DeviceInfo device : new ArrayList<>(selectionStates.keySet())) {
      if (SelectionStateEnum.SELECTABLE.equals(selectionStates.get(device)) && !canBeSelected(device)) {
        selectionStates.put(device, SelectionStateEnum.UNSELECTABLE);
      }
    }
  }

  // Tuple categories all the given devices support; a device that lists none limits nothing
  private HashSet<String> getCommonCapabilities(Set<DeviceInfo> devices) {
    HashSet<String> capabilities = new HashSet<>(DEFAULT_SELECTED_DEVICES_CAPABILITIES);
    for (DeviceInfo device : devices) {
      if (device.getCompatibleTupleCategories() != null) {
        capabilities.retainAll(device.getCompatibleTupleCategories());
      }
    }
    return capabilities;
  }

  // The devices the visibility graph has as compatible with the given one, or null if unknown
  private List<DeviceInfo> getCompatibleDeviceList(DeviceInfo device) {
    if (visibilityList != null) {
      for (CandidateVisibility candidate : visibilityList) {
        if (device.equals(candidate.getSourceDevice().getDevice())) {
          return candidate.getCompatibleDeviceList();
        }
      }
    }
    return null;
  }

  public boolean areSelectedDevicesAdaptiveCapable() {
    boolean retValue =
        selectedDevicesCommonCapabilities.contains(TupleCategoryEnum.ADAPTIVE_VIDEO.getValue());
    Log.d(TAG, "areSelectedDevicesAdaptiveCapable: retValue = " + retValue);
    return retValue;
  }

  /**
   * Returns a selected device of the type that expandDevice treats as a group, or null if there is
   * none. With several, which one comes back depends on HashSet order.
   */
  public DeviceInfo getSelectedGroup() {
    for (DeviceInfo device : selectedDevices) {
      if (device.getDeviceType().equalsIgnoreCase("AP1F6KUH00XPV")) {
        return device;
      }
    }
    return null;
  }

  /**
   * Groups are expanded first, so each group adds its member subwoofers; category matching ignores
   * case. The parameter is counted, not the selectedDevices field.
   */
  public int getSubwooferCount(Set<DeviceInfo> selectedDevices) {
    int subwooferCount = 0;
    for (DeviceInfo device :
        DeviceUtil.expandDevices(selectedDevices, this.speakerGroups)) {
      if (device.getDeviceCategory().equalsIgnoreCase("subwoofer")) {
        subwooferCount++;
      }
    }
    return subwooferCount;
  }

  /**
   * Same as getSubwooferCount, but for the "speaker" category.
   */
  public int getSpeakerCount(Set<DeviceInfo> selectedDevices) {
    int speakerCount = 0;
    for (DeviceInfo device :
        DeviceUtil.expandDevices(selectedDevices, this.speakerGroups)) {
      if (device.getDeviceCategory().equalsIgnoreCase("speaker")) {
        speakerCount++;
      }
    }
    return speakerCount;
  }

  /**
   * Must not be null, since its size is logged. The set is stored as given, not copied.
   */
  public void setDevicesToPreselect(HashSet<DeviceInfo> devicesToPreselect) {
    Log.d(TAG, "setDevicesToPreselect, devicesToPreselect = " + devicesToPreselect.size());
    this.mDevicesToPreSelect = devicesToPreselect;
  }

  @Override
  public String toString() {
    // Null fields print as empty text.
    StringBuilder s = new StringBuilder();
    s.append("visibilityList: ");
    s.append(visibilityList != null ? visibilityList.toString() : "");
    s.append("\n");

    s.append("speakerGroups: ");
    s.append(speakerGroups != null ? speakerGroups.toString() : "");
    s.append("\n");

    s.append("compatibleDevices: ");
    s.append(compatibleDevices != null ? compatibleDevices.toString() : "");
    s.append("\n");

    s.append("selectionStates: ");
    s.append(selectionStates != null ? selectionStates.toString() : "");
    return s.toString();
  }
}
