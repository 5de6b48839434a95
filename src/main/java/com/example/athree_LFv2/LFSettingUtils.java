/*
 * Integer codes for the stored scan-orientation setting, which LFv2Module maps to orientation
 * values for the scan activity.
 */
package com.example.athree_LFv2;

public class LFSettingUtils {

    public static final int LF_SCAN_ORIENTATION_PORTRAIT = 0;
    public static final int LF_SCAN_ORIENTATION_LANDSCAPE_LEFT = 1;
    public static final int LF_SCAN_ORIENTATION_LANDSCAPE_RIGHT = 2;
}
