/*
 * Drives the chat screen for a private or group conversation. It loads message pages from the
 * local MQTT database or the server into the view, and reacts to send, arrival, notice and dynamic
 * events from the MQTT agent. setChatMainType must be called before any loading, since the type
 * and topic id fields, both 0 by default, scope every query. onPresenterStart and onPresenterStop
 * bracket the time the presenter listens to the agent. For private chats, a server history fetch
 * returns as a history event, and the rows are then re-read from the database after a delay.
 */
package com.l99.im_mqtt.chatting;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.adapter.MqChatMsgAdapter;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.ui.MqDialogForGroupChat;
import com.l99.im_mqtt.utils.TopToastUtil;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTEvent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.TeamDynamic;
import com.calmeto.mqttsdk.entity.TeamNotify;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;
import com.calmeto.mqttsdk.utils.ChatMsgComparator;
import com.calmeto.mqttsdk.utils.Null;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MqChattingPresenter implements MqChattingContact.Presenter, MQTTMessageListener {


    private final MqChattingContact.View mView;
    /**
     * Created on the constructing thread, so the delayed history refresh in onMsgArrived runs on
     * that thread.
     */
    private final Handler mHandler;
    /**
     * The current user's account id, read once at construction and used for server history
     * fetches.
     */
    private final long mAccount_id;
    // mTopicName 在私聊中是对方 id，在群聊中是群组 id
    private long mTopicName;
    private int mMainType; // 对话类型：1 为私聊，5 为群聊

    /**
     * Hands itself to the view through setPresenter so that the view can call back into it.
     */
    MqChattingPresenter(MqChattingContact.View view) {
        mHandler = new Handler();
        mAccount_id = DoveboxApp.getInstance().getCurrentUser().account_id;

        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void onPresenterStart() {
        // Only between this call and onPresenterStop does the presenter receive onMsgSend and
        // onMsgArrived events.
        MQTTAgent.getInstance().registerMsgListener(this);
    }

    @Override
    public void onPresenterStop() {
        MQTTAgent.getInstance().unRegisterMsgListener(this);
    }

    @Override
    public void fetchHistoryMsgs(long topMsgId, boolean isAutoLoading) {
        MqChatMsgAdapter adapter = mView.getChatListAdapter();

        if (!isAutoLoading) {
            List<ChatMsg> chatMsgs = MQTTDbOperation.getInstance().getChatMsgLimitDesc(topMsgId, 20, mMainType);
            if (!Null.isEmpty(chatMsgs)) {
                Collections.sort(chatMsgs, new ChatMsgComparator());
                ArrayList<ChatMsgExt> msgExts = getChatMsgExts(chatMsgs);
                // 将以前未发送的消息置为失败
                MqMsgSendHelper.updateMsgs2Fail(msgExts);

                mView.updateNewMsgs(msgExts, true);


                return;
            }
        } else {

            long timeToFetOld = getTopMsgTime();
            long msgId = 0;

            // msgId stays 0 when the list is empty, so the server fetch then starts with no anchor
            // message.
            if (adapter.getItemCount() > 0) {
                ChatMsgExt earliestMsg = adapter.getEarliestMsg();
                if (earliestMsg != null) {
                    msgId = Long.valueOf(earliestMsg.getMsgId());
                    // A warning item at the top means no earlier history exists, so pull-down is
                    // disabled instead of fetching.
                    if (earliestMsg.getType() == ChatMsgExt.Type.warning) {//已经无历史记录
                        mView.startDiablePullDownDelay();
                        return;
                    }
                }
            }

            /** 本地数据库中存在更早的消息 */
            if (MQTTDbOperation.getInstance().hasHistoryMsg(timeToFetOld, mMainType)) {
                checkDbAndShowHistory(timeToFetOld);
                return;
            }

            /** 从服务器拉取历史记录 */
            getHistoryMsgs(timeToFetOld, msgId);
        }
    }


    /**
     * On an empty list it returns the current time, so a history query starts from now; otherwise
     * it returns the earliest shown message's time.
     */
    private long getTopMsgTime() {
        MqChatMsgAdapter adapter = mView.getChatListAdapter();
        if (adapter.getItemCount() == 0) {
            return CommonUtils.currentTimeMillis();
        }
        ChatMsgExt msgExt = adapter.getEarliestMsg();

        return msgExt.getMsgTime();
    }

    private void getHistoryMsgs(long timeToFetOld, long msgId) {
        // Only private chats (type 1) ask the server, but pull-down is disabled after the delay
        // for every type. For private chats, the fetched rows come back through the history branch
        // of onMsgArrived.
        if (mMainType == 1) {
            MQTTAgent.getInstance().fetchHistoryMsgs(mAccount_id, msgId, timeToFetOld, mMainType, 20);
        }
        mView.startDiablePullDownDelay();
    }


    @Override
    public void checkDbAndShowHistory(long time) {
        mView.cancelDiablePullDownTask();
        List<ChatMsg> msgs = MQTTDbOperation.getInstance().getChatMsgHistory(mTopicName, time, 20, mMainType);

        if (!Null.isEmpty(msgs)) {
            int numPulled = msgs.size();

            ArrayList<ChatMsgExt> msgExts = getChatMsgExts(msgs);

            mView.updateHistoryMsgs(numPulled, msgExts);

        }
    }

    @NonNull
    private ArrayList<ChatMsgExt> getChatMsgExts(List<ChatMsg> msgs) {
        ArrayList<ChatMsgExt> backColl = new ArrayList<>();

        if (msgs == null) {
            return backColl;
        }

        for (ChatMsg msg : msgs) {
            ChatMsgExt msgExt = new ChatMsgExt(msg);
            backColl.add(msgExt);
        }
        return backColl;
    }

    @Override
    public void fetchNewestMsgs() {
        //获取收到的最新消息
        final MqChatMsgAdapter adapter = mView.getChatListAdapter();

        if (adapter.getItemCount() != 0) {

            ChatMsgExt newestMsg = adapter.getNewestMsg();
            long newestMsgTime = newestMsg.getMsgTime();

            if (newestMsgTime <= 0) {
                return;
            }

            /** 1本地数据库中查找该条消息*/
            if (MQTTDbOperation.getInstance().hasNewMsg(newestMsgTime, mMainType)) {
                List<ChatMsg> msgs = MQTTDbOperation.getInstance().getChatMsgNew(mTopicName, newestMsgTime, mMainType);

                if (!Null.isEmpty(msgs)) {
                    int addedCount = msgs.size();

                    /** 2拉取到了最新消息，但是最新一条已显示*/
                    if (Long.valueOf(newestMsg.getMsgId()) == msgs.get(addedCount - 1).getMsgId()) {
                        return;
                    }
                    mView.plusUnreadCount();
                    ArrayList<ChatMsgExt> msgExts = getChatMsgExts(msgs);

                    /** 3更新聊天界面*/
                    mView.updateNewMsgs(msgExts);
                }
            } else {
                /** 4将未发送消息情况重置*/
                adapter.checkTempMsgs();
            }
        }


    }

    @Override
    public void setChatMainType(@IntRange int mainType, long topicName) {
        mMainType = mainType;
        mTopicName = topicName;
    }

    /**
     * Events with a temp id of 0 or below are dropped. A status of -1 with a positive ack code
     * deletes the pending row and removes it from the list, and nothing more is done.
     */
    @Override
    public void onMsgSend(EventMsgSend event) {
        long msgTempId = event.getMsgTempId();//mqtt给的msgId和本地数据库的msgId区分， 本地数据库增加tempId
        if (msgTempId <= 0) return;

        if (event.getStatus() == MQTTEvent.STATUS_FAIL) {
            String errorMsg = event.getErrorMsg();
            int ackCode = event.getAckCode();

            if (msgTempId > 0 && ackCode > 0) {
                MQTTDbOperation.getInstance().deleteSingleChatMsg(msgTempId);
                //将对象从集合中移除，并更新列表或失败提示栏
                mView.delInprogressMsg(msgTempId, errorMsg);
                return;
            }
        }

        // Results for another conversation are ignored; an event without a message still goes on.
        ChatMsg beSendMsg = event.getMsg();//不是发给当前对话的消息不处理
        if (beSendMsg != null && beSendMsg.getReceiverId() != mTopicName) return;

        // Past this point, only private chats update the list.
        if (MQTTAgent.getInstance().isPrivateChat()) {

            if (!event.isBussinessSuccess()) {//发送失败
                // The failed row is looked up in the database by temp id, and the event's own
                // message is used when no row is found.
                ChatMsg failMsg = getSingleChatMsg(msgTempId);
                if (failMsg == null && beSendMsg != null) {
                    failMsg = beSendMsg;
                }

                if (failMsg != null) {
                    failMsg.setSendMsgState("fail");
                    mView.addOrUpdateSingleMsg(new ChatMsgExt(failMsg));
                }

            } else {
                // On success, the row is found by the server message id, marked sent and given the
                // temp id. When the event carries an old time, its send time is replaced by the
                // event time.
                final ChatMsg msg4success = getSingleChatMsg(event.getMsgId());
                if (msg4success != null) {
                    msg4success.setSendMsgState("success");
                    // The temp id is narrowed to int through its decimal text, so it must fit in
                    // int range; otherwise parseInt throws NumberFormatException.
                    msg4success.setTempId(Integer.parseInt(msgTempId + ""));
                    if (event.getOldtime() > 0) {
                        msg4success.setSendTime(event.getTime());
                        msg4success.oldTime = event.getOldtime();
                    }

                    //更新数据库状态
                    MQTTDbOperation.getInstance().updateSendingMsgSuccess(msgTempId, event.getMsgId());

                    final ChatMsgExt chatMsgExt = new ChatMsgExt(msg4success);
                    //0.5秒之后显示
                    MainThreadHandler.getInstance().postDelayed(new Runnable() {
                        public void run() {
                            mView.addOrUpdateSingleMsg(chatMsgExt);
                        }
                    }, 500);
                }
            }
        }
    }

    private ChatMsg getSingleChatMsg(long msgId) {
        // Scoped by the current topic and type, so a row from another conversation with the same
        // id is not returned.
        return MQTTDbOperation.getInstance().getSingleChatMsg(msgId, mTopicName, mMainType);
    }

    @Override
    public void onMsgArrived(EventMsgArrived event) {

        // Private-chat events are handled only when this screen is type 1 and the agent is in
        // private chat; team events are handled only for type 5 and team chat.
        if (mMainType == 1 && MQTTAgent.getInstance().isPrivateChat()) {

            if (event.isHistoryMsg()) {
                //延迟1秒后从数据库刷新
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkDbAndShowHistory(getTopMsgTime());//刷新界面
                    }
                }, 1000);
                return;
            }

            if (event.isNewPrivateChatMsg()) {
                receiveNewMsgsAndRefresh(event);
            }

        } else if (mMainType == 5 && MQTTAgent.getInstance().isTeamChat()) {// 代表屏幕上显示的是群聊

            if (event.isNewTeamChatMsg()) {
                receiveNewMsgsAndRefresh(event);
            }

            // 显示通知
            if (event.getTeamNotify() != null && mView.getTeamInfo() != null){
                TeamNotify teamNotify = event.getTeamNotify();
                if(teamNotify.getTeamId() == mView.getTeamInfo().getTeamId()){
                    handTeamNotify(teamNotify);
                }
            }

            // 显示动态
            if (event.getTeamDynamicData() != null) {
                ArrayList<TeamDynamic> teamDynamics = event.getTeamDynamicData().getNoRedPointDynamicList();

                if(teamDynamics != null && teamDynamics.size() > 0
                        && teamDynamics.get(0).getTeamId() == mTopicName){
                    handTeamDynamic(teamDynamics);
                }
            }
        }

    }

    private void receiveNewMsgsAndRefresh(EventMsgArrived event) {
        // Only the last message's topic is compared, as text with the topic id: a topic of "123"
        // matches mTopicName 123, and the whole batch is then added.
        List<ChatMsg> chatMsgs = event.getChatMsgs();
        // mTopicName 在私聊中是对方　accountId ，而群组中是 群id
        if (chatMsgs != null && chatMsgs.size() > 0
                && chatMsgs.get(chatMsgs.size() - 1).getTopicName()
                .equals(String.valueOf(mTopicName))) {

            List<ChatMsgExt> chatMsgExtList = ChatMsgExt.getChatMsgExtList(chatMsgs);
            mView.updateNewMsgs(chatMsgExtList);

        }
    }

    /**
     * Casts the view to Activity for dialogs, so the view must be an Activity. The kick-out dialog
     * appears only when the kicked member is the current user. A team-info update replaces the
     * view's team info and shows no notice.
     */
    private void handTeamNotify(TeamNotify notify) {
        TeamNotify.TeamNotifyType notifyType = notify.getTeamNotifyType();
        if (notifyType == null) return;

        TeamNotify.JoinLeftKickTeam joinLeftKickTeam;

        Resources resources = DoveboxApp.sInstance.getResources();

        switch (notifyType) {
            case someoneJoin:
                joinLeftKickTeam = notify.getJoinLeftKickTeam();
                showTopNotification(joinLeftKickTeam.memberName + " 加入群组");
                break;

            case someoneLeft:
                joinLeftKickTeam = notify.getJoinLeftKickTeam();
                showTopNotification(joinLeftKickTeam.memberName + " 退出群组");
                break;

            case someoneBeKick:
                joinLeftKickTeam = notify.getJoinLeftKickTeam();
                showTopNotification(joinLeftKickTeam.memberName + " 被群主踢出");
                break;

            case meBeKickOut:
                if (notify.getMeBeKickOut().memberUID == DoveboxApp.getInstance().getCurrentUser().account_id) {
                    showDialog(MqDialogForGroupChat.createOneButtonDialog((Activity) mView, resources.getString(R.string.me_be_kiek_out_team), String.valueOf(mView.getTeamInfo().getTeamId())));
                }
                break;

            case teamBeDestory:
                String die = resources.getString(R.string.team_be_destroyed);
                showDialog(MqDialogForGroupChat.createOneButtonDialog((Activity) mView, die, String.valueOf(mView.getTeamInfo().getTeamId())));
                break;

            case updateTeamInfo:
                mView.setTeamInfo(notify.getUpdateTeamInfo());
                return;
        }
    }

    /**
     * Shows the dialog only while the activity still has a window.
     */
    private void showDialog(Dialog dialog) {
        if (((Activity) mView).getWindow() != null) {
            dialog.show();
        }
    }

    /**
     * 在顶部展示通知
     */
    private void showTopNotification(final String msg) {
        TopToastUtil.showTopTips(msg);
    }

    /**
     * Type 9 enables anonymous mode. Type 10 disables it, and if anonymous sending was on, it also
     * turns that off and refreshes the anonymous UI. Other types are ignored.
     */
    private void handTeamDynamic(ArrayList<TeamDynamic> dynamics) {
        if (Null.isEmpty(dynamics)) return;
        for (TeamDynamic teamDynamic : dynamics) {
            if (teamDynamic.getTeamId() != mTopicName) {
                continue;
            }

            switch (teamDynamic.getType()) {
                case 9: // 开启匿名
                    TopToastUtil.showTopTips("群主开启匿名模式");
                    mView.setAnonymousFeatureEnable(true);
                    break;
                case 10: // 关闭匿名
                    TopToastUtil.showTopTips("群主关闭匿名模式");
                    if (AppSessionState.getInstance().isVipEnabled()) {
                        AppSessionState.getInstance().setVipEnabled(false);
                        mView.updateAnonymousUI(false);
                    }
                    mView.setAnonymousFeatureEnable(false);
                    break;
            }


        }
    }


    /**
     * Connection and command events need no action on this screen.
     */
    @Override
    public void onConnect(EventConnect event) {

    }

    @Override
    public void onCommandSend(EventCommand event) {

    }

    @Override
    public void onDisconnect(EventConnectionLos event) {

    }


}
