/*
 * Shows a horizontal strip of activity tabs above a pager that holds one fragment per activity,
 * and keeps the selected tab and the current page in step. When the "which_tab" argument is 0, it
 * builds a fixed local list of four activities and never fetches. Otherwise it fetches the list
 * and copies it into the shared `activities` list that both adapters read. It then restores each
 * badge (push flag) from SpHelper under a per-user key. A tab tap and a page swipe both go through
 * selectItem, which marks one entry selected, clears and stores its badge, posts the badge count
 * on EventBus as an IntHolder, and scrolls the strip.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.Activiti;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.webview.WebViewHelper;
import com.l99.notify.IntHolder;
import com.l99.interfaces.OnItemClickListener;
import com.l99.liveshow.WrapLinearLayoutManager;
import com.l99.prefs.SpHelper;
import com.l99.ui.index.adapter.ActivityTabAdapter;
import com.l99.ui.mall.YouZanMallFrag;
import com.l99.ui.personal.FreeEarnBedPointFrag;
import com.l99.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSLatestActivitiesFrag extends Fragment {

    private ActivityTabAdapter activitiesAdapter;
    private FragViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private View emptyContainer;
    private TextView emptyText;
    private LinearLayoutManager layoutManager;
    /**
     * Read from the "which_tab" argument; only the value 0 switches to the local default list.
     */
    private int tabIndex = 0;
    /**
     * Initial pager page from "which_item_in_tab"; bindViews clamps it to the last index of the
     * list.
     */
    private int itemIndex = 0;
    /**
     * Set true in bindViews and cleared by buildDefaultActivities; it gates both the fetch and the
     * storing of cleared badges.
     */
    private boolean loadFromServer;

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ActivityTabAdapter getAdapter() {
        return activitiesAdapter;
    }

    public List<Activiti> getActivities() {
        return activities;
    }

    /**
     * Shared by the strip adapter, the pager adapter and the getters, and only changed in place
     * (clear/addAll), so the adapters keep the same reference.
     */
    private List<Activiti> activities = new ArrayList<Activiti>();
    private Activity activity;
    /**
     * Captured when the fetch starts; pushKey builds its preference keys from it.
     */
    private NYXUser user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        View view = inflater.inflate(R.layout.latest_activities_frag, null);
        bindViews(view);
        setListeners();
        // Must follow bindViews, which decides loadFromServer and creates the adapters that
        // showResponse refreshes.
        loadActivities();
        return view;
    }

    private void loadActivities() {
        if (loadFromServer) {
            user = DoveboxApp.getInstance().getCurrentUser();
            ApiClient.getInstance().fetchActivityList().enqueue(new BaseApiCallback<NYXResponse>() {
                @Override
                public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                    super.onResponse(call, response);
                    NYXResponse nyxResponse = response.body();
                    // A response without a body leaves the views as they are.
                    if (nyxResponse == null) return;
                    showResponse(nyxResponse);
                }
            });
        }
    }

    /**
     * A successful response with a non-empty list shows the strip and pager and replaces the
     * shared list. It then restores badges, refreshes both adapters, moves to page 0 and posts the
     * badge count. Success with no data or an empty list shows the empty state, and a failed
     * response shows the server message as a toast.
     */
    private void showResponse(NYXResponse resp) {
        if (resp != null && resp.isSuccess()) {
            // The empty state is shown up front and only hidden below when entries arrive.
            showEmpty();
            if (resp.data == null) {
                showEmpty();
                return;
            }
            List<Activiti> activitiesTemp = resp.data.activities;
            if (activitiesTemp != null && activitiesTemp.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
                // Selecting the first entry matches the setCurrentItem(0) below.
                activitiesTemp.get(0).setSelected(true);
                activities.clear();
                activities.addAll(activitiesTemp);
                // Runs after the copy because it walks the shared list.
                refreshPushFlags();
                activitiesAdapter.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0);
                postPushCount();
            } else {
                showEmpty();
            }
        } else if (resp != null) {
            ToastUtil.show(resp.getMsg());
        }
    }

    private void showEmpty() {
        emptyContainer.setVisibility(View.VISIBLE);
        String empt = "暂无活动";
        emptyText.setText(empt);
        recyclerView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    /**
     * Counts the flagged entries, so three entries with two badges post IntHolder(2) for
     * subscribers to show.
     */
    private void postPushCount() {
        int pushCount = 0;
        for (Activiti activiti : activities) {
            if (activiti.isPushFlag())
                pushCount++;
        }
        EventBus.getDefault().post(new IntHolder(pushCount));
    }

    /**
     * True until refreshPushFlags has handled one entry in this fragment instance.
     */
    boolean firstRun = true;

    /**
     * A badge set by the server survives only if the stored value under pushKey is true or absent
     * (default true), so a badge cleared once stays cleared. Because firstRun is reset inside the
     * loop, only the first entry of the first call is forced off and stored as false. One commit
     * writes all puts.
     */
    private void refreshPushFlags() {
        for (Activiti activiti : activities) {
            String key = pushKey(activiti);
            if (firstRun) {
                firstRun = false;
                activiti.setPushFlag(false);
                SpHelper.putBoolean(key, false);
            }
            // Entries without a badge stay without one, whatever is stored.
            if (activiti.isPushFlag())
                activiti.setPushFlag(SpHelper.getBoolean(key, true));
            if (activiti.getActivType() == 19) {//充值活动更新领取份数
                activiti.setRece_num(AppSessionState.getInstance().getRechargeClaimCount());
            }
        }
        SpHelper.commit();
    }

    @NonNull
    private String pushKey(Activiti activiti) {
        // Concatenates "pf:", the account id and the activity id with no separator; account 12
        // with activity 345 gives "pf:12345". Without a user the key is the empty string.
        return user != null ? "pf:" + user.account_id + activiti.getActiv_id() : "";
    }

    private void setListeners() {
        adapterSetListener();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Passes true so selectItem does not set the pager page it is already on.
                selectItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void adapterSetListener() {
        activitiesAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes false so selectItem moves the pager to the tapped page.
                selectItem(position, false);
            }
        });
    }

    /**
     * Positions at or past the list size are ignored. The chosen entry has its badge cleared,
     * stored and recounted, but only in server mode. A tracking event is sent with the entry's
     * description before the strip is refreshed and scrolled.
     */
    private void selectItem(int position, boolean pagerAction) {
        if (position < activities.size()) {
            for (int i = 0; i < activities.size(); i++) {
                if (position == i) {
                    activities.get(i).setSelected(true);
                    if (loadFromServer && activities.get(i).isPushFlag()) {
                        activities.get(i).setPushFlag(false);
                        SpHelper.putBoolean(pushKey(activities.get(i)), false);
                        SpHelper.commit();
                        postPushCount();
                    }
                    if (!pagerAction && viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                    CommonUtils.trackEventWithParam(activities.get(i).getActivDesc(), "activitiesList_activityItem_choose");
                } else {
                    activities.get(i).setSelected(false);
                }
            }
            activitiesAdapter.notifyDataSetChanged();
            scrollToItem(position);
        }
    }

    private void scrollToItem(int position) {
        // Works on the fully visible range. Example: start 2, end 6 gives maxVisibleCount 4 and
        // maxMove 2. Position 4 returns at once, position 6 scrolls forward to 8 (clamped to the
        // last index), and position 2 scrolls back to 0. maxMove is at least 1 so a narrow window
        // still moves.
        int startPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int endPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        int maxVisibleCount = endPosition - startPosition;
        int maxMove = maxVisibleCount / 2;
        maxMove = maxMove == 0 ? 1 : maxMove;
        if ((position > startPosition) && (position < endPosition)) { // 在当前可放位置
            return;
        }
        //在最后以后
        if (position == endPosition) {
            if (activities.size() - 1 != maxVisibleCount) { //如果 item list 的个数 和适配器展示位置的见效 位置一样，那么证明铺满了。就不需要 滑动了
                scrollForward(position, maxMove);
            } else {
                return;
            }
        } else if (position == startPosition) {
            scrollBackward(position, maxMove);
        } else if (position > endPosition) {
            scrollForward(position, maxMove);
        } else if (position < startPosition) {
            scrollBackward(position, maxMove);
        }
    }

    private void scrollForward(int position, int maxMove) {
        // Aims maxMove past the chosen tab so the next tabs come into view.
        int scrollTo = position + maxMove;
        if (scrollTo >= activities.size() - 1)
            if ((scrollTo = activities.size() - 1) < 0) scrollTo = 0;
        recyclerView.scrollToPosition(scrollTo);
    }

    private void scrollBackward(int position, int maxMove) {
        int scrollTo = position - maxMove;
        // Clamps at the first tab; e.g. position 1 with maxMove 2 scrolls to 0.
        if (scrollTo < 0) scrollTo = 0;
        recyclerView.scrollToPosition(scrollTo);
    }

    /**
     * Sets up the horizontal strip and reads the arguments before building the default list, since
     * buildDefaultActivities uses itemIndex. Both adapters are then created over the shared list.
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(com.iqcong.qingcongqi.R.id.recyclerView);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        emptyContainer = view.findViewById(R.id.empty_container);
        emptyText = (TextView) emptyContainer.findViewById(R.id.nomoredesc);
        layoutManager = new WrapLinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        loadFromServer = true;
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabIndex = bundle.getInt("which_tab", 0);
            itemIndex = bundle.getInt("which_item_in_tab", 0);
        }
        if (tabIndex == 0)
            buildDefaultActivities();
        activitiesAdapter = new ActivityTabAdapter(activity, activities);
        recyclerView.setAdapter(activitiesAdapter);
        // getChildFragmentManager exists on framework fragments from API 17, so older devices fall
        // back to the fragment's own manager.
        pagerAdapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? new FragViewPagerAdapter(getChildFragmentManager()) : new FragViewPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        if (itemIndex != 0 && itemIndex >= activities.size()) {
            // Example: itemIndex 7 with four default entries becomes 3; in server mode the list is
            // still empty here, so it becomes 0.
            itemIndex = (itemIndex = activities.size() - 1) < 0 ? 0 : itemIndex;
        }
        viewPager.setCurrentItem(itemIndex);
    }

    /**
     * Clears loadFromServer, so nothing is fetched and cleared badges are not stored. It adds a
     * type 18 earning task with its badge on and three type 2 web pages whose URLs depend on dev
     * mode. The lottery URL also gets the URL-encoded auth header and isNew=true as query
     * parameters. Finally the entry at itemIndex, capped at the last index, is selected (9 becomes
     * 3).
     */
    private void buildDefaultActivities() {
        loadFromServer = false;
        Activiti defaultActiv0 = new Activiti();
        defaultActiv0.setSelected(false);
        defaultActiv0.setActivDesc("赚银币");
        defaultActiv0.setActivType(18);
        defaultActiv0.setLink("chuangshang://newtask");
        defaultActiv0.setPushFlag(true);//默认展示活动角标
        activities.add(defaultActiv0);

        Activiti defaultActiv = new Activiti();
        defaultActiv.setSelected(false);
        defaultActiv.setActivDesc("积分抽奖");
        defaultActiv.setActivType(2);
        defaultActiv.setLink(DoveboxApp.getInstance().isDevMode() ? SLOT_MACHINE_URL : SLOT_MACHINE_URL_H5);
        activities.add(defaultActiv);

        Activiti defaultActiv1 = new Activiti();
        defaultActiv1.setSelected(false);
        defaultActiv1.setActivDesc("掷骰子");
        defaultActiv1.setActivType(2);
        defaultActiv1.setLink(DoveboxApp.getInstance().isDevMode() ? BET_URL : BET_URL_H5);
        activities.add(defaultActiv1);

        Activiti defaultActiv2 = new Activiti();
        defaultActiv2.setSelected(false);
        defaultActiv2.setActivDesc("幸运抽奖");
        defaultActiv2.setActivType(2);
        String url = DoveboxApp.getInstance().isDevMode() ? LOTTERY_URL : LOTTERY_URL_H5;

        try {
            url = url + "?auth=" + URLEncoder.encode(WebViewHelper.buildAuthHeader(), "UTF-8");
            url = url + "&isNew=" + URLEncoder.encode(String.valueOf(true), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        defaultActiv2.setLink(url);
        activities.add(defaultActiv2);
        activities.get(Math.min(itemIndex, activities.size() - 1)).setSelected(true);
    }

    /**
     * Builds a new page fragment from the entry's type: 3 gets the mall fragment with index 3, and
     * 18 gets the earning fragment with no arguments. 19 gets the recharge fragment with id and
     * time window, and 2 or any other type gets a web view fragment with link and title. Positions
     * past the list return null, and getCount follows the shared list so notifyDataSetChanged sees
     * a new size.
     */
    protected class FragViewPagerAdapter extends FragmentPagerAdapter {

        FragViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (activities.size() > position) {
                Bundle bundle = new Bundle();
                switch (activities.get(position).getActivType()) {
                    case 3://应用内加载商城页面
                        fragment = new YouZanMallFrag();
                        bundle.putInt("index", 3);
                        fragment.setArguments(bundle);
                        break;
                    case 18://赚银币任务页面
                        fragment = new FreeEarnBedPointFrag();
                        break;
                    case 2://应用内加载H5页面
                        fragment = new CSWebViewSimpleImpFrag();
                        bundle.putString("url", activities.get(position).getLink());
                        bundle.putString("title", activities.get(position).getActivDesc());
                        fragment.setArguments(bundle);
                        break;
                    case 19://充值页面
                        fragment = new CSActivitiesRechargeFrag();
                        bundle.putInt("activ_id", activities.get(position).activ_id);
                        bundle.putString("start_time", activities.get(position).getStart_time());
                        bundle.putString("end_time", activities.get(position).getEnd_time());
                        fragment.setArguments(bundle);
                        break;
                    default:
                        fragment = new CSWebViewSimpleImpFrag();
                        bundle.putString("url", activities.get(position).getLink());
                        bundle.putString("title", activities.get(position).getActivDesc());
                        fragment.setArguments(bundle);
                        break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return activities.size();
        }
    }

    /**
     * The constants ending in _H5 are used outside dev mode and the others in dev mode; only the
     * non-dev bet URL carries the extra expire parameter.
     */
    public final static String LOTTERY_URL_H5 = AppConfigManager.h52Url + "/vendor-nyx-h5/lotteryPoint/lottery.html";
    public final static String LOTTERY_URL = AppConfigManager.h5DevUrl + "/lotteryPoint/lottery.html";
    public final static String SLOT_MACHINE_URL_H5 = AppConfigManager.h52Url + "/slotMachine/index.html?ticket=";
    public final static String SLOT_MACHINE_URL = AppConfigManager.h5DevUrl + "/slotMachine/index.html?ticket=";
    public final static String BET_URL_H5 = AppConfigManager.h52Url + "/bet/index.html?ticket=&expire=";
    public final static String BET_URL = AppConfigManager.h5DevUrl + "/bet/index.html?ticket=";
}
