/*
 * Builds the full-screen dialog for opening a chat red packet and drives it to a result. Tapping
 * the open button runs a squeeze animation. A spinning view then shows while openRedPacket sends
 * the request. Once a response body arrives, the closed image flips, and TurnToImageView acts on
 * the server code when the flip ends. Control passes from the click, to the end of the first
 * animation, to the network callback, to the end of the second animation. Each stage carries the
 * views and message fields forward as captured finals or constructor arguments, and both exits to
 * the detail screen pass data through a Bundle keyed by the constants below.
 */
package com.l99.im_mqtt.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.bean.RedPacketRespone;
import com.l99.im_mqtt.body.RedPacketMessageBody;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.ui.CSRedPacketBedDetailAct;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 红包相关的操作封装
 */

public class CreateRedPacketUtil {
    /**
     * Bundle keys read by the detail screen. Each launch path in this class fills a subset of
     * them, and the open path also adds a "response" entry keyed by a literal string.
     */
    public static final String PATH = "redpacketpath";
    public static final String NAME = "redpacketname";
    public static final String TEXT = "redpackettext";
    public static final String MONEY = "redpacketmoney";
    public static final String MONEYTYPE = "redpacketmoneytype";
    public static final String DESC = "redpacketdesc";
    public static final String FROMTYPE = "redpacketfromtype";
    public static final String ID = "redpacketid";
    /**
     * Values stored under FROMTYPE to tell the detail screen which action opened it. This class
     * writes FROMTYPE_OPEN after a successful open and FROMTYPE_DETAIL from the watch link.
     */
    public static final int FROMTYPE_CHAT = 0;//点击聊天中的红包
    public static final int FROMTYPE_OPEN = 1;//点击弹窗中的红包
    public static final int FROMTYPE_DETAIL = 2;//点击弹窗中的查看
    public static final int FROMTYPE_SEND = 3;//点击选择中的发送

    /**
     * 红包获取弹窗
     */
    public static Dialog createRedPacketOpenDialog(final Activity activity, final ChatMsgExt mChatMsgExt, int errcode) {
        // errcode lets the caller show the emptied state up front; only 44003 is checked, and any
        // other value leaves the packet closed and openable. The message body must be a
        // RedPacketMessageBody, or the cast below throws.
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.view_dialog_with_redpacket, null, false);
        dialog.setContentView(layout);
        // Stretches the window to the app's stored screen size so the layout covers the whole
        // display.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DoveboxApp.screenWidth;
        params.height = DoveboxApp.screenHeight;
        dialog.getWindow().setAttributes(params);

        final ImageView openViewClose = (ImageView) layout.findViewById(R.id.redpacket_open);
        final ImageView openViewOpen = (ImageView) layout.findViewById(R.id.redpacket_open_03);
        final SimpleDraweeView imageView = (SimpleDraweeView) layout.findViewById(R.id.iamgeview);
        final TextView nameView = (TextView) layout.findViewById(R.id.name);
        final TextView textView = (TextView) layout.findViewById(com.l99.R.id.text);
        final ImageView openBn = (ImageView) layout.findViewById(R.id.button);
        final View openBnTxt = layout.findViewById(R.id.button_txt);
        final View openBnRound = layout.findViewById(R.id.button_round);
        final TextView watchView = (TextView) layout.findViewById(R.id.watch);
        final String photopath = mChatMsgExt.senderInfo.getPhotopath();
        ImageLoader.displayServerImageB(imageView, photopath);
        final String nameString = mChatMsgExt.senderInfo.getName();
        nameView.setText(nameString);
        final long masterId = mChatMsgExt.senderInfo.getUid();
        final RedPacketMessageBody redPacketMessageBody = (RedPacketMessageBody) mChatMsgExt.getBodyInstance();
        final String textString = redPacketMessageBody.getText();
        textView.setText(textString);
        // Shows the opened image and hides the button and its label so no request can be sent,
        // using the same text the response handler shows for code 44003.
        if (errcode == 44003) {
            openViewClose.setVisibility(View.GONE);
            openViewOpen.setVisibility(View.VISIBLE);
            openBn.setVisibility(View.GONE);
            openBnTxt.setVisibility(View.GONE);
            textView.setText("手慢了，红包派发完了");
        }
        final long redPacketId = redPacketMessageBody.getRed_packet_id();

        // Squeezes the button horizontally from full width to 40% around its own centre while the
        // height stays the same. The request is not sent until this 400 ms animation ends.
        final ScaleAnimation animation = new ScaleAnimation(1f, .4f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onAnimationEnd(Animation animation) {
                openBn.setVisibility(View.GONE);
                openBnTxt.setVisibility(View.GONE);
                openBnRound.setVisibility(View.VISIBLE);

                // Swaps the button for the round view and spins it about the Y axis as a waiting
                // indicator. repeatCount 20 with REVERSE plays 21 one-second passes, about 21 s
                // back and forth, unless the dialog goes away first.
                Rotate3dYAnimation rotate3dAnimation = new Rotate3dYAnimation(0, 360, openBnRound.getWidth() / 2f, 0f, 0, true);
                rotate3dAnimation.setRepeatCount(20);
                rotate3dAnimation.setDuration(1000);
                rotate3dAnimation.setRepeatMode(Animation.REVERSE);
                rotate3dAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                openBnRound.startAnimation(rotate3dAnimation);
                // VIP state is read at this moment, not when the dialog was built.
                openRedPacket(AppSessionState.getInstance().isVipEnabled(), redPacketMessageBody, masterId, dialog, openViewOpen, photopath, nameString, textString, openBnRound, textView, mChatMsgExt, activity, openViewClose);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        openBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.trackEvent("redbag_open");
                openBn.setEnabled(false);//防止快速重复点击
                // The button is never re-enabled, so one dialog sends at most one open request.
                openBn.startAnimation(animation);
            }
        });
        watchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.trackEvent("redbag_seeall");
                // Opens the detail screen in view-only mode: it gets the packet id but none of the
                // money fields, which only the successful open path supplies, and the dialog
                // closes after the launch.
                Bundle bundle = new Bundle();
                bundle.putInt(CreateRedPacketUtil.FROMTYPE, CreateRedPacketUtil.FROMTYPE_DETAIL);
                bundle.putString(CreateRedPacketUtil.PATH, photopath);
                bundle.putString(CreateRedPacketUtil.NAME, nameString);
                bundle.putString(CreateRedPacketUtil.TEXT, textString);
                bundle.putLong(CreateRedPacketUtil.ID, redPacketId);
                ActivityNav.startActivity(activity, CSRedPacketBedDetailAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Sends the open request. A null body dismisses the dialog. Otherwise the
     * closed image flips 180° about X over 500 ms, and the result is applied only when the flip
     * ends.
     */
    private static void openRedPacket(final boolean isVip, final RedPacketMessageBody redPacketMessageBody, final long masterId, final Dialog dialog, final ImageView openViewOpen, final String photopath, final String nameString, final String textString, final View openBnRound, final TextView textView, final ChatMsgExt mChatMsgExt, final Activity activity, final ImageView openViewClose) {
        // The parsed body, whatever its code, goes to TurnToImageView so that it is judged only
        // once the flip completes; nothing changes on screen before then.
        Call<RedPacketRespone> call = ApiClient.getInstance().openRedPacket(redPacketMessageBody.getRed_packet_id(), isVip);
        call.enqueue(new BaseApiCallback<RedPacketRespone>() {
            @Override
            public void onResponse(Call<RedPacketRespone> call, Response<RedPacketRespone> response) {
                RedPacketRespone body = response.body();
                if (body == null) {
                    dialog.dismiss();
                    return;
                }
                Rotate3dXAnimation rotateAnimation = new Rotate3dXAnimation(0, 180.0f, 0.0f, 0.0f, 0.0f, true);
                rotateAnimation.setDuration(500);
                rotateAnimation.setFillAfter(true);//保持动画结束时的状态
                rotateAnimation.setInterpolator(new AccelerateInterpolator());//增速动画
                rotateAnimation.setAnimationListener(new TurnToImageView(masterId, dialog, openViewOpen, photopath, nameString, textString, openBnRound, textView, mChatMsgExt, activity, body));
                openViewClose.startAnimation(rotateAnimation);
            }
        });
    }

    /**
     * Listener that holds every value the result step needs, because the response is acted on only
     * when the flip ends. The context must be an Activity, since it is cast for the navigation
     * call on success.
     */
    static class TurnToImageView implements Animation.AnimationListener {
        long masterId;
        Dialog dialog;
        View openViewOpen;
        String photopath;
        String nameString;
        String textString;
        /**
         * Receives the round spinning view from openRedPacket, not the open button, so the 44003
         * branch hides the spinner.
         */
        View openBn;
        TextView textTv;
        ChatMsgExt mChatMsgExt;
        Context context;
        RedPacketRespone response;

        public TurnToImageView(long masterId, Dialog dialog, ImageView openViewOpen, String photopath, String nameString, String textString, View openBn, TextView textTv, ChatMsgExt mChatMsgExt, Context context, RedPacketRespone response) {
            this.masterId = masterId;
            this.dialog = dialog;
            this.openViewOpen = openViewOpen;
            this.photopath = photopath;
            this.nameString = nameString;
            this.textString = textString;
            this.openBn = openBn;
            this.textTv = textTv;
            this.response = response;
            this.context = context;
            this.mChatMsgExt = mChatMsgExt;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Success needs both code 1000 and a data object. The open is then announced to the
            // group, the detail screen gets the amount and list from data, and the dialog closes.
            // Any other code except 44003 and 44002, or 1000 without data, changes nothing and
            // leaves the dialog as it is.
            if (response.code == 1000 && response.data != null) {
                //发送打开红包信息
                MqMsgSendHelper.sendGroupOpenRedPacketMqMsg(masterId, nameString, DoveboxApp.getInstance().getCurrentUser().account_id, response.data.open_flag, MQTTChatType.TeamChat, mChatMsgExt.receiverId);
                Bundle bundle = new Bundle();
                bundle.putInt(CreateRedPacketUtil.FROMTYPE, CreateRedPacketUtil.FROMTYPE_OPEN);
                bundle.putString(CreateRedPacketUtil.PATH, photopath);
                bundle.putString(CreateRedPacketUtil.NAME, nameString);
                bundle.putString(CreateRedPacketUtil.TEXT, textString);
                bundle.putDouble(CreateRedPacketUtil.MONEY, response.data.money);
                bundle.putInt(CreateRedPacketUtil.MONEYTYPE, response.data.money_type);
                bundle.putString(CreateRedPacketUtil.DESC, response.data.desc);
                // data.item is cast to Serializable, so a non-serializable value would throw here
                // before the screen opens.
                bundle.putSerializable("response", (Serializable) response.data.item);
                ActivityNav.startActivity((Activity) context, CSRedPacketBedDetailAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                dialog.dismiss();
            } else if (response.code == 44003) {
                // Shows the emptied state but keeps the dialog open, so the watch link is still
                // usable.
                openViewOpen.setVisibility(View.VISIBLE);
                openBn.setVisibility(View.GONE);
                textTv.setText("手慢了，红包派发完了");
            } else if (response.code == 44002) {
                // Closes the dialog and shows the server's message text as a toast.
                dialog.dismiss();
                ToastUtil.show(response.msg);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
