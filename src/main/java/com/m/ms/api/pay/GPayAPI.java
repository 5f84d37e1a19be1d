/*
 * Declares the payment interface: the result codes, the callback types, and the calls that
 * initialise, look up or list items, check subscriptions and start a payment. Results come back
 * through callbacks rather than return values, so every method returns void and callers must
 * supply the matching callback.
 */
package com.m.ms.api.pay;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public interface GPayAPI {
	/**
	 * Codes are grouped by base. Init failures count down from -1000 and pay failures from -2000,
	 * so ERROR_INIT_LOAD is -1002 and ERROR_PAY_TIMEOUT is -2000 - 8 = -2008.
	 */
	public final static int	SUCCESS											= 0;
	public final static int ERROR											= -1;
	public final static int ERROR_INIT_BASE									= -1000;
	public final static int ERROR_INIT_BUSY									= ERROR_INIT_BASE-1;
	public final static int ERROR_INIT_LOAD									= ERROR_INIT_BASE-2;
	public final static int	ERROR_PAY_BASE									= -2000;
	public final static int	ERROR_PAY_INIT_NOT_READY						= ERROR_PAY_BASE - 1;
	public final static int	ERROR_PAY_NO_AVAILABLE_ITEMS					= ERROR_PAY_BASE - 2;
	public final static int	ERROR_PAY_UPDATE_FAIL_NO_DATA					= ERROR_PAY_BASE - 3;
	public final static int ERROR_PAY_SMS									= ERROR_PAY_BASE - 4;
	public final static int ERROR_PAY_NO_CREDIT								= ERROR_PAY_BASE - 5;
	public final static int ERROR_PAY_PAY_INFO								= ERROR_PAY_BASE - 6;
	public final static int ERROR_PAY_PAY_FAIL								= ERROR_PAY_BASE - 7;
	public final static int ERROR_PAY_TIMEOUT								= ERROR_PAY_BASE - 8;
	public final static int ERROR_PAY_WRONG_ENTRANCE						= ERROR_PAY_BASE - 9;
	
	
	public interface GPayCallback {
		/**
		 * 支付相关回调
		 * 
		 * */
		public void		onResult(int resultCode, String messages);
	}
	
	/**
	 * Adds a notification for the moment a payment starts, for callers that need more than the
	 * final result.
	 */
	public interface GPayCallbackEx extends GPayCallback {
		/**
		 * 支付开始时的回调通知
		 * */
		public void		onPaymentBegan();
	}

	/**
	 * 初始化支付功能
	 * */
	public void init(Context context, GPayCallback callback);
	
	/**
	 * GPay's two-argument init delegates here with a null gameId.
	 */
	public void init(Context context, String gameId, GPayCallback callback);
	
	
	public void getPayItem(String itemId,GetPayItemCallback callback);
	public interface GetPayItemCallback{
		public void onResult(PayItem item);
	}
	
	public interface ListPayItemsCallback {
		public void onResult(List<PayItem> items);
	}
	
	public void listPayItems(ListPayItemsCallback callback);
	
	/**
	 * Status and errors arrive through separate methods, unlike the single onResult of the other
	 * callbacks.
	 */
	public static interface CheckSubscriptionCallback{
		public void onSubscriptionStatus(int status);
		public void onError(int resultCode, String error);
	}
	public void checkSubscription(String subscriptionId,
			CheckSubscriptionCallback callback);
	
	/**
	 * 发起支付
	 * @param paymentItemId 计费点ID
	 * @param callback 支付结果回调
	 * 
	 * */
	public void pay(Activity context, String paymentItemId,GPayCallback callback);
	
	
}
