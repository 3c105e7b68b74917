/*
 * Holds the request id, space id and remaining time returned for a group call. It has no setters,
 * and timeRemaining reads 0 when it was never filled.
 */
package com.amazon.whasettings.pairing.model;

public class GroupResponse {
    private String requestId;
    private String spaceId;
    private int timeRemaining;

    public GroupResponse() {
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getSpaceId() {
        return this.spaceId;
    }

    public int getTimeRemaining() {
        return this.timeRemaining;
    }
}
