/*
 * Parameters for looking up bonded candidates for one device. They are the device's DSN and type,
 * a tuple id, a tuple category, and flags for rescan, adaptive and showing WHA device ids. The
 * constructor sets all seven and setters can change any of them later. toString builds a readable
 * line by hand instead of JSON.
 */
package com.amazon.whasettings.pairing.model;

public class RetrieveBondedCandidatesRequest {
    private String dsn;
    private String deviceType;
    private String tupleId;
    private boolean rescan;
    /**
     * The category is kept as the enum, and its text form comes from getValue, so VIDEO becomes
     * "video".
     */
    private TupleCategoryEnum tupleCategoryEnum;
    private boolean adaptive;
    private boolean showWhaDeviceId;

    public RetrieveBondedCandidatesRequest(String dsn, String deviceType, String tupleId, boolean rescan, TupleCategoryEnum tupleCategoryEnum, boolean adaptive, boolean showWhaDeviceId) {
        this.dsn = dsn;
        this.deviceType = deviceType;
        this.tupleId = tupleId;
        this.rescan = rescan;
        this.tupleCategoryEnum = tupleCategoryEnum;
        this.adaptive = adaptive;
        this.showWhaDeviceId = showWhaDeviceId;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getDsn() {
        return this.dsn;
    }

    /**
     * This boolean getter is named getShowWhaDeviceId, not isShowWhaDeviceId, unlike isAdaptive
     * and isRescan.
     */
    public boolean getShowWhaDeviceId() {
        return this.showWhaDeviceId;
    }

    public TupleCategoryEnum getTupleCategoryEnum() {
        return this.tupleCategoryEnum;
    }

    public String getTupleId() {
        return this.tupleId;
    }

    public boolean isAdaptive() {
        return this.adaptive;
    }

    public boolean isRescan() {
        return this.rescan;
    }

    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public void setRescan(boolean rescan) {
        this.rescan = rescan;
    }

    public void setShowWhaDeviceId(boolean showWhaDeviceId) {
        this.showWhaDeviceId = showWhaDeviceId;
    }

    public void setTupleCategoryEnum(TupleCategoryEnum tupleCategoryEnum) {
        this.tupleCategoryEnum = tupleCategoryEnum;
    }

    public void setTupleId(String tupleId) {
        this.tupleId = tupleId;
    }

    @Override
    public String toString() {
        // getValue is called on tupleCategoryEnum, so a null category throws a
        // NullPointerException here. The adaptive flag prints under the label adaptiveOnly, and
        // null string fields print as "null".
        return "RetrieveBondedCandidatesRequest {dsn: " + this.dsn + ", deviceType: " + this.deviceType + ", tupleId: " + this.tupleId + ", rescan: " + this.rescan + ", tupleCategoryEnum: " + this.tupleCategoryEnum.getValue() + ", adaptiveOnly: " + this.adaptive + ", showWhaDeviceId: " + this.showWhaDeviceId + "}";
    }
}
