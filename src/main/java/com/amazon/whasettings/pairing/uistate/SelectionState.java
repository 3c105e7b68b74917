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
import java.util.Set;

/** Keeps track of the selection state of devices. */
public final class SelectionState {
  public final String TAG = LogUtil.getTag(SelectionState.class);
  public static final HashSet<String> DEAFULT_SELECTED_DEVICES_CAPABILITIES =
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
  public HashSet selectedDevicesCommonCapabilities;

  public List<DeviceInfo> offlineDevices;

  // Stores the selection state of each device
  public HashMap selectionStates;

  public SelectionState(
      ArrayList<CandidateVisibility> visibilityList,
      List<SpeakerGroup> speakerGroups,
      HashMap<String, String> wifiDevicePassMap,
      ArrayList<DeviceInfo> tentativeAdhtCapableDevices) {
    this.visibilityList = visibilityList;
    this.speakerGroups = speakerGroups;
    this.offlineDevices = new ArrayList<>();
    this.selectedDevices = new HashSet();
    HashMap devicePassMap;
    if (wifiDevicePassMap == null) {
      devicePassMap = new HashMap();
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
    this.selectedDevicesCommonCapabilities = DEAFULT_SELECTED_DEVICES_CAPABILITIES;

    compatibleDevices = new ArrayList<>();
    // With a null visibility list, compatibleDevices and selectionStates both stay empty.
    if (visibilityList != null) {
      for (CandidateVisibility candidateVisibility : visibilityList) {
        compatibleDevices.add(candidateVisibility.getSourceDevice().getDevice());
      }
    }

    selectionStates = new HashMap();
    if (visibilityList != null) {
      // Every compatible device starts as SELECTABLE; none starts SELECTED.
      for (DeviceInfo device : compatibleDevices) {
        selectionStates.put(device, SelectionStateEnum.SELECTABLE);
      }
    }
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
  public void setDevicesToPreselect(HashSet devicesToPreselect) {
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
