/*
 * Transfers one endpoint's id, type and int volume across a Parcel. It is also the element type of
 * the typed array in GetAudioSettingsResponse.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class EndpointAudioSettings implements Parcelable {
    public static final Creator<EndpointAudioSettings> CREATOR = new Creator<EndpointAudioSettings>() {
        @Override
        public EndpointAudioSettings createFromParcel(Parcel in) {
            return new EndpointAudioSettings(in);
        }

        @Override
        public EndpointAudioSettings[] newArray(int size) {
            return new EndpointAudioSettings[size];
        }
    };
    public String endpointId;
    public String endpointType;
    public int volume;

    /**
     * The read order must match writeToParcel: two strings, then the int. Any other order would
     * assign the two strings to the wrong fields or read the volume from the wrong slot.
     */
    private EndpointAudioSettings(Parcel in) {
        endpointId = in.readString();
        endpointType = in.readString();
        volume = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(endpointId);
        dest.writeString(endpointType);
        dest.writeInt(volume);
    }
}
