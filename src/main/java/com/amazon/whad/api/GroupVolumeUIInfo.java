/*
 * Carries three flags and a friendly name across a Parcel for a volume UI. Its toString logs the
 * flags but not the name.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class GroupVolumeUIInfo implements Parcelable {
    public static final Creator<GroupVolumeUIInfo> CREATOR =
            new Creator<GroupVolumeUIInfo>() {
                @Override
                public GroupVolumeUIInfo createFromParcel(Parcel in) {
                    return new GroupVolumeUIInfo(in);
                }

                @Override
                public GroupVolumeUIInfo[] newArray(int size) {
                    return new GroupVolumeUIInfo[size];
                }
            };

    public boolean isEnabled;
    public boolean isPlaying;
    public boolean isGroup;
    public String friendlyName;

    private GroupVolumeUIInfo(Parcel in) {
        // Booleans travel as ints. Only exactly 1 reads as true, so any other value, such as 2,
        // reads as false.
        this.isEnabled = in.readInt() == 1;
        this.isPlaying = in.readInt() == 1;
        this.isGroup = in.readInt() == 1;
        this.friendlyName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isEnabled ? 1 : 0);
        dest.writeInt(this.isPlaying ? 1 : 0);
        dest.writeInt(this.isGroup ? 1 : 0);
        dest.writeString(this.friendlyName);
    }

    /**
     * friendlyName is replaced by a fixed REDACTED marker, so it never reaches logs. Only three
     * arguments are passed, to match the three %b specifiers.
     */
    public String toString() {
        return String.format("isEnabled: [%b]; isPlaying: [%b]; isGroup: [%b]; friendlyName: [REDACTED];",
                this.isEnabled, this.isPlaying, this.isGroup);
    }
}
