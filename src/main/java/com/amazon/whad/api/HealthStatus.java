/*
 * Four-level health status that crosses Binder as a plain int from -1 to 2; fromValue maps an int
 * back to its constant.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public enum HealthStatus implements Parcelable {
    UNINITIALIZED(-1),
    UNHEALTHY(0),
    UNSURE(1),
    HEALTHY(2);
    
    public static final Creator<HealthStatus> CREATOR = new Creator<HealthStatus>() {
        @Override
        public HealthStatus createFromParcel(Parcel in) {
            // Reads the single int that writeToParcel writes.
            return HealthStatus.fromValue(in.readInt());
        }

        @Override
        public HealthStatus[] newArray(int size) {
            return new HealthStatus[size];
        }
    };
    public final int value;

    HealthStatus(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Linear search over the constants with UNINITIALIZED as the fallback, e.g. fromValue(2) gives
     * HEALTHY and fromValue(3) gives UNINITIALIZED.
     */
    public static HealthStatus fromValue(int statusValue) {
        HealthStatus[] values = values();
        int length = values.length;
        int index = 0;
        while (index < length) {
            HealthStatus healthStatus = values[index];
            if (healthStatus.value != statusValue) {
                index++;
            } else {
                return healthStatus;
            }
        }
        return UNINITIALIZED;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.value);
    }
}
