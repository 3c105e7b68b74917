/*
 * Mutable holder that pairs one source device with a list of compatible devices and a list of
 * visible devices. It is filled through setters and read back through getters with no checks, so
 * any field stays null until it is set.
 */
package com.amazon.whasettings.pairing.model;

import java.util.List;

public class CandidateVisibility {
    /**
     * The list is stored as given, not copied, so later changes to the caller's list show through
     * the getter.
     */
    private List<DeviceInfo> compatibleDeviceList;
    private SourceDevice sourceDevice;
    private List<DeviceInfo> visibleDeviceList;

    public CandidateVisibility() {
    }

    public List<DeviceInfo> getCompatibleDeviceList() {
        return this.compatibleDeviceList;
    }

    public SourceDevice getSourceDevice() {
        return this.sourceDevice;
    }

    public List<DeviceInfo> getVisibleDeviceList() {
        return this.visibleDeviceList;
    }

    public void setCompatibleDeviceList(List<DeviceInfo> list) {
        this.compatibleDeviceList = list;
    }

    public void setSourceDevice(SourceDevice sourceDevice) {
        this.sourceDevice = sourceDevice;
    }

    public void setVisibleDeviceList(List<DeviceInfo> list) {
        this.visibleDeviceList = list;
    }
}
