/*
 * Immutable readiness snapshot for one device: its id, its type, an activeTSSId string and six
 * HealthStatus factors. Both constructors and writeToParcel use one field order: deviceId,
 * deviceType, isOnline, isTimeSynced, isSoftAPConnected, isVisible, isInProximity, activeTSSId,
 * hasAdHTSoftware. Statuses cross the parcel as their int value and come back through
 * HealthStatus.fromValue, so an unrecognised number reads as UNINITIALIZED.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class DeviceReadiness implements Parcelable {
    public static final Creator<DeviceReadiness> CREATOR = new Creator<DeviceReadiness>() {
        @Override
        public DeviceReadiness createFromParcel(Parcel in) {
            return new DeviceReadiness(in);
        }

        @Override
        public DeviceReadiness[] newArray(int size) {
            return new DeviceReadiness[size];
        }
    };
    public final String activeTSSId;
    public final String deviceId;
    public final String deviceType;
    public final HealthStatus hasAdHTSoftware;
    public final HealthStatus isInProximity;
    public final HealthStatus isOnline;
    public final HealthStatus isSoftAPConnected;
    public final HealthStatus isTimeSynced;
    public final HealthStatus isVisible;

    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public String toString() {
        // Statuses print as numbers, so HEALTHY shows as 2 and UNINITIALIZED as -1.
        return String.format("DeviceReadiness: [deviceId=%s, deviceType=%s, isOnline=%d, isTimeSynced=%d,"
                        + "isSoftAPConnected=%d, isVisible=%d, isInProximity=%d, activeTSSId=%s,"
                        + "hasAdHTSoftware=%d]", this.deviceId, this.deviceType, this.isOnline.value,
                this.isTimeSynced.value, this.isSoftAPConnected.value, this.isVisible.value,
                this.isInProximity.value, this.activeTSSId, this.hasAdHTSoftware.value);
    }

    public DeviceReadiness(Parcel in) {
        deviceId = in.readString();
        deviceType = in.readString();
        // An int such as 7 that matches no constant becomes UNINITIALIZED rather than failing.
        isOnline = HealthStatus.fromValue(in.readInt());
        isTimeSynced = HealthStatus.fromValue(in.readInt());
        isSoftAPConnected = HealthStatus.fromValue(in.readInt());
        isVisible = HealthStatus.fromValue(in.readInt());
        isInProximity = HealthStatus.fromValue(in.readInt());
        activeTSSId = in.readString();
        hasAdHTSoftware = HealthStatus.fromValue(in.readInt());
    }

    /**
     * Every HealthStatus argument must be non-null, because writeToParcel and toString read its
     * value field; the argument order matches the parcel order.
     */
    public DeviceReadiness(String deviceId, String deviceType, HealthStatus isOnline, HealthStatus isTimeSynced, HealthStatus isSoftAPConnected, HealthStatus isVisible, HealthStatus isInProximity, String activeTSSId, HealthStatus hasAdHTSoftware) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.isOnline = isOnline;
        this.isTimeSynced = isTimeSynced;
        this.isSoftAPConnected = isSoftAPConnected;
        this.isVisible = isVisible;
        this.isInProximity = isInProximity;
        this.activeTSSId = activeTSSId;
        this.hasAdHTSoftware = hasAdHTSoftware;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(deviceId);
        parcel.writeString(deviceType);
        // Each status is written as its value field, the same int that fromValue expects on the
        // read side.
        parcel.writeInt(isOnline.value);
        parcel.writeInt(isTimeSynced.value);
        parcel.writeInt(isSoftAPConnected.value);
        parcel.writeInt(isVisible.value);
        parcel.writeInt(isInProximity.value);
        parcel.writeString(activeTSSId);
        parcel.writeInt(hasAdHTSoftware.value);
    }
}
