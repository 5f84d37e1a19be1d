package com.brividex.api.pay.util;

/**
 * Checked exception with no cause constructor; wrap details into the message.
 */
public class PayException extends Exception {
	public PayException() {
		super();
	}
	
	public PayException(String msg) {
		super(msg);
	}
}
