/*
 * Renders a finger-guessing (mora) game message, with separate layouts for the initiator and the
 * receiver. initView clears the body container, inflates the right layout and calls bindData2UI.
 * The sender then sees the gesture they chose and a waiting notice. The receiver sees the
 * invitation text, three gesture buttons and a confirm button. moraType holds the receiver's
 * current pick, the confirm listener sends it through CreateMoraGameUtil, and whenMoraGameOver
 * disables the controls once the game ends or the invitation expires. It also marks the message,
 * so later rebinds stay disabled.
 */
package com.l99.im_mqtt.viewholder;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.im_mqtt.body.MessageBody;
import com.l99.im_mqtt.body.MoraMessageBody;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.utils.CreateMoraGameUtil;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;
import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * Description : 猜拳消息 Viewholder
 */
public final class MoraHolder extends MqMsgBaseHolder {

    /**
     * Present in both layouts; the gesture buttons and the send button exist only on the receiver
     * side and stay null for senders.
     */
    private EmojiconTextView mTvChatcontent;

    private ImageView mFistImg;

    private ImageView mShearImg;

    private ImageView mClothImg;

    private Button mMoraSendBtn;

    private ImageView mMoraWayImg;

    /**
     * -1 means no choice yet; 0, 1 and 2 stand for fist, shear and cloth, as set by the click
     * handlers below.
     */
    int moraType = -1;

    public MoraHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        // The holder may be reused for the other direction, so the previous layout is removed
        // before a new one is inflated.
        mMsgBody.removeAllViews();
        View rowView = null;
        if (mIsSender) {
            //发送者
            rowView = mLayoutInflater.inflate(R.layout.item_chatmsg_mora_send,null);
            mTvChatcontent = (EmojiconTextView) rowView.findViewById(R.id.tv_chatcontent);
            mMoraWayImg = (ImageView) rowView.findViewById(R.id.mora_way_img);
        }else{
            //接收者
            rowView = mLayoutInflater.inflate(R.layout.item_chatmsg_mora_rec,null);
            mTvChatcontent = (EmojiconTextView) rowView.findViewById(R.id.tv_chatcontent);
            mFistImg = (ImageView) rowView.findViewById(R.id.fist_img);
            mShearImg = (ImageView) rowView.findViewById(R.id.shear_img);
            mClothImg = (ImageView) rowView.findViewById(R.id.cloth_img);
            mMoraSendBtn = (Button) rowView.findViewById(R.id.mora_send_btn);
        }

        mMsgBody.addView(rowView);
        bindData2UI();
    }

    private void bindData2UI(){
        MessageBody msgBody = mMsg.getBodyInstance();

        // Assumes the message body is a MoraMessageBody.
        MoraMessageBody moraBody = (MoraMessageBody)msgBody;
        String moneyType;
        // Only money_type 1 gives the first label; every other value falls back to the second.
        if(moraBody.getMoney_type() == 1){
            //金币
            moneyType = "金币";
        }else{
            //银币
            moneyType = "银币";
        }

        if (mIsSender) {
            //发送者
            Log.i("chatapp", "moraBody.getFinger_way()===" + moraBody.getFinger_way());
            // Uses the same 0/1/2 gesture codes as moraType; any other value leaves the image
            // unchanged.
            if (moraBody.getFinger_way() == 0) {
                mMoraWayImg.setImageResource(R.drawable.icon_shitou_p);
            } else if (moraBody.getFinger_way() == 1) {
                mMoraWayImg.setImageResource(R.drawable.icon_jiandao_p);
            } else if (moraBody.getFinger_way() == 2) {
                mMoraWayImg.setImageResource(R.drawable.icon_bu_p);
            }

            String content = "您发起了一局猜拳游戏 (对方出拳需要时间，请耐心等待)。";
            // A money value of 0 means no stake, so the amount is left out of the text.
            if (moraBody.getMoney() != 0) {
                mTvChatcontent.setText("您发起了一局猜拳游戏（" + moraBody.getMoney() + moneyType + "，对方出拳需要时间，请耐心等待)。");
            }else {
                mTvChatcontent.setText(content);
            }
            // The sender gets nothing more to bind; the receiver-only views below are null for
            // this layout.
            return;
        }

        String nickname = mMsg.getSenderInfo().getName();

        String mora_desc = moraBody.getDesc();

        String content = nickname + "发起了一局猜拳游戏 ,并说：" + mora_desc;
        if (moraBody.getMoney() != 0) {
            content = nickname + "发起了一局猜拳游戏（" + moraBody.getMoney() + moneyType +
                    ")，并说：" + mora_desc;
        }

        //接收者
        mTvChatcontent.setText(content);
        // Cleared on each bind, so a pick made on a previous message in a recycled row does not
        // carry over.
        moraType = -1;

        // Restores the unselected look, because a recycled row may still show a selected gesture.
        mFistImg.setBackgroundResource(R.drawable.btn_fist_selector);
        mShearImg.setBackgroundResource(R.drawable.btn_shear_selector);
        mClothImg.setBackgroundResource(R.drawable.btn_cloth_selector);
        mMoraSendBtn.setBackgroundResource(R.drawable.mora_btn_selector);

        //消息发出5分钟后猜拳过期
        boolean expire=System.currentTimeMillis()-mMsg.getMsgTime() > 300000L;

        if(!mMsg.mora_game_over && !expire){//猜拳没有结束才考虑进入猜拳
            mMoraSendBtn.setText("确定");
            mMoraSendBtn.setBackgroundResource(R.drawable.main_button_click_selector);
            // The confirm button is armed only for a live game; it reads moraType at click time,
            // not at bind time.
            mMoraSendBtn.setOnClickListener(getJoinMoraListener(moraBody));
            mFistImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each handler highlights its own gesture and resets the other two, so only
                    // one can look selected.
                    mFistImg.setBackgroundResource(R.drawable.icon_shitou_p);
                    mShearImg.setBackgroundResource(R.drawable.btn_shear_selector);
                    mClothImg.setBackgroundResource(R.drawable.btn_cloth_selector);
                    moraType = 0;
                }
            });
            mShearImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFistImg.setBackgroundResource(R.drawable.btn_fist_selector);
                    mShearImg.setBackgroundResource(R.drawable.icon_jiandao_p);
                    mClothImg.setBackgroundResource(R.drawable.btn_cloth_selector);
                    moraType = 1;
                }
            });
            mClothImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFistImg.setBackgroundResource(R.drawable.btn_fist_selector);
                    mShearImg.setBackgroundResource(R.drawable.btn_shear_selector);
                    mClothImg.setBackgroundResource(R.drawable.icon_bu_p);
                    moraType = 2;
                }
            });
        }else{
            whenMoraGameOver();
        }

    }

    /**
     * The body is captured when the listener is created, so the game id stays the one from this
     * bind.
     */
    private View.OnClickListener getJoinMoraListener(final MoraMessageBody moraBody) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Activity activity = (Activity) mContext;
                final Long gameId = moraBody.getGame_id();//猜拳游戏id
                // Captured so that the callback marks the tapped message even if the holder has
                // been rebound to another message by then.
                final ChatMsgExt tappedMsg = mMsg;

                // Only a gesture picked through the three buttons passes; -1 leads to the toast.
                if (moraType==0 || moraType==1 || moraType==2){//验证通过
                    CommonUtils.trackEvent("groupchatP_fingerGuess_confirm_click");
                    // Joins as a team chat addressed to the message's receiverId and passes the
                    // current VIP state.
                    new CreateMoraGameUtil(activity, MQTTChatType.TeamChat, mMsg.receiverId).jionMoraGame(gameId, moraType, AppSessionState.getInstance().isVipEnabled(),
                            new CreateMoraGameUtil.JoinMoraCallBack() {
                                @Override
                                public void moraGameOver() {
                                    //当前选择猜拳回调中猜拳游戏已经结束处理
                                    tappedMsg.mora_game_over = true;
                                    MessageBody current = mMsg.getBodyInstance();
                                    // The view is reset only if the holder still shows the same
                                    // game, because a recycled holder may now show a different
                                    // message.
                                    if (v instanceof TextView && current instanceof MoraMessageBody
                                            && gameId.equals(((MoraMessageBody) current).getGame_id())) {//确保v类型没有问题，且仍是同一局
                                        whenMoraGameOver();
                                    }
                                }
                    });
                }else{//验证不通过，toast提示
                    // The toast is posted to the main thread and shown only while the activity has
                    // window focus.
                    MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.hasWindowFocus()){
                                ToastUtil.showToast("请选择猜拳方式");
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Sets the flag on the message, so every later bind of it goes straight to this disabled
     * state.
     */
    private void whenMoraGameOver(){
        mMsg.mora_game_over = true;
        mMoraSendBtn.setText("已结束");
        // Clearing the listeners stops further picks or joins on a game that has ended.
        mMoraSendBtn.setOnClickListener(null);
        mMoraSendBtn.setBackgroundResource(R.drawable.shape_bg_cccccc_corner4);
        mFistImg.setOnClickListener(null);
        mShearImg.setOnClickListener(null);
        mClothImg.setOnClickListener(null);
    }
}
