/*
 * Parcelable readiness report for one cluster that maps device ids to DeviceReadiness entries. The
 * LinkedHashMap keeps insertion order, and the parcel stores entries in that order, so the order
 * survives a round trip. The parcel holds the cluster id, then the entry count, then an id and a
 * DeviceReadiness for each entry.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ClusterReadiness implements Parcelable {
    public static final Creator<ClusterReadiness> CREATOR = new Creator<ClusterReadiness>() {
        @Override
        public ClusterReadiness createFromParcel(Parcel in) {
            return new ClusterReadiness(in);
        }

        @Override
        public ClusterReadiness[] newArray(int size) {
            return new ClusterReadiness[size];
        }
    };
    public String clusterId;
    public LinkedHashMap<String, DeviceReadiness> devices;

    /**
     * Empty report with an empty-string id and an empty map, so toString and writeToParcel work
     * without further setup.
     */
    public ClusterReadiness() {
        this.clusterId = "";
        this.devices = new LinkedHashMap<>();
    }

    /**
     * Keeps the given map as is; a null map makes toString and writeToParcel throw
     * NullPointerException.
     */
    public ClusterReadiness(String clusterId, LinkedHashMap<String, DeviceReadiness> devices) {
        this.clusterId = clusterId;
        this.devices = devices;
    }

    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public String toString() {
        return String.format("ClusterReadiness: [clusterId:%s, devices:%s]", this.clusterId, this.devices.toString());
    }

    public ClusterReadiness(Parcel in) {
        clusterId = in.readString();
        int size = in.readInt();
        // The count sizes the map; a negative count makes the map constructor throw
        // IllegalArgumentException.
        devices = new LinkedHashMap<>(size);
        for (int i = 0; i < size; i++) {
            String deviceId = in.readString();
            DeviceReadiness deviceReadiness = in.readParcelable(DeviceReadiness.class.getClassLoader());
            devices.put(deviceId, deviceReadiness);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(clusterId);
        parcel.writeInt(devices.size());
        // Entries are written in map order, one id string followed by its parcelable, matching the
        // read loop.
        for (Map.Entry<String, DeviceReadiness> entry : devices.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeParcelable(entry.getValue(), flags);
        }
    }
}
