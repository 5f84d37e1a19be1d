package com.ms.api.pay.util.tracking;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Enablement is decided once and cached in state; the context is the first one passed in.
 */
public class UmengTracker {
    protected static String customChannel = null;
    private static Context context;
    private static UmengTracker instance;
    private static int state = -1;//0=disabled, 1=enabled, -1=uninitialized
    
    private UmengTracker(Context context) {
        super();
    }
    
    protected static UmengTracker getInstance(Context c) {
        if (instance == null) {
            instance = new UmengTracker(c);
            UmengTracker.context = c;
            try {
                if (isEnabled()) {
                    AnalyticsConfig.setChannel(resolveChannel());
                    AnalyticsConfig.enableEncrypt(true);
                    MobclickAgent.onResume(context);
                }
            } catch (Exception e) {
            } catch (Throwable ignored) {
            }
        }
        return instance;
    }
    
    /**
     * A non-blank custom channel overrides the assets channel.
     */
    private static String resolveChannel() {
        if(customChannel != null && !customChannel.trim().equals("")){
        	return customChannel;
        }else{
        	return ChannelReader.getChannel(context);
        }
    }
    
    /**
     * Computed on first use and cached; any error fixes state to 0 for the process.
     */
    private static boolean isEnabled() {
        if (-1 == state) {
            try {
                String packageName = context.getPackageName();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Object channelObj = appInfo.metaData.get("UMENG_CHANNEL");
                String appChannel = channelObj != null ? channelObj.toString() : null;
                Object appKeyObj = appInfo.metaData.get("UMENG_APPKEY");
                String appKey = appKeyObj != null ? appKeyObj.toString() : null;
                String currentChannel = AnalyticsConfig.getChannel(context);
                
                // A channel already configured in the SDK that differs from ours turns Umeng off.
                if (currentChannel != null && !currentChannel.trim().equals("") && !currentChannel.equals(resolveChannel()))
                    state = 0;
                // Currently by default only enable umeng when the channel property is empty AND an valid appkey is provided.
                else if (appChannel != null && appChannel.trim().equals("") && appKey != null && appKey.trim().length() > 9)
                    state = 1;
                else state = 0;
            } catch (Exception e) {
                // Includes a missing metaData bundle, which disables tracking.
                state = 0;
            } catch (Throwable ignored) {
                state = 0;
            }
        }
        
        return (1 == state);
    }
    
    protected void trackPage(String page) {
        if (isEnabled()) {
            try {
                MobclickAgent.onResume(context);
                MobclickAgent.onPageStart(page);
            } catch (Exception ignored) {
            } catch (Throwable ignored) {
            }
        }
    }
    
    protected void trackEvent(String event, String label) {
        if (isEnabled()) {
            try {
                MobclickAgent.onResume(context);
                // Labels longer than 255 characters are cut to 255; null passes through.
                String v = (label != null && label.length() > 255 ? label.substring(0, 255) : label);
                MobclickAgent.onEvent(context, event, v);
            } catch (Exception ignored) {
            } catch (Throwable ignored) {
            }
        }
    }
    
    protected void trackEvent(String event, String k, String v) {
        if (isEnabled()) {
            try {
                MobclickAgent.onResume(context);
                // Keys are capped at 127 characters and values at 255 before sending.
                String key = (k != null && k.length() > 127 ? k.substring(0, 127) : k);
                String val = (v != null && v.length() > 255 ? v.substring(0, 255) : v);
                Map<String, String> map = new HashMap<String, String>();
                map.put(key, val);
                MobclickAgent.onEvent(context, event, map);
            } catch (Exception ignored) {
            } catch (Throwable ignored) {
            }
        }
    }
    
    protected void endPage(String page) {
        if (isEnabled()) {
            try {
                MobclickAgent.onPageEnd(page);
            } catch (Exception ignored) {
            } catch (Throwable ignored) {
            }
        }
    }
    
}
