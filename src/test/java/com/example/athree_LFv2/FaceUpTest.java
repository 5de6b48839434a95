/*
 * Runs LFv2Module's liveness entry Face_UP under Robolectric, with a FacePlayer supplying what the
 * liveness screen's camera sees. Tests start the screen from the intent Face_UP launched. They
 * then push frames with show, or play a whole session with LFv2Example.playFace. They check the JS
 * answer's code and message as set by LFLivenessActivity.finishWith, its image, the loading
 * dialog, the permission path, and the journal written when the analysis switch is on. Setting
 * face.faces to 0 makes the next frame end with the no-face interrupt, and the test sets it back
 * afterwards.
 */
package com.example.athree_LFv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.example.athree_LFv2.example.FacePlayer;
import com.example.athree_LFv2.example.LFv2Example;
import com.welvarex.sdk.bean.LivenessFrame;
import com.welvarex.sdk.detect.DetectController;
import com.welvarex.sdk.detect.LivenessResultGrabber;
import com.welvarex.ui.LFLivenessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.tensorflow.lite.Interpreter;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class FaceUpTest {

    private final CameraUpTest.Answers answers = new CameraUpTest.Answers();
    private final FacePlayer face = new FacePlayer();
    private Activity page;
    private LFv2Module module;

    @Before
    public void setUp() {
        page = LFv2Example.page();
        module = LFv2Example.module(page);
        // The static model field is shared by every Interpreter, so each test points it at its own
        // FacePlayer before any session starts.
        Interpreter.model = face;
    }

    /** Face_UP with the permissions granted; returns the liveness screen that it opened. */
    private LFLivenessActivity startScreen() {
        shadowOf(page.getApplication()).grantPermissions(CameraUpTest.CAMERA);
        module.Face_UP(new JSONObject(), answers);
        // setup() runs create, start and resume, so the camera is open and DetectController
        // started before any frame is shown.
        return Robolectric.buildActivity(LFLivenessActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** Shows the face to the screen's camera until the engine has taken the given number of frames. */
    private void show(LFLivenessActivity screen, int frames) throws InterruptedException {
        // A refused frame waits 50 ms. After 60 tries in all, the loop stops without failing and
        // leaves the verdict to the assertions that follow.
        for (int taken = 0, tries = 0; taken < frames && tries < 60; tries++) {
            if (face.show(LFv2Example.camera(screen))) {
                taken++;
            } else {
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void faceUpAnswersWithTheFirstKeptFrame() throws Exception {
        shadowOf(page.getApplication()).grantPermissions(CameraUpTest.CAMERA);
        module.Face_UP(new JSONObject(), answers);
        // The loading dialog stays up while the session runs and must be gone once the answer
        // arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        LFLivenessActivity screen = LFv2Example.playFace(page, face);

        assertTrue(screen.isFinishing());
        assertFalse(loading.isShowing());
        assertEquals(1, answers.size());
        JSONObject answer = answers.get(0);
        assertEquals(1000, answer.getIntValue("code"));
        assertEquals("检测成功", answer.getString("msg"));
        byte[] image = Base64.decode(answer.getString("image"), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The answer's image must decode as 480 wide and 640 high.
        assertEquals(480, bitmap.getWidth());
        assertEquals(640, bitmap.getHeight());
    }

    @Test
    public void timeOutInterruptAndBackAnswerTheirCodes() throws Exception {
        LFLivenessActivity screen = startScreen();
        show(screen, 5);
        // Moves the controller's actionOutTime 10,001 ms into the past, so the next frame must end
        // the session with 1006, CODE_TIME_OUT.
        ReflectionHelpers.setField(DetectController.getInstance(), "actionOutTime", System.currentTimeMillis() - 10_001);
        show(screen, 1);
        assertEquals(1006, answers.get(0).getIntValue("code"));

        screen = startScreen();
        show(screen, 6);
        // With no face shown after six frames, the screen ends with 1007 and the frame's own error
        // message.
        face.faces = 0;
        show(screen, 1);
        assertEquals(1007, answers.get(1).getIntValue("code"));
        assertEquals("没有发现人脸", answers.get(1).getString("msg"));
        face.faces = 1;

        screen = startScreen();
        // Back answers 1001 at once; finishWith freed the camera, so the helper finds none, and
        // three sessions gave exactly three answers.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(1001, answers.get(2).getIntValue("code"));
        assertEquals(3, answers.size());
        assertNull(LFv2Example.camera(screen));
    }

    @Test
    public void withoutTheCameraPermissionLivenessWaitsForTheGrant() {
        module.Face_UP(new JSONObject(), answers);
        // Liveness asks with request code 222, apart from Camera_UP's 111.
        assertEquals(222, shadowOf(page).getLastRequestedPermission().requestCode);
        assertArrayEquals(CameraUpTest.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // Removes the started permission-request activity, so the null check below sees only new
        // starts.
        shadowOf(page).getNextStartedActivity();

        // A denial shows the toast and opens no screen.
        module.onRequestPermissionsResult(222, CameraUpTest.CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有相机权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        // the storage permission stays refused, as on recent Android
        shadowOf(page.getApplication()).grantPermissions(CameraUpTest.CAMERA);
        module.onRequestPermissionsResult(222, CameraUpTest.CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LFLivenessActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Once the permission is held, a fresh Face_UP opens the screen without asking again.
        module.Face_UP(new JSONObject(), answers);
        assertEquals(LFLivenessActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAnalysisSwitchJournalsEachFrame() throws Exception {
        // With lf_analysis_switch stored true, the session journals its frames to files.
        page.getSharedPreferences("lf_sp_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("lf_analysis_switch", true).commit();
        shadowOf(page.getApplication()).grantPermissions(CameraUpTest.CAMERA);
        module.Face_UP(new JSONObject(), answers);
        LFv2Example.playFace(page, face);
        assertEquals(1000, answers.get(0).getIntValue("code"));
        ThreadPoolExecutor journal = ReflectionHelpers.getStaticField(LivenessResultGrabber.class, "executor");
        // Journal writes run on LivenessResultGrabber's executor, so the test polls every 5 ms
        // until all submitted tasks are complete before reading files.
        while (journal.getCompletedTaskCount() < journal.getTaskCount()) {
            Thread.sleep(5);
        }

        File folder = new File(LivenessResultGrabber.getLivenessPath());
        // The selection file lists the kept frame ids separated by commas; three are expected.
        String[] kept = new String(Files.readAllBytes(new File(folder, "liveData_select.txt").toPath())).split(",");
        assertEquals(3, kept.length);
        for (String id : kept) {
            // Each kept id has its own serialized file, for example id 7 in
            // analysis/liveData_07.txt, holding a successful LivenessFrame with that id.
            File journaled = new File(folder, String.format("analysis/liveData_%02d.txt", Integer.parseInt(id)));
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(journaled))) {
                LivenessFrame frame = (LivenessFrame) in.readObject();
                assertEquals(Integer.parseInt(id), frame.getId());
                assertTrue(frame.isActionSuccess());
            }
        }
        // Every scored frame (ids from 6 on) succeeded here, so the journal holds just the kept ones.
        assertEquals(kept.length, new File(folder, "analysis").list().length);
    }
}
