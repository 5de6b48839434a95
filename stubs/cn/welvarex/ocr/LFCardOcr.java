// Stand-in for the OCR SDK (the maker's, can't be had): keeps the key and secret it is given.
package cn.welvarex.ocr;

import android.app.Application;

public class LFCardOcr {
    private static Application sApplication;
    private static String sKey;
    private static String sSecret;

    public static void init(Application application, String key, String secret) {
        sApplication = application;
        sKey = key;
        sSecret = secret;
    }
}
