package com.l99.ui.newmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calmeto.mqttsdk.core.MQTTChatType;
import com.l99.bedchat.R;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.ui.index.HomePageTabsActivity;
import com.l99.ui.newmessage.fragment.MsgListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The messages tab's recent chats: "mark all read" from its options, delete a chat by a long press, and what a row reads. */
public class RecentChatsTest extends RecentChatBase {

    private Fragment msg;
    private MsgListFragment frag;
    private ExpandableListView list;

    /** The main screen on its messages tab, its recent chats loaded. */
    private void messagesTab() {
        app.sessionActive = true; // signed in to IM above, as the start leaves it
        HomePageTabsActivity tabs = Robolectric.buildActivity(HomePageTabsActivity.class,
                new Intent().putExtra("toMessage", true)).setup().get();
        msg = tabs.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        frag = (MsgListFragment) msg.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MsgListFragment).findFirst().get();
        list = frag.getView().findViewById(R.id.list);
        waitFor(() -> frag.adapter.getGroupCount() > 0 && list.isGroupExpanded(frag.adapter.getGroupCount() - 1));
    }

    @Test
    public void markAllReadThenDeleteChat() throws Exception {
        recentChat();
        messagesTab();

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

    /** A picture's row reads as its notification does ("[" + text_add_image + "]"), not as the picture's JSON. */
    @Test
    public void pictureRow_readsItsSummary() throws Exception {
        me = register();
        peer = signIn(register());
        File img = new File(app.getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MqMsgSendHelper.sendImgMqMsg(img.getPath(), 0, MQTTChatType.PrivateMsg, me.account_id); // as the chat's picture action
        waitFor(() -> "success".equals(db.getPrivateChatMsgLimitDesc(me.account_id, 1).get(0).getSendMsgState()));
        signIn(me);
        waitFor(() -> db.getAllPrivateUnreadNotMeCount(me.account_id) > 0);
        messagesTab();
        String summary = "[" + app.getString(R.string.text_add_image) + "]";
        waitFor(() -> rowTexts(list).contains(summary));
        assertTrue(rowTexts(list).contains(peer.name));
    }

    /** The sender's row reads the message just sent: a wink from the chat opened on that row. */
    @Test
    public void sendersRow_readsTheMessageJustSent() throws Exception {
        recentChat();
        messagesTab();
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(frag.adapter.getGroupCount() - 1, 0)), 0);
        action(next(frag.getActivity()), R.string.ogle);
        waitFor(() -> rowTexts(list).contains("[" + app.getString(R.string.ogle) + "]"));
    }

    /** A team whose last message is a finger game is listed, its row reading the game's name. */
    @Test
    public void teamRow_readsItsFingerGame() throws Exception {
        me = signIn(register());
        int id = team();
        Activity chat = teamChat(id);
        action(chat, R.string.mora);
        ShadowDialog.getLatestDialog().findViewById(R.id.mora_way_two).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.longbi_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure_fist).performClick();
        waitFor(() -> sentInTeam(id));
        messagesTab();
        waitFor(() -> rowTexts(list).contains("[" + app.getString(R.string.mora) + "]"));
    }

    /** The texts of the list's shown rows. */
    private static java.util.List<String> rowTexts(android.view.View v) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts.addAll(rowTexts(((ViewGroup) v).getChildAt(i)));
        return texts;
    }
}
