/*
 * Covers reporting from three entry points: another account's post, a report the server refuses,
 * and a live room's anchor card. Each path ends on the report screen, where the tests press
 * publish, most of them after choosing the report02 reason. Success is the report screen
 * finishing; failure is the expired-login toast with publish still enabled.
 */
package com.l99.ui.post;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;

import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.dashboard.activity.DashboardContent;
import com.l99.live.LiveNavigator;
import com.l99.live.play.PLMediaPlayerActivity;
import com.l99.liveshow.CSLiveShowPersonalIntroductionDialogFragment;
import com.l99.params.ParamPair;
import com.l99.ui.UiTest;
import com.l99.ui.post.activity.PublishReportDashboard;
import com.l99.ui.post.activity.PublishReportLiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Another's post: the detail's 举报 → a reason and a note, sent. A live room: a system line runs over it; the anchor's card → 举报 → a reason, sent. */
@RunWith(RobolectricTestRunner.class)
public class ReportPostAndLiveTest extends UiTest {

    @Test
    public void reportPost() throws Exception {
        signUp();
        // Posts through the API as the first account and keeps the new dashboard id.
        long id = ApiClient.getInstance().postDovebox(Collections.singletonList(new ParamPair<>("text_content", "广告")))
                .execute().body().data.dashboard.dashboard_id;
        // A second signUp switches to a new account, so the post opened next belongs to someone
        // else.
        signUp();
        DashboardContent detail = open(DashboardContent.class, a -> Navigator.openDashboard(a, id, 0, false));
        // clickText is retried until the 举报 entry is on screen and has been clicked, since the
        // detail loads after the screen opens.
        until(() -> clickText(detail.getWindow().getDecorView(), "举报"));
        PublishReportDashboard report = next(detail, PublishReportDashboard.class);
        report.findViewById(R.id.report02).performClick();
        type(report, R.id.post_content, "是广告");
        report.findViewById(R.id.publish).performClick();
        until(report::isFinishing);
    }

    /** A report the server refuses (here the session ran out) leaves publish usable, to send it again. */
    @Test
    public void refusedReportCanBeSentAgain() throws Exception {
        signUp();
        // Opens the report screen directly for dashboard 1, without going through a post's detail.
        PublishReportDashboard report = open(PublishReportDashboard.class, a -> a.startActivity(
                new android.content.Intent(a, PublishReportDashboard.class).putExtra("dashboard_id", 1L)));
        // Clearing the user before publish makes the server refuse the report with the
        // expired-login toast.
        com.l99.DoveboxApp.getInstance().clearCurrentUser();
        report.findViewById(R.id.publish).performClick();
        until(() -> "登录已过期，请重新登录".equals(toast()));
        assertTrue(report.findViewById(R.id.publish).isEnabled());
    }

    @Test
    public void reportLiveAnchor() throws Exception {
        signUp();
        // A bare activity serves only as the launcher, so the room's start can be caught from it.
        android.app.Activity from = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LiveNavigator.playLive(from, 1000001); // the seed account's room
        // playLive starts the room asynchronously; this waits until an activity has been queued.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        PLMediaPlayerActivity room = next(from, PLMediaPlayerActivity.class);
        com.l99.liveshow.LiveShowChatRoomView chat = room.findViewById(R.id.liveShowChatRoomView);
        // Appends one message of ChatMsgExt's live_sys type to the room's chat.
        chat.appendGroupMessages(Collections.singletonList(new com.calmeto.mqttsdk.dao.ChatMsg(1, 0, 1, 0, 0,
                com.l99.im_mqtt.entity.ChatMsgExt.Type.live_sys.getValue(), 9003, 7002, "小雨进入直播间",
                "{\"uid\":9003,\"name\":\"小雨\"}", null, System.currentTimeMillis(), "success", "7002", 1)), false);
        android.widget.TextView ticker = chat.findViewById(R.id.sys_msg_view).findViewById(R.id.nameAndText);
        until(() -> "小雨进入直播间".equals(ticker.getText().toString())); // the system ticker
        // Tapping the anchor's avatar opens the card dialog, which is found next by its class's
        // simple name used as tag.
        chat.findViewById(R.id.avatar).performClick();
        idle();
        Fragment card = room.getFragmentManager().findFragmentByTag(CSLiveShowPersonalIntroductionDialogFragment.class.getSimpleName());
        View reportButton = card.getView().findViewById(R.id.report);
        // The card shows 举报 for another account's room.
        assertTrue(reportButton.getVisibility() == View.VISIBLE);
        reportButton.performClick();
        PublishReportLiver report = next(room, PublishReportLiver.class);
        report.findViewById(R.id.report02).performClick();
        report.findViewById(R.id.publish).performClick();
        until(report::isFinishing);
    }
}
