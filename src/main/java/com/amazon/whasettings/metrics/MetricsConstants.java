/*
 * Collects the fixed strings used in metrics reporting: a group identifier and region code,
 * attribute keys, ingress and source values, per-device attribute keys, and event descriptors.
 * Each constant carries its string in value. Event descriptors come as adjacent NAME and ID
 * constants, a readable event name followed by a separate identifier string.
 */
package com.amazon.whasettings.metrics;

public enum MetricsConstants {
    /**
     * The first two constants hold configuration strings rather than attribute keys.
     */
    PACKAGE_METRICS_GROUP_ID("re7qhtne"),
    REGION_CODE("us-east-1"),
    /**
     * EVENT_NAME_KEY and EVENT_COUNT_KEY are lower-case keys, unlike the capitalised Ingress,
     * Action and Component keys that follow.
     */
    EVENT_NAME_KEY("event_name"),
    EVENT_COUNT_KEY("event_count"),
    INGRESS_KEY("Ingress"),
    ACTION_KEY("Action"),
    COMPONENT_KEY("Component"),
    MANUAL_INGRESS_VALUE("manual"),
    TROUBLESHOOTING_INGRESS_VALUE("troubleshooting"),
    UNPAIR_INGRESS_VALUE("unpair"),
    NETWORK_ERROR_INGRESS_VALUE("network_error"),
    HDMI_ISSUES_INGRESS_VALUE("hdmi_issues"),
    EDIT_INGRESS_VALUE("edit"),
    DEVICE_OFFLINE_INGRESS_VALUE("device_offline"),
    CONTENT_PLAYBACK_INGRESS_VALUE("content_playback"),
    NOTIFICATION_INGRESS_VALUE("notification"),
    FFP_SOURCE_STRING("ffp_on_ftv"),
    AHT_SETTINGS_SOURCE_STRING("aht_settings"),
    AHT_DIAGNOSTIC_SOURCE_STRING("aht_diagnotics"),
    /**
     * These are mixed-case keys. SESSION_ID_LOWER and SOURCE_STATE_LOWER below carry the same
     * words in lower case, and a case-sensitive consumer treats the two forms as separate keys.
     */
    SESSION_ID("Session_Id"),
    SOURCE_STATE("Source_State"),
    DES_STATE("Des_State"),
    IS_BUNDLE("IsBundle"),
    IS_EDIT("IsEdit"),
    NUM_DEVICES("Num_Devices"),
    FTV_CALI_STATUS("Ftv_Cali_Status"),
    /**
     * Device keys repeat four suffixes, TYPE, ID, HSTATE and CALI_STATE, for D1 through D6, so
     * these constants describe at most six devices; a seventh would need four new entries.
     */
    D1_TYPE("D1_Type"),
    D1_ID("D1_Id"),
    D1_HSTATE("D1_Hstate"),
    /**
     * The strings differ in case from the constant names: D1_CALI_STATE is "D1_Cali_state" and
     * D1_HSTATE is "D1_Hstate". Keys must therefore be taken from value, not rebuilt from name().
     */
    D1_CALI_STATE("D1_Cali_state"),
    D2_TYPE("D2_Type"),
    D2_ID("D2_Id"),
    D2_HSTATE("D2_Hstate"),
    D2_CALI_STATE("D2_Cali_state"),
    D3_TYPE("D3_Type"),
    D3_ID("D3_Id"),
    D3_HSTATE("D3_Hstate"),
    D3_CALI_STATE("D3_Cali_state"),
    D4_TYPE("D4_Type"),
    D4_ID("D4_Id"),
    D4_HSTATE("D4_Hstate"),
    D4_CALI_STATE("D4_Cali_state"),
    D5_TYPE("D5_Type"),
    D5_ID("D5_Id"),
    D5_HSTATE("D5_Hstate"),
    D5_CALI_STATE("D5_Cali_state"),
    D6_TYPE("D6_Type"),
    D6_ID("D6_Id"),
    D6_HSTATE("D6_Hstate"),
    D6_CALI_STATE("D6_Cali_state"),
    SESSION_ID_LOWER("session_id"),
    SOURCE_STATE_LOWER("source_state"),
    /**
     * From here to the end, each NAME constant is directly followed by its ID constant, so adding
     * an event means adding both, next to each other.
     */
    HTT_CREATION_SUCCESSFUL_NAME("HttCreationSuccessful"),
    HTT_CREATION_SUCCESSFUL_ID("7ed2/2/02330403"),
    HTT_EDIT_SUCCESSFUL_NAME("HttEditSuccessful"),
    HTT_EDIT_SUCCESSFUL_ID("ifgo/2/03330403"),
    HTT_FFP_NOTIFICATION_DISPLAYED_NAME("HttFfpNotificationDisplayed"),
    HTT_FFP_NOTIFICATION_DISPLAYED_ID("pqt4/2/03330403"),
    HTT_PAIRING_ACTIVITY_LAUNCHED_NAME("HttPairingActivityLaunched"),
    HTT_PAIRING_ACTIVITY_LAUNCHED_ID("qs9w/2/02330403"),
    HTT_UNPAIRING_ACTIVITY_LAUNCHED_NAME("HttUnpairingActivityLaunched"),
    HTT_UNPAIRING_ACTIVITY_LAUNCHED_ID("l76r/2/02330403"),
    HTT_EDIT_ACTIVITY_LAUNCHED_NAME("HttEditActivityLaunched"),
    HTT_EDIT_ACTIVITY_LAUNCHED_ID("25g9/2/03330403"),
    HTT_DELETION_SUCCESSFUL_NAME("HttDeletionSuccessful"),
    HTT_DELETION_SUCCESSFUL_ID("gvwi/2/02330403"),
    HTT_DELETION_FAILED_NAME("HttDeletionFailed"),
    HTT_DELETION_FAILED_ID("01q1/2/02330403"),
    HTT_CREATION_FAILED_NAME("HttCreationFailed"),
    HTT_CREATION_FAILED_ID("rfye/2/02330403"),
    HTT_EDIT_FAILED_NAME("HttEditFailed"),
    HTT_EDIT_FAILED_ID("ke88/2/03330403"),
    HTT_UNPAIRING_CANCELED_NAME("HttUnpairingCanceled"),
    HTT_UNPAIRING_CANCELED_ID("bdt0/2/02330403"),
    HTT_INVALID_PAIRING_NAME("HttInvalidPairing"),
    HTT_INVALID_PAIRING_ID("eqha/2/02330403"),
    HTT_PAIRING_CANCELED_NAME("HttPairingCanceled"),
    HTT_PAIRING_CANCELED_ID("bfwj/2/02330403"),
    AHT_DIAGNOSTIC_LAUNCHED_NAME("AHTDiagnosticLaunched"),
    AHT_DIAGNOSTIC_LAUNCHED_ID("mw5a/2/03330403"),
    AHT_DIAGNOSTIC_TEST_PLAYBACK_NAME("AHTDiagnosticTestPlayback"),
    AHT_DIAGNOSTIC_TEST_PLAYBACK_ID("1gao/2/03330403"),
    AHT_DIAGNOSTIC_HEALTH_FACTOR_UPDATE_NAME("AHTDiagnosticHealthFactorUpdate"),
    AHT_DIAGNOSTIC_HEALTH_FACTOR_UPDATE_ID("ywqi/2/03330403"),
    /**
     * These enum names carry an HTT prefix that their strings lack.
     * HTT_GAMING_MODE_ENABLED_OPTION_CLICKED_NAME is "GamingModeEnabledOptionClicked", and
     * HTT_SETTINGS_ACTION_CLICKED_NAME below is "SettingActionClicked".
     */
    HTT_GAMING_MODE_DISABLED_OPTION_CLICKED_NAME("GamingModeDisabledOptionClicked"),
    HTT_GAMING_MODE_DISABLED_OPTION_CLICKED_ID("o815/2/03330403"),
    HTT_GAMING_MODE_ENABLED_OPTION_CLICKED_NAME("GamingModeEnabledOptionClicked"),
    HTT_GAMING_MODE_ENABLED_OPTION_CLICKED_ID("zp89/2/02330403"),
    HTT_QUALITY_MULTICHANNEL_HIGH_OPTION_CLICKED_NAME("QualityMultichannelHighOptionClicked"),
    HTT_QUALITY_MULTICHANNEL_HIGH_OPTION_CLICKED_ID("sgz0/2/02330403"),
    HTT_QUALITY_MULTICHANNEL_LOW_OPTION_CLICKED_NAME("QualityMultichannelLowOptionClicked"),
    HTT_QUALITY_MULTICHANNEL_LOW_OPTION_CLICKED_ID("if8y/2/02330403"),
    HTT_QUALITY_STEREO_HIGH_OPTION_CLICKED_NAME("QualityStereoHighOptionClicked"),
    HTT_QUALITY_STEREO_HIGH_OPTION_CLICKED_ID("4b7x/2/02330403"),
    HTT_QUALITY_STEREO_LOW_OPTION_CLICKED_NAME("QualityStereoLowOptionClicked"),
    HTT_QUALITY_STEREO_LOW_OPTION_CLICKED_ID("l7fw/2/02330403"),
    HTT_ARC_SETUP_ENABLED_OPTION_CLICKED_NAME("ArcSetupEnabledOptionClicked"),
    HTT_ARC_SETUP_ENABLED_OPTION_CLICKED_ID("20dh/2/03330403"),
    HTT_ARC_SETUP_DISABLED_OPTION_CLICKED_NAME("ArcSetupDisabledOptionClicked"),
    HTT_ARC_SETUP_DISABLED_OPTION_CLICKED_ID("qyza/2/02330403"),
    HTT_SETTINGS_ACTION_CLICKED_NAME("SettingActionClicked"),
    HTT_SETTINGS_ACTION_CLICKED_ID("ihpw/2/02330403"),
    /**
     * The static troubleshooting events share the Aht prefix in both enum name and string, unlike
     * the HTT option events above.
     */
    AHT_STATIC_TROUBLESHOOTING_LAUNCHED_NAME("AhtStaticTroubleshootingLaunched"),
    AHT_STATIC_TROUBLESHOOTING_LAUNCHED_ID("41xe/2/03330403"),
    AHT_STATIC_TROUBLESHOOTING_OPTION_CLICKED_NAME("AhtStaticTroubleshootingOptionClicked"),
    AHT_STATIC_TROUBLESHOOTING_OPTION_CLICKED_ID("uxme/2/03330403"),
    AHT_STATIC_TROUBLESHOOTING_OK_CLICKED_NAME("AhtStaticTroubleshootingOkClicked"),
    AHT_STATIC_TROUBLESHOOTING_OK_CLICKED_ID("meon/2/03330403"),
    AHT_STATIC_TROUBLESHOOTING_HELP_CLICKED_NAME("AhtStaticTroubleshootingHelpClicked"),
    AHT_STATIC_TROUBLESHOOTING_HELP_CLICKED_ID("82h4/2/03330403"),
    AHT_DEVICE_SELECTION_SAVE_BUTTON_CLICKED_NAME("AhtDeviceSelectionSaveButtonClicked"),
    AHT_DEVICE_SELECTION_SAVE_BUTTON_CLICKED_ID("0q4l/2/02330463"),
    AHT_CALIBRATION_INTENT_SENT_NAME("AhtCalibrationIntentSent"),
    AHT_CALIBRATION_INTENT_SENT_ID("fl0p/2/02330463"),
    HTT_QUALITY_TOAST_DISPLAYED_NAME(""),
    HTT_QUALITY_TOAST_DISPLAYED_ID(""),
    MRM_HANDLE_JOIN_LATER_DISPLAYED_NAME(""),
    MRM_HANDLE_JOIN_LATER_DISPLAYED_ID(""),
    MRM_HANDLE_JOIN_LATER_DISMISSED_NAME(""),
    MRM_HANDLE_JOIN_LATER_DISMISSED_ID(""),
    HTT_AVLSU_REBOOT_TOAST_DISPLAYED_NAME(""),
    HTT_AVLSU_REBOOT_TOAST_DISPLAYED_ID(""),
    AHT_UX_FLOW_NAME("AhtUxFlow"),
    AHT_UX_FLOW_ID("9imb/2/03330463"),
    AHT_RESCAN_INITIATED_NAME("AhtRescanInitiated"),
    AHT_RESCAN_INITIATED_ID("v0fn/2/04330463");
    
    /**
     * Read value to get the metric string: EVENT_NAME_KEY.value is "event_name", while
     * EVENT_NAME_KEY.name() is "EVENT_NAME_KEY".
     */
    public String value;

    /**
     * Every constant passes through this constructor, so each value is assigned when the enum
     * class initializes.
     */
    private MetricsConstants(String value) {
        this.value = value;
    }
}
