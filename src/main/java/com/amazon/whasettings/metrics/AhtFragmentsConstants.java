/*
 * Names the setup-flow states reported to metrics, each with a short string in mValue, and maps a
 * fragment's name to its state through convertFragmentToMetricState.
 */
package com.amazon.whasettings.metrics;

public enum AhtFragmentsConstants {
    UNKNOWN_STATE("unknown"),
    SETUP_START_STATE("setupStart"),
    INTRO_FRAGMENT("qsg"),
    SEARCHING_FRAGMENT("searching"),
    NO_DEVICES_AVAILABLE_STATE("noPairableDevices"),
    SELECTION_FRAGMENT("selection"),
    DEVICES_STATE_CHECK_FRAGMENT("stateCheck"),
    CREATE_OR_UPDATE_FRAGMENT("createOrUpdate"),
    PLACEMENT_FRAGMENT("placement"),
    CLASSIC_AHT_READY_STATE("classicAhtReady"),
    SETUP_WATCH_PREVIEW_STATE("setupWatchPreview"),
    CALIBRATION_LAUNCH_STATE("calibrationLaunch"),
    EXIT_STATE("exitSetup"),
    HOME_STATE("homeSetup");
    
    /**
     * mValue, not the constant name, is the label string; INTRO_FRAGMENT, for example, carries
     * "qsg".
     */
    public final String mValue;

    private AhtFragmentsConstants(String value) {
        this.mValue = value;
    }

    /**
     * Matches the exact, case-sensitive fragment name. A null or unmatched name gives
     * UNKNOWN_STATE. SETUP_START_STATE, CLASSIC_AHT_READY_STATE, SETUP_WATCH_PREVIEW_STATE,
     * CALIBRATION_LAUNCH_STATE, EXIT_STATE and HOME_STATE never come from here.
     */
    public static AhtFragmentsConstants convertFragmentToMetricState(String fragment) {
        // Switching on a null String would throw NullPointerException, so null is handled first.
        if (fragment == null) {
            return UNKNOWN_STATE;
        }
        switch (fragment) {
            case "IntroFragment":
                return INTRO_FRAGMENT;
            case "DevicePlacementFragment":
                return PLACEMENT_FRAGMENT;
            case "DeviceSelectionFragment":
                return SELECTION_FRAGMENT;
            case "SearchingFragment":
                return SEARCHING_FRAGMENT;
            case "DevicesStateCheckFragment":
                return DEVICES_STATE_CHECK_FRAGMENT;
            case "CreateOrUpdateFragment":
                return CREATE_OR_UPDATE_FRAGMENT;
            // An error screen is reported as the no-pairable-devices state, so metrics show
            // "noPairableDevices" for it.
            case "ErrorFragment":
                return NO_DEVICES_AVAILABLE_STATE;
            // Case matters here: "introfragment" falls through to this branch.
            default:
                return UNKNOWN_STATE;
        }
    }
}
