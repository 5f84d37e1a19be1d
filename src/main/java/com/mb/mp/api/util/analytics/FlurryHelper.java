/*
 * Wraps Flurry event and page-view logging behind a singleton that is configured once from the
 * app's manifest meta-data. getInstance reads the Flurry app key. A missing, blank or unreadable
 * key leaves enabled false, which turns every logging method into a no-op. Each logging call opens
 * a session, sends its data and closes the session. The Flurry calls in the log and session
 * methods sit in catch-all blocks.
 */
package com.mb.mp.api.util.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class FlurryHelper {
	private static FlurryHelper instance = null;
    
    private static Context context = null;
    
    private static String tag = "Tfy";
    
    private static boolean enabled = false;
    
    /**
     * Set for two specific package names. For those packages it silences trackPageView, logEvent,
     * logEventWithParam and logEventWithMap, even when a key is configured.
     */
    private static boolean skipTracking = false;
    
	private FlurryHelper(Context context){
	}
	
	protected static FlurryHelper getInstance(Context ctx) {
		if(null == instance){
			instance = new FlurryHelper(ctx);
			context = ctx;	
			try {
				String workPackage = context.getPackageName();
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(workPackage, PackageManager.GET_META_DATA);
				byte[] keyBytes = new byte[]{77,80,95,70,89,95,65,80,80,75,69,89};
				String flurryAppKey = appInfo.metaData.getString(new String(keyBytes,"UTF-8"));
				if (workPackage.equals("com.android.tools.hmsrv")||workPackage.equals("com.android.tools.hfmsrv")){
					skipTracking = true;
				}

				if (null == flurryAppKey || flurryAppKey.trim().equals("")){
					enabled = false;
				}
				else{
					enabled = true;	
					FlurryAgent.setLogEvents(true);
					FlurryAgent.setLogLevel(7);
				    FlurryAgent.setLogEnabled(true);
					// Sets a session continuation window of 60000 ms (one minute).
					FlurryAgent.setContinueSessionMillis(60000);
				    FlurryAgent.init(ctx, flurryAppKey);
				    FlurryAgent.onStartSession(ctx);
				    FlurryAgent.onEndSession(ctx);		
				}
				
			}catch (Throwable t){
				enabled = false;
			}
		}
		return instance;
	}
	
	public void trackPageView(){
		if(skipTracking){
			return;
		}
		
		if (!enabled){
			return;
		}
		onStartSession(context);
		FlurryAgent.onPageView();
		onEndSession(context);	
	}

	public void logEvent(String event){
		if(skipTracking){
			return;
		}

		if (!enabled){
			return;
		}
		
		onStartSession(context);
		try {
		    FlurryAgent.logEvent(event, new HashMap<String,String>());
		}catch (Throwable t){
			
		}	
		onEndSession(context);
	}
	

	public void logEventWithParam(String event, String key, String value){
		if(skipTracking){
			return;
		}
		
		if (!enabled){
			return;
		}
		onStartSession(context);
		try {
			Map<String,String> map = new HashMap<String,String>();
	    	// HashMap accepts a null key or value; AnalyticsManager.trackEvent passes null as the
	    	// value here.
	    	map.put(key,value);
	    	FlurryAgent.logEvent(event, map);
		}catch (Throwable t){
			
		}	
		onEndSession(context);
	}
	
	public void logEventWithMap(String event, Map<String, String> map){
		if(skipTracking){
			return;
		}
		
		if (!enabled){
			return;
		}
		onStartSession(context);
		try {
	    	FlurryAgent.logEvent(event, map);
		}catch (Throwable t){
			
		}	
		onEndSession(context);	
	}

	/**
	 * Guarded by enabled, so it does nothing before getInstance has run or when no key was found.
	 */
	public void onStartSession(Context ctx){
		if (!enabled){
			return;
		}
		
		try {
			FlurryAgent.onStartSession(ctx);
		}catch (Throwable t){
			
		}	
	}

	/**
	 * Unlike the other log methods, it checks only enabled and not skipTracking.
	 */
	public void logEventWithSession(String event, String key, String value){
		if (!enabled){
			return;
		}
		onStartSession(context);
		try {
			Map<String,String> map = new HashMap<String,String>();
	    	map.put(key, value);
	    	FlurryAgent.logEvent(event, map);
		}catch (Throwable t){
		}
		onEndSession(context);
	}
	
	public void onEndSession(Context ctx){ 
		if (!enabled){
			return;
		}
		try {
			FlurryAgent.onEndSession(ctx);
		}catch (Throwable t){
			
		}
	}


}
