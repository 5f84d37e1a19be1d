/*
 * Stand-in for the Google Analytics v3 SDK's tracker (see GoogleAnalytics): logs each hit with its
 * tracking id instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", "&tid=" + trackingId + " " + params);
    }
}
