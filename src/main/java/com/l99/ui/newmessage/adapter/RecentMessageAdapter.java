package com.l99.ui.newmessage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.RecentUserExt;
import com.l99.bedutils.notify.ChatNotifier;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Recent chats in groups (the message list and the card picker). Select mode 0 shows plain rows;
 * 1 shows a check box on each row with none ticked; 2 ticks them all. A ticked row is marked with
 * delete type 2, and removeMarkedItems drops the marked rows (and their private chats: the recent
 * entries and the messages, which would otherwise rebuild the entries on the next load).
 */
public class RecentMessageAdapter extends BaseExpandableListAdapter {

    static final int MARKED = 2;

    /** One titled group of recent chats. */
    public static class ChatGroup {
        public String title;
        public List<RecentUserExt> users;

        public ChatGroup(String title, List<RecentUserExt> users) {
            this.title = title;
            this.users = users != null ? users : new ArrayList<RecentUserExt>();
        }
    }

    private final Context context;
    private final List<ChatGroup> groups = new ArrayList<ChatGroup>();
    private int selectMode;

    public RecentMessageAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<ChatGroup> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        notifyDataSetChanged();
    }

    public void setSelectMode(int mode) {
        selectMode = mode;
        for (ChatGroup group : groups) {
            for (RecentUserExt user : group.users) {
                if (mode != 0) {
                    user.setChatDeleteType(mode == 2 ? MARKED : 0);
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean hasRecentUsers() {
        return totalChildCount() > 0;
    }

    public int totalChildCount() {
        int count = 0;
        for (ChatGroup group : groups) {
            count += group.users.size();
        }
        return count;
    }

    /** Drops the marked rows; returns how many rows are left. */
    public int removeMarkedItems() {
        for (ChatGroup group : groups) {
            Iterator<RecentUserExt> it = group.users.iterator();
            while (it.hasNext()) {
                RecentUserExt user = it.next();
                if (user.getChatDeleteType() == MARKED) {
                    it.remove();
                    if (user.getRecentType() == 0 && !TextUtils.isEmpty(user.getTopicName())) {
                        try {
                            MQTTDbOperation.getInstance().deleteSingleUserChatMsg(Long.parseLong(user.getTopicName()));
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
        return totalChildCount();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).users.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).users.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = dp(8);
        title.setPadding(pad * 2, pad, pad, pad);
        ChatGroup group = groups.get(groupPosition);
        title.setText(group.title);
        title.setVisibility(TextUtils.isEmpty(group.title) ? View.GONE : View.VISIBLE);
        return title;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ChildHolder)) {
            holder = new ChildHolder();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(10), dp(16), dp(10));
            holder.check = new CheckBox(context);
            holder.check.setFocusable(false);
            row.addView(holder.check);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder.name = new TextView(context);
            holder.body = new TextView(context);
            holder.body.setSingleLine(true);
            holder.body.setTextColor(Color.GRAY);
            texts.addView(holder.name);
            texts.addView(holder.body);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.unread = new TextView(context);
            holder.unread.setTextColor(Color.RED);
            row.addView(holder.unread);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        final RecentUserExt user = groups.get(groupPosition).users.get(childPosition);
        holder.name.setText(displayName(user));
        // The last message reads as its notification does ("[" + text_add_image + "]" …), not as
        // its stored JSON.
        ChatMsg last = new ChatMsg();
        last.setSonType(user.getSonType());
        last.setBody(user.getBody());
        last.setSenderInfo("{}");
        last.setSendMsgState("success");
        String summary = ChatNotifier.buildBodySummary(new ChatMsgExt(last));
        holder.body.setText(summary != null ? summary : "");
        holder.unread.setText(user.getUnReadCount() > 0 ? String.valueOf(user.getUnReadCount()) : "");
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setVisibility(selectMode == 0 ? View.GONE : View.VISIBLE);
        holder.check.setChecked(user.getChatDeleteType() == MARKED);
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.setChatDeleteType(isChecked ? MARKED : 0);
            }
        });
        return convertView;
    }

    static String displayName(RecentUserExt user) {
        if (user.getRecentType() == 1) {
            return user.getTeamName() != null ? user.getTeamName() : "";
        }
        if (!TextUtils.isEmpty(user.getUserInfo())) {
            SenderInfo info = SenderInfo.newInstance(user.getUserInfo());
            if (info != null && info.getName() != null) {
                return info.getName();
            }
        }
        return user.getTopicName() != null ? user.getTopicName() : "";
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    static class ChildHolder {
        CheckBox check;
        TextView name;
        TextView body;
        TextView unread;
    }
}
