/*
 * Lists the debris cards of one recharge activity in a pull-to-refresh list, with a header that
 * shows the activity's date range. Arguments supply the activity id and the start and end times.
 * onCreateView builds the views, wires listeners, registers with EventBus and fetches the cards.
 * The same fetch runs again on pull-to-refresh, after a successful collect, and on a RefreshEvent
 * while the page is visible. debrisList is shared with RechargeAdapter, so the fragment changes it
 * in place and then notifies the adapter; a card's icon opens an info dialog and its button
 * collects the card or opens recharge.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.DoveboxApp;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.ActivitiesRechargeResponse;
import com.l99.api.nyx.data.BaseResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dialog_frag.DebrisSuccessDialogFrag;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.interfaces.AdminClickListener;
import com.l99.notify.feed.ClearFlags;
import com.l99.notify.feed.ShowFilter;
import com.l99.notify.group.RefreshEvent;
import com.l99.ui.index.adapter.RechargeAdapter;
import com.l99.widget.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class CSActivitiesRechargeFrag extends Fragment implements XRecyclerView.LoadingListener, AdminClickListener {
    private XRecyclerView recyclerView;
    private RechargeAdapter adapter;
    private Activity activity;
    private List<ActivitiesRechargeResponse.DebrisBean> debrisList = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * Parses the argument times, and dayFormat re-renders each one as a two-digit month and day
     * for the header range.
     */
    private SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日");
    private String timeRange;
    private View headerView;
    /**
     * Sent with both the fetch and the collect requests; it stays 0 when no arguments are given.
     */
    private int activityId;
    /**
     * Set from setUserVisibleHint so that a RefreshEvent reloads only while the user can see this
     * page.
     */
    private boolean visible;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        fragmentManager = getFragmentManager();
        View view = inflater.inflate(R.layout.activities_recharge_frag, null);
        // Inflated with the container for layout params but not attached; initViews adds it to the
        // list as a header.
        headerView = inflater.inflate(R.layout.activities_recharge_frag_header, container, false);
        // initViews must run before initListeners, which uses the adapter and recyclerView created
        // there.
        initViews(view);
        initListeners();
        loadData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
    }

    private void initViews(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            activityId = bundle.getInt("activ_id", 0);
            String startTime = bundle.getString("start_time", "");
            String endTime = bundle.getString("end_time", "");
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                // If either time fails to parse, timeRange stays null and the header time text is
                // not filled in.
                try {
                    Date start = parser.parse(startTime);
                    Date end = parser.parse(endTime);
                    timeRange = dayFormat.format(start) + " - " + dayFormat.format(end);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        if (headerView != null && timeRange != null) {
            TextView activiTime = (TextView) headerView.findViewById(R.id.activi_time);
            String timeSpan = "活动时间: " + timeRange;
            // The range is passed as the part to color within the full label.
            SpanHelper.colorText(activiTime, timeRange, timeSpan, R.color.extra_bed_gold);
        }

        recyclerView = (XRecyclerView) view.findViewById(com.iqcong.qingcongqi.R.id.recyclerView);
        RecyclerViewConfigurator.setupRecyclerView(activity, recyclerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);

        adapter = new RechargeAdapter(activity, debrisList);
        if (headerView != null) {
            recyclerView.addHeaderView(headerView);
        }
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        adapter.setOnItemClickListener(this);
        recyclerView.setLoadingListener(this);
        // Only pull-to-refresh is used, which is why onLoadMore is empty.
        recyclerView.setLoadingMoreEnabled(false);
        // Pairs with the unregister in onDestroyView, so each created view registers exactly once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void loadData() {
        ApiClient.getInstance().fetchDebrisCards(activityId).enqueue(new BaseApiCallback<ActivitiesRechargeResponse>() {
            @Override
            public void onResponse(Call<ActivitiesRechargeResponse> call, Response<ActivitiesRechargeResponse> resp) {
                super.onResponse(call, resp);
                // Ends the refresh indicator on any response, error bodies included; onFailure
                // below does the same.
                stopRefreshing();
                if (resp != null && resp.body() != null) {
                    ActivitiesRechargeResponse server = resp.body();
                    if (server.isSuccess()) {
                        // The list is replaced only when the server returns at least one card, so
                        // an empty or missing list leaves the previous cards on screen.
                        if (server.getData() != null && server.getData().getDebrisCardList() != null && server.getData().getDebrisCardList().size() > 0) {
                            debrisList.clear();
                            debrisList.addAll(server.getData().getDebrisCardList());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.show(server.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<ActivitiesRechargeResponse> call, Throwable t) {
                super.onFailure(call, t);
                stopRefreshing();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores positions past the current list and null entries.
        if (debrisList.size() > position && debrisList.get(position) != null) {
            String key = null;
            // The clicked child's id picks the action. Any other child returns before tracking, so
            // key is never null at trackEvent.
            switch (view.getId()) {
                case R.id.iconPic:
                    showDebrisDialog();
                    key = "chargeSumP_suipianIcon_click";
                    break;
                case R.id.actionBtn:
                    ActivitiesRechargeResponse.DebrisBean debris = debrisList.get(position);
                    // Operation 1 marks a card that can be collected now; any other value sends
                    // the user to recharge instead.
                    if (debris.getOperation() == 1) {
                        collectDebris(position, debris);
                        key = "chargeSumP_collect_click";
                    } else {
                        SchemeRouter.openLongbiRecharge(activity);
                        key = "chargeSumP_toDo_click";
                    }
                    break;
                default:
                    return;
            }
            CommonUtils.trackEvent(key);
        }
    }

    private void showDebrisDialog() {
        DebrisSuccessDialogFrag debrisSuccessDialogFrag = (DebrisSuccessDialogFrag) DialogFragmentHelper.showFragment(fragmentManager, DebrisSuccessDialogFrag.class);
        debrisSuccessDialogFrag.hideBackground();
        String startStr = "装饰碎片\n";
        String contentStr = "可在个性装扮中合成炫酷的头像挂件和大厅背景呦!";
        String format = startStr + contentStr;
        SpannableString spannableString = new SpannableString(format);
        // The content follows the heading line, so indexOf finds it after startStr. Only that part
        // gets 16 dip and the common text color, and the heading keeps the dialog's default style.
        int indexOf = format.indexOf(contentStr);
        if (indexOf != -1) {
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), indexOf, indexOf + contentStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(DoveboxApp.instance, R.color.common_text_color)), indexOf, indexOf + contentStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        debrisSuccessDialogFrag.setDescription(spannableString);
    }

    private void collectDebris(final int position, ActivitiesRechargeResponse.DebrisBean debris) {
        ApiClient.getInstance().receiveDebrisCard(activityId, debris.getId()).enqueue(new BaseApiCallback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> resp) {
                super.onResponse(call, resp);
                if (resp != null && resp.body() != null) {
                    BaseResponse server = resp.body();
                    if (server.isSuccess()) {
                        // The card is marked 2 locally so its button changes at once, before the
                        // reload at the end fetches the server's state.
                        debrisList.get(position).setOperation(2);
                        adapter.notifyDataSetChanged();
                        // Tells EventBus subscribers of ShowFilter to clear the receive-debris
                        // flag.
                        EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_RECEIVE_DEBRIS));

                        DebrisSuccessDialogFrag dialogFrag = (DebrisSuccessDialogFrag) DialogFragmentHelper.
                                showFragment(fragmentManager, DebrisSuccessDialogFrag.class);
                        // The text appends the collected card's debris amount.
                        dialogFrag.setDescription("恭喜获得装饰碎片x" + debrisList.get(position).getDebris());
                        loadData();
                    } else {
                        ToastUtil.show(server.getMsg());
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    private void stopRefreshing() {
        recyclerView.refreshComplete();
    }

    @Override
    public void onLoadMore() {

    }

    /******** START EventBus Area *********/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent v) {
        // Reloads only when this page is visible to the user.
        if (visible)
            loadData();
    }
    /******** END EventBus Area *********/
}
