/*
 * Wraps a stored ChatMsg for display. It copies the ChatMsg's fields and derives a message Type
 * from sonType, a direction by comparing the sender with the current user, a Status from the
 * send-state string, a read flag, and a MessageBody parsed from the body string. The constructor
 * must set type before it parses the body, because getBody switches on type. The wrapper also
 * holds display-only state (adapter position, upload progress handler, image position). setRead
 * writes through to the wrapped ChatMsg, but setDiyBody changes only the wrapper.
 */
package com.l99.im_mqtt.entity;

import com.google.gson.Gson;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.im_mqtt.body.AdPrepareMessageBody;
import com.l99.im_mqtt.body.AdQuestionMessageBody;
import com.l99.im_mqtt.body.AdResultMessageBody;
import com.l99.im_mqtt.body.CardMessageBody;
import com.l99.im_mqtt.body.GiftBroadcastMessageBody;
import com.l99.im_mqtt.body.GiftMessageBody;
import com.l99.im_mqtt.body.ImageMessageBody;
import com.l99.im_mqtt.body.MessageBody;
import com.l99.im_mqtt.body.MoraMessageBody;
import com.l99.im_mqtt.body.MoraResultMessageBody;
import com.l99.im_mqtt.body.RedPacketMessageBody;
import com.l99.im_mqtt.body.RedPacketOpenMessageBody;
import com.l99.im_mqtt.body.StickerGifMessageBody;
import com.l99.im_mqtt.body.TextLinkMessageBody;
import com.l99.im_mqtt.body.TextMessageBody;
import com.l99.im_mqtt.body.VedioMessageBody;
import com.l99.im_mqtt.body.VideoCallMsgBody;
import com.l99.im_mqtt.body.VoiceMessageBody;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.qiniu.android.storage.UpProgressHandler;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgExt {
    private ChatMsg chatMsg;
    private UpProgressHandler mHandler;
    /**
     * Set by callers through setAdapterPosition; it is never derived from the ChatMsg.
     */
    private int mAdapterPosition;
    /**
     * 分别对应 消息的messageId、消息的类型、消息的方向（发出还是接收）、消息的内容、发送状态、发送时间
     */
    String msgId;

    Type type;
    Direct direct;
    public String body;
    MessageBody messageBody;
    Status status;
    public long msgTime;
    /**
     * Copied straight from the ChatMsg's public oldTime field; toString prints it beside msgTime.
     */
    public long oldTime;
    boolean read;
    public final Integer mainType;
    public final Integer sonType;
    public final Long senderId, receiverId;
    public final String appendix;
    public final Long sendTime;
    public String sendMsgState;
    public final String topicName;
    public final SenderInfo senderInfo;
    public Integer hasRead, chatDeleteType;
    public boolean setNeedTixianTip;
    public boolean mora_game_over = false;//游戏是否已经结束

    private int positionOfImgMsg;

    public ChatMsgExt(ChatMsg chatMsg) {
        this.msgId = "" + chatMsg.getMsgId();
        // Zero and negative ids become "0". For example, -5 gives "0", while 42 gives "42".
        if (chatMsg.getMsgId() <= 0)
            this.msgId = "0";

        // Must come before getBody on the body line. With type still null, the switch there would
        // throw, the catch would swallow it, and an empty TextMessageBody would be returned.
        this.type = getType(chatMsg.getSonType());
        this.direct = getDirect(chatMsg.getSenderId());
        this.body = chatMsg.getBody();
        this.messageBody = getBody(body);
        this.status = getStatus(chatMsg.getSendMsgState());
        this.msgTime = chatMsg.getSendTime();
        this.oldTime = chatMsg.oldTime;
        this.read = getRead(chatMsg.getHasReadMedia());
        this.chatMsg = chatMsg;
        this.mainType = chatMsg.getMainType();
        this.sonType = chatMsg.getSonType();
        this.senderId = chatMsg.getSenderId();
        this.receiverId = chatMsg.getReceiverId();
        // SenderInfo.newInstance falls back to a default instance, so senderInfo is never null.
        this.senderInfo = SenderInfo.newInstance(chatMsg.getSenderInfo());
        this.appendix = chatMsg.getAppendix();
        this.sendTime = chatMsg.getSendTime();
        this.sendMsgState = chatMsg.getSendMsgState();
        this.topicName = chatMsg.getTopicName();
        this.hasRead = chatMsg.getHasRead();
        // The delete type always starts at 0, whatever the stored message holds.
        this.chatDeleteType = 0;
    }



    public MessageBody getBodyInstance(){
        return messageBody;
    }

    @Override
    public String toString(){
        // Reads its ids from the wrapped ChatMsg, so it reflects any ChatMsg set later through
        // setChatMsg.
        return "msgId:"+chatMsg.getMsgId()+"/oldtime:"+oldTime+"/newtime:"+msgTime+"tempid:"+chatMsg.getTempId();
    }

    public ChatMsg getChatMsg() {
        return chatMsg;
    }

    public void setChatMsg(ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
    }

    /**
     * Parses the new body with the existing type and forces SUCCESS. The wrapped ChatMsg's body
     * and send state are left as they were.
     */
    public void setDiyBody(String str) {
        this.body = str;
        this.messageBody = getBody(body);
        this.status = getStatus("success");
    }

    public static enum ChatType {
        Chat, GroupChat, TeamChat;

    }

    /**
     * Builds one wrapper per input message, in the same order; an empty input gives an empty list.
     */
    public static List<ChatMsgExt> getChatMsgExtList(List<ChatMsg> chatMsgList) {
        List<ChatMsgExt> chatMsgExtList = new ArrayList<>();
        for (ChatMsg chatMsg : chatMsgList) {
            ChatMsgExt chatMsgExt = new ChatMsgExt(chatMsg);
            chatMsgExtList.add(chatMsgExt);
        }
        return chatMsgExtList;
    }

    public int getAdapterPosition() {
        return mAdapterPosition;
    }

    public void setAdapterPosition(int adapterPosition) {
        this.mAdapterPosition = adapterPosition;
    }

    /**
     * Values past the last type are mapped to unknown by the static Type.getType.
     */
    private Type getType(int sonType) {
        return Type.getType(sonType);
    }

    public Type getType(){
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Status getStatus() {
        return status;
    }

    public Direct getDirect() {
        return direct;
    }

    /** The raw body string as stored and sent. */
    public String getBody() {
        return body;
    }

    private Direct getDirect(long senderId) {
        // With no current user, every message counts as received; otherwise it counts as sent only
        // when account_id equals senderId.
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        if (user != null) {
            if (user.account_id == senderId) {
                return Direct.send;
            } else {
                return Direct.receive;
            }
        }
        return Direct.receive;
    }

    /**
     * Only the three known strings are recognised, and any other string maps to FAIL. FILEOK and
     * CREATE are never produced here.
     */
    private Status getStatus(String sendMsgState) {
        if (sendMsgState.equals("success")) {
            return Status.SUCCESS;
        }
        else if (sendMsgState.equals("inprogress")) {
            return Status.INPROGRESS;
        }
        else if (sendMsgState.equals("fail")) {
            return Status.FAIL;
        }
        return Status.FAIL;
    }

    /**
     * getType indexes values() by number, so declaration order must match the values: each
     * constant's value equals its ordinal. A new constant must keep that order, or lookups return
     * the wrong type.
     */
    public static enum Type {
        txt(0), img(1), audio(2), video(3), location(4),
        gift(5),attract(6), forGift(7),forBenefits(8),mora(9),fingerResult(10),giftBroadcast(11),adventure(12),
        adventurePlayers(13),adventureQuestion(14),
        redPacket(15),/*发红包*/redPacketOpen(16),/*拆红包*/
        txtLinks(17),card(18),chatlimit(19),sticker(20),
        warning(21),/*警告*/headline(22),unknown(23),praise(24),//送花点赞
        live_sys(25),//开、关笼子播报
        live_gift(26),//直播送礼物
        video_call(27),//视频通话消息
        system(28),//系统消息

        ;

        private final int mValue;

        private Type(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }


        public static Type getType(int mValue) {
            Type[] types = Type.values();
            // Numbers past the last constant map to unknown. For example, 17 gives txtLinks, while
            // 29 gives unknown.
            if (mValue >= types.length) {
                return unknown;
            } else {
                return types[mValue];
            }

        }
    }

    public static enum Direct {
        send, receive
    }

    public static enum Status {
        SUCCESS, FAIL, INPROGRESS,
        /**
         * 文件传输成功
         */
        FILEOK,
        /**
         * mesage创建之初
         */
        CREATE;
    }

    public UpProgressHandler getHandler() {
        return mHandler;
    }

    public void setHandler(UpProgressHandler handler) {
        this.mHandler = handler;
    }

    /**
     * Only the value 1 counts as read; 0, 2 or any other value is unread.
     */
    private boolean getRead(int hasReadMedia) {
        if (hasReadMedia == 1)
            return true;
        else
            return false;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Mirrors the flag into the ChatMsg as 1 or 0, so the stored record agrees with the wrapper.
     */
    public void setRead(boolean isRead) {
        this.read = isRead;
        if (isRead) {
            chatMsg.setHasReadMedia(1);
        } else {
            chatMsg.setHasReadMedia(0);
        }
    }

    /**
     * Text-like types wrap the raw string in a TextMessageBody, and structured types parse it as
     * JSON with Gson. praise and system share TextLinkMessageBody. A null or empty string makes
     * Gson return null for the JSON types, and malformed JSON falls to the catch.
     */
    public MessageBody getBody(String bodyStr) {
        Gson gson = new Gson();
        try {
            switch (type) {
                case txt:
                case forBenefits:
                case forGift:
                case attract:
                case chatlimit:
                case live_sys:
                case live_gift:
                    TextMessageBody txtMessageBody = new TextMessageBody();
                    txtMessageBody.setMessageContent(bodyStr);
                    return txtMessageBody;
                case img:
                    return gson.fromJson(bodyStr, ImageMessageBody.class);
                case audio:
                    return gson.fromJson(bodyStr, VoiceMessageBody.class);
                case video:
                    return gson.fromJson(bodyStr, VedioMessageBody.class);
                case gift:
                    return gson.fromJson(bodyStr, GiftMessageBody.class);
                case txtLinks:
                case praise:/*赠送鲜花*/
                    return gson.fromJson(bodyStr,TextLinkMessageBody.class);
                case card:/*个人名片*/
                    return gson.fromJson(bodyStr, CardMessageBody.class);
                case redPacket:/*发红包*/
                    return gson.fromJson(bodyStr, RedPacketMessageBody.class);
                case redPacketOpen:/*拆红包*/
                    return gson.fromJson(bodyStr, RedPacketOpenMessageBody.class);
                case adventure:
                    return gson.fromJson(bodyStr, AdPrepareMessageBody.class);
                case adventurePlayers:
                    return gson.fromJson(bodyStr, AdResultMessageBody.class);
                case adventureQuestion:/*发送题目*/
                    return gson.fromJson(bodyStr, AdQuestionMessageBody.class);
                case mora:/*准备猜拳*/
                    return gson.fromJson(bodyStr, MoraMessageBody.class);
                case fingerResult:/*猜拳结束，公布输赢玩家*/
                    return gson.fromJson(bodyStr, MoraResultMessageBody.class);
                case giftBroadcast:/*送礼物公告消息*/
                    return gson.fromJson(bodyStr, GiftBroadcastMessageBody.class);
                case sticker:/*表情gif*/
                    return gson.fromJson(bodyStr, StickerGifMessageBody.class);
                case video_call:/*视频通话消息*/
                    return gson.fromJson(bodyStr,VideoCallMsgBody.class);
                case system:
                    return gson.fromJson(bodyStr, TextLinkMessageBody.class);
                default:
                    // Reached by location, warning, headline and unknown, which keep the raw
                    // string as text.
                    TextMessageBody messageBody = new TextMessageBody();
                    messageBody.setMessageContent(bodyStr);
                    return messageBody;
            }
        } catch (Exception e) {
            // Any parse failure yields an empty TextMessageBody rather than null, and the raw text
            // is dropped.
            return new TextMessageBody();
        }
    }

    public int getPositionOfImgMsg() {
        return positionOfImgMsg;
    }

    public void setPositionOfImgMsg(int positionOfImgMsg) {
        this.positionOfImgMsg = positionOfImgMsg;
    }

    public SenderInfo getSenderInfo() {
        return senderInfo;
    }

}
