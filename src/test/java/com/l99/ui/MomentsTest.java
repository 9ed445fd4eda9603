package com.l99.ui;

import android.widget.TextView;

import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.dashboard.activity.DashboardContent;
import com.l99.params.ParamPair;
import com.l99.ui.index.HomePageTabsActivity;
import com.l99.ui.index.friendscircle.CSFavoriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The me tab's 朋友圈 row shows the avatar of a followed user (阿杰) who posted, and opens the moments feed: it shows his post; like it,
 *  then comment on it from its page; back on the Me tab, the row's dot is gone. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest extends UiTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // pictures decode
    public void likeAndCommentFromTheFeed() throws Exception {
        NYXUser jie = ApiClient.getInstance().login("CN", "13800000002", "meet0002", false).execute().body().data.user;
        com.l99.DoveboxApp.getInstance().setCurrentUser(jie);
        ApiClient.getInstance().postDovebox(Collections.singletonList(new ParamPair<>("text_content", "晨跑打卡"))).execute();
        signUp();
        ApiClient.getInstance().follow("" + jie.account_id).execute();
        org.robolectric.android.controller.ActivityController<HomePageTabsActivity> screen =
                org.robolectric.Robolectric.buildActivity(HomePageTabsActivity.class).setup();
        HomePageTabsActivity main = screen.get();
        main.selectTab(HomePageTabsActivity.TAB_ME);
        com.facebook.drawee.view.SimpleDraweeView avatar = main.findViewById(R.id.friend_avatar); // the newest unread post's author
        android.view.View dot = main.findViewById(R.id.friend_msg_tip);
        until(() -> avatar.isShown() && avatar.getHierarchy().hasImage() && dot.isShown());
        main.findViewById(R.id.layout_friend_msg).performClick(); // 朋友圈
        CSFavoriteActivity act = next(main, CSFavoriteActivity.class);
        until(() -> shown(act.getWindow().getDecorView(), "晨跑打卡"));
        until(() -> shown(act.getWindow().getDecorView(), act.getString(R.string.just_now))); // its time, as the backend writes it
        TextView like = act.findViewById(R.id.rl_btn_good);
        Thread.sleep(500); // isRepeatTapOne drops a tap within 500 ms (wall clock) of the last one, 朋友圈's
        like.performClick();
        until(() -> "1".equals(like.getText().toString()));
        act.findViewById(R.id.rl_btn_reply).performClick();
        DashboardContent detail = next(act, DashboardContent.class);
        until(() -> shown(detail.getWindow().getDecorView(), "晨跑打卡"));
        type(detail, R.id.content, "加油");
        detail.findViewById(R.id.publish).performClick();
        until(() -> "发送成功".equals(toast()));
        screen.pause().stop().restart().resume(); // back on the main screen, whose fetch finds his post seen
        until(() -> !dot.isShown());
    }

    @Test
    public void twoQuickLikes_eachCountOnItsOwnPost() throws Exception {
        NYXUser jie = ApiClient.getInstance().login("CN", "13800000002", "meet0002", false).execute().body().data.user;
        com.l99.DoveboxApp.getInstance().setCurrentUser(jie);
        for (String text : new String[]{"午饭打卡", "晚饭打卡"}) ApiClient.getInstance().postDovebox(Collections.singletonList(new ParamPair<>("text_content", text))).execute();
        signUp();
        ApiClient.getInstance().follow("" + jie.account_id).execute();
        CSFavoriteActivity act = open(CSFavoriteActivity.class, CSFavoriteActivity::startNormal);
        android.support.v7.widget.RecyclerView list = find(act.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        java.util.List<TextView> likes = new java.util.ArrayList<>();
        until(() -> { likes.clear(); for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.rl_btn_good) != null) likes.add(list.getChildAt(i).findViewById(R.id.rl_btn_good)); return likes.size() > 1; });
        Thread.sleep(500); // isRepeatTapOne
        likes.get(0).performClick();
        Thread.sleep(500); // the second tap comes before the first answer is handled
        likes.get(1).performClick();
        until(() -> "1".equals(likes.get(0).getText().toString()) && "1".equals(likes.get(1).getText().toString()));
    }
}
