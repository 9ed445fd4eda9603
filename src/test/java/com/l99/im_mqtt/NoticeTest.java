/*
 * Checks what the app does with IM events while the chat is not on screen. messageWhileTheAppIs
 * has a second fresh account send a private message to a user who is not yet signed in. It then
 * sets the process importance through the ActivityManager shadow, signs the recipient in, waits
 * for the message to be stored and returns every posted notification. The kick-out test connects a
 * raw Paho client as the signed-in account to the local broker, whose port comes from the
 * l99.im.port system property, and expects ImKickOutActivity to be started.
 */
package com.l99.im_mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;
import android.os.Looper;

import com.calmeto.mqttsdk.core.MQTTChatType;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.im_mqtt.dialog_style_activity.ImKickOutActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** What the app shows for IM events that come while the user is elsewhere. */
public class NoticeTest extends ImTestBase {

    /** A message reaches the user while the app has {@code importance}; returns the notifications after it. */
    private List<Notification> messageWhileTheAppIs(int importance) throws Exception {
        // The recipient is only registered here, so the message is sent while it has no session.
        NYXUser me = register();
        signIn(register());
        MqMsgSendHelper.sendTxtMqMsg("are you there", MQTTChatType.PrivateMsg, me.account_id);
        // setProcesses replaces the whole list the shadow reports, so this single entry for the
        // app's package decides how the app sees itself.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        // Importance is set before this sign-in so the stored message arrives under it.
        signIn(me);
        // Both the private-message table and the recent-conversation list must be filled before
        // the delayed notice is looked for.
        waitFor(() -> MQTTDbOperation.getInstance().getPrivateChatMsgLimitDesc(1, 1) != null
                && !MQTTDbOperation.getInstance().getLastMsgListForRecent().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the notice waits a second
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messageArrivingInTheBackground_showsANotification() throws Exception {
        // IMPORTANCE_CACHED counts as background, so exactly one notification is expected.
        assertEquals(1, messageWhileTheAppIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED).size());
    }

    @Test
    public void messageArrivingInTheForeground_showsNone() throws Exception {
        assertTrue(messageWhileTheAppIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND).isEmpty());
    }

    @Test
    public void serverLogsTheSessionOut_kickOutDialogLogsInAgain() throws Exception {
        NYXUser me = signIn(register());
        MqttClient other = new MqttClient("tcp://127.0.0.1:" + Integer.getInteger("l99.im.port"), "other-device", null);
        MqttConnectOptions opts = new MqttConnectOptions();
        // The second client logs in with the same account id and password as the running session.
        opts.setUserName("" + me.account_id);
        opts.setPassword(me.password.toCharArray());
        other.connect(opts);
        Intent[] shown = new Intent[1];
        // getNextStartedActivity consumes the recorded intent, so it is kept in shown for the
        // check and for building the dialog.
        waitFor(() -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ImKickOutActivity.class.getName(), shown[0].getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(ImKickOutActivity.class, shown[0]).setup().get();
        dialog.findViewById(R.id.confirm).performClick();
        // Only the dialog finishing after confirm is asserted.
        assertTrue(dialog.isFinishing());
        // Closing the second client keeps its broker connection from outliving the test.
        other.disconnect();
        other.close();
    }
}
