/*
 * Stand-in for the Umeng analytics SDK's config, a remote analytics service that no registry serves
 * at the API this project calls: only those members.
 */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
    private static String channel;

    public static void setChannel(String channel) {
        AnalyticsConfig.channel = channel;
    }

    public static void enableEncrypt(boolean enable) {
    }

    /** The channel last set; null before. */
    public static String getChannel(Context context) {
        return channel;
    }
}
