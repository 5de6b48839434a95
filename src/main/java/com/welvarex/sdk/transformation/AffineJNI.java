package com.welvarex.sdk.transformation;

import com.welvarex.sdk.utils.LFBitmapUtils;

/**
 * The face measures of the liveness engine. Its native library can't be had, so both are
 * computed in plain Java.
 */
public class AffineJNI {

    /**
     * How far the mouth is open: the gap between the upper (point 13) and lower lip (point 15)
     * over the mouth's width (points 12 and 14). Points are x, y pairs.
     */
    public static float getOpenMouthDegrees(float[] points) {
        // Point k sits at indices 2k and 2k + 1, so point 12 is 24, 25; points needs at least 32
        // floats.
        double width = Math.hypot(points[28] - points[24], points[29] - points[25]);
        // Coinciding mouth corners return 0 instead of dividing by zero.
        if (width == 0) {
            return 0;
        }
        // The FacePlayer landmarks give 0.06 / 0.24 = 0.25 with the mouth closed; the ratio does
        // not depend on face size.
        return (float) (Math.hypot(points[30] - points[26], points[31] - points[27]) / width);
    }

    /**
     * How blurred an RGBA image is, from 0 to 1 (a flat image gives 1): 100 / (100 + the
     * variance of the luma's Laplacian).
     */
    public static double getBitmapBlurScore(byte[] rgba, int width, int height) {
        // Below 3 x 3 there is no inner pixel, and the mean would divide by a count of 0.
        if (width < 3 || height < 3) {
            return 1;
        }
        double[] grey = new double[width * height];
        for (int i = 0; i < grey.length; i++) {
            // Four bytes per pixel, so rgba must hold width * height * 4 bytes.
            grey[i] = LFBitmapUtils.luma(rgba, i * 4);
        }
        double sum = 0;
        double sumSquares = 0;
        int count = 0;
        // Border pixels are skipped because the Laplacian needs all four neighbours.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                double laplacian = grey[i - 1] + grey[i + 1] + grey[i - width] + grey[i + width] - 4 * grey[i];
                sum += laplacian;
                sumSquares += laplacian * laplacian;
                count++;
            }
        }
        double mean = sum / count;
        double variance = sumSquares / count - mean * mean;
        // Variance 0 gives 1, 100 gives 0.5 and 900 gives 0.1; sharper images score lower.
        return 100 / (100 + variance);
    }
}
