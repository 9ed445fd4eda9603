/*
 * Shows a red-packet message as a bubble and, on tap, calls ApiClient.grabRedPacket for the packet
 * id in the bound body. initView rebuilds the click listener for each binding, and isOpening turns
 * away taps while a request is pending. whenGrapRedPacketOk reads the result: with grap_flag set
 * it opens the packet dialog, otherwise it starts CSRedPacketBedDetailAct with the packet data.
 */
package com.l99.im_mqtt.viewholder;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.bedchat.R;
import com.l99.bedutils.EventTracker;
import com.l99.bedutils.text.CommonUtils;
import com.l99.im_mqtt.bean.RedPacketRespone;
import com.l99.im_mqtt.body.RedPacketMessageBody;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.ui.CSRedPacketBedDetailAct;
import com.l99.im_mqtt.utils.CreateRedPacketUtil;
import com.l99.prefs.ActivityNav;
import com.l99.widget.ToastUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Response;

public class RedpacketHolder extends MqMsgBaseHolder {
    private final View mRootView = mLayoutInflater.inflate(R.layout.item_chatmsg_redpacket, null);
    private ImageView mImageview = (ImageView) mRootView.findViewById(R.id.imageview);
    private EmojiconTextView mTvChatcontent = (EmojiconTextView) mRootView.findViewById(R.id.tv_chatcontent);

    /**
     * Kept so that a later response cannot open a second dialog while the first one is still
     * showing.
     */
    private Dialog dialog;
    /**
     * True while a grabRedPacket request is in flight. Both callbacks clear it, so a failed
     * request does not lock the row.
     */
    private boolean isOpening;

    public RedpacketHolder(View itemView) {
        super(itemView);
        mMsgBody.addView(mRootView);
    }

    @Override
    protected void initView() {

        // Sender and receiver bubbles use different backgrounds, and both branches set one, so a
        // recycled holder never keeps the other side's drawable.
        if (mIsSender) {
            mRootView.setBackgroundResource(R.drawable.chatto_bg_redpacket);
        } else {
            mRootView.setBackgroundResource(R.drawable.chatfrom_bg_redpacket);
        }

        final RedPacketMessageBody redPacketMessageBody = (RedPacketMessageBody) mMsg.getBodyInstance();


        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpening) {
                    ToastUtil.showToast("请稍等，正在打开红包");
                    return;
                }

                EventTracker.trackEvent("groupchatP_hongbaoMsg_click");
                CommonUtils.hideKeyboard();
                isOpening = true;
                // The message is captured at tap time because the holder can be rebound to another
                // message before the response arrives; reading mMsg in the callback could then
                // show the wrong sender and text.
                final ChatMsgExt tappedMsg = mMsg;
                ApiClient.getInstance().grabRedPacket(redPacketMessageBody.getRed_packet_id()).enqueue(new BaseApiCallback<RedPacketRespone>() {
                    @Override
                    public void onResponse(Call<RedPacketRespone> call, Response<RedPacketRespone> response) {
                        whenGrapRedPacketOk(response.body(), tappedMsg);
                        isOpening = false;
                    }

                    @Override
                    public void onFailure(Call<RedPacketRespone> call, Throwable t) {
                        super.onFailure(call, t);
                        isOpening = false;
                    }
                });

            }
        });
    }

    private void whenGrapRedPacketOk(RedPacketRespone response, ChatMsgExt msg) {
        Activity context = (Activity) mContext;
        // Retrofit gives a null body for unsuccessful HTTP responses, which stops here. Only code
        // 1000 leads to the dialog or the detail page; 44003 and 44002 show the server's msg, and
        // any other code does nothing.
        if (response == null) return;

        if (response.code == 1000) {

            if (response.data.grap_flag) {
                // Returns while the previous dialog is still visible, so another tap and response
                // cannot stack a second dialog on top.
                if (dialog != null && dialog.isShowing()) return;
                dialog = CreateRedPacketUtil.createRedPacketOpenDialog(context, msg, 1000);
                dialog.show();
            } else {
                // 进入红包详情页
                String redpacket_path = msg.getSenderInfo().getPhotopath();
                String redpacket_name = msg.getSenderInfo().getName();
                String redpacket_text = ((RedPacketMessageBody) msg.getBodyInstance()).getText();

                // The detail activity reads these keys: the item, amount, money type and desc come
                // from the response, while photo, name and text come from the tapped message.
                Bundle bundle = new Bundle();
                bundle.putSerializable("response", (Serializable) response.data.item);
                bundle.putInt("redpacketfromtype", 0);
                bundle.putString("redpacketpath", redpacket_path);
                bundle.putString("redpacketname", redpacket_name);
                bundle.putString("redpackettext", redpacket_text);
                bundle.putDouble("redpacketmoney", response.data.money);
                bundle.putInt("redpacketmoneytype", response.data.money_type);
                bundle.putString("redpacketdesc", response.data.desc);

                ActivityNav.startActivity(context, CSRedPacketBedDetailAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }
        } else if (response.code == 44003) {
            ToastUtil.showToast(response.msg);
        } else if (response.code == 44002) {
            ToastUtil.showToast(response.msg);
        }
    }


}
