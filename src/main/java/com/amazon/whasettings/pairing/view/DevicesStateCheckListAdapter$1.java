package com.amazon.whasettings.pairing.view;

import com.amazon.whad.api.DeviceReadiness;

import java.util.Comparator;

/**
 * Orders devices by display name, ignoring case. The adapter's callback must be a
 * DevicesStateCheckFragment and both names must be non-null, or compare throws.
 */
public final class DevicesStateCheckListAdapter$1 implements Comparator {
    public final DevicesStateCheckListAdapter this$0;

    public DevicesStateCheckListAdapter$1(DevicesStateCheckListAdapter devicesStateCheckListAdapter) {
        this.this$0 = devicesStateCheckListAdapter;
    }

    @Override
    public final int compare(Object first, Object second) {
        DeviceReadiness deviceReadiness = (DeviceReadiness) first;
        DeviceReadiness deviceReadiness2 = (DeviceReadiness) second;
        DevicesStateCheckListAdapter devicesStateCheckListAdapter = this.this$0;
        String deviceName = ((DevicesStateCheckFragment) devicesStateCheckListAdapter.devicesStateCheckCallback).getDeviceName(deviceReadiness.deviceId, deviceReadiness.deviceType);
        DevicesStateCheckListAdapter devicesStateCheckListAdapter2 = this.this$0;
        return deviceName.compareToIgnoreCase(((DevicesStateCheckFragment) devicesStateCheckListAdapter2.devicesStateCheckCallback).getDeviceName(deviceReadiness2.deviceId, deviceReadiness2.deviceType));
    }
}
