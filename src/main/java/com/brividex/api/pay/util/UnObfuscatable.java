/*
 * Empty marker interface: it declares no members, so implementing it adds no behavior.
 */
package com.brividex.api.pay.util;

public interface UnObfuscatable {}
