/*
 * Receives the MQTT agent's callbacks through one shared instance; callbacks arrive only between
 * registerListener and unRegisterListener. For each arrived message it first republishes team data
 * as EventBus events, then opens the kick-out dialog if the event is flagged, then schedules a
 * delayed notification task for a new private or team chat message. The message callback is the
 * only one that does any work.
 */
package com.l99.im_mqtt.chatting;

import android.content.Intent;
import android.os.Handler;

import com.l99.DoveboxApp;
import com.l99.im_mqtt.dialog_style_activity.ImKickOutActivity;

import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.dao.TeamDynamic;
import com.calmeto.mqttsdk.dao.TeamInfo;
import com.calmeto.mqttsdk.entity.TeamDynamicData;
import com.calmeto.mqttsdk.entity.NewMsgArrive;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;
import com.l99.im_mqtt.event.GroupNumChangeEvent;
import com.l99.im_mqtt.event.TeamListChangedEvent;
import com.l99.notify.TeamInfoHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * 新消息处理分发
 * 单例，收到私聊或群聊新消息后延迟显示通知栏
 */
public class MqEventDispatch implements MQTTMessageListener {

    private static MqEventDispatch mInstance = new MqEventDispatch();

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that first loads
     * this class, and that thread must have one.
     */
    private final Handler mHandler = new Handler();

    /**
     * Holds the most recently scheduled task so the next chat message can cancel it before it
     * runs.
     */
    private ShowNotifyTask mNotifyTask;

    private MqEventDispatch() {
    }

    public static MqEventDispatch getInstance() {

        return mInstance;
    }

    //注册事件监听
    public void registerListener() {
        MQTTAgent.getInstance().registerMsgListener(this);
    }

    //取消注册事件监听
    public void unRegisterListener() {
        MQTTAgent.getInstance().unRegisterMsgListener(this);
    }

    @Override
    public void onMsgArrived(EventMsgArrived msgEvent) {
        // Team events are posted for every arrived message, before the kick-off check and whatever
        // the message type.
        postTeamEvents(msgEvent);
        // The server logged this session out: ask whether to log in again.
        if (msgEvent.isKickOff()) {
            DoveboxApp app = DoveboxApp.getInstance();
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an activity.
            app.startActivity(new Intent(app, ImKickOutActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        NewMsgArrive msg = msgEvent.getNewMsgArrive();
        if(msg != null && (msg.isNewPrivateMsg() || msg.isNewTeamChatMsg())){
            // Cancelling the pending task before posting a new one means close messages produce
            // one attempt, for the latest event. Example: messages at 0 s and 0.4 s cancel the
            // first task, and only the second one runs, at 1.4 s.
            if(mNotifyTask != null){
                mHandler.removeCallbacks(mNotifyTask);
            }
            mNotifyTask = new ShowNotifyTask(msgEvent);
            mHandler.postDelayed(mNotifyTask,1000);
        }
    }

    /**
     * Team replies reach the screens as EventBus events: a team's info as TeamInfoHolder, new team
     * notices as TeamListChangedEvent, and each notice's type as GroupNumChangeEvent.
     */
    private void postTeamEvents(EventMsgArrived msgEvent) {
        // instanceof is also false when the payload is null, so no TeamInfoHolder is posted then.
        if (msgEvent.getMonkeyKinMsg() instanceof TeamInfo) {
            EventBus.getDefault().post(new TeamInfoHolder((TeamInfo) msgEvent.getMonkeyKinMsg()));
        }
        TeamDynamicData dynamicData = msgEvent.getTeamDynamicData();
        if (dynamicData != null) {
            if (!dynamicData.getTeamDynamicList().isEmpty()) {
                EventBus.getDefault().post(new TeamListChangedEvent(dynamicData.getTeamDynamicList()));
            }
            // Each entry of getAllDynamicList is posted separately, and an empty list posts
            // nothing. The list event above uses the other list, getTeamDynamicList.
            for (TeamDynamic dynamic : dynamicData.getAllDynamicList()) {
                EventBus.getDefault().post(new GroupNumChangeEvent(dynamic.getType()));
            }
        }
    }

    @Override
    public void onMsgSend(EventMsgSend event) {

    }

    @Override
    public void onConnect(EventConnect event) {

    }

    @Override
    public void onCommandSend(EventCommand commandEvent) {
    }

    @Override
    public void onDisconnect(EventConnectionLos event) {

    }

}
