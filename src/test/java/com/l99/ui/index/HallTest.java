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
import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.myteam.MqMyTeamListAct;
import com.l99.ui.UiTest;
import com.l99.ui.post.activity.PublishBroadcastActivity;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
