/*
 * Shows the members of a group chat as rows with an avatar, a formatted nickname and an owner
 * badge. reflashData replaces the member list with a copy of the list it is given. getView binds
 * each row through a ViewHolder stored in the view's tag. On every bind it attaches a new avatar
 * click listener that holds that row's member. The listener opens a profile activity only for
 * non-anonymous members, so the adapter must be built with an Activity context.
 */
package com.l99.im_mqtt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.text.NickNameFormatter;
import com.l99.prefs.ActivityNav;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.userdomain.activity.EditUserInfoActivity;
import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.util.ArrayList;
import java.util.List;

public class MqGroupUserListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Always starts as an empty list, because the field is still null when the constructor's check
     * runs.
     */
    private List<MessageProto.GroupUserProto> memberBeanList;
    private LayoutInflater mInflater;

    public MqGroupUserListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        if (memberBeanList == null) {
            memberBeanList = new ArrayList<MessageProto.GroupUserProto>();
        }
    }

    @Override
    public int getCount() {
        if (memberBeanList == null) {
            return 0;
        }
        return memberBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // The member is fetched before the view is set up. A null entry skips all binding and
        // returns the view as it was.
        final MessageProto.GroupUserProto memberBean = memberBeanList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.group_member_list, null);
            holder.memberAvatar = (SimpleDraweeView) convertView
                    .findViewById(R.id.group_member_avatar);
            holder.memberName = (TextView) convertView
                    .findViewById(R.id.group_member_name);
            holder.ownerFlag = (ImageView) convertView
                    .findViewById(R.id.group_owner_flag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (memberBean != null) {
            String strMemberName;
            // If the formatter throws, the raw nickname is shown unformatted.
            try {
                strMemberName = NickNameFormatter.getInstance().format(memberBean.getNickName());
            } catch (Exception e) {
                strMemberName = memberBean.getNickName();
            }
            // An empty name clears the text view.
            if (!TextUtils.isEmpty(strMemberName)) {
                holder.memberName.setText(strMemberName);
            } else {
                holder.memberName.setText("");
            }

            // Both branches set a color, so a recycled row never keeps the current user's
            // highlight color by mistake.
            if (memberBean.getUserId() == DoveboxApp.getInstance().getCurrentUser().account_id) {
                // 如果是你自己就显示你昵称的颜色
                holder.memberName.setTextColor(mContext.getResources().getColor(R.color.bg_header));
            } else {
                holder.memberName.setTextColor(mContext.getResources().getColor(R.color.darkgray));

            }

            // A null photo leaves the avatar untouched. Anonymous members (flag 1) load their
            // photo path as given through displayImageOrGif; everyone else goes through
            // displayServerImageD.
            if (memberBean.getPhoto() != null) {
                String iconPath = memberBean.getPhoto();
                //是否匿名
                if (memberBean.getIsAnonymous() == 1) {
                    String formatUrl = iconPath;
                    ImageLoader.displayImageOrGif(holder.memberAvatar, formatUrl);
                } else {
                    ImageLoader.displayServerImageD(holder.memberAvatar, iconPath);
                }
            }

            // The owner badge appears only for GROUP_ROLE_TYPE_OWNER. Hiding it in the other
            // branch resets recycled rows.
            if (memberBean.getRoleType() == MqParamsUtil.GROUP_ROLE_TYPE_OWNER) {
                holder.ownerFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ownerFlag.setVisibility(View.GONE);
            }

            // A fresh listener replaces the previous one on each bind, so a recycled avatar opens
            // the member it currently shows.
            holder.memberAvatar.setOnClickListener(new EnterPersonSpaceListener(memberBean));

        }
        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView memberAvatar;
        TextView memberName;
        ImageView ownerFlag;
    }

    /**
     * A null argument keeps the current list but still notifies. A non-null list is copied, so
     * later changes the caller makes to its own list do not reach the adapter until the next call.
     */
    public void reflashData(List<MessageProto.GroupUserProto> members) {
        if (members != null) {
            ArrayList<MessageProto.GroupUserProto> arrayList = new ArrayList<MessageProto.GroupUserProto>();
            arrayList.addAll(members);

            memberBeanList = arrayList;
        }
        notifyDataSetChanged();
    }

    private class EnterPersonSpaceListener implements View.OnClickListener {

        /**
         * The member captured at bind time; it does not follow later changes to the list.
         */
        private MessageProto.GroupUserProto groupMemberBean;

        public EnterPersonSpaceListener(MessageProto.GroupUserProto groupMemberBean) {
            this.groupMemberBean = groupMemberBean;
        }

        @Override
        public void onClick(View v) {
            if (groupMemberBean == null) {
                return;
            }

            // Only members with anonymity flag 0 open a profile; any other value makes the tap do
            // nothing.
            if (groupMemberBean.getIsAnonymous() == 0) {
                Bundle bundle = new Bundle();
                bundle.putLong("account_id", groupMemberBean.getUserId());
                bundle.putString("photoes", groupMemberBean.getPhoto());
                bundle.putString("to_name", groupMemberBean.getNickName());
                bundle.putBoolean("is_from_group_chat", true);
                bundle.putBoolean("isMyselfSpace", false);
                // 传递当前群成员信息
                bundle.putString(MqParamsUtil.GROUP_USER_PROTO, new Gson().toJson(groupMemberBean));
                // The cast requires the constructor's context to be an Activity; any other Context
                // throws ClassCastException on tap.
                ActivityNav.startActivity((Activity) mContext, EditUserInfoActivity.class, bundle);
            }

        }
    }
}
