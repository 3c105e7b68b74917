/*
 * Wraps a list of WHA device infos. toString lists each non-null entry's device type and WHA
 * device id for logging and leaves the DSN out.
 */
package com.amazon.whasettings.pairing.model;

import java.util.List;

public class GetWhaDeviceInfosResponse {
    private List<WhaDeviceInfo> whaDeviceInfos;

    public GetWhaDeviceInfosResponse() {
    }

    public List<WhaDeviceInfo> getWhaDeviceInfos() {
        return this.whaDeviceInfos;
    }

    public void setWhaDeviceInfos(List<WhaDeviceInfo> list) {
        this.whaDeviceInfos = list;
    }

    @Override
    public String toString() {
        // A null list and an empty list both give "". Two entries give "deviceType = A,
        // whaDeviceId = 1,deviceType = B, whaDeviceId = 2,", with a trailing comma and any null
        // entries skipped.
        if (this.whaDeviceInfos == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (WhaDeviceInfo whaDeviceInfo : this.whaDeviceInfos) {
            if (whaDeviceInfo != null) {
                sb.append("deviceType = ");
                sb.append(whaDeviceInfo.getDeviceType());
                sb.append(", whaDeviceId = ");
                sb.append(whaDeviceInfo.getWhaDeviceId());
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
