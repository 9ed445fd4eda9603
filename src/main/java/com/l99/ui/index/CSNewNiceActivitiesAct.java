package com.l99.ui.index;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.api.nyx.data.Activiti;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.notify.IntHolder;
import com.l99.notify.GoBackEvent;
import com.l99.notify.WebViewBackEvent;
import com.l99.notify.feed.ClearFlags;
import com.l99.notify.feed.ShowFilter;
import com.l99.notify.feed.ShowFlags;
import com.l99.ui.index.adapter.ActivityTabAdapter;
import com.l99.ui.mall.YouZanMallFrag;
import com.l99.ui.personal.FreeEarnBedPointFrag;
import com.l99.widget.HeaderBackTopView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activities screen with two tabs in one container: 1 is "latest" (CSLatestActivitiesFrag) and 0
 * is "daily" (FreeEarnBedPointFrag).
 */
public class CSNewNiceActivitiesAct extends CSBaseAct implements View.OnClickListener {

    private TextView latestTab, dailyTab;

    @Override
    protected int getLayoutId() {
        return R.layout.new_nice_activities_act;
    }

    @Override
    protected void initHeader(HeaderBackTopView headerView) {

    }

    private View backButton;
    private Fragment latestFragment, dailyFragment;
    private int initialTab;
    private int initialItemInTab;
    private int currentTab;
    private View redPointView;
    private Handler handler = new Handler();
    private int unreadCount;
    private int receiveCount;

    @Override
    protected void initView() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fragContainer);
        redPointView = findViewById(R.id.lateRedpoint);
        latestTab = (TextView) findViewById(R.id.latestTab);
        dailyTab = (TextView) findViewById(R.id.daylyTab);
        backButton = findViewById(R.id.back);

        Bundle bundle = getIntent().getExtras();
        // With no extras at all, initialTab stays 0 and the daily tab opens. With extras that lack
        // "which_tab", it defaults to 1, the latest tab.
        if (bundle != null) {
            initialTab = bundle.getInt("which_tab", 1);
            initialItemInTab = bundle.getInt("which_item_in_tab", 0);
        }
        if(initialTab == 0)
        {
            switchTab(0);
        }
        else
            switchTab(1);
    }

    @Override
    protected void initListener() {
        EventBus.getDefault().register(this);
        backButton.setOnClickListener(this);
        latestTab.setOnClickListener(this);
        dailyTab.setOnClickListener(this);
    }

    /**
     * true selects the daily tab and false selects latest.
     */
    private void updateTabSelection(boolean flag){
        latestTab.setSelected(!flag);
        dailyTab.setSelected(flag);
    }

    @Override
    protected void initData() {
        receiveCount = AppSessionState.getInstance().getRechargeClaimCount();
    }

    @Override
    public void onClick(View v) {
        String eventLabel;
        switch (v.getId()) {
            case R.id.back:
                finishWithAnimation();
                return;
            case R.id.daylyTab:
                switchTab(0);
                eventLabel = "日常";
                break;
            case R.id.latestTab:
                switchTab(1);
                eventLabel = "最新";
                break;
            default:
                return;
        }

        CommonUtils.trackEventWithParam(eventLabel, "activitiesList_tabItem_choose");
    }

    @Override
    public void onBackPressed() {
        // On the latest tab, back first goes to a web or mall page inside it; everything else
        // closes the screen.
        if (currentTab == 1) {
            back(latestFragment);
        } else
            finishWithAnimation();
    }

    private void back(Fragment fragment) {
        if (fragment != null) {
            ViewPager viewPager = ((CSLatestActivitiesFrag) fragment).getViewPager();
            if (viewPager != null) {
                int pageNumber = viewPager.getCurrentItem();
                PagerAdapter pagerAdapter = viewPager.getAdapter();
                if (pagerAdapter != null) {
                    Fragment webFrag = ((FragmentPagerAdapter) pagerAdapter).getItem(pageNumber);
                    if (webFrag != null && webFrag instanceof CSWebViewSimpleImpFrag) {
                        EventBus.getDefault().post(new WebViewBackEvent());
                    } else if (webFrag != null && webFrag instanceof YouZanMallFrag) {
                        EventBus.getDefault().post(new GoBackEvent());
                    } else
                        finishWithAnimation();
                } else
                    finishWithAnimation();
            } else
                finishWithAnimation();
        } else
            finishWithAnimation();
    }

    private void finishWithAnimation() {
        // Calls the superclass directly; calling this class's onBackPressed would loop back
        // through back().
        super.onBackPressed();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    /**
     * Each tab fragment is added once under its tag, then only shown or hidden, so its state
     * survives switching. commitAllowingStateLoss avoids the exception thrown after state is
     * saved, but the change can be lost on restore.
     */
    private void switchTab(int which) {
        currentTab = which;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (which == 1) {

            // Opening the latest tab posts a clear-new-activity filter event.
            EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_NEW_ACTIVITY));

            if (dailyFragment != null && dailyFragment.isVisible())
                ft.hide(dailyFragment);
            if (latestFragment == null) {
                latestFragment = new CSLatestActivitiesFrag();
                Bundle bundle = new Bundle();
                bundle.putInt("which_tab", 1);
                bundle.putInt("which_item_in_tab", initialItemInTab);
                latestFragment.setArguments(bundle);
                ft.add(R.id.fragContainer, latestFragment, "CSLatestActivitiesFrag_latest");
            } else {
                ft.show(latestFragment);
            }
            ft.commitAllowingStateLoss();
            updateTabSelection(which == 0);

        } else {
            updateTabSelection(which == 0);
            if (latestFragment != null && latestFragment.isVisible())
                ft.hide(latestFragment);
            if (dailyFragment == null) {
                dailyFragment = new FreeEarnBedPointFrag();
                ft.add(R.id.fragContainer, dailyFragment, "CSLatestActivitiesFrag_daily");
            } else
                ft.show(dailyFragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowFilter event) {
        if (event.isShowFlags()) {
            // Show-all and show-receive events refresh at once. A clear-receive event refreshes
            // after 200 ms.
            if (event.getFilter() == ShowFlags.SHOW_ALL || event.getFilter() == ShowFlags.SHOW_RECEIVE_DEBRIS) {
                refreshLatestList();
            }
        } else if (event.isClearFlags()) {
            if (event.getFilter() == ClearFlags.CLEAR_RECEIVE_DEBRIS) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLatestList();
                    }
                }, 200);

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntHolder holder) {
        // The receive count is re-read here so the red point adds up both current values.
        receiveCount = AppSessionState.getInstance().getRechargeClaimCount();
        unreadCount = holder.getValue();
        updateRedPoint();
    }

    private void updateRedPoint() {
        if (redPointView != null) {
            // The dot shows when unread plus receive count is above zero.
            redPointView.setVisibility(unreadCount + receiveCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshLatestList() {
        receiveCount = AppSessionState.getInstance().getRechargeClaimCount();
        updateRedPoint();

        if (latestFragment != null) {
            List<Activiti> list = ((CSLatestActivitiesFrag) latestFragment).getActivities();
            if (list != null && list.size() > 0) {
                for (Activiti activiti : list) {
                    // Only items of type 19 take the receive count; the adapter is refreshed
                    // afterwards so the list shows it.
                    if (activiti.getActivType() == 19) {
                        activiti.setRece_num(receiveCount);
                    }
                }
            }

            ActivityTabAdapter adapter = ((CSLatestActivitiesFrag) latestFragment).getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
