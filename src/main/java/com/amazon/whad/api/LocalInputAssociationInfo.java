/*
 * Transfers three strings, an association id, a cluster id and a source component, across a
 * Parcel, and formats all three for logs.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocalInputAssociationInfo implements Parcelable {
    public static final Creator<LocalInputAssociationInfo> CREATOR = new Creator<LocalInputAssociationInfo>() {
        @Override
        public LocalInputAssociationInfo createFromParcel(Parcel in) {
            return new LocalInputAssociationInfo(in);
        }

        @Override
        public LocalInputAssociationInfo[] newArray(int size) {
            return new LocalInputAssociationInfo[size];
        }
    };
    public String associationId;
    public String clusterId;
    public String sourceComponent;

    /**
     * Reads the strings in the exact order writeToParcel writes them. Because all three are
     * strings, a mismatch would silently swap values instead of failing.
     */
    private LocalInputAssociationInfo(Parcel in) {
        this.associationId = in.readString();
        this.clusterId = in.readString();
        this.sourceComponent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.associationId);
        dest.writeString(this.clusterId);
        dest.writeString(this.sourceComponent);
    }

    /**
     * Unlike GroupVolumeUIInfo, every field is printed as is, and a null field prints as null.
     */
    public String toString() {
        return String.format("AssociationId: [%s]; ClusterId: [%s]; SourceComponent: [%s];",
                this.associationId, this.clusterId, this.sourceComponent);
    }
}
