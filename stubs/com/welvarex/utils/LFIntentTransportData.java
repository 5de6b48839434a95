// Stand-in for the OCR SDK (the maker's, can't be had): hands the scanner's results, too large
// for an Intent, to whoever started it.
package com.welvarex.utils;

import java.util.HashMap;
import java.util.Map;

public class LFIntentTransportData {
    private static final LFIntentTransportData sInstance = new LFIntentTransportData();
    private final Map<String, Object> mData = new HashMap<>();

    public static LFIntentTransportData getInstance() {
        return sInstance;
    }

    public synchronized void putData(String key, Object value) {
        mData.put(key, value);
    }

    public synchronized Object getData(String key) {
        return mData.get(key);
    }

    public synchronized void removeData(String key) {
        mData.remove(key);
    }
}
