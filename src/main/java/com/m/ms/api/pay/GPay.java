/*
 * Lazily created singleton that implements the payment API by forwarding each call, with the same
 * arguments, to the object returned by PayUtil.getPayConfig(). It holds no state of its own beyond
 * the shared instance.
 */
package com.m.ms.api.pay;

import android.app.Activity;
import android.content.Context;

import com.brividex.api.pay.util.PayUtil;

public class GPay implements GPayAPI {
	private static GPay instance;
	private static Object lock = new Object();
	
	public static GPayAPI getAPI(){
		// Locking on a dedicated object means concurrent first calls create only one instance.
		synchronized (lock) {
			if(instance == null){
				instance = new GPay();
			}
			return instance;
		}
	}
	
	@Override
	public void checkSubscription(String subscriptionId,
			CheckSubscriptionCallback callback) {
		PayUtil.getPayConfig().checkSubscription(subscriptionId, callback);
	}

	@Override
	public void getPayItem(String itemId,
			GetPayItemCallback callback) {
		PayUtil.getPayConfig().getPayItem(itemId, callback);
	}

	@Override
	public void init(Context context, GPayCallback callback) {
		// Passes a null gameId, so both init overloads reach the same config call.
		init(context, null, callback);
	}
	
	@Override
	public void init(Context context,String gameId, GPayCallback callback) {
		PayUtil.getPayConfig().init(context, gameId, callback);
	}

	@Override
	public void listPayItems(ListPayItemsCallback callback) {
		PayUtil.getPayConfig().listPayItems(callback);
	}

	@Override
	public void pay(Activity context, String paymentItemId,
			GPayCallback callback) {
		PayUtil.getPayConfig().pay(context, paymentItemId, callback);
	}

}
