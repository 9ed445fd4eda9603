/*
 * Posts system notifications for incoming chat messages and for URL pushes. notifyChatMessage
 * records the sender as a recent user and builds an intent for MqChattingActivity: a private chat
 * when mainType is 1, otherwise a team room. A private message gets a "name:summary" text from
 * buildMessageSummary and buildBodySummary, while every group message gets one fixed text.
 * postNotification then gives each notification a new id, wraps the intent in a PendingIntent and
 * applies the current user's sound and vibration preferences. The static notificationId is the
 * only shared state.
 */
package com.l99.bedutils.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.im_mqtt.MqImUserStore;
import com.l99.im_mqtt.body.TextLinkMessageBody;
import com.l99.im_mqtt.chatting.MqChattingActivity;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.prefs.SpHelper;
import com.l99.ui.login.Login;
import com.calmeto.mqttsdk.core.MQTTChatType;

/**
 * ChatNotifier
 * <p/>
 * 消息通知类
 */
public class ChatNotifier {

    /**
     * Bumped before each post, so the first notification uses id 2. It also serves as the
     * PendingIntent request code, which stops FLAG_UPDATE_CURRENT from replacing the extras of an
     * earlier notification's intent.
     */
    private static int notificationId = 1;

    /**
     * Clears every notification this app is showing, not only chat ones; it does nothing when the
     * application instance is missing.
     */
    public static void cancelAll() {
        NotificationManager notificationManager = ChatNotifier.getNotificationManager();
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Returns null when there is no application instance, and callers then skip the notification.
     */
    private static NotificationManager getNotificationManager() {
        DoveboxApp dbApp = DoveboxApp.getInstance();
        if (dbApp != null) {
            return (NotificationManager) dbApp.getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            return null;
        }
    }

    public static String getAppString(int resId) {
        return DoveboxApp.getInstance().getString(resId);
    }

    /**
     * 通知 聊天消息
     */
    public static void notifyChatMessage(ChatMsgExt chatMsgExt) {
        // The sender is copied into an NYXUser, which both the recent-user store and the chat
        // intent use.
        NYXUser user = new NYXUser();
        Navigator.copySenderInfo(chatMsgExt.senderInfo, user);
        String userNmae = MqImUserStore.getInstance().getUserInfo(user);
        // Only senders with a non-empty name and a positive account id are added to the
        // recent-user list.
        if (!TextUtils.isEmpty(user.name) && user.account_id > 0) {
            MqImUserStore.getInstance().insertOrUpdateRecentUser(user.account_id, userNmae);
        }
        // mainType 1 是私聊，其余按群聊处理
        boolean isPrivate = (chatMsgExt.mainType == 1);
        Intent intent;
        if (isPrivate) {
            intent = createPrivateChatIntent(user);
        } else {
            // For group chats the topic name is the room id; a non-numeric topicName makes
            // Integer.valueOf throw NumberFormatException.
            intent = createTeamChatIntent(Integer.valueOf(chatMsgExt.topicName));
        }

        // Group notifications never show the sender or the content.
        String messageTitle = "[群组]你收到了一条新消息";
        if (isPrivate) {
            StringBuffer talkContent = new StringBuffer();
            // When the message type has no summary, the title is empty and postNotification posts
            // nothing.
            messageTitle = buildMessageSummary(chatMsgExt, talkContent);
        }
        postNotification(messageTitle, intent);
    }

    @NonNull
    private static Intent createPrivateChatIntent(NYXUser user) {
        // bring up your activity on notification click
        Intent intent = new Intent(DoveboxApp.getInstance().getBaseContext(), MqChattingActivity.class);
        // REORDER_TO_FRONT reuses an existing chat activity already in the task instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("maintype", MQTTChatType.PrivateMsg.getValue());
        intent.putExtra("user", user);
        return intent;
    }

    private static Intent createTeamChatIntent(int roomId) {
        Intent intent = new Intent(DoveboxApp.getInstance().getBaseContext(), MqChattingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("maintype", MQTTChatType.TeamChat.getValue());
        intent.putExtra(MqParamsUtil.ROOM_ID, roomId);
        return intent;
    }

    /**
     * Sound and vibration are read from per-user preferences keyed by the user's long_no plus
     * "isSoundEnable" or "isShakeEnable", both defaulting to on. With no logged-in user, neither
     * is added.
     */
    private static void applyNotificationDefaults(DoveboxApp dbApp, Notification notification) {
        if (dbApp.getCurrentUser() != null) {
            if (SpHelper.getBoolean(dbApp.getCurrentUser().long_no + "isSoundEnable", true)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        if (dbApp.getCurrentUser() != null) {
            if (SpHelper.getBoolean(dbApp.getCurrentUser().long_no + "isShakeEnable", true)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        // Assigned rather than OR-ed, this replaces any flags the builder set; the notification is
        // dismissed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = getAppString(R.string.chatMessage_string);
    }

    /**
     * messageBody becomes the content text; the title is always the app name.
     */
    public static void notifyWithUrl(String messageBody, String url) {
        postNotification(messageBody, createUrlIntent(url, DoveboxApp.getInstance()));
    }

    /**
     * A missing manager or empty text returns before notificationId changes, so skipped messages
     * use up no id.
     */
    private static void postNotification(String messageTitle, Intent intent) {
        DoveboxApp dbApp = DoveboxApp.getInstance();
        NotificationManager notificationManager = getNotificationManager();
        if (notificationManager == null) {
            return;
        }

        if (TextUtils.isEmpty(messageTitle))
            return;

        notificationId++;
        PendingIntent pendingIntent = PendingIntent.getActivity(dbApp, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(dbApp).setContentTitle(dbApp.getString(com.l99.R.string.app_name)).setContentText(messageTitle).setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher).getNotification();
        // Called after build() so the sound, vibrate, flag and ticker values set here are the ones
        // posted.
        applyNotificationDefaults(dbApp, notification);

        // send a new notification
        notificationManager.notify(notificationId, notification);
    }

    @NonNull
    public static Intent createUrlIntent(String url, Context context) {
        Intent intent;
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            intent = new Intent(context, DoveboxApp.getMainActivityClass());
        } else {
            intent = new Intent(context, Login.class);
        }
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        return intent;
    }

    /**
     * Clears the buffer first, so a reused buffer holds only "sender:content". An image from "Amy"
     * gives "Amy:[" + text_add_image + "]", and a type with no summary gives "".
     */
    private static String buildMessageSummary(ChatMsgExt msg, StringBuffer contentBuilder) {
        SenderInfo sender = msg.getSenderInfo();
        String fromUserName;

        String fromUserContent = buildBodySummary(msg);
        if (fromUserContent == null) {
            return "";
        }
        fromUserName = sender.getName();
        contentBuilder.delete(0, contentBuilder.length());
        contentBuilder.append(fromUserName).append(":").append(fromUserContent);
        return contentBuilder.toString();
    }

    /**
     * A message's body as a notification or a recent-chat row reads it: a text as it is, a link
     * message its text, the other listed types their name in brackets ("[" + text_add_image + "]"
     * for a picture); null for the types not listed.
     */
    public static String buildBodySummary(ChatMsgExt msg) {
        // For a link message whose body instance is not a TextLinkMessageBody, the raw body is
        // kept. A plain text message returns its body unchanged.
        String fromUserContent = msg.getBody();
        StringBuffer contentBuilder = new StringBuffer();

        switch (msg.getType()) {
            case txt:
                break;

            case txtLinks:
                if (msg.getBodyInstance() != null && msg.getBodyInstance() instanceof TextLinkMessageBody) {
                    TextLinkMessageBody txtUrl = (TextLinkMessageBody) msg.getBodyInstance();
                    if (txtUrl != null) {
                        fromUserContent = txtUrl.getMsg();
                    }
                }
                break;

            case audio:
                contentBuilder.append("[").append(getAppString(R.string.text_add_audio));
                contentBuilder.append("]");
                fromUserContent = contentBuilder.toString();
                break;

            case video:
                contentBuilder.append("[").append(getAppString(R.string.text_add_video));
                contentBuilder.append("]");
                fromUserContent = contentBuilder.toString();
                break;

            case img:
                contentBuilder.append("[").append(getAppString(R.string.text_add_image));
                contentBuilder.append("]");
                fromUserContent = contentBuilder.toString();
                break;

            case gift:
                contentBuilder.append("[").append(
                        getAppString(R.string.title_singledove_gift));
                contentBuilder.append("]");
                fromUserContent = contentBuilder.toString();
                break;

            case attract:
                contentBuilder.append("[").append(getAppString(R.string.ogle));
                contentBuilder.append("]");
                fromUserContent = contentBuilder.toString();
                break;

            case forBenefits:
                contentBuilder.append("[").append(getAppString(R.string.benefit));
                contentBuilder.append("]");
                fromUserContent = contentBuilder.toString();
                break;

            case forGift:
                contentBuilder.append("[").append(getAppString(R.string.seeking_gifts));
                contentBuilder.append("]");
                fromUserContent = contentBuilder.toString();
                break;

            case card:
                contentBuilder.append("[").append(getAppString(R.string.user_card));
                contentBuilder.append("]");
                fromUserContent = contentBuilder.toString();
                break;
            case chatlimit:
                // The only label built from a literal instead of a string resource, so it is not
                // localized.
                contentBuilder.append("[").append("求聊天");
                contentBuilder.append("]");
                fromUserContent = contentBuilder.toString();
                break;
            case redPacket:
                fromUserContent = "[" + getAppString(R.string.redpacket) + "]";
                break;
            case sticker:
                fromUserContent = "[" + getAppString(R.string.iv_sticker_text) + "]";
                break;
            case mora:
                fromUserContent = "[" + getAppString(R.string.mora) + "]";
                break;
            // A null return makes buildMessageSummary return "", so no notification is shown.
            default:
                return null;
        }
        return fromUserContent;
    }
}
