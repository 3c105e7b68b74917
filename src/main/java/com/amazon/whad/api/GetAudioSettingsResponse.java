/*
 * Carries the result of an audio settings query across a Parcel. The result is a status string,
 * one endpoint's id, type and volume, and an array of per-member EndpointAudioSettings.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class GetAudioSettingsResponse implements Parcelable {
    public static final Creator<GetAudioSettingsResponse> CREATOR = new Creator<GetAudioSettingsResponse>() {
        @Override
        public GetAudioSettingsResponse createFromParcel(Parcel in) {
            return new GetAudioSettingsResponse(in);
        }

        @Override
        public GetAudioSettingsResponse[] newArray(int size) {
            return new GetAudioSettingsResponse[size];
        }
    };
    public String endpointId;
    public String endpointType;
    public int volume;
    public EndpointAudioSettings[] memberEndpointsAudioSettings;
    public String responseStatus;

    private GetAudioSettingsResponse(Parcel in) {
        // responseStatus comes first on the wire, unlike the field declaration order. This
        // sequence must mirror writeToParcel, not the order of the fields.
        responseStatus = in.readString();
        endpointId = in.readString();
        endpointType = in.readString();
        volume = in.readInt();
        memberEndpointsAudioSettings = in.createTypedArray(EndpointAudioSettings.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(responseStatus);
        dest.writeString(endpointId);
        dest.writeString(endpointType);
        dest.writeInt(volume);
        // writeTypedArray writes a length prefix and then each element's fields, without class
        // names. A null array is written as length -1, and createTypedArray reads it back as null.
        dest.writeTypedArray(memberEndpointsAudioSettings, 0);
    }
}
