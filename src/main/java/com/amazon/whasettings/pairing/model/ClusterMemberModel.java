/*
 * One cluster member, made of a DSN, a device type and a speaker channel. The channel is stored as
 * the text value of a TupleChannelEnum, and toString gives the Gson JSON of the three fields.
 */
package com.amazon.whasettings.pairing.model;

import com.amazon.whasettings.pairing.constants.TupleChannelEnum;
import com.google.gson.Gson;

public class ClusterMemberModel {
    private String dsn;
    private String deviceType;
    private String speakerChannel;

    /**
     * The channel is reduced to its value string right away, so a null channel throws a
     * NullPointerException here and in the setter.
     */
    public ClusterMemberModel(String dsn, String deviceType, TupleChannelEnum channel) {
        this.dsn = dsn;
        this.deviceType = deviceType;
        this.speakerChannel = channel.value;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getDsn() {
        return this.dsn;
    }

    public String getSpeakerChannel() {
        return this.speakerChannel;
    }

    public void setSpeakerChannel(TupleChannelEnum channel) {
        this.speakerChannel = channel.value;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
