/*
 * Fans each page view and event out to three analytics back ends (Google Analytics, Umeng and
 * Flurry) behind one lazily created singleton. The first call to getInstance or
 * getInstanceWithChannel stores the channel and creates the three helpers in static fields. Later
 * calls return the same object and ignore their arguments, so a channel passed after that first
 * call has no effect. The tracking methods use those static helpers, so one of the getters must
 * run before any of them.
 */
package com.mb.mp.api.util.analytics;

import android.content.Context;

public class AnalyticsManager {
	private static AnalyticsManager instance = null;
	private static GoogleAnalyticsHelper gaHelper;
	private static UmengHelper umengHelper;
	private static FlurryHelper flurryHelper;
	private static String channel;
	
	private AnalyticsManager(Context context){
	}
	
	public static AnalyticsManager getInstance(Context context){
		if(null == instance){
			instance = new AnalyticsManager(context);
			channel = ChannelReader.readChannel(context);
			gaHelper = GoogleAnalyticsHelper.getInstance(context);
			umengHelper = UmengHelper.getInstance(context);
			flurryHelper = FlurryHelper.getInstance(context);
		}
		
		return instance;
	}

    // Uses the given channel instead of reading it from the assets
    public static AnalyticsManager getInstanceWithChannel(Context context,String testChannel){
        if(null == instance){
        	instance = new AnalyticsManager(context);
        	channel = testChannel;
            gaHelper = GoogleAnalyticsHelper.getInstance(context);
            umengHelper = UmengHelper.getInstance(context);
            flurryHelper = FlurryHelper.getInstance(context);
        }

        return instance;
    }
	
	/**
	 * Takes effect only if called before the first getInstance, because the Google helper reads
	 * trackingId once, when it builds its tracker.
	 */
	public static void setTrackingId(String uaId) {
		GoogleAnalyticsHelper.trackingId = uaId;
	}
	
	public String getChannel(){
		return channel;
	}
	
	public void trackPage(String page,Context context){
		gaHelper.trackScreen(page);
		umengHelper.onPageStart(page);
		flurryHelper.trackPageView();
	}
	
	public void trackEvent(String event, String eventValue){
		// Google Analytics gets the channel as the event label, while Umeng and Flurry get only
		// the event value; Flurry receives it as a parameter key with a null value.
		gaHelper.trackEvent(event, eventValue, channel);
		umengHelper.onEvent(event,eventValue);
		flurryHelper.logEventWithParam(event, eventValue, null);
	}
	
	/**
	 * shape and color become the Google action and label, the single Umeng map entry, and the
	 * single Flurry parameter.
	 */
	public void trackEventWithValue(String event, String shape, String color){
		gaHelper.trackEvent(event, shape, color);
		umengHelper.onEventWithMap(event,shape,color);
		flurryHelper.logEventWithParam(event, shape, color);
	}
	
	/**
	 * Only Umeng receives page ends; no Google or Flurry call is made here.
	 */
	public void onPageEnd(String page) {
		umengHelper.onPageEnd(page);
	}
}
