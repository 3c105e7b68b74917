/*
 * Lists calibration events, each with a fixed int code, and sends them across a Parcel by that
 * code rather than by ordinal. Because of this, constants can be reordered without changing the
 * wire format, but every code must stay unique.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public enum FHTCalibrationEvent implements Parcelable {
    DEVICE_START(1),
    FIRETV_START(2),
    USER_START(3),
    GENERATING_COEFFICIENTS(4),
    CALIBRATION_SUCCESS(5),
    CALIBRATION_ERROR_OTHER(-1),
    CALIBRATION_SUCCESS_LOW(6),
    CALIBRATION_ERROR_MIC_MUTED(-2),
    CALIBRATION_ERROR_EFD_PLAYBACK(-3),
    CALIBRATION_ERROR_EFD_OTHER(-4),
    CALIBRATION_ERROR_TV_PLAYBACK(-5),
    CALIBRATION_ERROR_TV_OTHER(-6),
    CALIBRATION_ERROR_WAKEWORD(-7);

    public static final Creator<FHTCalibrationEvent> CREATOR = new Creator<FHTCalibrationEvent>() {
        @Override public FHTCalibrationEvent createFromParcel(Parcel source) {
            // Finds the event by a linear search over values(). For example, code 6 matches
            // CALIBRATION_SUCCESS_LOW even though that constant is declared after
            // CALIBRATION_ERROR_OTHER. A code with no match, such as 0, throws
            // IllegalArgumentException.
            int code = source.readInt();
            for (FHTCalibrationEvent event : values()) {
                if (event.code == code) {
                    return event;
                }
            }
            throw new IllegalArgumentException("Unrecognized code " + code);
        }

        @Override
        public FHTCalibrationEvent[] newArray(int size) {
            return new FHTCalibrationEvent[size];
        }
    };

    private final int code;

    FHTCalibrationEvent(int code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
    }
}
