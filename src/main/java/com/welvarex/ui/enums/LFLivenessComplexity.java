package com.welvarex.ui.enums;

/**
 * Detection difficulty: each level asks for a clearer motion.
 * <ul>
 * <li>blink: both eyes' closed probability must be above getBlinkValue() (and, for the frontal
 * face, both eyes' open probability);</li>
 * <li>mouth: the lip gap over the mouth width must reach getMouthValue();</li>
 * <li>nod: a pitch below getNodHeadValueUp() is head up, above getNodHeadValueDown() head down;</li>
 * <li>shake: the yaw must go past getShakeHeadValue() on each side.</li>
 * </ul>
 */
public enum LFLivenessComplexity {
    /**
     * The columns are name, blink, mouth, nod up, nod down and shake. Each level raises every
     * threshold. Nod up is a negative pitch, so NORMAL wants a pitch below -8 for up and above 22
     * for down.
     */
    EASY("easy", 0.5f, 0.25f, -6f, 20f, 12f),
    NORMAL("normal", 0.6f, 0.35f, -8f, 22f, 15f),
    HARD("hard", 0.7f, 0.45f, -10f, 25f, 18f),
    HELL("hell", 0.8f, 0.55f, -12f, 28f, 22f);

    /**
     * This holds the level's name, not a motion.
     */
    private final String motion;
    private final float blinkValue;
    private final float mouthValue;
    private final float nodHeadValueUp;
    private final float nodHeadValueDown;
    private final float shakeHeadValue;

    LFLivenessComplexity(String motion, float blinkValue, float mouthValue, float nodHeadValueUp,
                         float nodHeadValueDown, float shakeHeadValue) {
        this.motion = motion;
        this.blinkValue = blinkValue;
        this.mouthValue = mouthValue;
        this.nodHeadValueUp = nodHeadValueUp;
        this.nodHeadValueDown = nodHeadValueDown;
        this.shakeHeadValue = shakeHeadValue;
    }

    public String getMotion() {
        return motion;
    }

    public float getBlinkValue() {
        return blinkValue;
    }

    public float getMouthValue() {
        return mouthValue;
    }

    public float getNodHeadValueUp() {
        return nodHeadValueUp;
    }

    public float getNodHeadValueDown() {
        return nodHeadValueDown;
    }

    public float getShakeHeadValue() {
        return shakeHeadValue;
    }
}
