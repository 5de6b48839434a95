package com.welvarex.ui.enums;

/**
 * How many images a finished session hands back; the value is the one stored in the settings.
 */
public enum LFLivenessOutputType {
    /**
     * The constant name and the stored string differ, so compare against getValue().
     */
    SINGLE_IMAGE("singleImg"),
    MULTI_IMAGE("multiImg");

    private final String value;

    LFLivenessOutputType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
