/*
 * Runs the same scenario against the AnalyticsManager in this package, reusing the other test's
 * helpers. Both managers must therefore log the same output. Here setChannel, a three-argument
 * trackEvent and endPage take the place of setTrackingId, trackEventWithValue and onPageEnd.
 */
package com.ms.api.pay.util.tracking;

import static com.mb.mp.api.util.analytics.AnalyticsManagerTest.enableUmeng;
import static com.mb.mp.api.util.analytics.AnalyticsManagerTest.assertTrackedMenuLevelAndBuy;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

	@Test
	public void tracksPagesAndEventsToGoogleAnalyticsAndUmeng() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		enableUmeng(context);
		// The expected hits carry &tid=UA-12345-6, so this value serves as the Google Analytics
		// tracking id.
		AnalyticsManager.setChannel("UA-12345-6");
		AnalyticsManager manager = AnalyticsManager.getInstanceWithChannel(context, "store");
		assertEquals("store", manager.getChannel());

		manager.trackPage("menu", context);
		manager.trackEvent("level", "start");
		// This must log the same "buy circle red" event that trackEventWithValue does.
		manager.trackEvent("buy", "circle", "red");
		manager.endPage("menu");

		assertTrackedMenuLevelAndBuy();
	}
}
