/*
 * Pairing helpers: build a placeholder DeviceInfo from a WHA device id and type, and choose the
 * home theater version from the view model's current selection.
 */
package com.amazon.whasettings.pairing.util;

import android.util.Log;

import com.amazon.whad.api.HomeTheaterVersion;
import com.amazon.whasettings.pairing.model.DeviceInfo;
import com.amazon.whasettings.pairing.model.TupleCategoryEnum;
import com.amazon.whasettings.pairing.uistate.SelectionState;
import com.amazon.whasettings.pairing.viewmodel.DeviceSelectionViewModel;

import java.util.Objects;

public final class CommonUtil {

  public static final String TAG = LogUtil.getTag(CommonUtil.class);

  public static DeviceInfo createDeviceInfoObj(String whaDeviceId, String deviceType) {
    DeviceInfo deviceInfo = new DeviceInfo();
    deviceInfo.setDsn("");
    deviceInfo.setDeviceType(deviceType);
    deviceInfo.setWhaDeviceId(whaDeviceId);
    // The name is built from the WHA id, not the DSN, so it ends with the id's last four
    // characters; shorter ids get no suffix.
    deviceInfo.setName(
        DeviceUtil.getDisplayableDeviceName(deviceType, whaDeviceId));
    // Because the category is empty, SelectionState's counts treat this device as neither a
    // speaker nor a subwoofer.
    deviceInfo.setDeviceCategory("");
    deviceInfo.setDeviceFamily("");
    return deviceInfo;
  }

  public static HomeTheaterVersion getHomeTheaterVersion(
      DeviceSelectionViewModel viewModel) {
    HomeTheaterVersion homeTheaterVersion = HomeTheaterVersion.CLASSIC_HOME_THEATER;

    // Throws NullPointerException when the view model holds no selection state yet.
    SelectionState selectionState = Objects.requireNonNull(viewModel.selectionState.getValue());
    // Counts the selected speakers, each group by its members
    int speakerCount = 0;
    for (DeviceInfo device : DeviceUtil.expandDevices(selectionState.selectedDevices, selectionState.speakerGroups)) {
      if (device.isSpeaker()) {
        speakerCount++;
      }
    }
    // The theater is adaptive only with shared adaptive capability and two or more speakers. For
    // example, one adaptive speaker plus a subwoofer counts 1 speaker, so it stays classic.
    if (Objects.requireNonNull(viewModel.selectionState.getValue()).
        selectedDevicesCommonCapabilities.contains(TupleCategoryEnum.ADAPTIVE_VIDEO.getValue())
        && speakerCount > 1) {
      homeTheaterVersion = HomeTheaterVersion.ADAPTIVE_HOME_THEATER;
    }
    Log.i(TAG, "homeTheaterVersion = " + homeTheaterVersion);
    return homeTheaterVersion;
  }
}
