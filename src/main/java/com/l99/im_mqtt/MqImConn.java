/*
 * Starts and stops the MQTT chat session. Login prepares the self user and signs in to the agent,
 * then sets up record directories and the event listener. Logout clears the store, removes the
 * listener and signs out.
 */
package com.l99.im_mqtt;

import android.content.Context;

import com.l99.DoveboxApp;
import com.l99.im_mqtt.chatting.MqEventDispatch;
import com.l99.im_mqtt.utils.PathUtil;
import com.calmeto.mqttsdk.core.MQTTAgent;

public class MqImConn {

    public static void loginIm(Context context) {
        MqImUserStore.getInstance().whenLogin();
        // Without a current app user and a self user, the agent sign-in is skipped, but
        // directories and the listener are still set up.
        if (null != DoveboxApp.getInstance().getCurrentUser() && null != MqImUserStore.getInstance().getSelfUser()) {
            MQTTAgent.getInstance().loginWithAuthor(context,
                    MqImUserStore.getInstance().getSelfUser().userName,
                    MqImUserStore.getInstance().getSelfUser().password);
        }
        PathUtil.getInstance().initDirs("im_demo", "record", context);
        MqEventDispatch.getInstance().registerListener();
    }

    public static void logout(Context context) {
        MqImUserStore.getInstance().whenLogout();
        MqEventDispatch.getInstance().unRegisterListener();
        MQTTAgent.getInstance().logout(context);
    }

}
