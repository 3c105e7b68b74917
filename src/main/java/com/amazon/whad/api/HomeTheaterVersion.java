/*
 * Home theater generation as a Parcelable enum that crosses Binder as its int value of -1, 0 or 1.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public enum HomeTheaterVersion implements Parcelable {
    UNKNOWN(-1),
    CLASSIC_HOME_THEATER(0),
    ADAPTIVE_HOME_THEATER(1);

    public static final Creator<HomeTheaterVersion> CREATOR = new Creator<HomeTheaterVersion>() {
        @Override
        public HomeTheaterVersion createFromParcel(Parcel in) {
            // Matches the int against each constant's value; any other int, for example 5, reads
            // as UNKNOWN instead of failing.
            int value = in.readInt();
            for (HomeTheaterVersion version : HomeTheaterVersion.values()) {
                if (version.value == value) {
                    return version;
                }
            }
            return UNKNOWN;
        }

        @Override
        public HomeTheaterVersion[] newArray(int size) {
            return new HomeTheaterVersion[size];
        }
    };
    public final int value;

    HomeTheaterVersion(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes only the value, the single int the CREATOR reads back.
        parcel.writeInt(this.value);
    }
}
