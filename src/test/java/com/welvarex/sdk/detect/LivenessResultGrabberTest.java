/*
 * Runs LivenessResultGrabber's static file helpers in one pass against the folder
 * getLivenessPath() names. It covers the record text, per-frame analysis files, a saved bitmap and
 * finally removing the folder. The steps share that folder, so clearing comes last.
 */
package com.welvarex.sdk.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.example.athree_LFv2.LFv2Module;
import com.welvarex.sdk.bean.LivenessFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LivenessResultGrabberTest {

    @Test
    public void theFileCallsSaveUnderTheLivenessFolderAndClearIt() throws Exception {
        LFv2Module.Mainactivity = Robolectric.buildActivity(Activity.class).setup().get();
        File folder = new File(LivenessResultGrabber.getLivenessPath());

        // A second save replaces the first, so liveness.txt holds only "second".
        LivenessResultGrabber.saveLivenessRecordToFile("first record");
        LivenessResultGrabber.saveLivenessRecordToFile("second");
        assertEquals("second", new String(Files.readAllBytes(new File(folder, "liveness.txt").toPath())));

        ArrayList<LivenessFrame> frames = new ArrayList<>();
        // Frame ids 7 and 12 give liveData_07.txt and liveData_12.txt, so the id is padded to two
        // digits.
        for (int id : new int[]{7, 12}) {
            LivenessFrame frame = new LivenessFrame();
            frame.setId(id);
            frames.add(frame);
        }
        LivenessResultGrabber.saveLivenessAnalysis(frames);
        assertTrue(new File(folder, "analysis/liveData_07.txt").isFile());
        assertTrue(new File(folder, "analysis/liveData_12.txt").isFile());

        // A 4 x 3 blue bitmap, saved and decoded back, must keep its width and the colour at pixel
        // (2, 1).
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        String path = new File(folder, "face.png").getPath();
        LivenessResultGrabber.saveBitmap(bitmap, path);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(4, saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(2, 1));

        // The whole folder is removed, not only its files.
        LivenessResultGrabber.clearLivenessOnSD();
        assertFalse(folder.exists());
    }
}
