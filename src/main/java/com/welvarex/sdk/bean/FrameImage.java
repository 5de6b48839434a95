/*
 * Pairs an NV21 buffer with the size needed to read it, width*height*3/2 bytes (640x480 gives
 * 460800); the array is kept as given, not copied.
 */
package com.welvarex.sdk.bean;

import java.io.Serializable;

/**
 * An NV21 image with its width and height.
 */
public class FrameImage implements Serializable {
    private final byte[] image;
    private final int width;
    private final int height;

    public FrameImage(byte[] image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public byte[] getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
