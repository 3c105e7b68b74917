/*
 * Transfers a cluster id string and a double speaker volume across a Parcel. The constructor reads
 * them in the same order that writeToParcel writes them.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains two fields - clusterId and speakerVolume.
 */
public final class ClusterAudioInfo implements Parcelable {
    public static final Creator<ClusterAudioInfo> CREATOR = new Creator<ClusterAudioInfo>() {
        @Override
        public ClusterAudioInfo createFromParcel(Parcel in) {
            return new ClusterAudioInfo(in);
        }

        @Override
        public ClusterAudioInfo[] newArray(int size) {
            return new ClusterAudioInfo[size];
        }
    };
    public String clusterId;
    public double speakerVolume;

    /**
     * This constructor is private, so instances come only from CREATOR. A null clusterId written
     * with writeString reads back as null.
     */
    private ClusterAudioInfo(Parcel in) {
        clusterId = in.readString();
        speakerVolume = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clusterId);
        dest.writeDouble(speakerVolume);
    }
}
