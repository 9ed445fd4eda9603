/*
 * Robolectric tests that build data on the servers through ApiClient, then drive the post detail
 * screen, the all-replies screen and the feed, and check what they show or what the server then
 * holds. Accounts come from LiveJobs.signUp or UiTest's signUp; the tests treat each sign-up as
 * switching the current account and switch back with setCurrentUser where the viewer must be the
 * author. Screens are built with Robolectric or reached with LiveJobs.next, and asynchronous
 * results are awaited with LiveJobs.waitFor or until rather than a fixed delay.
 */
package com.l99.dashboard;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.dashboard.activity.DashboardContent;
import com.l99.dashboard.activity.ShowAllSecondComment;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.live.LiveJobs;
import com.l99.params.ParamPair;
import com.l99.ui.index.HomePageTabsActivity;
import com.l99.ui.index.friendscircle.CSFavoriteActivity;
import com.l99.ui.post.activity.Publish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A post's detail: who liked it, comment on it, reply to the comment (the reply stays under its floor), report it,
 * and only its writer may delete it, with its replies; a post's pictures in its row and its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest extends com.l99.ui.UiTest {

    @Test
    public void commentReplyReportAndDelete() throws Exception {
        NYXUser me = LiveJobs.signUp("13800000105");
        ApiClient api = ApiClient.getInstance();
        Response posted = api.postDovebox(Collections.singletonList(new ParamPair<>("text_content", "今天"))).execute().body();
        long dashboardId = posted.data.dashboard.dashboard_id;
        LiveJobs.signUp("13800000116");
        // Runs as the second account; the second argument carries the author's account id.
        api.likeDashboard("" + dashboardId, "" + me.account_id).execute(); // another user likes it
        DoveboxApp.getInstance().setCurrentUser(me);
        DashboardContent act = detail(dashboardId);
        // The comment layout holds its ListView as its first child.
        ListView list = (ListView) ((DashboardCommentListLayout) act.findViewById(R.id.comment_list)).getChildAt(0);
        // Two rows while there are no comments, the post and the footer; the next wait expects "1"
        // for the single like.
        LiveJobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // the post, the footer
        LiveJobs.waitFor(() -> "1".equals(((android.widget.TextView) act.findViewById(R.id.pins_num)).getText().toString()));

        View input = act.findViewById(R.id.reply_input);
        input.performClick();
        // send fills the input's own text box and presses its publish button; the new floor makes
        // a third row.
        send(input, "沙发");
        LiveJobs.waitFor(() -> list.getAdapter().getCount() == 3);
        // A row built from the adapter outside the list; the test relies on its listeners to reply
        // to and long-click this floor below.
        View item = list.getAdapter().getView(1, null, list);
        item.findViewById(R.id.comment_replies_content).performClick(); // reply to it
        send(input, "回复沙发");
        // -1 as the second argument lists the floors; num on the first floor counts its replies,
        // so 1 means the reply landed under the floor rather than as a new floor.
        LiveJobs.waitFor(() -> api.fetchDashboardComments(dashboardId, -1, 0, false, 20).execute().body().data.comments.get(0).num == 1);
        // Three rows again, post, floor and footer: the reply adds no row of its own.
        DashboardContent again = detail(dashboardId); // reopened: one floor, its reply under it
        ListView floors = (ListView) ((DashboardCommentListLayout) again.findViewById(R.id.comment_list)).getChildAt(0);
        LiveJobs.waitFor(() -> floors.getAdapter() != null && floors.getAdapter().getCount() == 3);
        // Letting pending work finish and counting again shows no late load adds a row.
        LiveJobs.idle();
        assertEquals(3, floors.getAdapter().getCount());
        // Kept before the delete so the floor's replies can still be queried once it is gone.
        long floorId = api.fetchDashboardComments(dashboardId, -1, 0, false, 20).execute().body().data.comments.get(0).comment_id;

        // The long-click dialog offers report as comment_dialog02 and delete as comment_dialog03.
        item.findViewById(R.id.comment_replies_content).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_dialog02).performClick(); // report
        LiveJobs.waitFor(() -> act.getString(R.string.string_report_success).equals(ShadowToast.getTextOfLatestToast()));
        // With a different account signed in, the next dialog must hide the delete entry.
        LiveJobs.signUp("13800000115"); // another reader may not delete it
        item.findViewById(R.id.comment_replies_content).performLongClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.comment_dialog03).getVisibility());
        // Dismissed so the next getLatestDialog returns the author's dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();
        DoveboxApp.getInstance().setCurrentUser(me);
        item.findViewById(R.id.comment_replies_content).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_dialog03).performClick(); // delete, it is mine
        LiveJobs.waitFor(() -> api.fetchDashboardComments(dashboardId, -1, 0, false, 20).execute().body().data.comments.isEmpty());
        // Passing the floor's id instead of -1 lists its replies; zero shows they were removed
        // with it.
        assertEquals(0, api.fetchDashboardComments(dashboardId, floorId, 0, false, 20).execute().body().data.comments.size()); // its reply went with it
    }

    /**
     * Builds the detail through create, start and resume with only the post's id as extra.
     */
    private static DashboardContent detail(long dashboardId) {
        Intent intent = new Intent(DoveboxApp.appContext, DashboardContent.class).putExtra("dashboard_id", dashboardId);
        return Robolectric.buildActivity(DashboardContent.class, intent).setup().get();
    }

    /** A floor's replies (CommentItem's "more replies" opens them): tapping the floor opens the reply input below the list. */
    @Test
    public void replyFromAllRepliesScreen() throws Exception {
        NYXUser me = LiveJobs.signUp("13800000125");
        ApiClient api = ApiClient.getInstance();
        long dashboardId = api.postDovebox(Collections.singletonList(new ParamPair<>("text_content", "明天"))).execute().body().data.dashboard.dashboard_id;
        // -1 twice posts a top-level floor; the loop below passes the floor's id to reply under
        // it.
        api.sendDashboardComment(dashboardId, -1, -1, "沙发").execute();
        com.l99.dovebox.common.data.dao.Comment floor = api.fetchDashboardComments(dashboardId, -1, 0, false, 20).execute().body().data.comments.get(0);
        for (String reply : new String[] {"一", "二", "三"}) { // two show under the floor, the third behind "more"
            api.sendDashboardComment(dashboardId, me.account_id, floor.comment_id, reply).execute();
        }
        DashboardContent post = detail(dashboardId);
        ListView floors = (ListView) ((DashboardCommentListLayout) post.findViewById(R.id.comment_list)).getChildAt(0);
        // The link names the one reply not shown under the floor, and appears only after the
        // comments load.
        LiveJobs.waitFor(() -> LiveJobs.withText(floors, "更多1条回复>") != null);
        LiveJobs.withText(floors, "更多1条回复>").performClick();
        // The link starts ShowAllSecondComment; next returns that started screen.
        ShowAllSecondComment act = LiveJobs.next(post, ShowAllSecondComment.class);
        ListView list = (ListView) act.findViewById(R.id.secondcomment_listview);
        LiveJobs.waitFor(() -> list.getChildCount() > 0);
        // Position 0 is the floor, whose tap shows the reply input.
        list.performItemClick(list.getChildAt(0), 0, 0); // the floor itself
        View input = act.findViewById(R.id.background);
        assertEquals(View.VISIBLE, input.getVisibility());
        send(input, "楼上说得对");
        // Three earlier replies plus this one make 4.
        LiveJobs.waitFor(() -> api.fetchDashboardComments(dashboardId, -1, 0, false, 20).execute().body().data.comments.get(0).num == 4);
    }

    /** A floor without replies, opened with the extras CommentItem puts: its footer loads the replies again. */
    @Test
    public void footerOfFloorWithoutReplies() throws Exception {
        LiveJobs.signUp("13800000127");
        ApiClient api = ApiClient.getInstance();
        long dashboardId = api.postDovebox(Collections.singletonList(new ParamPair<>("text_content", "后天"))).execute().body().data.dashboard.dashboard_id;
        api.sendDashboardComment(dashboardId, -1, -1, "沙发").execute();
        com.l99.dovebox.common.data.dao.Comment floor = api.fetchDashboardComments(dashboardId, -1, 0, false, 20).execute().body().data.comments.get(0);
        // The extras are copied from the fetched floor under the keys the screen reads; the floor
        // has no replies yet, so its num is 0.
        Intent intent = new Intent(DoveboxApp.appContext, ShowAllSecondComment.class).putExtra("dashboard_id", dashboardId)
                .putExtra("user", floor.account).putExtra("account_id", floor.comment_id).putExtra("floor", floor.floor)
                .putExtra("account_tab", floor.content).putExtra("long_no", floor.time).putExtra("key_number", (long) floor.num);
        ShowAllSecondComment act = Robolectric.buildActivity(ShowAllSecondComment.class, intent).setup().get();
        View progress = act.findViewById(R.id.allcomment_foot_pro);
        // The progress view hiding marks the end of a load; the second wait covers the reload
        // started by tapping the footer.
        LiveJobs.waitFor(() -> progress.getVisibility() == View.GONE); // loaded: no replies
        act.findViewById(R.id.layout_allcomment_foot).performClick();
        LiveJobs.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(2, ((ListView) act.findViewById(R.id.secondcomment_listview)).getAdapter().getCount()); // the floor and the footer, no reply
    }

    /** A post with two photos, published and opened from the me tab's 朋友圈: its row and its detail show both pictures under its text. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // pictures decode
    public void detailShowsThePhotos() throws Exception {
        NYXUser author = signUp();
        Publish publish = open(Publish.class, Navigator::openPublish);
        type(publish, R.id.post_content, "两张照片");
        // The photo picker's answer is delivered by hand: an OK result carrying two photo paths
        // under LocalPhoto.
        publish.onActivityResult(77, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("LocalPhoto",
                new java.util.ArrayList<>(java.util.Arrays.asList(photo("a.png"), photo("b.png")))));
        publishThroughUploader(publish);
        // A second account follows the author so the post shows in its feed.
        signUp();
        ApiClient.getInstance().follow("" + author.account_id).execute();
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_ME);
        main.findViewById(R.id.layout_friend_msg).performClick(); // 朋友圈
        CSFavoriteActivity feed = LiveJobs.next(main, CSFavoriteActivity.class);
        // Waits until both thumbnails in the row have decoded, which needs the native graphics
        // mode.
        until(() -> loaded(feed.findViewById(R.id.nine_grid)) == 2); // the row's thumbnails
        // This view on the row opens the post's detail.
        feed.findViewById(R.id.rl_btn_reply).performClick();
        DashboardContent detail = LiveJobs.next(feed, DashboardContent.class);
        until(() -> loaded(detail.findViewById(R.id.dashboard_photo_root)) == 2); // its photos
        assertNotNull(LiveJobs.withText(detail.getWindow().getDecorView(), "两张照片")); // the text, without the markers
    }

    /** The pictures under root that show their image. */
    private static int loaded(View root) {
        // A SimpleDraweeView counts 1 when its hierarchy holds an image; a ViewGroup adds up its
        // children, so a grid with two loaded pictures gives 2 and any other view gives 0.
        int n = root instanceof SimpleDraweeView && ((SimpleDraweeView) root).getHierarchy().hasImage() ? 1 : 0;
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            n += loaded(((android.view.ViewGroup) root).getChildAt(i));
        }
        return n;
    }

    /**
     * Both views are looked up inside input, so it must be the container holding the text box and
     * the send button.
     */
    private static void send(View input, String text) {
        ((EditText) input.findViewById(R.id.content)).setText(text);
        input.findViewById(R.id.publish).performClick();
    }
}
