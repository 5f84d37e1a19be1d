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
    public static AnalyticsManager getInstanceWithChannel(Context context,String Hchannel) {
        if (instance == null) {
            instance = new AnalyticsManager(context);
            channel = Hchannel;
            googleTracker = GoogleTracker.getInstance(context);
            umengTracker = UmengTracker.getInstance(context);
            flurryTracker = FlurryTracker.getInstance(context);
        }
        return instance;
    }
    
    /**
     * Takes effect only if called before getInstance.
     */
    public static void setChannel(String ch) {
            GoogleTracker.channel = ch;
    }
    
    public String getChannel() {
        return channel;
    }
    
    public void trackPage(String pg, final Context c) {
        googleTracker.trackScreen(pg);
        umengTracker.trackPage(pg);
        flurryTracker.trackPageView();
    }
    
    /**
     * The Google label carries the channel here, while Umeng gets only the action as its label.
     */
    public void trackEvent(String cn, String act) {
        googleTracker.trackEvent(cn, act, channel);
        umengTracker.trackEvent(cn, act);
        flurryTracker.trackEvent(cn, act, null);
    }
    
    public void trackEvent(String cn, String act, String lv) {
        googleTracker.trackEvent(cn, act, lv);
        umengTracker.trackEvent(cn, act, lv);
        flurryTracker.trackEvent(cn, act, lv);
    }
    
    public void endPage(String pagID) {
        umengTracker.endPage(pagID);
    }
}
