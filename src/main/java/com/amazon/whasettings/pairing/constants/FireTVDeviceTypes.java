package com.amazon.whasettings.pairing.constants;

/**
 * The Fire TV device types. As in AlexaEnabledDeviceTypes, each constant's name is its device type
 * string. The ids are the Fire TV models that the UI library's DeviceType knows, each once.
 */
public enum FireTVDeviceTypes {
    AFTM, AFTMM, AFTS, AFTB, AFTT, AFTRS, AFTKMST12, AFTJMST12, AFTBAMR311, AFTEAMR311, AFTA, AFTN,
    AFTSO001, AFTSMST22, AFTWMST22, AFTL4MST22, AFTLFMST22, AFTLFT962X3, AFTLBT962E2, AFTSKI001,
    AFTDUR001, AFTDOL001, AFTAME001, AFTGRO001, AFTWI001, AFTEU014, AFTEU011, AFTR, AFTLE,
    AFTEUFF014, AFTDCT31, AFSMWI, AFTKING, AFTTIFF43, AFTTIFF55, AFTSS, AFTSSS, AFTBU001, AFTPR001,
    AFTMON001, AFTMON002, AFTKA, AFTJULI1, AFTANNA0, AFTKAFF001, AFTKA001, AFTKA002, AFTKAUK001,
    AFTKAUK002, AFTKADE001, AFTP0001, AFTSHAD1, AFTHA001, AFTHA003, AFTHA002, AFTALMO;

    /**
     * True when deviceType is exactly one of these names; null and unknown types give false.
     */
    public static boolean isFireTV(String deviceType) {
        for (FireTVDeviceTypes type : values()) {
            if (type.name().equals(deviceType)) {
                return true;
            }
        }
        return false;
    }
}
