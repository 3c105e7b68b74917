/*
 * Turns a selection into a speaker layout. The constructor expands selected groups into their
 * member devices and indexes every device by DSN and device type. It sets the subwoofer apart and
 * gives the remaining speakers channels. getDeviceInfo uses the same key to map a placed member
 * back to its device. Each instance is built once from a SelectionState and is not changed by its
 * own methods.
 */
package com.amazon.whasettings.pairing.uistate;

import android.util.Log;

import com.amazon.whasettings.pairing.constants.SpeakerChannel;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.model.SpeakerChannelMemberModel;
import com.amazon.whasettings.pairing.util.DeviceUtil;
import com.amazon.whasettings.pairing.util.LogUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** Keeps track of where the selected speakers are placed. */
public final class PlacementState {
  public static final String TAG = LogUtil.getTag(PlacementState.class);
  public final ArrayList<DeviceInfo> selectedDeviceInfo;

  public SpeakerChannelMemberModel leftSpeaker = null;
  public SpeakerChannelMemberModel rightSpeaker = null;
  public SpeakerChannelMemberModel centerSpeaker = null;
  public SpeakerChannelMemberModel subwoofer = null;
  public final HashMap<String, DeviceInfo> deviceInfoMap;

  /** Takes in the SelectionState to determine the PlacementState. */
  public PlacementState(final SelectionState selectionState) throws InvalidParameterException {
    Log.i(TAG, selectionState.toString());
    final HashSet<DeviceInfo> selectedDevices =
        DeviceUtil.expandDevices(selectionState.selectedDevices, selectionState.speakerGroups);

    final ArrayList<DeviceInfo> speakers = new ArrayList<>();
    deviceInfoMap = new HashMap<>();
    selectedDeviceInfo = new ArrayList<>();
    Log.i(TAG, "Selected Devices: " + selectedDevices);
    for (DeviceInfo device : selectedDevices) {
      // The key joins DSN and device type with '#', the form getDeviceInfo rebuilds; e.g. DSN AB12
      // and type T9 give "AB12#T9".
      deviceInfoMap.put(device.getDsn() + "#" + device.getDeviceType(), device);
      // Subwoofers stay out of the speaker count; if several are present, the last one iterated is
      // kept.
      if (device.isSubwoofer()) {
        subwoofer = new SpeakerChannelMemberModel(device.getDsn(), device.getDeviceType(), null);
      } else {
        speakers.add(device);
        selectedDeviceInfo.add(device);
      }
    }

    // Add subwoofer to selected device list after speakers
    if (subwoofer != null) {
      // This lookup succeeds because the subwoofer was indexed under the same key in the loop
      // above.
      selectedDeviceInfo.add(getDeviceInfo(subwoofer));
    }

    Log.i(TAG, "Speakers selected: " + speakers.size());
    // One speaker becomes center with no channel, two become left and right, and zero or three or
    // more (e.g. only a subwoofer) throw.
    if (speakers.size() == 1) {
      // Center speaker
      DeviceInfo deviceInfo = speakers.get(0);
      centerSpeaker =
          new SpeakerChannelMemberModel(deviceInfo.getDsn(), deviceInfo.getDeviceType(), null);
    } else if (speakers.size() == 2) {
      // Which speaker gets left follows HashSet iteration order, not the order in which the user
      // picked them.
      DeviceInfo deviceInfo = speakers.get(0);
      leftSpeaker =
          new SpeakerChannelMemberModel(
              deviceInfo.getDsn(), deviceInfo.getDeviceType(), SpeakerChannel.LEFT);
      deviceInfo = speakers.get(1);
      rightSpeaker =
          new SpeakerChannelMemberModel(
              deviceInfo.getDsn(), deviceInfo.getDeviceType(), SpeakerChannel.RIGHT);
    } else {
      throw new InvalidParameterException("Invalid number of speakers selected");
    }
  }

  /**
   * Returns null when the speaker was not among the placed devices.
   */
  public DeviceInfo getDeviceInfo(SpeakerChannelMemberModel speaker) {
    String deviceId = speaker.getDsn() + "#" + speaker.getDeviceType();
    return deviceInfoMap.get(deviceId);
  }
}
