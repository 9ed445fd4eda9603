package com.l99.bedutils.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calmeto.mqttsdk.dao.ChatMsg;
import com.l99.DoveboxApp;
import com.l99.im_mqtt.chatting.MqChattingActivity;
import com.l99.im_mqtt.entity.ChatMsgExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A private chat message shows a notification that opens that chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatNotifierTest {

    @Test
    public void privateMessageNotificationOpensTheChat() {
        ChatMsg msg = new ChatMsg();
        msg.setMainType(1);
        msg.setSenderId(42);
        msg.setBody("{\"msg\":\"hello\"}");
        msg.setSendMsgState("success");
        msg.setSenderInfo("{\"uid\":42,\"longno\":4200,\"name\":\"Ann\"}");
        ChatNotifier.notifyChatMessage(new ChatMsgExt(msg));

        NotificationManager nm = (NotificationManager) DoveboxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertNotNull(n.contentIntent);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MqChattingActivity.class.getName(), open.getComponent().getClassName());
    }
}
