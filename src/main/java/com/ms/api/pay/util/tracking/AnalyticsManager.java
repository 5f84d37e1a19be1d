package com.ms.api.pay.util.tracking;

import android.content.Context;

/**
 * Shared facade over three trackers; every field is static, so the first caller's context and
 * channel win.
 */
public class AnalyticsManager {
    private static GoogleTracker googleTracker;
    private static FlurryTracker flurryTracker;
    private static UmengTracker umengTracker;
    private static String channel;
    private static AnalyticsManager instance;
    
    private AnalyticsManager(Context context) {
        super();
    }
    
    /**
     * Not synchronized; concurrent first calls may initialize twice.
     */
    public static AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context);
            channel = ChannelReader.getChannel(context);
            googleTracker = GoogleTracker.getInstance(context);
            umengTracker = UmengTracker.getInstance(context);
            flurryTracker = FlurryTracker.getInstance(context);
        }
        return instance;
    }
    /**
     * Ignored once an instance exists, so the given channel applies only on the first call.
     */
    public static AnalyticsManager getInstanceWithChannel(Context context,String testChannel) {
        if (instance == null) {
            instance = new AnalyticsManager(context);
            channel = testChannel;
            googleTracker = GoogleTracker.getInstance(context);
            umengTracker = UmengTracker.getInstance(context);
            flurryTracker = FlurryTracker.getInstance(context);
        }
        return instance;
    }
    
    /**
     * Sets the Google Analytics tracking id; takes effect only if called before getInstance.
     */
    public static void setChannel(String trackingId) {
            GoogleTracker.trackingId = trackingId;
    }
    
    public String getChannel() {
        return channel;
    }
    
    public void trackPage(String page, final Context context) {
        googleTracker.trackScreen(page);
        umengTracker.trackPage(page);
        flurryTracker.trackPageView();
    }
    
    /**
     * The Google label carries the channel here, while Umeng gets only the action as its label.
     */
    public void trackEvent(String category, String action) {
        googleTracker.trackEvent(category, action, channel);
        umengTracker.trackEvent(category, action);
        flurryTracker.trackEvent(category, action, null);
    }
    
    public void trackEvent(String category, String action, String label) {
        googleTracker.trackEvent(category, action, label);
        umengTracker.trackEvent(category, action, label);
        flurryTracker.trackEvent(category, action, label);
    }
    
    public void endPage(String page) {
        umengTracker.endPage(page);
    }
}
