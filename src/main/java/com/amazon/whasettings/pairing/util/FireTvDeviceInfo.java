/*
 * Copies DeviceSignIn's static DSN and DEVICE_TYPE into immutable fields at construction; later
 * changes to those statics are not reflected here.
 */
package com.amazon.whasettings.pairing.util;

import android.content.Context;

import com.amazon.whasettings.signin.DeviceSignIn;

/**
 * This TV's serial number (dsn) and device type, as its sign-in service knows them.
 */
public final class FireTvDeviceInfo {
    public final String dsn;
    public final String deviceType;

    public FireTvDeviceInfo(Context context) {
        this.dsn = DeviceSignIn.DSN;
        this.deviceType = DeviceSignIn.DEVICE_TYPE;
    }
}
