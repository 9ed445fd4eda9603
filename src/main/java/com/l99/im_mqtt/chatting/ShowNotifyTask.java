/*
 * Runs after the dispatcher's delay and posts a chat notification only while the app is in the
 * background. It looks the message up by its write id in the local single-chat or team-chat table.
 * A team message is dropped if its team is missing or its remind flag is 0. Any message already
 * marked read by the time the task runs is skipped; otherwise it is wrapped in ChatMsgExt and
 * handed to ChatNotifier.
 */
package com.l99.im_mqtt.chatting;

import com.l99.DoveboxApp;
import com.l99.bedutils.notify.ChatNotifier;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.utils.EasyUtils;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.TeamInfo;
import com.calmeto.mqttsdk.entity.NewMsgArrive;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;

public class ShowNotifyTask implements Runnable {

    private EventMsgArrived eventMsgArrived;
    public ShowNotifyTask(EventMsgArrived msgEvent) {
        eventMsgArrived = msgEvent;
    }

    /**
     * Keeps the last wrapped message built by run.
     */
    ChatMsgExt message;

    @Override
    public void run() {
        //仅在后台时，发送通知栏
        DoveboxApp application = DoveboxApp.getInstance();
        if(EasyUtils.isAppOnForeground(application)) {
            return;
        }
        NewMsgArrive msg = eventMsgArrived.getNewMsgArrive();
        MQTTDbOperation dbOperation = MQTTDbOperation.getInstance();
        ChatMsg dbMsg = null;

        if(msg.isNewPrivateMsg()){
            dbMsg = dbOperation.getSingleChatMsg(Long.valueOf(msg.getWriteId()));

        }else if(msg.isNewTeamChatMsg()){
            dbMsg = dbOperation.getTeamChatMsg(Long.valueOf(msg.getWriteId()));
            if(dbMsg != null){
                // A team message's topic name is parsed as the integer team id used to load its
                // settings.
                TeamInfo teamInfo = dbOperation.getTeamInfo(Integer.valueOf(dbMsg.getTopicName()));
                if(teamInfo == null || teamInfo.getIsNeedRemind() == 0){
                    //群免打扰或群信息不存在
                    dbMsg = null;
                }
            }

        }

        if(dbMsg != null){
            //本地已读标示
            if(dbMsg.getHasRead() == 1){
                // 已读 不在弹通知
                return;
            }
            message = new ChatMsgExt(dbMsg);
            ChatNotifier.notifyChatMessage(message);
        }
    }


}
