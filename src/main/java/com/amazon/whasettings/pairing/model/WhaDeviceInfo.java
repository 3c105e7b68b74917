/*
 * Holds a device's DSN, device type and WHA device id as three nullable strings that are set and
 * read without checks. GetWhaDeviceInfosResponse lists these objects and prints their type and id,
 * but not the DSN.
 */
package com.amazon.whasettings.pairing.model;

public class WhaDeviceInfo {
    private String deviceType;
    private String dsn;
    private String whaDeviceId;

    public WhaDeviceInfo() {
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getDsn() {
        return this.dsn;
    }

    public String getWhaDeviceId() {
        return this.whaDeviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public void setWhaDeviceId(String whaDeviceId) {
        this.whaDeviceId = whaDeviceId;
    }
}
