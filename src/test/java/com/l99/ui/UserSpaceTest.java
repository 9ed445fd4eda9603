package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Checkable;
import android.widget.TextView;

import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.chatting.MqChattingActivity;
import com.l99.live.CSLiveOverLogListAct;
import com.l99.live.CSLiveOverLogViewer;
import com.l99.live.play.PLMediaPlayerActivity;
import com.l99.ui.index.HomePageTabsActivity;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's profile: follow, unfollow (confirmed), blacklist from the menu, chat. */
@RunWith(RobolectricTestRunner.class)
public class UserSpaceTest extends UiTest {

    @Test
    public void followUnfollowBlacklistAndChat() throws Exception {
        NYXUser other = signUp();
        signUp();
        CSUserSpaceAct act = open(CSUserSpaceAct.class, a -> SchemeRouter.openUserSpace(a, other.account_id, false));
        until(() -> other.name.equals(((TextView) act.findViewById(R.id.tv_top_name)).getText().toString()));
        act.findViewById(R.id.follow_btn_).performClick();
        until(() -> ((Checkable) act.findViewById(R.id.follow_btn_)).isChecked());
        act.findViewById(R.id.follow_btn_).performClick();
        clickInDialog(R.id.confirm);
        until(() -> act.getString(R.string.unfollow_successful).equals(toast()));

        act.findViewById(R.id.chat_btn_).performClick();
        assertEquals(MqChattingActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        act.findViewById(R.id.more_btn_).performClick();
        clickInDialog(R.id.tv_add_blacklist);
        clickInDialog(R.id.tv_add_blacklist);
        until(() -> act.getString(R.string.add_black_success).equals(toast()));
    }

    /** Another user's space: its header's name shows their name. */
    @Test
    public void headerShowsTheName() throws Exception {
        NYXUser other = signUp();
        signUp();
        CSUserSpaceAct act = open(CSUserSpaceAct.class, a -> SchemeRouter.openUserSpace(a, other.account_id, false));
        TextView name = act.findViewById(R.id.name);
        until(() -> name.isShown() && other.name.equals(name.getText().toString()));
    }

    /** A user who is live (the seed account 小雨), from the nearby list: the live badge and its prompt lead to the room. */
    @Test
    public void liveUsersSpaceLeadsToTheRoom() throws Exception {
        signUp();
        CSUserSpaceAct act = nearbySpace("小雨");
        until(() -> act.findViewById(R.id.rl_personal_live_flag).getVisibility() == android.view.View.VISIBLE);
        until(() -> dialogMessage().equals("TA正在直播，快去看看吧"));
        clickInDialog(R.id.confirm);
        until(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(PLMediaPlayerActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /** 小雨's last live shows on her space; it opens her replays, and one plays. */
    @Test
    public void replayCardOpensTheReplays() throws Exception {
        signUp();
        CSUserSpaceAct act = nearbySpace("小雨");
        android.view.View card = act.findViewById(R.id.live_container);
        until(() -> card.getVisibility() == android.view.View.VISIBLE && shown(card, "昨晚"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss(); // her live's prompt
        card.performClick();
        CSLiveOverLogListAct replays = next(act, CSLiveOverLogListAct.class);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                ((android.view.ViewGroup) replays.findViewById(R.id.id_content)).getChildAt(0);
        until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() > 0);
        ((android.view.View) com.l99.live.LiveJobs.withText(list, "昨晚").getParent()).performClick();
        next(replays, CSLiveOverLogViewer.class);
    }

    /** The space's meet panel made on a context that is not an Activity still lists a visitor's meets. */
    @Test
    public void meetPanelOnTheAppContextListsTheMeets() {
        com.l99.api.nyx.data.LatestMeetsBean meet = new com.l99.api.nyx.data.LatestMeetsBean();
        meet.intentTypeName = "看电影";
        com.l99.api.nyx.data.UserSpace space = new com.l99.api.nyx.data.UserSpace();
        space.latestMeets = java.util.Collections.singletonList(meet);
        com.l99.tryst.diyview.ViewSpaceTrystPanel panel =
                new com.l99.tryst.diyview.ViewSpaceTrystPanel(org.robolectric.RuntimeEnvironment.getApplication());
        panel.bind(false, 1, space);
        org.junit.Assert.assertTrue(shown(panel, "看电影"));
    }

    /** The nearby tab's row of the named user opens their space. */
    public static CSUserSpaceAct nearbySpace(String name) {
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_NEARBY);
        android.view.View root = main.findViewById(R.id.usersRecyclerView); // the nearby list (the hall's live anchors show names too)
        until(() -> shown(root, name));
        android.view.View row = com.l99.live.LiveJobs.withText(root, name);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (android.view.View) row.getParent();
        row.findViewById(R.id.avatar).performClick(); // the row's avatar opens the space
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        CSUserSpaceAct act = next(main, CSUserSpaceAct.class);
        until(() -> name.equals(((TextView) act.findViewById(R.id.tv_top_name)).getText().toString()));
        return act;
    }
}
