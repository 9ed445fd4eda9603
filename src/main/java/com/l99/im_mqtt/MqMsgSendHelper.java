/*
 * Builds and publishes outgoing chat messages over the MQTT agent and keeps the local message
 * store and chat lists in step with them. Plain messages are turned into a JSON body and published
 * straight away. Image, audio and video messages are first saved as a local row that points at the
 * device file, then uploaded, then published with the remote link under the saved row's id. Game
 * and red-packet messages go through one publisher that sends only in team chats. The class also
 * marks unsent messages as failed, writes a warning into rejected images, sends group online
 * counts and removes a per-user file in the databases folder.
 */
package com.l99.im_mqtt;

import com.google.gson.Gson;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.media.ChatUploader;
import com.l99.im_mqtt.bean.ResponseFingerResult;
import com.l99.im_mqtt.body.AdPrepareMessageBody;
import com.l99.im_mqtt.body.AdQuestionMessageBody;
import com.l99.im_mqtt.body.AdResultMessageBody;
import com.l99.im_mqtt.body.CardMessageBody;
import com.l99.im_mqtt.body.FinderEnd;
import com.l99.im_mqtt.body.FingerStart;
import com.l99.im_mqtt.body.GiftMessageBody;
import com.l99.im_mqtt.body.ImageMessageBody;
import com.l99.im_mqtt.body.MessageBody;
import com.l99.im_mqtt.body.MoraMessageBody;
import com.l99.im_mqtt.body.MoraResultMessageBody;
import com.l99.im_mqtt.body.RedPacketMessageBody;
import com.l99.im_mqtt.body.RedPacketOpenMessageBody;
import com.l99.im_mqtt.body.ResponseFingerStart;
import com.l99.im_mqtt.body.VedioMessageBody;
import com.l99.im_mqtt.body.VoiceMessageBody;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.event.MqChattingListRefreshEvent;
import com.l99.emoticonskeyboard.data.EmoticonEntity;
import com.l99.notify.counter.NamedTimestamp;
import com.l99.dovebox.common.contant.Placeholder;
import com.l99.prefs.SpHelper;
import com.l99.videocall.AgoraCallSignal;
import com.l99.widget.ToastUtil;
import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTChatType;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.utils.MQTTPacketUtil;
import com.calmeto.mqttsdk.utils.Null;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Stateless static helper: every sender id comes from the self user in MqImUserStore, and every
 * publish passes through userMqttAgentSendMsg with the same request id, 30.
 */
public class MqMsgSendHelper {

    /**
     * Built once when the class loads by replacing each occurrence of "files" in the app's files
     * directory path with "databases" and adding a separator; for example a path ending in
     * ".../files" gives ".../databases/".
     */
    private static String mDirPath = DoveboxApp.instance.getFilesDir().getAbsolutePath().replace(
            "files", "databases")
            + File.separator;

    /**
     * The id passed as senderId is used as the recipient, user2Id; the real sender comes from
     * getSenderId. Nothing is published when either id is not positive, and the chat lists are
     * refreshed only after a publish.
     */
    private static void sendMqMsg(String body, MQTTChatType mqChatType, ChatMsgExt.Type type, long senderId) {
        final long sendUid = getSenderId();
        if (sendUid <= 0)
            return;
        final long user2Id = senderId;
        if (user2Id <= 0) {
            return;
        }
        // Sender info depends on the chat type, because team chats with VIP enabled carry the
        // anonymous name and avatar.
        String json = getSenderUserInfo(mqChatType);
        // A tempId of 0 is passed because no local row was saved beforehand for these messages.
        userMqttAgentSendMsg(30, mqChatType, type.getValue(), sendUid, user2Id, json,
                body, 0);
        privateAndListMsgFragRefresh();
    }

    /**
     * Single funnel to MQTTAgent.publish. When the returned message reports the state "fail", an
     * analytics event is tracked; the message is returned unchanged in every case, and may be
     * null.
     */
    private static ChatMsg userMqttAgentSendMsg(int requestId, MQTTChatType mqChatType, int messageType, long sendUid, long user2Id, String senderInfo,
            String body, long tempId) {
        ChatMsg msg = MQTTAgent.getInstance().publish(requestId, mqChatType, messageType, sendUid, user2Id, senderInfo, body, tempId);
        if(msg!=null && msg.getSendMsgState()!= null && msg.getSendMsgState().equals("fail")) {
            CommonUtils.trackEvent("chatP_IM_send_fail");
        }
        return msg;
    }

    /**
     * Publishes the final body of a media message that was saved locally before its upload,
     * passing the saved row's id as tempId so the publish refers to that row.
     */
    private static void sendMqFileMsg(String body, MQTTChatType chatType, ChatMsgExt.Type msgType, long msgId, long sendUid, long user2Id, String json) {
        userMqttAgentSendMsg(30, chatType, msgType.getValue(), sendUid, user2Id, json, body, msgId);
    }

    /**
     * Resends a stored message using the sender and receiver ids recorded on it. The message id
     * must be a numeric string, because it is parsed as a long.
     */
    public static void resendMqMsg(ChatMsgExt msg) {
        final Long sendUid = msg.senderId;
        final Long user2Id = msg.receiverId;
        MQTTChatType currentChatType = MQTTChatType.getType(msg.mainType);
        if (sendUid <= 0) {
            return;
        }
        if (user2Id <= 0) {
            return;
        }
        // Only the default branch uses this sender info; the media branches work it out again
        // inside their own senders.
        String json = getSenderUserInfo(currentChatType);
        ChatMsgExt.Type type = msg.getType();
        long msgId = Long.parseLong(msg.getMsgId());
        // Media messages start over from their local files: the existing id is passed on, so when
        // it is positive no new row is saved and the upload runs again. Other types are published
        // again with their stored body and subtype.
        switch (type) {
            case img:
                ImageMessageBody imageMessageBody = (ImageMessageBody) msg.getBodyInstance();
                sendImgMqMsg(imageMessageBody.getLocal_Url(), msgId, currentChatType, user2Id);
                break;
            case audio:
                VoiceMessageBody voiceMessageBody = (VoiceMessageBody) msg.getBodyInstance();
                sendAudioMqMsg(voiceMessageBody.getLocal_Url(), voiceMessageBody.duration, msgId, currentChatType, user2Id);
                break;
            case video:
                VedioMessageBody vedioMessageBody = (VedioMessageBody) msg.getBodyInstance();
                sendVedioMqMsg(vedioMessageBody.getUrl_local(), vedioMessageBody.getThumb_local(), vedioMessageBody.getLength(), msgId, currentChatType, user2Id);
                break;
            default:
                // Reuses the stored id as tempId, so the resend refers to the existing row rather
                // than a new one.
                userMqttAgentSendMsg(30, currentChatType, msg.sonType, sendUid, user2Id, json, msg.getBody(),
                        Long.parseLong(msg.getMsgId()));
                privateAndListMsgFragRefresh();
        }
    }

    /**
     * Despite the name, groupId is the recipient id for any chat type the caller passes.
     */
    public static void sendTxtMqMsg(String body, MQTTChatType mqChatType,
                                    long groupId) {
        sendMqMsg(body, mqChatType, ChatMsgExt.Type.txt, groupId);
    }

    /**
     * Live-room system and gift messages are always sent as group chat messages.
     */
    public static void sendLiveSysMsg(String body, long groupId) {
        sendMqMsg(body, MQTTChatType.GroupChat, ChatMsgExt.Type.live_sys, groupId);
    }

    public static void sendLiveGiftMsg(String body, long groupId) {
        sendMqMsg(body, MQTTChatType.GroupChat, ChatMsgExt.Type.live_gift, groupId);
    }

    /**
     * Common system messages and chat-limit messages are sent as private messages.
     */
    public static void sendCommonSysMsg(String body, long groupId) {
        sendMqMsg(body, MQTTChatType.PrivateMsg, ChatMsgExt.Type.system, groupId);
    }

    public static void sendStickerMqMsg(EmoticonEntity sticker, String localPath, MQTTChatType mqChatType,
                                        long groupId) {
        // Builds the JSON by hand with Locale.US so the id is written with ASCII digits. For
        // example, label "smile", path "/a.png" and id 7 give {"lable":"smile" ,"url":"/a.png"
        // ,"id":7 }.
        String body = String.format(Locale.US, "{\"lable\":\"%s\" ,\"url\":\"%s\" ,\"id\":%d }",
                sticker.getLable(), localPath, sticker.getID());
        sendMqMsg(body, mqChatType, ChatMsgExt.Type.sticker, groupId);
    }

    public static void sendChatLimitMsg(String body, long groupId) {
        sendMqMsg(body, MQTTChatType.PrivateMsg, ChatMsgExt.Type.chatlimit, groupId);
    }

    public static void sendVideoCallMsg(
            String msg,
            int type,
            long groupId) {
        // No message is sent unless a current call signal exists.
        if(AgoraCallSignal.getSignal()==null){
            return;
        }
        // For example, type 1 with message "hangup" gives {"call_type":1,"message":"hangup"}; the
        // text is inserted as it is.
        String body = "{\"call_type\":" + type + ",\"message\":\"" + msg + "\"}";
        sendMqMsg(body, MQTTChatType.PrivateMsg, ChatMsgExt.Type.video_call, groupId);
    }

    /**
     * When msgId is not positive, a new row is saved with the local path so the image shows in the
     * chat at once; the upload callback then publishes the remote link under that row's id. These
     * early returns test only for -1, the value getSenderId gives when there is no self user.
     */
    public static void sendImgMqMsg(String localPath, long msgId, final MQTTChatType MqChatType, final long groupId) {
        final Gson g = new Gson();
        final ImageMessageBody imgSendBody = new ImageMessageBody();
        final long sendUid = getSenderId();
        if (sendUid == -1) {
            return;
        }
        final long user2Id = groupId;
        if (user2Id == -1) {
            return;
        }
        final String json = getSenderUserInfo(MqChatType);
        imgSendBody.setLocal_Url(localPath);
        // If the save returns null, for example because an id is not positive, msgId keeps its
        // non-positive value and is still used for the later publish.
        if (msgId <= 0) {
            ChatMsg savedMsg = saveAsChatMsg(g.toJson(imgSendBody), MqChatType, ChatMsgExt.Type.img, user2Id);
            if (savedMsg != null) {
                msgId = savedMsg.getMsgId();
            }
        }
        // Copied into a final local because the anonymous callback below captures it.
        final long finalMsgId = msgId;
        privateAndListMsgFragRefresh();
        ChatUploader.getInstance().uploadImage(imgSendBody.getLocal_Url(),
                new ChatUploader.ImageCheckCallback() {
                    @Override
                    public void success(String link) {
                        // The local path is cleared before publishing, so the sent body carries
                        // only the uploaded link.
                        imgSendBody.setUrl(link);
                        imgSendBody.setLocal_Url("");
                        sendMqFileMsg(g.toJson(imgSendBody), MqChatType, ChatMsgExt.Type.img, finalMsgId, sendUid, groupId, json);
                    }

                    @Override
                    public void deny(boolean isDirtyPic) {
                        ToastUtil.show("");
                        // A rejected image is rewritten with a warning only when the flag marks it
                        // as dirty.
                        showDirtyStatus(isDirtyPic, finalMsgId);
                        deleteDenyMsg(finalMsgId);
                    }

                    @Override
                    public void failByDangerUser(String warning) {
                        // The server warning is posted on the event bus together with the message
                        // id.
                        EventBus.getDefault().post(new NamedTimestamp(warning, finalMsgId));
                    }
                });
    }

    /**
     * Posts a chat-list refresh event and a Placeholder event on the main thread 1000 ms later.
     * Plain, gift and card sends call it, as do media sends before their upload, but game
     * publishes do not.
     */
    private static void privateAndListMsgFragRefresh() {
        // Refresh the chat lists shortly after a message is queued
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(
                        new MqChattingListRefreshEvent(null));
                EventBus.getDefault().post(
                        new Placeholder());
            }
        }, 1000);
    }

    /**
     * Follows the same save, upload and publish sequence as the image path, but rejects ids that
     * are not positive instead of only -1.
     */
    public static void sendAudioMqMsg(String localPath,
                                      int duration, long msgId, final MQTTChatType MqChatType, long groupId) {
        final VoiceMessageBody voiceMessageBody = new VoiceMessageBody();
        voiceMessageBody.setLocal_Url(localPath);
        voiceMessageBody.setLength(duration);
        final Gson g = new Gson();
        final long sendUid = getSenderId();
        if (sendUid <= 0) {
            return;
        }
        final long user2Id = groupId;
        if (user2Id <= 0) {
            return;
        }
        final String json = getSenderUserInfo(MqChatType);
        // A resend passes a positive msgId, so no second row is saved.
        if (msgId <= 0) {
            ChatMsg savedMsg = saveAsChatMsg(g.toJson(voiceMessageBody),
                    MqChatType, ChatMsgExt.Type.audio, user2Id);
            if (savedMsg != null) {
                msgId = savedMsg.getMsgId();
            }
        }
        final long finalMsgId = msgId;
        privateAndListMsgFragRefresh();

        ChatUploader.getInstance().uploadAudio(
                voiceMessageBody.getLocal_Url(), new ChatUploader.ImageCheckCallback() {
                    @Override
                    public void success(String link) {
                        voiceMessageBody.setUrl(link);
                        voiceMessageBody.setLocal_Url("");
                        sendMqFileMsg(g.toJson(voiceMessageBody), MqChatType, ChatMsgExt.Type.audio, finalMsgId, sendUid, user2Id, json);
                    }

                    @Override
                    public void deny(boolean isDirtyAudio) {
                        // The audio path shows no warning on denial; it only calls deleteDenyMsg.
                        deleteDenyMsg(finalMsgId);
                    }

                    @Override
                    public void failByDangerUser(String warning) {
                        // Unlike the image path, a danger-user failure here calls deleteDenyMsg
                        // before posting the warning event.
                        deleteDenyMsg(finalMsgId);
                        EventBus.getDefault().post(new NamedTimestamp(warning, finalMsgId));
                    }
                });
    }

    /**
     * Saves a new row only when msgId is not positive, then uploads the thumbnail and the video
     * one after the other. The sender checks are deferred until the video upload succeeds.
     */
    public static void sendVedioMqMsg(String localPath,
                                      String thumbLocalPath, int durationInSec, long msgId, final MQTTChatType MqChatType, long groupId) {
        final Gson g = new Gson();
        final VedioMessageBody videoSendBody = new VedioMessageBody();
        videoSendBody.setUrl_local(localPath);
        videoSendBody.setLength(durationInSec);
        videoSendBody.setThumb_local(thumbLocalPath);
        // saveAsChatMsg returns null when either id is not positive, and no row is saved in that
        // case.
        final ChatMsg filledMsg = msgId <= 0 ? saveAsChatMsg(g.toJson(videoSendBody),
                MqChatType, ChatMsgExt.Type.video, groupId) : null;
        privateAndListMsgFragRefresh();
        // Picks the id to use. For example, msgId 12 keeps 12 and saves nothing; msgId 0 with a
        // saved row 55 gives 55; msgId 0 with no saved row keeps 0.
        uploadImVedioThumb(videoSendBody, (filledMsg == null || msgId > 0) ? msgId : filledMsg
                .getMsgId(), MqChatType, groupId);
    }

    /**
     * First stage: uploads the thumbnail as an image and, only on success, starts the video upload
     * with the thumbnail link already in the body.
     */
    private static void uploadImVedioThumb(final VedioMessageBody videoSendBody, final long msgId,
                                           final MQTTChatType MqChatType, final long groupId) {
        ChatUploader.getInstance().uploadImage(videoSendBody.getThumb_local(), new ChatUploader.ImageCheckCallback() {
            @Override
            public void success(String link) {
                videoSendBody.setThumb(link);
                videoSendBody.setThumb_local("");
                // url_local is still the device path here, because only thumb_local was cleared.
                uploadImVedio(videoSendBody,
                        videoSendBody.getUrl_local(), msgId, MqChatType, groupId);
            }

            @Override
            public void deny(boolean isDirtyPic) {
                // A rejected thumbnail stops the chain: the video is never uploaded, and the row
                // gets the dirty-image warning only when the flag is set.
                showDirtyStatus(isDirtyPic, msgId);
            }

            @Override
            public void failByDangerUser(String warning) {
                EventBus.getDefault().post(new NamedTimestamp(warning, msgId));
            }
        });
    }

    /**
     * Second stage: uploads the video file. On success it checks the sender and recipient, then
     * publishes a body that holds both remote links and no local paths.
     */
    private static void uploadImVedio(final VedioMessageBody videoSendBody, String localPath,
                                      final long msgId, final MQTTChatType MqChatType, final long groupId) {
        ChatUploader.getInstance().uploadVideo(localPath, new ChatUploader.ImageCheckCallback() {

            @Override
            public void success(String link) {
                videoSendBody.setUrl(link);
                videoSendBody.setUrl_local("");
                Gson g = new Gson();
                long sendUid = getSenderId();
                // If no self user exists by now, the uploaded video is never published.
                if (sendUid <= 0) {
                    return;
                }
                long user2Id = groupId;
                if (user2Id <= 0) {
                    return;
                }
                String json = getSenderUserInfo(MqChatType);
                sendMqFileMsg(g.toJson(videoSendBody), MqChatType, ChatMsgExt.Type.video, msgId, sendUid, groupId, json);
            }

            @Override
            public void deny(boolean isDirtyVedio) {
                showDirtyStatus(isDirtyVedio, msgId);
            }

            @Override
            public void failByDangerUser(String warning) {
                EventBus.getDefault().post(new NamedTimestamp(warning, msgId));
            }
        });
    }

    /**
     * Stores a message locally without publishing it. The same packet builder as a publish is
     * used, with tempId 0. Returns the saved row, whose id callers use as the key for the later
     * publish, or null when either id is not positive.
     */
    private static ChatMsg saveAsChatMsg(String body, MQTTChatType MqChatType, ChatMsgExt.Type sonType,
                                         long groupId) {
        final long sendUid = getSenderId();
        final long user2Id;
        if (sendUid <= 0) {
            return null;
        }
        user2Id = groupId;
        if (user2Id <= 0) {
            return null;
        }
        String json = getSenderUserInfo(MqChatType);
        MessageProto.MessageInfoMsg msg = MQTTPacketUtil.buildPublisMsg(DoveboxApp.getInstance(),
                MqChatType, sonType.getValue(), sendUid, user2Id, json, body, 0);
        return MQTTDbOperation.getInstance().saveChatMsg(msg);
    }

    /**
     * Returns the sender-info JSON that goes with each message. Team chats with VIP enabled use
     * the anonymous name and avatar from preferences, which default to empty strings; every other
     * case uses the current user's normal info.
     */
    private static String getSenderUserInfo(MQTTChatType MqChatType) {
        boolean isVip = AppSessionState.getInstance().isVipEnabled();
        String json;
        if (MqChatType == MQTTChatType.TeamChat
                && isVip) {
            String anonyAvatar = SpHelper.getString(PrefKeys.anonyAvatar, "");
            String anonyName = SpHelper.getString(PrefKeys.anonyName, "");
            NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
            MqImUserStore mqImUserStore = MqImUserStore.getInstance();
            json = mqImUserStore.getUserInfo(currentUser, anonyName, anonyAvatar, isVip);
        } else {
            MqImUserStore db = MqImUserStore.getInstance();
            NYXUser u = DoveboxApp.getInstance().getCurrentUser();
            json = db.getUserInfo(u);
        }
        return json;
    }

    /**
     * The self user's userName field serves as the numeric sender id; -1 means no self user is
     * known, and callers treat it as a reason to stop.
     */
    private static long getSenderId() {
        MqImUserStore.User user = MqImUserStore.getInstance().getSelfUser();
        if (user == null) {
            return -1;
        }
        return user.userName;
    }

    /**
     * Warning messages are only saved locally as private messages and are never published.
     */
    public static ChatMsg saveAsWarningMsg(String warning, long groupId) {
        return saveAsChatMsg(warning, MQTTChatType.PrivateMsg, ChatMsgExt.Type.warning, groupId);
    }

    /**
     * Gifts are always sent as private messages; the body is the gift wrapped in GiftMessageBody
     * and serialised with Gson.
     */
    public static void sendGiftMqMsg(Present gift, Long groupId) {
        Gson g = new Gson();
        GiftMessageBody giftMessageBody = new GiftMessageBody(gift);
        long sendUid = getSenderId();
        long user2Id = groupId;
        if (sendUid == -1) {
            return;
        }
        if (user2Id == -1) {
            return;
        }
        MQTTChatType MqChatType = MQTTChatType.PrivateMsg;
        String json = getSenderUserInfo(MqChatType);
        userMqttAgentSendMsg(
                30, MqChatType, ChatMsgExt.Type.gift.getValue(), sendUid, user2Id, json, g.toJson(giftMessageBody), 0);
        privateAndListMsgFragRefresh();
    }

    /**
     * Sends an empty body; the caller's type alone tells the receiver which sticker to show.
     */
    public static void sendThreeTypeStickerMsg(ChatMsgExt.Type type, long groupId) {
        sendMqMsg("", MQTTChatType.PrivateMsg, type, groupId);
    }

    /**
     * Cards are always private messages carrying the nickname, picture URL and the two ids.
     */
    public static void sendCardMqMsg(String nickname, String picUrl,
                                     long natureId, long ownerId, Long groupId) {
        Gson g = new Gson();
        CardMessageBody cardMessageBody = new CardMessageBody(nickname, picUrl, natureId, ownerId);
        long sendUid = getSenderId();
        long user2Id = groupId;
        if (sendUid == -1) {
            return;
        }
        if (user2Id == -1) {
            return;
        }
        MQTTChatType currentChatType = MQTTChatType.PrivateMsg;
        String json = getSenderUserInfo(currentChatType);
        userMqttAgentSendMsg(
                30, currentChatType, ChatMsgExt.Type.card.getValue(), sendUid, user2Id, json, g.toJson(cardMessageBody), 0);
        privateAndListMsgFragRefresh();
    }

    /**
     * The int groupId widens to long for the publish. Outside team chats nothing is sent.
     */
    public static void sendGroupRedPacketMqMsg(long redPacketId, int moneyType, int num,
                                               long amount, int packetType, String text, MQTTChatType mqChatType, int groupId) {
        RedPacketMessageBody redPacketMessageBody = new RedPacketMessageBody();
        redPacketMessageBody.setRed_packet_id(redPacketId);
        redPacketMessageBody.setMoney_type(moneyType);
        redPacketMessageBody.setNum(num);
        redPacketMessageBody.setAmount(amount);
        redPacketMessageBody.setPacket_type(packetType);
        redPacketMessageBody.setText(text);
        Gson gson = new Gson();
        String body = gson.toJson(redPacketMessageBody);
        int subType = ChatMsgExt.Type.redPacket.getValue();
        publishGroupOrTeamGame(mqChatType, subType, body, groupId);
    }

    /**
     * Announces an opened red packet with the owner, the guest and whether the packet is finished;
     * like the other game messages, it is published only in team chats.
     */
    public static void sendGroupOpenRedPacketMqMsg(long masterId, String masterName, long guestId,
                                                   boolean isFinish, MQTTChatType mqChatType, Long groupId) {
        RedPacketOpenMessageBody redPacketOpenMessageBody = new RedPacketOpenMessageBody();
        redPacketOpenMessageBody.setMaster_id(masterId);
        redPacketOpenMessageBody.setMaster_name(masterName);
        redPacketOpenMessageBody.setGuest_id(guestId);
        redPacketOpenMessageBody.setFinish(isFinish);

        Gson gson = new Gson();
        String body = gson.toJson(redPacketOpenMessageBody);
        int subType = ChatMsgExt.Type.redPacketOpen.getValue();
        publishGroupOrTeamGame(mqChatType, subType, body, groupId);
    }

    /**
     * A file named after the user id in the databases folder works as a one-time marker: when it
     * exists, recent users are fetched and the file is deleted, so later calls do nothing.
     */
    public static void checkHaveXmppDb(final long userId) {
        File f = new File(mDirPath + userId + "");
        if (f.exists()) {
            MQTTAgent.getInstance().fetchRecentUsers();
            f.delete();
        }
    }

    /**
     * 捕捉冒险的开关和类型
     */
    public static void sendPrepareAdventureMqMsg(int gameType, MQTTChatType chatType, String groupId) {
        AdPrepareMessageBody adPrepareMessageBody = new AdPrepareMessageBody();
        adPrepareMessageBody.setGameType(gameType);
        Gson gson = new Gson();
        String body = gson.toJson(adPrepareMessageBody);
        int subType = ChatMsgExt.Type.adventure.getValue();
        // groupId must be a numeric string; a value that is not a number throws
        // NumberFormatException before anything is published.
        publishGroupOrTeamGame(chatType, subType, body, Long.parseLong(groupId));
    }

    /**
     * 捕捉冒险的玩家加入回调
     */
    public static void sendResultAdventureMqMsg(AdResultMessageBody adResultMessageBody, MQTTChatType chatType, String groupId) {
        Gson gson = new Gson();
        String body = gson.toJson(adResultMessageBody);
        int subType = ChatMsgExt.Type.adventurePlayers.getValue();
        // Forwards the caller's body as it is under the adventurePlayers subtype; groupId must be
        // numeric here as well.
        publishGroupOrTeamGame(chatType, subType, body, Long.parseLong(groupId));
    }


    /**
     * 捕捉冒险的题目
     */
    public static void sendQuestionAdventureMqMsg(AdQuestionMessageBody adQuestionMessageBody, MQTTChatType chatType, String groupId) {
        Gson gson = new Gson();
        String body = gson.toJson(adQuestionMessageBody);
        int subType = ChatMsgExt.Type.adventureQuestion.getValue();
        // Forwards the question body as it is under the adventureQuestion subtype; groupId must be
        // numeric.
        publishGroupOrTeamGame(chatType, subType, body, Long.parseLong(groupId));
    }

    /**
     * 发送综合游戏开始类型的数据
     */
    public static void sendRockPaperScissorsGameStartMqMsg(ResponseFingerStart responseFingerStart, MQTTChatType mqChatType, long groupId) {
        MoraMessageBody bodyInstance = new MoraMessageBody();
        // responseFingerStart.data must be non-null, because its fields are read without a check.
        bodyInstance.setFinger_way(responseFingerStart.data.start_finger);
        bodyInstance.setGame_id(responseFingerStart.data.game_id);
        bodyInstance.setMoney(responseFingerStart.data.money);
        bodyInstance.setMoney_type(responseFingerStart.data.money_type);
        bodyInstance.setDesc(responseFingerStart.data.slogan);
        Gson gson = new Gson();
        String body = gson.toJson(bodyInstance);
        int subType = ChatMsgExt.Type.mora.getValue();
        publishGroupOrTeamGame(mqChatType, subType, body, groupId);
    }

    // Only team chats publish game messages
    private static void publishGroupOrTeamGame(MQTTChatType mqChatType, int subType, String body, long groupId) {
        SenderInfo senderInfo = MqImUserStore.getInstance().getSendInfo();
        if (mqChatType == MQTTChatType.TeamChat) {
            userMqttAgentSendMsg(
                    30, mqChatType, subType, senderInfo.getUid(), groupId, senderInfo.toString(), body, 0);
        }
    }

    /**
     * 发送综合游戏结果类型的数据.
     */
    public static void sendRockPaperScissorsGameResultMqMsg(ResponseFingerResult responseFingerResult, MQTTChatType mqChatType, long groupId) {
        // Copies the result fields into a new body before publishing it as a fingerResult message.
        MoraResultMessageBody bodyInstance = new MoraResultMessageBody();
        bodyInstance.setMoney_type(responseFingerResult.money_type);
        bodyInstance.setAccount_money(responseFingerResult.account_money);
        bodyInstance.setGame_id(responseFingerResult.gameId);
        bodyInstance.setTarget_money(responseFingerResult.target_money);

        FingerStart start = new FingerStart();
        // Start and end are attached only when present in the response; otherwise the body leaves
        // them null, and Gson omits null fields by default.
        if (responseFingerResult.start != null) {
            start.setAccount_name(responseFingerResult.start.getAccount_name());
            start.setStart_finger(responseFingerResult.start.getStart_finger());
            start.setAccount_id(responseFingerResult.start.getAccount_id());
            start.setAvatar(responseFingerResult.start.getAvatar());
            bodyInstance.setStart(start);
        }

        FinderEnd end = new FinderEnd();
        if (responseFingerResult.end != null) {
            end.setTarget_id(responseFingerResult.end.getTarget_id());
            end.setEnd_finger(responseFingerResult.end.getEnd_finger());
            end.setTarget_name(responseFingerResult.end.getTarget_name());
            end.setAvatar(responseFingerResult.end.getAvatar());
            bodyInstance.setEnd(end);
        }

        // Percent and winner are copied whatever the start and end data hold.
        bodyInstance.setPercent(responseFingerResult.percent);
        bodyInstance.setWinner(responseFingerResult.winner);
        Gson gson = new Gson();
        String body = gson.toJson(bodyInstance);
        int subType = ChatMsgExt.Type.fingerResult.getValue();
        publishGroupOrTeamGame(mqChatType, subType, body, groupId);
    }

    private static void deleteDenyMsg(long finalMsgId) {
    }

    /**
     * Does nothing unless the content was flagged as dirty.
     */
    private static void showDirtyStatus(boolean isDirtyPic, long msgId) {
        if (isDirtyPic) {
            showDirtyPicAlarm(msgId);
        }
    }

    /**
     * Looks up the flagged message in the current private chat by the chat partner's uid, or in
     * the current group by the group id, rewrites it, and refreshes the list 500 ms later. When
     * neither chat mode is active, nothing happens.
     */
    private static void showDirtyPicAlarm(final long msgId) {
        if (MQTTAgent.getInstance().isPrivateChat()) {
            fillWarning2Msg(MQTTDbOperation.getInstance()
                    .getSingleChatMsg(msgId,
                            Long.valueOf(Long.parseLong("" + MQTTDbOperation.getInstance().getToChatUid()))));
            MainThreadHandler.getInstance().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new MqChattingListRefreshEvent(null));
                        }
                    }, 500);
        } else if (MQTTAgent.getInstance().isGroupChat()) {
            fillWarning2Msg(MQTTDbOperation.getInstance()
                    .getSingleGroupChatMsg(msgId, Long.parseLong("" + MQTTDbOperation.getInstance().getCurrentGroupId())));
            MainThreadHandler.getInstance().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new MqChattingListRefreshEvent(null));
                        }
                    }, 500);
        }
    }

    /**
     * Rewrites only image messages. The local URL is replaced with the dirty-picture string
     * resource, the state is set to "success" and the row is updated, so the chat shows that text
     * and no longer treats the image as pending. Other body types and a null message are left
     * alone.
     */
    private static void fillWarning2Msg(ChatMsg dirtyMsg) {
        if (dirtyMsg == null) {
            return;
        }
        ChatMsgExt msgExt = new ChatMsgExt(dirtyMsg);
        MessageBody msgBody = msgExt.getBodyInstance();
        if (msgBody != null && msgBody instanceof ImageMessageBody) {
            ImageMessageBody imgSendBody = ((ImageMessageBody) msgBody);
            imgSendBody.setLocal_Url(DoveboxApp.getInstance().getString(R.string.is_dirty_pic));
            dirtyMsg.setBody(imgSendBody.toString());
            dirtyMsg.setSendMsgState("success");
            MQTTDbOperation.getInstance().updateSingleChatMsg(dirtyMsg);
        }
    }

    /* Heart beat to the group. */
    public static void sendGroupOnline(int groupId, int onlineCount) {
        // Sends the online count for the group together with the current user's account id.
        MQTTAgent.getInstance().sendGroupOnline(groupId, DoveboxApp.getInstance().getCurrentUser().account_id, onlineCount);
    }

    /**
     * Marks as failed, in the database, each message in the list that is still INPROGRESS. An
     * empty list is ignored, and each id is parsed as an int, so it must fit in the int range.
     */
    public static void updateMsgs2Fail(List<ChatMsgExt> sendingMsgs) {
        if (Null.isEmpty(sendingMsgs)) {
            return;
        }
        MQTTDbOperation db = MQTTDbOperation.getInstance();
        for (ChatMsgExt e : sendingMsgs) {
            if (e.getStatus() == ChatMsgExt.Status.INPROGRESS) {
                db.updateSendingMsgFail(Integer.parseInt(e.getMsgId()));
            }
        }
    }

    /**
     * Sends the online count for the current live room. With the debug preference on, the count is
     * multiplied by 10, so 7 is sent as 70.
     */
    public static void sendGroupOnline(int onlineCount) {
        if (SpHelper.getBoolean(DoveboxApp.debugModeKey, false)) {
            onlineCount *= 10;
        }
        int groupId = 0;
        try {
            String roomId = AppSessionState.getInstance().getLiveGroupId();
            // A missing or non-numeric room id throws NumberFormatException, which is caught here.
            // groupId then stays 0, and the check below skips the send.
            groupId = Integer.parseInt(roomId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (groupId > 0) {
            sendGroupOnline(groupId, onlineCount);
        }
    }
}
