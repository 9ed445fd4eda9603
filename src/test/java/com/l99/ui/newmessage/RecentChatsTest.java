package com.l99.ui.newmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.l99.bedchat.R;
import com.l99.ui.index.HomePageTabsActivity;
import com.l99.ui.newmessage.fragment.MsgListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The messages tab's recent chats: "mark all read" from its options, and delete a chat by a long press. */
public class RecentChatsTest extends RecentChatBase {

    @Test
    public void markAllReadThenDeleteChat() throws Exception {
        recentChat();
        app.sessionActive = true; // signed in to IM above, as the start leaves it
        HomePageTabsActivity tabs = Robolectric.buildActivity(HomePageTabsActivity.class,
                new Intent().putExtra("toMessage", true)).setup().get();
        Fragment msg = tabs.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        MsgListFragment frag = (MsgListFragment) msg.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MsgListFragment).findFirst().get();
        ExpandableListView list = frag.getView().findViewById(R.id.list);
        waitFor(() -> frag.adapter.getGroupCount() > 0 && list.isGroupExpanded(frag.adapter.getGroupCount() - 1));

        msg.getView().findViewById(R.id.rl_top_option).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msg_to_read) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.msg_to_read).performClick();
        waitFor(() -> db.getAllPrivateUnreadNotMeCount(me.account_id) == 0);

        // a peer who wrote and got no answer is under "未搭理", the last group
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(frag.adapter.getGroupCount() - 1, 0));
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(0, frag.adapter.totalChildCount());
        long t = System.currentTimeMillis(); // the reload "mark read" queued (2 s) finds nothing to rebuild it from
        waitFor(() -> System.currentTimeMillis() - t > 3000);
        assertTrue(db.getRecentPrivateMsgList() == null || db.getRecentPrivateMsgList().isEmpty());
    }
}
