/*
 * A profile card is sent to the chat chosen from the recent-chat list. After registering the user
 * whose profile is shown and setting up a recent chat, the test opens that profile from the host
 * activity and taps the share menu's card entry. In the card screen it picks the list's second
 * child. It passes once one of the peer's five newest private messages names the user and has send
 * state success, and the card screen is finishing.
 */
package com.l99.ui.newmessage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.calmeto.mqttsdk.dao.ChatMsg;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.ui.userdomain.activity.CSCardAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A profile card, from the profile's share menu, sent to a recent chat picked from the list. */
public class CardTest extends RecentChatBase {

    @Test
    public void cardGoesToThePickedRecentChat() throws Exception {
        NYXUser shown = register();
        recentChat();
        Activity host = host();
        Navigator.openUserSpace(host, shown.account_id);
        Activity profile = next(host);
        profile.findViewById(R.id.iv_top_share).performClick();
        android.app.Dialog share = ShadowDialog.getLatestDialog(); // "send the card" waits for the profile to load
        // performClick returns true only when a listener handled the click, so the wait repeats
        // the click until it is handled and an activity start is queued.
        waitFor(() -> share.findViewById(R.id.share_to_card).performClick() && shadowOf(profile).peekNextStartedActivity() != null);
        CSCardAct card = next(profile);
        ExpandableListView list = card.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() > 1);
        list.performItemClick(list.getChildAt(1), 1, 0);
        waitFor(() -> {
            // The card is stored as a message body holding a nickname field, so the five newest
            // messages with the peer are searched for the shown user's name.
            for (ChatMsg m : db.getPrivateChatMsgLimitDesc(peer.account_id, 5))
                if (m.getBody().contains("\"nickname\":\"" + shown.name + "\"") && "success".equals(m.getSendMsgState())) return true;
            return false;
        });
        assertTrue(card.isFinishing());
    }
}
