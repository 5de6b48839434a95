package com.welvarex.sdk.detect;

import java.io.Serializable;

/**
 * The outcome of scoring one frame: code 0 is success, any other code tells what was wrong.
 */
public class LFDetectError implements Serializable {
    private final int errorCode;
    private final String errorMsg;

    /**
     * Both fields are final; the message may be null. Being Serializable, it is written along with
     * a LivenessFrame.
     */
    public LFDetectError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
