package com.welvarex.sdk.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * NV21 and bitmap helpers of the liveness engine.
 */
public class LFBitmapUtils {

    /**
     * Turns an NV21 image by 270 degrees clockwise (90 counter-clockwise): the result is
     * imageHeight wide and imageWidth high, and the top right corner becomes the top left.
     */
    public static byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight) {
        // NV21 is a full-size Y plane followed by interleaved V/U bytes at half width and half
        // height, so 1.5 bytes per pixel: 640x480 gives 460800 bytes.
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int i = 0;
        // Reading columns from right to left, each from top to bottom, makes the rightmost column
        // the first row of the turned image.
        for (int x = imageWidth - 1; x >= 0; x--) {
            for (int y = 0; y < imageHeight; y++) {
                yuv[i++] = data[y * imageWidth + x];
            }
        }
        int frameSize = imageWidth * imageHeight;
        // Chroma moves in whole V/U pairs, so x steps by 2 and the pair order stays V then U. Only
        // imageHeight / 2 chroma rows exist.
        for (int x = imageWidth - 2; x >= 0; x -= 2) {
            for (int y = 0; y < imageHeight / 2; y++) {
                yuv[i++] = data[frameSize + y * imageWidth + x];
                yuv[i++] = data[frameSize + y * imageWidth + x + 1];
            }
        }
        return yuv;
    }

    /**
     * Converts an NV21 image (full range, as camera previews give it) to an ARGB_8888 bitmap.
     */
    public static Bitmap NV21ToRGBABitmap(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        int[] colors = new int[frameSize];
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int lum = nv21[y * width + x] & 0xFF;
                // Each V/U pair serves a 2x2 block, so x & ~1 gives both pixels of a column pair
                // the same chroma, and y >> 1 does the same for a row pair. V comes before U in
                // NV21.
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xFF) - 128;
                int u = (nv21[uvIndex + 1] & 0xFF) - 128;
                // These are full-range BT.601 coefficients. The sum can leave 0..255 (luma 250
                // with v 100 gives about 390), hence clamp.
                int r = clamp(Math.round(lum + 1.402f * v));
                int g = clamp(Math.round(lum - 0.344f * u - 0.714f * v));
                int b = clamp(Math.round(lum + 1.772f * u));
                colors[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /** The bitmap as JPEG bytes. */
    public static byte[] getBytesByBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The bitmap's pixels as R, G, B, A bytes, row by row. */
    public static byte[] getByteArrayByBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // Each channel is shifted down and cut to its low byte by the cast. The output order
            // is R, G, B, then alpha from the top byte.
            rgba[i * 4] = (byte) (pixel >> 16);
            rgba[i * 4 + 1] = (byte) (pixel >> 8);
            rgba[i * 4 + 2] = (byte) pixel;
            rgba[i * 4 + 3] = (byte) (pixel >>> 24);
        }
        return rgba;
    }

    /** The mean luma (0 to 255) of RGBA pixels. */
    public static long getBrightScore(byte[] rgba, int width, int height) {
        int count = width * height;
        // An empty or negative size returns 0 instead of dividing by zero.
        if (count <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += luma(rgba, i * 4);
        }
        // The mean is rounded, so 127.5 becomes 128.
        return Math.round(sum / count);
    }

    /** The luma of the RGBA pixel that starts at offset. */
    public static double luma(byte[] rgba, int offset) {
        // The weights sum to 1, so the result stays within 0..255. The alpha byte at offset + 3 is
        // ignored.
        return 0.299 * (rgba[offset] & 0xFF) + 0.587 * (rgba[offset + 1] & 0xFF) + 0.114 * (rgba[offset + 2] & 0xFF);
    }

    /** The central square of the bitmap. */
    public static Bitmap getFaceBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A 640x480 bitmap gives a 480x480 square at (80, 0).
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }
}
