/*
 * An abstract base for each chat row holder. The constructor finds the row's shared views by id in
 * itemView. setMsg stores the message, then runs baseInit and finally the subclass's initView, so
 * subclasses can rely on mMsg and mIsSender already being set. baseInit resets direction,
 * nickname, avatar, timestamp, send status and the long-click menu on every bind, so a recycled
 * holder does not keep the state of the message it showed before. Public helpers let callers
 * toggle the top tips and the timestamp and open the report screen after binding.
 */
package com.l99.im_mqtt.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.MqImUserStore;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.DateUtil;
import com.l99.im_mqtt.widgetui.ContextMenu;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.post.activity.PublishReportUser;
import com.rockerhieu.emojicon.EmojiconTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * 每一行消息的base ViewHolder
 */
public abstract class MqMsgBaseHolder extends RecyclerView.ViewHolder {

    /**
     * A fail mark shown only for the current user's own failed messages.
     */
    private final View mMsgStatusView;
    /** 昵称 */
    private EmojiconTextView mNickName;
    /** 头像 - 左 */
    protected SimpleDraweeView mIvHeadLeft;
    /** 头像 - 右 */
    protected SimpleDraweeView mIvHeadRight;
    /** 时间戳 */
    protected TextView mTimestamp;
    /** 消息体所在父容器 */
    protected RelativeLayout mMsgBody;
    /** 消息体所在子容器 */
    protected LinearLayout mMsgBodyLayoutRoot;
    /**
     * These three body containers plus mNickName get setGravity called with no null check in
     * setDirection, so every row layout must contain them.
     */
    protected LinearLayout mMsgBodyLayoutSub;

    protected final Context mContext;

    /**
     * Null until the first setMsg. baseInit and the click listeners dereference it.
     */
    protected ChatMsgExt mMsg;

    /** 消息发送的方向: 自己 or 对方 */
    protected boolean mIsSender;
    /** 消息是自己主动发送的，且处于发送中的状态 */
    private final View mSendProgressBar;

    /**
     * Built from the row's context. Subclasses use it to inflate their own body layouts into
     * mMsgBody.
     */
    protected final LayoutInflater mLayoutInflater;
    /** 顶部提示 */
    private TextView mViewTips;


    protected MqMsgBaseHolder(View v) {
        super(v);

        mContext = v.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        mViewTips = findView(R.id.tips);
        mTimestamp = findView(R.id.timestamp);

        mIvHeadLeft = findView(R.id.iv_head_left);
        mIvHeadRight = findView(R.id.iv_head_right);
        mNickName = findView(R.id.nick_name);

        mMsgBody = findView(R.id.msg_body);
        mMsgBodyLayoutRoot = findView(R.id.msg_body_layout_root);
        mMsgBodyLayoutSub = findView(R.id.msg_body_layout_sub);
        mMsgStatusView = findView(R.id.msg_status);
        mSendProgressBar = findView(R.id.pb_sending);
    }

    /**
     * This is an unchecked cast. A wrong target type at the call site fails with
     * ClassCastException at the assignment, and a missing id returns null.
     */
    protected <T extends View> T findView(int resId) {
        return (T) itemView.findViewById(resId);
    }

    /**
     * The null checks let row layouts leave out optional views such as the tips or the status
     * mark.
     */
    protected void show(View v) {
        if (null != v)
            v.setVisibility(View.VISIBLE);
    }

    protected void hide(View v) {
        if (null != v)
            v.setVisibility(View.GONE);
    }

    protected void invisible(View v) {
        if (null != v)
            v.setVisibility(View.INVISIBLE);
    }

    /** 根据消息内容渲染视图 */
    protected abstract void initView();

    /**
     * 保存消息对象，并根据消息对象渲染consume view
     * @param msg ChatMsgExt
     */
    public void setMsg(ChatMsgExt msg) {
        // The order matters. mMsg must be set before baseInit reads it, and baseInit must compute
        // mIsSender before initView runs.
        this.mMsg = msg;
        baseInit();
        initView();
    }


    public ChatMsgExt getMsg() {
        return mMsg;
    }

    private void baseInit() {
        // mainType 1 marks a system message. It hides the nickname and takes the other side's
        // avatar from MqImUserStore.
        boolean isSystem = mMsg.mainType == 1;

        SenderInfo senderInfo = mMsg.senderInfo;

        long myAccountId = DoveboxApp.getInstance().getCurrentUser().account_id;

        // With no senderInfo, mIsSender is false, and the nickname and avatar are not touched.
        mIsSender = senderInfo != null && senderInfo.getUid() == myAccountId;
        if (senderInfo != null) {
            setNickName(isSystem, senderInfo);
            setUserAvatar(senderInfo);
        }
        setDirection();
        setTimestamp();
        setMsgStatusUI();
        setLongClickListener();
    }

    /* 长按信息显示menu */
    private void setLongClickListener () {
        // These types get no context menu. Clearing the listener explicitly stops a recycled
        // holder from keeping one set by an earlier message.
        if (mMsg.getType() == ChatMsgExt.Type.warning ||
                mMsg.getType() == ChatMsgExt.Type.redPacket ||
                mMsg.getType() == ChatMsgExt.Type.redPacketOpen ||
                mMsg.getType() == ChatMsgExt.Type.adventure ||
                mMsg.getType() == ChatMsgExt.Type.adventurePlayers) {
            mMsgBody.setOnLongClickListener(null);
        } else {
            mMsgBody.setOnLongClickListener(getLongClickListener());
        }
    }

    /* 长按弹出上下文菜单 */
    protected View.OnLongClickListener getLongClickListener() {
        return new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 点中了消息体
                Activity ctx = (Activity) mContext;
                // Opens ContextMenu for a result with request code 3. It passes the adapter
                // position at click time, type 1 for text or 0 otherwise, and the sender id.
                // mContext must be an Activity, or the cast throws.
                ctx.startActivityForResult(
                        new Intent(ctx, ContextMenu.class)
                                .putExtra("position", getAdapterPosition())
                                .putExtra("type", mMsg.getType() == ChatMsgExt.Type.txt ? 1 : 0)
                                .putExtra("accountid", mMsg.senderId), 3);
                return true;
            }
        };
    }

    private void setMsgStatusUI() {
        // Both indicators are hidden first so a recycled holder never shows the status of the
        // message it held before. Only the sender's own messages, except warnings, can show the
        // fail mark or the progress bar again.
        hide(mMsgStatusView);
        hide(mSendProgressBar);
        if (mIsSender) {    // 我发送的
            // Warnings show neither indicator, even when sent by the current user.
            if (mMsg.getType() == ChatMsgExt.Type.warning) {
                return;
            }
            if (mMsg.getStatus() == ChatMsgExt.Status.FAIL) {
                // 发送失败
                show(mMsgStatusView);
            } else if (mMsg.getStatus() == ChatMsgExt.Status.INPROGRESS) {
                // 发送中
                show(mSendProgressBar);
            }
        }
    }

    private void setDirection() {
        // 信息方向
        int direction = mIsSender ? Gravity.RIGHT : Gravity.LEFT;
        mMsgBody.setGravity(direction);
        mMsgBodyLayoutRoot.setGravity(direction);
        mMsgBodyLayoutSub.setGravity(direction);
        mNickName.setGravity(direction);
    }

    /* 发送时间 */
    protected void setTimestamp() {
        // A time of zero or less hides the timestamp instead of formatting it.
        if (mMsg.getMsgTime() > 0) {
            mTimestamp.setText(DateUtil.getMillon(mMsg.getMsgTime()));
            showTime();
        } else {
            hideTime();
        }
    }

    /**
     * Calling showTime or hideTime after setMsg overrides the choice made by setTimestamp.
     */
    public void showTime() {
        show(mTimestamp);
    }

    public void hideTime() {
        hide(mTimestamp);
    }

    /* 用户昵称 */
    private void setNickName(boolean isSystem, SenderInfo senderInfo) {
        if (isSystem) {     // 不显示昵称
            hide(mNickName);
            return;
        }
        final String name = senderInfo.getName();
        // The label uses the remark name, while the @ event below uses the raw name captured here.
        // For example, "Bob" posts "@Bob ".
        String rmkName = CommonUtils.getRemarkName(name, senderInfo.getUid(), senderInfo.getIsAnonymous());
        mNickName.setText(rmkName);
        mNickName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 点击昵称 @ 该用户
                EventBus.getDefault().post(new AtNameEvent("@" + name + " "));
            }
        });
        show(mNickName);
    }


    /**
     * 用户头像
     * @param senderInfo SenderInfo
     */
    private void setUserAvatar(final SenderInfo senderInfo) {
        ChatMsgExt.Type type = mMsg.getType();
        // These types hide both avatars and the nickname and return before any click listener is
        // changed. The fingerResult rows draw their own avatars inside their body instead.
        if (type == ChatMsgExt.Type.warning || type == ChatMsgExt.Type.fingerResult || type == ChatMsgExt.Type.adventureQuestion
                || type == ChatMsgExt.Type.redPacketOpen || type == ChatMsgExt.Type.txtLinks) {
            hide(mIvHeadLeft);
            hide(mIvHeadRight);
            hide(mNickName);
            return;
        }
        SimpleDraweeView view = mIsSender ? mIvHeadRight : mIvHeadLeft;
        // The avatar on the opposite side is made INVISIBLE rather than GONE, so it keeps its
        // space.
        invisible(mIsSender ? mIvHeadLeft : mIvHeadRight);

        // 头像
        String photoPath = "";

        if (mIsSender) {        // 我发送的
            if (senderInfo.getIsAnonymous() == 1) { // 匿名
                // An anonymous own message uses the stored anonymous avatar, which is empty if it
                // was never saved.
                photoPath = SpHelper.getString(PrefKeys.anonyAvatar, "");
            } else {                                // 非匿名
                NYXUser nyxUser = DoveboxApp.getInstance().getCurrentUser();
                photoPath = nyxUser.photo_path;
            }
        } else {                // 对方发送
            // Non-system senders supply their own photo path. For system messages the path comes
            // from MqImUserStore, and is empty if no user is stored there.
            if (mMsg.mainType != 1) {
                photoPath = senderInfo.getPhotopath();
            } else {
                NYXUser nyxUser = MqImUserStore.getInstance().getUser();
                if (nyxUser == null) {
                    photoPath = "";
                } else {
                    photoPath = nyxUser.photo_path;
                }
            }
        }
        // With an empty path the avatar's visibility is left as it was and only its click listener
        // is cleared.
        if (!TextUtils.isEmpty(photoPath)) {   // 如果头像url存在
            show(view);
            ImageLoader.displayImageDefaultSize(view, photoPath);
            if (senderInfo.getIsAnonymous() == 1) {     // 匿名 不能查看空间
                view.setOnClickListener(null);
            } else {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Unlike the long-click menu, this checks for an Activity before opening
                        // the sender's space, so other contexts simply do nothing.
                        if (mContext instanceof Activity)
                            SchemeRouter.openUserSpace((Activity) mContext, senderInfo.getUid(), false);
                    }
                });
            }
        } else {
            view.setOnClickListener(null);
        }
    }

    /** 最上方提示tips */
    public void showTopTips() {
        // The tips view may be absent from a layout, in which case show and hide do nothing.
        show(mViewTips);
    }

    public void hideTopTips() {
        hide(mViewTips);
    }

    /**
     * Opens the report screen with the uid under the key account_id. mContext must be an Activity,
     * or the cast throws.
     */
    public void reportUser(long uid) {
        Bundle data = new Bundle();
        data.putLong("account_id", uid);
        ActivityNav.startActivity((Activity) mContext, PublishReportUser.class, data, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }
}
