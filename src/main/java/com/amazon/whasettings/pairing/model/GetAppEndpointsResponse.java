/*
 * Response holding seven endpoint and region strings with no setters. Only the AWS region and the
 * website API URL have getters.
 */
package com.amazon.whasettings.pairing.model;

public class GetAppEndpointsResponse {

    private String alexaApiUrl;
    private String awsRegion;
    private String retailDomain;
    private String retailUrl;
    private String skillsStoreUrl;
    private String websiteApiUrl;
    private String websiteUrl;

    public GetAppEndpointsResponse() {
    }

    public String getAwsRegion() {
        return awsRegion;
    }

    public String getWebsiteApiUrl() {
        return websiteApiUrl;
    }
}
