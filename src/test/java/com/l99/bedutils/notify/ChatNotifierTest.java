/*
 * Builds a private chat message from a registered peer and hands it to ChatNotifier. The test then
 * plays the user's part: it fires the posted notification's content intent and opens the chat
 * screen with the intent that results.
 */
package com.l99.bedutils.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calmeto.mqttsdk.dao.ChatMsg;
import com.l99.api.nyx.data.NYXUser;
import com.l99.im_mqtt.ImTestBase;
import com.l99.im_mqtt.chatting.MqChattingActivity;
import com.l99.im_mqtt.entity.ChatMsgExt;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A private chat message shows a notification; tapping it opens the chat with the sender. */
public class ChatNotifierTest extends ImTestBase {

    @Test
    public void tappingTheNotificationOpensTheChat() throws Exception {
        // The peer is registered before the sign-in, so the signed-in user and the sender are
        // different accounts.
        NYXUser peer = register();
        com.l99.im_mqtt.MqImConn.logout(app); // whoever an earlier test left signed in leaves IM first
        signIn(register());
        ChatMsg msg = new ChatMsg();
        msg.setMainType(1);
        msg.setSenderId(peer.account_id);
        msg.setBody("{\"msg\":\"hello\"}");
        msg.setSendMsgState("success");
        // The sender info carries the peer's uid and longno, which is where the notification's
        // target user is expected to come from.
        msg.setSenderInfo("{\"uid\":" + peer.account_id + ",\"longno\":" + peer.long_no + ",\"name\":\"Ann\"}");
        ChatNotifier.notifyChatMessage(new ChatMsgExt(msg));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification recorded on the manager's shadow is the one tapped.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        n.contentIntent.send();
        // The content intent's start is recorded on the application's shadow, not on an activity.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(peer.account_id, ((NYXUser) open.getSerializableExtra("user")).account_id);
        MqChattingActivity chat = Robolectric.buildActivity(MqChattingActivity.class, open).setup().get();
        // The chat screen must accept this intent and stay open after setup.
        assertFalse(chat.isFinishing());
    }
}
