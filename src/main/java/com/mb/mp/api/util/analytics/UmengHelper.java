/*
 * Forwards page and event tracking to Umeng through a singleton, but only when isEnabled finds the
 * app set up for it. That check runs once. It reads the UMENG_CHANNEL and UMENG_APPKEY manifest
 * meta-data and the channel Umeng already holds, then caches the outcome in umengState; any error
 * caches it as disabled. When Umeng is enabled, getInstance sets the resolved channel and
 * encryption, then resumes the agent. Every tracking call resumes the agent again before it sends.
 * customChannel, if set before the first getInstance, overrides the channel from the asset file.
 */
package com.mb.mp.api.util.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengHelper {
	private static UmengHelper instance = null;
	
	private static Context context = null;
	
	protected static String customChannel = null;
	// -1: umengState has not been initialized; 0: umeng is not enabled; 1: umeng is enabled
	private static int umengState = -1;
    
	private UmengHelper(Context ctx){	
	}
	
	protected static UmengHelper getInstance(Context ctx){
		if(null == instance){
			instance = new UmengHelper(ctx);
			context = ctx;	
			try{
				// isEnabled needs the context assigned above, and it compares against the channel
				// Umeng held before setChannel runs below.
				boolean umengEnabled = isEnabled();
				if (umengEnabled) {
					//设置渠道
					String umengChannel = resolveChannel();				
					AnalyticsConfig.setChannel(umengChannel);									
	
	
					//设置加密			
					AnalyticsConfig.enableEncrypt(true);
	
					MobclickAgent.onResume(context);
				}
			}catch(Exception e){
			}catch (Throwable t){
				
			}
		}	
		return instance;
	}
	
	private static String resolveChannel()
	{
		// A blank customChannel counts as unset.
		if (customChannel != null && !customChannel.trim().equals("")){
			//return custom channel
			return customChannel;
		}
		else{
			return ChannelReader.readChannel(context);
		}	
	}
	
	//if return true, that means umeng is enabled
	private static boolean isEnabled(){
		if (-1 == umengState) { //umeng is not initialized 
			try {
				String workPackage = context.getPackageName();
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(workPackage, PackageManager.GET_META_DATA);
				
				Object channelNameObj = appInfo.metaData.get("UMENG_CHANNEL");
				String appChannel = null;
				if (channelNameObj != null) {
					appChannel = channelNameObj.toString();
				}	
								
				Object umKeyObj = appInfo.metaData.get("UMENG_APPKEY");
				String appKey = null;
				if (umKeyObj != null) {
					appKey = umKeyObj.toString();
				}				
												
				// Example: if Umeng already holds "a" and resolveChannel returns "b", the state
				// becomes 0 and stays 0 for the life of the process.
				String currentChannel = AnalyticsConfig.getChannel(context);
					
				// A previously configured channel that differs from the resolved one disables Umeng
				if (currentChannel != null && !currentChannel.trim().equals("") 
					&& !currentChannel.equals(resolveChannel())){
					umengState = 0;
				} 
				else if (appChannel != null && appChannel.trim().equals("")
						 && appKey != null && appKey.trim().length() > 9){
					// Reached only when the UMENG_CHANNEL entry exists but is blank and the
					// trimmed key has at least 10 characters. A 9-character key, or no key at all,
					// gives 0.
					umengState = 1;
				}
				else {
					umengState = 0;
				}
			} catch (Exception e) {
				umengState = 0;
			} catch (Throwable t){
				umengState = 0;
			}
		}
		
		// After the first call this only reads the cached state, so later changes to the meta-data
		// or channel are not seen.
		return (1 == umengState);
	}
	
	protected void onPageStart(String pageName) {
		if (isEnabled()){
			try {
				MobclickAgent.onResume(context);
				MobclickAgent.onPageStart(pageName);	
			} catch (Exception e) {
			} catch (Throwable t){
			}	
		}
	}

	protected void onEvent(String event, String value){
		if (isEnabled()){
			try {
				MobclickAgent.onResume(context);
				// Values are cut to 255 characters; for example, a 300-character value keeps only
				// its first 255.
				if (null != value && value.length() > 255){
					value = value.substring(0,255);
				}
				MobclickAgent.onEvent(context, event, value);
			} catch (Exception e) {
			} catch (Throwable t){
			}	
		}
	}

	protected void onEventWithMap(String event, String key, String value){
		if (isEnabled()){
			try {
				MobclickAgent.onResume(context);
				// Keys are cut to 127 characters and values to 255 before they are put into the
				// one-entry map.
				if (null != key && key.length() > 127){
					key = key.substring(0,127);
				}
				
				if (null != value && value.length() > 255){
					value = value.substring(0,255);
				}
								
				Map<String,String> map = new HashMap<String,String>();
		    	map.put(key,value);
		    	MobclickAgent.onEvent(context, event, map);
			} catch (Exception e) {
			} catch (Throwable t){
			}	
		}
	}
	
	@SuppressWarnings("unused")
	protected void onPageEnd(String page) {
		// Unlike the other tracking methods, this one does not call onResume first.
		if (isEnabled()){
		    try {
		    	MobclickAgent.onPageEnd(page);
		    } catch (Exception e) {
		    	
		    } catch (Throwable t){
		    }	
		}
	}
	
}
