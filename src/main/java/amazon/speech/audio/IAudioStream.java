/*
 * Declares an audio stream that is parcelable and closeable, plus a nested Format that carries
 * encoding, sample rate and channel count through a Parcel. Format's constructor accepts only a
 * fixed set of encodings, and CREATOR rebuilds a Format through that constructor, so unparcelling
 * an unlisted encoding throws IllegalArgumentException.
 */
package amazon.speech.audio;

import android.media.AudioFormat;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Closeable;

/**
 * An audio stream that is both {@link Closeable} and {@link android.os.Parcelable}.
 */
public interface IAudioStream extends Parcelable, Closeable {

    /**
     * Parcelable description of an audio stream's encoding, sample rate and channel count.
     */
    public static final class Format implements Parcelable {

        public static final Creator<Format> CREATOR = new Creator<Format>() {

            @Override
            public Format createFromParcel(Parcel parcel) {
                // Arguments are read in the order writeToParcel writes them: encoding, sample
                // rate, channel count.
                return new Format(parcel.readInt(),
                                  parcel.readInt(),
                                  parcel.readInt());
            }

            @Override
            public Format[] newArray(int size) {
                return new Format[size];
            }
        };

        @SuppressWarnings("unused")
        private int mEncoding;
        @SuppressWarnings("unused")
        private int mSampleRate;
        @SuppressWarnings("unused")
        private int mChannelCount;

        public Format(int encoding, int sampleRate, int channelCount) {
            mEncoding = encoding;
            mSampleRate = sampleRate;
            mChannelCount = channelCount;
            // Fields are assigned before this check, but a throw still aborts construction, so no
            // Format with an unlisted encoding is ever returned.
            switch (mEncoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
            case AudioFormat.ENCODING_PCM_16BIT:
            case AudioFormat.ENCODING_PCM_FLOAT:
            case AudioFormat.ENCODING_DEFAULT:
            case 1000:
            case 1001:
                break;
            default:
                throw new IllegalArgumentException("Unhandled encoding " + mEncoding);
            }
        }

        @Override
        public int describeContents() {
            // no special contents
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Reordering these writes requires the same change in createFromParcel, or values
            // swap.
            parcel.writeInt(mEncoding);
            parcel.writeInt(mSampleRate);
            parcel.writeInt(mChannelCount);
        }
    }
}
