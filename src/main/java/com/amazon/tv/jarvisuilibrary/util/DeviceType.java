/*
 * Maps integer device-type ordinals to model name strings, and values() lists those ordinals in
 * ascending order. Every ordinal that values() yields hits a case in getDeviceModel, because both
 * cover exactly 1 to 58. A caller can therefore loop over values() and pass each one to
 * getDeviceModel without reaching the default branch.
 */
package com.amazon.tv.jarvisuilibrary.util;

/**
 * The device types DeviceInfoUtil resolves, numbered 1 to 58, and their model names.
 */
public final class DeviceType {
    /**
     * 58 equals the highest case handled in getDeviceModel, so keep the two in step when a type
     * is added.
     */
    public static int[] values() {
        // Index i holds ordinal i + 1, so index 0 is 1 and index 57 is 58. A new array is built on
        // each call, so a caller's edits never affect later calls.
        int[] types = new int[58];
        // The loop is bounded by the array length, so changing the size at the allocation alone
        // extends the range.
        for (int i = 0; i < types.length; i++) {
            types[i] = i + 1;
        }
        return types;
    }

    /**
     * Maps a type ordinal in the range 1 to 58 to its model string. Some strings repeat: 2 and 31
     * both give AFTMM, and 13 and 25 both give AFTSO001. A model string therefore does not
     * identify a single ordinal.
     */
    public static String getDeviceModel(int deviceType) {
        // Each case returns at once, so none falls through into the next; for example
        // getDeviceModel(3) returns AFTS and getDeviceModel(58) returns AFTALMO.
        switch (deviceType) {
            case 1:
                return "AFTM";
            case 2:
                return "AFTMM";
            case 3:
                return "AFTS";
            case 4:
                return "AFTB";
            case 5:
                return "AFTT";
            case 6:
                return "AFTRS";
            case 7:
                return "AFTKMST12";
            case 8:
                return "AFTJMST12";
            case 9:
                return "AFTBAMR311";
            case 10:
                return "AFTEAMR311";
            case 11:
                return "AFTA";
            case 12:
                return "AFTN";
            case 13:
                return "AFTSO001";
            case 14:
                return "AFTSMST22";
            case 15:
                return "AFTWMST22";
            case 16:
                return "AFTL4MST22";
            case 17:
                return "AFTLFMST22";
            case 18:
                return "AFTLFT962X3";
            case 19:
                return "AFTLBT962E2";
            case 20:
                return "AFTSKI001";
            case 21:
                return "AFTDUR001";
            case 22:
                return "AFTDOL001";
            case 23:
                return "AFTAME001";
            case 24:
                return "AFTGRO001";
            case 25:
                // This is the same string as case 13, so a reverse lookup that scans values() in
                // order for AFTSO001 stops at 13 and never reaches 25.
                return "AFTSO001";
            case 26:
                return "AFTWI001";
            case 27:
                return "AFTEU014";
            case 28:
                return "AFTEU011";
            case 29:
                return "AFTR";
            case 30:
                return "AFTLE";
            case 31:
                // This is the same string as case 2, so scanning values() in order for AFTMM stops
                // at 2 and never reaches 31.
                return "AFTMM";
            case 32:
                return "AFTEUFF014";
            case 33:
                return "AFTDCT31";
            case 34:
                return "AFSMWI";
            case 35:
                return "AFTKING";
            case 36:
                return "AFTTIFF43";
            case 37:
                return "AFTTIFF55";
            case 38:
                return "AFTSS";
            case 39:
                return "AFTSSS";
            case 40:
                return "AFTBU001";
            case 41:
                return "AFTPR001";
            case 42:
                return "AFTMON001";
            case 43:
                return "AFTMON002";
            case 44:
                return "AFTKA";
            case 45:
                return "AFTJULI1";
            case 46:
                return "AFTANNA0";
            case 47:
                return "AFTKAFF001";
            case 48:
                return "AFTKA001";
            case 49:
                return "AFTKA002";
            case 50:
                return "AFTKAUK001";
            case 51:
                return "AFTKAUK002";
            case 52:
                return "AFTKADE001";
            case 53:
                return "AFTP0001";
            case 54:
                return "AFTSHAD1";
            case 55:
                return "AFTHA001";
            case 56:
                return "AFTHA003";
            case 57:
                return "AFTHA002";
            case 58:
                return "AFTALMO";
            // Any value outside 1 to 58, including 0, ends here. Throwing null raises a
            // NullPointerException.
            default:
                throw null;
        }
    }

}
