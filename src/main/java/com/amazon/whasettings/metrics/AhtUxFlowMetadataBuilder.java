/*
 * Collects home theater setup-flow metric fields and flattens them into a string map for the
 * metric recorders. Setters, most of them chainable, fill the scalar fields, and
 * setClusterReadiness fills up to six per-device slots from a readiness report. build then emits
 * only the non-null fields, taking each device slot's key from MetricsConstants by ordinal. The
 * fields are public and mutable, and build does not reset them, so later calls see earlier values.
 */
package com.amazon.whasettings.metrics;

import com.amazon.whad.api.ClusterReadiness;
import com.amazon.whad.api.DeviceReadiness;
import com.amazon.whad.api.HealthStatus;
import com.amazon.whasettings.pairing.constants.FireTVDeviceTypes;

import java.util.HashMap;

public final class AhtUxFlowMetadataBuilder {

    // Metric key ordinals for the per-device type entries
    private static final int TYPES[] = {27, 31, 35, 39, 43, 47};

    // Metric key ordinals for the per-device id entries
    private static final int IDS[] = {28, 32, 36, 40, 44, 48};

    // Metric key ordinals for the per-device health state entries
    private static final int HEALTHSTATES[] = {29, 33, 37, 41, 45, 49};

    // Metric key ordinals for the per-device calibration state entries
    private static final int CALISTATES[] = {30, 34, 38, 42, 46, 50};

    /**
     * Number of device slots. The four per-device arrays and the four ordinal tables all have this
     * length, and setClusterReadiness stops filling slots once it is reached.
     */
    private static final int AHT_UX_FLOW_DEVICE_CAP = 6;

    /**
     * setClusterReadiness shortens device ids that start with this prefix to their last four
     * characters.
     */
    private static final String devicePrefix = "amzn1.alexa.wha.";

    public String sessionId;
    public String sourceState;
    public String desState;
    public Boolean isBundle;
    public Boolean isEdit;
    public Integer numDevices;

    /**
     * Parallel per-device slots: index i of each array describes the same device, and build leaves
     * out any null slot.
     */
    public final String[] deviceTypes = new String[AHT_UX_FLOW_DEVICE_CAP]; // max 6 devices
    public final String[] deviceIds = new String[AHT_UX_FLOW_DEVICE_CAP];
    public final String[] deviceHStates = new String[AHT_UX_FLOW_DEVICE_CAP];
    public final String[] deviceCaliStates = new String[AHT_UX_FLOW_DEVICE_CAP];

    /**
     * Builds a new map on each call. Boolean and Integer fields become text through
     * String.valueOf, so an isBundle of true is stored as "true".
     */
    public final HashMap<String, String> build() {
        HashMap<String, String> map = new HashMap<>();
        if (sessionId != null) {
            map.put("Session_Id", sessionId);
        }
        if (sourceState != null) {
            map.put("Source_State", sourceState);
        }
        if (desState != null) {
            map.put("Des_State", desState);
        }
        if (isBundle != null) {
            map.put("IsBundle", String.valueOf(isBundle));
        }
        if (isEdit != null) {
            map.put("IsEdit", String.valueOf(isEdit));
        }
        if (numDevices != null) {
            map.put("Num_Devices", String.valueOf(numDevices));
        }

        // The ordinals are 1-based, hence the minus one. Slot 0's type key is
        // MetricsConstants.values()[26].value, and slot 5's calibration key is values()[49].value.
        for (int i = 0; i < deviceTypes.length; i++) {
            String deviceType = deviceTypes[i];
            if (deviceType != null) {
                map.put(MetricsConstants.values()[TYPES[i] - 1].value, deviceType);
            }
            String deviceId = deviceIds[i];
            if (deviceId != null) {
                map.put(MetricsConstants.values()[IDS[i] - 1].value, deviceId);
            }
            String deviceHState = deviceHStates[i];
            if (deviceHState != null) {
                map.put(MetricsConstants.values()[HEALTHSTATES[i] - 1].value, deviceHState);
            }
            String deviceCaliState = deviceCaliStates[i];
            if (deviceCaliState != null) {
                map.put(MetricsConstants.values()[CALISTATES[i] - 1].value, deviceCaliState);
            }
        }
        return map;
    }

    /**
     * Copies up to six non-FireTV devices into consecutive slots, in the order the devices map
     * yields them. A null report, a null device map and null entries are ignored. Slots beyond the
     * last one filled keep whatever earlier calls wrote.
     */
    public final AhtUxFlowMetadataBuilder setClusterReadiness(final ClusterReadiness clusterReadiness) {
        if (clusterReadiness == null || clusterReadiness.devices == null) {
            return this;
        }

        int index = 0;
        for (DeviceReadiness d : clusterReadiness.devices.values()) {
            if (d != null) {
                if (index >= AHT_UX_FLOW_DEVICE_CAP) {
                    break;
                }
                String deviceType = d.deviceType;
                if (FireTVDeviceTypes.isFireTV(deviceType)) {
                    // A skipped device does not advance index, so the next device takes this slot.
                    continue;
                }
                deviceTypes[index] = deviceType;

                String deviceId = d.deviceId;
                // The prefix is sixteen characters, so the substring is always in range. For
                // example, a prefixed id ending in "a1b2" is stored as "a1b2".
                if (deviceId != null && deviceId.startsWith(devicePrefix)) {
                    deviceIds[index] = deviceId.substring(deviceId.length() - 4);
                } else {
                    deviceIds[index] = deviceId;
                }
                // One bit per healthy check, rendered as a 6-digit binary string
                int healthBits = 0;
                // Any status other than HEALTHY, including null, leaves the bit clear.
                healthBits = d.isOnline == HealthStatus.HEALTHY ? (healthBits | 0x01) : healthBits;
                healthBits = d.isTimeSynced == HealthStatus.HEALTHY ? (healthBits | 0x02) : healthBits;
                healthBits = d.isSoftAPConnected == HealthStatus.HEALTHY ? (healthBits | 0x04) : healthBits;
                healthBits = d.isVisible == HealthStatus.HEALTHY ? (healthBits | 0x08) : healthBits;
                healthBits = d.isInProximity == HealthStatus.HEALTHY ? (healthBits | 0x10) : healthBits;
                healthBits = d.hasAdHTSoftware == HealthStatus.HEALTHY ? (healthBits | 0x20) : healthBits;

                // Bit 0 is the rightmost digit. Example: online and visible give healthBits 0x09,
                // "1001", padded to "001001". The highest value 0x3F is "111111", so the result is
                // always six digits.
                deviceHStates[index] = String.format("%6s", Integer.toBinaryString(healthBits)).replace(' ', '0');

                index++;
            }
        }
        return this;
    }

    /**
     * Unlike the other setters, this returns nothing, so it cannot be chained.
     */
    public final void setNumDevices(final int deviceCount) {
        numDevices = deviceCount;
    }

    public final AhtUxFlowMetadataBuilder setIsBundle(final boolean isBundle) {
        this.isBundle = isBundle;
        return this;
    }

    public final AhtUxFlowMetadataBuilder setIsEdit(final boolean isEdit) {
        this.isEdit = isEdit;
        return this;
    }

    public final AhtUxFlowMetadataBuilder setSessionId(final String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public final AhtUxFlowMetadataBuilder setSourceState(final String sourceState) {
        this.sourceState = sourceState;
        return this;
    }

    public final AhtUxFlowMetadataBuilder setDestState(final String desState) {
        this.desState = desState;
        return this;
    }
}
