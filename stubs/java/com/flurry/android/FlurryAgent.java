/*
 * Stand-in for the Flurry analytics SDK, a remote analytics service that no registry serves at the
 * API this project calls: only those members. What the SDK would send is written to
 * android.util.Log under "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void setLogEvents(boolean logEvents) {
    }

    public static void setLogLevel(int level) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    /**
     * Ignored here; Flurry uses it as the session timeout.
     */
    public static void setContinueSessionMillis(long millis) {
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "start session");
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "end session");
    }

    public static void onPageView() {
        Log.i(TAG, "page view");
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }
}
