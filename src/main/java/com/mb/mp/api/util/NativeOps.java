/*
 * Groups static native methods under one class; their bodies are implemented outside Java, so a
 * native library providing them must be linked before any is called.
 */
package com.mb.mp.api.util;

import com.brividex.api.pay.util.UnObfuscatable;

public class NativeOps implements UnObfuscatable{
	public native static void c(Object out, Object in, Object offsetIndex);
	
	public native static boolean i(Object out);
	
	public native static Object k(Object[] items);
	
	public native static boolean j(Object first, Object second);
	
	public native static int a(Object first, Object second);
	
	public native static int b(Object first, Object second);
	
	/**
	 * Hexadecimal for ten.
	 */
	public final static int LIMIT = 0xa;
}
