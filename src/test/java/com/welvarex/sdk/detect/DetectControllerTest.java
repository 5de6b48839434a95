/*
 * Drives the DetectController singleton through whole liveness sessions, with FacePlayer set as
 * the Interpreter model so every model run answers from the face's fields. start() opens a session
 * and uses up the five frames whose results are ignored. show() then waits until the engine takes
 * one frame and returns the error code the Recorder got for it. Each test changes the face between
 * show() calls and checks the codes, the motions reported and how the session ends.
 */
package com.welvarex.sdk.detect;

import static com.welvarex.ui.enums.LFLivenessMotion.BLINK;
import static com.welvarex.ui.enums.LFLivenessMotion.NOD_HEAD;
import static com.welvarex.ui.enums.LFLivenessMotion.NO_POSE;
import static com.welvarex.ui.enums.LFLivenessMotion.OPEN_MOUTH;
import static com.welvarex.ui.enums.LFLivenessMotion.SHAKE_HEAD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.athree_LFv2.LFv2Module;
import com.example.athree_LFv2.example.FacePlayer;
import com.welvarex.sdk.bean.LivenessFrame;
import com.welvarex.ui.LFLivenessBuilder;
import com.welvarex.ui.enums.LFLivenessMotion;
import com.welvarex.ui.listener.DetectListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.tensorflow.lite.Interpreter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class DetectControllerTest {
    /**
     * One face per test; any field a test sets stays in force for every later frame until the test
     * changes it.
     */
    private final FacePlayer face = new FacePlayer();
    private final Recorder recorder = new Recorder();

    /** Records what DetectController reports. */
    static class Recorder implements DetectListener {
        final List<LFLivenessMotion> steps = new ArrayList<>();
        final List<LivenessFrame> frames = new ArrayList<>();
        /**
         * end stays null until timeout, interrupt, exception or finish fires; a later ending
         * overwrites an earlier one.
         */
        String end;
        LivenessFrame endFrame;
        LivenessResult result;

        @Override
        public void detectException() {
            end = "exception";
        }

        @Override
        public void detectStep(LFLivenessMotion motion) {
            steps.add(motion);
        }

        @Override
        public void detectFrame(LivenessFrame frame) {
            frames.add(frame);
        }

        @Override
        public void actionTimeOut(LivenessFrame frame) {
            end = "timeOut";
            endFrame = frame;
        }

        @Override
        public void actionInterrupt(LivenessFrame frame) {
            end = "interrupt";
            endFrame = frame;
        }

        @Override
        public void actionDone(LivenessFrame frame) {
        }

        @Override
        public void detectFinish(LivenessResult result) {
            end = "finish";
            this.result = result;
        }
    }

    @Before
    public void setUp() {
        // start() builds with this static activity, so it is set before every test.
        LFv2Module.Mainactivity = Robolectric.buildActivity(Activity.class).setup().get();
        Interpreter.model = face;
    }

    /** Starts a session and shows the five frames whose results are ignored. */
    private void start(LFLivenessMotion... motions) throws InterruptedException {
        // The motions are copied into a new ArrayList; the controller is the shared singleton, so
        // each start() replaces any earlier session.
        DetectController.getInstance().start(new LFLivenessBuilder(LFv2Module.Mainactivity)
                .setMotionList(new ArrayList<>(Arrays.asList(motions))), recorder);
        // Each of the first five frames must report no frame at all, which show() returns as -1.
        for (int i = 0; i < 5; i++) {
            assertEquals(-1, show());
        }
    }

    /** Shows the face until the engine takes a frame; that frame's code (0 success), or -1 if it reported none. */
    private int show() throws InterruptedException {
        // Only frames reported after this point count for this call.
        int before = recorder.frames.size();
        int tries = 0;
        // face.show() is false until the engine has taken the frame. After 59 retries of 50 ms,
        // about 3 s, the test fails.
        while (!face.show()) {
            assertTrue("the engine takes no frame", ++tries < 60);
            Thread.sleep(50);
        }
        // The first frame reported during this call gives the code; if none arrived, -1.
        return recorder.frames.size() > before ? code(recorder.frames.get(before)) : -1;
    }

    private static int code(LivenessFrame frame) {
        return frame.getLivessError().getErrorCode();
    }

    @Test
    public void aSessionWalksItsMotionsAndKeepsOneFrameEach() throws Exception {
        // The first frame passes the frontal NO_POSE step. Closed eyes then complete BLINK, and an
        // open mouth completes OPEN_MOUTH, which ends the session.
        start(BLINK, OPEN_MOUTH);
        assertEquals(0, show());
        face.eyesClosed = true;
        assertEquals(0, show());
        face.eyesClosed = false;
        face.mouthOpen = true;
        assertEquals(0, show());

        assertEquals(Arrays.asList(NO_POSE, BLINK, OPEN_MOUTH), recorder.steps);
        assertEquals("finish", recorder.end);
        // One frame is kept per step, three in all. Each carries its step's motion and a 480 x 640
        // image.
        List<LivenessFrame> kept = recorder.result.getFrameArrayList();
        assertEquals(3, kept.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(recorder.steps.get(i), kept.get(i).getMotion());
            Bitmap image = BitmapFactory.decodeByteArray(kept.get(i).getImage(), 0, kept.get(i).getImage().length);
            assertEquals(480, image.getWidth());
            assertEquals(640, image.getHeight());
        }
        // The session also writes liveness.lf, which is read as a zip and must hold three entries.
        try (ZipFile data = new ZipFile(new File(LivenessResultGrabber.getLivenessPath(), "liveness.lf"))) {
            assertEquals(3, data.size());
        }
    }

    @Test
    public void eachFaultOfTheFrameHasItsCode() throws Exception {
        // Each fault is tried during the frontal step. Expected codes: 18 for a shift, 3 for no
        // face, 4 for two faces, 8 for luma 40, 7 for luma 255, 6 for scale 1.5 and 5 for scale
        // 0.7.
        start(BLINK);
        face.shift = 0.05f;
        assertEquals("moving too fast", 18, show());
        face.faces = 0;
        assertEquals("no face", 3, show());
        face.faces = 2;
        assertEquals("several faces", 4, show());
        face.faces = 1;
        face.luma = 40;
        assertEquals("too dark", 8, show());
        face.luma = 255;
        // The frame is also blurry here, yet 7 is expected, not 19, so brightness is reported
        // ahead of blur.
        face.sharp = false;
        assertEquals("too bright", 7, show());
        face.luma = 128;
        face.sharp = true;
        face.scale = 1.5f;
        assertEquals("too near", 6, show());
        face.scale = 0.7f;
        assertEquals("too far", 5, show());
        assertNull("nothing ends the frontal step", recorder.end);
    }

    @Test
    public void blurryFramesPassOnceFiveInARowLiftTheThreshold() throws Exception {
        // Four blurry frames in a row each give 19; the fifth passes with 0.
        start(BLINK);
        face.sharp = false;
        for (int i = 0; i < 4; i++) {
            assertEquals(19, show());
        }
        assertEquals(0, show());
    }

    @Test
    public void losingTheFaceOrSeeingSeveralInterruptsAMotion() throws Exception {
        // Each pair is {face count, expected code}: losing the face interrupts with 3, two faces
        // with 4.
        int[][] cases = {{0, 3}, {2, 4}};
        for (int[] faces : cases) {
            // The recorder and face count are reset by hand because both loops share this test's
            // objects.
            recorder.end = null;
            face.faces = 1;
            start(BLINK);
            assertEquals(0, show());
            face.faces = faces[0];
            // The code of this call is not checked; only the interrupt and its frame's code are.
            show();
            assertEquals("interrupt", recorder.end);
            assertEquals(faces[1], code(recorder.endFrame));
        }
    }

    @Test
    public void nodAndShakeNeedBothDirections() throws Exception {
        // Code 10 is expected while only one direction has been seen: pitch -15 alone, then pitch
        // 30 completes the nod. Yaw -25 alone, then yaw 25 completes the shake.
        start(NOD_HEAD, SHAKE_HEAD);
        assertEquals(0, show());
        face.pitch = -15;
        assertEquals("head up only", 10, show());
        face.pitch = 30;
        assertEquals(0, show());
        face.pitch = 0;
        face.yaw = -25;
        assertEquals("one side only", 10, show());
        face.yaw = 25;
        assertEquals(0, show());
        assertArrayEquals(new Object[]{NO_POSE, NOD_HEAD, SHAKE_HEAD}, recorder.steps.toArray());
        assertEquals("finish", recorder.end);
    }

    @Test
    public void aMotionTimesOutAfterTenSeconds() throws Exception {
        start(BLINK);
        // Setting actionOutTime 10001 ms in the past makes the next frame find the ten-second
        // limit already passed.
        ReflectionHelpers.setField(DetectController.getInstance(), "actionOutTime", System.currentTimeMillis() - 10_001);
        show();
        assertEquals("timeOut", recorder.end);
    }
}
