/*
 * Member with a DSN, a device type and a SpeakerChannel, used as an entry in
 * ChannelAnnouncementRequest. Unlike ClusterMemberModel, it keeps the enum and turns it into its
 * value text only when read.
 */
package com.amazon.whasettings.pairing.model;

import com.amazon.whasettings.pairing.constants.SpeakerChannel;

public class SpeakerChannelMemberModel {

    private String dsn;
    private String deviceType;
    private SpeakerChannel channel;

    public SpeakerChannelMemberModel(String dsn, String deviceType, SpeakerChannel channel) {
        this.dsn = dsn;
        this.deviceType = deviceType;
        this.channel = channel;
    }

    public String getDeviceType() {
        return this.deviceType;
    }
    public String getDsn() {
        return this.dsn;
    }
    /**
     * A null channel, whether from the constructor or the setter, throws a NullPointerException
     * here.
     */
    public String getSpeakerChannel() {
        return this.channel.value;
    }
    public void setSpeakerChannel(SpeakerChannel channel) {
        this.channel = channel;
    }
}
