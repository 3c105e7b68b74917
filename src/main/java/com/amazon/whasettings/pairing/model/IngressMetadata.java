/*
 * Platform and category pair that goes into the create-or-update and delete request contexts. Both
 * strings can be replaced by setters, and toString renders them as Gson JSON, such as
 * {"platform":"p","category":"c"}, with null fields dropped.
 */
package com.amazon.whasettings.pairing.model;

import com.google.gson.Gson;

public class IngressMetadata {

    // private vars
    private String platform;
    private String category;

    // constructors
    public IngressMetadata(String platform, String category) {
        this.platform = platform;
        this.category = category;
    }

    // getters/readers
    public String getCategory(){ return this.category; }
    public String getPlatform(){ return this.platform; }

    // setters/writers
    public void setCategory(String category) {
        this.category = category;
    }
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    // methods
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
