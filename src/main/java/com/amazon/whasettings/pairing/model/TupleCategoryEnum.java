/*
 * Three tuple categories, each carrying the lowercase text that getValue returns; ADAPTIVE_VIDEO
 * gives "adaptive_video".
 */
package com.amazon.whasettings.pairing.model;

public enum TupleCategoryEnum {
    AUDIO("audio"),
    VIDEO("video"),
    ADAPTIVE_VIDEO("adaptive_video");
    
    private String value;

    private TupleCategoryEnum(String categoryType) {
        this.value = categoryType;
    }

    public String getValue() {
        return this.value;
    }
}
