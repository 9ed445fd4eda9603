package com.l99.im_mqtt;

import android.app.Activity;
import android.widget.EditText;

import com.l99.bedchat.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The team chat's games: red packets, rock-paper-scissors, truth or dare. */
public class GamesTest extends ImTestBase {

    @Test
    public void redPacket_sentToTheTeam() throws Exception {
        signIn(register());
        int id = team();
        Activity chat = teamChat(id);
        action(chat, R.string.redpacket);
        Activity send = next(chat);
        ((EditText) send.findViewById(R.id.num)).setText("2");
        ((EditText) send.findViewById(R.id.amount)).setText("10");
        send.findViewById(R.id.send).performClick();
        waitFor(() -> sentInTeam(id) && send.isFinishing());
    }

    @Test
    public void rockPaperScissors_playAndReadTheRecords() throws Exception {
        signIn(register());
        int id = team();
        Activity chat = teamChat(id);
        action(chat, R.string.mora);
        android.app.Dialog mora = ShadowDialog.getLatestDialog();
        mora.findViewById(R.id.mora_way_one).performClick();
        mora.findViewById(R.id.longbi_img).performClick();
        mora.findViewById(R.id.money_way_one).performClick();
        mora.findViewById(R.id.btn_sure_fist).performClick();
        waitFor(() -> sentInTeam(id));
        mora.findViewById(R.id.mora_code_btn).performClick();
        next(chat);
    }
}
