package com.welvarex.ui.enums;

/**
 * The steps of a liveness session; NO_POSE (look straight at the screen) always comes first.
 */
public enum LFLivenessMotion {
    BLINK,
    OPEN_MOUTH,
    NOD_HEAD,
    SHAKE_HEAD,
    /**
     * The screen has no case for NO_POSE; it gets the default prompt.
     */
    NO_POSE
}
