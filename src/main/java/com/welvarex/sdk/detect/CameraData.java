package com.welvarex.sdk.detect;

import android.graphics.Rect;
import android.util.Size;

import com.welvarex.sdk.bean.FrameImage;

/**
 * One NV21 preview frame, its size and the part of it in which the face is looked for.
 */
public class CameraData {
    public byte[] mPreviewCallbackData;
    public Size previewSize;
    /**
     * The example passes Rect(80, 0, 560, 480), the centred 480-pixel square of a 640 x 480 frame.
     */
    public Rect mDetectRect;

    public CameraData(byte[] previewCallbackData, Size previewSize, Rect detectRect) {
        this.mPreviewCallbackData = previewCallbackData;
        this.previewSize = previewSize;
        this.mDetectRect = detectRect;
    }

    /** The whole frame, as the camera gave it. */
    public FrameImage getOriginImage() {
        // Shares the preview array rather than copying it.
        return new FrameImage(mPreviewCallbackData, previewSize.getWidth(), previewSize.getHeight());
    }
}
