/*
 * Builds a random id by writing a random UUID in base 62 and keeping only 19 digits.
 */
package com.calmeto.mqttsdk.utils;

import java.util.UUID;

/** A random 19-character id (a 128-bit UUID in base 62, cut to 19 digits). */
public class UUID19 {

	private static final char[] DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

	public static String uuid() {
		UUID u = UUID.randomUUID();
		// Signum 1 makes the 16 UUID bytes one unsigned 128-bit number, so the remainders are
		// never negative.
		java.math.BigInteger n = new java.math.BigInteger(1, java.nio.ByteBuffer.allocate(16)
				.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array());
		StringBuilder sb = new StringBuilder();
		java.math.BigInteger base = java.math.BigInteger.valueOf(DIGITS.length);
		// Digits come out least significant first, and only 19 are taken, so the high part of the
		// number is dropped. Zero remainders still add '0', so the length is always 19.
		while (sb.length() < 19) {
			java.math.BigInteger[] qr = n.divideAndRemainder(base);
			sb.append(DIGITS[qr[1].intValue()]);
			n = qr[0];
		}
		return sb.toString();
	}
}
