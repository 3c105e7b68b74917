/*
 * Wraps an audio stream and an optional multi-valued header map so both can cross a Parcel. The
 * wire layout is a leading int, the stream written with its class name, a header count, and then
 * each key followed by its string list. The writer always puts 0 in the leading slot, and the
 * reader only skips past it.
 */
package com.amazon.whad.api;

import amazon.speech.audio.IAudioStream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AudioStreamHolder implements Parcelable {
    public static final Creator<AudioStreamHolder> CREATOR =
            new Creator<AudioStreamHolder>() {
                @Override
                public AudioStreamHolder createFromParcel(Parcel in) {
                    return new AudioStreamHolder(in);
                }

                @Override
                public AudioStreamHolder[] newArray(int size) {
                    return new AudioStreamHolder[size];
                }
            };

    private final IAudioStream mAudioStream;
    private Map<String, List<String>> mHeaders;

    protected AudioStreamHolder(final Parcel in) {
        // format version, ignored
        in.readInt();
        mAudioStream = in.readParcelable(IAudioStream.class.getClassLoader());

        int nHeaders = in.readInt();
        // A count of zero leaves mHeaders null. An empty map that is written out therefore comes
        // back as null, not as an empty map.
        if (nHeaders > 0) {
            mHeaders = new HashMap<>();
            for (int i = 0; i < nHeaders; ++i) {
                final List<String> values = new ArrayList<>();
                final String key = in.readString();
                // The list goes into the map before readStringList fills it. This works because
                // the map holds the same list object that is filled on the next line.
                mHeaders.put(key, values);
                in.readStringList(values);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(0);
        dest.writeParcelable(mAudioStream, flags);
        // A null map and an empty map both write a count of 0. This matches the reader, which then
        // reads no entries.
        int nHeaders = mHeaders != null ? mHeaders.size() : 0;
        dest.writeInt(nHeaders);
        if (nHeaders > 0) {
            for (Map.Entry<String, List<String>> header : mHeaders.entrySet()) {
                dest.writeString(header.getKey());
                dest.writeStringList(header.getValue());
            }
        }
    }
}
