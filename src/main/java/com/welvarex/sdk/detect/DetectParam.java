/*
 * Every field starts null or 0 and is set one by one before a task runs, so a reader cannot tell
 * an unset id from an id of 0.
 */
package com.welvarex.sdk.detect;

import android.content.Context;

import com.welvarex.ui.enums.LFLivenessComplexity;
import com.welvarex.ui.enums.LFLivenessMotion;

/**
 * What one DetectTask needs: the frame, the expected motion, the difficulty and the frame's id.
 */
public class DetectParam {
    private CameraData cameraData;
    private LFLivenessMotion motion;
    private LFLivenessComplexity complexity;
    private int id;
    /**
     * The one input the class comment leaves out; it is held as given, so the Context stays
     * reachable for as long as this object does.
     */
    private Context context;

    public CameraData getCameraData() {
        return cameraData;
    }

    public void setCameraData(CameraData cameraData) {
        this.cameraData = cameraData;
    }

    public LFLivenessMotion getMotion() {
        return motion;
    }

    public void setMotion(LFLivenessMotion motion) {
        this.motion = motion;
    }

    public LFLivenessComplexity getComplexity() {
        return complexity;
    }

    public void setComplexity(LFLivenessComplexity complexity) {
        this.complexity = complexity;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
