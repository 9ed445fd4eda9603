/*
 * Forwards every non-null broadcast it receives to MQTTService by pointing the same intent at that
 * class, so the service gets the original action and extras.
 */
package com.calmeto.mqttsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmeto.mqttsdk.core.MQTTService;
import com.calmeto.mqttsdk.utils.LogUtil;
import com.calmeto.mqttsdk.utils.Null;

public class TriggerReceiver extends BroadcastReceiver {

	private String tag = "TriggerReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Null.isNull(intent)) {
			return;
		}

		LogUtil.d(intent.getAction());
		intent.setClass(context, MQTTService.class);
		context.startService(intent);
	}
}
