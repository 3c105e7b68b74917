/*
 * Mutable request to create or update a group. It holds the group id and type, a name with a
 * custom-name flag, a space id and name, the members and a request context, all set through
 * setters. toString returns the Gson JSON of every field, with members and the context nested
 * inside it.
 */
package com.amazon.whasettings.pairing.model;

import com.google.gson.Gson;

import java.util.List;

public class GroupRequest {
    private CreateOrUpdateClusterRequestContext createOrUpdateClusterRequestContext;
    private String groupId;
    private String groupType;
    /**
     * Gson uses the field name, so the JSON key is isCustomName even though the accessors are
     * isCustomName() and setCustomName. As a primitive it defaults to false and is always written.
     */
    private boolean isCustomName;
    /**
     * Each member carries its channel as a string, so the JSON shows speakerChannel as the enum's
     * value text.
     */
    private List<ClusterMemberModel> members;
    private String name;
    private String spaceId;
    private String spaceName;

    public GroupRequest() {
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getGroupType() {
        return this.groupType;
    }

    public List<ClusterMemberModel> getMembers() {
        return this.members;
    }

    public String getName() {
        return this.name;
    }

    public String getSpaceId() {
        return this.spaceId;
    }

    public String getSpaceName() {
        return this.spaceName;
    }

    public CreateOrUpdateClusterRequestContext getCreateOrUpdateClusterRequestContext() {
        return this.createOrUpdateClusterRequestContext;
    }

    public boolean isCustomName() {
        return this.isCustomName;
    }

    public void setCustomName(boolean isCustomName) {
        this.isCustomName = isCustomName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setMembers(List<ClusterMemberModel> list) {
        this.members = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public void setCreateOrUpdateClusterRequestContext(CreateOrUpdateClusterRequestContext requestContext) {
        this.createOrUpdateClusterRequestContext = requestContext;
    }

    @Override
    public String toString() {
        // With the default Gson settings, unset fields such as a null spaceName are left out. A
        // new Gson instance is built on each call.
        return new Gson().toJson(this);
    }

}
