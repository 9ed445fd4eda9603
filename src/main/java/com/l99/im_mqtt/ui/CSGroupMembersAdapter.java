/*
 * Binds group members into a grid. Each cell's margins depend on its column so that a full row
 * spans the screen, and each cell shows the member's nickname and avatar. Tapping an avatar opens
 * a non-anonymous member's profile page. Tapping a name opens a management dialog for anyone
 * except the current account. The dialog's buttons go to
 * MemberManageDialogByOccupantClickListener, which checks that the user is still in the list
 * before sending a gift or opening the report page. The list is held by reference, not copied, so
 * any change the owner makes to it shows after a notify call.
 */
package com.l99.im_mqtt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.text.NickNameFormatter;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.post.activity.PublishReportUser;
import com.l99.ui.userdomain.activity.EditUserInfoActivity;
import com.l99.widget.ToastUtil;
import com.calmeto.im.core.common.protobuf.pb.MessageProto;

import java.util.ArrayList;
import java.util.List;

public class CSGroupMembersAdapter extends RecyclerView.Adapter<MemberHolder> {
    private List<MessageProto.GroupUserProto> groupMembers;
    private Activity mContext;
    /**
     * 群内管理对话框
     */
    private Dialog memberManageByOccupantDialog;

    /**
     * The column count drives both the margin formula below and the column test in
     * onBindViewHolder.
     */
    int mColumn = 4;// 一行4个成员
    /**
     * This is the space on each side of a cell: (screen width − two 12dp edges − four 60dp cells)
     * / ((4 − 1) × 2). With a 1080px screen and 3px per dp, that is (1080 − 72 − 720) / 6 = 48px,
     * so neighbouring cells are 96px apart. Integer division truncates the result. The value is
     * computed once at construction, so setmColumn does not change it.
     */
    int itemDeviderWidth = (DoveboxApp.screenWidth
            - com.l99.bedutils.text.CommonUtils.dpToPx(12) * 2
            - com.l99.bedutils.text.CommonUtils.dpToPx(60) * mColumn)
            / ((mColumn - 1) * 2);
    int marginTop = com.l99.bedutils.text.CommonUtils.dpToPx(20);
    int marginLeft = com.l99.bedutils.text.CommonUtils.dpToPx(12);
    int marginRight = com.l99.bedutils.text.CommonUtils.dpToPx(12);

    /**
     * Keeps the caller's list as-is, with no copy. A null list makes getItemCount return 0.
     */
    public CSGroupMembersAdapter(Activity context, List<MessageProto.GroupUserProto> bean) {
        groupMembers = new ArrayList<>();
        this.mContext = context;
        this.groupMembers = bean;
    }

    public int getmColumn() {
        return mColumn;
    }

    /**
     * Changes how positions map to columns in onBindViewHolder, but the divider width stays as
     * computed for 4 columns.
     */
    public void setmColumn(int mColumn) {
        this.mColumn = mColumn;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_group_member, parent, false);
        return new MemberHolder(inflate);
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        if (groupMembers.size() < 1) {
            return;
        }
        final MessageProto.GroupUserProto memberBean = groupMembers.get(position);

        // Prevents a modulo by zero. A value of zero or less is replaced by 1 permanently.
        if (mColumn <= 0) {
            mColumn = 1;
        }
        // With 4 columns, position 4 is column 0 and gets a 12dp left edge plus a divider on the
        // right. Position 7 is column 3 and gets a divider on the left plus a 12dp right edge.
        // Positions 5 and 6 get dividers on both sides. With 1 column, every position takes the
        // first branch.
        if (position % mColumn == 0) {
            ((ViewGroup.MarginLayoutParams) holder.itemView
                    .getLayoutParams()).setMargins(marginLeft, 0,
                    itemDeviderWidth, 0);
            // Recycled views keep their old layout params, so a new layout pass is requested for
            // the changed margins to take effect.
            holder.itemView.requestLayout();
        } else if (position % mColumn == mColumn - 1) {
            ((ViewGroup.MarginLayoutParams) holder.itemView
                    .getLayoutParams()).setMargins(itemDeviderWidth, 0,
                    marginRight, 0);
            holder.itemView.requestLayout();
        } else {
            ((ViewGroup.MarginLayoutParams) holder.itemView
                    .getLayoutParams()).setMargins(itemDeviderWidth, 0,
                    itemDeviderWidth, 0);
            holder.itemView.requestLayout();
        }

        if (memberBean != null) {
            String formatSpecialNick = "";
            try {
                // If the formatter throws, the raw nickname is shown instead.
                formatSpecialNick = NickNameFormatter.getInstance().format(
                        memberBean.getNickName());
            } catch (Exception e) {
                formatSpecialNick = memberBean.getNickName();
            }
            // When the nickname is empty, the name view's text and colour are not set in this
            // bind.
            if (!TextUtils.isEmpty(formatSpecialNick)) {
                holder.mName.setText(formatSpecialNick);
                // Any non-zero VIP level selects the VIP text colour.
                holder.mName.setTextColor(ActivityCompat.getColor(mContext,(memberBean.getVipLevel()!=0 ?R.color.vip_text_color:R.color.common_text_color)));
            }
            if (memberBean.getPhoto() != null) {
                String realUrl = memberBean.getPhoto();
                // Avatars of anonymous members (value 1) load through displayImageOrGif. Every
                // other value uses displayServerImageD.
                if (memberBean.getIsAnonymous() == 1) {
                    ImageLoader.displayImageOrGif(holder.mAvatar, realUrl);
                } else {
                    ImageLoader.displayServerImageD(holder.mAvatar, realUrl);
                }
            }

            // A new listener is created on each bind so that it captures the member at this
            // position.
            holder.mAvatar.setOnClickListener(new EnterPersonSpaceListener(memberBean));

            //点击用户昵称的点击事件
            holder.mName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current account's own entry opens no dialog. Each click replaces the
                    // stored dialog, and the button listener dismisses whichever one was created
                    // last.
                    if (memberBean.getUserId() != DoveboxApp.getInstance().getAccount().account_id) {
                        memberManageByOccupantDialog = MqDialogForGroupChat
                                .createMemberManageByOccupantDialog(mContext, memberBean, new MemberManageDialogByOccupantClickListener(memberBean));
                        memberManageByOccupantDialog.show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (null == groupMembers){
            return  0;
        }else {
            return groupMembers.size();
        }

    }

    /**
     * Opens the member's profile page and passes the id, photo, nickname, two flags and the whole
     * member serialized to JSON with Gson.
     */
    private class EnterPersonSpaceListener implements View.OnClickListener {
        private MessageProto.GroupUserProto groupMemberBean;

        public EnterPersonSpaceListener(MessageProto.GroupUserProto bean) {
            this.groupMemberBean = bean;
        }

        @Override
        public void onClick(View v) {
            if (groupMemberBean == null) {
                return;
            }
            // Any value other than 0 does nothing.
            if (groupMemberBean.getIsAnonymous() == 0) {// 匿名大神不能进入空间
                Bundle extras = new Bundle();
                extras.putLong("account_id", groupMemberBean.getUserId());
                extras.putString("photoes", groupMemberBean.getPhoto());
                extras.putString("to_name", groupMemberBean.getNickName());
                extras.putBoolean("is_from_group_chat", true);
                extras.putBoolean("isMyselfSpace", false);
                extras.putString(MqParamsUtil.GROUP_USER_PROTO,new Gson().toJson(groupMemberBean));
                ActivityNav.startActivity(mContext, EditUserInfoActivity.class, extras);
            }

        }
    }

    //处理点击对象
    private class MemberManageDialogByOccupantClickListener implements View.OnClickListener {
        private MessageProto.GroupUserProto memberBean;

        public MemberManageDialogByOccupantClickListener(MessageProto.GroupUserProto bean) {
            this.memberBean = bean;
        }

        /**
         * The list is shared with its owner and may have been rebuilt while the dialog was open.
         * Matching by user id makes sure that members no longer in it get a toast instead of an
         * action.
         */
        @Override
        public void onClick(View v) {
            //先判断内存中的groupmembers是否包含此用户
            boolean isContainUser = false;
            // The loop does not stop early. A match anywhere in the list sets the flag.
            for (MessageProto.GroupUserProto user : groupMembers) {
                if (user.getUserId() == memberBean.getUserId()) isContainUser = true;
            }
            if (!isContainUser) {
                memberManageByOccupantDialog.dismiss();
                ToastUtil.showToast(mContext.getString(R.string.member_has_leave_room));
                return;
            }
            // Other view ids fall through to default, which leaves the dialog open.
            switch (v.getId()) {
                case R.id.room_send_gift:
                    CommonUtils.trackEvent("chengyuanliebiaosongli");
                    memberManageByOccupantDialog.dismiss();
                    Navigator.openGroupGiftAccost(mContext, memberBean);
                    break;
                case R.id.tv_report_user:
                    memberManageByOccupantDialog.dismiss();
                    if (groupMembers.size() > 0) {
                        // The boxed Long is unboxed again by putLong.
                        Long accountId = memberBean.getUserId();
                        CommonUtils.trackEvent("click_report_member");
                        Bundle bundle = new Bundle();
                        bundle.putLong("account_id", accountId);
                        // The report page opens with slide-in and slide-out animations.
                        ActivityNav.startActivity(mContext, PublishReportUser.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
