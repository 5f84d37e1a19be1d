/*
 * An ArrayList whose string form is whatever PayUtil.dumpObject produces for the whole list.
 */
package com.mb.mp.api.util;

import com.brividex.api.pay.util.PayUtil;

import java.util.ArrayList;

public class FormattedList<T> extends ArrayList<T>{
	private static final long serialVersionUID = 1L;

	@Override
	public String toString(){ return PayUtil.dumpObject(this); }
}
