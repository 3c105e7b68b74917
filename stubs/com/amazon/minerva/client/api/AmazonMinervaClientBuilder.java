// Stand-in for the device's metrics client library (Minerva), which no registry serves: builds a
// client for the given context and region.
package com.amazon.minerva.client.api;

import android.content.Context;

public class AmazonMinervaClientBuilder {
    private final Context context;
    private String region;

    private AmazonMinervaClientBuilder(Context context) {
        this.context = context;
    }

    public static AmazonMinervaClientBuilder standard(Context context) {
        return new AmazonMinervaClientBuilder(context);
    }

    public AmazonMinervaClientBuilder withRegion(String region) {
        this.region = region;
        return this;
    }

    public AmazonMinerva build() {
        return new AmazonMinerva(context, region);
    }
}
