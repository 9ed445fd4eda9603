package com.l99.live;

import android.app.Activity;
import android.view.View;
import com.l99.ui.pay.act.RechargeActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.mqttsdk.dao.ChatMsg;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.liveshow.CSLiveShowPersonalIntroductionDialogFragment;

import com.l99.bedchat.R;
import com.l99.dialog_frag.CSLiveShowShareDialogFragment;
import com.l99.live.play.PLMediaPlayerActivity;
import com.l99.liveshow.CSLiveShowGiftDialogFragment;
import com.l99.liveshow.LiveShowChatRoomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Watch a live: chat, the gift panel, a viewer's card, the share card and a report on the anchor. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {

    @Test
    public void chatGiftAndShareFromTheRoom() {
        LiveJobs.signUp("13800000102");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveNavigator.playLive(host, 1000001); // the seed account's room
        LiveJobs.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        PLMediaPlayerActivity act = LiveJobs.next(host, PLMediaPlayerActivity.class);
        LiveShowChatRoomView room = (LiveShowChatRoomView) act.findViewById(R.id.liveShowChatRoomView);

        room.findViewById(R.id.action_chat).performClick();
        EditText input = (EditText) room.findViewById(R.id.edittext);
        input.setText("hello");
        room.findViewById(R.id.btn_send_msg).performClick();
        assertEquals("", input.getText().toString());

        room.findViewById(R.id.btn_send_gift).performClick(); // the car costs more than a new account has
        View panel = LiveJobs.shown(act, CSLiveShowGiftDialogFragment.class).getView();
        LiveJobs.waitFor(() -> LiveJobs.withText(panel, "跑车") != null);
        ((View) LiveJobs.withText(panel, "跑车").getParent()).performClick();
        panel.findViewById(com.iqcong.qingcongqi.R.id.btn_send).performClick();
        // the short balance swaps in the recharge view for a moment; the user taps it then
        panel.findViewById(R.id.to_charge).addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> v.performClick());
        LiveJobs.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(RechargeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        room.findViewById(R.id.action_share).performClick();
        assertNotNull(LiveJobs.shown(act, CSLiveShowShareDialogFragment.class));

        // a viewer's line in the room; tapping the name opens the viewer's card
        ChatMsg line = new ChatMsg(1, 0, 1, 0, 0, ChatMsgExt.Type.txt.getValue(), 9003, 7002, "hi",
                "{\"uid\":9003,\"name\":\"viewer\"}", null, System.currentTimeMillis(), "success", "7002", 1);
        room.appendGroupMessages(Collections.singletonList(line), false);
        RecyclerView list = (RecyclerView) room.findViewById(R.id.msg_items_RecyclerView);
        LiveJobs.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        TextView text = (TextView) list.getChildAt(0).findViewById(R.id.nameAndText);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        assertNotNull(LiveJobs.shown(act, CSLiveShowPersonalIntroductionDialogFragment.class));

        room.findViewById(R.id.action_more).performClick(); // the anchor's menu: report
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        LiveJobs.waitFor(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
