package com.l99.live;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.mqttsdk.dao.ChatMsg;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.dialog_frag.CSLiveShowShareDialogFragment;
import com.l99.im_mqtt.ImTestBase;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.live.play.PLMediaPlayerActivity;
import com.l99.liveshow.CSLiveShowGiftDialogFragment;
import com.l99.liveshow.CSLiveShowPersonalIntroductionDialogFragment;
import com.l99.liveshow.LiveShowChatPresenter;
import com.l99.liveshow.LiveShowChatRoomView;
import com.l99.ui.pay.act.RechargeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watch a live from a link: the room joins its group over IM and shows the chat, the gift panel
 * sends the viewer to recharge when short, a chatter's card opens from the line, then share and report.
 */
public class WatchLiveTest extends ImTestBase {

    @Test
    public void joinChatGiftCardShareAndReport() throws Exception {
        PLMediaPlayerActivity act = openSeedRoom();
        LiveShowChatRoomView room = (LiveShowChatRoomView) act.findViewById(R.id.liveShowChatRoomView);

        room.findViewById(R.id.action_chat).performClick();
        ((EditText) room.findViewById(R.id.edittext)).setText("hello");
        room.findViewById(R.id.btn_send_msg).performClick(); // a member's line comes back from the room
        RecyclerView list = (RecyclerView) room.findViewById(R.id.msg_items_RecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2); // the viewer's entry and the line
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        String lines = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            lines += ((TextView) list.getChildAt(i).findViewById(R.id.nameAndText)).getText() + "\n";
        }
        assertTrue(lines, lines.contains("hello\n"));
        // another viewer's line as the room hands it on; tapping the name opens the viewer's card
        room.appendGroupMessages(Collections.singletonList(new ChatMsg(1, 0, 1, 0, 0, ChatMsgExt.Type.txt.getValue(), 9003,
                7002, "hi", "{\"uid\":9003,\"name\":\"viewer\"}", null, System.currentTimeMillis(), "success", "7002", 1)), false);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.layout(0, 0, 1000, 1000);
        TextView line = (TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.nameAndText);
        ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)[0].onClick(line);
        assertNotNull(LiveJobs.shown(act, CSLiveShowPersonalIntroductionDialogFragment.class));

        room.findViewById(R.id.btn_send_gift).performClick(); // the car costs more than a new account has
        View panel = LiveJobs.shown(act, CSLiveShowGiftDialogFragment.class).getView();
        waitFor(() -> LiveJobs.withText(panel, "跑车") != null);
        ((View) LiveJobs.withText(panel, "跑车").getParent()).performClick();
        panel.findViewById(com.iqcong.qingcongqi.R.id.btn_send).performClick();
        // the short balance swaps in the recharge view for a moment; the user taps it then
        panel.findViewById(R.id.to_charge).addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> v.performClick());
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(RechargeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        room.findViewById(R.id.action_share).performClick();
        assertNotNull(LiveJobs.shown(act, CSLiveShowShareDialogFragment.class));
        room.findViewById(R.id.action_more).performClick(); // the anchor's menu: report
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        waitFor(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The room's follow button follows the anchor, as the anchor's card does, and hides: tapped while a gift is sent. */
    @Test
    public void followButtonFollowsTheAnchorAndHides() throws Exception {
        PLMediaPlayerActivity act = openSeedRoom();
        act.findViewById(R.id.btn_send_gift).performClick(); // a rose, which a new account can pay for
        CSLiveShowGiftDialogFragment gifts = (CSLiveShowGiftDialogFragment) LiveJobs.shown(act, CSLiveShowGiftDialogFragment.class);
        waitFor(() -> LiveJobs.withText(gifts.getView(), "玫瑰") != null);
        ((View) LiveJobs.withText(gifts.getView(), "玫瑰").getParent()).performClick();
        gifts.getView().findViewById(com.iqcong.qingcongqi.R.id.btn_send).performClick();
        View follow = act.findViewById(R.id.btn_focus);
        assertTrue(follow.isShown());
        follow.performClick();
        waitFor(() -> follow.getVisibility() == View.GONE && !gifts.isAdded()); // the sent gift closes the panel
        assertEquals(act.getString(R.string.attention_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(1, com.l99.api.ApiClient.getInstance().fetchSimpleAccountInfo("1000001", 0).execute().body().data.follow_flag);
    }

    /** The room joined anew for another presenter (another live in the same view) counts as joined for it. */
    @Test
    public void aNewPresenterIsJoined() throws Exception {
        PLMediaPlayerActivity act = openSeedRoom();
        LiveShowChatPresenter.leaveRoom(); // as LiveShowChatRoomView.joinRoom does first
        LiveShowChatPresenter again = new LiveShowChatPresenter(com.l99.AppSessionState.getInstance().getLiveGroupId(),
                (LiveShowChatRoomView) act.findViewById(R.id.liveShowChatRoomView));
        again.onPresenterStart();
        waitFor(again::isJoined);
    }

    /** A new account signs in and opens the seed account's room from a link. */
    private PLMediaPlayerActivity openSeedRoom() throws Exception {
        signIn(register());
        Activity host = host();
        SchemeRouter.routeUrl(host, "chuangshang://live?id=1000001");
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return next(host);
    }
}
