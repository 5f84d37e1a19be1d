package com.m.ms.api.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.alibaba.fastjson.JSON;
import com.brividex.api.pay.util.ArchiveIo;
import com.brividex.api.pay.util.Logger;
import com.brividex.api.pay.util.PrintableList;
import com.brividex.api.pay.util.ReflectionUtils;
import com.m.ms.api.pay.GPayAPI.CheckSubscriptionCallback;
import com.m.ms.api.pay.GPayAPI.GPayCallback;
import com.m.ms.api.pay.GPayAPI.GPayCallbackEx;
import com.m.ms.api.pay.GPayAPI.GetPayItemCallback;
import com.m.ms.api.pay.GPayAPI.ListPayItemsCallback;
import com.m.ms.api.pay.app.ConfirmScreen;
import com.m.ms.api.pay.app.GenericActivity;
import com.m.ms.api.pay.app.Receiver;
import com.m.ms.api.pay.app.WelcomeScreen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The pay SDK: loads the pay items, pays an item by SMS through the confirm screen, and keeps
 * what was paid.
 */
public class PaySdk {
	private static final String ITEMS_ASSET = "pay_items.json";
	private static final String PAID_PREFS = "pay_sdk_paid";
	private static final String ACTION_SMS_SENT = "com.m.ms.api.pay.SMS_SENT";
	private static final long SMS_TIMEOUT_MS = 60000;

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static PaySdk instance = new PaySdk();

	private Context context;
	private boolean inited = false;
	private boolean loading = false;
	private boolean used = false;
	private PrintableList<PayItem> items = new PrintableList<PayItem>();

	private PayItem pendingItem;
	private GPayCallback pendingCallback;
	/**
	 * Uses the main looper, so the init result, the timeout and every state change it posts run on
	 * the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Fails the pending payment when no sent report arrives within SMS_TIMEOUT_MS, which is 60000
	 * ms (60 s).
	 */
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			finishPayment(GPayAPI.ERROR_PAY_TIMEOUT, "no sent report");
		}
	};

	public static PaySdk getInstance() {
		return instance;
	}

	public boolean isInited() {
		return inited;
	}

	/**
	 * Called by WelcomeActivity: payments are only taken from an app entered through it.
	 */
	public void markUsed() {
		used = true;
	}

	/**
	 * Loads the items on a background thread; the state changes and the callback run on the main
	 * thread. The game id changes nothing.
	 */
	public void init(Context context, String gameId, final GPayCallback callback) {
		// The application context is kept instead of the caller's, and it is set even when already
		// inited because the assets and prefs are read from it.
		this.context = context.getApplicationContext();
		if (inited) {
			answer(callback, GPayAPI.SUCCESS, "inited");
			return;
		}
		// A second call made while loading answers ERROR_INIT_BUSY at once. The first call still
		// gets its own answer when loading ends.
		if (loading) {
			answer(callback, GPayAPI.ERROR_INIT_BUSY, "loading");
			return;
		}
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reading the asset and parsing the JSON happen off the main thread. Only the
				// finished list is handed over.
				final PrintableList<PayItem> loaded = loadItems();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// items and inited change only here, on the main thread.
						loading = false;
						if (loaded == null) {
							answer(callback, GPayAPI.ERROR_INIT_LOAD, ITEMS_ASSET + " not loaded");
						} else {
							items = loaded;
							inited = true;
							answer(callback, GPayAPI.SUCCESS, "inited");
						}
					}
				});
			}
		}).start();
	}

	private PrintableList<PayItem> loadItems() {
		try {
			InputStream in = context.getAssets().open(ITEMS_ASSET);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int length = ArchiveIo.copyStream(in, out);
			in.close();
			// A negative count from copyStream is treated as a failed read and fails init.
			if (length < 0) {
				return null;
			}
			PrintableList<PayItem> loaded = new PrintableList<PayItem>();
			for (PayItem item : JSON.parseArray(out.toString("UTF-8"), PayItem.class)) {
				// Items that fail verify() are dropped without failing init. If none pass, init
				// still succeeds with zero items.
				if (item.verify()) {
					loaded.add(item);
				}
			}
			return loaded;
		} catch (Throwable e) {
			Logger.logError(e);
			return null;
		}
	}

	public void listPayItems(ListPayItemsCallback callback) {
		// Hands out the SDK's own list object.
		callback.onResult(items);
	}

	public void getPayItem(String itemId, GetPayItemCallback callback) {
		callback.onResult(findItem(itemId));
	}

	private PayItem findItem(String itemId) {
		for (PayItem item : items) {
			// The first item with a matching id wins. A null itemId matches nothing, so the result
			// is null.
			if (item.getId().equals(itemId)) {
				return item;
			}
		}
		return null;
	}

	private SharedPreferences paidPrefs() {
		return context.getSharedPreferences(PAID_PREFS, Context.MODE_PRIVATE);
	}

	public void checkSubscription(String subscriptionId, CheckSubscriptionCallback callback) {
		if (!inited) {
			callback.onError(GPayAPI.ERROR_PAY_INIT_NOT_READY, "not inited");
		} else if (findItem(subscriptionId) == null) {
			callback.onError(GPayAPI.ERROR_PAY_NO_AVAILABLE_ITEMS, "no item " + subscriptionId);
		} else {
			// 1 once a payment of this id has had an OK sent report, otherwise 0. The flag lives
			// in prefs, so it survives restarts.
			callback.onSubscriptionStatus(paidPrefs().getBoolean(subscriptionId, false) ? 1 : 0);
		}
	}

	/**
	 * Opens the confirm screen for the item; its OK sends the item's code by SMS, and the sent
	 * report answers the callback.
	 */
	public void pay(Activity activity, String itemId, GPayCallback callback) {
		PayItem item = findItem(itemId);
		// The gates are checked in this order: init, then entrance, then item. Only the first gate
		// that fails answers.
		if (!inited) {
			answer(callback, GPayAPI.ERROR_PAY_INIT_NOT_READY, "not inited");
		} else if (!used) {
			answer(callback, GPayAPI.ERROR_PAY_WRONG_ENTRANCE, "not entered through WelcomeActivity");
		} else if (item == null) {
			answer(callback, GPayAPI.ERROR_PAY_NO_AVAILABLE_ITEMS, "no item " + itemId);
		} else {
			// Replaces any earlier pending item and callback.
			pendingItem = item;
			pendingCallback = callback;
			// Activity id 2 makes createProxy build the confirm screen for this pending item.
			activity.startActivity(new Intent(activity, GenericActivity.class)
					.putExtra(GenericActivity.ACTIVITY_ID_EXTRA, 2));
		}
	}

	public PayItem getPendingItem() {
		return pendingItem;
	}

	/**
	 * The confirm screen's OK: the item's code goes by SMS to its number.
	 */
	public void confirmPending() {
		// GPayCallbackEx callers are told before the SMS is sent.
		if (pendingCallback instanceof GPayCallbackEx) {
			((GPayCallbackEx) pendingCallback).onPaymentBegan();
		}
		try {
			Intent sent = new Intent(context, Receiver.class).setAction(ACTION_SMS_SENT);
			// Request code 0 with the same action is used every time. Android 12 and later require
			// the mutability flag on a PendingIntent.
			PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, sent,
					PendingIntent.FLAG_IMMUTABLE);
			SmsManager.getDefault().sendTextMessage(pendingItem.get("number"), null,
					pendingItem.get("code"), sentIntent, null);
			// The timeout starts only after the send call returns. A throw goes straight to
			// ERROR_PAY_SMS.
			handler.postDelayed(timeout, SMS_TIMEOUT_MS);
		} catch (Throwable e) {
			Logger.logError(e);
			finishPayment(GPayAPI.ERROR_PAY_SMS, String.valueOf(e));
		}
	}

	/**
	 * The confirm screen's Cancel or Back.
	 */
	public void cancelPending() {
		finishPayment(GPayAPI.ERROR_PAY_PAY_FAIL, "cancelled");
	}

	/**
	 * Receiver hands every broadcast here; only the sent report of the pending payment counts.
	 */
	public void dispatch(Context context, BroadcastReceiver receiver, Intent intent) {
		// Reports that arrive when nothing is pending, for example after a timeout or a cancel,
		// are ignored.
		if (!ACTION_SMS_SENT.equals(intent.getAction()) || pendingItem == null) {
			return;
		}
		if (receiver.getResultCode() == Activity.RESULT_OK) {
			// commit() writes synchronously, so the paid flag is stored before SUCCESS is
			// answered.
			paidPrefs().edit().putBoolean(pendingItem.getId(), true).commit();
			finishPayment(GPayAPI.SUCCESS, "paid");
		} else {
			finishPayment(GPayAPI.ERROR_PAY_SMS, "sms result " + receiver.getResultCode());
		}
	}

	private void finishPayment(int code, String message) {
		// The timeout is removed first so it cannot answer a payment that is already finished. The
		// pending state is cleared before answering so that a callback calling pay again keeps its
		// new payment.
		handler.removeCallbacks(timeout);
		GPayCallback callback = pendingCallback;
		pendingItem = null;
		pendingCallback = null;
		answer(callback, code, message);
	}

	private void answer(GPayCallback callback, int code, String message) {
		// Every result is logged, including results for a null callback.
		Logger.logInfo(String.format("code(%s), msg(%s)", code, message));
		if (callback != null) {
			callback.onResult(code, message);
		}
	}

	/**
	 * The screen an activity id names: 1 the welcome screen, 2 the confirm screen of the pending
	 * payment; null for any other.
	 */
	public Object createProxy(Activity activity, int id) {
		if (id == 1) {
			return new WelcomeScreen(activity);
		} else if (id == 2 && pendingItem != null) {
			return new ConfirmScreen(activity);
		}
		return null;
	}

	/**
	 * Calls the method the proxy's class declares; null, "not handled", where it declares none.
	 */
	public Object invokeMethod(Object proxy, String name, Class<?>[] types, Object[] args) {
		try {
			return ReflectionUtils.invokeInstanceMethod(proxy, name, types, args);
		} catch (NoSuchMethodException e) {
			// A missing method is an expected case and is not logged. Any other failure is logged.
			// Both return null.
			return null;
		} catch (Exception e) {
			Logger.logError(e);
			return null;
		}
	}
}
