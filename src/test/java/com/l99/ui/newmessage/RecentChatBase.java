package com.l99.ui.newmessage;

import com.calmeto.mqttsdk.core.MQTTChatType;
import com.l99.api.nyx.data.NYXUser;
import com.l99.im_mqtt.ImTestBase;
import com.l99.im_mqtt.MqMsgSendHelper;

/** A signed-in user with one recent chat: the peer's message, kept by the server while the user was away. */
public abstract class RecentChatBase extends ImTestBase {
    protected NYXUser me, peer;

    protected void recentChat() throws Exception {
        me = register();
        peer = signIn(register());
        MqMsgSendHelper.sendTxtMqMsg("hi", MQTTChatType.PrivateMsg, me.account_id);
        waitFor(() -> "success".equals(db.getPrivateChatMsgLimitDesc(me.account_id, 1).get(0).getSendMsgState()));
        signIn(me);
        waitFor(() -> db.getAllPrivateUnreadNotMeCount(me.account_id) > 0);
    }
}
