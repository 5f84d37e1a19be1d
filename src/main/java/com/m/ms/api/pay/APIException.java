/*
 * Checked exception that keeps a numeric code and a message separately and also formats both into
 * its message text.
 */
package com.m.ms.api.pay;

import com.brividex.api.pay.util.UnObfuscatable;

public class APIException extends Exception implements UnObfuscatable {
	private int		_code;
	private String	_msg;

	public APIException(int code, String msg) {
		super(String.format("code(%s), msg(%s)", code, msg));
		_code = code;
		_msg = msg;
	}

	public int get_code() {
		return _code;
	}

	public String get_msg() {
		return _msg;
	}
}
