/*
 * Maps a key to one of the given ports by its hash, so the same key always picks the same port.
 */
package com.calmeto.mqttsdk.utils;

/**
 * 端口选择，采用hash算法 可传入一个数组，对应的值为该参数的hashCode对数组大小取模得到
 * 
 */
public class PortPicker {
	public static int pickPort(int defaultPort, int[] ports, String keyValue) {
		if (ports == null || ports.length == 0) {
			return defaultPort;
		}
		if (keyValue != null) {
			if ("".equals(keyValue)) {
				return defaultPort;
			}
			// The sign is removed after the modulo. For example, with three ports and a hash of
			// -7, -7 % 3 = -1, abs gives 1, and the result is ports[1].
			int idx = Math.abs(keyValue.hashCode() % ports.length);
			defaultPort = ports[idx];
		}
		return defaultPort;
	}

}
