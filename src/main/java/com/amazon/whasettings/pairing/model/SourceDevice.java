/*
 * Source device entry made of a DeviceInfo, a status string and a list of compatibility statuses,
 * each pairing a status with a tuple category. All three are set and read without checks and stay
 * null until set.
 */
package com.amazon.whasettings.pairing.model;

import java.util.List;

public class SourceDevice {
    private List<CompatibilityStatus> compatibilityStatuses;
    private DeviceInfo device;
    private String status;

    public SourceDevice() {
    }

    public List<CompatibilityStatus> getCompatibilityStatuses() {
        return this.compatibilityStatuses;
    }

    public DeviceInfo getDevice() {
        return this.device;
    }

    public String getStatus() {
        return this.status;
    }

    public void setCompatibilityStatuses(List<CompatibilityStatus> list) {
        this.compatibilityStatuses = list;
    }

    public void setDevice(DeviceInfo deviceInfo) {
        this.device = deviceInfo;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
