/*
 * Checks the reflection helpers against this test's own private members, plus the printed forms of
 * a list and an archive header.
 */
package com.brividex.api.pay.util;

import static org.junit.Assert.assertEquals;

import com.mb.mp.api.util.FormattedList;

import org.junit.Test;

public class ReflectionUtilsTest {
	private int base = 40;

	private int plus(int n) {
		return base + n;
	}

	@Test
	public void invokesDeclaredPrivateMethodsAndFallsBackForMissingFields() throws Exception {
		// plus is private, so success shows that the helper reaches declared non-public methods;
		// 40 + 2 gives 42.
		assertEquals(42, ReflectionUtils.invokeInstanceMethod(this, "plus", new Class[] { int.class }, new Object[] { 2 }));
		assertEquals(40, ReflectionUtils.getFieldValue(this, "base", -1));
		// A missing field yields the fallback -1 instead of throwing.
		assertEquals(-1, ReflectionUtils.getFieldValue(this, "missing", -1));
	}

	@Test
	public void listsPrintTheirElementsAndObjectsTheirFields() {
		FormattedList<String> list = new FormattedList<String>();
		list.add("a");
		list.add("b");
		assertEquals("[a,b,]", list.toString());
		// A new header prints its defaults: magic 0 and both sizes -1.
		assertEquals("{magic(0),bodySize(-1),metaSize(-1),}", new ArchiveIo.BaseHeader().toString());
	}
}
