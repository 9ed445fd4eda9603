package com.calmeto.mqttsdk.utils;

public class StringUtils {

	/** True for null, "" and blank strings. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
