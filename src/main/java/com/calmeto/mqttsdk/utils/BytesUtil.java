package com.calmeto.mqttsdk.utils;

import java.util.Arrays;

/** Byte helpers for the MQTT payloads: an 8-byte big-endian user name followed by the protobuf. */
public class BytesUtil {

	public static byte[] subBytes(byte[] src, int from, int to) {
		return Arrays.copyOfRange(src, from, to);
	}

	/** Reads the first len bytes (at most 8) as a big-endian long. */
	public static long toLong(byte[] src, int len) {
		long value = 0;
		for (int i = 0; i < len && i < src.length; i++) {
			value = (value << 8) | (src[i] & 0xff);
		}
		return value;
	}

	public static byte[] toBytes(long value) {
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) value;
			value >>>= 8;
		}
		return b;
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
