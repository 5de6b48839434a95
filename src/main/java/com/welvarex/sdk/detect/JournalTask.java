package com.welvarex.sdk.detect;

import android.os.AsyncTask;

import com.welvarex.sdk.bean.LivenessFrame;

/**
 * Writes frames to the analysis journal off the main thread.
 */
public class JournalTask extends AsyncTask<LivenessFrame, Void, Void> {

    @Override
    protected Void doInBackground(LivenessFrame... frames) {
        // Runs on AsyncTask's background thread, saving frames in the order passed.
        for (LivenessFrame frame : frames) {
            LivenessResultGrabber.saveFrameToSD(frame);
        }
        return null;
    }
}
