package com.l99.ui.newmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.l99.bedchat.R;
import com.l99.ui.newmessage.fragment.MsgListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The recent-chat list: "mark all read" from its options, and delete a chat by a long press. */
public class RecentChatsTest extends RecentChatBase {

    @Test
    public void markAllReadThenDeleteChat() throws Exception {
        recentChat();
        Activity host = host();
        MsgListFragment frag = new MsgListFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, frag).commitNow();
        ExpandableListView list = host.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 1);

        frag.showMoreOptions();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msg_to_read) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_to_read).performClick();
        waitFor(() -> db.getAllPrivateUnreadNotMeCount(me.account_id) == 0);

        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> db.getRecentPrivateMsgList() == null || db.getRecentPrivateMsgList().isEmpty());
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
    }
}
