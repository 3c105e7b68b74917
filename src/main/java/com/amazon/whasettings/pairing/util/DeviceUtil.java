package com.amazon.whasettings.pairing.util;

import android.util.Log;

import com.amazon.whasettings.pairing.constants.AlexaEnabledDeviceTypes;
import com.amazon.whasettings.pairing.constants.TupleChannelEnum;
import com.amazon.whasettings.pairing.model.ClusterMemberModel;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.model.SpeakerGroup;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public final class DeviceUtil {
  public static final String TAG = LogUtil.getTag(DeviceUtil.class);

  /**
   * Expands each speaker group in a set of devices into its member devices.
   *
   * @param deviceInfoSet The set of devices to expand.
   * @return The expanded set of devices.
   */
  public static HashSet<DeviceInfo> expandDevices(
      Set<DeviceInfo> deviceInfoSet, List<SpeakerGroup> speakerGroups) {
    // A group that cannot be found adds nothing, so the result may hold fewer devices than
    // expected.
    HashSet<DeviceInfo> retSet = new HashSet<>();

    for (DeviceInfo deviceInfo : deviceInfoSet) {
      retSet.addAll(expandDevice(deviceInfo, speakerGroups));
    }

    return retSet;
  }

  public static Set<DeviceInfo> expandDevice(
      DeviceInfo deviceInfo, List<SpeakerGroup> speakerGroups) {

    // Any other device type is returned alone, in an unmodifiable single-element set.
    if (!deviceInfo.getDeviceType().equalsIgnoreCase("AP1F6KUH00XPV")) {
      Log.d(TAG, "Device is not a tuple. DSN: " + deviceInfo.getDsn());
      return Collections.singleton(deviceInfo);
    }

    HashSet<DeviceInfo> retSet = new HashSet<>();

    // Find the speaker group and expand it
    SpeakerGroup speakerGroup = null;
    // The group is matched by comparing the device DSN with the group id, ignoring case; the first
    // match wins.
    for (SpeakerGroup group : speakerGroups) {
      if (deviceInfo.getDsn().equalsIgnoreCase(group.getId())) {
        speakerGroup = group;
        break;
      }
    }
    // A missing group yields an empty set rather than an error, which drops it from callers'
    // counts.
    if (speakerGroup == null) {
      Log.e(TAG, "Speak group not found. DSN: " + deviceInfo.getDsn());
      return retSet;
    }
    for (ClusterMemberModel cmModel : speakerGroup.getMembers()) {

      // Members whose channel matches no TupleChannelEnum value are left out.
      for (TupleChannelEnum tupleEnum : TupleChannelEnum.values()) {
        if (tupleEnum.value.equalsIgnoreCase(cmModel.getSpeakerChannel())) {

          DeviceInfo speakerInfo =
              groupMemberToDeviceInfoAdapter(cmModel, speakerGroup.getName(), tupleEnum);
          retSet.add(speakerInfo);
          break;
        }
      }
    }
    return retSet;
  }

  public static DeviceInfo groupMemberToDeviceInfoAdapter(
      ClusterMemberModel cmModel, String speakerGroupName, TupleChannelEnum tupleEnum) {
    DeviceInfo deviceInfoObj = new DeviceInfo();
    deviceInfoObj.setDsn(cmModel.getDsn());
    // Subwoofer-channel members get a different category value from all other channels.
    deviceInfoObj.setDeviceCategory(
        cmModel.getSpeakerChannel().equalsIgnoreCase("subwoofer") ? "subwoofer" : "speaker");
    deviceInfoObj.setDeviceType(cmModel.getDeviceType());
    deviceInfoObj.setDeviceFamily("WholeHomeAudioCluster");
    // For example, group "Den" gives "Den - " followed by the channel's fullName.
    String tupleSpeakerName = speakerGroupName + " - " + tupleEnum.fullName;
    deviceInfoObj.setName(tupleSpeakerName);
    return deviceInfoObj;
  }

  /**
   * Returns the first group that holds the device as a member (same DSN ignoring case, same device
   * type), or empty when the device is in no group.
   */
  public static Optional<SpeakerGroup> getExistingSpeakerGroup(
      List<SpeakerGroup> speakerGroups, DeviceInfo deviceInfo) {
    if (speakerGroups == null || deviceInfo.getDsn() == null) {
      return Optional.empty();
    }
    for (SpeakerGroup group : speakerGroups) {
      if (group.getMembers() == null) {
        continue;
      }
      for (ClusterMemberModel member : group.getMembers()) {
        if (deviceInfo.getDsn().equalsIgnoreCase(member.getDsn())
            && deviceInfo.getDeviceType().equalsIgnoreCase(member.getDeviceType())) {
          return Optional.of(group);
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Retrieves the street name but appends the last 4 characters of the dsn too.
   *
   * @param deviceType - deviceType
   * @param dsn - dsn
   * @return the displayable device name
   */
  public static String getDisplayableDeviceName(String deviceType, String dsn) {
    String returnString = AlexaEnabledDeviceTypes.getDeviceStreetName(deviceType);
    // A DSN under four characters gives the bare street name. Otherwise, for example, DSN
    // "G0AB12CD" gives the street name + " - 12CD".
    if (dsn.length() < 4) {
      Log.w(TAG, "The dsn length was less than 4, something is wrong");
    } else {
      String lastFourDigitsOfDsn = dsn.substring(dsn.length() - 4);
      returnString += " - " + lastFourDigitsOfDsn;
    }
    return returnString;
  }
}
