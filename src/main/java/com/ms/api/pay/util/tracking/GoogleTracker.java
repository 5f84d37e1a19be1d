package com.ms.api.pay.util.tracking;

import android.content.Context;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * Tracking stays off only if building the sender throws; the tracking id is fixed at that moment.
 */
public class GoogleTracker {
    private static GaSender tracker;
    private static Context context;
    private static boolean enabled = false;
    protected static String trackingId;
    private static GoogleTracker instance;
    
    private GoogleTracker(Context context) {
        super();
    }
    
    static GoogleTracker getInstance(Context c) {
        if (instance == null) {
            instance = new GoogleTracker(c);
            GoogleTracker.context = c;
            
            try {
                // The sender is built once; a tracking id set afterwards has no effect.
                if (tracker == null)
                    tracker = new GaSender(false);
                enabled = true;
            } catch (Throwable e) {
                enabled = false;
            }
        }
        return instance;
    }
    
    void trackScreen(String pageName) {
        if (enabled) {
            tracker.sendScreen(pageName);
        }
    }
    
    void trackEvent(String category, String action, String label) {
        if (enabled) {
            tracker.sendEvent(category, action, label, 0L);
        }
    }
    
    /**
     * Send failures are swallowed so analytics never breaks the caller.
     */
    private static class GaSender {
        private static String trackingId;
        private static GoogleAnalytics analytics;
        private static Tracker tracker;
        private static int dispatchPeriod = 30;
        
        public GaSender(boolean isSync) {
            // With no tracking id set, the placeholder id is used.
            if (GoogleTracker.trackingId == null || GoogleTracker.trackingId.trim().equals("")) {
                trackingId = "UA-XXXXXXXX-X";
            } else {
                trackingId = GoogleTracker.trackingId;
            }
            init(isSync);
        }
        
        private void init(boolean isSync) {
            analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.getTracker(trackingId);
            GAServiceManager.getInstance().setLocalDispatchPeriod(dispatchPeriod);
        }
        
        public void sendScreen(String screenName) {
            try {
                tracker.send(MapBuilder.createAppView().set("&cd", screenName).build());
            } catch (Exception e) {}
        }
        
        public void sendEvent(String category, String action, String label, long value) {
            try {
                tracker.send(MapBuilder.createEvent(category, action, label, value).build());
            } catch (Exception e) {}
        }
    }
    
}
