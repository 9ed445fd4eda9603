/*
 * Defines the contract between the chat screen and its presenter. The presenter loads history and
 * newest messages and is told the chat type and topic. The view exposes list updates, pull-down
 * control, anonymous-mode UI and team info for the presenter to drive.
 */
package com.l99.im_mqtt.chatting;

import android.support.annotation.IntRange;

import com.l99.im_mqtt.adapter.MqChatMsgAdapter;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;
import com.calmeto.mqttsdk.dao.TeamInfo;

import java.util.ArrayList;
import java.util.List;

class MqChattingContact {

    interface Presenter extends BasePresenter{
        void fetchHistoryMsgs(long topMsgId, boolean isAutoLoading);
        void checkDbAndShowHistory(long time);
        void fetchNewestMsgs();
        /**
         * Sets the conversation type and topic id that later history and newest-message queries
         * are scoped by.
         */
        void setChatMainType(@IntRange int mainType, long topicName);
    }

    interface View extends BaseView<Presenter> {
        /**
         * Schedules pull-down loading to be disabled after a delay; cancelDiablePullDownTask
         * withdraws a pending one.
         */
        void startDiablePullDownDelay();
        void cancelDiablePullDownTask();
        void updateNewMsgs(List<ChatMsgExt> newMsgList);
        void updateNewMsgs(List<ChatMsgExt> newMsgList, boolean isSelectLast);
        void updateHistoryMsgs(final int numPulled, ArrayList<ChatMsgExt> msgs);
        void selectLastItem();
        void plusUnreadCount();
        void delInprogressMsg(long msgTempId, String errInfo);
        void addOrUpdateSingleMsg(ChatMsgExt chatMsgExt);
        void updateAnonymousUI(boolean fromLongClick);
        void setAnonymousFeatureEnable(boolean isGroupMaster);
        MqChatMsgAdapter getChatListAdapter();
        void setTeamInfo(TeamInfo teamInfo);
        TeamInfo getTeamInfo();
    }
}
