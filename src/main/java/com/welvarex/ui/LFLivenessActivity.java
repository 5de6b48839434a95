/*
 * Shows the front camera preview under a translucent strip with a prompt line and a message line,
 * all built in code. On resume it opens the first front camera and starts DetectController with
 * the builder that LFLivenessManager keeps. Each preview frame then goes to the controller with
 * the preview size and a centered square detection rect. The DetectListener callbacks either
 * update the two lines or end the session. Every ending runs through finishWith, and the mFinished
 * flag lets it act only once.
 */
package com.welvarex.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Size;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvarex.sdk.bean.LivenessFrame;
import com.welvarex.sdk.detect.CameraData;
import com.welvarex.sdk.detect.DetectController;
import com.welvarex.sdk.detect.LivenessResult;
import com.welvarex.ui.enums.LFLivenessMotion;
import com.welvarex.ui.listener.DetectListener;

import java.io.IOException;

/**
 * The liveness screen: shows the front camera, feeds its frames to DetectController, prompts
 * each motion and ends once with a LivenessResult for the session's listener.
 */
public class LFLivenessActivity extends Activity implements DetectListener, Camera.PreviewCallback,
        SurfaceHolder.Callback {
    /**
     * Codes that finishWith writes into the result, one for each way the session can end.
     */
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_CANCEL = 1001;
    private static final int CODE_TIME_OUT = 1006;
    private static final int CODE_INTERRUPT = 1007;
    private static final int CODE_ENGINE_FAILED = 1008;
    private static final int CODE_CAMERA_FAILED = 1009;

    private TextView mPromptView;
    private TextView mMessageView;
    private Camera mCamera;
    private Size mPreviewSize;
    private Rect mDetectRect;
    /**
     * Set once by finishWith. After that, onResume does nothing, preview frames are dropped and
     * later endings return early.
     */
    private boolean mFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView);
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setBackgroundColor(Color.parseColor("#99000000"));
        mPromptView = new TextView(this);
        mPromptView.setTextColor(Color.WHITE);
        mPromptView.setTextSize(22);
        mPromptView.setGravity(Gravity.CENTER);
        mMessageView = new TextView(this);
        mMessageView.setTextColor(Color.YELLOW);
        mMessageView.setGravity(Gravity.CENTER);
        texts.addView(mPromptView);
        texts.addView(mMessageView);
        root.addView(texts, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFinished) {
            return;
        }
        if (!openCamera()) {
            finishWith(CODE_CAMERA_FAILED, "相机打开失败", null);
            return;
        }
        // Detection starts only after the camera is open, and this activity receives the
        // callbacks. It runs on every resume, because onPause frees the camera.
        DetectController.getInstance().start(LFLivenessManager.getInstance().getBuilder(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the camera is freed here. Detection and the session go on, and the next onResume
        // opens the camera again.
        releaseCamera();
    }

    @Override
    public void onBackPressed() {
        finishWith(CODE_CANCEL, "取消检测", null);
    }

    private boolean openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                continue;
            }
            try {
                mCamera = Camera.open(id);
                Camera.Size size = mCamera.getParameters().getPreviewSize();
                mPreviewSize = new Size(size.width, size.height);
                // The detection rect is the largest centered square of the preview frame. For
                // example, 640x480 gives side 480, left 80, top 0 and the rect (80, 0, 560, 480).
                int side = Math.min(size.width, size.height);
                int left = (size.width - side) / 2;
                int top = (size.height - side) / 2;
                mDetectRect = new Rect(left, top, left + side, top + side);
                // Turns only the displayed preview to portrait. The bytes handed to onPreviewFrame
                // keep the camera's own orientation.
                mCamera.setDisplayOrientation(90);
                // The preview itself starts once the surface exists (surfaceCreated).
                mCamera.setPreviewCallback(this);
                return true;
            } catch (RuntimeException e) {
                releaseCamera();
                return false;
            }
        }
        return false;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is detached before stopping, so no frame is delivered during release.
            // Nulling mCamera makes a repeated call do nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // mCamera is null when opening failed, so the preview starts only once both camera and
        // surface exist. An error attaching the surface is only printed.
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mFinished) {
            DetectController.getInstance().addFrame(new CameraData(data, mPreviewSize, mDetectRect));
        }
    }

    @Override
    public void detectException() {
        finishWith(CODE_ENGINE_FAILED, "检测初始化失败", null);
    }

    @Override
    public void detectStep(LFLivenessMotion motion) {
        switch (motion) {
            case BLINK:
                mPromptView.setText("请眨眨眼");
                break;
            case OPEN_MOUTH:
                mPromptView.setText("请张张嘴");
                break;
            case NOD_HEAD:
                mPromptView.setText("请上下点头");
                break;
            case SHAKE_HEAD:
                mPromptView.setText("请左右摇头");
                break;
            default:
                mPromptView.setText("请正对屏幕");
                break;
        }
        mMessageView.setText("");
    }

    @Override
    public void detectFrame(LivenessFrame frame) {
        mMessageView.setText(frame.getLivessError() == null ? "" : frame.getLivessError().getErrorMsg());
    }

    @Override
    public void actionTimeOut(LivenessFrame frame) {
        finishWith(CODE_TIME_OUT, "检测超时", null);
    }

    @Override
    public void actionInterrupt(LivenessFrame frame) {
        // The interrupting frame's own error message becomes the result message.
        finishWith(CODE_INTERRUPT, frame.getLivessError().getErrorMsg(), null);
    }

    @Override
    public void actionDone(LivenessFrame frame) {
        mMessageView.setText("检测完成");
    }

    @Override
    public void detectFinish(LivenessResult result) {
        finishWith(CODE_SUCCESS, "检测成功", result);
    }

    /**
     * Ends the session once: stops detection and the camera, closes the screen and hands the
     * result to the listener.
     */
    private void finishWith(int code, String msg, LivenessResult result) {
        if (mFinished) {
            return;
        }
        // Raised before any teardown, so a callback that arrives during or after it returns at the
        // guard above.
        mFinished = true;
        if (result == null) {
            // Endings without an engine result get an empty LivenessResult, so the listener always
            // receives an object carrying a code and a message.
            result = new LivenessResult();
        }
        result.setErrorCode(code);
        result.setErrorMsg(msg);
        // Detection is released before the camera, and the screen is already closing by the time
        // the listener is told.
        DetectController.getInstance().releaseSource();
        releaseCamera();
        finish();
        // Read from the manager at this point; if no listener is set, the session ends without a
        // report.
        LFLivenessListener listener = LFLivenessManager.getInstance().getListener();
        if (listener != null) {
            listener.onDetectFinish(result);
        }
    }
}
