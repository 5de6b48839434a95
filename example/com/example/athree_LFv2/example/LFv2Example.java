package com.example.athree_LFv2.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welvarex.idcard.LFIDCard;

import com.alibaba.fastjson.JSONObject;
import com.example.athree_LFv2.LFv2Module;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.welvarex.idcard.IDCardActivity;
import com.welvarex.ui.LFLivenessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.tensorflow.lite.Interpreter;

/**
 * The start: does the uni-app host's part under Robolectric. A plain Activity is the page, the
 * phone has a back and a front camera, the module is called as the JS bridge calls it, the
 * scanner's result goes back to the module as the host hands it, and a card and a face are played
 * to the cameras. Each answer is printed as JS would get it (images shortened).
 * Run it with: mvn test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class LFv2Example {

    @Test
    public void run() throws Exception {
        Activity page = page();
        // Granted before any module call, so the module sees the camera permission.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LFv2Module module = module(page);

        JSONObject options = new JSONObject();
        options.put("type", "Front");
        options.put("isManualRecognize", false);
        options.put("key", "demo-key");
        options.put("secret", "demo-secret");
        options.put("token", "demo-token");
        // Camera_UP starts the scanner; scan() then picks up that start.
        module.Camera_UP(options, printer("Camera_UP"));
        scan(page, module, CardPlayer.FRONT);

        // Face_UP starts the liveness screen that playFace opens.
        module.Face_UP(new JSONObject(), printer("Face_UP"));
        playFace(page, new FacePlayer());
    }

    /** The page, on a phone with a back (0) and a front (1) camera. */
    public static Activity page() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The cameras must be registered before any screen opens one; ids 0 and 1 are the ids that
        // open them.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front camera is mounted at 270 degrees, as front cameras usually are.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static LFv2Module module(Activity page) {
        LFv2Module module = new LFv2Module();
        module.mWXSDKInstance = new WXSDKInstance(page);
        return module;
    }

    /** Opens the scanner that the page started, holds the card to it and hands its result back. */
    public static IDCardActivity scan(Activity page, LFv2Module module, LFIDCard card) {
        // Takes the start record, so it can be read only once; null if the module started nothing.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        IDCardActivity scanner = Robolectric.buildActivity(IDCardActivity.class, started.intent).setup().get();
        if (card != null) {
            CardPlayer.hold(card);
            // One preview frame carries the held card to the scanner.
            shadowOf(camera(scanner)).invokePreviewCallback(CardPlayer.frame());
        } else {
            // A null card plays a user backing out, so the module gets the scanner's cancel
            // result.
            scanner.onBackPressed();
        }
        // Hands the result back as the host does, under the request code the module started with.
        module.onActivityResult(started.requestCode, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        return scanner;
    }

    /** Opens the liveness screen that the page started and plays the face, following its prompt. */
    public static LFLivenessActivity playFace(Activity page, FacePlayer face) throws InterruptedException {
        // Set before the screen is built, so every model run goes to the player.
        Interpreter.model = face;
        LFLivenessActivity screen = Robolectric.buildActivity(LFLivenessActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        Camera camera = camera(screen);
        // The first TextView under the content is taken as the prompt. If there is none this is
        // null, and follow() fails.
        TextView prompt = firstText(screen.findViewById(android.R.id.content));
        // At most 300 attempts, ending early once the screen finishes.
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            face.follow(prompt.getText().toString(), i);
            if (!face.show(camera)) {
                // When the engine took no frame, waiting keeps the loop from spinning; the attempt
                // still counts toward 300.
                Thread.sleep(50);
            }
        }
        return screen;
    }

    /** The camera that a screen opened. */
    public static Camera camera(Activity screen) {
        // Read by field name, so renaming a screen's mCamera breaks this.
        return ReflectionHelpers.getField(screen, "mCamera");
    }

    /**
     * Depth first, children in order; null when the tree holds no TextView.
     */
    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static JSCallback printer(String method) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                // Works on a clone, so shortening leaves the object JS got unchanged.
                JSONObject shown = (JSONObject) ((JSONObject) data).clone();
                for (String key : shown.keySet()) {
                    Object value = shown.get(key);
                    // A 10000-character image prints as its first 40 characters plus "…(10000
                    // chars)".
                    if (value instanceof String && ((String) value).length() > 60) {
                        shown.put(key, ((String) value).substring(0, 40) + "…(" + ((String) value).length() + " chars)");
                    }
                }
                System.out.println(method + " answered: " + shown.toJSONString());
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Kept-alive answers are printed the same way.
                invoke(data);
            }
        };
    }
}
