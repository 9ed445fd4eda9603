package com.l99.ui.personal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.ui.UiTest;
import com.l99.widget.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The personal area's jobs: privacy and message settings, the anonymous identity, tasks, album, moods, guide, web pages. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest extends UiTest {

    /** A finger's tap, as the switches tell it from their own updates. */
    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.performClick();
        idle();
    }

    /** A finger's tap on the row at its word (down and up, through the row's own touch dispatch). */
    public static void tap(View row, View word) {
        float x = word.getLeft() + word.getWidth() / 2f, y = word.getTop() + word.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Settings: hide my location (privacy), and do-not-disturb (message settings, confirmed). */
    @Test
    public void hideLocationAndDoNotDisturb() throws Exception {
        signUp();
        SettingsLogoutAct act = Robolectric.buildActivity(SettingsLogoutAct.class).setup().get();
        act.findViewById(R.id.layout_anony_info).performClick();
        PrivacySettingAct privacy = next(act, PrivacySettingAct.class);
        SwitchButton location = privacy.findViewById(R.id.location_sb);
        until(location::isChecked);
        tap(location);
        until(() -> {
            try {
                return ApiClient.getInstance().getLocationOnOffInfo().execute().body().getData().isLocal();
            } catch (Exception e) {
                return false;
            }
        });

        act.findViewById(R.id.layout_message).performClick();
        idle();
        tap(act.findViewById(R.id.new_msg));
        clickInDialog(R.id.confirm);
        until(() -> {
            try {
                return !ApiClient.getInstance().fetchMsgPushSettings().execute().body().data.receive_flag;
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(((SwitchButton) act.findViewById(R.id.new_msg)).isChecked());
    }

    /** Privacy -> my anonymous identity: a shake draws a new one, then the countdown to the next. */
    @Test
    public void shakeForAnonymousIdentity() throws Exception {
        signUp();
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        android.hardware.Sensor accel = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        org.robolectric.Shadows.shadowOf(sensors).addSensor(accel);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(sound -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        PrivacySettingAct privacy = Robolectric.buildActivity(PrivacySettingAct.class).setup().get();
        privacy.findViewById(R.id.layout_anony_info).performClick();
        MyAnonymousInfoAct act = next(privacy, MyAnonymousInfoAct.class);
        android.widget.TextView name = act.findViewById(R.id.tv_name);
        until(() -> name.getText().toString().endsWith("-0"));
        assertFalse(act.findViewById(R.id.iv_anim).isShown()); // the loading spinner has stopped
        org.robolectric.Shadows.shadowOf(sensors).sendSensorEventToListeners(
                org.robolectric.shadows.SensorEventBuilder.newBuilder(accel, new float[] {40, 0, 0}).build());
        until(() -> name.getText().toString().endsWith("-1") && act.findViewById(R.id.tv_next_shake_time).isShown());
    }

    /** Earning points: each daily task shows its progress; a reached one's reward is claimed once, into my 银币 (not 积分),
     *  where my first follow's new-user reward has gone by itself. */
    @Test
    public void claimDailyTaskPoints() throws Exception {
        com.l99.api.nyx.data.NYXUser other = signUp();
        signUp();
        ApiClient.getInstance().follow("" + other.account_id).execute(); // 关注一个人: 5
        android.app.Activity act = Robolectric.buildActivity(com.l99.ui.index.CSNewNiceActivitiesAct.class).setup().get();
        act.findViewById(R.id.daylyTab).performClick();
        View root = act.getWindow().getDecorView();
        taskRow(root, "发布一条动态（0/1）"); // the task's progress, done of target
        assertTrue(shown(root, act.getString(R.string.gotReward)));
        clickText(root, act.getString(R.string.gotReward));
        until(() -> !shown(root, act.getString(R.string.gotReward)));
        assertTrue(shown(root, act.getString(R.string.toComplete)));
        meTabReads("10", "0"); // and 登录's 5
    }

    /** The Me tab's 银币 and 积分 read these. */
    private static void meTabReads(String silver, String credit) {
        com.l99.ui.index.HomePageTabsActivity main = mainScreen(com.l99.ui.index.HomePageTabsActivity.TAB_ME);
        until(() -> silver.equals(String.valueOf(((com.l99.widget.CSBedValueView) main.findViewById(R.id.pointsView)).getText()))
                && credit.equals(String.valueOf(((com.l99.widget.CSBedValueView) main.findViewById(R.id.creditView)).getText())));
    }

    /** The area's web pages open on their addresses: help (from settings), point shop, an activity, a two-tab page,
     *  the lottery, my charm rank (from my space). */
    @Test
    public void webPagesOpen() throws Exception {
        com.l99.api.nyx.data.NYXUser me = signUp();
        SettingsLogoutAct settings = Robolectric.buildActivity(SettingsLogoutAct.class).setup().get();
        settings.findViewById(R.id.layout_help).performClick();
        assertTrue(loaded(next(settings, CSHelpAct.class)).endsWith("/help/help.html"));
        assertTrue(loaded(open(CSPointShopAct.class, com.l99.bedutils.SchemeRouter::openPointShop)).contains("showGift.html"));
        assertTrue(loaded(open(CSActivityAct.class, a -> com.l99.bedutils.SchemeRouter.openActivityWeb(a, "http://localhost/a.html")))
                .startsWith("http://localhost/a.html"));
        assertTrue(loaded(open(CSHeaderTwoBtnWebAct.class, a -> com.l99.bedutils.SchemeRouter.openTwoBtnWeb(a, "一", "二",
                "http://localhost/1.html", "http://localhost/2.html", true))).startsWith("http://localhost/1.html"));
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.l99.bedutils.SchemeRouter.routeUrl(from, "chuangshang://lottery");
        until(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null);
        assertTrue(loaded(next(from, CSConvertAct.class)).contains("/lotteryPoint/lottery.html"));
        android.app.Activity space = open(com.l99.ui.userdomain.activity.CSUserSpaceAct.class,
                a -> com.l99.bedutils.SchemeRouter.openUserSpace(a, me.account_id, false));
        space.findViewById(R.id.charm_new).performClick();
        assertTrue(loaded(next(space, com.l99.ui.userdomain.activity.CSPersonalLevelAct.class)).endsWith("=" + me.account_id));
    }

    /** The help page, like the other web pages, loads no plain-http scripts into an https page (its pictures may still come over http). */
    @Test
    public void webPageBlocksMixedContent() throws Exception {
        signUp();
        SettingsLogoutAct settings = Robolectric.buildActivity(SettingsLogoutAct.class).setup().get();
        settings.findViewById(R.id.layout_help).performClick();
        CSHelpAct help = next(settings, CSHelpAct.class);
        idle();
        android.webkit.WebView web = find(help.getWindow().getDecorView(), android.webkit.WebView.class);
        org.junit.Assert.assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
    }

    /** The me tab's VIP centre page, whose button leads to the VIP purchase. */
    @Test
    public void vipCentrePageLeadsToPurchase() throws Exception {
        signUp();
        com.l99.ui.index.HomePageTabsActivity main = mainScreen(com.l99.ui.index.HomePageTabsActivity.TAB_ME);
        main.findViewById(R.id.layout_vipcenter).performClick();
        CSMembersCenterAct centre = next(main, CSMembersCenterAct.class);
        assertTrue(loaded(centre).contains("/vip/index.html?vipFlag=0"));
        centre.findViewById(R.id.tobe_member).performClick();
        next(centre, VIPCenterAct.class);
    }

    /** The me tab's my-trysts row opens my trysts. */
    @Test
    public void myTrystsRowOpensMyTrysts() throws Exception {
        signUp();
        com.l99.ui.index.HomePageTabsActivity main = mainScreen(com.l99.ui.index.HomePageTabsActivity.TAB_ME);
        find(main.getWindow().getDecorView(), com.l99.tryst.diyview.ViewEnterMyTryst.class).getChildAt(0).performClick();
        com.l99.tryst.CSMyTrystAct mine = next(main, com.l99.tryst.CSMyTrystAct.class);
        assertTrue(shown(mine.getWindow().getDecorView(), "我的约会"));
    }

    /** My own space (the me tab's header) without purposes, figure and tags opens the new-user guide; a choice in
     *  each of step 1's three groups turns "next" on, the server's answer brings step 2's tags; closing ends it. */
    @Test
    public void newUserGuideGoesPastStepOne() throws Exception {
        signUp();
        com.l99.ui.index.HomePageTabsActivity main = mainScreen(com.l99.ui.index.HomePageTabsActivity.TAB_ME);
        main.findViewById(R.id.headerlayout).performClick();
        android.app.Activity space = next(main, com.l99.ui.userdomain.activity.CSUserSpaceAct.class);
        until(() -> org.robolectric.Shadows.shadowOf(space).peekNextStartedActivity() != null);
        CSNewUserGuideAct guide = next(space, CSNewUserGuideAct.class);
        View root = guide.getWindow().getDecorView();
        clickText(root, guide.getString(R.string.single));
        clickText(root, guide.getString(R.string.purpose_dating));
        assertFalse(guide.findViewById(R.id.operate).isClickable());
        clickText(root, guide.getString(R.string.figure_slim));
        assertTrue(guide.findViewById(R.id.operate).isClickable());
        guide.findViewById(R.id.operate).performClick();
        until(() -> guide.findViewById(R.id.change_tag) != null && guide.findViewById(R.id.radiogroup1) == null);
        guide.findViewById(R.id.btn_close).performClick();
        assertTrue(guide.isFinishing());
    }

    private static String loaded(android.app.Activity page) {
        idle();
        android.webkit.WebView web = find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        return String.valueOf(org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /** My mood posts: like one, then delete it (long press, confirmed). */
    @Test
    public void likeAndDeleteMyMood() throws Exception {
        com.l99.api.nyx.data.NYXUser me = signUp();
        assertTrue(ApiClient.getInstance().postDovebox(java.util.Collections.singletonList(
                new com.l99.params.ParamPair<>("text_content", "今天心情好"))).execute().body().isSuccess());
        android.content.Intent intent = new android.content.Intent().putExtra("accountId", me.account_id).putExtra("ismyselfspace", true);
        com.l99.ui.userdomain.activity.CSMoodListAct act = Robolectric.buildActivity(
                com.l99.ui.userdomain.activity.CSMoodListAct.class, intent).setup().get();
        View root = act.getWindow().getDecorView();
        until(() -> shown(root, "今天心情好"));
        android.widget.TextView like = act.findViewById(R.id.dashboard_button_like);
        like.performClick();
        until(() -> "1".equals(like.getText().toString()));
        ((android.support.v7.widget.RecyclerView) act.findViewById(com.iqcong.qingcongqi.R.id.recyclerView))
                .findContainingItemView(like).performLongClick();
        clickInDialog(R.id.confirm);
        until(() -> !shown(root, "今天心情好"));
    }

    /** The task centre lists my tasks with their progress. */
    @Test
    public void taskCentreListsTasks() throws Exception {
        signUp();
        android.app.Activity act = open(CSTaskCenterAct.class, com.l99.bedutils.SchemeRouter::openTaskCenter);
        View root = act.getWindow().getDecorView();
        until(() -> shown(root, "每日登录") && shown(root, "0/1") && shown(root, "进行中"));
    }

    /** The album: upload 5 from the picker, delete one; another non-VIP browses 3 and is asked to join VIP for the 4th. */
    @Test
    public void albumUploadDeleteAndTheVipLimit() throws Exception {
        com.l99.api.nyx.data.NYXUser me = signUp();
        com.l99.ui.userdomain.activity.UserGalleryActivity mine = album(me.account_id, true);
        mine.findViewById(R.id.left_btn).performClick();
        idle();
        clickInDialog(R.id.select_album);
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        for (int i = 0; i < 5; i++) picked.add(photo("album" + i + ".png"));
        android.content.Intent asked = org.robolectric.Shadows.shadowOf(mine).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(mine).receiveResult(asked, android.app.Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra("LocalPhoto", picked));
        until(() -> albumSize(me.account_id) == 5);
        mine.findViewById(R.id.right_btn).performClick();
        android.support.v7.widget.RecyclerView grid = mine.findViewById(R.id.list_refresh);
        until(() -> grid.getChildCount() >= 5);
        grid.getChildAt(0).performClick();
        mine.findViewById(R.id.left_btn).performClick();
        until(() -> albumSize(me.account_id) == 4);

        signUp();
        com.l99.ui.userdomain.activity.UserGalleryActivity theirs = album(me.account_id, false);
        android.support.v7.widget.RecyclerView seen = theirs.findViewById(R.id.list_refresh);
        until(() -> seen.getChildCount() >= 4);
        seen.getChildAt(0).performClick();
        android.app.Activity viewer = next(theirs, com.l99.ui.userdomain.activity.GalleryPhotoViewer.class);
        assertTrue(((android.support.v4.view.ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount() == 3);
        seen.getChildAt(3).performClick();
        idle();
        assertTrue(dialogMessage().contains("会员"));
    }

    /** A picture the file store refuses (an empty file) shows the album's failure and its retry. */
    @Test
    public void albumUploadRefusedShowsRetry() throws Exception {
        com.l99.ui.userdomain.activity.UserGalleryActivity mine = album(signUp().account_id, true);
        java.io.File empty = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "empty.png");
        empty.createNewFile();
        mine.findViewById(R.id.left_btn).performClick();
        idle();
        clickInDialog(R.id.select_album);
        android.content.Intent asked = org.robolectric.Shadows.shadowOf(mine).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(mine).receiveResult(asked, android.app.Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra("LocalPhoto", new java.util.ArrayList<>(java.util.Collections.singletonList(empty.getPath()))));
        assertFalse(mine.findViewById(R.id.repost).getVisibility() == View.VISIBLE); // uploading
        until(() -> mine.findViewById(R.id.repost).getVisibility() == View.VISIBLE);
    }

    /** The me tab counts whom I follow, who follows me and my friends (both ways). */
    @Test
    public void meTabCountsFollows() throws Exception {
        com.l99.api.nyx.data.NYXUser friend = signUp(), followed = signUp();
        com.l99.api.nyx.data.NYXUser me = signUp();
        ApiClient.getInstance().follow("" + friend.account_id).execute();
        ApiClient.getInstance().follow("" + followed.account_id).execute();
        com.l99.DoveboxApp.getInstance().setCurrentUser(friend);
        ApiClient.getInstance().follow("" + me.account_id).execute();
        com.l99.DoveboxApp.getInstance().setCurrentUser(me);
        com.l99.ui.index.HomePageTabsActivity main = mainScreen(com.l99.ui.index.HomePageTabsActivity.TAB_ME);
        until(() -> "2".equals(((android.widget.TextView) main.findViewById(R.id.focus_num)).getText().toString()));
        assertTrue("1".equals(((android.widget.TextView) main.findViewById(R.id.focused_num)).getText().toString()));
        assertTrue("1".equals(((android.widget.TextView) main.findViewById(R.id.friend_num)).getText().toString()));
    }

    /** The me tab marks a new fan "+1" on my fans; a new visitor's red dot on who saw me goes when it is tapped; who saw me counts the one who opened my space, and its list (a VIP's) lists them. */
    @Test
    public void meTabShowsNewFanAndVisitor() throws Exception {
        com.l99.api.nyx.data.NYXUser me = signUp();
        com.l99.api.nyx.data.NYXUser fan = signUp();
        ApiClient.getInstance().follow("" + me.account_id).execute();
        ApiClient.getInstance().fetchUserSpace(me.account_id, 0, 20).execute(); // the fan opens my space
        com.l99.DoveboxApp.getInstance().setCurrentUser(me);
        com.l99.ui.index.HomePageTabsActivity main = mainScreen(com.l99.ui.index.HomePageTabsActivity.TAB_ME);
        android.widget.TextView newFans = main.findViewById(R.id.new_foucsed_num);
        until(() -> newFans.isShown() && "+1".equals(newFans.getText().toString()));
        View dot = main.findViewById(R.id.iv_new_access);
        until(dot::isShown); // the main screen's unread counts: one visit not looked at
        Thread.sleep(500); // isRepeatTapOne drops a tap within 500 ms (wall clock) of the last one
        tap(main.findViewById(R.id.layout_looked_me), main.findViewById(R.id.tv_looked_me));
        CommonAccessListAct visitors = next(main, CommonAccessListAct.class);
        assertFalse(dot.isShown());
        until(() -> "1".equals(((android.widget.TextView) visitors.findViewById(R.id.tv_persons_num)).getText().toString()));
        assertTrue("+1".equals(((android.widget.TextView) visitors.findViewById(R.id.tv_persons_more)).getText().toString()));
        // past the VIP gate AccessListAct asks for the list itself
        assertTrue(ApiClient.getInstance().fetchSettingsSpace(1, 20).execute().body().getData().getHits().get(0).account_id == fan.account_id);
    }

    /** 阿杰's main screen goes to the back; 小雨 opens his space from the nearby tab; when his main screen comes back to the front,
     *  his Me tab's 谁看过我 strip shows her avatar and its red dot. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // pictures decode
    public void visitorShowsInMeTabStripOnReturn() throws Exception {
        com.l99.api.nyx.data.NYXUser jie = ApiClient.getInstance().login("CN", "13800000002", "meet0002", false).execute().body().data.user;
        org.robolectric.android.controller.ActivityController<com.l99.ui.index.HomePageTabsActivity> his = meTabOf(jie);
        android.widget.AdapterView<?> strip = his.get().findViewById(R.id.hlv);
        View dot = his.get().findViewById(R.id.iv_new_access);
        assertTrue(strip.getChildCount() == 0 && !dot.isShown());
        his.pause().stop();
        com.l99.api.nyx.data.NYXUser yu = ApiClient.getInstance().login("CN", "13800000001", "meet0001", false).execute().body().data.user;
        com.l99.DoveboxApp.getInstance().setCurrentUser(yu);
        com.l99.ui.UserSpaceTest.nearbySpace("阿杰");
        com.l99.DoveboxApp.getInstance().setCurrentUser(jie);
        his.restart().resume();
        until(() -> strip.getChildCount() == 1 && ((com.l99.widget.AvatarDressView) strip.getChildAt(0).findViewById(R.id.avatarView))
                .getAvatarView().getHierarchy().hasImage() && dot.isShown());
        assertTrue(((com.l99.api.nyx.data.BedUser) strip.getAdapter().getItem(0)).account_id == yu.account_id);
    }

    /** 小雨 gives 阿杰 a rose while his main screen is in the back; when it comes back to the front, his Me tab's 我的礼物 shows
     *  its red dot, which goes when he opens 我的礼物 and its list shows the rose. */
    @Test
    public void giftDotShowsOnReturnAndGoesWhenOpened() throws Exception {
        com.l99.api.nyx.data.NYXUser jie = ApiClient.getInstance().login("CN", "13800000002", "meet0002", false).execute().body().data.user;
        org.robolectric.android.controller.ActivityController<com.l99.ui.index.HomePageTabsActivity> his = meTabOf(jie);
        View dot = his.get().findViewById(R.id.gift_today);
        assertFalse(dot.isShown());
        his.pause().stop();
        com.l99.DoveboxApp.getInstance().setCurrentUser(ApiClient.getInstance().login("CN", "13800000001", "meet0001", false).execute().body().data.user);
        com.l99.ui.GiftTest.sendGift(jie, 0); // a rose
        until(() -> "赠送礼物成功！".equals(toast()));
        com.l99.DoveboxApp.getInstance().setCurrentUser(jie);
        his.restart().resume();
        until(dot::isShown);
        Thread.sleep(500); // isRepeatTapOne drops a tap within 500 ms (wall clock) of the last one
        tap(his.get().findViewById(R.id.layout_gift_history), his.get().findViewById(R.id.gift_label));
        com.l99.ui.gift.activity.MyPresentListActivity gifts = next(his.get(), com.l99.ui.gift.activity.MyPresentListActivity.class);
        assertFalse(dot.isShown());
        until(() -> shown(gifts.findViewById(R.id.viewpager_gift), "玫瑰"));
    }

    /** The user's main screen, built as the current user's and turned to its Me tab once it shows the name. */
    private static org.robolectric.android.controller.ActivityController<com.l99.ui.index.HomePageTabsActivity> meTabOf(
            com.l99.api.nyx.data.NYXUser user) {
        com.l99.DoveboxApp.getInstance().setCurrentUser(user);
        org.robolectric.android.controller.ActivityController<com.l99.ui.index.HomePageTabsActivity> screen =
                Robolectric.buildActivity(com.l99.ui.index.HomePageTabsActivity.class).setup();
        screen.get().selectTab(com.l99.ui.index.HomePageTabsActivity.TAB_ME);
        until(() -> shown(screen.get().getWindow().getDecorView(), user.name));
        return screen;
    }

    /** Me tab -> events -> the daily tasks event: 每日任务 titles the first daily row; the start-live task's "to complete" opens the start-live screen. */
    @Test
    public void dailyTaskOpensItsPage() throws Exception {
        android.app.Activity tasks = tasks();
        View root = tasks.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView taskList = find(root, android.support.v7.widget.RecyclerView.class);
        assertTrue(shown(taskRow(root, "每日登录（1/1）"), "每日任务")); // the first daily row's title
        until(() -> {
            taskList.scrollToPosition(taskList.getAdapter().getItemCount() - 1); // the last task, below the fold
            return shown(root, "开启一次直播（0/1）");
        });
        ((View) com.l99.live.LiveJobs.withText(root, "开启一次直播（0/1）").getParent()).findViewById(R.id.actionBtn).performClick();
        until(() -> org.robolectric.Shadows.shadowOf(tasks).peekNextStartedActivity() != null);
        next(tasks, com.l99.live.CSStartLiveAct.class);
    }

    /** Me tab -> my space: my newest mood and my album's photos show; they open my moods and my album. */
    @Test
    public void mySpaceShowsMyMoodAndAlbum() throws Exception {
        com.l99.api.nyx.data.NYXUser me = signUp();
        ApiClient api = ApiClient.getInstance();
        api.postDovebox(java.util.Collections.singletonList(new com.l99.params.ParamPair<>("text_content", "雨后的街道"))).execute();
        api.uploadGalleryPhoto(true, "upload/street.png", "8", "8").execute();
        com.l99.ui.index.HomePageTabsActivity main = mainScreen(com.l99.ui.index.HomePageTabsActivity.TAB_ME);
        main.findViewById(R.id.headerlayout).performClick();
        com.l99.ui.userdomain.activity.CSUserSpaceAct space = next(main, com.l99.ui.userdomain.activity.CSUserSpaceAct.class);
        android.widget.GridView grid = space.findViewById(R.id.photo_edit_grid_view);
        until(() -> "雨后的街道".equals(((android.widget.TextView) space.findViewById(R.id.mood_des)).getText().toString())
                && grid.getAdapter().getCount() == 1);
        org.robolectric.Shadows.shadowOf(space).clearNextStartedActivities(); // the new-user guide my space opens
        space.findViewById(R.id.mood_container).performClick();
        com.l99.ui.userdomain.activity.CSMoodListAct moods = next(space, com.l99.ui.userdomain.activity.CSMoodListAct.class);
        until(() -> shown(moods.getWindow().getDecorView(), "雨后的街道"));
        space.findViewById(R.id.iv_check_album).performClick();
        com.l99.ui.userdomain.activity.UserGalleryActivity album = next(space, com.l99.ui.userdomain.activity.UserGalleryActivity.class);
        android.support.v7.widget.RecyclerView photos = album.findViewById(R.id.list_refresh);
        until(() -> photos.getChildCount() >= 1);
    }

    /** Me tab -> events -> the daily tasks event -> 最新: the latest events' pages open. */
    @Test
    public void latestEventsTab() throws Exception {
        android.app.Activity tasks = tasks();
        tasks.findViewById(R.id.latestTab).performClick();
        until(() -> find(tasks.getWindow().getDecorView(), com.tencent.smtt.sdk.WebView.class) != null);
        assertTrue(tasks.findViewById(R.id.latestTab).isSelected());
    }

    /** Me tab -> events -> the daily tasks event: 阿杰's 发布一条动态 reads 0/1 (his seed post is from yesterday), its "to complete"
     *  opens the publish screen; once published, the tasks opened again read 1/1 and its reward goes to 银币. The new-user rows
     *  come first, titled 新手任务. */
    @Test
    public void publishedPostReachesItsDailyTask() throws Exception {
        com.l99.DoveboxApp.getInstance().setCurrentUser(ApiClient.getInstance().login("CN", "13800000002", "meet0002", false).execute().body().data.user);
        android.app.Activity events = events(mainScreen(com.l99.ui.index.HomePageTabsActivity.TAB_ME));
        android.app.Activity tasks = tasks(events);
        View root = tasks.getWindow().getDecorView();
        until(() -> shown(root, "发布心情"));
        assertTrue(shown((View) com.l99.live.LiveJobs.withText(root, "发布心情").getParent(), "新手任务,完成后自动奖励"));
        taskRow(root, "发布一条动态（0/1）").findViewById(R.id.actionBtn).performClick();
        com.l99.ui.post.activity.Publish publish = next(tasks, com.l99.ui.post.activity.Publish.class);
        type(publish, R.id.post_content, "今天的第一条");
        publishThroughUploader(publish);
        tasks.finish();
        View again = tasks(events).getWindow().getDecorView();
        android.widget.TextView claim = taskRow(again, "发布一条动态（1/1）").findViewById(R.id.actionBtn);
        assertTrue(tasks.getString(R.string.gotReward).equals(claim.getText().toString()));
        claim.performClick();
        until(() -> claim.getVisibility() == View.INVISIBLE); // claimed
        meTabReads("520", "0"); // on his seed 500 and 发布心情's 10, paid without a claim when his first post (the seed's) was published
    }

    /** The tasks list's row that reads the text, scrolled to (the rows below the fold are not laid out). */
    private static View taskRow(View root, String text) {
        android.support.v7.widget.RecyclerView list = find(root, android.support.v7.widget.RecyclerView.class);
        int[] position = {0};
        until(() -> {
            list.scrollToPosition(position[0]++ % list.getAdapter().getItemCount());
            return shown(root, text);
        });
        return (View) com.l99.live.LiveJobs.withText(root, text).getParent();
    }

    /** Me tab -> events -> the daily tasks event: the tasks screen, on its daily tab. */
    private android.app.Activity tasks() throws Exception {
        return tasks(events());
    }

    /** The events screen -> the daily tasks event: the tasks screen, on its daily tab. */
    private android.app.Activity tasks(android.app.Activity events) throws Exception {
        android.widget.ListView list = find(events.getWindow().getDecorView(), android.widget.ListView.class);
        until(() -> list.getAdapter().getCount() == 3);
        list.getAdapter().getView(2, null, list).performClick();
        return next(events, com.l99.ui.index.CSNewNiceActivitiesAct.class);
    }

    /** A new user's Me tab -> 精彩活动: the events screen. */
    private android.app.Activity events() throws Exception {
        signUp();
        return events(mainScreen(com.l99.ui.index.HomePageTabsActivity.TAB_ME));
    }

    /** The Me tab -> 精彩活动: the events screen. */
    private android.app.Activity events(com.l99.ui.index.HomePageTabsActivity main) {
        main.findViewById(R.id.layout_nice_info).performClick();
        return next(main, com.l99.ui.index.NiceActivitiesActivity.class);
    }

    /** Me tab -> events: the backend's events are listed with their state and their pictures. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // pictures decode
    public void eventsListed() throws Exception {
        android.app.Activity events = events();
        View root = events.getWindow().getDecorView();
        until(() -> shown(root, "进行中") && shown(root, "未开始"));
        android.widget.ListView list = find(root, android.widget.ListView.class);
        until(() -> ((com.facebook.drawee.view.SimpleDraweeView) list.getChildAt(0).findViewById(R.id.iv_background)).getHierarchy().hasImage());
    }

    /** Me tab -> personal dress: the pendants are listed; an unlocked one is put on, a locked one is not. */
    @Test
    public void pendantsListedAndOneWorn() throws Exception {
        signUp();
        com.l99.ui.index.HomePageTabsActivity main = mainScreen(com.l99.ui.index.HomePageTabsActivity.TAB_ME);
        main.findViewById(R.id.layout_personalized_dress).performClick();
        android.app.Activity dress = next(main, com.l99.ui.index.CSPersonalDressAct.class);
        View root = dress.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView pendants = find(root, android.support.v7.widget.RecyclerView.class); // the avatar page's
        until(() -> pendants.getAdapter().getItemCount() == 5); // two groups, each under its label
        pendants.measure(0, 0);
        pendants.layout(0, 0, 1000, 2000);
        assertTrue(shown(pendants, "已解锁") && shown(pendants, "未解锁") && shown(pendants, "合成"));
        clickRow(pendants, "小皇冠");
        until(() -> shown(root, "立刻设置"));
        assertTrue(clickText(root, "立刻设置"));
        until(() -> shown(root, "取消设置"));
        assertTrue("pendant/crown.png".equals(com.l99.DoveboxApp.getInstance().getCurrentUser().getPendantPath()));
    }

    /** Clicks the row (a clickable parent) of the shown text. */
    static void clickRow(View root, String text) {
        View v = com.l99.live.LiveJobs.withText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static com.l99.ui.userdomain.activity.UserGalleryActivity album(long accountId, boolean mine) {
        return Robolectric.buildActivity(com.l99.ui.userdomain.activity.UserGalleryActivity.class, new android.content.Intent()
                .putExtra("isMyselfSpace", mine).putExtra("accountId", accountId)).setup().get();
    }

    private static int albumSize(long accountId) {
        try {
            return ApiClient.getInstance().fetchGalleryPage(-1, accountId, 15).execute().body().data.photos.size();
        } catch (Exception e) {
            return -1;
        }
    }
}
