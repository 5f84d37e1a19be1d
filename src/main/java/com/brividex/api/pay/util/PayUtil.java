package com.brividex.api.pay.util;

import com.m.ms.api.pay.PaySdk;

import java.util.Collection;

public class PayUtil {
	/**
	 * The pay config that GPay, both activities and the receiver delegate to: the SDK's one
	 * instance.
	 */
	public static PaySdk getPayConfig() {
		// Every caller gets this one instance, so the loaded items and the pending payment are
		// shared by all of them.
		return PaySdk.getInstance();
	}

	/**
	 * A collection prints its elements in order, e.g. "[a,b,]"; any other object prints its
	 * declared fields. Never throws.
	 */
	public static String dumpObject(Object obj) {
		try {
			if (obj instanceof Collection) {
				StringBuffer buff = new StringBuffer("[");
				for (Object item : (Collection<?>) obj) {
					// A comma follows every item, so an empty collection prints "[]" and two items
					// print "[a,b,]".
					buff.append(item).append(",");
				}
				return buff.append("]").toString();
			}
			return ReflectionUtils.dumpFields(obj);
		} catch (Throwable e) {
			Logger.logError(e);
			return String.valueOf(e);
		}
	}
}
