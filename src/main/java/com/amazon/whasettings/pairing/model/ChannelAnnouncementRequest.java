/*
 * Request body that holds channel members, a swap flag and a locale in public fields. toString
 * renders it as JSON through Gson, so the field names become the JSON keys.
 */
package com.amazon.whasettings.pairing.model;

import com.google.gson.Gson;

import java.util.List;

public class ChannelAnnouncementRequest {

    public List<SpeakerChannelMemberModel> channels;

    public boolean swap;

    public String locale;

    public ChannelAnnouncementRequest(List<SpeakerChannelMemberModel> channels,
                                      boolean swap,
                                      String locale) {
        this.channels = channels;
        this.swap = swap;
        this.locale = locale;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
