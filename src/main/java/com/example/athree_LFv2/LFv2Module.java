/*
 * Exposes two JS-callable entry points that run identity checks on the device: Camera_UP scans one
 * side of an ID card through the OCR scan activity, and Face_UP runs liveness detection. Each call
 * stores its JS callback and the host activity in static fields and checks the camera permission.
 * If the permission is missing it asks for it, and onRequestPermissionsResult restarts the same
 * flow under request code 111 or 222; otherwise the flow starts at once. Card scans end in
 * onActivityResult, which takes results out of a shared transport store and builds a JSON reply.
 * Liveness ends in the listener. Both replies go through detailData, which invokes the stored
 * callback once.
 */
package com.example.athree_LFv2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.welvarex.idcard.LFIDCard;
import cn.welvarex.ocr.LFCardOcr;
import cn.welvarex.utils.LoadingDialog;
import cn.welvarex.utils.LogDebug;

import com.alibaba.fastjson.JSONObject;
import com.welvarex.idcard.IDCardActivity;
import com.welvarex.sdk.bean.LivenessFrame;
import com.welvarex.sdk.detect.LivenessResult;
import com.welvarex.ui.LFLivenessBuilder;
import com.welvarex.ui.LFLivenessListener;
import com.welvarex.ui.LFLivenessManager;
import com.welvarex.utils.LFIntentTransportData;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LFv2Module extends WXSDKEngine.DestroyableModule {
    /**
     * Base address that startLiveness joins with the liveness auth path before handing it to the
     * builder.
     */
    public static final String HOST = "https://api.lfv2.cn/";
    private static final String TAG = "####mirror";
    /**
     * These static fields are shared by every module instance, and each Camera_UP or Face_UP call
     * overwrites them, so a later call replaces the callback and activity that a pending flow will
     * use.
     */
    public static Context mContext; // Context上下文
    public static Activity Mainactivity; // Activity
    public static JSCallback Camera_CB; // 相机函数回调
    public static JSCallback Face_CB; // 人脸验证回调
    /**
     * Kept in a field because onRequestPermissionsResult needs it to pick the card side after the
     * permission dialog returns.
     */
    private String typeCamera; // type
    private String tokenCamera; // token
    private String tokenFace; // token
    /**
     * Created on first use in showLoading and reused afterwards.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * 是否需要手动点击拍照
     */
    private boolean isManualRecognize = false;

    //国徽面扫描的请求码
    private static final int LF_SCAN_ID_CARD_FRONT_REQUEST = 100;
    //人像面扫描的请求码
    private static final int LF_SCAN_ID_CARD_BACK_REQUEST = 101;

    /**
     * Expects the options token, type, key, secret and isManualRecognize; a missing
     * isManualRecognize reads as false, any type other than "Front" or "Back" only initialises the
     * SDK, and a null type throws on equals.
     */
    @JSMethod(uiThread = true)
    public void Camera_UP(JSONObject options, JSCallback callback) {
        Camera_CB = callback;
        mContext = mWXSDKInstance.getContext();
        // The instance context must be an Activity, or this cast throws ClassCastException.
        Mainactivity = (Activity) mWXSDKInstance.getContext();

        // 获取传递的参数类型和token
        tokenCamera = options.getString("token");
        isManualRecognize = options.getBooleanValue("isManualRecognize");
        typeCamera = options.getString("type");//类型判断
        String key = options.getString("key");
        String secret = options.getString("secret");

        // The OCR SDK is initialised with the caller's key and secret on every call, before any
        // scan intent is built.
        LFCardOcr.init(Mainactivity.getApplication(), key, secret);
        LogDebug.setDebug(false);//测试日志
        // Runtime permissions exist only from API 23; on older versions the camera permission is
        // granted at install, so the scan starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Mainactivity.checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {
                        Manifest.permission.CAMERA,
                };
                // Code 111 routes the user's answer to onRequestPermissionsResult, which starts
                // the scan for the stored typeCamera if granted.
                Mainactivity.requestPermissions(permissions, 111);
            } else {
                if (typeCamera.equals("Front")) {
                    toScanIdCardFront(isManualRecognize);//读取人像面
                } else if (typeCamera.equals("Back")) {
                    toScanIdCardBack(isManualRecognize);//返回国徽面
                }
            }
        } else {
            if (typeCamera.equals("Front")) {
                toScanIdCardFront(isManualRecognize);
            } else if (typeCamera.equals("Back")) {
                toScanIdCardBack(isManualRecognize);
            }
        }
    }

    // 根据日期判断是否小于当前日期
    private int TimeCompare(String date) {
        // 指定时间格式，格式化字符串常量
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //现在的时间
        Date now = new Date(System.currentTimeMillis());
        //将字符串转换为Date类型
        Date convertDate;
        try {
            convertDate = sdf1.parse(date);
            long difference = now.getTime() - convertDate.getTime();
            if (difference > 0) {
                Log.w("ddd", "ddddddd");
                return 1;
            } else {
                Log.w("2ddd", "2ddddddd");
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @JSMethod(uiThread = false)
    public void Face_UP(JSONObject options, JSCallback callback) {
        Face_CB = callback;
        mContext = mWXSDKInstance.getContext();
        Mainactivity = (Activity) mWXSDKInstance.getContext();

        // 获取传递的参数类型和token
        tokenFace = options.getString("token");

        // Same permission gate as Camera_UP, but with request code 222, which leads back to
        // startLiveness.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Mainactivity.checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {
                        Manifest.permission.CAMERA,
                };
                Mainactivity.requestPermissions(permissions, 222);
            } else {
                startLiveness();
            }
        } else {
            startLiveness();
        }
    }

    /**
     * The dialog is bound to the activity current at first use and reused for later calls.
     */
    private void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(Mainactivity);
        }
        mLoadingDialog.show();
    }

    /**
     * Assumes showLoading ran first; its only caller is onDetectFinish, which runs after
     * startLiveness has shown the dialog.
     */
    private void hideLoading() {
        mLoadingDialog.dismiss();
    }

    //------------------------------------------------LF扫描+识别 人脸核身
    private void startLiveness() {
        /*6.0以上版本检查动态授权*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The camera permission is checked again here because onRequestPermissionsResult can
            // call this directly. Output goes to the app's own external folder, which needs no
            // storage permission. A missing permission shows a toast and returns without invoking
            // Face_CB.
            if (Mainactivity.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(Mainactivity, "请同意相机权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Shown before detection starts and dismissed as the first step of onDetectFinish.
        showLoading();
        //初始化配置参数
        LFLivenessBuilder builder = LivenessBuildUtils.getSettingBuilder(Mainactivity, HOST + "v2/sdk/liveness_auth", tokenFace);
        // The builder carries the auth address and the token from the last Face_UP call.
        LFLivenessManager.getInstance().startDetect(builder, new LFLivenessListener() {
            @Override
            public void onDetectFinish(LivenessResult result) {
                hideLoading();
                // A null result only hides the dialog; Face_CB is never invoked in that case.
                if (result == null) {
                    return;
                }
                JSONObject data = new JSONObject();
                data.put("code", result.getErrorCode());
                data.put("msg", result.getErrorMsg());
                // Only 1000 adds an image; the listed codes and any other code reply with code and
                // msg alone, e.g. {code:1007, msg:...}.
                switch (result.getErrorCode()) {
                    case 1001:
                    case 1006:
                    case 1007:
                    case 1008:
                    case 1009:
                        break;
                    case 1000:
                        //取返回结果中的第一帧图片
                        LivenessFrame bestFrame = result.getFrameArrayList().get(0);
                        // Base64.DEFAULT breaks the output into lines of 76 characters, so the JS
                        // side receives a string with embedded newlines.
                        String image = Base64.encodeToString(bestFrame.getImage(), Base64.DEFAULT);
                        data.put("image", image);
                        break;
                    default:
                        break;
                }
                // keepAlive is false, so Face_CB is released after this single reply.
                detailData(Face_CB, false, data);
            }
        });
    }


    //------------------------------------------------身份证扫描+识别 OCR
    private void toScanIdCardFront(boolean isManualRecognize) {
        Intent scanIntent = null;
        // The tip text follows the stored manual setting from LFSpUtils, while the JS
        // isManualRecognize flag is passed on separately into the intent.
        if (!getScanIsManualRecognize()) {
            scanIntent = getScanIdCardIntent(1,
                    "请将身份证人像面放入扫描框内，\n并保证合适光源避免图片曝光", false, tokenCamera, isManualRecognize);
        } else {
            scanIntent = getScanIdCardIntent(1, "请将身份证置于拍照框内，\n并保证合适光源避免图片曝光", false, tokenCamera, isManualRecognize);
        }
        // Launches with request code 101, which onActivityResult treats as the portrait side,
        // replying with cameraApertureFrontImage and possibly faceImage.
        Mainactivity.startActivityForResult(scanIntent, LF_SCAN_ID_CARD_BACK_REQUEST);
    }

    private void toScanIdCardBack(boolean isManualRecognize) {
        Intent scanIntent = null;
        if (!getScanIsManualRecognize()) {
            scanIntent = getScanIdCardIntent(0,
                    "请将身份证国徽面放入扫描框内，\n并保证合适光源避免图片曝光", false, this.tokenCamera, isManualRecognize);
        } else {
            scanIntent = getScanIdCardIntent(0,
                    "请将身份证置于拍照框内，\n并保证合适光源避免图片曝光", false, this.tokenCamera, isManualRecognize);
        }
        // Launches with request code 100, which onActivityResult handles as the emblem side,
        // replying with cameraApertureBackImage and no face image.
        Mainactivity.startActivityForResult(scanIntent, LF_SCAN_ID_CARD_FRONT_REQUEST);
    }


    /**
     * Both callers pass takeDarkPhoto as false, so the title depends only on the stored manual
     * setting, and the scan-line extras are always set.
     */
    private Intent getScanIdCardIntent(int sideType, String tips, boolean takeDarkPhoto,
                                       String token, boolean isManualRecognize) {
        // 扫描身份证
        Intent intent = new Intent(Mainactivity, IDCardActivity.class);
        intent.putExtra("com.welvarex.card.backDrawable", R.mipmap.icon_scan_back);
        intent.putExtra("com.welvarex.idcard.recognizeMode", sideType);//1：人像面，0：国徽面
        intent.putExtra("com.welvarex.card.scanTips", tips);//扫描过程中的动态提示
        // The setting is read again here, so the title matches the tip chosen by the caller unless
        // the stored value changed between the two reads.
        if (getScanIsManualRecognize() && !takeDarkPhoto) {//只有手动识别模式下才可以指定拍摄标题
            intent.putExtra("com.welvarex.card.title", "请拍摄身份证");
        }
        intent.putExtra("com.welvarex.card.orientation", getScanOrientation());//扫描方向
        intent.putExtra("com.welvarex.card.image", true);//返回截图
        intent.putExtra("key_standard_card_bitmap", true);//返回标准证件照
        intent.putExtra("key_face_card_bitmap", false);//不返回人脸照
        // The colour string is ARGB, giving white with alpha 0x78 (120 of 255), a translucent
        // guide frame.
        intent.putExtra("com.welvarex.card.guideColor", Color.parseColor("#78FFFFFF"));//引导框颜色
        // 30 is only the fallback that LFSpUtils receives when no value is stored.
        intent.putExtra("com.welvarex.card.scan.time.out", getScanTimeOut());//扫描超时时间
        intent.putExtra("com.welvarex.card.scan.auto.focus", getScanIsAutoFocus());//自动聚焦
        intent.putExtra("com.welvarex.card.blur.threshold", LFSpUtils.getBlurThreshold(Mainactivity));//清晰度阈值
        intent.putExtra("com.welvarex.card.token", token);
        if (!takeDarkPhoto) {//拍特写过程中不需要竖线，扫描过程中生效
            // The JS flag goes into this extra unchanged and also decides the scan-line extra
            // below.
            intent.putExtra("com.welvarex.card.scan.auto.recognize", isManualRecognize);
            // In manual mode the scan line is forced off; otherwise the stored cursor setting
            // decides.
            if (!isManualRecognize) {
                boolean isShowScanLineStatus = LFSpUtils.getIsShowScanCursor(Mainactivity);//是否显示竖线，取自设置
                intent.putExtra("com.welvarex.card.scan.line.status", isShowScanLineStatus);
            } else {//不显示竖线
                intent.putExtra("com.welvarex.card.scan.line.status", false);
            }
        }
        return intent;
    }

    /**
     * 功能说明：是否包含手动识别
     */
    private boolean getScanIsManualRecognize() {
        return LFSpUtils.getManualRecognize(Mainactivity);
    }

    /**
     * 获取扫描超时
     */
    private int getScanTimeOut() {
        return LFSpUtils.getScanTimeOut(Mainactivity, 30);
    }

    /**
     * 是否算法自动聚焦
     */
    private boolean getScanIsAutoFocus() {
        return LFSpUtils.getScanAutoFocus(Mainactivity);
    }

    /**
     * 获取扫描方向
     */
    private int getScanOrientation() {
        // Maps the stored code to the value the activity expects: portrait to 1, left landscape to
        // 4 and right landscape to 2. For example, a stored 2 gives 2, and an unknown stored value
        // keeps the default 1.
        int orientation = LFSpUtils.getScanOrientation(Mainactivity, LFSettingUtils.LF_SCAN_ORIENTATION_PORTRAIT);
        int result = 1;
        switch (orientation) {
            case LFSettingUtils.LF_SCAN_ORIENTATION_PORTRAIT:
                result = 1;
                break;
            case LFSettingUtils.LF_SCAN_ORIENTATION_LANDSCAPE_LEFT:
                result = 4;
                break;
            case LFSettingUtils.LF_SCAN_ORIENTATION_LANDSCAPE_RIGHT:
                result = 2;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult" + "resultCode   " + resultCode);

        // A fresh reply is built per result; request codes other than 100 and 101 build nothing
        // and invoke no callback.
        JSONObject mdata = new JSONObject();
        if (requestCode == LF_SCAN_ID_CARD_BACK_REQUEST) {
            mdata.put("code", resultCode);
            // Only resultCode 1 reads scan data; any other code, e.g. 0 for a cancelled activity,
            // replies with just {code:0}.
            switch (resultCode) {
                case 1:
                    // Each read also removes the entry from the shared store, so every result can
                    // be taken only once.
                    LFIDCard idCard = (LFIDCard) getReturnResult("com.welvarex.card.scanResult");
                    byte[] imageCameraAperture = (byte[]) getReturnResult("com.welvarex.card.image");//截取的光圈区域的照片
                    Object idCardImg = getReturnResult("key_standard_card_bitmap");//如果开启了设置身份证标准照，拿到返回的图片切片后转为bytearray
                    byte[] idCardImgbyte = idCardImg == null ? null : (byte[]) idCardImg;//如果开启了设置身份证标准照，拿到返回的图片切片后转为bytearray
                    Object faceImg = getReturnResult("key_face_card_bitmap");//如果开启了设置身份证人脸照，拿到返回的图片切片后转为bytearray
                    byte[] faceImgbyte = faceImg == null ? null : (byte[]) faceImg;//如果开启了设置身份证人脸照，拿到返回的图片切片后转为bytearray

                    // Serialising the card bean and parsing it back turns it into a nested JSON
                    // object of its properties, so info is an object rather than a string.
                    mdata.put("info", JSONObject.parseObject(JSONObject.toJSONString(idCard)));
                    // The image fields are optional; a null byte array leaves its key out of the
                    // reply.
                    if (imageCameraAperture != null) {
                        String cameraApertureFrontImage = Base64.encodeToString(imageCameraAperture, Base64.DEFAULT);
                        mdata.put("cameraApertureFrontImage", cameraApertureFrontImage);
                    }
                    if (idCardImgbyte != null) {
                        String standardImage = Base64.encodeToString(idCardImgbyte, Base64.DEFAULT);
                        mdata.put("standardImage", standardImage);
                    }
                    if (faceImgbyte != null) {
                        String faceImage = Base64.encodeToString(faceImgbyte, Base64.DEFAULT);
                        mdata.put("faceImage", faceImage);
                    }
                    detailData(Camera_CB, false, mdata);
                    break;
                default:
                    // A failed or cancelled scan still answers Camera_CB, so the JS side always
                    // hears back for a handled request code.
                    detailData(Camera_CB, false, mdata);
                    break;
            }

        } else if (requestCode == LF_SCAN_ID_CARD_FRONT_REQUEST) {
            // Mirrors the portrait branch, but it reads no face image and names its aperture field
            // cameraApertureBackImage.
            mdata.put("code", resultCode);
            switch (resultCode) {
                case 1:
                    LFIDCard idCard = (LFIDCard) getReturnResult("com.welvarex.card.scanResult");
                    byte[] imageCameraAperture = (byte[]) getReturnResult("com.welvarex.card.image");//截取的光圈区域的照片（开启了返回切片后，可以调用此方法拿到切片bytearray）
                    Object idCardImg = getReturnResult("key_standard_card_bitmap");//如果开启了设置身份证标准照，拿到返回的图片切片后转为bytearray
                    byte[] idCardImgbyte = idCardImg == null ? null : (byte[]) idCardImg;//如果开启了设置身份证标准照，拿到返回的图片切片后转为bytearray

                    mdata.put("info", JSONObject.parseObject(JSONObject.toJSONString(idCard)));
                    if (imageCameraAperture != null) {
                        String cameraApertureBackImage = Base64.encodeToString(imageCameraAperture, Base64.DEFAULT);
                        mdata.put("cameraApertureBackImage", cameraApertureBackImage);
                    }
                    if (idCardImgbyte != null) {
                        String standardImage = Base64.encodeToString(idCardImgbyte, Base64.DEFAULT);
                        mdata.put("standardImage", standardImage);
                    }
                    detailData(Camera_CB, false, mdata);
                    break;
                default:
                    detailData(Camera_CB, false, mdata);
                    break;
            }
        }
    }

    /**
     * Reads and then deletes from the singleton store, so a later scan cannot pick up images left
     * by this one.
     */
    private Object getReturnResult(String key) {
        Object value = LFIntentTransportData.getInstance().getData(key);
        LFIntentTransportData.getInstance().removeData(key);
        return value;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 111) {
            //如果请求被取消了，那么结果数组就是空的。
            boolean pass = true;
            // Every grant is ANDed into pass. An empty array leaves pass true, so the flow below
            // still starts; for 222, startLiveness then finds the permission missing and shows its
            // toast.
            for (int grantResult : grantResults) {
                pass = pass & (grantResult == PackageManager.PERMISSION_GRANTED);
            }
            if (pass) {
                // typeCamera comes from the most recent Camera_UP call.
                if (typeCamera.equals("Front")) {
                    toScanIdCardFront(isManualRecognize);//读取人像面
                } else if (typeCamera.equals("Back")) {
                    toScanIdCardBack(isManualRecognize);//返回国徽面
                }
            } else {
                // A denial only shows a toast; Camera_CB is not invoked, so the JS caller gets no
                // reply.
                Toast.makeText(Mainactivity, "没有相机权限", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 222) {
            //如果请求被取消了，那么结果数组就是空的。
            boolean pass = true;
            for (int grantResult : grantResults) {
                pass = pass & (grantResult == PackageManager.PERMISSION_GRANTED);
            }
            if (pass) {
                // startLiveness checks the camera permission again before starting detection.
                startLiveness();
            } else {
                // As above, a denial leaves Face_CB uninvoked.
                Toast.makeText(Mainactivity, "没有相机权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * These lifecycle hooks only forward to the base class.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    /**
     * When keepAlive is true the callback stays alive for repeated calls; every caller here passes false,
     * so each JS callback fires once.
     */
    public static void detailData(JSCallback callback, boolean keepAlive, JSONObject data) {
        // Logs only the code: the payload holds the card's details and the images.
        Log.e("###", "code " + data.get("code"));
        if (keepAlive) {
            callback.invokeAndKeepAlive(data);
        } else {
            callback.invoke(data);
        }
    }

    /**
     * Clears nothing: the static fields keep the last activity and callbacks after the module is
     * destroyed.
     */
    @Override
    public void destroy() {
    }
}
