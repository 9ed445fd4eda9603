package com.calmeto.mqttsdk.httputil;

/** Result of an HttpUtil request. */
public interface HttpRequestListener {

	void onSuccess(String responseStr);

	void onError(int errorCode, Throwable t);
}
