/*
 * Carries four int values for a seek bar range and its delay limits across a Parcel, and formats
 * them for logs. The private constructor reads the fields in exactly the order writeToParcel
 * writes them, so the two must change together.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class AVSyncSeekBarRange implements Parcelable {
    /**
     * The constructor is private, so instances come only from this CREATOR. The fields stay public
     * and mutable after that.
     */
    public static final Creator<AVSyncSeekBarRange> CREATOR =
            new Creator<AVSyncSeekBarRange>() {
                @Override
                public AVSyncSeekBarRange createFromParcel(Parcel in) {
                    return new AVSyncSeekBarRange(in);
                }

                @Override
                public AVSyncSeekBarRange[] newArray(int size) {
                    return new AVSyncSeekBarRange[size];
                }
            };
    public int minDelayMs;
    public int maxDelayMs;
    public int defaultProgress;
    public int maxProgress;

    private AVSyncSeekBarRange(Parcel in) {
        minDelayMs = in.readInt();
        maxDelayMs = in.readInt();
        defaultProgress = in.readInt();
        maxProgress = in.readInt();
    }

    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minDelayMs);
        dest.writeInt(maxDelayMs);
        dest.writeInt(defaultProgress);
        dest.writeInt(maxProgress);
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * Prints all four values as is. Unlike GroupVolumeUIInfo.toString, nothing is hidden.
     */
    public final String toString() {
        return String.format("minDelayMs: [%d], maxDelayMs: [%d], defaultProgress: [%d], maxProgress : [%d]",
                minDelayMs, maxDelayMs, defaultProgress, maxProgress);
    }
}
