/*
 * Carries the outcome of a volume change across Binder as a Parcelable. writeToParcel flattens the
 * status, the endpoint id and type, the overall volume and the per-member volumes. The private
 * constructor, reached through CREATOR, reads them back in the same order. Writer and reader must
 * change together, since a parcel holds no field names.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class SetVolumeResponse implements Parcelable {
    public static final Creator<SetVolumeResponse> CREATOR = new Creator<SetVolumeResponse>() {
        @Override
        public final SetVolumeResponse createFromParcel(Parcel in) {
            return new SetVolumeResponse(in);
        }

        @Override
        public final SetVolumeResponse[] newArray(int size) {
            return new SetVolumeResponse[size];
        }
    };
    public String endpointId;
    public String endpointType;
    public Map<String, Integer> memberDeviceVolumes;
    public String responseStatus;
    public int volume;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flag) {
        dest.writeString(this.responseStatus);
        dest.writeString(this.endpointId);
        dest.writeString(this.endpointType);
        dest.writeInt(this.volume);
        // The member count goes first so the reader knows how many pairs follow; two members write
        // 2, then id, volume, id, volume.
        dest.writeInt(this.memberDeviceVolumes.size());
        for (Map.Entry<String, Integer> entry : this.memberDeviceVolumes.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue().intValue());
        }
    }

    private SetVolumeResponse(Parcel in) {
        this.responseStatus = in.readString();
        this.endpointId = in.readString();
        this.endpointType = in.readString();
        this.volume = in.readInt();
        int size = in.readInt();
        // A fresh HashMap is filled, so the sender's map type and iteration order are not kept.
        Map<String, Integer> memberVolumes = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String deviceId = in.readString();
            int volume = in.readInt();
            memberVolumes.put(deviceId, volume);
        }
        this.memberDeviceVolumes = memberVolumes;
    }
}
