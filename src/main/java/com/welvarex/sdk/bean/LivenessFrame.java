/*
 * The fields are filled one by one through setters while a frame is scored, then read back:
 * LivenessResult uses the motion and the success flag to decide whether to keep the frame, and
 * DataCompressor uses the id, the motion and the encoded image to build a zip entry. Many fields
 * have setters only, so inside this code they are only reached when the whole object is
 * serialized, images and log included.
 */
package com.welvarex.sdk.bean;

import com.welvarex.sdk.detect.LFDetectError;
import com.welvarex.ui.enums.LFLivenessMotion;

import java.io.Serializable;

/**
 * One camera frame as DetectTask scored it: its motion, the measures taken, the outcome and a
 * log of the steps. The debug journal writes it whole.
 */
public class LivenessFrame implements Serializable {
    /**
     * id and motion together name the frame's zip entry as id_motion.jpg, so two kept frames
     * should not share both.
     */
    private int id;
    private long currentTimeMillis;
    private LFLivenessMotion motion;
    private FrameImage originImage;
    private byte[] faceImage;
    private byte[] protoImage;
    /**
     * The encoded image that DataCompressor writes; a frame whose image stays null gets no entry
     * in the zip.
     */
    private byte[] image;
    private float[] faceResult;
    private int faceProgress;
    private long faceModelSpendTime;
    private long poseModelSpendTime;
    private double blurScore;
    private float closeEyeValue;
    private float closeEyeThreshold;
    private float nodValue;
    private float shakeValue;
    private float mouthValue;
    private float mouthThreshold;
    /**
     * LivenessResult.addFrame keeps a frame for its motion only when this is true; while it is
     * false the frame is ignored there.
     */
    private boolean actionSuccess;
    private LFDetectError livessError;
    /**
     * Final and never cleared, so each addLog call appends one more line for as long as the frame
     * lives.
     */
    private final StringBuilder log = new StringBuilder();

    public void addLog(String text) {
        log.append(text).append('\n');
    }

    /**
     * Logs the span between two timestamps, for example label "pose" with start 1000 and end 1042
     * gives the line "pose:42ms".
     */
    public void recordTime(String label, long start, long end) {
        addLog(label + ":" + (end - start) + "ms");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCurrentTimeMillis(long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public LFLivenessMotion getMotion() {
        return motion;
    }

    public void setMotion(LFLivenessMotion motion) {
        this.motion = motion;
    }

    public FrameImage getOriginImage() {
        return originImage;
    }

    public void setOriginImage(FrameImage originImage) {
        this.originImage = originImage;
    }

    public void setFaceImage(byte[] faceImage) {
        this.faceImage = faceImage;
    }

    public void setProtoImage(byte[] protoImage) {
        this.protoImage = protoImage;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setFaceResult(float[] faceResult) {
        this.faceResult = faceResult;
    }

    public void setFaceProgress(int faceProgress) {
        this.faceProgress = faceProgress;
    }

    public void setFaceModelSpendTime(long faceModelSpendTime) {
        this.faceModelSpendTime = faceModelSpendTime;
    }

    public void setPoseModelSpendTime(long poseModelSpendTime) {
        this.poseModelSpendTime = poseModelSpendTime;
    }

    public void setBlurScore(double blurScore) {
        this.blurScore = blurScore;
    }

    public void setCloseEyeValue(float closeEyeValue) {
        this.closeEyeValue = closeEyeValue;
    }

    public void setCloseEyeThreshold(float closeEyeThreshold) {
        this.closeEyeThreshold = closeEyeThreshold;
    }

    public void setNodValue(float nodValue) {
        this.nodValue = nodValue;
    }

    public void setShakeValue(float shakeValue) {
        this.shakeValue = shakeValue;
    }

    public void setMouthValue(float mouthValue) {
        this.mouthValue = mouthValue;
    }

    public void setMouthThreshold(float mouthThreshold) {
        this.mouthThreshold = mouthThreshold;
    }

    public boolean isActionSuccess() {
        return actionSuccess;
    }

    public void setActionSuccess(boolean actionSuccess) {
        this.actionSuccess = actionSuccess;
    }

    public LFDetectError getLivessError() {
        return livessError;
    }

    public void setLivessError(LFDetectError livessError) {
        this.livessError = livessError;
    }
}
