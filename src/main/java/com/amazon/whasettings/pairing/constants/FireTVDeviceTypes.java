/*
 * Checks a device type string against every model string that DeviceType.values() yields, using a
 * linear scan.
 */
package com.amazon.whasettings.pairing.constants;

import com.amazon.tv.jarvisuilibrary.util.DeviceType;

/**
 * The TV device types: the models that the UI library's DeviceType knows.
 */
public final class FireTVDeviceTypes {
    /**
     * True when deviceType is exactly one of those models; null and unknown types give false.
     */
    public static boolean isFireTV(String deviceType) {
        for (int type : DeviceType.values()) {
            // Calling equals on the model rather than on deviceType lets a null argument simply
            // compare false instead of throwing.
            if (DeviceType.getDeviceModel(type).equals(deviceType)) {
                return true;
            }
        }
        return false;
    }
}
