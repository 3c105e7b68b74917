/*
 * Wraps the list of speaker groups. The list is stored and returned as given and is null until
 * set.
 */
package com.amazon.whasettings.pairing.model;

import java.util.List;

public class GetGroupsV1Response {
    private List<SpeakerGroup> groups;

    public GetGroupsV1Response() {
    }

    public List<SpeakerGroup> getGroups() {
        return this.groups;
    }

    public void setGroups(List<SpeakerGroup> list) {
        this.groups = list;
    }
}
