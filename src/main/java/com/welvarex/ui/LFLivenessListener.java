package com.welvarex.ui;

import com.welvarex.sdk.detect.LivenessResult;

/**
 * Receives the one result of a liveness session.
 */
public interface LFLivenessListener {
    /**
     * This is called once per session, after the screen has begun to finish. The code is 1000 on
     * success.
     */
    void onDetectFinish(LivenessResult result);
}
