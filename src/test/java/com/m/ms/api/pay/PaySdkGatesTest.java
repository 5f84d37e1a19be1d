/*
 * Checks the SDK's refusals when the host neither inits it nor enters through the welcome screen.
 * Covered are pay and checkSubscription before init, a second init while the first still loads,
 * and pay after init without the entrance. Results arrive as codes in one shared list.
 */
package com.m.ms.api.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A plain Application inits nothing, and WelcomeActivity never runs: the SDK's gates before use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaySdkGatesTest {

	@Test
	public void payIsRefusedBeforeInitAndOutsideTheWelcomeEntrance() throws Exception {
		final List<Integer> results = new ArrayList<Integer>();
		// Records only the result code of each answer.
		GPayAPI.GPayCallback callback = (code, message) -> results.add(code);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		GPay.getAPI().pay(game, "gold_100", callback);
		GPay.getAPI().checkSubscription("gold_100", new GPayAPI.CheckSubscriptionCallback() {
			public void onSubscriptionStatus(int status) { results.add(status); }
			public void onError(int resultCode, String error) { results.add(resultCode); }
		});
		// Both calls answer synchronously with not-ready, since init has not run yet.
		assertEquals(List.of(GPayAPI.ERROR_PAY_INIT_NOT_READY, GPayAPI.ERROR_PAY_INIT_NOT_READY), results);

		results.clear();
		// The first init starts loading on a background thread; the second, with a game id, finds
		// it still loading and is refused at once with ERROR_INIT_BUSY.
		GPay.getAPI().init(RuntimeEnvironment.getApplication(), callback);
		GPay.getAPI().init(RuntimeEnvironment.getApplication(), "game", callback);
		assertEquals(List.of(GPayAPI.ERROR_INIT_BUSY), results);
		// The first init's success is posted to the main thread, so it arrives second, once the
		// looper idles.
		PaySdkTest.idleUntil(() -> results.size() == 2);
		assertEquals(GPayAPI.SUCCESS, (int) results.get(1));

		results.clear();
		GPay.getAPI().pay(game, "gold_100", callback);
		// Init alone is not enough: without the welcome entrance, pay refuses and starts no
		// confirm screen.
		assertEquals(List.of(GPayAPI.ERROR_PAY_WRONG_ENTRANCE), results);
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
