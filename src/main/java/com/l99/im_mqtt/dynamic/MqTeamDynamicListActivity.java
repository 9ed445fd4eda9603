/*
 * Shows the group-notification list from the local MQTT database and handles responses to join
 * requests. getContainerView builds the list once and loads the first page of 20; each later page
 * starts after the time of the adapter's last item. New notifications arrive through an EventBus
 * TeamListChangedEvent and are added as newest. Type 7 records with no operateJoin are also cached
 * in mTeamDynamicMap, so that a later successful join response arriving through the MQTT listener
 * can find its record, write it to the database and redraw the list. onCreate registers with
 * MQTTAgent and EventBus, and onDestroy unregisters from both.
 */
package com.l99.im_mqtt.dynamic;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.RecyclerViewConfigurator;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.notify.feed.ClearFlags;
import com.l99.notify.feed.ShowFilter;
import com.l99.im_mqtt.event.TeamListChangedEvent;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.TeamDynamic;
import com.calmeto.mqttsdk.entity.TeamOperateResp;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;
import com.calmeto.mqttsdk.utils.LogUtil;
import com.calmeto.mqttsdk.utils.Null;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群组通知
 */
public class MqTeamDynamicListActivity extends BaseAct implements MQTTMessageListener {

    /**
     * Maps team id to (sender uid to record). It holds only type 7 records whose operateJoin is
     * not positive. A second record from the same sender in the same team replaces the first.
     */
    private Map<Integer, Map<Long, TeamDynamic>> mTeamDynamicMap = new LinkedHashMap<>();
    private XRecyclerView mXRecyclerView;
    private DynamicAdapter mAdapter;

    @Override
    protected View getContainerView() {
        // Built only once, so repeated calls return the same list without loading the first page
        // again.
        if (mXRecyclerView == null) {
            mXRecyclerView = new XRecyclerView(this);
            mXRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            RecyclerViewConfigurator.setupRecyclerView(MqTeamDynamicListActivity.this, mXRecyclerView,
                    RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
            mXRecyclerView.setBackgroundColor(Color.WHITE);
            // Only paging at the bottom is offered; onRefresh is left empty because
            // pull-to-refresh is off.
            mXRecyclerView.setPullRefreshEnabled(false);
            mXRecyclerView.setLoadingMoreEnabled(true);
            mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {

                }

                @Override
                public void onLoadMore() {
                    int pageSize = 20;
                    List<TeamDynamic> list = getDynamicHistory(pageSize);
                    if (!Null.isEmpty(list)) {
                        // A short page marks the end of the history. For example, 13 rows against
                        // a page size of 20 are still added, but further loading is switched off.
                        if (list.size() < pageSize) {
                            mXRecyclerView.setLoadingMoreEnabled(false);
                        }
                        addData2List(list);
                    } else {
                        mXRecyclerView.setLoadingMoreEnabled(false);
                    }

                    // Called on every path so the footer leaves its loading state, including when
                    // nothing came back.
                    mXRecyclerView.loadMoreComplete();
                }
            });
            // The adapter must exist before the first getDynamicHistory call, because that method
            // reads the adapter's last item time.
            mAdapter = new DynamicAdapter(this);
            mXRecyclerView.setAdapter(mAdapter);
            List<TeamDynamic> teamDynamicHistory = getDynamicHistory(20);
            addData2List(teamDynamicHistory);
        }
        return mXRecyclerView;
    }

    private List<TeamDynamic> getDynamicHistory(int pageSize) {
        long startTime;
        // The page is keyed on the time of the last item already shown, so each call continues
        // from where the list ends.
        startTime = mAdapter.getLastItemTime();
        MQTTDbOperation instance = MQTTDbOperation.getInstance();
        return instance.getTeamDynamicHistoryList(startTime, pageSize);
    }

    /**
     * Runs on the main thread because it touches the adapter. The records are cached before they
     * are shown, so a join response for them can already be matched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TeamListChangedEvent event) {
        List<TeamDynamic> list = event.getList();
        cacheOperateMsg(list);
        mAdapter.addNewestData(list);
        clearRedPoint();
    }

    protected void clearRedPoint() {
        // The posted ShowFilter with CLEAR_GROUPNOTI asks subscribers to clear the
        // group-notification badge.
        EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_GROUPNOTI));
    }

    private void cacheOperateMsg(List<TeamDynamic> list) {
        // Null or empty lists leave the cache unchanged.
        if (Null.isEmpty(list))
            return;
        for (TeamDynamic dynamic : list) {
            if (dynamic.getType() == 7) {
                // Records with a positive operateJoin are not cached, so join responses for them
                // are ignored.
                if (dynamic.getOperateJoin() > 0) {
                    continue;
                }
                int teamId = dynamic.getTeamId();
                Map<Long, TeamDynamic> map = mTeamDynamicMap.get(teamId);
                if (map == null) {
                    map = new LinkedHashMap<>();
                }
                map.put(dynamic.getSendUid(), dynamic);
                // Putting the map back stores it when it was just created; for an existing map it
                // rewrites the same entry.
                mTeamDynamicMap.put(teamId, map);
            }
        }
    }

    private void addData2List(List<TeamDynamic> teamDynamicHistory) {
        // The cache is filled before the adapter is, matching the order used for live events.
        cacheOperateMsg(teamDynamicHistory);
        mAdapter.addData(teamDynamicHistory);
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBar) {
        headerBar.setBackVisible(true);
        headerBar.setTitle("\u7fa4\u7ec4\u901a\u77e5");
    }

    @Override
    public void onConnect(EventConnect event) {

    }

    @Override
    public void onDisconnect(EventConnectionLos event) {

    }

    @Override
    public void onCommandSend(EventCommand event) {
        // Only a failed command on topic 49 is reported to the user; other topics and successes
        // are ignored.
        if (event.getTopic() == 49 && event.isFail()) {
            ToastUtil.show(getString(R.string.send_command_fail));
        }
    }

    @Override
    public void onMsgArrived(EventMsgArrived event) {
        LogUtil.i("MqTeamDynamicListActivity--" + event.getTopic());
        //when team join
        if (event.getTeamOperateResp() != null) {
            TeamOperateResp teamOperateResp = event.getTeamOperateResp();
            int teamId = teamOperateResp.getTeamId();
            long sendUid = teamOperateResp.getSendUid();
            // Team responses that are not join responses are dropped before anything else is
            // checked.
            if (!teamOperateResp.isOperateJoinResp()) {
                return;
            }
            if (teamOperateResp.isSuccess()) {
                Map<Long, TeamDynamic> dynamicMap = mTeamDynamicMap.get(teamId);
                TeamDynamic teamDynamic = dynamicMap == null ? null : dynamicMap.get(sendUid);
                // No cached record for this team and sender means there is nothing to update, so a
                // success is ignored silently.
                if (teamDynamic == null) {
                    return;
                }
                MQTTDbOperation instance = MQTTDbOperation.getInstance();
                // The database is updated first, and then every row is redrawn rather than only
                // the affected one.
                instance.updateOperateJoin(teamDynamic);
                mAdapter.notifyDataSetChanged();
            } else {
                // On failure, the server's message is shown and the cache stays as it was.
                ToastUtil.show(teamOperateResp.getMsg());
            }
        }
    }

    @Override
    public void onMsgSend(EventMsgSend event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MQTTAgent.getInstance().registerMsgListener(this);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations are removed so that neither MQTTAgent nor EventBus keeps delivering
        // to a destroyed activity.
        MQTTAgent.getInstance().unRegisterMsgListener(this);
        EventBus.getDefault().unregister(this);
    }
}
