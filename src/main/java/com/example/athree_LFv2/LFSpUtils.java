/*
 * Each getter opens the private "lf_sp_setting" preferences through getSp and reads one key,
 * falling back to a default when that key was never stored. Nothing in this class writes the file,
 * and it keeps no state of its own, so every call reads whatever value is stored at that moment.
 */
package com.example.athree_LFv2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the scan and analysis settings from the "lf_sp_setting" preferences file.
 */
public class LFSpUtils {
    /**
     * Any code that writes these settings must use this same file name, or the getters keep
     * returning their defaults.
     */
    private static final String LF_SP_SETTING = "lf_sp_setting";

    private static final String LF_BLUR_THRESHOLD      = "lf_blur_threshold";
    private static final String LF_SHOW_SCAN_CURSOR    = "lf_show_scan_cursor";
    private static final String LF_MANUAL_RECOGNIZE    = "lf_manual_recognize";
    private static final String LF_SCAN_AUTO_FOCUS     = "lf_scan_auto_focus";
    private static final String LF_ANALYSIS_SWITCH     = "lf_analysis_switch";
    private static final String LF_SCAN_TIME_OUT       = "lf_scan_time_out";
    private static final String LF_SCAN_ORIENTATION    = "lf_scan_orientation";

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(LF_SP_SETTING, Context.MODE_PRIVATE);
    }

    public static float getBlurThreshold(Context context) {
        return getSp(context).getFloat(LF_BLUR_THRESHOLD, 0.3f);
    }

    public static boolean getIsShowScanCursor(Context context) {
        return getSp(context).getBoolean(LF_SHOW_SCAN_CURSOR, true);
    }

    public static boolean getManualRecognize(Context context) {
        return getSp(context).getBoolean(LF_MANUAL_RECOGNIZE, false);
    }

    public static boolean getScanAutoFocus(Context context) {
        return getSp(context).getBoolean(LF_SCAN_AUTO_FOCUS, true);
    }

    public static boolean getAnalysisSwitch(Context context) {
        return getSp(context).getBoolean(LF_ANALYSIS_SWITCH, false);
    }

    /**
     * Unlike the other getters, the timeout and the orientation take their fallback from the
     * caller: getScanTimeOut(context, 20) gives 20 until the key is stored, then the stored value.
     */
    public static int getScanTimeOut(Context context, int def) {
        return getSp(context).getInt(LF_SCAN_TIME_OUT, def);
    }

    public static int getScanOrientation(Context context, int def) {
        return getSp(context).getInt(LF_SCAN_ORIENTATION, def);
    }
}
