package com.l99.ui.newmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.ExpandableListView;

import com.calmeto.mqttsdk.core.MQTTChatType;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.im_mqtt.ImTestBase;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.ui.newmessage.fragment.MsgListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The recent-chat list: "mark all read" from its options, and delete a chat by a long press. */
public class RecentChatsTest extends ImTestBase {

    @Test
    public void markAllReadThenDeleteChat() throws Exception {
        NYXUser me = register(), peer = signIn(register());
        MqMsgSendHelper.sendTxtMqMsg("hi", MQTTChatType.PrivateMsg, me.account_id);
        waitFor(() -> "success".equals(db.getPrivateChatMsgLimitDesc(me.account_id, 1).get(0).getSendMsgState()));
        signIn(me); // the message waits on the server for me
        waitFor(() -> db.getAllPrivateUnreadNotMeCount(me.account_id) > 0);
        Activity host = host();
        MsgListFragment frag = new MsgListFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, frag).commitNow();
        ExpandableListView list = host.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 1);

        frag.showMoreOptions();
        DialogFragment options = (DialogFragment) host.getFragmentManager().getFragments().get(1);
        options.getDialog().findViewById(R.id.msg_to_read).performClick();
        waitFor(() -> db.getAllPrivateUnreadNotMeCount(me.account_id) == 0);

        assertTrue(list.performItemLongClick(list.getChildAt(1), 1, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> db.getRecentPrivateMsgList() == null || db.getRecentPrivateMsgList().isEmpty());
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
    }
}
