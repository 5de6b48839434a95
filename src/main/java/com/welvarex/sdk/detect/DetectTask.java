/*
 * Runs the liveness check for one camera frame on a worker thread and reports the result back on
 * the main thread. The preview data is cropped and turned into a 612x612 bitmap, then shrunk to
 * 160x160 for the face detector. When exactly one face passes the score threshold, an enlarged
 * crop around it goes at 64x64 through the pose model, which gives head angles (mPoses) and 42
 * point values (mFaces). Brightness, blur, distance and point-position checks follow, and then the
 * routine for the requested motion runs. Every step writes into currentFrame, and run posts that
 * frame to DetectController. The interpreters and the nod/shake flags come from the
 * DetectController singleton, and each interpreter is locked while it runs.
 */
package com.welvarex.sdk.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.welvarex.sdk.bean.FrameImage;
import com.welvarex.sdk.bean.LivenessFrame;
import com.welvarex.sdk.transformation.AffineJNI;
import com.welvarex.sdk.utils.LFBitmapUtils;
import com.welvarex.ui.enums.LFLivenessComplexity;
import com.welvarex.ui.enums.LFLivenessMotion;
import com.welvarex.ui.util.FrameCrop;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.tensorflow.lite.Interpreter;

/**
 * 活体检测子线程任务
 *
 */

public class DetectTask implements Runnable {

    // 把原图抠出来后，输入模型的宽高
    private static final int DIM_IMG_SIZE_X = 160;
    private static final int DIM_IMG_SIZE_Y = 160;

    // 把原图抠出来再进眼睛模型tflite的宽高
    private static final int DIM_IMG_SIZE_X_64 = 64;
    private static final int DIM_IMG_SIZE_Y_64 = 64;

    /**
     * Each pixel becomes three floats (R, G, B) of 4 bytes, so a buffer needs 4 * 3 * width *
     * height bytes, e.g. 4*3*160*160 = 307200 bytes for the face model.
     */
    private static final int DIM_PIXEL_SIZE = 3;

    private static final float IMAGE_MEAN = 127.5f;
    private static final float IMAGE_STD = 127.5f;

    private static final float POSE_IMAGE_MEAN = 0f;
    private static final float POSE_IMAGE_STD = 1f;

    private ByteBuffer mImgData; // 人脸模型输入
    private ByteBuffer mImgDataPose = null;
    private ByteBuffer mImgDataEyes = null;

    /**
     * A detection counts as a face only when its score is strictly above this value; isNoFace and
     * isMultipleFace both count against it.
     */
    private float FACE_CONFIDENCE = 0.4f;

    /**
     * getPixels writes width*height ints into these arrays, so a bitmap must already be resized to
     * exactly 160x160 or 64x64 before it is converted.
     */
    private int[] mIntValues = new int[DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y];
    private int[] mIntValuesPose = new int[DIM_IMG_SIZE_X_64 * DIM_IMG_SIZE_Y_64];
    private int[] mIntValuesEyes = new int[DIM_IMG_SIZE_X_64 * DIM_IMG_SIZE_Y_64];

    /**
     * The interpreter fills the array stored under key i with output tensor i; new arrays are put
     * into these maps by detect on each frame.
     */
    private HashMap<Integer, Object> mOutputs = new HashMap<>(); // 存放人脸模型输出结果
    private HashMap<Integer, Object> mOutputsPose = new HashMap<>(); // 存放姿态模型输出结果
    private HashMap<Integer, Object> mOutputsEyes = new HashMap<>(); // 存放睁眼模型输出结果

    /**
     * Face detector outputs, shaped [1][10][4] boxes, [1][10] scores, [1][10] classes and [1]
     * count.
     */
    private float[][][] mBoxes = null;
    private float[][] mScores = null;
    private float[][] mClasses = null;
    private float[] mNumberDetection = null;

    /**
     * The motion checks read mPoses[0][0] as the shake value and mPoses[0][1] as the nod value;
     * mFaces[0] holds x,y pairs, interleaved, as fractions of the face crop.
     */
    private float[][] mPoses = null;       // 存放姿态输出
    private float[][] mFaces = null;              // 姿态模型人脸点输出

    /**
     * Eye model output [1][2]; index 1 is compared as the closed-eye value in detectEyes and index
     * 0 as the open-eye value in detectNoPose.
     */
    private float[][] mEyes = null;

    private Interpreter mTfLiveFaceLite; // 存放人脸模型
    private Interpreter mTfLivePoseLite; // 存放姿态模型
    private Interpreter mTfLiveEyeLite;  // 存放睁眼模型

    /**
     * A blur score above this fails the frame; detect raises it to 1 on this instance once
     * DetectController reports five blurry frames in a row, so it is not fixed.
     */
    private float BLUR_THRESHOLD = 0.95f; // 模糊阈值
    /**
     * Accepted brightness is 70 to 250 inclusive; a lower score gives error 8 and a higher one
     * error 7.
     */
    private static final int BRIGHT_LOW_THRESHOLD = 70;
    private static final int BRIGHT_HIGH_THRESHOLD = 250;

    private LFLivenessComplexity mComplexity;

    private DetectParam mParam;

    private Context mContext;


    // 保存每一帧的数据
    private LivenessFrame currentFrame;

    /**
     * Only stores the parameters; models, buffers and the frame object are all set up when run
     * calls detect.
     */
    public DetectTask(DetectParam detectParam){
        this.mParam = detectParam;
    }

    /**
     * The boolean from detect is dropped; the outcome reaches the caller only through currentFrame
     * (setActionSuccess, setLivessError, progress and logs).
     */
    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        currentFrame = new LivenessFrame();
        currentFrame.setCurrentTimeMillis(System.currentTimeMillis());
        detect(mParam);

        long endTime = System.currentTimeMillis();
        currentFrame.recordTime("此帧总耗时",startTime,endTime);
        // The flag is read on the worker thread at post time; when it is false the finished frame
        // is not delivered at all.
        if (DetectController.getInstance().isCanCallBack){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 结果回调
                    DetectController.getInstance().refreshResult(currentFrame);
                }
            });
        }

    }

    // 计算人脸坐标数据中两点的纵向距离
    private float calcFaceDistance(FaceCoordinateData data) {
        // The stored list holds 4 box values and then the point values, so list index 7 is
        // faceResultPoint[3] and index 27 is faceResultPoint[23], both scaled by 500; -1 signals
        // missing data.
        if (data != null && data.faceCoordinates != null) {
            int top = data.faceCoordinates.get(7).intValue();
            return Math.abs(data.faceCoordinates.get(27).intValue() - top);
        }
        return -1f;
    }

    /**
     * 检测的主方法 运行在子线程中 每一帧都会在这里判断逻辑
     */
    private boolean detect(DetectParam param){
        // Each failure path returns through showErrorTip, which stores a code and returns false;
        // only the motion routines can return true.
        currentFrame.addLog("开始检测");
        // 获取当前动作 对当前要做的动作进行评分

        currentFrame.setMotion(param.getMotion());
        // The frame id is the key FaceCoordinateUtils uses when it computes face speed in the
        // motion routines.
        currentFrame.setId(param.getId());

        LFLivenessMotion currentMotion = param.getMotion();

        // 采集图片信息
        CameraData cameraData = param.getCameraData();
        // 把原图信息保存到当前帧中
        currentFrame.setOriginImage(cameraData.getOriginImage());

        // Kept in fields because the motion routines read the thresholds from mComplexity and the
        // crop step needs the context.
        mComplexity = param.getComplexity();
        mContext = param.getContext();


        // 获取人脸模型
        mTfLiveFaceLite = DetectController.getInstance().getFaceLite();
        // 设置人脸模型输出内容
        mBoxes = new float[1][10][4];
        mScores = new float[1][10];
        mClasses = new float[1][10];
        mNumberDetection = new float[1];

        // The order of these keys decides which output tensor lands in mScores, and mScores is
        // what isNoFace and isMultipleFace read.
        mOutputs.put(0, mBoxes);
        mOutputs.put(1, mClasses);
        mOutputs.put(2, mScores);
        mOutputs.put(3, mNumberDetection);

        // 人脸模型输入缓冲区
        mImgData = ByteBuffer.allocateDirect(4 * DIM_PIXEL_SIZE * DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y);
        // Native byte order makes the floats written by putFloat match what the interpreter reads
        // from the direct buffer.
        mImgData.order(ByteOrder.nativeOrder());

        // 获取动作检测模型
        mTfLivePoseLite = DetectController.getInstance().getPoseLite();

        // 设置姿态输出
        mPoses = new float[1][3];
        // 42 values, i.e. 21 x,y pairs; the checks below index up to 35, and detectNoPose and
        // detectOpenMouth copy all 42 for the native mouth calculation.
        mFaces = new float[1][42];

        mOutputsPose.put(0, mPoses);
        mOutputsPose.put(1, mFaces);

        // 姿态模型输入缓冲区
        mImgDataPose = ByteBuffer.allocateDirect(4 * DIM_PIXEL_SIZE * DIM_IMG_SIZE_X_64 * DIM_IMG_SIZE_Y_64);
        mImgDataPose.order(ByteOrder.nativeOrder());

        // 获取睁眼模型
        mTfLiveEyeLite = DetectController.getInstance().getEyeLite();

        // Both eye runs write into this one array, so the motion routines copy the first result
        // out before the second run overwrites it.
        mEyes = new float[1][2];
        mOutputsEyes.put(0, mEyes);

        mImgDataEyes = ByteBuffer.allocateDirect(4 * DIM_PIXEL_SIZE * DIM_IMG_SIZE_X_64 * DIM_IMG_SIZE_Y_64);
        mImgDataEyes.order(ByteOrder.nativeOrder());

        // 剪切原图

        FrameImage clipBitmap = FrameCrop.getInstance().getClipBitmap(mContext, cameraData.mPreviewCallbackData, cameraData.previewSize, cameraData.mDetectRect);
        // The clip is rotated by 270 degrees, so its height is the bitmap's width and its width
        // the bitmap's height.
        Bitmap clipFrame = LFBitmapUtils.NV21ToRGBABitmap(clipBitmap.getImage(), clipBitmap.getHeight(),
                clipBitmap.getWidth());
        // 把原图拉长个612 612 直接给缩放了
        Bitmap resizeBitmap = LFBitmapUtils.getResizedBitmap(clipFrame, 612, 612);
        // The 612x612 resizeBitmap is the base image for every later step: box fractions are
        // scaled by its size, and the face crop and the enlarged detect crop are both cut from it.
        currentFrame.addLog("模型初始化成功");


        // 把裁剪的图片转换成模型需要的数据
        convertBitmapToByteBuffer(LFBitmapUtils.getResizedBitmap(resizeBitmap, DIM_IMG_SIZE_X, DIM_IMG_SIZE_Y));

        // 运行模型计算结果 计算的是检测框
        synchronized (mTfLiveFaceLite) {
            // The lock is on the interpreter object, so tasks that get the same instance from
            // DetectController run it one at a time; the timing covers only the model run.
            long faceModelStart = System.currentTimeMillis();
            mTfLiveFaceLite.runForMultipleInputsOutputs(new Object[]{mImgData}, mOutputs);
            long faceModelEnd = System.currentTimeMillis();
            currentFrame.recordTime("人脸模型耗时",faceModelStart,faceModelEnd);
            currentFrame.setFaceModelSpendTime(faceModelEnd-faceModelStart);
        }

        // 把计算结果重新放回输出表
        mOutputs.put(0, mBoxes);
        mOutputs.put(1, mScores);
        mOutputs.put(2, mClasses);
        mOutputs.put(3, mNumberDetection);

        currentFrame.addLog("人脸置信度" + Arrays.toString(mScores[0]));

        // 判断人脸置信度 不大于0.4认为没有人脸 判断是否为多人脸，如果多人脸则 也会在回调信息中返回错误
        if (isNoFace()) {
            // No-face is tested before multiple-face. With scores like [0.9, 0.5, 0.1, ...] two
            // exceed 0.4, so this check passes and the next one reports error 4.
            currentFrame.addLog("没有发现人脸");
            currentFrame.setFaceProgress(0);
            // 没有人脸 —— 请对准镜头
            return showErrorTip(3, "没有发现人脸");
        }

        if (isMultipleFace()) {
            currentFrame.addLog("发现多个人脸");
            currentFrame.setFaceProgress(0);
            return showErrorTip(4, "发现多个人脸");
        }

        // 交换人脸坐标
        exchangeCoordinates();

        // 检测框的left、top、right、bottom（比例值）
        final float[] rectFace = mBoxes[0][0];


        // 把人脸所在的区域抠出来，裁剪框以人脸中心放大，最大不超过图片的宽高
        Bitmap detectBitmap = getDetectBitmap(resizeBitmap, rectFace);

        // getDetectBitmap returns null only for a null bitmap or a box that does not have 4
        // values; that case is reported as code 6. The box used is mBoxes[0][0], after
        // exchangeCoordinates has swapped its values.
        if (detectBitmap == null){
            return showErrorTip(6, "手机太近了");
        }


        // 把图片转成模型输入形式
        convertBitmapToByteBufferGesture(LFBitmapUtils.getResizedBitmap(detectBitmap, DIM_IMG_SIZE_X_64, DIM_IMG_SIZE_Y_64));

        // 运行模型计算结果
        synchronized (mTfLivePoseLite) {
            // An exception from the pose model is printed and not rethrown, so the checks below
            // then read mPoses and mFaces as freshly allocated, all zeros.
            try{
                long poseModelStart = System.currentTimeMillis();
                mTfLivePoseLite.runForMultipleInputsOutputs(new Object[]{mImgDataPose}, mOutputsPose);
                long poseModelEnd = System.currentTimeMillis();
                currentFrame.recordTime("姿态模型耗时",poseModelStart,poseModelEnd);
                currentFrame.setPoseModelSpendTime(poseModelEnd-poseModelStart);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // These values are fractions of detectBitmap, as the later multiplications by its width
        // and height show.
        float[] faceResultPoint = mFaces[0]; // 取出人脸点
        if (DetectController.getInstance().isDebug){ // debug模式才需要保存
            currentFrame.setFaceResult(faceResultPoint);
            currentFrame.addLog("姿态数据：" + Arrays.toString(mPoses[0]));
            currentFrame.addLog("人脸数据：" + Arrays.toString(faceResultPoint));
        }


        currentFrame.setFaceProgress(50);

        // 计算人脸区域范围
        int imgWidth = resizeBitmap.getWidth();
        int imgHeight = resizeBitmap.getHeight();

        // rectFace holds left, top, right, bottom fractions, so width and height here are really
        // right and bottom pixels. E.g. [0.2, 0.1, 0.7, 0.8] on 612 gives 122.4, 61.2, 428.4,
        // 489.6, and the face crop becomes 306x428.
        float x = rectFace[0] * imgWidth;
        float y = rectFace[1] * imgHeight;
        float width = rectFace[2] * imgWidth;
        float height = rectFace[3] * imgHeight;

        // Box fractions and then the points, each times 500 and truncated, e.g. 0.25 gives 125;
        // with 42 point values the list holds 46 ints.
        ArrayList<Integer> datas = new ArrayList<>();
        datas.add((int) (rectFace[0] * 500));
        datas.add((int) (rectFace[1] * 500));
        datas.add((int) (rectFace[2] * 500));
        datas.add((int) (rectFace[3] * 500));

        // faceResultPoint数组，把点放到人脸坐标信息里，这个数组里存的是x 和 y 循环交叉的
        for (int i = 0; i < faceResultPoint.length; i+=2) {
            // The loop steps by 2 and reads i+1, so it relies on an even number of values, which
            // the 42-float output gives.
            int x1 = (int) (faceResultPoint[i] * 500);
            int y1 = (int)(faceResultPoint[i + 1] * 500);
            datas.add(x1);
            datas.add(y1);
        }

        // 这个是每帧图片的人脸坐标，后面可以计算人脸移动的速度
        FaceCoordinateData faceCoordinateData = new FaceCoordinateData(param.getId(),datas,System.currentTimeMillis());

        // Stored before the brightness, blur and distance checks, so frames that fail those checks
        // still feed the speed calculation.
        FaceCoordinateUtils.addFaceCoordinate(faceCoordinateData);

        // 裁剪人脸
        // 人脸框宽高无效时返回人脸不完整
        if((int)(width - x) <= 0 || (int)(height - y)<=0){
            // A right edge at or left of the left edge, or a bottom at or above the top, after
            // truncation, gives a crop size of zero or less, which createBitmap would reject.
            currentFrame.addLog("前置------只有部分人脸");
            return showErrorTip(12, "模型人脸数据计算错误");
        }

        Bitmap face = Bitmap.createBitmap(resizeBitmap, (int) x, (int) y, (int) (width - x), (int) (height - y));

        // 验证图片的光线是否达标
        long brightnessScore = LFBitmapUtils.getBrightScore(LFBitmapUtils.getByteArrayByBitmap(face), face.getWidth(), face.getHeight());
        // The score comes from LFBitmapUtils over the face crop only, not the wider detect crop.
        if (brightnessScore < BRIGHT_LOW_THRESHOLD){
            currentFrame.addLog("光线过暗 亮度值:"+brightnessScore);
            return showErrorTip(8,"光线过暗");
        }else if (brightnessScore >  BRIGHT_HIGH_THRESHOLD){
            currentFrame.addLog("光线过量 亮度值:"+ brightnessScore );
            return showErrorTip(7,"过线过亮");
        }
        currentFrame.addLog("亮度检测正常 亮度值:"+ brightnessScore );


        // 用抠出的人脸区域计算模糊值
        double blurScore = getBlurScore(detectBitmap);

        // 将当前的blurScore值记录下来
        DetectController.getInstance().addBlur(blurScore);

        // Blur is scored on the enlarged detectBitmap and added to the controller history before
        // the threshold test, so isContinuedBlur counts this frame too.
        currentFrame.addLog("获得人脸图片");
        currentFrame.addLog("人脸模糊值:" + blurScore);
        // 放入帧对象传到上层
        currentFrame.setBlurScore(blurScore);

        // The face image is stored before the blur verdict, so a frame that is too blurry still
        // carries its face bytes.
        currentFrame.setFaceImage(LFBitmapUtils.getBytesByBitmap(face));

        //判断连续五次模糊分数没有达到阈值的话,阈值取1
        if (DetectController.getInstance().isContinuedBlur(5)) {
            // Once raised to 1 on this instance it is not lowered again here; scores above 1 still
            // fail.
            BLUR_THRESHOLD = 1;
        }

        // The comparison is strict: a score equal to the threshold passes.
        if (blurScore > BLUR_THRESHOLD) {
            return showErrorTip(19, "图片过于模糊");
        }

        int detectBitmapHeight = detectBitmap.getHeight();
        // Mean x of points 16, 18, 34 minus mean x of points 12, 14, 32, times crop width; e.g.
        // (0.7+0.72+0.71)/3 - (0.3+0.28+0.29)/3 = 0.42, times 300 is 126 px. The vertical value
        // uses y values 3 and 23.
        float eyesDistanceX = ((faceResultPoint[16] + faceResultPoint[18] + faceResultPoint[34]) / 3 - (faceResultPoint[12] + faceResultPoint[14] + faceResultPoint[32]) / 3) * detectBitmap.getWidth();
        float eyesDistanceY = Math.abs(faceResultPoint[3] * detectBitmapHeight - faceResultPoint[23] * detectBitmapHeight);

        currentFrame.addLog("眼间距(横向):"+eyesDistanceX);
        currentFrame.addLog("眼间距(纵向)" + eyesDistanceY);

        // 横向和纵向眼间距都超过上限说明手机太近，都低于下限说明手机太远
        if (eyesDistanceX > 200 && eyesDistanceY > 220){
            currentFrame.addLog("手机距离过大");
            return showErrorTip(6,"手机太近了");
        }

        // Both distances must cross a bound together; e.g. X 210 with Y 200 fails neither the near
        // test nor the far test, so the frame goes on.
        if (eyesDistanceX < 125 && eyesDistanceY < 135){
            currentFrame.addLog("手机距离过小");
            return showErrorTip(5,"手机太远了");
        }
        currentFrame.addLog("手机距离正常");

        // 判断人脸点是否都在检测框内
        if(!faceInRect(faceResultPoint)){
            // faceInRect checks the x,y pairs at indices 0/1, 10/11 and 30/31; one value outside
            // 0.02 to 0.95 fails with code 12.
            return showErrorTip(12,"手机太远了");
        }

        // A motion not listed here returns false and adds no error of its own to the frame.
        switch (currentMotion) {
            case BLINK: // 眨眼
                return detectEyes(detectBitmap,faceResultPoint);
            case OPEN_MOUTH: // 张嘴
                return detectOpenMouth(faceResultPoint);
            case SHAKE_HEAD: // 摇头
                return detectShakeHead();
            case NOD_HEAD: // 点头
                return detectNodHead();
            case NO_POSE:
                return detectNoPose(faceResultPoint,detectBitmap);
            default:
                break;
        }

        return false;
    }

    /**
     * 眨眼检测
     */
    private boolean detectEyes(Bitmap detectBitmap,float[] faceResultPoint) {

        // The blink result comes from one frame: the face must be slow and facing forward, and
        // both eye crops must pass the closed-eye threshold.
        currentFrame.setFaceProgress(75);

        currentFrame.addLog("开始眨眼检测-------");
        // 计算人脸速度
        double faceSpeed = FaceCoordinateUtils.calcFaceSpeed(currentFrame.getId());
        // The speed limit is 30 here and in detectOpenMouth, and 10 in detectNoPose.
        currentFrame.addLog("人脸速度:"+faceSpeed);
        // 根据当前人脸坐标  计算速度
        if (faceSpeed > 30){
            currentFrame.addLog("人脸速度过快:"+faceSpeed);
            return showErrorTip(18, "模型人脸数据计算错误");
        }


        // 如果摇头超过20度或者点头超20度 提示对准屏幕
        if (Math.abs(mPoses[0][0]) > 20 || Math.abs(mPoses[0][1]) > 20){
            currentFrame.addLog("没有正对屏幕 点头值:" + mPoses[0][1] + "摇头值:" + mPoses[0][0]);
            return showErrorTip(14, "眨眼—失败   请正对屏幕");
        }

        // Eye crop: width (p4-p0)*w*1.2, height (p33-p3)*h*1.6, centered on (p32, p33). With
        // w=h=300, p0=0.25, p4=0.45, p3=0.35, p33=0.42, p32=0.35 this gives 72x33.6 at (69,
        // 109.2). A size of zero or less, or a region outside the bitmap, makes createBitmap
        // throw, and this method catches nothing.
        int width = detectBitmap.getWidth();
        int height = detectBitmap.getHeight();

        double diffFaceWidth = (faceResultPoint[4] - faceResultPoint[0]) * width * 1.2; // 左眼裁剪区域的宽

        double diffFaceHeight = (faceResultPoint[33] - faceResultPoint[3]) * height * 1.6; // 左眼裁剪区域的高

        // 左眼裁剪区域的x坐标
        double x = faceResultPoint[32] * width - diffFaceWidth / 2;

        // 左眼裁剪区域的y坐标
        double y = faceResultPoint[33] * height - diffFaceHeight / 2;

        // 左眼图片部分
        Bitmap bitmap = Bitmap.createBitmap(detectBitmap, (int) x, (int) y, (int) diffFaceWidth, (int) diffFaceHeight);

        // Resized to 64x64 so getPixels fits mIntValuesEyes.
        Bitmap newBitmap = LFBitmapUtils.getResizedBitmap(bitmap, DIM_IMG_SIZE_X_64, DIM_IMG_SIZE_Y_64);

        convertBitmapToByteBufferEye(newBitmap);
        // 图片送入模型计算
        synchronized (mTfLiveEyeLite) {
            mTfLiveEyeLite.runForMultipleInputsOutputs(new Object[]{mImgDataEyes}, mOutputsEyes);
        }

        // The copy keeps the first eye's output, because the second run writes into the same mEyes
        // array.
        float[][] eyesLeft = new float[1][2];
        System.arraycopy(mEyes[0], 0, eyesLeft[0], 0, mEyes[0].length);

        // Second crop: width from points 6 and 10, height from points 9 and 35, centered on (p34,
        // p35), with the same 1.2 and 1.6 factors.
        diffFaceWidth = (faceResultPoint[10] - faceResultPoint[6]) * width * 1.2; // 右眼裁剪区域的宽
        diffFaceHeight = (faceResultPoint[35] - faceResultPoint[9]) * height * 1.6; // 右眼裁剪区域的高

        // 右眼裁剪区域的x坐标
        x = faceResultPoint[34] * width - diffFaceWidth / 2;

        // 右眼裁剪区域的y坐标
        y = faceResultPoint[35] * height - diffFaceHeight / 2;

        // 右眼图片部分
        bitmap = Bitmap.createBitmap(detectBitmap, (int) x, (int) y, (int) diffFaceWidth, (int) diffFaceHeight);


        newBitmap = LFBitmapUtils.getResizedBitmap(bitmap, DIM_IMG_SIZE_X_64, DIM_IMG_SIZE_Y_64);

        convertBitmapToByteBufferEye(newBitmap);

        // 图片送入模型计算
        synchronized (mTfLiveEyeLite) {

            mTfLiveEyeLite.runForMultipleInputsOutputs(new Object[]{mImgDataEyes}, mOutputsEyes);
        }

        // 左右眼的闭眼值都大于阈值才通过
        float[][] eyesRight = mEyes;
        // eyesRight is mEyes itself, holding the second run. Only the first crop's closed value is
        // recorded; both must be strictly above the blink value to pass.
        currentFrame.setCloseEyeValue(eyesLeft[0][1]);
        currentFrame.setCloseEyeThreshold(mComplexity.getBlinkValue());
        if (eyesRight[0][1] > mComplexity.getBlinkValue() && eyesLeft[0][1] > mComplexity.getBlinkValue()) {
            currentFrame.addLog("眨眼动作成功  闭眼值" + eyesLeft[0][1]);

            currentFrame.setActionSuccess(true);
            currentFrame.setFaceProgress(100);
            showSuccessTip(0, "眨眼-成功   闭眼概率:" + eyesLeft[0][1]);
            return true;
        }
        currentFrame.addLog("眨眼检测失败 闭眼值" + eyesLeft[0][1]);
        return showErrorTip(13, "眨眼-失败   闭眼概率:" + eyesLeft[0][1]);
    }

    /**
     * 正脸检测
     */
    private boolean detectNoPose(float[] faceResultPoint,Bitmap detectBitmap) {
        // Passes only when speed is at most 10, nod is in [-3, 17] and |shake| at most 6, the
        // mouth value is not above its threshold, and both eyes' index-0 values exceed the blink
        // value.
        currentFrame.addLog("开始正脸检测-------");
        // 计算人脸速度
        double faceSpeed = FaceCoordinateUtils.calcFaceSpeed(currentFrame.getId());
        currentFrame.addLog("人脸速度:"+faceSpeed);
        // 根据当前人脸坐标  计算速度
        if (faceSpeed > 10){
            currentFrame.addLog("人脸速度过快:"+faceSpeed);
            return showErrorTip(18, "模型人脸数据计算错误");
        }

        // E.g. nod 18 or shake -7 fails here with code 14 and sets progress back to 50.
        if (mPoses[0][1] < -3 || mPoses[0][1] > 17 || Math.abs(mPoses[0][0]) > 6) {// 摇头值负表示向右摇头，值正表示向左摇头
            currentFrame.addLog("没有正对屏幕 点头值:" + mPoses[0][1] + "摇头值:" + mPoses[0][0]);
            currentFrame.setFaceProgress(50);
            return showErrorTip(14, "正脸-失败   请正对屏幕");
        }

        currentFrame.setFaceProgress(75);


        // 张嘴检测 张嘴值超过阈值认为张嘴了 失败
        float[] faceData = new float[42];
        // Only the first 42 values are copied into a new array for the native mouth calculation.
        System.arraycopy(faceResultPoint, 0, faceData, 0, 42);
        float mouthValue = AffineJNI.getOpenMouthDegrees(faceData);

        currentFrame.setMouthValue(mouthValue);
        currentFrame.setMouthThreshold(mComplexity.getMouthValue());
        // Here a mouth value above the threshold fails, while detectOpenMouth fails values below
        // it; a value equal to the threshold passes both.
        if (mouthValue > mComplexity.getMouthValue()){
            currentFrame.addLog("张嘴值过大 张嘴值:" + mouthValue);
            return showErrorTip(17, "正脸-失败   张嘴值:" + mouthValue);
        }


        // 计算人脸位置后 把图片数据给睁眼模型判断
        // 设置图片大小并放入到数组传递给模型
        int width = detectBitmap.getWidth();
        int height = detectBitmap.getHeight();

        double diffFaceWidth = (faceResultPoint[4] - faceResultPoint[0]) * width * 1.2; // 左眼裁剪区域的宽

        double diffFaceHeight = (faceResultPoint[33] - faceResultPoint[3]) * height * 1.6; // 左眼裁剪区域的高

        // 左眼裁剪区域的x坐标
        double x = faceResultPoint[32] * width - diffFaceWidth / 2;

        // 左眼裁剪区域的y坐标
        double y = faceResultPoint[33] * height - diffFaceHeight / 2;

        // 左眼图片部分
        Bitmap bitmap = Bitmap.createBitmap(detectBitmap, (int) x, (int) y, (int) diffFaceWidth, (int) diffFaceHeight);

        Bitmap newBitmap = LFBitmapUtils.getResizedBitmap(bitmap, DIM_IMG_SIZE_X_64, DIM_IMG_SIZE_Y_64);
        // The time from prepareEnd to eyeModelStart is how long this task waited for the eye model
        // lock.
        long prepareStart = System.currentTimeMillis();
        convertBitmapToByteBufferEye(newBitmap);
        long prepareEnd = System.currentTimeMillis();
        currentFrame.recordTime("眨眼模型数据准备:",prepareStart,prepareEnd);
        // 图片送入模型计算
        synchronized (mTfLiveEyeLite) {
            long eyeModelStart = System.currentTimeMillis();
            currentFrame.recordTime("眨眼模型锁:",prepareEnd,eyeModelStart);
            mTfLiveEyeLite.runForMultipleInputsOutputs(new Object[]{mImgDataEyes}, mOutputsEyes);
            long eyeModelEnd = System.currentTimeMillis();
            currentFrame.recordTime("眨眼模型耗时:",eyeModelStart,eyeModelEnd);
        }

        float[][] eyesLeft = new float[1][2];
        System.arraycopy(mEyes[0], 0, eyesLeft[0], 0, mEyes[0].length);

        diffFaceWidth = (faceResultPoint[10] - faceResultPoint[6]) * width * 1.2; // 右眼裁剪区域的宽

        diffFaceHeight = (faceResultPoint[35] - faceResultPoint[9]) * height * 1.6; // 右眼裁剪区域的高

        // 右眼裁剪区域的x坐标
        x = faceResultPoint[34] * width - diffFaceWidth / 2;
        // 右眼裁剪区域的y坐标
        y = faceResultPoint[35] * height - diffFaceHeight / 2;

        // 右眼图片部分
        bitmap = Bitmap.createBitmap(detectBitmap, (int) x, (int) y, (int) diffFaceWidth, (int) diffFaceHeight);
        newBitmap = LFBitmapUtils.getResizedBitmap(bitmap, DIM_IMG_SIZE_X_64, DIM_IMG_SIZE_Y_64);
        convertBitmapToByteBufferEye(newBitmap);

        // 图片送入模型计算
        synchronized (mTfLiveEyeLite) {

            mTfLiveEyeLite.runForMultipleInputsOutputs(new Object[]{mImgDataEyes}, mOutputsEyes);
        }

        // 判断睁眼情况 睁眼值需要超过指定阈值
        float[][] eyesRight = mEyes;

        currentFrame.setCloseEyeValue(eyesLeft[0][1]);
        // Index 0 is compared with the same getBlinkValue used for index 1 in detectEyes; equal
        // fails. The left eye is tested first, so when both fail only the left one is reported.
        if (eyesLeft[0][0] <= mComplexity.getBlinkValue()) {
            currentFrame.addLog("眨眼检测失败 睁眼值(左):" + eyesLeft[0][0]);
            showErrorTip(17, "正脸—失败   左眼:" + eyesLeft[0][0]);
            return false;
        }
        if (eyesRight[0][0] <= mComplexity.getBlinkValue()) {
            currentFrame.addLog("眨眼检测失败 睁眼值(右):" + eyesRight[0][0]);
            showErrorTip(17, "正脸—失败   右眼:" + eyesRight[0][0]);
            return false;
        }
        currentFrame.addLog("眨眼检测失败 闭眼:" + eyesLeft[0][1]);
        currentFrame.setActionSuccess(true);
        currentFrame.addLog("正脸动作结束");
        currentFrame.setFaceProgress(100);
        showSuccessTip(0, "正脸-成功");
        return true;
    }

    /**
     * 点头检测
     *
     * @return 检测结果
     */
    private boolean detectNodHead() {
        // Success builds up over frames: nodUp is set when nod drops below the up threshold,
        // nodDown when it rises above the down threshold, and both flags live on DetectController,
        // so a later frame can finish the motion.
        currentFrame.setFaceProgress(75);
        currentFrame.addLog("开始点头检测-------");

        float nodHeadValue = mPoses[0][1];
        float shakeHeadValue = mPoses[0][0];

        currentFrame.setNodValue(nodHeadValue);
        currentFrame.setShakeValue(shakeHeadValue);

        // 点头的过程中不能摇头
        if (Math.abs(shakeHeadValue) > 25) {//点头的过程中摇头了
            // This check comes before the flags are updated, so a frame with |shake| above 25
            // cannot set either flag.
            currentFrame.addLog("点头时摇头了 点头值:" + mPoses[0][1] + "摇头值:" + mPoses[0][0]);
            return showErrorTip(10, "点头-失败   点头值:" + nodHeadValue);
        }

        if (nodHeadValue < mComplexity.getNodHeadValueUp()) {
            DetectController.getInstance().nodUp = true;
        }
        if (nodHeadValue > mComplexity.getNodHeadValueDown()) {
            DetectController.getInstance().nodDown = true;
        }

        // E.g. one frame sets nodUp and a later frame sets nodDown; this later frame is the first
        // to return true.
        if (DetectController.getInstance().nodUp && DetectController.getInstance().nodDown) {
            currentFrame.addLog("点头动作成功 点头值:" + mPoses[0][1] + "摇头值:" + mPoses[0][0]);

            currentFrame.setActionSuccess(true);
            currentFrame.setFaceProgress(100);
            showSuccessTip(0, "点头-成功   点头值" + nodHeadValue);
            return true;
        }

        currentFrame.addLog("点头动作不全 点头值:" + mPoses[0][1] + "摇头值:" + mPoses[0][0]);
        // An incomplete nod is reported as code 10 and returns false on every frame until both
        // flags are set.
        return showErrorTip(10, "点头-失败   点头值:" + nodHeadValue);
    }

    /**
     * 摇头检测
     *
     * @return 摇头检测结果
     */
    private boolean detectShakeHead() {
        // Like the nod check, success needs flags from two directions, which may be set on
        // different frames and are kept on DetectController.
        currentFrame.setFaceProgress(75);
        currentFrame.addLog("开始摇头检测-------");

        // 摇头时不能点头
        float nodHeadValue = mPoses[0][1];
        float shakeHeadValue = mPoses[0][0];

        currentFrame.setNodValue(nodHeadValue);
        currentFrame.setShakeValue(shakeHeadValue);
        if (nodHeadValue > 10) {//摇头的过程中点头了
            // Only a positive nod above 10 fails; negative nod values of any size pass this check.
            currentFrame.addLog("摇头时点头了 点头值:" + mPoses[0][1] + "摇头值:" + mPoses[0][0]);
            return showErrorTip(10, "点头-失败   点头值:" + nodHeadValue);
        }

        // 摇头动作有左右两个动作，两个方向都需要超过阈值
        if (shakeHeadValue < 0 && Math.abs(shakeHeadValue) > mComplexity.getShakeHeadValue()) { // 摇头向右
            // A negative shake beyond the threshold sets shakeLeft and a positive one sets
            // shakeRight; a value of exactly 0, or one not strictly beyond the threshold, sets
            // neither.
            currentFrame.addLog("摇头向右 点头值:" + mPoses[0][1] + "摇头值:" + mPoses[0][0]);
            DetectController.getInstance().shakeLeft = true;
        }
        if (shakeHeadValue > 0 && Math.abs(shakeHeadValue) > mComplexity.getShakeHeadValue()) { // 摇头向左
            currentFrame.addLog("摇头向左 点头值:" + mPoses[0][1] + "摇头值:" + mPoses[0][0]);
            DetectController.getInstance().shakeRight = true;
        }

        // E.g. shake -25 on one frame and 25 on a later frame, with a threshold of 20, sets both
        // flags, and the later frame succeeds.
        if (DetectController.getInstance().shakeLeft && DetectController.getInstance().shakeRight) { // 左右摇头完成 判断成功
            currentFrame.addLog("摇头动作成功 点头值:" + mPoses[0][1] + "摇头值:" + mPoses[0][0]);

            currentFrame.setActionSuccess(true);
            currentFrame.setFaceProgress(100);
            showSuccessTip(0, "摇头-成功   摇头值:" + shakeHeadValue);
            return true;
        }

        currentFrame.addLog("摇头动作不全 点头值:" + mPoses[0][1] + "摇头值:" + mPoses[0][0]);
        return showErrorTip(10, "摇头-失败   点头值:" + nodHeadValue);
    }

    /**
     * 张嘴检测
     *
     * @param faceResultPoint 人脸点
     * @return 张嘴检测结果
     */
    private boolean detectOpenMouth(float[] faceResultPoint) {
        // A single-frame check: speed at most 30, |shake| at most 20 and |nod| at most 15, and
        // then a mouth value at or above the threshold.
        currentFrame.setFaceProgress(75);
        currentFrame.addLog("开始张嘴检测-------");
        // 计算人脸速度
        double faceSpeed = FaceCoordinateUtils.calcFaceSpeed(currentFrame.getId());
        currentFrame.addLog("人脸速度:"+faceSpeed);
        // 根据当前人脸坐标  计算速度
        if (faceSpeed > 30){
            currentFrame.addLog("人脸速度过快:"+faceSpeed);
            return showErrorTip(18, "模型人脸数据计算错误");
        }

        // 摇头和点头超过一定范围提示正对屏幕
        if (Math.abs(mPoses[0][0]) > 20 || Math.abs(mPoses[0][1]) > 15) {// 摇头值负表示向右摇头，值正表示向左摇头
            currentFrame.addLog("没有正对屏幕 点头值:" + mPoses[0][1] + "摇头值:" + mPoses[0][0]);
            return showErrorTip(14, "张嘴—失败   请正对屏幕");
        }

        float[] faceData = new float[42];
        System.arraycopy(faceResultPoint, 0, faceData, 0, 42);
        float mouthValue = AffineJNI.getOpenMouthDegrees(faceData);


        currentFrame.setMouthValue(mouthValue);
        currentFrame.setMouthThreshold(mComplexity.getMouthValue());
        // 张嘴值不能小于阈值
        if (mouthValue < mComplexity.getMouthValue()) {
            currentFrame.addLog("张嘴检测失败 value=" + mouthValue);
            return showErrorTip(9, "张嘴-失败   张嘴值:" + mouthValue);
        }

        currentFrame.addLog("张嘴动作成功 value=" + mouthValue);

        currentFrame.setActionSuccess(true);
        currentFrame.setFaceProgress(100);
        showSuccessTip(0, "张嘴-成功   张嘴值:" + mouthValue);

        return true;
    }

    // 把原图抠出来再进姿态模型 输出人脸点和头部姿态
    private void convertBitmapToByteBufferGesture(Bitmap bitmap) {

        // rewind moves the position back to 0, so each call overwrites the buffer from the start.
        // Pixels are read in array order; i and j only count the 64*64 steps. Each channel is
        // written as a raw 0-255 float, e.g. 0xFF336699 gives 51, 102, 153.
        if (mImgDataPose == null) {
            return;
        }
        mImgDataPose.rewind();

        bitmap.getPixels(mIntValuesPose, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int pixel = 0;

        for (int i = 0; i < DIM_IMG_SIZE_X_64; ++i) {
            for (int j = 0; j < DIM_IMG_SIZE_Y_64; ++j) {
                final int val = mIntValuesPose[pixel++];
                mImgDataPose.putFloat((val >> 16 & 0xFF));
                mImgDataPose.putFloat((val >> 8 & 0xFF));
                mImgDataPose.putFloat((val & 0xFF));
            }
        }
    }

    // 把原图抠出来再进睁眼模型
    private void convertBitmapToByteBufferEye(Bitmap bitmap) {

        // Same conversion into the eye buffer, which is kept apart from the pose buffer so eye
        // runs do not change the pose input.
        if (mImgDataEyes == null) {
            return;
        }
        mImgDataEyes.rewind();

        bitmap.getPixels(mIntValuesEyes, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int pixel = 0;

        for (int i = 0; i < DIM_IMG_SIZE_X_64; ++i) {
            for (int j = 0; j < DIM_IMG_SIZE_Y_64; ++j) {
                final int val = mIntValuesEyes[pixel++];
                mImgDataEyes.putFloat((val >> 16 & 0xFF));
                mImgDataEyes.putFloat((val >> 8 & 0xFF));
                mImgDataEyes.putFloat((val & 0xFF));
            }
        }
    }

    // 把传来的bitmap 转换成ByteBuffer 赋值给mImgData
    private void convertBitmapToByteBuffer(Bitmap bitmap) {

        // Same conversion at 160x160 for the face detector; values are not normalized here either.
        if (mImgData == null) {
            return;
        }
        mImgData.rewind();

        bitmap.getPixels(mIntValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int pixel = 0;

        //convert bitmap to byte buffer as input of TensorFlowLite
        for (int i = 0; i < DIM_IMG_SIZE_X; ++i) {
            for (int j = 0; j < DIM_IMG_SIZE_Y; ++j) {
                final int val = mIntValues[pixel++];
                mImgData.putFloat((val >> 16 & 0xFF));
                mImgData.putFloat((val >> 8 & 0xFF));
                mImgData.putFloat((val & 0xFF));
            }
        }

    }

    // 计算模糊值
    private double getBlurScore(Bitmap bitmap) {
        // The score is computed in native code from the bitmap's bytes and size.
        return AffineJNI.getBitmapBlurScore(LFBitmapUtils.getByteArrayByBitmap(bitmap), bitmap.getWidth(), bitmap.getHeight());
    }


    /**
     * Enlarges the face box around its center. E.g. on 612x612 with box 122..428 by 61..489: sizes
     * 306 and 428, center (275, 275), factor min(1.3, 2.0, 1.43) = 1.3, so 397.8x556.4; left 76,
     * top -3 clamped to 0. Only left and top are clamped; if the enlarged region overruns the
     * right or bottom, createBitmap throws and the plain box is cut instead.
     */
    private Bitmap getDetectBitmap(Bitmap bitmap, float[] rectFace) {

        if (bitmap == null) {
            return null;
        }

        // 把人脸区域抠出来
        if (null == rectFace || rectFace.length != 4) {
            return null;
        }

        int x = (int) (rectFace[0] * bitmap.getWidth());
        int y = (int) (rectFace[1] * bitmap.getHeight());
        int width = (int) (rectFace[2] * bitmap.getWidth());
        int height = (int) (rectFace[3] * bitmap.getHeight());


        // 人脸框以中心最多放大1.3倍，且不超过图片的宽高
        int diffWidth = width - x;
        int diffHeight = height - y;

        int centerX = (width + x) / 2;
        int centerY = (height + y) / 2;

        // The factor is at most 1.3, and smaller when 1.3 would make a side larger than the image,
        // so the scaled size always fits the image.
        float min = Math.min(1.3f, Math.min((float) bitmap.getWidth() / (float) diffWidth, (float) bitmap.getHeight() / (float) diffHeight));

        float scaledWidth = diffWidth * min;
        float scaledHeight = diffHeight * min;


        int newLeft = (int) (centerX - scaledWidth / 2.0); // 中心坐标的新位置，没有到头之前滑动都有效
        int newTop = (int) (centerY - scaledHeight / 2.0);

        // 判断是否超出范围，超出范围拉回到起点
        if (newLeft <= 0) {
            newLeft = 0;
        }

        if (newTop <= 0) {
            newTop = 0;
        }
        Bitmap rawBitmap;
        try {
            rawBitmap = Bitmap.createBitmap(bitmap, newLeft, newTop, (int) scaledWidth, (int) scaledHeight);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback cut uses the unscaled box; an error thrown here is not caught.
            rawBitmap = Bitmap.createBitmap(bitmap, x, y, width - x, height - y);
        }

        return rawBitmap;
    }

    /**
     * 是否是多人脸
     */
    private boolean isMultipleFace() {
        // Missing or empty scores return false here and in isNoFace, so such a frame passes both
        // face-count checks.
        if (null == mScores || 0 == mScores.length || null == mScores[0] || 0 == mScores[0].length) {
            return false;
        }
        int counts = 0;
        float[] score = mScores[0];

        for (int i = 0; i < score.length; i++) {
            if (score[i] > FACE_CONFIDENCE) {
                counts++;
            }
        }
        return counts > 1;
    }

    /**
     * 是否没有人脸
     */
    private boolean isNoFace() {
        // True only when no score is strictly above FACE_CONFIDENCE; a score of exactly 0.4 does
        // not count.
        if (null == mScores || 0 == mScores.length || null == mScores[0] || 0 == mScores[0].length) {
            return false;
        }
        int counts = 0;
        float[] scores = mScores[0];

        for (int i = 0; i < scores.length; i++) {
            if (scores[i] > FACE_CONFIDENCE) {
                counts++;
            }
        }
        return counts == 0;
    }

    // 交换返回结果中的检测框坐标，变成左上、右下
    private void exchangeCoordinates() {
        // Swaps values 0 and 1, and 2 and 3, in place for every box, e.g. [0.1, 0.2, 0.8, 0.7]
        // becomes [0.2, 0.1, 0.7, 0.8]; a second call would undo it, so it runs once per frame.
        if (mBoxes != null) {
            for (int i = 0, size = mBoxes[0].length; i < size; i++) {
                float[] rectFace = mBoxes[0][i];
                //交换face[0]和face[1], face[2]和face[3]
                float temp = rectFace[0];
                rectFace[0] = rectFace[1];
                rectFace[1] = temp;

                temp = rectFace[2];
                rectFace[2] = rectFace[3];
                rectFace[3] = temp;
            }
        }
    }

    /**
     * Always returns false so callers can write return showErrorTip(...); each call replaces the
     * frame's error, so the frame keeps only the latest one.
     */
    private boolean showErrorTip(int code, String msg) {
        LFDetectError error = new LFDetectError(code, msg);
        currentFrame.setLivessError(error);
        return false;
    }

    /**
     * Success uses the same error type with code 0 and replaces any error set earlier on the
     * frame.
     */
    private void showSuccessTip(int code, String msg) {
        LFDetectError error = new LFDetectError(code, msg);
        currentFrame.setLivessError(error);
    }

    /**
     * 人脸点是否都在检测框内
     *
     * @param pointsArray 人脸点
     * @return 是否在检测框内
     */
    private boolean faceInRect(float[] pointsArray){
        // Checks only three points, the x,y pairs at indices 0/1, 10/11 and 30/31; each value must
        // lie in 0.02 to 0.95 inclusive, and the first one out of range returns false.
        boolean result = false;

        if (pointsArray == null && pointsArray.length < 49){
            return result;
        }

        //依次根据各点的坐标(i,i+1)判断是否在检测框内
        if (pointsArray[0] < 0.02f || pointsArray[0] > 0.95f){
            return result;
        }

        if (pointsArray[1] < 0.02f || pointsArray[1] > 0.95f){
            return result;
        }

        if (pointsArray[10] < 0.02f || pointsArray[10] > 0.95f){
            return result;
        }

        if (pointsArray[11] < 0.02f || pointsArray[11] > 0.95f){
            return result;
        }

        if (pointsArray[30] < 0.02f || pointsArray[30] > 0.95f){
            return result;
        }

        if (pointsArray[31] < 0.02f || pointsArray[31] > 0.95f){
            return result;
        }

        result = true;

        return result;
    }

    /**
     * Every input and output array above has a leading dimension of 1, matching this batch size.
     */
    private static final int DIM_BATCH_SIZE = 1;

}
