/*
 * Carries a single IAudioStream across a Parcel. Writing always uses writeParcelable, which puts
 * the class name before the stream. Reading tries that layout first and falls back to
 * AudioStream's own CREATOR for data that has no class name prefix.
 */
package com.amazon.whad.api;

import amazon.speech.audio.AudioStream;
import amazon.speech.audio.IAudioStream;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableIAudioStream implements Parcelable {
    public static final Creator<ParcelableIAudioStream> CREATOR =
            new Creator<ParcelableIAudioStream>() {
                @Override
                public ParcelableIAudioStream createFromParcel(Parcel in) {
                    return new ParcelableIAudioStream(in);
                }

                @Override
                public ParcelableIAudioStream[] newArray(int size) {
                    return new ParcelableIAudioStream[size];
                }
            };

    private final IAudioStream mAudioStream;

    protected ParcelableIAudioStream(final Parcel in) {
        IAudioStream audioStream = null;

        final int parcelPosition = in.dataPosition();
        try {
            audioStream = in.readParcelable(IAudioStream.class.getClassLoader());
        } catch (Exception unused) {
            // Rewinds to the saved position because the failed readParcelable may have consumed
            // part of the data. Without the rewind, the fallback would start reading at the wrong
            // offset.
            in.setDataPosition(parcelPosition);
            audioStream = AudioStream.CREATOR.createFromParcel(in);
        }
        mAudioStream = audioStream;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mAudioStream, flags);
    }
}
