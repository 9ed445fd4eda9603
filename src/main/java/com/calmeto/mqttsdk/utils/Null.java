/*
 * Static null checks; isEmpty counts a null collection as empty.
 */
package com.calmeto.mqttsdk.utils;

import java.util.Collection;

/** Null and emptiness checks. */
public class Null {

	public static boolean isNull(Object o) {
		return o == null;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
}
