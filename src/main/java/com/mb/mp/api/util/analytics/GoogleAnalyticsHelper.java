/*
 * Sends screen views and events to Google Analytics through a singleton whose tracker is built
 * once, on the first getInstance call. The tracking id comes from the static trackingId field, so
 * AnalyticsManager.setTrackingId must run before that first call; changes made after it are
 * ignored. enabled becomes true only if building the tracker does not throw. Send failures are
 * swallowed inside TrackerHolder.
 */
package com.mb.mp.api.util.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class GoogleAnalyticsHelper {
	protected static String trackingId;

	private static GoogleAnalyticsHelper instance = null;
	
	private static Context context = null;
	
	private static TrackerHolder tracker;
	
	private static boolean enabled = false;
	
	private GoogleAnalyticsHelper(Context context){
		
	}
	
	static GoogleAnalyticsHelper getInstance(Context ctx){
		if(null == instance){
			instance = new GoogleAnalyticsHelper(ctx);
			context = ctx;
			try{
				if(null == tracker){
					// Building the holder reads trackingId and the stored context, so context must
					// already be assigned on the line above.
					tracker = new TrackerHolder(false);
				}
			
				enabled = true;
			}catch (Throwable t){
				enabled = false;
			}
		}
		
		return instance;
	}
	
	void trackScreen(final String screenName){
		if(enabled){
			tracker.sendScreen(screenName);
		}
	}
	
	void trackEvent(final String category, final String action, final String label){
		if(enabled){
			// The numeric event value is always 0.
			tracker.sendEvent(category, action, label, 0L);
		}
	}
	
	private static class TrackerHolder{
		private static String trackingId;
		private static GoogleAnalytics analytics;
		private static Tracker tracker;
		/**
		 * Used as the local dispatch period in seconds, so queued hits are sent every 30 seconds.
		 */
		private static int dispatchPeriod = 30;
		
		public TrackerHolder(boolean isSync){
			// A null or blank id falls through to the fixed id below.
			if (null != GoogleAnalyticsHelper.trackingId && !GoogleAnalyticsHelper.trackingId.trim().equals("")){
				TrackerHolder.trackingId = GoogleAnalyticsHelper.trackingId;
			}
			else{
				// Fallback tracking id
				TrackerHolder.trackingId = "UA-00000000-0";
			}
			initTracker(isSync);
		}
		
		private void initTracker(boolean isSync){
			analytics = GoogleAnalytics.getInstance(context);
	    	tracker = TrackerHolder.analytics.getTracker(TrackerHolder.trackingId);
	    	GAServiceManager.getInstance().setLocalDispatchPeriod(dispatchPeriod);
		}

		public void sendScreen(final String screenName){
			try {
				// &cd is the screen-name parameter of the app-view hit.
				tracker.send(MapBuilder
	 			    .createAppView()
	 			    .set("&cd", screenName)
	 		        .build()
				);
			} catch (Exception e) {
				
			}
			
		}
		
		public void sendEvent(final String category, final String action, final String label, final long value){
			try {
				tracker.send(MapBuilder
	     			.createEvent(category, action, label, value)
					.build()
				);
			} catch (Exception e){
				
			}		
			
		}
	}
}
