/*
 * Shows the members of one group chat room in a grid, filled from a member-list request sent
 * through the MQTT agent. getContainerView registers the activity as a message listener, builds
 * the grid, reads the room id from the intent and then sends the request. The reply reaches
 * onMsgArrived, which reorders the members into the groupMembers list that the adapter also holds
 * and refreshes it. An EventBus GroupUserList event can also append members to that same list.
 * onDestroy removes both the EventBus and the MQTT registrations.
 */
package com.l99.im_mqtt.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.DoveboxApp;
import com.l99.RecyclerViewConfigurator;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.chat.group.GroupUserList;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.widget.HeaderBackTopView;
import com.calmeto.im.core.common.protobuf.pb.MessageProto.GroupUserProto;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CSGroupMembersAct extends BaseAct implements MQTTMessageListener {
    private View rootView;

    private CSGroupMembersAdapter mAdapter;
    private XRecyclerView mXRecyclerView;

    /**
     * The adapter receives this same list instance, so filling it and calling notifyDataSetChanged
     * updates the grid. Assigning a new list here would disconnect it from the adapter.
     */
    private List<GroupUserProto> groupMembers;

    private String roomIdStr;

    private CSGroupMembersAct mContext;
    private LayoutInflater mInflater;

    public CSGroupMembersAct() {
        super();
        // Created in the constructor so the list exists before initView hands it to the adapter.
        groupMembers = new ArrayList<>();
    }

    @Override
    protected View getContainerView() {
        // Registered before the fetch request is sent so that the reply is delivered to
        // onMsgArrived.
        MQTTAgent.getInstance().registerMsgListener(this);

        mContext = this;
        mInflater = LayoutInflater.from(this);

        // The order matters. initView creates the adapter that later callbacks refresh, and
        // initData sets roomIdStr, which fetchGroupMemberList reads. Fetching before initData
        // would find roomIdStr still null and send nothing.
        initView();
        initData();

        fetchGroupMemberList();

        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when it has not already been done.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    private void initView() {
        rootView = mInflater.inflate(R.layout.same_bed_persons, null);

        mXRecyclerView = (XRecyclerView) rootView.findViewById(R.id.xrecyclerview);
        // Lays the grid out in columns to match the adapter, whose mColumn defaults to 4.
        RecyclerViewConfigurator.setupRecyclerView(this, mXRecyclerView, RecyclerViewConfigurator.LayoutType.GRID_LAYOUT, 1, 4);
        //没有下拉刷新,下拉加载不存在的逻辑
        mXRecyclerView.setPullRefreshEnabled(false);
        mXRecyclerView.setLoadingMoreEnabled(false);

        mAdapter = new CSGroupMembersAdapter(mContext, groupMembers);
        mXRecyclerView.setAdapter(mAdapter);
    }

    private void initData() {
        if (getIntent() != null) {
            // roomIdStr stays null when the extra is absent, and fetchGroupMemberList then sends
            // no request.
            roomIdStr = getIntent().getStringExtra("roomid_str");
        }
    }

    @Override
    protected void setTitleTop(HeaderBackTopView top) {
        top.setBackVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mXRecyclerView != null) {
            mXRecyclerView.removeAllViews();
        }
        // Both registrations are removed so that a destroyed activity stops receiving member
        // events and MQTT callbacks.
        EventBus.getDefault().unregister(this);
        MQTTAgent.getInstance().unRegisterMsgListener(this);}

    @Override
    public void onDisconnect(EventConnectionLos connectionLost) {
    }

    @Override
    public void onConnect(EventConnect event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupUserList groupUserList) {
        // Members are appended to what is already shown rather than replacing it. An empty list
        // changes nothing.
        if (groupUserList.getGroupUsers().size() > 0) {
            groupMembers.addAll(groupUserList.getGroupUsers());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMsgArrived(EventMsgArrived event) {
        // Only arrivals that carry a member-list reply are handled. All other messages are ignored
        // here.
        if (event.fetchGroupMemberResp() != null) {
            msgArrivedFetchUserList(event.fetchGroupMemberResp().getMembers());
        }
    }

    @Override
    public void onMsgSend(EventMsgSend event) {
    }

    @Override
    public void onCommandSend(EventCommand event) {
    }

    /**
     * Rebuilds the list in the order owner, current user, then other ordinary members, and drops
     * any other role. For example, [A(user), me(user), O(owner), B(user)] becomes [O, me, A, B].
     * If several owners appear, the last one is kept. If the current account is itself the owner,
     * it appears once, as owner.
     */
    private void msgArrivedFetchUserList(List<GroupUserProto> members) {
        List<GroupUserProto> normalUsers = new ArrayList<>();
        GroupUserProto ownerUser = null, currentUser = null;
        for (GroupUserProto bean : members) {
            if (bean.getRoleType() == MqParamsUtil.GROUP_ROLE_TYPE_OWNER)
                ownerUser = bean;
            if (bean.getRoleType() == MqParamsUtil.GROUP_ROLE_TYPE_USER
                    && bean.getUserId() != DoveboxApp.getInstance().getAccount().account_id)
                normalUsers.add(bean);
            if (bean.getUserId() == DoveboxApp.getInstance().getAccount().account_id
                    && bean.getRoleType() == MqParamsUtil.GROUP_ROLE_TYPE_USER)
                currentUser = bean;
        }

        groupMembers.clear();

        if (ownerUser != null)
            groupMembers.add(ownerUser);
        if (currentUser != null)
            groupMembers.add(currentUser);
        if (normalUsers.size() > 0)
            groupMembers.addAll(normalUsers);

        // The count reflects the reordered list after other roles are dropped. For example, four
        // kept members give 成员(4).
        top.setTitle("成员(" + groupMembers.size() + ")");
        mAdapter.notifyDataSetChanged();
    }

    private void fetchGroupMemberList() {
        // Null or empty ids are skipped. A non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(roomIdStr))
            MQTTAgent.getInstance().fetchGroupMemberList(Integer.parseInt(roomIdStr));
    }
}
