/*
 * Checks measures on tiny hand-built inputs whose expected values can be worked out by hand. The
 * inputs cover FrameCrop's crop-and-turn of an NV21 frame, LFBitmapUtils' NV21-to-RGBA conversion
 * and brightness score, and AffineJNI's mouth-opening and blur measures.
 */
package com.welvarex.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Size;

import com.welvarex.sdk.bean.FrameImage;
import com.welvarex.sdk.transformation.AffineJNI;
import com.welvarex.ui.util.FrameCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasuresTest {

    @Test
    public void aCroppedFrameIsTurnedBy270Degrees() {
        // 6x4 NV21: luma = 10 * row + column; chroma pairs (V, U) numbered per 2x2 block.
        byte[] nv21 = new byte[6 * 4 * 3 / 2];
        // Luma at row r, column c is 10r + c; for example, row 2, column 3 holds 23.
        for (int i = 0; i < 24; i++) {
            nv21[i] = (byte) (10 * (i / 6) + i % 6);
        }
        // A 6 x 4 frame has 12 chroma bytes: two rows of three V,U pairs, numbered 100 to 111.
        for (int i = 0; i < 12; i++) {
            nv21[24 + i] = (byte) (100 + i);
        }
        // Rect(2, 0, 6, 4) keeps columns 2 to 5 of all four rows, a 4 x 4 crop.
        FrameImage clip = FrameCrop.getInstance().getClipBitmap(null, nv21, new Size(6, 4), new Rect(2, 0, 6, 4));

        // Chroma turns with the luma. Pairs (104, 105) and (110, 111) from the crop's right half
        // become the first chroma row, and (102, 103) and (108, 109) the second.
        assertEquals(4, clip.getWidth());
        assertEquals(4, clip.getHeight());
        // The crop's right column, top to bottom, becomes the top row.
        assertArrayEquals(new byte[]{5, 15, 25, 35, 4, 14, 24, 34, 3, 13, 23, 33, 2, 12, 22, 32,
                104, 105, 110, 111, 102, 103, 108, 109}, clip.getImage());
    }

    @Test
    public void nv21BecomesRgbAndItsBrightness() {
        // Luma is 128 on the top row and 200 on the bottom row; V and U are both 128, which
        // carries no colour, so the pixels come out grey.
        byte[] nv21 = {(byte) 128, (byte) 128, (byte) 200, (byte) 200, (byte) 128, (byte) 128};
        Bitmap grey = LFBitmapUtils.NV21ToRGBABitmap(nv21, 2, 2);
        assertEquals(Color.rgb(128, 128, 128), grey.getPixel(0, 0));
        assertEquals(Color.rgb(200, 200, 200), grey.getPixel(1, 1));
        // The expected score 164 is the mean of 128, 128, 200 and 200.
        assertEquals(164, LFBitmapUtils.getBrightScore(LFBitmapUtils.getByteArrayByBitmap(grey), 2, 2));

        // Luma 76 with V 255 and U 85 is expected to convert to almost pure red.
        Bitmap red = LFBitmapUtils.NV21ToRGBABitmap(new byte[]{76, 76, 76, 76, (byte) 255, 85}, 2, 2);
        int pixel = red.getPixel(0, 0);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 15 && Color.blue(pixel) < 15);
    }

    @Test
    public void theMouthAndBlurMeasures() {
        // 42 floats hold 21 x,y points. The lips are 0.1 apart (0.65 to 0.75) and the corners 0.2
        // apart (0.4 to 0.6), so the opening is 0.1 / 0.2 = 0.5.
        float[] points = new float[42];
        points[24] = 0.4f; points[25] = 0.7f;   // left mouth corner
        points[28] = 0.6f; points[29] = 0.7f;   // right mouth corner
        points[26] = 0.5f; points[27] = 0.65f;  // upper lip
        points[30] = 0.5f; points[31] = 0.75f;  // lower lip
        assertEquals(0.5f, AffineJNI.getOpenMouthDegrees(points), 1e-4f);

        // These are 8 x 8 RGBA buffers with only RGB filled. A flat grey buffer must score 1, and
        // a 228/28 checkerboard must score below 0.01.
        byte[] flat = new byte[8 * 8 * 4];
        byte[] checker = new byte[8 * 8 * 4];
        for (int i = 0; i < 64; i++) {
            for (int c = 0; c < 3; c++) {
                flat[i * 4 + c] = (byte) 128;
                checker[i * 4 + c] = (byte) (((i / 8 + i % 8) % 2 == 0) ? 228 : 28);
            }
        }
        assertEquals(1, AffineJNI.getBitmapBlurScore(flat, 8, 8), 1e-9);
        assertTrue(AffineJNI.getBitmapBlurScore(checker, 8, 8) < 0.01);
    }
}
