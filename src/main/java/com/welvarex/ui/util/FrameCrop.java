package com.welvarex.ui.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.Size;

import com.welvarex.sdk.bean.FrameImage;
import com.welvarex.sdk.utils.LFBitmapUtils;

/**
 * Cuts the detection area out of an NV21 preview frame.
 */
public class FrameCrop {
    private static final FrameCrop sInstance = new FrameCrop();

    public static FrameCrop getInstance() {
        return sInstance;
    }

    /**
     * Crops the frame to rect (its edges taken to even pixels, as NV21 needs) and turns it by 270
     * degrees. The returned width and height are the crop's before the turn.
     */
    public FrameImage getClipBitmap(Context context, byte[] nv21, Size previewSize, Rect rect) {
        int frameWidth = previewSize.getWidth();
        int frameHeight = previewSize.getHeight();
        // The edges are rounded down to even because one chroma pair covers 2x2 pixels: a left of
        // 81 becomes 80.
        int left = rect.left & ~1;
        int top = rect.top & ~1;
        // The crop is cut to fit inside the frame and then made even. A 481-wide rect at left 80
        // in a 640-wide frame gives 480.
        int width = Math.min(rect.width(), frameWidth - left) & ~1;
        int height = Math.min(rect.height(), frameHeight - top) & ~1;
        byte[] clip = new byte[width * height * 3 / 2];
        for (int row = 0; row < height; row++) {
            // Source rows are frameWidth apart and clip rows are width apart, so each row is
            // copied on its own.
            System.arraycopy(nv21, (top + row) * frameWidth + left, clip, row * width, width);
        }
        int frameSize = frameWidth * frameHeight;
        for (int row = 0; row < height / 2; row++) {
            // The chroma plane has half the rows, so it starts at top / 2. An even left and width
            // keep every copy on whole V/U pairs.
            System.arraycopy(nv21, frameSize + (top / 2 + row) * frameWidth + left,
                    clip, width * height + row * width, width);
        }
        // The turned bytes are height wide, while FrameImage gets the width and height from before
        // the turn.
        return new FrameImage(LFBitmapUtils.rotateYUV420Degree270(clip, width, height), width, height);
    }
}
