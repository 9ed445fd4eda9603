package com.l99.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.calmeto.mqttsdk.core.MQTTService;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.im_mqtt.myteam.MqMyTeamListAct;
import com.l99.live.LiveJobs;
import com.l99.ui.UiTest;
import com.l99.ui.post.activity.PublishBroadcastActivity;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The hall tab: a broadcast published from it comes back through the IM server's big hall into its feed. */
@RunWith(RobolectricTestRunner.class)
public class HallTest extends UiTest {

    @Test
    public void publishedBroadcastShowsInHallFeed() throws Exception {
        signUp();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), MQTTService.class); // the system binds the IM service
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(MQTTService.class, bind).create().get().onBind(bind));
        HomePageTabsActivity main = mainScreen();
        View root = main.getWindow().getDecorView();
        assertTrue(((android.widget.RadioButton) root.findViewById(R.id.rb_view_top_title)).isChecked()); // 全部广播, the page shown
        root.findViewById(R.id.publish).performClick();
        PublishBroadcastActivity publish = next(main, PublishBroadcastActivity.class);
        EditText edit = publish.findViewById(R.id.post_content);
        until(edit::isEnabled); // the prices' answer unlocks the editor
        String text = "大厅见" + System.nanoTime() % 100000;
        edit.setText(text);
        clickText(publish.getWindow().getDecorView(), "发布");
        until(() -> shown(root, text));
    }

    /** The title's filters: 我的广播 lists the poster's broadcasts, @我的 (through her hall's @ count) the one mentioning her (deleted, it stays gone), 系统广播 the seeded one;
     *  once she signs out, the next account's hall shows no @ count of hers. */
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn: both rows fit
    @Test
    public void filtersListMineMentionsAndSystem() throws Exception {
        NYXUser xiaoyu = signUp();
        NYXUser jie = signUp(); // 阿杰 posts twice, the second one at 小雨 (the publish screen's at_ids)
        ApiClient.getInstance().sendBroadcast(null, "周末一起爬山", 2, "c1", 0, "").execute();
        String at = "@" + xiaoyu.name + " 周六早上八点集合";
        ApiClient.getInstance().sendBroadcast("" + xiaoyu.account_id, at, 2, "c2", 0, "").execute();
        View root = mainScreen().getWindow().getDecorView();
        filter(root, R.id.my_broadcast);
        until(() -> shown(root, at) && shown(root, "周末一起爬山"));
        assertTrue(top(root, "周末一起爬山") < top(root, at)); // the newest at the bottom, where the list lands

        DoveboxApp.getInstance().setCurrentUser(xiaoyu);
        HomePageTabsActivity main = mainScreen();
        View mine = main.getWindow().getDecorView();
        until(() -> shown(mine, "1条@我的消息")); // the main screen's unread counts
        LiveJobs.withText(mine, "1条@我的消息").performClick();
        until(() -> shown(mine, at) && !shown(mine, "1条@我的消息"));
        LiveJobs.withText(mine, at).performLongClick();
        clickText(LiveJobs.shown(main, CommonTwoBtnTipsDialogFragment.class).getView(), "删除");
        until(() -> !shown(mine, at));
        filter(mine, R.id.systenm_broadcast);
        until(() -> shown(mine, "欢迎来到广播大厅"));
        filter(mine, R.id.atme_broadcast);
        until(() -> shown(mine, "还没有人@你"));

        com.l99.ui.personal.SettingsLogoutAct settings = Robolectric.buildActivity(com.l99.ui.personal.SettingsLogoutAct.class).setup().get();
        settings.findViewById(R.id.id_settings_exit).performClick(); // 退出账号
        clickInDialog(R.id.confirm);
        com.l99.ui.login.LoginSecond login = Robolectric.buildActivity(com.l99.ui.login.LoginSecond.class).setup().get(); // 阿杰 signs in
        type(login, R.id.phone_register_num, jie.mobile_phone);
        type(login, R.id.password_num, "pw" + jie.mobile_phone);
        login.findViewById(R.id.next).performClick();
        until(login::isFinishing);
        HomePageTabsActivity his = mainScreen();
        assertFalse(shown(his.getWindow().getDecorView(), "@我的消息")); // her count went with her session
    }

    /** Taps the hall's title (全部广播 or the filter shown) and, in its filter dialog, one filter. */
    private static void filter(View root, int id) {
        root.findViewById(R.id.rb_view_top_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static int top(View root, String text) {
        int[] at = new int[2];
        LiveJobs.withText(root, text).getLocationOnScreen(at);
        return at[1];
    }

    /** 群组 in the hall's header turns its pager to the teams; the right button then opens my teams. */
    @Test
    public void teamsTabListsTeamsAndOpensMyTeams() throws Exception {
        signUp();
        String team = "组" + System.nanoTime() % 100000;
        ApiClient.getInstance().createGroup(team, "avatar/t.png", "hi").execute();
        HomePageTabsActivity main = mainScreen();
        View root = main.getWindow().getDecorView();
        ViewPager pager = ((View) root.findViewById(R.id.anchors_list).getParent()).findViewById(R.id.viewpager); // the hall's own
        root.findViewById(R.id.tv_bed_talk).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(((android.widget.RadioButton) root.findViewById(R.id.rb_view_top_title)).isChecked());
        until(() -> shown(pager, team));
        root.findViewById(R.id.rl_right_func).performClick();
        next(main, MqMyTeamListAct.class);
        root.findViewById(R.id.rb_view_top_title).performClick(); // back on 全部广播: the hall reopens the tab last shown
    }

    /** A "liveshow" link lands on the hall, whose recommended anchors show; tapping one opens the live user's space. */
    @Test
    public void liveshowLinkShowsAnchorsOnTheHall() throws Exception {
        signUp();
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_ME);
        SchemeRouter.routeUrl(main, "chuangshang://liveshow");
        assertEquals(HomePageTabsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomePageTabsActivity.TAB_HALL, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        View anchors = main.findViewById(R.id.anchors_list);
        until(() -> shown(anchors, "小雨")); // the seed account, live now
        ArrayList<View> found = new ArrayList<>();
        anchors.findViewsWithText(found, "小雨", View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        assertEquals(1000001, next(main, CSUserSpaceAct.class).getIntent().getLongExtra("account_id", 0));
    }
}
