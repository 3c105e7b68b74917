/*
 * Parcelable record of one cluster: its id, name, type and two role flags. Instances are built
 * only from a Parcel, and writeToParcel emits the fields in the order the Parcel constructor reads
 * them: id, name, master flag, speaker flag, type.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class ClusterData implements Parcelable {
    public static final Creator<ClusterData> CREATOR = new Creator<ClusterData>() {
        @Override
        public ClusterData createFromParcel(Parcel in) {
            return new ClusterData(in);
        }

        @Override
        public ClusterData[] newArray(int size) {
            return new ClusterData[size];
        }
    };
    public final String clusterId;
    public final String clusterName;
    public final String clusterType;
    public final boolean isAudioDistributionMaster;
    public final boolean isSpeakerForCluster;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads must mirror writeToParcel exactly; swapping two reads would shift every later field.
     */
    public ClusterData(Parcel in) {
        clusterId = in.readString();
        clusterName = in.readString();
        // Flags travel as ints, and any nonzero value reads back as true.
        isAudioDistributionMaster = in.readInt() != 0;
        isSpeakerForCluster = in.readInt() != 0;
        clusterType = in.readString();
    }

    public String getClusterId() {
        return clusterId;
    }

    public String getClusterName() {
        return clusterName;
    }

    @Override
    public String toString() {
        // Prints the id, flags and type, a fixed REDACTED in place of the name, and the constants
        // 0 and false for the device count and HD fields.
        return String.format("ClusterId: [%s], ClusterName: [REDACTED], master: [%b], speakerForCluster: [%b], clusterType: [%s], deviceCount: [%d], isHDCapable: [%b];",
                this.clusterId,
                this.isAudioDistributionMaster,
                this.isSpeakerForCluster,
                this.clusterType,
                0,
                false);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(clusterId);
        parcel.writeString(clusterName);
        parcel.writeInt(isAudioDistributionMaster ? 1 : 0);
        parcel.writeInt(isSpeakerForCluster ? 1 : 0);
        parcel.writeString(clusterType);
    }
}
