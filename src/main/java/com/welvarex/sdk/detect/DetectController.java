/*
 * Runs one action-liveness session as a process-wide singleton: start resets session state, loads
 * three TensorFlow Lite interpreters and creates a small worker pool, and addFrame wraps each
 * camera frame with the motion currently expected and submits it as a DetectTask. Results come
 * back through refreshResult, which moves the session through mMotionList (NO_POSE first, then the
 * builder's motions), reporting each step, timeout, interruption or completion to the
 * DetectListener. On completion it builds images for the chosen frames, compresses them into
 * liveness.lf and calls releaseSource. Blur scores gathered by addBlur are checked by
 * isContinuedBlur.
 */
package com.welvarex.sdk.detect;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import com.welvarex.sdk.bean.FrameImage;
import com.welvarex.sdk.bean.LivenessFrame;
import com.welvarex.sdk.compress.DataCompressor;
import com.welvarex.sdk.utils.LFBitmapUtils;
import com.welvarex.ui.LFLivenessBuilder;
import com.welvarex.ui.enums.LFLivenessComplexity;
import com.welvarex.ui.enums.LFLivenessMotion;
import com.welvarex.ui.listener.DetectListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.tensorflow.lite.Interpreter;

public class DetectController {

    /**
     * Lazily created singleton instance
     */
    private volatile static DetectController instance;
    /**
     * Collects the frames of the current session; replaced by a new instance on every start.
     */
    private LivenessResult livenessResult;
    private ArrayList<LFLivenessMotion> mMotionList = new ArrayList<LFLivenessMotion>();
    private LFLivenessComplexity mComplexity;
    /**
     * Gives frame ids starting at 1 in each session, since start replaces it with a new counter at
     * 0.
     */
    private AtomicInteger atomicInteger;
    private DetectListener detectListener;
    /**
     * Motions already passed; its size is both the index of the next expected motion in
     * mMotionList and the progress count.
     */
    private Set<LFLivenessMotion> motionSet = new HashSet<>();
    /**
     * Cleared once a terminal callback (timeout, interrupt or done) has fired, so later results
     * reaching refreshResult are ignored.
     */
    volatile boolean isCanCallBack = true;
    private Context mContext;
    private Interpreter mTfLivePoseLite;
    private Interpreter mTfLiveFaceLite;
    private Interpreter mTfLiveEyeLite;

    /**
     * Time of the last successful action; addFrame drops frames for 900 ms after it.
     */
    private long actionSuccessTime = 0;
    /**
     * Start of the 10-second window for the current action, set by start and reset on each
     * success.
     */
    private long actionOutTime = 0;

    boolean isDebug;

    //Save blur
    private Vector<Double> blurArr = new Vector<>();


    //private constructor prevents instantiation from other classes
    private DetectController() {

    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * threads that skip the lock.
     */
    public static DetectController getInstance() {
        if (instance == null) {

            synchronized (DetectController.class) {
                if (instance == null) {
                    instance = new DetectController();
                }
            }
        }
        return instance;
    }

    /**
     * Half the reported processors, and at least one: a ThreadPoolExecutor built with a core size
     * of 0 and a max size of 0 throws IllegalArgumentException.
     */
    private static final int CORE_COUNT = Math.max(1, Runtime.getRuntime().availableProcessors() / 2);
    private ThreadPoolExecutor executor;

    /**
     * Must be called before addFrame, which uses the executor and counter created here.
     */
    public void start(LFLivenessBuilder builder, DetectListener detectListener) {
        actionOutTime = System.currentTimeMillis();
        isCanCallBack = true;
        mMotionList.clear();
        motionSet.clear();
        blurArr.clear();
        livenessResult = new LivenessResult();
        atomicInteger = new AtomicInteger(0);
        nodUp = false;
        nodDown = false;
        shakeLeft = false;
        shakeRight = false;

        this.detectListener = detectListener;
        mMotionList.addAll(builder.getMotionList());
        // NO_POSE goes at index 0 so every session begins with a neutral-pose step. Example:
        // builder motions [BLINK, NOD] give [NO_POSE, BLINK, NOD], finished once motionSet holds 3
        // entries.
        mMotionList.add(0, LFLivenessMotion.NO_POSE);
        mComplexity = builder.getComplexity();
        mContext = builder.getContext();
        isDebug = builder.isDebug();
        try {
            // Kept apart from the pool setup so that, if the interpreter's native library cannot
            // be linked, the listener gets detectException and no executor is created.
            initModel(mContext);
        } catch (UnsatisfiedLinkError e) {
            detectListener.detectException();
            return;
        }
        // Queue capacity 2 with DiscardOldestPolicy: when workers are busy and two frames wait,
        // the oldest waiting frame is dropped, so processing stays close to the newest camera
        // frames.
        executor = new ThreadPoolExecutor(CORE_COUNT, CORE_COUNT, 100,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(2), new ThreadPoolExecutor.DiscardOldestPolicy());
        executor.allowCoreThreadTimeOut(true);
        detectListener.detectStep(LFLivenessMotion.NO_POSE);
    }

    /**
     * Ignores frames once every motion is passed and during the 900 ms pause after a success.
     */
    public void addFrame(CameraData cameraData) {
        if (motionSet.size() == mMotionList.size()) {
            return;
        }
        if (System.currentTimeMillis() - actionSuccessTime < 900) {
            return;
        }
        int size = motionSet.size();
        DetectParam detectParam = new DetectParam();
        detectParam.setCameraData(cameraData);
        // Example: with motionSet holding NO_POSE, size is 1 and the frame is tagged with
        // mMotionList[1].
        detectParam.setMotion(mMotionList.get(size));
        detectParam.setComplexity(mComplexity);
        detectParam.setId(atomicInteger.incrementAndGet());
        detectParam.setContext(mContext);
        // After releaseSource has shut the executor down, DiscardOldestPolicy silently discards
        // the submission.
        executor.submit(new DetectTask(detectParam));
    }

    /**
     * Synchronized so results from several worker threads update motionSet, livenessResult and the
     * listener one at a time.
     */
    synchronized void refreshResult(LivenessFrame dataResult) {
        // Ids start at 1, so the first five frames of a session are never counted.
        if (dataResult == null || dataResult.getId() < 6 || !isCanCallBack) {
            return;
        }
        // Example: an action that is still not passed 10001 ms after the last success or start
        // ends the session with actionTimeOut.
        if (System.currentTimeMillis() - actionOutTime > 10000) {
            isCanCallBack = false;
            if (detectListener != null) {
                detectListener.actionTimeOut(dataResult);
            }
            releaseSource();
            return;
        }

        livenessResult.addFrame(dataResult);
        if (detectListener != null) {
            detectListener.detectFrame(dataResult);
        }
        if (isDebug) {
            LivenessResultGrabber.addTask(dataResult);
        }

        if (dataResult.isActionSuccess()) {
            actionSuccessTime = System.currentTimeMillis();
            actionOutTime = System.currentTimeMillis();
            motionSet.add(dataResult.getMotion());
            int index = motionSet.size();
            if (index < mMotionList.size() && detectListener != null) {
                detectListener.detectStep(mMotionList.get(index));
            }
        }else {
            // Error codes 3 and 4 end the session only while a real motion is expected; during
            // NO_POSE they are ignored.
            LFDetectError livessError = dataResult.getLivessError();
            if (livessError != null){
                if (dataResult.getMotion() != LFLivenessMotion.NO_POSE){
                    if (livessError.getErrorCode()== 4 || livessError.getErrorCode() ==3){
                        isCanCallBack = false;
                        if (detectListener != null) {
                            detectListener.actionInterrupt(dataResult);
                        }
                        releaseSource();
                        return;
                    }
                }
            }
        }
        if (motionSet.size() == mMotionList.size()) {
            isCanCallBack = false;
            if (detectListener != null) {
                detectListener.actionDone(dataResult);
            }
            // At most five frames, one per motion kind, in a fixed order, whatever order the
            // motions ran in.
            ArrayList<LivenessFrame> saveFrames = new ArrayList<>();
            if (livenessResult.getFrameNoPose() != null){
                saveFrames.add(livenessResult.getFrameNoPose());
            }
            if (livenessResult.getFrameBlink() != null){
                saveFrames.add(livenessResult.getFrameBlink());
            }
            if (livenessResult.getFrameOpenMouth() != null){
                saveFrames.add(livenessResult.getFrameOpenMouth());
            }
            if (livenessResult.getFrameNodHead() != null){
                saveFrames.add(livenessResult.getFrameNodHead());
            }
            if (livenessResult.getFrameShakeHead() != null){
                saveFrames.add(livenessResult.getFrameShakeHead());
            }
            for (LivenessFrame dataResultVo : saveFrames) {
                if (dataResultVo == null  ||dataResultVo.getOriginImage() == null){
                    continue;
                }
                FrameImage originImage = dataResultVo.getOriginImage();
                // The buffer is rotated 270 degrees, so the bitmap is built with width and height
                // swapped.
                byte[] rotateData = LFBitmapUtils.rotateYUV420Degree270(originImage.getImage(), originImage.getWidth(),
                        originImage.getHeight());
                Bitmap bitmap = LFBitmapUtils.NV21ToRGBABitmap(rotateData, originImage.getHeight(), originImage.getWidth());
                dataResultVo.setProtoImage(LFBitmapUtils.getBytesByBitmap(LFBitmapUtils.getFaceBitmap(bitmap)));
                dataResultVo.setImage(LFBitmapUtils.getBytesByBitmap(bitmap));
            }
            livenessResult.setFrameArrayList(saveFrames);
            DataCompressor compressor = new DataCompressor();
            // The compressed bytes go both into the result and to liveness.lf, the path stored
            // just below.
            byte[] encryptData = compressor.compress(saveFrames, LivenessResultGrabber.getVideoPath());
            livenessResult.setData(encryptData);
            String livenessDataPath = LivenessResultGrabber.getLivenessPath() + "/liveness.lf";
            livenessResult.setLivenessDataPath(livenessDataPath);
            LivenessResultGrabber.saveLivenessEncryptionData(encryptData);
            if (isDebug){
                LivenessResultGrabber.writeSelectFrame(saveFrames);
            }
            if (detectListener != null) {
                detectListener.detectFinish(livenessResult);
            }
            releaseSource();
        }
    }

    /**
     * Clearing detectListener is why refreshResult checks it for null before each callback; the
     * interpreters are kept for the next start.
     */
    public void releaseSource() {
        if (executor != null) {
            executor.shutdown();
        }
        blurArr.clear();
        detectListener = null;
    }

    /**
     * Each interpreter is created only once for the life of the singleton; later starts reuse it.
     */
    public void initModel(Context context) {
        if (mTfLiveFaceLite == null) {
            MappedByteBuffer byteBuffer = loadModelFile(context, "live_face.jpg");
            mTfLiveFaceLite = new Interpreter(byteBuffer, null);
        }
        if (mTfLivePoseLite == null) {
            MappedByteBuffer byteBuffer = loadModelFile(context, "live_pose.jpg");
            Interpreter.Options tfliteOptions = new Interpreter.Options();
            mTfLivePoseLite = new Interpreter(byteBuffer, tfliteOptions);
        }
        if (mTfLiveEyeLite == null) {
            MappedByteBuffer byteBuffer = loadModelFile(context, "live_eye_pose.jpg");
            Interpreter.Options tfliteOptions = new Interpreter.Options();
            mTfLiveEyeLite = new Interpreter(byteBuffer, tfliteOptions);
        }

    }

    public Interpreter getPoseLite() {
        return mTfLivePoseLite;
    }

    public Interpreter getFaceLite() {
        return mTfLiveFaceLite;
    }

    public Interpreter getEyeLite() {
        return mTfLiveEyeLite;
    }

    /**
     * Maps the asset's byte range read-only for the Interpreter; the result is null if an
     * IOException occurs.
     */
    private static MappedByteBuffer loadModelFile(Context context, String fileName) {
        MappedByteBuffer mappedByteBuffer = null;
        // The mapping stays valid after the descriptor, stream and channel are closed.
        try (AssetFileDescriptor fileDescriptor = context.getAssets().openFd(fileName);
             FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
            byte[] bytes = new byte[mappedByteBuffer.remaining()];
            mappedByteBuffer.get(bytes, 0, bytes.length);
        } catch (IOException e) {
        }
        return mappedByteBuffer;
    }


    /**
     * Reset to false at each start.
     */
    public volatile boolean nodUp;
    public volatile boolean nodDown;
    public volatile boolean shakeLeft;
    public volatile boolean shakeRight;


    public void addBlur(double blur) {
        blurArr.add(blur);
    }


    /**
     * checks whether each of the last {@code number} blur values exceeds 0.98
     * @return true if all of them do
     */
    public boolean isContinuedBlur(int number) {
        // Needs strictly more than number stored values. Example: number 3 with [0.5, 0.99, 0.99,
        // 0.995] checks the last three, all above 0.98, and returns true; with only three stored
        // values it returns false.
        if (blurArr != null && blurArr.size() > number) {
            int size = blurArr.size();
            boolean isContinuedBlur = true;
            for (int i = 1; i <= number; i++) {

                if (isContinuedBlur && blurArr.get(size - i) > 0.98) {
                    isContinuedBlur = true;
                } else {

                    isContinuedBlur = false;
                }
            }
            return isContinuedBlur;
        } else
            return false;
    }

}
