/*
 * A speaker group with an id, name, essid, cluster type, mrmCategory, tuple category and its
 * members. It is filled through setters and described for logs by toString.
 */
package com.amazon.whasettings.pairing.model;

import java.util.List;

public class SpeakerGroup {
    private String clusterType;
    private String essid;
    private String id;
    /**
     * Members keep their channel as a value string, because ClusterMemberModel converts the enum
     * when it stores it.
     */
    private List<ClusterMemberModel> members;
    private String mrmCategory;
    private String name;
    private String tupleCategory;

    public SpeakerGroup() {
    }

    public String getClusterType() {
        return this.clusterType;
    }

    public String getEssid() {
        return this.essid;
    }

    public String getId() {
        return this.id;
    }

    public List<ClusterMemberModel> getMembers() {
        return this.members;
    }

    public String getMrmCategory() {
        return this.mrmCategory;
    }

    public String getName() {
        return this.name;
    }

    public String getTupleCategory() {
        return this.tupleCategory;
    }

    public void setClusterType(String clusterType) {
        this.clusterType = clusterType;
    }

    public void setEssid(String essid) {
        this.essid = essid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMembers(List<ClusterMemberModel> list) {
        this.members = list;
    }

    public void setMrmCategory(String mrmCategory) {
        this.mrmCategory = mrmCategory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTupleCategory(String tupleCategory) {
        this.tupleCategory = tupleCategory;
    }

    /**
     * Overrides Object.toString even without the annotation. Members print through
     * ClusterMemberModel.toString, so each appears as Gson JSON inside list brackets, such as
     * members=[{"dsn":"a",...}]. A null list prints as null, and the essid is left out.
     */
    public String toString() {
        return "SpeakerGroup{id='" + this.id + "', name='" + this.name + "', members=" + this.members + ", clusterType='" + this.clusterType + "', tupleCategory='" + this.tupleCategory + "', mrmCategory='" + this.mrmCategory + "'}";
    }
}
