package com.amazon.tv.jarvisuilibrary.util;

/**
 * Single shared instance. mDeviceType starts at 0, which matches no case in getDeviceModel.
 */
public final class DeviceInfoUtil {
    public static final DeviceInfoUtil sInstance = new DeviceInfoUtil();
    public int mDeviceType;

}
