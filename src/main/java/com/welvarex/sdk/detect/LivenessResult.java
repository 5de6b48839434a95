/*
 * addFrame keeps at most one frame per motion, while the code and message, the saved-frame list,
 * the data bytes and the path are each set separately through their setters. A motion getter
 * returns null until a successful frame of that motion has been added.
 */
package com.welvarex.sdk.detect;

import com.welvarex.sdk.bean.LivenessFrame;

import java.util.ArrayList;

/**
 * The result of a liveness session: its code and message and, once it finished, the frame kept
 * for each motion (the first one that succeeded), the saved frames and their compressed data.
 */
public class LivenessResult {
    private int errorCode;
    private String errorMsg;
    private LivenessFrame frameNoPose;
    private LivenessFrame frameBlink;
    private LivenessFrame frameOpenMouth;
    private LivenessFrame frameNodHead;
    private LivenessFrame frameShakeHead;
    /**
     * Starts as an empty list, so the getter returns null only after setFrameArrayList(null); the
     * getter hands out this list itself, so a caller's changes show here.
     */
    private ArrayList<LivenessFrame> frameArrayList = new ArrayList<>();
    /**
     * data and livenessDataPath have setters only and are never read in this class.
     */
    private byte[] data;
    private String livenessDataPath;

    public void addFrame(LivenessFrame frame) {
        // Null frames, failed frames and frames with no motion are dropped without notice.
        if (frame == null || !frame.isActionSuccess() || frame.getMotion() == null) {
            return;
        }
        // The first successful frame of a motion wins: successful BLINK frames with ids 5 and then
        // 8 leave frame 5 kept and 8 ignored. A motion with no case below is ignored.
        switch (frame.getMotion()) {
            case NO_POSE:
                if (frameNoPose == null) frameNoPose = frame;
                break;
            case BLINK:
                if (frameBlink == null) frameBlink = frame;
                break;
            case OPEN_MOUTH:
                if (frameOpenMouth == null) frameOpenMouth = frame;
                break;
            case NOD_HEAD:
                if (frameNodHead == null) frameNodHead = frame;
                break;
            case SHAKE_HEAD:
                if (frameShakeHead == null) frameShakeHead = frame;
                break;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public LivenessFrame getFrameNoPose() {
        return frameNoPose;
    }

    public LivenessFrame getFrameBlink() {
        return frameBlink;
    }

    public LivenessFrame getFrameOpenMouth() {
        return frameOpenMouth;
    }

    public LivenessFrame getFrameNodHead() {
        return frameNodHead;
    }

    public LivenessFrame getFrameShakeHead() {
        return frameShakeHead;
    }

    public ArrayList<LivenessFrame> getFrameArrayList() {
        return frameArrayList;
    }

    public void setFrameArrayList(ArrayList<LivenessFrame> frameArrayList) {
        this.frameArrayList = frameArrayList;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setLivenessDataPath(String livenessDataPath) {
        this.livenessDataPath = livenessDataPath;
    }
}
