/*
 * Forwards MQTT connection and message events to MessageArrivedReceiver and watches outgoing
 * messages and commands with per-type timeouts. Each send posts a TimeOutRunnable on a Handler and
 * records it in a map, keyed by the message temp id or, for commands, by the topic. A delivery
 * success or a chat-room acknowledgement removes and cancels the matching runnable, and a delivery
 * failure runs it at once. If the runnable fires on its own, it reports failure and marks the
 * message failed in the database. init must run before events arrive, because the receiver calls
 * and the store depend on the context and store fields it sets.
 */
package com.calmeto.mqttsdk.core;

import android.content.Context;
import android.os.Handler;

import com.google.protobuf.InvalidProtocolBufferException;
import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.dao.MQTTDBStore;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.receiver.MessageArrivedReceiver;
import com.calmeto.mqttsdk.utils.MQTTPacketUtil;
import com.calmeto.mqttsdk.utils.Null;
import com.calmeto.mqttsdk.utils.PreferencesUtils;

import java.util.HashMap;

import com.calmeto.mqttsdk.utils.BytesUtil;
import com.calmeto.mqttsdk.utils.LogUtil;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

public class MQTTMessageEventHandler {

	static MQTTMessageEventHandler INSTANCE = new MQTTMessageEventHandler();

	/**
	 * Created with no Looper argument when the singleton is first loaded, so that must happen on a
	 * thread that has a Looper. All timeout runnables then run on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Holds the last message sent per topic string; commands store null.
	 */
	private HashMap<String, MessageProto.MessageInfoMsg> mMQTTMessageStatusHolder = new HashMap<String, MessageProto.MessageInfoMsg>();

	/**
	 * Pending timeouts keyed by message temp id, or by topic for commands. Entries leave the map
	 * on success, acknowledgement, failure or expiry.
	 */
	private HashMap<String, TimeOutRunnable> msgSendStatusTimeOutRunnable = new HashMap<String, TimeOutRunnable>();

	private MQTTDBStore mMQTTDbStore;

	private Context mContext;

	/**
	 * Default delivery timeouts in milliseconds per message type. init and the static setters
	 * replace them. The command timeout cannot be configured here.
	 */
	private static long MSG_DELIVERY_TIME_OUT_TXT = 10 * 1000;

	private static long MSG_DELIVERY_TIME_OUT_IMG = 30 * 1000;

	private static long MSG_DELIVERY_TIME_OUT_AUDIO = 20 * 1000;

	private static long MSG_DELIVERY_TIME_OUT_MEDIA = 40 * 1000;

	private static long MSG_DELIVERY_TIME_OUT_COMMAND = 5 * 1000;

	public static MQTTMessageEventHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.mContext = context;
		mMQTTDbStore = MQTTDbOperation.getInstance().initDefault();
		// A stored value of 0 means not configured, so the matching default is kept.
		long sendTimeOutTxt = PreferencesUtils.getDefaultInstance(mContext).getLong("key_mqtt_txt_send_timeout", 0L);
		long sendTimeOutImg = PreferencesUtils.getDefaultInstance(mContext).getLong("key_mqtt_image_send_timeout", 0L);
		long sendTimeOutAudio = PreferencesUtils.getDefaultInstance(mContext).getLong("key_mqtt_audio_send_timeout", 0L);
		long sendTimeOutMedia = PreferencesUtils.getDefaultInstance(mContext).getLong("key_mqtt_video_send_timeout", 0L);

		if (sendTimeOutTxt != 0) {
			MSG_DELIVERY_TIME_OUT_TXT = sendTimeOutTxt;
		}
		if (sendTimeOutImg != 0) {
			MSG_DELIVERY_TIME_OUT_IMG = sendTimeOutImg;
		}
		if (sendTimeOutAudio != 0) {
			MSG_DELIVERY_TIME_OUT_AUDIO = sendTimeOutAudio;
		}
		if (sendTimeOutMedia != 0) {
			MSG_DELIVERY_TIME_OUT_MEDIA = sendTimeOutMedia;
		}

	}

	private MQTTMessageEventHandler() {

	}

	public void onMQTTMessageArrived(String topic, MqttMessage data) {

		if (!Null.isNull(data)) {
			MessageArrivedReceiver.onMessageArrived(mContext, topic, data);
		}
	}

	public void onMQTTMessageArrived(String topic, MqttWireMessage data) {

		if (!Null.isNull(data)) {
			// Payloads on topic 10008 are treated as chat-room send acknowledgements. A parse
			// error is printed and the message is still forwarded below.
			if (String.valueOf(10008).equals(topic)) {
				try {
					onChatRoomMsgSendSuccess(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			LogUtil.d(String.format("onMQTTMessageArrived:%s, time:%s", topic, System.currentTimeMillis()));
			MessageArrivedReceiver.onMessageArrived(mContext, topic, data);
		}
	}

	public void onMQTTMessageSending(int topic, MessageProto.MessageInfoMsg msg) {
		String topicKey = String.valueOf(topic);
		MessageArrivedReceiver.onMessageDeliverying(mContext, topic, msg);
		mMQTTMessageStatusHolder.put(topicKey, msg);
		// An unknown son type maps to COMMAND. That gives a 5 second timeout and, on expiry, a
		// command failure report even though a message was sent.
		TimeOutRunnable timeOutRunnable = buildTimeOutRunnable(topic, msg, MQTTMessageType.valueOfValue(msg.getSonType()));
		// Keyed by temp id. A second send with the same temp id replaces the earlier entry without
		// cancelling its posted runnable, which is why run checks which runnable the map holds.
		msgSendStatusTimeOutRunnable.put(String.valueOf(msg.getTempId()), timeOutRunnable);
		mHandler.postDelayed(timeOutRunnable, timeOutRunnable.getTimeOut());
	}

	public void onMQTTCommandSending(int topic) {
		String topicKey = String.valueOf(topic);
		MessageArrivedReceiver.onCommandDeliverying(mContext, topic);
		// Commands are keyed by topic, so a second pending command on the same topic replaces the
		// first entry.
		mMQTTMessageStatusHolder.put(topicKey, null);
		TimeOutRunnable timeOutRunnable = buildTimeOutRunnable(topic, null, MQTTMessageType.COMMAND);
		msgSendStatusTimeOutRunnable.put(topicKey, timeOutRunnable);
		mHandler.postDelayed(timeOutRunnable, timeOutRunnable.getTimeOut());
	}

	/**
	 * Matches by the token's topic first (the command key), then by its temp id. A matched command
	 * reports command completion and returns. Any other case, including no match at all, reports
	 * message delivery completion.
	 */
	public void onMQTTMessageDeliverySuccess(MQTTDeliveryToken mQTTDeliveryToken) {
		String topicKey = mQTTDeliveryToken.getTopic();
		TimeOutRunnable timeOutRunnable = msgSendStatusTimeOutRunnable.remove(topicKey);

		if (Null.isNull(timeOutRunnable)) {
			String tempMsgId = String.valueOf(mQTTDeliveryToken.getMsgTempId());
			timeOutRunnable = msgSendStatusTimeOutRunnable.remove(tempMsgId);
		}

		if (!Null.isNull(timeOutRunnable)) {
			mHandler.removeCallbacks(timeOutRunnable);
			if (timeOutRunnable.getMqttMessageType() == MQTTMessageType.COMMAND) {
				MessageArrivedReceiver.onCommandDeliveryComplete(mContext, mQTTDeliveryToken);
				return;
			}
		}

		MessageArrivedReceiver.onMessageDeliveryComplete(mContext, mQTTDeliveryToken);
	}

	public void onChatRoomMsgSendSuccess(MqttWireMessage mqttMessage) throws MqttException, InvalidProtocolBufferException {
		byte[] data = mqttMessage.getPayload();
		// skip the 8-byte header before the protobuf body
		data = BytesUtil.subBytes(data, 8, data.length);
		MessageProto.GeneralMsg msg = MQTTPacketUtil.parseGeneralMsg(data);
		if (!Null.isNull(msg)) {
			// intParam1 is used as the map key, so it must carry the sent message's temp id for
			// the timeout to be cancelled. No completion is reported here.
			TimeOutRunnable timeOutRunnable = msgSendStatusTimeOutRunnable.remove(String.valueOf(msg.getIntParam1()));
			if (!Null.isNull(timeOutRunnable)) {
				mHandler.removeCallbacks(timeOutRunnable);
			}
		}

	}

	/**
	 * Runs the pending runnable immediately, so failure takes the same path as a timeout: database
	 * update plus report. With no pending entry, the failure is only reported and the database is
	 * not updated.
	 */
	public void onMQTTMessageDeliveryFail(int topic, MessageProto.MessageInfoMsg msg) {
		String key = String.valueOf(msg.getTempId());
		TimeOutRunnable timeOutRunnable = msgSendStatusTimeOutRunnable.remove(key);
		if (!Null.isNull(timeOutRunnable)) {
			mHandler.removeCallbacks(timeOutRunnable);
			mHandler.post(timeOutRunnable);
		} else {
			MessageArrivedReceiver.onMessageDeliveryFail(mContext, topic, msg);
		}
	}

	/**
	 * Same as message failure but keyed by topic. The runnable reports the command failure itself.
	 */
	public void onCommandDeliveryFail(int topic) {
		String topicKey = String.valueOf(topic);
		TimeOutRunnable timeOutRunnable = msgSendStatusTimeOutRunnable.remove(topicKey);
		if (!Null.isNull(timeOutRunnable)) {
			mHandler.removeCallbacks(timeOutRunnable);
			mHandler.post(timeOutRunnable);
		} else {
			MessageArrivedReceiver.onCommandDeliveryFail(mContext, topic);
		}
	}

	public void onConnect() {
		MessageArrivedReceiver.onConnect(mContext);
	}

	public void onConnectSuccess() {
		MessageArrivedReceiver.onConnectSuccess(mContext);
	}

	public void onConnectFail() {
		MessageArrivedReceiver.onConnectFail(mContext);
	}

	public void onConnetctRepeat() {
		MessageArrivedReceiver.onConnetctRepeat();
	}

	public void onConnectionLos(Throwable cause) {
		MessageArrivedReceiver.onConnectionLos(mContext, cause);
	}

	/**
	 * One pending delivery deadline. It keeps the message, or null for a command, so on expiry it
	 * can rebuild its map key and report through the matching path.
	 */
	private class TimeOutRunnable implements Runnable {
		MessageProto.MessageInfoMsg mMessageInfoMsg;
		long timeOut;
		MQTTMessageType mqttMessageType;
		int topic;
		int msgTempId;

		TimeOutRunnable(int topic, MessageProto.MessageInfoMsg msg, MQTTMessageType mqttMessageType) {
			this.topic = topic;
			this.mMessageInfoMsg = msg;
			this.mqttMessageType = mqttMessageType;
			if (!Null.isNull(msg)) {
				this.msgTempId = msg.getTempId();
			}
		}

		public long getTimeOut() {
			return timeOut;
		}

		public void setTimeOut(long timeOut) {
			this.timeOut = timeOut;
		}

		public MQTTMessageType getMqttMessageType() {
			return mqttMessageType;
		}

		@Override
		public void run() {
			// Removes the entry only if the map still holds this instance, so a newer runnable
			// registered under the same key stays tracked.
			String key = Null.isNull(mMessageInfoMsg) ? String.valueOf(topic) : String.valueOf(msgTempId);
			if (msgSendStatusTimeOutRunnable.get(key) == this) {
				msgSendStatusTimeOutRunnable.remove(key);
			}
			if (mqttMessageType == MQTTMessageType.COMMAND) {
				MessageArrivedReceiver.onCommandDeliveryFail(mContext, topic);
			} else {
				// Non-command runnables without a message report nothing.
				if (!Null.isNull(mMessageInfoMsg)) {
					mMQTTDbStore.updateSendingMsgFail(mMessageInfoMsg.getTempId());
					MessageArrivedReceiver.onMessageDeliveryFail(mContext, topic, mMessageInfoMsg);
				}
			}
		}
	}

	/**
	 * Picks the timeout by type; for example IMG gets 30000 ms unless it was overridden. GIFT and
	 * the other remaining types fall to the text timeout of 10000 ms.
	 */
	private TimeOutRunnable buildTimeOutRunnable(int topic, MessageProto.MessageInfoMsg msg, MQTTMessageType mqttMessageType) {
		long timeOut = MSG_DELIVERY_TIME_OUT_TXT;

		switch (mqttMessageType) {
		case TXT:
			timeOut = MSG_DELIVERY_TIME_OUT_TXT;
			break;
		case IMG:
			timeOut = MSG_DELIVERY_TIME_OUT_IMG;
			break;
		case AUDIO:
			timeOut = MSG_DELIVERY_TIME_OUT_AUDIO;
			break;
		case MEDIA:
			timeOut = MSG_DELIVERY_TIME_OUT_MEDIA;
			break;
		case COMMAND:
			timeOut = MSG_DELIVERY_TIME_OUT_COMMAND;
			break;
		default:
			timeOut = MSG_DELIVERY_TIME_OUT_TXT;
			break;
		}

		TimeOutRunnable timeOutRunnable = new TimeOutRunnable(topic, msg, mqttMessageType);
		timeOutRunnable.setTimeOut(timeOut);
		return timeOutRunnable;
	}

	/**
	 * A new value applies only to runnables built after the call; runnables already posted keep
	 * their delay.
	 */
	public static void setMsgDeliveryTimeOutTxt(long msgDeliveryTimeOut) {
		MSG_DELIVERY_TIME_OUT_TXT = msgDeliveryTimeOut;
	}

	public static void setMsgDeliveryTimeOutImg(long msgDeliveryTimeOut) {
		MSG_DELIVERY_TIME_OUT_IMG = msgDeliveryTimeOut;
	}

	public static void setMsgDeliveryTimeOutAudio(long msgDeliveryTimeOut) {
		MSG_DELIVERY_TIME_OUT_AUDIO = msgDeliveryTimeOut;
	}

	public static void setMsgDeliveryTimeOutMedia(long msgDeliveryTimeOut) {
		MSG_DELIVERY_TIME_OUT_MEDIA = msgDeliveryTimeOut;
	}
}
