/*
 * Connects a live room's MQTT group chat to the gift-send view. One anonymous listener decodes
 * arriving messages (group notices, admin notifications, join replies, protobuf gift messages and
 * group info) and turns them into view calls. Send and command failures become toasts or dialogs.
 * The room id, listener, view and joined flag are static, so all instances share them and the most
 * recently constructed presenter decides which room and view are used. onPresenterStart must
 * follow construction: it resets joined, builds the listener once, registers it and asks the agent
 * to join the room, and a matching join reply later sets joined. The static leaveRoom exits the
 * group and unregisters the listener. Mute, unmute and block actions go through REST calls.
 */
package com.l99.liveshow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Present;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.text.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.widget.ToastUtil;
import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTChatType;
import com.calmeto.mqttsdk.core.MQTTEvent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.entity.AllNotiMsg;
import com.calmeto.mqttsdk.entity.AllNotiMsgInfo;
import com.calmeto.mqttsdk.entity.GroupChatSystemNotice;
import com.calmeto.mqttsdk.entity.GroupInfoResp;
import com.calmeto.mqttsdk.entity.JoinGroupResp;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;
import com.calmeto.mqttsdk.utils.GroupRespType;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;

public class LiveShowChatPresenter implements LiveShowGiftSender.GiftSendListener {

    /**
     * Static, so it outlives any single presenter; every group-id filter in the listener compares
     * against it.
     */
    private static String roomId;
    /**
     * Created lazily on the first start and then reused by later presenters, so later starts
     * register this same object again.
     */
    private static MQTTMessageListener messageListener;
    private static LiveShowGiftSender.GiftSendView view;
    /**
     * Template with two %s slots, a level and a gender, filled in by showWealthDialog; wealthUrl
     * below has the same shape.
     */
    private String charmUrl = AppConfigManager.h52Url + "/help/charming.html?value=%s&role=%s";
    private String wealthUrl = AppConfigManager.h52Url + "/help/wealth.html?value=%s&role=%s";
    /**
     * Reset at each start and set true only when a successful join reply for this room arrives.
     */
    private static boolean joined;

    public LiveShowChatPresenter(String anchorId, LiveShowGiftSender.GiftSendView view) {

        // Overwrites the shared static room id and view, so the existing listener now reports to
        // this presenter's view and room.
        roomId = anchorId;
        LiveShowChatPresenter.view = view;
        LiveShowChatPresenter.view.setPresenter(this);
    }
    
    protected void createMessageListener() {

        messageListener = new MQTTMessageListener() {
            @Override
            public void onConnect(EventConnect eventConnect) {
            }

            @Override
            public void onMsgArrived(EventMsgArrived eventMsgArrived) {
                // New group chat messages go straight to the view and skip all the decoding below.
                if (eventMsgArrived.isNewGroupChatMsg()) {
                    final List<ChatMsg> chatMsgList = eventMsgArrived.getChatMsgs();
                    view.appendGroupMessages(chatMsgList, false);
                    return;
                }

                Serializable msgObject = eventMsgArrived.getMonkeyKinMsg();
                // Stays -1 when roomId is empty or the literal text "null"; notices carrying a
                // real group id then fail the comparisons below.
                int groupId = -1;
                if (!TextUtils.isEmpty(roomId) && !roomId.equals("null")) {
                    groupId = Integer.parseInt(roomId);
                }

                if (msgObject instanceof GroupChatSystemNotice) {
                    GroupChatSystemNotice groupNotice = (GroupChatSystemNotice) msgObject;
                    if (TextUtils.isEmpty(roomId)) return;
                    // 排除掉其他群的通知
                    if (groupNotice.getGroupId() != groupId) return;

                    String notiMsg;
                    // Notice types are matched partly by literal numbers and partly by
                    // GroupRespType constants; any unlisted type is dropped.
                    switch (groupNotice.getType()) {
                        case 14:
                            view.showTip(null);
                            break;
                        case 26:
                            view.setAnnouncement(groupNotice.getMsg());
                            break;
                        // 更新在线人数
                        case GroupRespType.GROUP_SIZE_CHANCE_NOTICE: {
                            String count = groupNotice.getMsg();
                            if (!TextUtils.isEmpty(count)) {
                                int onlineCount = Integer.parseInt(count);
                                updateOnlineCount(onlineCount);
                            }
                            break;
                        }
                        case 29:
                            view.showTip(groupNotice.getMsg());
                            break;
                        case GroupRespType.DISABLE_SEND_MSG: {
                            // The session mute flag is set before the message is shown; a blank
                            // server message falls back to the built-in default text.
                            AppSessionState.getInstance().setMuted(true);
                            notiMsg = groupNotice.getMsg();
                            if (TextUtils.isEmpty(notiMsg)) {
                                 notiMsg = "您已被管理员禁言";
                            }
                            view.showMuteMessage(notiMsg);
                        }
                        break;
                        case GroupRespType.WARNING_ANCHOR: {
                            String pushMessage = groupNotice.getMsg();
                            view.showNotice(pushMessage);
                        }
                        break;
                        case GroupRespType.ABLE_SEND_MSG: {
                            // Mirror of the mute case: it clears the session flag and uses its own
                            // default text.
                            AppSessionState.getInstance().setMuted(false);
                            notiMsg = groupNotice.getMsg();
                            if (TextUtils.isEmpty(notiMsg)) {
                                notiMsg = "禁言被解除，您可以正常发言";
                            }
                            view.showMuteMessage(notiMsg);
                        }
                        break;
                        default:
                            break;
                    }

                } else if (msgObject instanceof AllNotiMsg) {
                    String json = ((AllNotiMsg) msgObject).getNotiJson();
                    if (TextUtils.isEmpty(json)) {
                        return;
                    }
                    try {
                        // The notification body is JSON; a parse error or any other exception
                        // inside this block is printed and swallowed.
                        AllNotiMsgInfo msg = JsonUtils.fromJson(json, AllNotiMsgInfo.class);
                        if (msg != null) {
                            int gid = msg.getGroupId();
                            if (TextUtils.isEmpty(roomId)) return;
                            // 排除掉其他群的通知
                            if (gid != groupId) return;

                            switch (msg.getType()) {
                                case 1: {
                                    // Type 1 grants and type 2 revokes admin status, but only when
                                    // the target user id equals the current user's account id;
                                    // notices about other users are ignored.
                                    if (msg.getUserId() == DoveboxApp.getInstance().getCurrentUser().account_id) {
                                        AppSessionState.getInstance().setLiveAdmin(true);
                                        view.showMuteMessage(msg.getMsg());
                                    }
                                }
                                break;
                                case 2: {
                                    if (msg.getUserId() == DoveboxApp.getInstance().getCurrentUser().account_id) {
                                        AppSessionState.getInstance().setLiveAdmin(false);
                                        view.showMuteMessage(msg.getMsg());
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (msgObject instanceof JoinGroupResp) {
                    final JoinGroupResp jResp = ((JoinGroupResp) msgObject);

                    // A join reply counts only if it succeeds and names this room; any other
                    // reply, including a success for a different group, shows its message as a
                    // toast.
                    if (jResp.isSuccess() && jResp.groupId == groupId) {
                        // 监听成功
                        joined = true;
                        view.onJoinSuccess();

                        final int finalGgroupId = groupId;
                        // The follow-up is posted to the main thread; only viewers, not the room
                        // owner, announce their entry and request group info, whose reply later
                        // sets the title.
                        MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {

                                if (!AppSessionState.getInstance().isOwnLive()) {
                                    // Rejects the -1 fallback and any other non-positive id.
                                    if (finalGgroupId <= 0) return;

                                    NYXUser selfInfo = DoveboxApp.getInstance().getCurrentUser();
                                    if (selfInfo != null) {
                                        // Appending "" turns a null name into the text "null"
                                        // instead of passing null.
                                        MqMsgSendHelper.sendLiveSysMsg(selfInfo.name + "", finalGgroupId);
                                    }

                                    MQTTAgent.getInstance().querySingleGroupInfo(finalGgroupId);
                                }
                            }
                        });
                    } else {
                        ToastUtil.show(jResp.getMsg());
                    }
                }

                // This check is outside the else-if chain above, so it runs after whichever branch
                // matched unless that branch returned; gifts need both this topic and the protobuf
                // GeneralMsg type.
                if (eventMsgArrived.getTopic() == 11034
                        && msgObject instanceof MessageProto.GeneralMsg) {
                    // 聊天室礼物
                    MessageProto.GeneralMsg giftSendProto = (MessageProto.GeneralMsg) msgObject;
                    // Each numbered int and string parameter of the protobuf message goes to a
                    // fixed field of the gift item or its sender info, so the sender must use the
                    // same slot order.
                    SenderInfo senderInfo = new SenderInfo();
                    LiveShowChatRoomView.GiftItem giftBean = new LiveShowChatRoomView.GiftItem();
                    giftBean.setSenderInfo(senderInfo);
                    // param1
                    giftBean.anchor_uid = giftSendProto.getIntParam1();
                    // param2
                    giftBean.gif_flag = giftSendProto.getIntParam2();
                    // param3
                    giftBean.repeat_send = giftSendProto.getIntParam3();
                    // param4
                    senderInfo.setUid(giftSendProto.getIntParam4());
                    // param5
                    senderInfo.setVip_flag(giftSendProto.getIntParam5());

                    // strParam1
                    giftBean.gift_icon = giftSendProto.getStrParam1();
                    // strParam2
                    giftBean.link = giftSendProto.getStrParam2();
                    // strParam3
                    giftBean.gift_name = giftSendProto.getStrParam3();
                    // strParam4
                    giftBean.room_name = giftSendProto.getStrParam4();
                    // strParam5
                    senderInfo.setName(giftSendProto.getStrParam5());
                    // strParam6
                    senderInfo.setPhotopath(giftSendProto.getStrParam6());
                    // content 文案
                    giftBean.text = giftSendProto.getStrParam7();

                    view.appendChatMessage(giftBean);
                }

                // 更新聊天室名称
                if (msgObject instanceof GroupInfoResp) {
                    final GroupInfoResp groupInfoResp = ((GroupInfoResp) msgObject);

                    // A missing or empty group info list ends handling; otherwise only the first
                    // entry's subject becomes the title.
                    if (groupInfoResp.getGroupInfoProto() == null || groupInfoResp.getGroupInfoProto().size() <= 0) {
                        return;
                    }

                    String title = groupInfoResp.getGroupInfoProto().get(0).getSubject();
                    showAnnouncement(title);
                }

            }

            @Override
            public void onMsgSend(EventMsgSend eventMsgSend) {
                // Only failed sends are handled; success events are ignored.
                if (eventMsgSend.getStatus() == MQTTEvent.STATUS_FAIL) {
                    String errorMsg = eventMsgSend.getErrorMsg();
                    int ackCode = eventMsgSend.getAckCode();

                    // 特殊错误码单独处理
                    if (TextUtils.isEmpty(errorMsg) || view == null || ((View) view).getContext() == null) {
                        return;
                    }

                    Context context = ((View) view).getContext();
                    // UI is shown only on an Activity that is not finishing.
                    if (!(context instanceof Activity)
                            || ((Activity) context).isFinishing()) {
                        return;
                    }

                    // Ack code 1020 opens the wealth dialog instead of a toast; every other code
                    // falls through to the toast.
                    if (ackCode == 1020) {
                        showWealthDialog(errorMsg, (Activity) context);
                        return;
                    }

                    // other error code
                    ToastUtil.show(errorMsg);
                }
            }

            @Override
            public void onCommandSend(EventCommand eventCc) {
                // A failed command shows a single-OK dialog when a live Activity is available, and
                // is logged with its topic in every case.
                if (eventCc.getStatus() == MQTTEvent.STATUS_FAIL) {
                    String ccErrorMsg = eventCc.getErrorMsg();
                    if (!TextUtils.isEmpty(ccErrorMsg) && view != null && ((View) view).getContext() != null) {
                        Context context = ((View) view).getContext();
                        if (context instanceof Activity && !((Activity) context).isFinishing()) {
                            DialogHelper.showSingleOkDialog(context, ccErrorMsg);
                        }
                    }
                    Log.e("LiveRoom: ", "发命令失败：" + ccErrorMsg + "/topic" + eventCc.getTopic());
                }
            }

            @Override
            public void onDisconnect(EventConnectionLos eventConnectionLos) {

            }
        };
    }

    @Override
    public boolean isJoined() {
        return joined;
    }

    /**
     * Hides the keyboard before the dialog and again on any click; only the positive button opens
     * the web page pair, and other buttons just close the dialog.
     */
    private void showWealthDialog(String msg, final Activity activity) {

        CommonUtils.hideKeyboard();
        DialogHelper.showOptionalCancelDialog(activity, msg, "如何提升财富", "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.hideKeyboard();
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                NYXUser user = DoveboxApp.getInstance().getCurrentUser();
                                // Assumes a current user exists. For example, charm level 3 and
                                // gender 1 fill charmUrl as .../help/charming.html?value=3&role=1,
                                // and the wealth level fills wealthUrl the same way.
                                SchemeRouter.openTwoBtnWeb(activity, "", "", String.format(LiveShowChatPresenter.this.charmUrl, Integer.valueOf(user.getCharm_level()), "" + user.gender), String.format(LiveShowChatPresenter.this.wealthUrl, Integer.valueOf(user.getWealth_level()), "" + user.gender), false);
                                break;
                        }
                    }
                }).show();
    }

    private void updateOnlineCount(int count) {

        view.showOnlineCount(count);
    }

    /**
     * An empty id does nothing, and a non-numeric id is caught and printed, so leaving never
     * throws a NumberFormatException.
     */
    private static void leaveGroup(String anchorId) {

        if (TextUtils.isEmpty(anchorId)) return;

        try {
            MQTTAgent.getInstance().exitGroupChat(Integer.parseInt(anchorId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void registerListener() {

        MQTTAgent.getInstance().registerMsgListener(messageListener);
    }

    private static void unregisterListener() {
        MQTTAgent.getInstance().unRegisterMsgListener(messageListener);
    }


    @Override
    public void onPresenterStart() {

        // Cleared first so isJoined reports false until the new join reply arrives.
        joined = false;

        NYXUser selfInfo = DoveboxApp.getInstance().getCurrentUser();
        if (messageListener == null) {
            createMessageListener();
        }

        // Registered before joining so that the join reply reaches the listener.
        registerListener();
        // 登录聊天室
        if (!TextUtils.isEmpty(roomId)
                && !AppSessionState.getInstance().isLiveOverLogShowing) {
            MQTTAgent.getInstance().joinGroup(
                    Integer.parseInt(roomId),
                    selfInfo.vip_flag,
                    0,
                    String.valueOf(selfInfo.account_id),
                    null,
                    String.valueOf(selfInfo.photo_path));
        }
    }

    @Override
    public void onPresenterStop() {

    }

    private static void showAnnouncement(String title) {

        if (view == null) {
            return;
        }

        // 重置聊天室名称
        view.showAnnouncement(title);
    }

    private static void sendTextMessage(String text) {

        // 发消息
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();

        // A user whose avatar status is not OK is prompted instead of sending; a null user skips
        // this check and still sends.
        if(user!=null && ! user.isAvatarStatusOk()){
            view.promptAvatar();
            return;
        }

        // The room id is parsed as a long here but as an int when joining and leaving.
        if (!TextUtils.isEmpty(roomId)) {
            MqMsgSendHelper.sendTxtMqMsg(text, MQTTChatType.GroupChat, Long.parseLong(roomId));
        }
    }

    /**
     * Static so it can be called without an instance; it acts on the shared room id and listener.
     */
    public static void leaveRoom() {

        leaveGroup(roomId);
        unregisterListener();
    }

    @Override
    public void onSendMessage(String text, String toUserId, String msgType) {

        // toUserId and msgType are ignored; every message goes to the room's group chat.
        sendTextMessage(text);
    }

    @Override
    public void onGiftSent(Present present, boolean sendSystemMsg) {

        // This and the remaining listener callbacks that do not call the server just forward to
        // the shared static view.
        view.showGift(present, sendSystemMsg);
    }

    @Override
    public void onMuteUser(String muted_user_id, final String name) {

        // The group id comes from session state, not from roomId.
        String liveGroupId = AppSessionState.getInstance().getLiveGroupId();
        ApiClient.getInstance()
                .addLiveEasemobDisable(liveGroupId, muted_user_id)
                .enqueue(new BaseApiCallback<com.l99.dovebox.common.data.dto.Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {

                        AppSessionState appSession = AppSessionState.getInstance();
                        // On success the chat line depends on the caller's role: room owner, admin
                        // (whose own name is included when known), or neither.
                        if (response.body() != null && response.body().isSuccess()) {
                            ToastUtil.show("");

                            String msg = name;

                            if (appSession.isOwnLive()) {
                                msg += "已被主播禁言";
                            } else if (appSession.isLiveAdmin()) {
                                NYXUser selfInfo = DoveboxApp.getInstance().getCurrentUser();
                                if (null != selfInfo) {
                                    msg = name + "" + selfInfo.name + "";
                                } else {
                                    msg += "已被管理员禁言";
                                }
                            } else {
                                msg += "";
                            }

                            view.showMessage(msg);
                        } else if (response.body() != null) {
                            view.showMuteFailed(liveGroupId);
                            ToastUtil.show(response.body().getMsg());
                        }

                    }
                });


    }

    @Override
    public void onRelieveMute(String relieved_user_id, String liverCode) {

        this.relieveMute(relieved_user_id, liverCode);
    }

    private void relieveMute(String relieved_user_id, String liverCode) {

        ApiClient.getInstance()
                .deleteLiveEasemobDisable(relieved_user_id, liverCode)
                .enqueue(new BaseApiCallback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {

                        String msg = "";
                        // Here success is judged by the HTTP status rather than a body flag: a
                        // successful reply keeps the initial text, a failed reply with a body
                        // toasts its server message, and a null body returns early.
                        if (response != null && response.body() != null && response.isSuccessful()) {

                        } else if (response != null && response.body() != null) {
                            msg = response.body().getMsg();
                        } else {
                            return;
                        }

                        ToastUtil.show(msg);
                    }

                });
    }

    @Override
    public void onSuperAdminMute(String liverCode, String relieved_user_id, final String name) {

        ApiClient.getInstance()
                .addLiveGroupBlock(relieved_user_id, AppSessionState.getInstance().getLiveAnchorId(), liverCode)
                .enqueue(new BaseApiCallback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        if (response == null || response.body() == null) {
                            return;
                        }

                        // Success posts a fixed chat line naming the user; otherwise the server
                        // message is toasted when it has one.
                        if (response.body().isSuccess()) {
                            view.showMessage(name + " 被超级管理员禁言了，并受到了严厉的处罚");
                            return;
                        }

                        String msg = "";
                        if (!TextUtils.isEmpty(response.body().getMsg())) {
                            msg = response.body().getMsg();
                        }

                        ToastUtil.show(msg);
                    }
                });
    }

    @Override
    public void onRefreshGifts() {

        view.refreshGifts();
    }

    @Override
    public void onNotify(String content) {

        view.showWarning(content);
    }
}
