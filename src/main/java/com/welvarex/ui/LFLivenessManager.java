/*
 * Passes a session's builder and listener to LFLivenessActivity through one app-wide instance.
 * startDetect stores both and opens the screen from the builder's context, and the screen reads
 * them back through the package-private getters.
 */
package com.welvarex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a liveness session: keeps its settings and listener for the liveness screen, then opens
 * the screen.
 */
public class LFLivenessManager {
    private static final LFLivenessManager sInstance = new LFLivenessManager();

    private LFLivenessBuilder mBuilder;
    private LFLivenessListener mListener;

    public static LFLivenessManager getInstance() {
        return sInstance;
    }

    /**
     * A second call before the first screen ends replaces the listener that screen will notify.
     */
    public void startDetect(LFLivenessBuilder builder, LFLivenessListener listener) {
        mBuilder = builder;
        mListener = listener;
        Context context = builder.getContext();
        Intent intent = new Intent(context, LFLivenessActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    LFLivenessBuilder getBuilder() {
        return mBuilder;
    }

    LFLivenessListener getListener() {
        return mListener;
    }
}
