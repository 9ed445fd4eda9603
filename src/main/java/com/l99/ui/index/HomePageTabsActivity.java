package com.l99.ui.index;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.BeanNotifyUnread;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.dialog_frag.CSNewerSayHelloAct;
import com.l99.im_mqtt.MqImConn;
import com.l99.notify.IdHolder;
import com.l99.notify.feed.ClearFlags;
import com.l99.notify.feed.ShowFilter;
import com.l99.notify.feed.ShowFlags;
import com.l99.prefs.SpHelper;
import com.l99.widget.HeaderBackTopView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The main screen: the hall, messages, reading, nearby and "me" pages in a pager with a bottom tab
 * bar. It reads the extras WelcomActivity, the notifications and SchemeRouter send (a post to
 * open, the messages page, a link), and switches page on IdHolder.
 */
public class HomePageTabsActivity extends BaseAct {

    /** True while the main screen exists; WelcomActivity then closes itself at once. */
    public static boolean isActive;

    public static final int TAB_HALL = 0;
    public static final int TAB_MESSAGE = 1;
    public static final int TAB_READ = 2;
    public static final int TAB_NEARBY = 3;
    public static final int TAB_ME = 4;

    ViewPager mViewpager;
    TabLayout mTablayoutBottom;

    private Unbinder unbinder;
    private final int[] tabTitles = {R.string.tab_hall, R.string.tab_message, R.string.tab_read,
            R.string.tab_nearby, R.string.tab_me};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isActive = true;
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        DoveboxApp app = DoveboxApp.getInstance();
        // A user who has just signed in has no IM session yet (a saved one gets it at start).
        if (app.getCurrentUser() != null && !app.sessionActive) {
            MqImConn.loginIm(app);
            app.sessionActive = true;
        }
        handleExtras(getIntent());
        // Registration (Login, RegisterSettingFragment) sets first run before opening this screen:
        // the new user is first offered users to greet.
        if (AppSessionState.getInstance().isFirstRun()) {
            AppSessionState.getInstance().setFirstRun(false);
            startActivity(new Intent(this, CSNewerSayHelloAct.class));
        }
    }

    @Override
    protected View getContainerView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_home_page_tabs, null);
        unbinder = ButterKnife.bind(this, view);
        mViewpager.setOffscreenPageLimit(tabTitles.length);
        mViewpager.setAdapter(new TabsAdapter());
        mTablayoutBottom.setupWithViewPager(mViewpager);
        return view;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    private void handleExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        int notifyType = extras.getInt("notify_type", 0);
        if (notifyType == 91 || notifyType == 92) {
            // Notices and new followers are on the messages page.
            selectTab(TAB_MESSAGE);
        }
        if (extras.getBoolean("toMessage", false)) {
            selectTab(TAB_MESSAGE);
        }
        Object dashboardId = extras.get("dashboard_id");
        if (dashboardId instanceof Long && (Long) dashboardId != 0) {
            Navigator.openDashboard(this, (Long) dashboardId, 0, false);
        }
        String url = extras.getString("url");
        if (!TextUtils.isEmpty(url)) {
            SchemeRouter.routeUrl(this, url);
        }
    }

    /** Each time the main screen comes to the front it fetches the unread counts; the pages showing them listen for ShowFilter. */
    @Override
    protected void onResume() {
        super.onResume();
        // posted to the pager, so that at the first start its pages are made before the counts come
        mViewpager.post(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance().fetchUnreadNotify().enqueue(new BaseApiCallback<BeanNotifyUnread>() {
                    @Override
                    public void onResponse(Call<BeanNotifyUnread> call, Response<BeanNotifyUnread> response) {
                        if (response.body() != null && response.body().isSuccess() && response.body().data != null) {
                            showUnread(response.body().data);
                        }
                    }
                });
            }
        });
    }

    private void showUnread(BeanNotifyUnread.NotifyUnread unread) {
        AppSessionState state = AppSessionState.getInstance();
        state.setUnreadNotice(unread);
        state.setNewVisitorCount(unread.getLasthit_num()); // the Me tab's new visitors
        state.setAtMeCount(unread.getBroadcast_num()); // the hall's @ count
        state.setSystemNoticeCount(unread.getSystem_num()); // the notices page's system count
        state.setRechargeClaimCount(unread.getDebris_num()); // the recharge event's claim count
        int[] counts = {unread.getLasthit_num(), unread.getBroadcast_num(), unread.getSystem_num(),
                unread.getDebris_num(), unread.getTimeline_num(), unread.getPresent_num()};
        ShowFlags[] flags = {ShowFlags.SHOW_LAST_HIT_VISITOR, ShowFlags.SHOW_BROADCAST, ShowFlags.SHOW_SYSTEM_MSG,
                ShowFlags.SHOW_RECEIVE_DEBRIS, ShowFlags.SHOW_TIMELINE, ShowFlags.SHOW_PRESENT};
        ClearFlags[] clears = {ClearFlags.CLEAR_LAST_HIT_VISITOR, ClearFlags.CLEAR_BROADCAST, ClearFlags.CLEAR_SYSTEM_MSG,
                ClearFlags.CLEAR_RECEIVE_DEBRIS, ClearFlags.CLEAR_TIMELINE, ClearFlags.CLEAR_PRESENT};
        for (int i = 0; i < counts.length; i++) {
            // a count of 0 hides what an earlier fetch showed
            EventBus.getDefault().post(counts[i] > 0 ? new ShowFilter(flags[i]) : new ShowFilter(clears[i]));
        }
    }

    public void selectTab(int index) {
        if (mViewpager != null && index >= 0 && index < tabTitles.length) {
            mViewpager.setCurrentItem(index, false);
        }
    }

    /** SchemeRouter's page ids: 1 the reading guide, 5 people nearby, 8 the live hall. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdHolder page) {
        switch (page.getId()) {
            case 1:
                selectTab(TAB_READ);
                break;
            case 5:
                selectTab(TAB_NEARBY);
                break;
            case 8:
                selectTab(TAB_HALL);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter() {
            super(getFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_HALL:
                    return new HomepageBigHallFragment();
                case TAB_MESSAGE:
                    return new MsgFragment();
                case TAB_READ:
                    // The same choice as CSReadGuideActivity makes.
                    return SpHelper.getBoolean("old_guide_read_frag", false)
                            ? new CSGuideReadFragment() : new CSNewGuideReadFragment();
                case TAB_NEARBY:
                    // Nearby, recommended users and the ranks; SchemeRouter's toRank / toNearby pick the page.
                    return new FindPersonFragment();
                default:
                    return new HomepagePersonalFragment();
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }
    }
}
