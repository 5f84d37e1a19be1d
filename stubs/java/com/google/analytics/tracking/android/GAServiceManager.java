/*
 * Stand-in for the Google Analytics v3 SDK's dispatcher (see GoogleAnalytics): hits are logged as
 * they are sent, so the dispatch period is only logged.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return instance;
    }

    /**
     * Only logged; the SDK dispatches queued hits at this interval.
     */
    public void setLocalDispatchPeriod(int seconds) {
        Log.i("GoogleAnalytics", "dispatch period " + seconds);
    }
}
