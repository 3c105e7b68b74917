/*
 * Names the left and right speaker channels, each carrying its identical string in value.
 */
package com.amazon.whasettings.pairing.constants;

/**
 * The speaker channel
 */
public enum SpeakerChannel {
    LEFT ("LEFT"),
    RIGHT ("RIGHT");

    public final String value;

    private SpeakerChannel(String value) {
        this.value = value;
    }
}
