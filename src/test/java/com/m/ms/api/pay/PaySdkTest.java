/*
 * Drives the pay SDK through the real app setup. Each test pays, lists, checks or cancels, and
 * reads the result codes from one list. Confirm screens are built from the intents that pay
 * starts, and sent SMS and their sent reports come from Robolectric's SmsManager shadow. The SDK
 * is one shared instance, so its init and paid state carry over between the steps of a test.
 */
package com.m.ms.api.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evdevel.moregamesdk.UILApplication;
import com.m.ms.api.pay.app.GenericActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The pay SDK as the app joins it: UILApplication inits it, WelcomeActivity enters the app. */
@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {
	/**
	 * Result codes in arrival order, filled by callback and by the inline callbacks of some tests.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private final GPayAPI.GPayCallback callback = new GPayAPI.GPayCallback() {
		@Override
		public void onResult(int resultCode, String messages) {
			results.add(resultCode);
		}
	};

	/**
	 * Polls done every 20 ms and idles the main looper between tries, so posted work such as the
	 * SDK's init result can run; fails with timed out after 20 seconds. The real sleeps give
	 * background threads time to finish.
	 */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Starts WelcomeActivity and waits until both SDK init and the welcome content are done, so
	 * that pay passes its init and entrance checks.
	 */
	private ActivityController<WelcomeActivity> enter() throws Exception {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		idleUntil(() -> PaySdk.getInstance().isInited());
		idleUntil(() -> welcome.get().findViewById(android.R.id.content) != null
				&& ((android.view.ViewGroup) welcome.get().findViewById(android.R.id.content)).getChildCount() > 0);
		return welcome;
	}

	/** Pays itemId up to the confirm screen and returns that screen's activity. */
	private GenericActivity confirmScreen(String itemId) throws Exception {
		enter();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GPay.getAPI().pay(game, itemId, callback);
		// pay must start GenericActivity with activity id 2, which names the confirm screen.
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(GenericActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra(GenericActivity.ACTIVITY_ID_EXTRA, 0));
		// Building the activity from that intent makes it create the confirm screen for the
		// pending item.
		return Robolectric.buildActivity(GenericActivity.class, next).setup().get();
	}

	private int subscription(String itemId) {
		// -1 remains if no callback runs; otherwise the result is 0 for unpaid, 1 for paid, or an
		// error code.
		final int[] status = { -1 };
		GPay.getAPI().checkSubscription(itemId, new GPayAPI.CheckSubscriptionCallback() {
			public void onSubscriptionStatus(int s) { status[0] = s; }
			public void onError(int resultCode, String error) { status[0] = resultCode; }
		});
		return status[0];
	}

	@Test
	public void appStartShowsLoadingThenWelcomeScreenThenFinishes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The app's application class and launcher activity must be the ones these tests assume.
		assertTrue(app instanceof UILApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
		// A Loading progress dialog shows while the SDK inits, and init finishing dismisses it.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading", shadowOf(loading).getMessage().toString());
		idleUntil(() -> PaySdk.getInstance().isInited() && shadowOf(loading).hasBeenDismissed());
		TextView label = (TextView) ((android.view.ViewGroup) welcome.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Game", label.getText().toString());
		assertFalse(welcome.get().isFinishing());
		// The welcome screen finishes itself 2000 ms after onCreate, so advancing the clock two
		// seconds fires that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(welcome.get().isFinishing());

		WelcomeActivity tapped = enter().get();
		// Any touch finishes the welcome screen at once.
		tapped.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(tapped.isFinishing());
	}

	@Test
	public void listsAndGetsTheShippedItems() throws Exception {
		enter();
		final List<PayItem> listed = new ArrayList<PayItem>();
		GPay.getAPI().listPayItems(items -> listed.addAll(items));
		// The shipped items yield three entries with gold_100 first; full_game costs 10.00 and an
		// unknown id gives null.
		assertEquals(3, listed.size());
		assertEquals("gold_100", listed.get(0).getId());
		final PayItem[] found = new PayItem[2];
		GPay.getAPI().getPayItem("full_game", item -> found[0] = item);
		GPay.getAPI().getPayItem("no_such_item", item -> found[1] = item);
		assertEquals("10.00", found[0].getPrice());
		assertNull(found[1]);
	}

	@Test
	public void paySendsTheCodeBySmsAndTheSentReportAnswers() throws Exception {
		final List<String> began = new ArrayList<String>();
		// The extended callback also hears onPaymentBegan when OK is pressed, before any result
		// arrives.
		GPayAPI.GPayCallback callbackEx = new GPayAPI.GPayCallbackEx() {
			public void onResult(int resultCode, String messages) { results.add(resultCode); }
			public void onPaymentBegan() { began.add("began"); }
		};
		enter();
		assertEquals(0, subscription("gold_500"));
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GPay.getAPI().pay(game, "gold_500", callbackEx);
		GenericActivity confirm = Robolectric.buildActivity(GenericActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		confirm.findViewById(android.R.id.button1).performClick();
		assertTrue(confirm.isFinishing());
		assertEquals(1, began.size());
		// The SMS goes to the item's number with the item's code as its text; there is no result
		// yet, since the SDK waits for the sent report.
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10658000", sms.getDestinationAddress());
		assertEquals("PAY GOLD500", sms.getText());
		assertTrue(results.isEmpty());
		// Firing the sent intent with RESULT_OK stands for a successful send; the receiver passes
		// it to the SDK, which records the item as paid and answers SUCCESS.
		sms.getSentIntent().send(game, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(GPayAPI.SUCCESS), results);
		assertEquals(1, subscription("gold_500"));

		// A failed report gives ERROR_PAY_SMS; idling past 60 s shows that the timeout was
		// removed, since no second result arrives, and gold_100 stays unpaid.
		confirmScreen("gold_100").findViewById(android.R.id.button1).performClick();
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(game, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(List.of(GPayAPI.SUCCESS, GPayAPI.ERROR_PAY_SMS), results);
		assertEquals(0, subscription("gold_100"));
	}

	@Test
	public void payWithoutSentReportTimesOut() throws Exception {
		// With no sent report, the 60000 ms timeout fires: nothing has arrived at 59 s, and
		// ERROR_PAY_TIMEOUT arrives at 60 s.
		confirmScreen("gold_100").findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(results.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(List.of(GPayAPI.ERROR_PAY_TIMEOUT), results);
	}

	@Test
	public void cancelOrBackOnTheConfirmScreenFailsThePayment() throws Exception {
		// Captured first, so the assertSame at the end proves that neither Cancel nor Back sent an
		// SMS.
		TextSmsParams lastSms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		GenericActivity confirm = confirmScreen("gold_100");
		confirm.findViewById(android.R.id.button2).performClick();
		assertTrue(confirm.isFinishing());
		confirm = confirmScreen("gold_100");
		// Back fails the payment just as Cancel does, and both close the screen.
		confirm.onBackPressed();
		assertTrue(confirm.isFinishing());
		assertEquals(List.of(GPayAPI.ERROR_PAY_PAY_FAIL, GPayAPI.ERROR_PAY_PAY_FAIL), results);
		assertSame(lastSms, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void payAndCheckOfAnUnknownItemAnswerNoItems() throws Exception {
		enter();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// An unknown id fails at once and starts no screen; checkSubscription reports the same
		// code.
		GPay.getAPI().pay(game, "no_such_item", callback);
		assertEquals(List.of(GPayAPI.ERROR_PAY_NO_AVAILABLE_ITEMS), results);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(GPayAPI.ERROR_PAY_NO_AVAILABLE_ITEMS, subscription("no_such_item"));
	}

	@Test
	public void genericActivityWithAnUnknownIdFinishesAtOnce() {
		// Id 7 names no screen, so the host activity finishes during create.
		Intent intent = new Intent().putExtra(GenericActivity.ACTIVITY_ID_EXTRA, 7);
		assertTrue(Robolectric.buildActivity(GenericActivity.class, intent).create().get().isFinishing());
	}
}
