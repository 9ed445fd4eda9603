/*
 * Robolectric tests of the games in a team chat, run through ImTestBase's helpers: an account is
 * signed in, a team is made and its chat opened, a game is picked from the chat's actions, and the
 * test then signs in another member to answer. Results are checked in the chat's views, in
 * dialogs, in messages stored in the local database and in balances fetched from the servers. A
 * freshly registered account holds 100 金币, which the stake and recharge cases rely on.
 */
package com.l99.im_mqtt;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.calmeto.mqttsdk.core.MQTTChatType;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;

import com.l99.bedchat.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team chat's games: red packets, rock-paper-scissors, truth or dare. */
public class GamesTest extends ImTestBase {

    @Test
    public void redPacket_sentToTheTeamAndOpenedByAMember() throws Exception {
        // The sender and the member are existing accounts logged in through the API; member adds
        // the second to the team.
        NYXUser owner = signIn(ApiClient.getInstance().login("CN", "13800000002", "meet0002", false).execute().body().data.user); // 阿杰
        int id = team();
        NYXUser member = member(owner, id, ApiClient.getInstance().login("CN", "13800000001", "meet0001", false).execute().body().data.user);
        Activity chat = teamChat(id);
        action(chat, R.string.redpacket);
        Activity send = next(chat);
        send.findViewById(R.id.bed_point_type).performClick(); // 银币, entered in hundreds
        ((EditText) send.findViewById(R.id.num)).setText("2");
        ((EditText) send.findViewById(R.id.amount)).setText("2");
        // Two packets of 2 in hundreds: 200 银币 split between two, 100 each.
        send.findViewById(R.id.send).performClick();
        waitFor(() -> sentInTeam(id));
        signIn(member);
        // The balance is read before opening so the share can be checked as a difference.
        com.l99.api.nyx.data.NYXResponseData before = ApiClient.getInstance().fetchAccountInfo().execute().body().data;
        Activity chat2 = teamChat(id);
        // The packet's image shows once the chat has loaded the message; its parent row takes the
        // tap.
        waitFor(() -> chat2.findViewById(R.id.imageview) != null);
        ((View) chat2.findViewById(R.id.imageview).getParent()).performClick(); // the packet in the chat
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        // Opening the packet starts its detail screen, awaited before next reads it.
        waitFor(() -> shadowOf(chat2).peekNextStartedActivity() != null);
        Activity detail = next(chat2);
        assertEquals("100.0", ((android.widget.TextView) detail.findViewById(R.id.amount)).getText().toString()); // her share of 200 in 2
        com.l99.api.nyx.data.NYXResponseData after = ApiClient.getInstance().fetchAccountInfo().execute().body().data;
        assertEquals(before.bed_money + 100, after.bed_money, 0); // into her 银币, not her 金币
        assertEquals(before.longbi_money, after.longbi_money, 0);
    }

    @Test
    public void redPacket_sentOneIsListedInMyHistory() throws Exception {
        signIn(register());
        Activity chat = teamChat(team());
        action(chat, R.string.redpacket);
        Activity send = next(chat);
        ((EditText) send.findViewById(R.id.num)).setText("1");
        ((EditText) send.findViewById(R.id.amount)).setText("10");
        send.findViewById(R.id.send).performClick();
        // The send screen finishes once the packet is accepted.
        waitFor(send::isFinishing);
        action(chat, R.string.redpacket);
        Activity again = next(chat);
        again.findViewById(R.id.view_top_option).performClick(); // 我的红包
        // This entry of the 我的红包 dialog opens the list of sent packets.
        ShadowDialog.getLatestDialog().findViewById(R.id.send_red_packet).performClick();
        android.support.v7.widget.RecyclerView list = next(again).findViewById(R.id.list_refresh);
        waitFor(() -> list.getAdapter().getItemCount() > 1); // the list's height is 0 here: bind its first row
        // Waiting and counting again would catch a second load of the first page.
        pause();
        assertEquals(2, list.getAdapter().getItemCount()); // the packet and the footer: the first page loads once
        // The row is created and bound by hand because the list lays out no rows at zero height.
        android.support.v7.widget.RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(h, 0);
        View row = h.itemView;
        assertEquals("随机红包 1个", ((android.widget.TextView) row.findViewById(R.id.name)).getText().toString());
        // Amount 10 in the default currency, 金币.
        assertEquals("10.0金币", ((android.widget.TextView) row.findViewById(R.id.amount)).getText().toString());
    }

    @Test
    public void rockPaperScissors_playAndReadTheRecords() throws Exception {
        signIn(register());
        int id = team();
        Activity chat = teamChat(id);
        action(chat, R.string.mora);
        android.app.Dialog mora = ShadowDialog.getLatestDialog();
        mora.findViewById(R.id.mora_way_two).performClick(); // scissors
        mora.findViewById(R.id.longbi_img).performClick(); // gold
        mora.findViewById(R.id.money_way_two).performClick(); // the second stake
        mora.findViewById(R.id.btn_sure_fist).performClick();
        waitFor(() -> sentInTeam(id));
        // The game message is read back from the team's stored messages, newest first, and its
        // JSON body parsed with Gson.
        com.l99.im_mqtt.body.MoraMessageBody game = new com.google.gson.Gson().fromJson(
                db.getChatMsgLimitDesc(id, 20, 5).get(0).getBody(), com.l99.im_mqtt.body.MoraMessageBody.class);
        // The second choice, scissors, stores as 1, and gold as money_type 1.
        assertEquals(1, game.getFinger_way());
        assertEquals(30, game.getMoney()); // the dialog's second stake
        assertEquals(1, game.getMoney_type());
        assertTrue(game.getGame_id() > 0);
        // The records button starts a screen, which next takes.
        mora.findViewById(R.id.mora_code_btn).performClick();
        next(chat);
    }

    @Test
    public void rockPaperScissors_aMemberAnswersAndTheWinnerTakesTheStake() throws Exception {
        NYXUser owner = signIn(register());
        int id = team();
        NYXUser member = member(owner, id);
        Activity chat = teamChat(id);
        action(chat, R.string.mora);
        android.app.Dialog mora = ShadowDialog.getLatestDialog();
        mora.findViewById(R.id.mora_way_two).performClick(); // scissors
        mora.findViewById(R.id.longbi_img).performClick(); // gold
        mora.findViewById(R.id.money_way_one).performClick(); // 10
        mora.findViewById(R.id.btn_sure_fist).performClick();
        waitFor(() -> sentInTeam(id));
        signIn(member);
        Activity chat2 = teamChat(id);
        waitFor(() -> chat2.findViewById(R.id.fist_img) != null);
        chat2.findViewById(R.id.fist_img).performClick(); // rock beats scissors
        // Sends the member's answer to the owner's game.
        chat2.findViewById(R.id.mora_send_btn).performClick();
        waitFor(() -> chat2.findViewById(R.id.result_msg) != null);
        // Stake 10 and no fee, so the member wins exactly 10.
        assertEquals("恭喜您赢了" + owner.name + "，赢得10金币,系统消耗0%,人品好就是不一样！",
                ((android.widget.TextView) chat2.findViewById(R.id.result_msg)).getText().toString());
        // 100 + 10 = 110 for the member; back as the owner, 100 - 10 = 90.
        assertEquals(110, ApiClient.getInstance().fetchAccountInfo().execute().body().data.longbi_money, 0);
        signIn(owner);
        Activity chat3 = teamChat(id);
        waitFor(() -> chat3.findViewById(R.id.result_msg) != null);
        assertTrue(((android.widget.TextView) chat3.findViewById(R.id.result_msg)).getText().toString().startsWith("很遗憾您输给了" + member.name));
        assertEquals(90, ApiClient.getInstance().fetchAccountInfo().execute().body().data.longbi_money, 0);
    }

    @Test
    public void truthOrDare_inviteTheTeamAndOpenTheRoom() throws Exception {
        signIn(register());
        int id = team();
        Activity chat = teamChat(id);
        action(chat, R.string.adventure);
        // Choosing truth invites the team; the wait needs both the sent message and a dialog with
        // the start button.
        ShadowDialog.getLatestDialog().findViewById(R.id.truth).performClick();
        waitFor(() -> sentInTeam(id) && ShadowDialog.getLatestDialog().findViewById(R.id.start) != null);
    }

    /** A player who closes the wheel during its countdown is shown the wheel of the next draw. */
    @Test
    public void truthOrDare_theNextWheelOpensAfterOneWasClosed() throws Exception {
        NYXUser me = signIn(register());
        int id = team();
        Activity chat = teamChat(id);
        ((EditText) chat.findViewById(R.id.et_msg_content)).setText("hi");
        chat.findViewById(com.iqcong.qingcongqi.R.id.btn_send).performClick();
        waitFor(() -> sentInTeam(id));
        // Two players: the signed-in account and one more with the next id, who is drawn as the
        // lucky one.
        com.l99.im_mqtt.bean.AdRespone.Player a = new com.l99.im_mqtt.bean.AdRespone.Player(), b = new com.l99.im_mqtt.bean.AdRespone.Player();
        a.account_id = me.account_id;
        a.name = me.name;
        a.photo_path = b.photo_path = "avatar/a.png";
        b.account_id = me.account_id + 1;
        b.name = "b";
        com.l99.im_mqtt.body.AdResultMessageBody draw = new com.l99.im_mqtt.body.AdResultMessageBody(); // as startAdventure broadcasts it
        draw.setNumber(2);
        draw.setPlayers(java.util.Arrays.asList(a, b));
        draw.setLuckyGuy(b);
        // The draw goes out as a team message; the open chat answers it with the wheel dialog.
        MqMsgSendHelper.sendResultAdventureMqMsg(draw, MQTTChatType.TeamChat, String.valueOf(id));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wheel) != null);
        android.app.Dialog wheel = ShadowDialog.getLatestDialog();
        wheel.findViewById(R.id.exit).performClick(); // within its 3 s countdown
        // Closing asks for confirmation; confirming must dismiss the wheel.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(wheel.isShowing());
        MqMsgSendHelper.sendResultAdventureMqMsg(draw, MQTTChatType.TeamChat, String.valueOf(id));
        // A second broadcast of the same draw must open a new wheel dialog, not the closed one.
        waitFor(() -> ShadowDialog.getLatestDialog() != wheel && ShadowDialog.getLatestDialog().findViewById(R.id.wheel) != null);
    }

    @Test
    public void redPacket_belowOnePerHeadIsRefused_beyondTheBalanceAsksToRecharge() throws Exception {
        signIn(register());
        Activity chat = teamChat(team());
        action(chat, R.string.redpacket);
        Activity send = next(chat);
        ((EditText) send.findViewById(R.id.num)).setText("5");
        ((EditText) send.findViewById(R.id.amount)).setText("2");
        // Five packets from 2 金币 is 0.4 each, below 1, so the screen refuses with a toast.
        send.findViewById(R.id.send).performClick();
        assertEquals("大方点还是要的，每人别低于1金币哦~", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.num)).setText("1");
        ((EditText) send.findViewById(R.id.amount)).setText("500"); // a new account holds 100
        // 500 exceeds the 100 held, so a recharge prompt appears and the screen stays open.
        send.findViewById(R.id.send).performClick();
        waitFor(() -> send.getFragmentManager().findFragmentByTag("RechargeTipsDialogFragment") != null);
        assertFalse(send.isFinishing());
        // The prompt is cancelled before the currency is switched.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        send.findViewById(R.id.bed_point_type).performClick(); // 50000 银币: it holds none
        // The 500 now counts in hundreds of 银币, which the account lacks, so a tips dialog offers
        // to earn 银币 instead.
        send.findViewById(R.id.send).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && "oh no!你的银币不足，是否去赚银币?".equals(
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips)).getText().toString()));
    }
}
