/*
 * Holds the string keys under which connection settings are stored and looked up: server host and
 * port, reconnect count, per-media send timeouts for text, image, audio and video, the MQTT
 * timeout and the heartbeat interval.
 */
package com.calmeto.mqttsdk.utils;

public class Constants {
	public static class SETTINGS_KEYS {
		/** 端口号 */
		public final static String KEY_PORT = "key_port";

		/** IP域名 */
		public final static String KEY_HOST = "key_host";

		/** 重连次数 */
		public final static String KEY_RECONNECT_TIMES = "key_reconnect_times";

		/** 文字发送 超时时间 */
		public final static String KEY_TXT_SEND_TIMEOUT = "key_txt_send_timeout";

		/** 图片发送 超时时间 */
		public final static String KEY_IMG_SEND_TIMEOUT = "key_img_send_timeout";

		/** 音频发送 超时时间 */
		public final static String KEY_AUDIO_SEND_TIMEOUT = "key_audio_send_timeout";

		/** 视频发送 超时时间 */
		public final static String KEY_MEDIA_SEND_TIMEOUT = "key_media_send_timeout";

		/** MQTT 超时时间 */
		public final static String KEY_MQTT_TIMEOUT = "key_mqtt_timeout";

		/** 心跳间隔 */
		public final static String KEY_PING_INTERVAL = "key_ping_interval";
	}
}
