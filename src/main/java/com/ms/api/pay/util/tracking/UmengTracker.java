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
                String pn = context.getPackageName();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pn, PackageManager.GET_META_DATA);
                Object ch = appInfo.metaData.get("UMENG_CHANNEL");
                String umengch = ch != null ? ch.toString() : null;
                Object umengApk = appInfo.metaData.get("UMENG_APPKEY");
                String apkId = umengApk != null ? umengApk.toString() : null;
                String fch = AnalyticsConfig.getChannel(context);
                
                // A channel already configured in the SDK that differs from ours turns Umeng off.
                if (fch != null && !fch.trim().equals("") && !fch.equals(resolveChannel()))
                    state = 0;
                // Currently by default only enable umeng when the channel property is empty AND an valid appkey is provided.
                else if (umengch != null && umengch.trim().equals("") && apkId != null && apkId.trim().length() > 9)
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
    
    protected void trackPage(String pg) {
        if (isEnabled()) {
            try {
                MobclickAgent.onResume(context);
                MobclickAgent.onPageStart(pg);
            } catch (Exception ignored) {
            } catch (Throwable ignored) {
            }
        }
    }
    
    protected void trackEvent(String cn, String label) {
        if (isEnabled()) {
            try {
                MobclickAgent.onResume(context);
                // Labels longer than 255 characters are cut to 255; null passes through.
                String v = (label != null && label.length() > 255 ? label.substring(0, 255) : label);
                MobclickAgent.onEvent(context, cn, v);
            } catch (Exception ignored) {
            } catch (Throwable ignored) {
            }
        }
    }
    
    protected void trackEvent(String cn, String k, String v) {
        if (isEnabled()) {
            try {
                MobclickAgent.onResume(context);
                // Keys are capped at 127 characters and values at 255 before sending.
                String key = (k != null && k.length() > 127 ? k.substring(0, 127) : k);
                String val = (v != null && v.length() > 255 ? v.substring(0, 255) : v);
                Map<String, String> map = new HashMap<String, String>();
                map.put(key, val);
                MobclickAgent.onEvent(context, cn, map);
            } catch (Exception ignored) {
            } catch (Throwable ignored) {
            }
        }
    }
    
    protected void endPage(String pg) {
        if (isEnabled()) {
            try {
                MobclickAgent.onPageEnd(pg);
            } catch (Exception ignored) {
            } catch (Throwable ignored) {
            }
        }
    }
    
}
