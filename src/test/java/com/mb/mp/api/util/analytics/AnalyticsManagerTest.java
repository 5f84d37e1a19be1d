package com.mb.mp.api.util.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

	/**
	 * Returns the messages logged under the tag, in the order they were logged.
	 */
	private static List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The meta-data that turns Umeng on: an empty channel and an app key of ten or more characters. */
	public static void enableUmeng(Context context) throws Exception {
		Bundle metaData = new Bundle();
		metaData.putString("UMENG_CHANNEL", "");
		metaData.putString("UMENG_APPKEY", "0123456789abcdef");
		// Replaces the meta-data on the application info Robolectric holds for this package, so
		// later reads of the app's meta-data see these keys.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData = metaData;
	}

	/** What a menu page, a level event with the channel "store" and a buy event send to each stand-in. */
	public static void assertTrackedMenuLevelAndBuy() {
		// The dispatch period is logged first, then one hit per call. The tracking id given
		// earlier is sent with each hit. The channel "store" becomes the level event's label, and
		// each event has a value of 0.
		assertEquals(List.of("dispatch period 30",
				"&tid=UA-12345-6 {&t=appview, &cd=menu}",
				"&tid=UA-12345-6 {&t=event, &ec=level, &ea=start, &el=store, &ev=0}",
				"&tid=UA-12345-6 {&t=event, &ec=buy, &ea=circle, &el=red, &ev=0}"), logged("GoogleAnalytics"));
		// A resume precedes every Umeng call. Its channel prints empty, not "null", so an empty
		// string was set as the channel. The final "page end menu" comes from onPageEnd.
		assertEquals(List.of("resume channel=", "resume channel=", "page start menu",
				"resume channel=", "event level start",
				"resume channel=", "event buy {circle=red}", "page end menu"), logged("MobclickAgent"));
	}

	@Test
	public void tracksPagesAndEventsToGoogleAnalyticsAndUmeng() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		enableUmeng(context);
		AnalyticsManager.setTrackingId("UA-12345-6");
		// The channel passed here, "store", is what the level event later sends as its label.
		AnalyticsManager manager = AnalyticsManager.getInstanceWithChannel(context, "store");
		assertEquals("store", manager.getChannel());

		manager.trackPage("menu", context);
		manager.trackEvent("level", "start");
		manager.trackEventWithValue("buy", "circle", "red");
		manager.onPageEnd("menu");

		assertTrackedMenuLevelAndBuy();
	}
}
