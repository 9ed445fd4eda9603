/*
 * Holds process-wide MQTT settings as mutable statics with defaults, and restoreConfig refills
 * them from stored preferences. Broker, port and device id are loaded only while they are still
 * unset, so a value already set in memory wins over the stored one. Ping interval, timeout and
 * retry count replace their defaults only when the stored value is non-zero. The device id is
 * generated once and persisted so it stays the same across launches.
 */
package com.calmeto.mqttsdk.core;

import android.content.Context;

import com.calmeto.mqttsdk.utils.PreferencesUtils;
import com.calmeto.mqttsdk.utils.UUID19;

public class MQTTConfig {

	public static String MQTT_BROKER;

	public static int MQTT_PORT;

	public static int[] MQTT_PORT_ARRAY;

	public static String DEVICE_ID;

	public static final String DEVICE_ID_FORMAT = "a_%s";

	public static String APPENDIX;

	public static boolean IS_OFFLINE;

	public static boolean DEBUG = true;

	public static final int TOPIC_INVALID = -1;

	/**
	 * Sentinel user name for anonymous logins, used by ConnectionDelegate both for connecting and
	 * for initialising the database.
	 */
	public static final int ANONYMOUS_USER_NAME = -8888;

	public static String REGISTER_ANONYMOUS_IDENTITY_HOST;

	public static final String REGISTER_ANONYMOUS_URL_FRAGMENT = "/authentication?clientId=";

	public static final String MQTT_URL_FORMAT = "tcp://%s:%d";

	public static final String MQTT_THREAD_NAME = "MqttService" + "[" + "MqttService" + "]";

	// 连接超时
	public static long CONNECT_TIME_OUT = 20 * 1000;

	public static int CONNECT_RETRY_TIMES = 3;

	public static final int MQTT_QOS_0 = 0;

	public static final int MQTT_QOS_1 = 1;

	public static final int MQTT_QOS_2 = 2;

	public static final String MQTT_KEEP_ALIVE_TOPIC_FORAMT = "/users/%s/keepalive";

	/**
	 * A single zero byte is used as the keepalive payload.
	 */
	public static final byte[] MQTT_KEEP_ALIVE_MESSAGE = { 0 };

	public static final int MQTT_KEEP_ALIVE_QOS = MQTT_QOS_0;

	public static final boolean MQTT_CLEAN_SESSION = false;
	public static int MQTT_KEEP_ALIVE = 60;
	public static final String ACTION_START = "MqttService.START";
	public static final String ACTION_STOP = "MqttService.STOP";
	public static final String ACTION_KEEPALIVE = "MqttService.KEEPALIVE";
	public static final String ACTION_RECONNECT = "MqttService.RECONNECT";
	public static final String DEBUG_TAG = "MqttService";

	/**
	 * Reads the broker only when the field is null, so a broker assigned earlier is kept. The
	 * field stays null if nothing is stored.
	 */
	private static void getMqttBroker(Context context) {
		if (MQTT_BROKER == null) {
			MQTT_BROKER = PreferencesUtils.getDefaultInstance(context).getString("key_mqtt_broker", null);
		}
	}

	private static void getMqttPort(Context context) {
		// Zero is treated as unset, both in the field and as the stored fallback.
		if (MQTT_PORT == 0) {
			MQTT_PORT = PreferencesUtils.getDefaultInstance(context).getInt("key_mqtt_port", 0);
		}
	}

	private static void getDeviceId(Context context) {
		if (DEVICE_ID == null) {
			String deviceId = PreferencesUtils.getDefaultInstance(context).getString("key_mqtt_device_id", null);
			// No stored id yet, so a new one is generated and written back, and later launches
			// reuse it.
			if (deviceId == null) {
				deviceId = UUID19.uuid();
				PreferencesUtils.getDefaultInstance(context).setString("key_mqtt_device_id", deviceId);
			}
			DEVICE_ID = deviceId;
		}
	}

	private static void getPingInterval(Context context) {
		// A stored 0, or a missing key, keeps the current value (60 seconds by default).
		int pingInterval = PreferencesUtils.getDefaultInstance(context).getInt("key_mqtt_keep_alive", 0);
		if (pingInterval != 0) {
			MQTT_KEEP_ALIVE = pingInterval;
		}
	}

	private static void getConnTimeout(Context context) {
		long timeout = PreferencesUtils.getDefaultInstance(context).getLong("key_mqtt_time_out", 0L);
		if (timeout != 0) {
			CONNECT_TIME_OUT = timeout;
		}
	}

	private static void getReconnTimes(Context context) {
		int times = PreferencesUtils.getDefaultInstance(context).getInt("key_mqtt_connect_retry_times", 0);
		if (times != 0) {
			CONNECT_RETRY_TIMES = times;
		}
	}

	private static void getAppendix(Context context) {
		// The default is an empty string, so a missing key sets APPENDIX to empty rather than
		// leaving it null.
		String appendix = PreferencesUtils.getDefaultInstance(context).getString("key_mqtt_appendix", "");
		if (appendix != null) {
			APPENDIX = appendix;
		}
	}

	private static void getAnonymousIdentityHost(Context context) {
		String anonymousHost = PreferencesUtils.getDefaultInstance(context).getString("key_register_anonymous_host", null);
		if (anonymousHost != null) {
			REGISTER_ANONYMOUS_IDENTITY_HOST = anonymousHost;
		}
	}

	/**
	 * Call this with a valid context before reading the fields. Each step is independent, and
	 * repeated calls do not overwrite broker, port or device id once they are set.
	 */
	public static void restoreConfig(Context context) {
		getMqttBroker(context);
		getMqttPort(context);
		getDeviceId(context);
		getPingInterval(context);
		getConnTimeout(context);
		getReconnTimes(context);
		getAppendix(context);
		getAnonymousIdentityHost(context);
	}
}
