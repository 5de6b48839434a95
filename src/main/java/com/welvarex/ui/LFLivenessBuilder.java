/*
 * A fluent builder for one liveness session. Each setter stores its value and returns the same
 * builder, so calls chain. LFLivenessManager.startDetect keeps the builder, and the liveness
 * screen passes it to DetectController. Defaults are an empty motion list, NORMAL complexity, a
 * single output image and LOW video quality.
 */
package com.welvarex.ui;

import android.content.Context;

import com.welvarex.ui.enums.LFLivenessComplexity;
import com.welvarex.ui.enums.LFLivenessMotion;
import com.welvarex.ui.enums.LFLivenessOutputType;
import com.welvarex.ui.enums.VideoType;

import java.util.ArrayList;

/**
 * The settings of one liveness session.
 */
public class LFLivenessBuilder {
    /**
     * Also used to start the liveness screen; LFLivenessManager adds FLAG_ACTIVITY_NEW_TASK when
     * this context is not an Activity.
     */
    private final Context mContext;
    private String mToken;
    private ArrayList<LFLivenessMotion> mMotionList = new ArrayList<>();
    private LFLivenessComplexity mComplexity = LFLivenessComplexity.NORMAL;
    private LFLivenessOutputType mOutputType = LFLivenessOutputType.SINGLE_IMAGE;
    private VideoType mVideoType = VideoType.LOW;
    private boolean mOpenSound;
    private int mVerifyTimeOut;
    private boolean mDebug;
    private String mVerifyTokenUrl;

    public LFLivenessBuilder(Context context) {
        mContext = context;
    }

    public LFLivenessBuilder setToken(String token) {
        mToken = token;
        return this;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes show through
     * getMotionList.
     */
    public LFLivenessBuilder setMotionList(ArrayList<LFLivenessMotion> motionList) {
        mMotionList = motionList;
        return this;
    }

    /**
     * A null value is stored as given; nothing here falls back to NORMAL.
     */
    public LFLivenessBuilder setComplexity(LFLivenessComplexity complexity) {
        mComplexity = complexity;
        return this;
    }

    public LFLivenessBuilder setOutputType(LFLivenessOutputType outputType) {
        mOutputType = outputType;
        return this;
    }

    public LFLivenessBuilder setVideoType(VideoType videoType) {
        mVideoType = videoType;
        return this;
    }

    public LFLivenessBuilder setOpenSound(boolean openSound) {
        mOpenSound = openSound;
        return this;
    }

    public LFLivenessBuilder setVerifyTimeOut(int verifyTimeOut) {
        mVerifyTimeOut = verifyTimeOut;
        return this;
    }

    public LFLivenessBuilder setDebug(boolean debug) {
        mDebug = debug;
        return this;
    }

    public LFLivenessBuilder setVerifyTokenUrl(String verifyTokenUrl) {
        mVerifyTokenUrl = verifyTokenUrl;
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public ArrayList<LFLivenessMotion> getMotionList() {
        return mMotionList;
    }

    public LFLivenessComplexity getComplexity() {
        return mComplexity;
    }

    public boolean isDebug() {
        return mDebug;
    }
}
