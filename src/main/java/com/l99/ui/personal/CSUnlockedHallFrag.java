/*
 * Shows the unlock-task list, or a success view once the server reports the task as done. The list
 * is a recycler view with an inflated header, a footer of upgrade options, and task rows from
 * fetchFreeBedpointBroadcast. Tasks load when the view is created, on pull-to-refresh, when the
 * fragment becomes visible with no tasks yet, and on resume after a pause while visible. The two
 * automatic reloads stop once taskCompleted is true. Footer taps open the VIP centre, recharge, or
 * a two-page help web view built from the current user's charm and wealth levels, and most of them
 * are tracked.
 */
package com.l99.ui.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqcong.qingcongqi.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.CSBaseFrag;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.dovebox.common.data.dto.DailyTask;
import com.l99.dovebox.common.data.dto.NewerTaskResponse;
import com.l99.prefs.SpHelper;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

//解锁任务
public class CSUnlockedHallFrag extends CSBaseFrag implements View.OnClickListener, XRecyclerView.LoadingListener {
    private XRecyclerView recyclerView;
    private DailyTaskAdapter adapter;
    private View headerView;
    private View footerView;
    private View successView;

    /**
     * The adapter is built on this same list, so responses refill it in place with clear and
     * addAll, never by assigning a new list.
     */
    private List<DailyTask.DailyTaskDetail> tasks = new ArrayList<>();

    /**
     * Set from the server's task_flag; once true, setUserVisibleHint and refreshIfVisible no
     * longer reload.
     */
    private boolean taskCompleted;

    private NYXUser currentUser;

    /**
     * Filled in by openHelpPage with the level first and gender second. For example, charm level 3
     * and gender 1 give ".../help/charming.html?value=3&role=1".
     */
    private String charmUrl = AppConfigManager.h52Url + "/help/charming.html?value=%s&role=%s";
    private String wealthUrl = AppConfigManager.h52Url + "/help/wealth.html?value=%s&role=%s";

    @Override
    protected int getLayoutId() {
        return com.l99.bedchat.R.layout.layout_unlocked_hallfrag;
    }

    @Override
    protected void initHeader(HeaderBackTopView headerViewTop) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
            successView = view.findViewById(com.l99.bedchat.R.id.successView);
        }
        // With no recycler view in the layout, the header, adapter and first load are all skipped.
        if (recyclerView != null) {
            initHeaderFooter(inflater);
            setupRecyclerView();
            loadTasks();
        }
        return view;
    }

    private boolean userVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        // Lazy load: the request runs only when the fragment is shown, has no rows yet and is not
        // finished, so switching back to a filled tab does not fetch again.
        if (userVisible && tasks.size() == 0 && !taskCompleted) {
            loadTasks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the next resume may reload.
        paused = true;
    }

    private boolean paused;

    protected void refreshIfVisible() {
        // All three conditions are needed. paused is cleared before the request, so a resume
        // without an earlier pause does not fetch again; onFailure also clears it.
        if (userVisible && paused && !taskCompleted) {
            paused = false;
            loadTasks();
        }
    }

    private void initHeaderFooter(LayoutInflater inflater) {
        headerView = inflater.inflate(com.l99.bedchat.R.layout.unlocked_hall_header, null);
        footerView = inflater.inflate(com.l99.bedchat.R.layout.unlocked_hall_footer, null);

        // The stored level text is put into all three footer descriptions; it defaults to empty
        // when the preference is missing.
        String levelS = SpHelper.getString(PrefKeys.releaseBroadcastLimitLevel, "");
        TextView wealthDes = (TextView) footerView.findViewById(com.l99.bedchat.R.id.wealthDes);
        TextView vipDes = (TextView) footerView.findViewById(com.l99.bedchat.R.id.vipSubTitleDes);

        TextView orCharmDes = (TextView) footerView.findViewById(com.l99.bedchat.R.id.wealthOrCharmDes);
        wealthDes.setText(String.format(getString(com.l99.bedchat.R.string.wealth_to_xlevel), levelS));
        vipDes.setText(String.format(getString(com.l99.bedchat.R.string.to_be_vip_des), levelS));
        orCharmDes.setText(String.format(getString(com.l99.bedchat.R.string.wealth_or_charm_tox), levelS));

        // The user is captured once here; openHelpPage uses this snapshot and does nothing if it
        // was null.
        currentUser = DoveboxApp.getInstance().getCurrentUser();

        if (currentUser != null) {

            if (currentUser.gender == 0) {
                TextView levelTitle = (TextView) footerView.findViewById(com.l99.bedchat.R.id.sendGiftTitleDes);
                levelTitle.setText(String.format(getString(com.l99.bedchat.R.string.send_gift_to_she), ""));
                TextView levelDes = (TextView) footerView.findViewById(com.l99.bedchat.R.id.sendGiftSubTitleDes);
                levelDes.setText(String.format(getString(com.l99.bedchat.R.string.send_gift_des), ""));
            } else {
                TextView levelTitle = (TextView) footerView.findViewById(com.l99.bedchat.R.id.sendGiftTitleDes);
                levelTitle.setText(String.format(getString(com.l99.bedchat.R.string.send_gift_to_she), ""));

                TextView levelDes = (TextView) footerView.findViewById(com.l99.bedchat.R.id.sendGiftSubTitleDes);
                levelDes.setText(String.format(getString(com.l99.bedchat.R.string.send_gift_des), ""));
            }
        }

        footerView.findViewById(com.l99.bedchat.R.id.itemVip).setOnClickListener(this);
        footerView.findViewById(com.l99.bedchat.R.id.itemSendGift).setOnClickListener(this);
        footerView.findViewById(com.l99.bedchat.R.id.itemImproveCharm).setOnClickListener(this);
        footerView.findViewById(com.l99.bedchat.R.id.itemImproveWealth).setOnClickListener(this);
    }

    private void setupRecyclerView() {
        Activity activity = getActivity();
        if (recyclerView != null) {
            // When detached from an activity this returns before the adapter is created or the
            // header and footer are attached.
            if (activity == null) return;
            RecyclerViewConfigurator.setupRecyclerView(DoveboxApp.getInstance(),
                    recyclerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
            adapter = new DailyTaskAdapter(activity, tasks);
            recyclerView.setAdapter(adapter);
            recyclerView.setLoadingListener(this);
            // Only pull-to-refresh is active, which is why onLoadMore is empty.
            recyclerView.setLoadingMoreEnabled(false);
            recyclerView.addHeaderView(headerView);
            // The header belongs to the recycler view itself, while the footer is held by the
            // adapter.
            adapter.setFooterView(footerView);
        }
    }

    @Override
    public void onRefresh() {
        loadTasks();
    }

    @Override
    public void onLoadMore() {
    }

    private void loadTasks() {
        ApiClient.getInstance().fetchFreeBedpointBroadcast().enqueue(new BaseApiCallback<NewerTaskResponse>() {
            @Override
            public void onResponse(Call<NewerTaskResponse> call, Response<NewerTaskResponse> response) {
                super.onResponse(call, response);
                if (response == null || response.body() == null) return;
                recyclerView.refreshComplete();
                NewerTaskResponse body = response.body();
                if (body.isSuccess()) {
                    if (body.data != null) {
                        // When the flag is true, the list is hidden, the success view is shown,
                        // floating is enabled in AppSessionState, and the method returns before
                        // touching the task rows.
                        taskCompleted = body.data.task_flag;
                        if (taskCompleted) {
                            recyclerView.setVisibility(View.GONE);
                            successView.setVisibility(View.VISIBLE);
                            AppSessionState.getInstance().setFloatingEnabled(true);
                            return;
                        } else {
                            // When the flag is false, the list is shown again in case an earlier
                            // response had switched to the success view.
                            if (recyclerView.getVisibility() != View.VISIBLE)
                                recyclerView.setVisibility(View.VISIBLE);
                            if (successView.getVisibility() == View.VISIBLE)
                                successView.setVisibility(View.GONE);
                        }
                        // Rows are replaced only when the server sends a non-empty list; a null or
                        // empty daily_info keeps the rows already shown.
                        if (body.data.daily_info != null && body.data.daily_info.size() > 0) {
                            tasks.clear();
                            tasks.addAll(body.data.daily_info);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else ToastUtil.show(body.getMsg());
            }

            @Override
            public void onFailure(Call<NewerTaskResponse> call, Throwable t) {
                super.onFailure(call, t);
                recyclerView.refreshComplete();
                // Clearing paused after a failure means the next resume does not retry until
                // another pause has happened.
                paused = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        String eventName = null;
        String viewId = null;
        // The VIP and send-gift items report a named event through trackEvent; the charm and
        // wealth help items report through trackEventWithParam instead.
        switch (v.getId()) {
            case com.l99.bedchat.R.id.itemVip:
                SchemeRouter.openVipCenter(getActivity());
                eventName = "unlockHallTaskP_becomeVIP_click";
                break;
            case com.l99.bedchat.R.id.itemSendGift:
                eventName = "unlockHallTaskP_charge_click";
                SchemeRouter.openLongbiRecharge(getActivity());
                break;
            case com.l99.bedchat.R.id.itemImproveCharm:
                openHelpPage(true);
                viewId = "";
                break;
            case com.l99.bedchat.R.id.itemImproveWealth:
                openHelpPage(false);
                viewId = "";
                break;
        }
        if (eventName != null)
            CommonUtils.trackEvent(eventName);
        if (viewId != null)
            CommonUtils.trackEventWithParam(viewId, "unlockHallTaskP_helpItem_click");
    }

    private void openHelpPage(boolean isCharm) {
        if (currentUser != null) {
            // Both help addresses are always built and passed together; isCharm is passed along
            // with them.
            SchemeRouter.openTwoBtnWeb(getActivity(), "", "", String.format(charmUrl, currentUser.getCharm_level(), currentUser.gender + ""),
                    String.format(wealthUrl, currentUser.getWealth_level(), currentUser.gender + ""), isCharm);
        }
    }
}
