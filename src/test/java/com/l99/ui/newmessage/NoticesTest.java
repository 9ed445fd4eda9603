/*
 * Drives the messages tab's notices under Robolectric. noticed() signs up a user who posts; after
 * a second sign-up, that other account likes and comments on the post and sends a gift. It then
 * opens the main screen on its messages tab and switches to notices. The tests follow the system
 * or about-me row into its list, check the notices' texts, then delete or clear them, or recreate
 * the about-me screen. The follow test builds its own follower instead of using noticed().
 */
package com.l99.ui.newmessage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.params.ParamPair;
import com.l99.ui.UiTest;
import com.l99.ui.index.HomePageTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The messages tab's notices: another user's gift and follow (system) and like and comment (about me). */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends UiTest {

    /** My post liked and commented on and a rose given to me by another; the tab opened at its notices. */
    private static HomePageTabsActivity noticed() throws Exception {
        ApiClient api = ApiClient.getInstance();
        NYXUser me = signUp();
        api.postDovebox(Collections.singletonList(new ParamPair<>("text_content", "晨跑"))).execute();
        // The first entry of my list, page 0, is taken to be the post just made, and its id is
        // what the like and comment target.
        long post = api.fetchDoveboxList(me.account_id, 0).execute().body().data.dashboards.get(0).dashboard_id;
        // The returned user is not kept; this sign-up only makes the following like, comment and
        // gift come from another account.
        signUp();
        api.likeDashboard("" + post, "" + me.account_id).execute();
        api.sendDashboardComment(post, 0, 0, "加油").execute();
        api.sendGift(1, false, me.account_id, 1).execute();
        // The app is switched back to me only after the other account's actions, so the tab shows
        // my notices.
        DoveboxApp.getInstance().setCurrentUser(me);
        HomePageTabsActivity tabs = Robolectric.buildActivity(HomePageTabsActivity.class,
                new Intent().putExtra("toMessage", true)).setup().get();
        // The "toMessage" extra opens the messages tab; this click switches it to its notices.
        tabs.findViewById(R.id.message_notify).performClick();
        return tabs;
    }

    @Test
    public void systemNoticeShownThenDismissed() throws Exception {
        HomePageTabsActivity tabs = noticed();
        // The system row's summary names the rose before it is opened, so the gift notice has
        // arrived.
        until(() -> ((TextView) tabs.findViewById(R.id.tv_system_msg_content)).getText().toString().contains("玫瑰"));
        tabs.findViewById(R.id.rl_notifi_system).performClick();
        SystemMsgAct notices = next(tabs, SystemMsgAct.class);
        RecyclerView list = notices.findViewById(R.id.list_refresh);
        until(() -> shown(list, "1个玫瑰"));
        // A long press on the first row brings up a delete dialog; idle() lets it show before its
        // confirm button is clicked.
        list.getChildAt(0).performLongClick();
        idle();
        clickInDialog(R.id.confirm);
        until(() -> !shown(list, "玫瑰"));
    }

    @Test
    public void aboutMeListsLikeAndCommentThenClears() throws Exception {
        HomePageTabsActivity tabs = noticed();
        tabs.findViewById(R.id.rl_about_me).performClick();
        CSNotificationChildAct aboutMe = next(tabs, CSNotificationChildAct.class);
        RecyclerView list = aboutMe.findViewById(R.id.list_refresh);
        until(() -> shown(list, "加油") && shown(list, "觉得很赞"));
        clickText(aboutMe.getWindow().getDecorView(), "清空");
        clickInDialog(R.id.confirm);
        until(() -> !shown(list, "加油"));
        // Clearing reaches the server too: after it, a fresh fetch of the notify list comes back
        // empty.
        org.junit.Assert.assertTrue(ApiClient.getInstance().fetchNotifyList(-1, 20, 20).execute().body().data.notifies.isEmpty());
    }

    /** The about-me screen turned (recreated): the restored list stays the only one. */
    @Test
    public void aboutMeKeepsOneListWhenRecreated() throws Exception {
        HomePageTabsActivity tabs = noticed();
        tabs.findViewById(R.id.rl_about_me).performClick();
        // The started intent is built into a controller so the screen can be recreated; next()
        // would not give that control.
        org.robolectric.android.controller.ActivityController<CSNotificationChildAct> aboutMe = Robolectric.buildActivity(
                CSNotificationChildAct.class, org.robolectric.Shadows.shadowOf(tabs).getNextStartedActivity()).setup();
        until(() -> shown(aboutMe.get().findViewById(R.id.list_refresh), "加油"));
        aboutMe.recreate();
        idle();
        // Exactly one fragment after recreate: a restored list plus a newly added one would make
        // two.
        org.junit.Assert.assertEquals(1, aboutMe.get().getFragmentManager().getFragments().size());
        until(() -> shown(aboutMe.get().findViewById(R.id.list_refresh), "加油"));
    }

    /** Another user follows me: the system notices say so. */
    @Test
    public void followMakesASystemNotice() throws Exception {
        NYXUser me = signUp();
        NYXUser fan = signUp();
        ApiClient.getInstance().follow("" + me.account_id).execute();
        DoveboxApp.getInstance().setCurrentUser(me);
        HomePageTabsActivity tabs = Robolectric.buildActivity(HomePageTabsActivity.class,
                new Intent().putExtra("toMessage", true)).setup().get();
        tabs.findViewById(R.id.message_notify).performClick();
        // Waits for the exact text, the follower's name followed by "关注了你", not just any notice.
        until(() -> ((TextView) tabs.findViewById(R.id.tv_system_msg_content)).getText().toString().equals(fan.name + "关注了你"));
        tabs.findViewById(R.id.rl_notifi_system).performClick();
        SystemMsgAct notices = next(tabs, SystemMsgAct.class);
        until(() -> shown(notices.findViewById(R.id.list_refresh), fan.name + "关注了你"));
    }
}
