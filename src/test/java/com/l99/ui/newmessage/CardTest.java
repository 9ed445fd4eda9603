package com.l99.ui.newmessage;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.calmeto.mqttsdk.dao.ChatMsg;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.ui.userdomain.activity.CSCardAct;

import org.junit.Test;

/** A profile card sent to a recent chat: picked from the recent list, delivered with the card's name. */
public class CardTest extends RecentChatBase {

    @Test
    public void cardGoesToThePickedRecentChat() throws Exception {
        NYXUser shown = register();
        recentChat();
        Activity host = host();
        CSCardAct.start(host, shown.account_id, shown.photo_path, shown.name, shown.long_no);
        CSCardAct card = next(host);
        ExpandableListView list = card.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() > 1);
        list.performItemClick(list.getChildAt(1), 1, 0);
        waitFor(() -> {
            for (ChatMsg m : db.getPrivateChatMsgLimitDesc(peer.account_id, 5))
                if (m.getBody().contains("\"nickname\":\"" + shown.name + "\"") && "success".equals(m.getSendMsgState())) return true;
            return false;
        });
        assertTrue(card.isFinishing());
    }
}
