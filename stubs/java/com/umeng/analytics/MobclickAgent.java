/*
 * Stand-in for the Umeng analytics SDK's agent (see AnalyticsConfig): what the SDK would send, with
 * the configured channel, is written to android.util.Log under "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "resume channel=" + AnalyticsConfig.getChannel(context));
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String event, String label) {
        Log.i(TAG, "event " + event + " " + label);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }
}
