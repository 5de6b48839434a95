/*
 * Builds a configured LFLivenessBuilder from liveness settings kept in a private SharedPreferences
 * file. getSettingBuilder opens that file into the static sharedPreferences field, then private
 * helpers read the motion sequence, complexity, output type, video type and sound switch from it
 * and map the stored strings or ints onto the library's enums. Unrecognised stored values fall
 * back to defaults instead of failing. The analysis switch is read through LFSpUtils rather than
 * from this file.
 */
package com.example.athree_LFv2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvarex.ui.LFLivenessBuilder;
import com.welvarex.ui.enums.LFLivenessComplexity;
import com.welvarex.ui.enums.LFLivenessMotion;
import com.welvarex.ui.enums.LFLivenessOutputType;
import com.welvarex.ui.enums.VideoType;

import java.util.ArrayList;
import java.util.Collections;

public class LivenessBuildUtils {
    private static final String LF_SP_LIVENESS = "lf_sp_liveness";

    private static final String LF_USE_RANDOM_SEQUENCE = "lf_use_random_sequence";
    private static final String LF_ACTION_SEQUENCE     = "lf_action_sequence";
    private static final String LF_VIDEO_TYPE          = "lf_video_type";
    private static final String LF_DETECT_COMPLEXITY   = "lf_detect_complexity";
    private static final String LF_OUTPUT_TYPE         = "lf_output_type";
    private static final String LF_MUSIC_TIP_SWITCH     = "lf_music_tips_switch";


    /**
     * Assigned on every getSettingBuilder call and read by every helper below, so those helpers
     * work only after that assignment.
     */
    private static SharedPreferences sharedPreferences;

    public static LFLivenessBuilder getSettingBuilder(Context context, String token_url, String token){
        // A null context yields a null builder, so callers must check the result before using it.
        if(context == null){
            return null;
        }

        sharedPreferences = context.getSharedPreferences(LF_SP_LIVENESS, Context.MODE_PRIVATE);

        ArrayList<LFLivenessMotion> motionSequence = getMotionSequence();
        LFLivenessComplexity complexity = getComplexity();
        LFLivenessOutputType outputType = getOutputType();

        // Sound tips default to on when the key has never been saved.
        boolean openMusicTips = sharedPreferences.getBoolean(LF_MUSIC_TIP_SWITCH, true);
        // 是否打开分析开关
        boolean openAnalyze = LFSpUtils.getAnalysisSwitch(context);

        // The timeout is passed as 15 * 1000 = 15000, and the token URL is the last setting
        // applied.
        LFLivenessBuilder builder = new LFLivenessBuilder(context)
                .setToken(token)
                .setMotionList(motionSequence)
                .setComplexity(complexity)
                .setOutputType(outputType)
                .setVideoType(getVideoType())
                .setOpenSound(openMusicTips)
                .setVerifyTimeOut(15 * 1000)
                .setDebug(openAnalyze)
                .setVerifyTokenUrl(token_url);

        return builder;
    }

    private static ArrayList<LFLivenessMotion> getMotionSequence(){
        ArrayList<LFLivenessMotion> livenessMotionList = new ArrayList<>();
        boolean useRandomSequence = sharedPreferences.getBoolean(LF_USE_RANDOM_SEQUENCE, false);
        // 获取字符串格式动作序列，并解析,用于Android SDK类型
        if (TextUtils.isEmpty(sharedPreferences.getString(LF_ACTION_SEQUENCE, ""))) {
            // Writes and persists "BLINK MOUTH" when the key is missing or empty, so both the
            // fixed and the random path below parse at least two motions on first use.
            sharedPreferences.edit().putString(LF_ACTION_SEQUENCE, "BLINK MOUTH").apply();
        }

        // The random path uses the same stored motions, only in shuffled order.
        if (useRandomSequence) {
            return generateRandomMotionList();
        }

        String motions = sharedPreferences.getString(LF_ACTION_SEQUENCE, "");
        String[] split = motions.split(" ");

        livenessMotionList.clear();

        // Tokens are matched exactly and case-sensitively; unknown ones are skipped. For example,
        // "NOD blink YAW" gives [NOD_HEAD, SHAKE_HEAD].
        for (int i = 0; i < split.length; i++) {
            if ("BLINK".equals(split[i])) {
                livenessMotionList.add(LFLivenessMotion.BLINK);
            } else if ("MOUTH".equals(split[i])) {
                livenessMotionList.add(LFLivenessMotion.OPEN_MOUTH);
            } else if ("NOD".equals(split[i])) {
                livenessMotionList.add(LFLivenessMotion.NOD_HEAD);
            } else if ("YAW".equals(split[i])) {
                livenessMotionList.add(LFLivenessMotion.SHAKE_HEAD);
            }
        }

        return livenessMotionList;
    }

    private static LFLivenessComplexity getComplexity() {
        String complexity = sharedPreferences.getString(LF_DETECT_COMPLEXITY, "normal");
        // The stored string is compared with each enum's getMotion() value, and anything that
        // matches none of EASY, HARD or HELL becomes NORMAL, including the "normal" default.
        if(complexity.equals(LFLivenessComplexity.EASY.getMotion())){
            return LFLivenessComplexity.EASY;
        } else if(complexity.equals(LFLivenessComplexity.HARD.getMotion())){
            return LFLivenessComplexity.HARD;
        } else if(complexity.equals(LFLivenessComplexity.HELL.getMotion())){
            return LFLivenessComplexity.HELL;
        } else {
            return LFLivenessComplexity.NORMAL;
        }
    }

    private static ArrayList<LFLivenessMotion> generateRandomMotionList(){
        String actions = sharedPreferences.getString(LF_ACTION_SEQUENCE, "");

        String[] split = actions.split(" ");
        ArrayList<LFLivenessMotion> livenessActionBeans = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            if ("BLINK".equals(split[i])) {
                livenessActionBeans.add(LFLivenessMotion.BLINK);
            } else if ("MOUTH".equals(split[i])) {
                livenessActionBeans.add(LFLivenessMotion.OPEN_MOUTH);
            } else if ("NOD".equals(split[i])) {
                livenessActionBeans.add(LFLivenessMotion.NOD_HEAD);
            } else if ("YAW".equals(split[i])) {
                livenessActionBeans.add(LFLivenessMotion.SHAKE_HEAD);
            }
        }

        // Shuffles in place with the default random source, so each call can give a different
        // order of the same motions.
        Collections.shuffle(livenessActionBeans);
        return livenessActionBeans;
    }


    /**
     * Maps the stored int as 0 to NO, 1 to LOW and 2 to HIGH; a missing key reads as 1, and any
     * other number keeps the initial LOW.
     */
    public static VideoType getVideoType(){
        VideoType result = VideoType.LOW;
        int videoType = sharedPreferences.getInt(LF_VIDEO_TYPE, 1);
        switch (videoType){
            case 0:
                result = VideoType.NO;
                break;
            case 1:
                result = VideoType.LOW;
                break;
            case 2:
                result = VideoType.HIGH;
                break;
        }

        return result;
    }

    private static LFLivenessOutputType getOutputType(){
        String outputType = sharedPreferences.getString(LF_OUTPUT_TYPE, "singleImg");
        LFLivenessOutputType result;
        // Only an exact match with MULTI_IMAGE's value selects multiple images; the "singleImg"
        // default and every other string give SINGLE_IMAGE.
        if(outputType.equals(LFLivenessOutputType.MULTI_IMAGE.getValue())){
            result = LFLivenessOutputType.MULTI_IMAGE;
        } else {
            result = LFLivenessOutputType.SINGLE_IMAGE;
        }
        return result;
    }
}
