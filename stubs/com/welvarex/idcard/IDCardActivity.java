// Stand-in for the OCR SDK's scanning screen (the maker's, can't be had). It opens the back
// camera, cuts the guide frame (ID-1 card ratio, centred) out of each preview frame and asks the
// static Recognizer for the card's fields: no recognition engine runs here, so whoever holds the
// card to the camera sets it. Once a card is read it puts what the extras ask for into
// LFIntentTransportData and finishes with 1; after the time-out it finishes with 2, on back with 0.
package com.welvarex.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvarex.idcard.LFIDCard;

import com.welvarex.sdk.utils.LFBitmapUtils;
import com.welvarex.utils.LFIntentTransportData;

import java.io.IOException;

public class IDCardActivity extends Activity implements Camera.PreviewCallback {

    /** Reads the card in the guide frame; null while no card can be read. */
    public interface Recognizer {
        LFIDCard recognize(Bitmap card, int recognizeMode);
    }

    public static volatile Recognizer recognizer;

    private static final float CARD_RATIO = 85.6f / 54f;
    private static final int STANDARD_WIDTH = 428;
    private static final int STANDARD_HEIGHT = 270;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeOut = () -> finishWith(2, "扫描超时");
    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private int mRecognizeMode;
    private boolean mFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mRecognizeMode = intent.getIntExtra("com.welvarex.idcard.recognizeMode", 1);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(this);
        root.addView(mSurfaceView);
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.VERTICAL);
        ImageView back = new ImageView(this);
        back.setImageResource(intent.getIntExtra("com.welvarex.card.backDrawable", 0));
        back.setOnClickListener(v -> onBackPressed());
        bar.addView(back, new LinearLayout.LayoutParams(120, 120));
        String title = intent.getStringExtra("com.welvarex.card.title");
        if (title != null) {
            bar.addView(text(title));
        }
        root.addView(bar);
        TextView tips = text(intent.getStringExtra("com.welvarex.card.scanTips"));
        root.addView(tips, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        mHandler.postDelayed(mTimeOut, intent.getIntExtra("com.welvarex.card.scan.time.out", 30) * 1000L);
    }

    private TextView text(String value) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCamera = Camera.open(id);
                mCamera.setPreviewCallback(this);
                try {
                    mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCamera.startPreview();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mTimeOut);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishWith(0, "取消扫描");
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Recognizer current = recognizer;
        if (mFinished || current == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap frame = LFBitmapUtils.NV21ToRGBABitmap(data, size.width, size.height);
        int width = size.width * 4 / 5;
        int height = Math.round(width / CARD_RATIO);
        Bitmap aperture = Bitmap.createBitmap(frame, (size.width - width) / 2, (size.height - height) / 2, width, height);
        LFIDCard card = current.recognize(aperture, mRecognizeMode);
        if (card == null) {
            return;
        }
        Intent intent = getIntent();
        LFIntentTransportData results = LFIntentTransportData.getInstance();
        results.putData("com.welvarex.card.scanResult", card);
        if (intent.getBooleanExtra("com.welvarex.card.image", false)) {
            results.putData("com.welvarex.card.image", LFBitmapUtils.getBytesByBitmap(aperture));
        }
        Bitmap standard = LFBitmapUtils.getResizedBitmap(aperture, STANDARD_WIDTH, STANDARD_HEIGHT);
        if (intent.getBooleanExtra("key_standard_card_bitmap", false)) {
            results.putData("key_standard_card_bitmap", LFBitmapUtils.getBytesByBitmap(standard));
        }
        // The photo sits on the right of the portrait side.
        if (mRecognizeMode == 1 && intent.getBooleanExtra("key_face_card_bitmap", false)) {
            Bitmap face = Bitmap.createBitmap(standard, STANDARD_WIDTH * 31 / 50, STANDARD_HEIGHT / 10,
                    STANDARD_WIDTH * 3 / 10, STANDARD_HEIGHT * 13 / 20);
            results.putData("key_face_card_bitmap", LFBitmapUtils.getBytesByBitmap(face));
        }
        finishWith(1, "识别成功");
    }

    private void finishWith(int resultCode, String userMsg) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        mHandler.removeCallbacks(mTimeOut);
        releaseCamera();
        setResult(resultCode, new Intent().putExtra("userMsg", userMsg));
        finish();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
