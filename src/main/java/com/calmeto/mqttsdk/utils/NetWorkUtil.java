/*
 * Keeps one shared instance holding the system ConnectivityManager and reports whether the active
 * network is connected.
 */
package com.calmeto.mqttsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	static NetWorkUtil instance;
	private ConnectivityManager mConnMan;

	/** 构造 */
	private NetWorkUtil() {
	}

	/**
	 * 获得单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static NetWorkUtil getInstance(Context context) {
		// The Context is used only on the first call; later calls return the cached instance and
		// ignore their argument.
		if (Null.isNull(instance)) {
			instance = new NetWorkUtil();
			instance.mConnMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return instance;
	}

	/**
	 * 网络是否可用
	 * 
	 * @return true 可用，否则不可用
	 */
	public boolean isNetworkAvailable() {
		NetworkInfo activiNetwork = mConnMan.getActiveNetworkInfo();
		if (activiNetwork == null) {
			return false;
		}
		return activiNetwork.isConnected();
	}
}
