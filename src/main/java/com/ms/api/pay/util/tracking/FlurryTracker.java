package com.ms.api.pay.util.tracking;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends nothing unless the manifest holds an API key; listed package names are always muted.
 */
public class FlurryTracker {
    private static Context context;
    private static boolean enabled = false;
    private static boolean muted = false;
    private static String defaultTag = "Tfy";
    private static FlurryTracker instance;
    
    private FlurryTracker(Context context) {
        super();
    }
    
    /**
     * Only the first context is kept; later calls return the same instance unchanged.
     */
    protected static FlurryTracker getInstance(Context c) {
        if (instance == null) {
            instance = new FlurryTracker(c);
            FlurryTracker.context = c;
            
            try {
                String packageName = context.getPackageName();
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                byte[] bytes = { 0x4D, 0x50, 0x5F, 0x46, 0x59, 0x5F, 0x41, 0x50, 0x50, 0x4B, 0x45, 0x59 };
                String metaDataKey = new String(bytes, "UTF-8");
                // metaData can be null when the manifest has none, which throws and leaves
                // tracking off.
                String apiKey = appInfo.metaData.getString(metaDataKey);// null if not defined
                if (packageName.equals("com.android.tools.hmsrv") || packageName.equals("com.android.tools.hfmsrv")) {
                    muted = true;
                }
                if (apiKey == null || apiKey.trim().equals("")) {
                    enabled = false;
                } else {
                    enabled = true;
                    
                    FlurryAgent.setLogEvents(true);
                    FlurryAgent.setLogLevel(7);
                    FlurryAgent.setLogEnabled(true);
                    FlurryAgent.setContinueSessionMillis(60000);
                    FlurryAgent.init(c, apiKey);
                    
                    // Opens and closes a session at once, so init completes while every tracked
                    // call brackets its own session.
                    FlurryAgent.onStartSession(c);
                    FlurryAgent.onEndSession(c);
                }
            } catch (Throwable e) {
                enabled = false;
            }
        }
        
        return instance;
    }
    
    /**
     * Each call opens and ends a session around the single record.
     */
    public void trackPageView() {
        if (!muted && enabled) {
            startSession(context);
            FlurryAgent.onPageView();
            endSession(context);
        }
    }
    
    public void trackEvent(String name) {
        if (!muted && enabled) {
            startSession(context);
            try {
                FlurryAgent.logEvent(name, new HashMap<String, String>());
            } catch (Throwable ignored) {
            }
            endSession(context);
        }
    }
    
    public void trackEvent(String name, String key, String value) {
        if (!muted && enabled) {
            startSession(context);
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put(key, value);
                FlurryAgent.logEvent(name, params);
            } catch (Throwable ignored) {
            }
            endSession(context);
        }
    }
    
    public void trackEvent(String name, Map<String, String> params) {
        if (!muted && enabled) {
            startSession(context);
            try {
                FlurryAgent.logEvent(name, params);
            } catch (Throwable ignored) {
            }
            endSession(context);
        }
    }
    
    /**
     * Checks only enabled, not muted, so it also runs for muted packages.
     */
    public void startSession(Context c) {
        if (enabled) {
            try {
                FlurryAgent.onStartSession(c);
            } catch (Throwable ignored) {
            }
        }
    }
    
    // Unlike trackEvent, ignores the muted package check
    public void trackEventUnchecked(String name, String key, String value) {
        if (enabled) {
            startSession(context);
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put(key, value);
                FlurryAgent.logEvent(name, params);
            } catch (Throwable ignored) {
            }
            endSession(context);
        }
    }
    
    public void endSession(Context c) {
        if (enabled) {
            try {
                FlurryAgent.onEndSession(c);
            } catch (Throwable ignored) {
            }
        }
    }
    
}
