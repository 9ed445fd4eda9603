package com.calmeto.mqttsdk.core;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttPublish;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

/**
 * Stock Paho MqttClient plus the two things the service needs from it: a publish that puts the
 * caller's message id (the chat message's temp id) on the wire, so that the PUBACK carries it back
 * to deliveryComplete, and arrived messages handed over as wire messages (WireCallback).
 */
public class MQTTClient extends MqttClient {

	/** MqttCallback that also takes each arrived message as the wire message. */
	public interface WireCallback extends MqttCallback {
		void messageArrived(String topic, MqttWireMessage message) throws Exception;
	}

	public MQTTClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
		super(serverURI, clientId, persistence);
		aClient = new IdAsyncClient(serverURI, clientId, persistence);
	}

	/** A msgId of 0 or less lets Paho pick the id. Waits for completion like MqttClient.publish. */
	public void publish(String topic, byte[] payload, int qos, boolean retained, int msgId) throws MqttException {
		MqttMessage message = new MqttMessage(payload);
		message.setQos(qos);
		message.setRetained(retained);
		IMqttDeliveryToken token = msgId > 0
				? ((IdAsyncClient) aClient).publish(topic, message, msgId)
				: aClient.publish(topic, message, null, null);
		token.waitForCompletion(getTimeToWait());
	}

	@Override
	public void setCallback(final MqttCallback callback) {
		if (!(callback instanceof WireCallback)) {
			super.setCallback(callback);
			return;
		}
		super.setCallback(new MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				callback.connectionLost(cause);
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) throws Exception {
				MqttPublish publish = new MqttPublish(topic, message);
				publish.setMessageId(message.getId());
				((WireCallback) callback).messageArrived(topic, publish);
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				callback.deliveryComplete(token);
			}
		});
	}

	private static class IdAsyncClient extends MqttAsyncClient {
		IdAsyncClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
			super(serverURI, clientId, persistence);
		}

		IMqttDeliveryToken publish(String topic, MqttMessage message, int msgId) throws MqttException {
			MqttDeliveryToken token = new MqttDeliveryToken(getClientId());
			token.internalTok.setMessage(message);
			token.internalTok.setTopics(new String[] { topic });
			MqttPublish publish = new MqttPublish(topic, message);
			publish.setMessageId(msgId);
			comms.sendNoWait(publish, token);
			return token;
		}
	}
}
