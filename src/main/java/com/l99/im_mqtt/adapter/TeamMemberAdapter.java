/*
 * Shows team members with an avatar, a formatted nickname, a creator tag and, in manage mode, a
 * kick-out button. The manage flag and team id are fixed at construction. After the user confirms
 * a two-button dialog, the team id is sent with the member's uid through MQTTAgent. reflashData
 * replaces the list with a copy and redraws. Tapping an avatar opens the member's profile activity
 * with the member serialized into the bundle, so the context must be an Activity.
 */
package com.l99.im_mqtt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.text.NickNameFormatter;
import com.l99.prefs.ActivityNav;
import com.l99.im_mqtt.ui.MqDialogForGroupChat;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.userdomain.activity.EditUserInfoActivity;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.dao.MemberInfo;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberAdapter extends BaseAdapter {

    private Context mContext;
    private List<MemberInfo> memberBeanList;
    private LayoutInflater mInflater;
    /**
     * When true, every row shows a kick-out button wired to a confirmation dialog, except rows of
     * type TEAM_ROLE_TYPE_OWNER.
     */
    private boolean bIsManage;
    /**
     * Sent as the team argument of each kickPeopleFromTeam call.
     */
    private int teamId;

    public TeamMemberAdapter(Context context, boolean bIsManage, int teamId) {
        this.mContext = context;
        this.bIsManage = bIsManage;
        this.teamId =teamId;
        mInflater = LayoutInflater.from(mContext);
        // Always creates an empty list, since the field is null when the constructor runs.
        if (memberBeanList == null){
            memberBeanList = new ArrayList<MemberInfo>();
        }
    }

    @Override
    public int getCount() {
        if (memberBeanList == null){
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
        // A null entry skips all binding and returns the view unchanged.
        final MemberInfo memberBean = memberBeanList.get(position);
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_team_membert, null);
            holder.memberAvatar = (SimpleDraweeView) convertView
                    .findViewById(R.id.team_member_avatar);
            holder.memberName = (TextView) convertView
                    .findViewById(R.id.team_member_name);
            holder.creatorFlagText = (TextView) convertView
                    .findViewById(R.id.team_creator_flag_text);
            holder.kickOutBtn = (Button) convertView
                    .findViewById(R.id.kick_out_btn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (memberBean != null) {
            String strMemberName;
            try{
                // If the formatter throws, the raw nickname is shown instead.
                strMemberName = NickNameFormatter.getInstance().format(memberBean.getNickName());
            } catch(Exception e){
                strMemberName = memberBean.getNickName();
            }
            if(!TextUtils.isEmpty(strMemberName)){
                holder.memberName.setText(strMemberName);
            } else {
                holder.memberName.setText("");
            }

            // The uid is compared with the logged-in account id. Both branches set a color, so
            // recycled rows do not keep the wrong one.
            if (memberBean.getUid() == DoveboxApp.getInstance().getCurrentUser().account_id){
                // 如果是你自己就显示你昵称的颜色
                holder.memberName.setTextColor(mContext.getResources().getColor(R.color.bg_header));
            } else {
                holder.memberName.setTextColor(mContext.getResources().getColor(R.color.darkgray));

            }

            // A null avatar path clears the image with a null Uri, so a recycled row does not keep
            // the previous member's avatar.
            if (memberBean.getUserAvatarPath() != null) {
                String iconPath = memberBean.getUserAvatarPath();
                ImageLoader.displayServerImageD(holder.memberAvatar, iconPath);
            } else {
                holder.memberAvatar.setImageURI((Uri) null);
            }

            if (bIsManage){
                holder.kickOutBtn.setVisibility(View.VISIBLE);
                // The listener captures this row's final memberBean and is replaced on every bind,
                // so a recycled button acts on the member it currently shows.
                holder.kickOutBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog message puts the member's raw nickname between two fixed
                        // literals.
                        MqDialogForGroupChat.createTwoButtonDialog(mContext, null, "确定踢出"+ memberBean.getNickName()+ "吗？", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only BUTTON_POSITIVE sends the kick request; any other button
                                // only closes the dialog. The member list is not changed here and
                                // only changes when reflashData is called again.
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        MQTTAgent.getInstance().kickPeopleFromTeam(teamId, memberBean.getUid());
                                        break;
                                }
                            }
                        });
                    }
                });
            } else {
                holder.kickOutBtn.setVisibility(View.GONE);
            }


            // This check runs after the manage branch so that it can hide the kick button on the
            // owner's row even in manage mode. Swapping the two blocks would let the owner's row
            // show the button again.
            if (memberBean.getMemberType() == MqParamsUtil.TEAM_ROLE_TYPE_OWNER){
                holder.creatorFlagText.setVisibility(View.VISIBLE);
                holder.kickOutBtn.setVisibility(View.GONE);
            } else {
                holder.creatorFlagText.setVisibility(View.GONE);
            }

            // A new listener is attached per bind, so the avatar opens the member the row shows
            // now.
            holder.memberAvatar.setOnClickListener(new EnterPersonSpaceListener(memberBean));

        }
        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView memberAvatar;
        TextView memberName;
        TextView creatorFlagText;
        Button kickOutBtn;
    }

    /**
     * A null argument keeps the current list but still redraws. A non-null list is copied, so the
     * caller's later edits are not seen.
     */
    public void reflashData(List<MemberInfo> members){
        if (members != null) {
            ArrayList<MemberInfo> arrayList = new ArrayList<MemberInfo>();
            arrayList.addAll(members);

            memberBeanList = arrayList;
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike the group member listener, this one opens the profile for every non-null member, with
     * no anonymity check.
     */
    private class EnterPersonSpaceListener implements View.OnClickListener{

        private MemberInfo memberInfo;
        public EnterPersonSpaceListener(MemberInfo memberInfo){
            this.memberInfo = memberInfo;
        }

        @Override
        public void onClick(View v) {
            if (memberInfo == null){
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putLong("account_id", memberInfo.getUid());
            bundle.putString("photoes", memberInfo.getUserAvatarPath());
            bundle.putString("to_name", memberInfo.getNickName());
            bundle.putBoolean("is_from_team_chat", true);
            bundle.putBoolean("isMyselfSpace", false);
            // The whole MemberInfo is serialized with Gson under TEAM_MEMBER_INFO, alongside the
            // separate id, photo and name extras.
            bundle.putString(MqParamsUtil.TEAM_MEMBER_INFO, new Gson().toJson(memberInfo));
            // The cast needs an Activity context; any other Context throws ClassCastException when
            // the avatar is tapped.
            ActivityNav.startActivity((Activity) mContext, EditUserInfoActivity.class, bundle);
        }
    }
}
