package com.amazon.whasettings.pairing.constants;

/**
 * Information regarding the channel of devices involved in the group. This includes the
 * actual channel type(FRONT_LEFT, FRONT_RIGHT, NONE, SUBWOOFER, ALL, etc.)
 * and the full name.
 */
public enum TupleChannelEnum {
    /**
     * The value is the lower-case channel string and fullName the display label. ALL and ADAPTIVE
     * share "Speaker".
     */
    ALL ("all", "Speaker"),
    ADAPTIVE("adaptive", "Speaker"),
    FRONT_LEFT("front_left", "Left Speaker"),
    FRONT_RIGHT("front_right", "Right Speaker"),
    SUBWOOFER("subwoofer", "Subwoofer"),
    NONE("none", "Fire TV");

    public final String value;
    public final String fullName;

    TupleChannelEnum(String value, String fullName) {
        this.value = value;
        this.fullName = fullName;
    }
}
