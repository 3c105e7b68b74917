/*
 * Wraps one IngressMetadata for a delete-cluster request. toString serializes it with Gson, which
 * nests the metadata's fields under the key ingressMetadata.
 */
package com.amazon.whasettings.pairing.model;

import com.google.gson.Gson;

public class DeleteClusterRequestContext {

    // nested objects
    private IngressMetadata ingressMetadata;

    // constructors
    public DeleteClusterRequestContext(IngressMetadata ingressMetadata) {
        this.ingressMetadata = ingressMetadata;
    }

    // getters/readers
    public IngressMetadata getIngressMetadata(){ return this.ingressMetadata; }

    // setters/writers
    public void setIngressMetadata(IngressMetadata ingressMetadata) {
        this.ingressMetadata = ingressMetadata;
    }

    // methods
    @Override
    public String toString() {
        // With the default Gson settings a null ingressMetadata is dropped, and the result is {}.
        return new Gson().toJson(this);
    }
}
