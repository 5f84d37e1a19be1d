/*
 * ArrayList whose string form comes from PayUtil.dumpObject instead of the default listing.
 */
package com.brividex.api.pay.util;

import java.util.ArrayList;

public class PrintableList <T> extends ArrayList<T> {
	
	
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return PayUtil.dumpObject(this);
	}
}
