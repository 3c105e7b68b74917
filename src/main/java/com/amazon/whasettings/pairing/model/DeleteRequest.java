/*
 * Delete request that names a cluster by id and type and carries a DeleteClusterRequestContext.
 * The fields are set only in the constructor and have no setters, and toString gives the Gson JSON
 * of the request.
 */
package com.amazon.whasettings.pairing.model;

import com.google.gson.Gson;

public class DeleteRequest {

    // private vars
    private String clusterId;
    private String clusterType;

    // nested objects
    private DeleteClusterRequestContext requestContext;

    // constructors
    public DeleteRequest(String clusterId, String clusterType, DeleteClusterRequestContext requestContext) {
        this.clusterId = clusterId;
        this.clusterType = clusterType;
        this.requestContext = requestContext;
    }

    // getters/readers
    public String getClusterId(){ return this.clusterId; }
    public String getClusterType(){ return this.clusterType; }
    /**
     * The getter's name differs from the field's name, but Gson follows the field, so the JSON key
     * is requestContext.
     */
    public DeleteClusterRequestContext getDeleteClusterRequestContext(){ return this.requestContext; }

    // methods
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
