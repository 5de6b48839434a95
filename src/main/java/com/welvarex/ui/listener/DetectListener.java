package com.welvarex.ui.listener;

import com.welvarex.sdk.bean.LivenessFrame;
import com.welvarex.sdk.detect.LivenessResult;
import com.welvarex.ui.enums.LFLivenessMotion;

/**
 * What DetectController reports during a session. Apart from detectException and the first
 * detectStep, which come from start(), every call arrives on the main thread.
 */
public interface DetectListener {

    /** The models could not be loaded; the session does not start. */
    void detectException();

    /** The motion that the user is to do now. */
    void detectStep(LFLivenessMotion motion);

    /** One frame was scored; its error, if any, tells what is wrong. */
    void detectFrame(LivenessFrame frame);

    /** The current motion was not done within its time. */
    void actionTimeOut(LivenessFrame frame);

    /** The face was lost, or more than one was seen, during a motion. */
    void actionInterrupt(LivenessFrame frame);

    /** The last motion succeeded with this frame. */
    void actionDone(LivenessFrame frame);

    /** All motions are done; the result holds the kept frames. */
    void detectFinish(LivenessResult result);
}
