/*
 * Lets the user pick a recent private-chat contact and send that contact a card message describing
 * another account. start() packs the card's account id, avatar path, name and long id into extras,
 * and initView() reads them back into fields. initData() loads recent contacts from the local MQTT
 * database into a single unnamed group and expands it. It needs initView() to have run first,
 * because loading calls setGroups on the adapter. Tapping a contact sends the card to that
 * contact's uid and closes the screen.
 */
package com.l99.ui.userdomain.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.l99.R;
import com.l99.base.CSBaseAct;
import com.l99.bedutils.text.CommonUtils;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.prefs.ActivityNav;
import com.l99.ui.newmessage.adapter.RecentMessageAdapter;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.RecentUserExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择最近联系人，发送名片消息
 */
public class CSCardAct extends CSBaseAct implements ExpandableListView.OnChildClickListener {

    /**
     * Launch helper; the extra keys here must match those read in initView().
     */
    public static void start(Activity from, long accountId, String avatarPath, String name,
                             long longId) {
        Bundle bd = new Bundle();
        bd.putLong("accountId", accountId);
        bd.putString("avatarPath", avatarPath);
        bd.putString("name", name);
        bd.putLong("longId", longId);
        ActivityNav.startActivity(from, CSCardAct.class, bd, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private ExpandableListView listView;
    private RecentMessageAdapter adapter;

    /**
     * Holds at most one group, built in loadRecentUsers().
     */
    private final List<RecentMessageAdapter.ChatGroup> groups     = new ArrayList<RecentMessageAdapter.ChatGroup>();

    /**
     * The group is built on this same list object, so clearing it also empties the group's
     * contacts.
     */
    public  List<RecentUserExt> recentUsers = new ArrayList<RecentUserExt>();

    private void loadRecentUsers() {
        recentUsers.clear();
        groups.clear();

        List<RecentUserExt> list = MQTTDbOperation.getInstance().getRecentPrivateMsgList();
        // A null result from the database leaves the adapter without new groups.
        if(list!=null) {
            recentUsers.addAll(list);
            groups.add(new RecentMessageAdapter.ChatGroup("", recentUsers));
            adapter.setGroups(groups);
        }
    }

    @Override
    protected void initHeader(HeaderBackTopView mHeaderTopView) {
        mHeaderTopView.setTitle("选择发送对象");
        mHeaderTopView.setBackVisible(true);
    }

    @Override
    protected void initView() {
        listView = (ExpandableListView) findViewById(com.l99.bedchat.R.id.listview);
        listView.setDrawingCacheEnabled(false);
        adapter = new RecentMessageAdapter(this);
        listView.setAdapter(adapter);
        Bundle bd = getIntent().getExtras();
        accountId = bd.getLong("accountId");
        longId = bd.getLong("longId");
        name = bd.getString("name");
        avatarPath = bd.getString("avatarPath");
    }

    @Override
    protected void initListener() {
        listView.setOnChildClickListener(this);
    }

    @Override
    protected void initData() {
        loadRecentUsers();
        expandAllGroups();
    }

    /**
     * Card data to send, copied from the extras in initView().
     */
    long accountId;
    long longId;
    String name;
    String avatarPath;

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // A repeated tap is not handled, which keeps one tap from sending the card twice.
        boolean isRepeat = CommonUtils.isRepeatTapOne();
        if (isRepeat) {
            return false;
        }
        Object chatType = adapter.getChild(groupPosition, childPosition);
        if (chatType instanceof RecentUserExt) {
            RecentUserExt recentUserExt = (RecentUserExt) chatType;
            SenderInfo senderInfo = SenderInfo.newInstance(recentUserExt.getUserInfo());
            // The card carries the small-size avatar URL; a null path is sent as null.
            if (avatarPath != null) {
                avatarPath = AvatarUrlBuilder.getSmallUrl(avatarPath);
            }
            // The tapped contact's uid is the recipient; the card fields describe the shared
            // account.
            MqMsgSendHelper.sendCardMqMsg(name, avatarPath, accountId, longId, senderInfo.getUid());
            ToastUtil.showToast("");
            onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * Expands every group so that the contacts are visible without a tap on the group header.
     */
    public void expandAllGroups() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    protected int getLayoutId() {
        return com.l99.bedchat.R.layout.activity_user_card;
    }

}
