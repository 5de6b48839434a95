package com.welvarex.ui.enums;

/**
 * Video quality of a recorded session: none, low or high.
 */
public enum VideoType {
    NO,
    /**
     * LOW is the builder's default.
     */
    LOW,
    HIGH
}
