/*
 * Maps string action identifiers to enum constants and back, so code can turn an action string
 * received at runtime into a typed Action and read the string from a constant through value or
 * getValue().
 */
package com.amazon.whasettings.pairing.constants;

public enum Action {
    PAIRING("com.amazon.whasettings.pairing.action.PAIRING"),
    UNPAIRING("com.amazon.whasettings.pairing.action.UNPAIRING"),
    EDIT("com.amazon.whasettings.pairing.action.EDIT"),
    /**
     * Its identifier has no package prefix, unlike the others; getByValue still resolves it
     * because matching compares whole strings.
     */
    PAIRING_ACTIVITY_FINISH("finish_home_theater_pairing_activity"),
    NETWORK_ERROR("com.amazon.whasettings.troubleshooting.action.NETWORK_ERROR"),
    DEVICE_OFFLINE("com.amazon.whasettings.troubleshooting.action.DEVICE_OFFLINE"),
    HDMI_ISSUES("com.amazon.whasettings.troubleshooting.action.HDMI_ISSUES"),
    CONTENT_PLAYBACK_ISSUES("com.amazon.whasettings.troubleshooting.action.CONTENT_PLAYBACK_ISSUES"),
    BUNDLE_LAUNCH("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH"),
    BUNDLE_UPDATE("com.amazon.whasettings.pairing.action.BUNDLE_UPDATE"),
    BUNDLE_LAUNCH_FTV("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH_FTV"),
    BUNDLE_LAUNCH_EFD("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH_EFD"),
    BUNDLE_LAUNCH_NOTIFICATION("com.amazon.whasettings.pairing.action.BUNDLE_LAUNCH_NOTIFICATION");

    public final String value;

    private Action(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares the input against each constant's string in declaration order and returns the first
     * match; for example "com.amazon.whasettings.pairing.action.EDIT" returns EDIT. Because equals
     * is called on the constant's string, a null input causes no NullPointerException and simply
     * reaches the throw below.
     */
    public static Action getByValue(String value) {
        if (PAIRING.value.equals(value)) {
            return PAIRING;
        } else if (UNPAIRING.value.equals(value)) {
            return UNPAIRING;
        } else if (EDIT.value.equals(value)) {
            return EDIT;
        } else if (PAIRING_ACTIVITY_FINISH.value.equals(value)) {
            return PAIRING_ACTIVITY_FINISH;
        } else if (NETWORK_ERROR.value.equals(value)) {
            return NETWORK_ERROR;
        } else if (DEVICE_OFFLINE.value.equals(value)) {
            return DEVICE_OFFLINE;
        } else if (HDMI_ISSUES.value.equals(value)) {
            return HDMI_ISSUES;
        } else if (CONTENT_PLAYBACK_ISSUES.value.equals(value)) {
            return CONTENT_PLAYBACK_ISSUES;
        } else if (BUNDLE_LAUNCH.value.equals(value)) {
            return BUNDLE_LAUNCH;
        } else if (BUNDLE_UPDATE.value.equals(value)) {
            return BUNDLE_UPDATE;
        } else if (BUNDLE_LAUNCH_FTV.value.equals(value)) {
            return BUNDLE_LAUNCH_FTV;
        } else if (BUNDLE_LAUNCH_EFD.value.equals(value)) {
            return BUNDLE_LAUNCH_EFD;
        } else if (BUNDLE_LAUNCH_NOTIFICATION.value.equals(value)) {
            return BUNDLE_LAUNCH_NOTIFICATION;
        }
        // Reached for null or any string not listed, including one that differs only in case or
        // whitespace; a new constant is only found once a branch for it is added above.
        throw new IllegalArgumentException("No enum value " + value);
    }
}
