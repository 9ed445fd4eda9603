/*
 * Turns MQTT client events (connection state, arrived messages, message and command delivery
 * progress) into MQTTEventPoster tasks queued on the TaskManager singleton. Events reach the queue
 * in two ways: static callbacks called directly, or broadcasts carrying the ACTION_* strings,
 * which onReceive unpacks from intent extras. In both paths the topic travels as text and is
 * parsed to an int, falling back to MQTTConfig.TOPIC_INVALID. registerMessageArrivedReceiver
 * attaches an instance at runtime for the broadcast path.
 */
package com.calmeto.mqttsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.protobuf.GeneratedMessageV3;
import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.core.MQTTConfig;
import com.calmeto.mqttsdk.core.MQTTDeliveryToken;
import com.calmeto.mqttsdk.core.MQTTEventPoster;
import com.calmeto.mqttsdk.poster.TaskManager;
import com.calmeto.mqttsdk.utils.LogUtil;
import com.calmeto.mqttsdk.utils.Null;
import com.calmeto.mqttsdk.utils.StringUtils;

import java.io.Serializable;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

public class MessageArrivedReceiver extends BroadcastReceiver {

	/**
	 * These strings serve both as broadcast actions matched by onReceive and as the event names
	 * handed to MQTTEventPoster by the static callbacks.
	 */
	public static String ACTION_MESSAGE_SENDING = "com.calmeto.mqttsdk.msg_delivery";
	public static String ACTION_MESSAGE_DELIVERY_COMPLETE = "com.calmeto.mqttsdk.msg_delivery_complete";
	public static String ACTION_MESSAGE_DELIVERY_FAIL = "com.calmeto.mqttsdk.msg_delivery_fail";
	public static String ACTION_MESSAGE_ARRIVED = "com.calmeto.mqttsdk.msg_arrived";

	public static String ACTION_COMMAND_DELIVERY_START = "com.calmeto.mqttsdk.c_start";
	public static String ACTION_COMMAND_DELIVERY_SUCCESS = "com.calmeto.mqttsdk.c_success";
	public static String ACTION_COMMAND_DELIVERY_FAIL = "com.calmeto.mqttsdk.c_fail";

	public static String ACTION_CONNECT_START = "com.calmeto.mqttsdk.connect_sart";
	public static String ACTION_CONNECT_SUCCESS = "com.calmeto.mqttsdk.connect_success";
	public static String ACTION_CONNECT_FAIL = "com.calmeto.mqttsdk.connect_fail";
	public static String ACTION_CONNECTION_LOS = "com.calmeto.mqttsdk.connection_los";
	public static String ACTION_CONNECTION_REPEAT = "com.calmeto.mqttsdk.connection_repeat";

	/**
	 * onReceive reads the topic as a decimal string, the token and message as Serializable extras,
	 * and the message id as a long.
	 */
	public static String EXTRA_TOPIC = "extra_topic";
	public static String EXTRA_MSG_DELIVERY_TOKEN = "extra_delivery_token";
	public static String EXTRA_MSG = "extra_msg";
	public static String EXTRA_MSG_ID = "extra_msg_id";
	public static String EXTRA_COMMAND = "extra_command";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Null.isNull(intent)) {
			return;
		}

		String action = intent.getAction();
		LogUtil.d(String.format("onReceive action:%s", action));
		// The topic stays TOPIC_INVALID unless a non-empty, numeric string extra is present; e.g.
		// "12" gives 12, while "abc" is logged and ignored.
		int topic = MQTTConfig.TOPIC_INVALID;
		String intentEx = String.valueOf(topic);
		try {
			intentEx = intent.getStringExtra(EXTRA_TOPIC);
		}catch (Throwable e){
			LogUtil.d("may be a command delivery");
		}
		if(!StringUtils.isEmpty(intentEx)) {
			try {
				topic = Integer.parseInt(intentEx);
			} catch (Exception e) {
				LogUtil.e("topic parse error:" + intentEx);
			}
		}
		MQTTDeliveryToken token = (MQTTDeliveryToken) intent.getSerializableExtra(EXTRA_MSG_DELIVERY_TOKEN);
		if (!StringUtils.isEmpty(action)) {
			// A broadcast with neither a parsable topic nor a delivery token is dropped, so a
			// broadcast without those extras never reaches the queue.
			if ((MQTTConfig.TOPIC_INVALID == topic) && Null.isNull(token)) {
				return;
			}

			// A missing id defaults to 0 here, whereas the static callbacks pass -1 when they have
			// no id.
			long msgId = intent.getLongExtra(EXTRA_MSG_ID, 0);
			Serializable s = intent.getSerializableExtra(EXTRA_MSG);

			TaskManager.getInstance().add(new MQTTEventPoster(action, topic, s, msgId, token));
		}
	}

	/**
	 * 接收到消息
	 * 
	 * @param context
	 * @param topic
	 * @param message
	 */
	public static void onMessageArrived(Context context, String topic, MqttMessage message) {
		// Topics that are not plain integers, such as "chat/1", silently become TOPIC_INVALID; the
		// event carries no id (-1) and no token.
		int top = MQTTConfig.TOPIC_INVALID;
		try {
			top = Integer.parseInt(topic);
		} catch (Exception e) {
		}
		TaskManager.getInstance().add(new MQTTEventPoster(ACTION_MESSAGE_ARRIVED, top, message, -1, null));
	}

	public static void onMessageArrived(Context context, String topic, MqttWireMessage message) {
		int top = MQTTConfig.TOPIC_INVALID;
		try {
			top = Integer.parseInt(topic);
		} catch (Exception e) {
		}
		TaskManager.getInstance().add(new MQTTEventPoster(ACTION_MESSAGE_ARRIVED, top, message, -1, null));
	}

	/**
	 * 开始投递消息
	 * 
	 * @param context
	 * @param topic
	 * @param message
	 */
	public static void onMessageDeliverying(Context context, int topic, GeneratedMessageV3 message) {
		// The message must be a MessageInfoMsg or the cast throws ClassCastException; its temp id
		// fills the id slot, the same slot delivery-complete fills from token.getMsgTempId().
		TaskManager.getInstance().add(new MQTTEventPoster(ACTION_MESSAGE_SENDING, topic, message,
				((MessageProto.MessageInfoMsg) message).getTempId(), null));
	}

	/**
	 * 消息投递成功
	 * 
	 * @param context
	 * @param token
	 */
	public static void onMessageDeliveryComplete(Context context, MQTTDeliveryToken token) {
		// The token must be non-null: a failed topic parse is swallowed, but getMsgTempId() is
		// called outside the try.
		int topic = MQTTConfig.TOPIC_INVALID;
		try {
			topic = Integer.parseInt(token.getTopic());
		} catch (Exception e) {
		}
		TaskManager.getInstance().add(
				new MQTTEventPoster(ACTION_MESSAGE_DELIVERY_COMPLETE, topic, null, token.getMsgTempId(), token));
	}

	/**
	 * 消息投递失败
	 * 
	 * @param context
	 * @param topic
	 * @param message
	 */
	public static void onMessageDeliveryFail(Context context, int topic, GeneratedMessageV3 message) {
		TaskManager.getInstance().add(new MQTTEventPoster(ACTION_MESSAGE_DELIVERY_FAIL, topic, message,
				((MessageProto.MessageInfoMsg) message).getTempId(), null));
	}

	/** 开始发布命令 */
	public static void onCommandDeliverying(Context context, int command) {
		// The command number travels in the topic slot, so listeners read it from there for start
		// and fail events.
		TaskManager.getInstance().add(new MQTTEventPoster(ACTION_COMMAND_DELIVERY_START, command, null, -1, null));
	}

	/** 发布命令成功 */
	public static void onCommandDeliveryComplete(Context context, MQTTDeliveryToken token) {
		TaskManager.getInstance().add(new MQTTEventPoster(ACTION_COMMAND_DELIVERY_SUCCESS, -1, null, -1, token));
	}

	/** 发布命令失败 */
	public static void onCommandDeliveryFail(Context context, int command) {
		TaskManager.getInstance().add(new MQTTEventPoster(ACTION_COMMAND_DELIVERY_FAIL, command, null, -1, null));
	}

	/** 连接成功 */
	public static void onConnectSuccess(Context context) {
		TaskManager.getInstance().add(new MQTTEventPoster(ACTION_CONNECT_SUCCESS, -1, null, -1, null));
	}

	public static void onConnectFail(Context context) {
		TaskManager.getInstance().add(new MQTTEventPoster(ACTION_CONNECT_FAIL, -1, null, -1, null));
	}

	public static void onConnect(Context context) {
		TaskManager.getInstance().add(new MQTTEventPoster(ACTION_CONNECT_START, -1, null, -1, null));
	}

	/**
	 * The cause is not forwarded; listeners only learn that the connection dropped.
	 */
	public static void onConnectionLos(Context context, Throwable cause) {
		TaskManager.getInstance().add(new MQTTEventPoster(ACTION_CONNECTION_LOS, -1, null, -1, null));
	}

	public static void onConnetctRepeat() {
		TaskManager.getInstance().add(new MQTTEventPoster(ACTION_CONNECTION_REPEAT, -1, null, -1, null));
	}

	public static void registerMessageArrivedReceiver(Context context, MessageArrivedReceiver mReceiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MESSAGE_SENDING);
		filter.addAction(ACTION_MESSAGE_ARRIVED);
		filter.addAction(ACTION_MESSAGE_DELIVERY_COMPLETE);
		filter.addAction(ACTION_MESSAGE_DELIVERY_FAIL);
		filter.addAction(ACTION_COMMAND_DELIVERY_START);
		filter.addAction(ACTION_COMMAND_DELIVERY_SUCCESS);
		filter.addAction(ACTION_COMMAND_DELIVERY_FAIL);
		filter.addAction(ACTION_CONNECT_START);
		filter.addAction(ACTION_CONNECT_FAIL);
		filter.addAction(ACTION_CONNECT_SUCCESS);
		filter.addAction(ACTION_CONNECTION_LOS);
		// A new receiver is created when the caller passes null.
		MessageArrivedReceiver receiver = Null.isNull(mReceiver) ? new MessageArrivedReceiver() : mReceiver;
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so other apps cannot
		// send it these actions; older releases use the two-argument form, which lacks that flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
}
