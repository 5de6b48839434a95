package com.example.athree_LFv2.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Size;

import com.welvarex.sdk.detect.CameraData;
import com.welvarex.sdk.detect.DetectController;

import org.robolectric.util.ReflectionHelpers;
import org.tensorflow.lite.Interpreter;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plays a face in front of the front camera: the NV21 frames it shows, and what the three models
 * (face detector, pose with landmarks, eyes) see in them. Set it as Interpreter.model.
 */
public class FacePlayer implements Interpreter.Model {
    /**
     * Both players make their frames at this size.
     */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    /** 21 landmarks (x, y), 0..1 of the face crop: brows, eye corners, nose, mouth, eye centres, chin. */
    private static final float[] LANDMARKS = {
            0.25f, 0.30f, 0.32f, 0.27f, 0.40f, 0.30f, 0.60f, 0.30f, 0.68f, 0.27f, 0.75f, 0.30f,
            0.26f, 0.40f, 0.40f, 0.40f, 0.60f, 0.40f, 0.74f, 0.40f, 0.50f, 0.45f, 0.50f, 0.58f,
            0.38f, 0.72f, 0.50f, 0.69f, 0.62f, 0.72f, 0.50f, 0.75f, 0.33f, 0.40f, 0.67f, 0.40f,
            0.40f, 0.90f, 0.50f, 0.93f, 0.60f, 0.90f};

    /**
     * The detector branch writes this many boxes and scores, so it must not exceed the model's box
     * count.
     */
    public volatile int faces = 1;
    public volatile int luma = 128;
    /**
     * The checker texture gives the blur measure edges to find; without it the frame is flat.
     */
    public volatile boolean sharp = true;
    /** How large the face looks: above 1 nearer, below 1 further away. */
    public volatile float scale = 1;
    /** Where the face is, sideways, as a part of the face crop. */
    public volatile float shift;
    public volatile float yaw;
    public volatile float pitch;
    public volatile boolean eyesClosed;
    public volatile boolean mouthOpen;

    @Override
    public void run(Object[] inputs, Map<Integer, Object> outputs) {
        // The three models are told apart by their number of outputs: detector 4, pose 2, eyes any
        // other count.
        if (outputs.size() == 4) {
            float[][] boxes = ((float[][][]) outputs.get(0))[0];
            float[] scores = ((float[][]) outputs.get(2))[0];
            for (int i = 0; i < faces; i++) {
                // Every face gets the same box, from 0.2 to 0.8 on each coordinate.
                System.arraycopy(new float[]{0.2f, 0.2f, 0.8f, 0.8f}, 0, boxes[i], 0, 4);
                scores[i] = 0.9f;
            }
            ((float[]) outputs.get(3))[0] = faces;
        } else if (outputs.size() == 2) {
            float[] pose = ((float[][]) outputs.get(0))[0];
            pose[0] = yaw;
            pose[1] = pitch;
            float[] points = ((float[][]) outputs.get(1))[0];
            for (int i = 0; i < LANDMARKS.length; i += 2) {
                // i == 30 is point 15, the lower lip that AffineJNI reads. Adding 0.1 to its y
                // raises the mouth measure from 0.06 / 0.24 = 0.25 to 0.16 / 0.24 ≈ 0.67. Scale
                // cancels out of that ratio.
                float drop = mouthOpen && i == 30 ? 0.1f : 0;
                // Points scale about the crop centre 0.5, and shift moves x only. With scale 2, x
                // 0.25 becomes 0.
                points[i] = 0.5f + (LANDMARKS[i] - 0.5f) * scale + shift;
                points[i + 1] = 0.5f + (LANDMARKS[i + 1] + drop - 0.5f) * scale;
            }
        } else {
            float[] eyes = ((float[][]) outputs.get(0))[0];
            // The two outputs always sum to 1; the first is 0.9 with the eyes open.
            eyes[0] = eyesClosed ? 0.1f : 0.9f;
            eyes[1] = 1 - eyes[0];
        }
    }

    /** The camera's frame: grey at the set luma, with a fine checker pattern when sharp. */
    public byte[] frame() {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // A 4 x 4 pixel checker at luma ±30.
                int texture = sharp ? ((x / 4 + y / 4) % 2 == 0 ? 30 : -30) : 0;
                // The clamp flattens the texture near the ends: luma 250 gives 255 and 220. The
                // byte cast stores 128..255 as NV21's unsigned values.
                nv21[y * WIDTH + x] = (byte) Math.max(0, Math.min(255, luma + texture));
            }
        }
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        return nv21;
    }

    /** Does what the liveness screen's prompt asks; nods and shakes turn each way in turn. */
    public void follow(String prompt, int frame) {
        // A prompt matching none of these substrings leaves the face still, eyes open and mouth
        // closed.
        eyesClosed = prompt.contains("眨");
        mouthOpen = prompt.contains("张");
        // Alternating frames swing each way, so a nod or shake shows movement in both directions.
        pitch = prompt.contains("点头") ? (frame % 2 == 0 ? -15 : 30) : 0;
        yaw = prompt.contains("摇头") ? (frame % 2 == 0 ? -25 : 25) : 0;
    }

    /** Shows one frame to the camera; see settle. */
    public boolean show(Camera camera) throws InterruptedException {
        return settle(() -> shadowOf(camera).invokePreviewCallback(frame()));
    }

    /** Hands one frame straight to DetectController, as the liveness screen does; see settle. */
    public boolean show() throws InterruptedException {
        // A centred 480 x 480 square of the 640 x 480 frame.
        return settle(() -> DetectController.getInstance().addFrame(
                new CameraData(frame(), new Size(WIDTH, HEIGHT), new Rect(80, 0, 560, 480))));
    }

    /**
     * Feeds a frame, waits until the engine has scored it and runs the main thread's answer;
     * false when the engine took no frame.
     */
    private static boolean settle(Runnable feed) throws InterruptedException {
        // An unchanged task count after feeding means the engine queued nothing for this frame.
        ThreadPoolExecutor executor = ReflectionHelpers.getField(DetectController.getInstance(), "executor");
        long tasks = executor.getTaskCount();
        feed.run();
        if (executor.getTaskCount() == tasks) {
            return false;
        }
        // Polls every 2 ms until every queued task has finished.
        while (executor.getCompletedTaskCount() < executor.getTaskCount()) {
            Thread.sleep(2);
        }
        // Runs the work the engine posted to the main thread, so the screen's response is in place
        // on return.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
