/*
 * Wraps one NetworkState, which names whether and how the device is connected.
 */
package com.l99.prefs;

public class NetworkStateHolder {
	private NetworkState state;
	
	public NetworkState getState() {
		return state;
	}

	public static enum NetworkState {
		NET_NOT_CONNECT, NET_CONNECT_WIFI, NET_CONNECT_MOBILE, NET_CONNECT_WAP, NET_CONNECT_UNKNOW
	}
}
