/*
 * Runs LFv2Module's card-scan entry Camera_UP under Robolectric and checks what reaches JS through
 * the callback. Each test gets a page and module from LFv2Example and passes options naming the
 * card side and manual mode. The camera permission is either granted up front or goes through the
 * request-and-grant path. Scans are played with LFv2Example.scan and a CardPlayer side, or the
 * started scan intent is inspected for extras taken from stored settings. Answers keeps every
 * payload in arrival order so tests can index them.
 */
package com.example.athree_LFv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.example.athree_LFv2.example.CardPlayer;
import com.example.athree_LFv2.example.LFv2Example;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraUpTest {
    /**
     * Shared with FaceUpTest for granting and checking the camera permission.
     */
    static final String[] CAMERA = {Manifest.permission.CAMERA};

    /** The answers that reach JS, in order. */
    static class Answers extends ArrayList<JSONObject> implements JSCallback {
        @Override
        public void invoke(Object data) {
            // The cast expects every answer to be a JSON object; any other payload fails the test
            // with a ClassCastException.
            add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Both callback kinds append, so a kept-alive answer counts like a final one.
            invoke(data);
        }
    }

    private final Answers answers = new Answers();
    private Activity page;
    private LFv2Module module;

    @Before
    public void setUp() {
        page = LFv2Example.page();
        module = LFv2Example.module(page);
    }

    private static JSONObject options(String type, boolean manual) {
        // Options for Camera_UP: the card side in type, the isManualRecognize flag, and key,
        // secret and token fields.
        JSONObject options = new JSONObject();
        options.put("type", type);
        options.put("isManualRecognize", manual);
        options.put("key", "key");
        options.put("secret", "secret");
        options.put("token", "token");
        return options;
    }

    @Test
    public void bothSidesAnswerWithTheCardAndItsImages() {
        shadowOf(page.getApplication()).grantPermissions(CAMERA);
        module.Camera_UP(options("Front", false), answers);
        LFv2Example.scan(page, module, CardPlayer.FRONT);
        module.Camera_UP(options("Back", false), answers);
        // Two scans in a row give two answers: the front one at index 0 and the back one at 1.
        LFv2Example.scan(page, module, CardPlayer.BACK);

        JSONObject front = answers.get(0);
        assertEquals(1, front.getIntValue("code"));
        assertEquals("张三", front.getJSONObject("info").getString("name"));
        assertEquals("110101199001011234", front.getJSONObject("info").getString("number"));
        byte[] aperture = Base64.decode(front.getString("cameraApertureFrontImage"), Base64.DEFAULT);
        // The aperture image must decode 512 wide and the standard image 270 high; a front answer
        // carries no face image.
        assertEquals(512, BitmapFactory.decodeByteArray(aperture, 0, aperture.length).getWidth());
        byte[] standard = Base64.decode(front.getString("standardImage"), Base64.DEFAULT);
        assertEquals(270, BitmapFactory.decodeByteArray(standard, 0, standard.length).getHeight());
        assertFalse(front.containsKey("faceImage"));

        JSONObject back = answers.get(1);
        assertEquals(1, back.getIntValue("code"));
        assertEquals("北京市公安局东城分局", back.getJSONObject("info").getString("authority"));
        assertTrue(back.containsKey("cameraApertureBackImage"));
        assertTrue(back.containsKey("standardImage"));
        // ShadowLog captures the Android log calls made during the test, so every line is scanned
        // for the card number.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse("the card reaches no log", log.msg.contains("110101199001011234"));
        }
    }

    @Test
    public void aCancelledScanAnswersOnlyItsCode() {
        shadowOf(page.getApplication()).grantPermissions(CAMERA);
        module.Camera_UP(options("Front", false), answers);
        // Passing no card ends the scan without a result, and only the code 0 answer comes back.
        LFv2Example.scan(page, module, null);

        assertEquals(1, answers.size());
        assertEquals("{\"code\":0}", answers.get(0).toJSONString());

        // a result without an Intent
        module.Camera_UP(options("Back", false), answers);
        // Uses the request code of the scan just started, so the module matches this result to the
        // pending call.
        module.onActivityResult(shadowOf(page).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("{\"code\":0}", answers.get(1).toJSONString());
    }

    @Test
    public void withoutTheCameraPermissionTheScanWaitsForTheGrant() {
        // Without the permission, the module asks for it with request code 111 instead of
        // scanning. Robolectric records the request as a started activity with the
        // request-permissions action.
        module.Camera_UP(options("Back", false), answers);
        assertEquals(111, shadowOf(page).getLastRequestedPermission().requestCode);
        assertArrayEquals(CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(page).getNextStartedActivityForResult().intent.getAction());

        // A denial shows a toast and starts no scan.
        module.onRequestPermissionsResult(111, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有相机权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivityForResult());

        // A grant resumes the pending scan with recognize mode 0, and no answer is sent until that
        // scan ends.
        module.onRequestPermissionsResult(111, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(0, scan.getIntExtra("com.welvarex.idcard.recognizeMode", -1));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void theStoredSettingsReachTheScanner() {
        shadowOf(page.getApplication()).grantPermissions(CAMERA);
        SharedPreferences settings = page.getSharedPreferences("lf_sp_setting", Context.MODE_PRIVATE);
        settings.edit().putInt("lf_scan_time_out", 15).putBoolean("lf_show_scan_cursor", true).commit();
        // Pairs of a stored lf_scan_orientation and the orientation extra it must produce: 0 gives
        // 1, 1 gives 4, 2 gives 2.
        int[][] orientations = {{0, 1}, {1, 4}, {2, 2}};
        for (int[] orientation : orientations) {
            settings.edit().putInt("lf_scan_orientation", orientation[0]).commit();
            module.Camera_UP(options("Front", false), answers);
            // Taking the intent off the queue lets each loop pass see only its own start.
            Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
            assertEquals(orientation[1], scan.getIntExtra("com.welvarex.card.orientation", -1));
            assertEquals(15, scan.getIntExtra("com.welvarex.card.scan.time.out", -1));
            assertTrue(scan.getBooleanExtra("com.welvarex.card.scan.line.status", false));
            assertFalse(scan.hasExtra("com.welvarex.card.title"));
        }

        settings.edit().putBoolean("lf_manual_recognize", true).commit();
        // With both the stored manual setting and isManualRecognize true, the scanner gets a title
        // and tips, auto-recognize on and the scan line off, even though the stored cursor setting
        // is still true.
        module.Camera_UP(options("Front", true), answers);
        Intent manual = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("请拍摄身份证", manual.getStringExtra("com.welvarex.card.title"));
        assertTrue(manual.getStringExtra("com.welvarex.card.scanTips").startsWith("请将身份证置于拍照框内"));
        assertFalse(manual.getBooleanExtra("com.welvarex.card.scan.line.status", true));
        assertTrue(manual.getBooleanExtra("com.welvarex.card.scan.auto.recognize", false));

        JSONObject withoutManual = options("Front", false);
        withoutManual.remove("isManualRecognize");
        // With isManualRecognize removed and the stored setting still true, auto-recognize must be
        // off, so the missing option decides.
        module.Camera_UP(withoutManual, answers);
        Intent automatic = shadowOf(page).getNextStartedActivityForResult().intent;
        assertFalse(automatic.getBooleanExtra("com.welvarex.card.scan.auto.recognize", true));
    }
}
