/*
 * Starts a paid one-to-one video or voice call with the chat topic. onClick needs an Activity from
 * setContext and asks for permission, then fetches a call gate from the server. On success, a
 * bottom sheet shows the user's balance and the video and audio options with their prices.
 * Choosing an option either opens a recharge prompt when the balance is below the price, or asks
 * the server to open the call. After that it sends a call invitation and starts the call screen
 * from the application instance.
 */
package com.l99.im_mqtt.actions;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.CallGiftList;
import com.l99.api.javabean.CallInfo;
import com.l99.api.javabean.VideoCallGate;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.interfaces.DialogClickListener;
import com.l99.videocall.AgoraCallSignal;
import com.l99.videocall.VideoChatViewActivity;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;

import retrofit2.Call;
import retrofit2.Response;

public class VideoCallAction extends BaseAction {
    /**
     * Display name and photo path of the other party, passed on to the call screen.
     */
    private String mChatUserName, mPhotopath;
    /**
     * Must be an Activity for onClick to do anything, because it is cast to Activity for the
     * permission request and the low-balance dialog.
     */
    private Context mContext;

    public VideoCallAction(int mainType, int subType, MQTTChatType type, long topicName) {
        super(mainType, subType, type, topicName);
    }

    public VideoCallAction setChatUserName(String chatUserName, String photopath) {
        mChatUserName = chatUserName;
        mPhotopath = photopath;
        return this;
    }

    @Override
    public void onClick() {
        super.onClick();
        if (VideoChatViewService.isRunning()) {
            ToastUtil.showToast(DoveboxApp.getInstance().getString(R.string.video_chat_busy));
            return;
        }
        // With no Activity context, the click does nothing at all.
        if (mContext != null && mContext instanceof Activity) {
            PermissionHelper.runWithPermission((Activity) this.mContext, new Runnable() {
                @Override
                public void run() {
                    ApiClient.getInstance().fetchVideoCallGate(mTopicName)
                            .enqueue(new BaseApiCallback<VideoCallGate>() {
                                @Override
                                public void onResponse(Call<VideoCallGate> call, Response<VideoCallGate> response) {
                                    super.onResponse(call, response);
                                    VideoCallGate videoCallGate = response.body();
                                    // A missing body, such as from an unsuccessful HTTP response,
                                    // ends the flow with no message.
                                    if (videoCallGate == null) {
                                        return;
                                    }
                                    if (videoCallGate.isSuccess()) {
                                        showChooseDialog(videoCallGate.data);
                                    } else {
                                        ToastUtil.showToast(videoCallGate.getMsg());
                                    }
                                }
                            });
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Runs when camera or recording permission is refused, and shows the
                    // permission-denied dialog.
                    PermissionHelper.showPermissionDeniedDialog((Activity) VideoCallAction.this.mContext, "没有录音或相机权限", false);
                }
            });
        }
    }

    private void showChooseDialog(final VideoCallGate.CallGate videoCallGate) {
        // The sheet sits at the bottom at full width, with a semi-transparent dark background and
        // no decor padding.
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawableResource(R.color.black_alpha60);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            // 设置窗口宽度为充满全屏
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(attributes);
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_two_item_choose, null, false);
        dialog.setContentView(contentView);
        TextView title = (TextView) contentView.findViewById(com.l99.R.id.title);
        View item1 = contentView.findViewById(R.id.item_1);
        View ivImages1 = contentView.findViewById(R.id.iv_images_1);
        TextView tvName1 = (TextView) contentView.findViewById(R.id.title_1);
        TextView desc1 = (TextView) contentView.findViewById(R.id.desc_1);

        View item2 = contentView.findViewById(R.id.item_2);
        View ivImages2 = contentView.findViewById(R.id.iv_images_2);
        TextView tvNames2 = (TextView) contentView.findViewById(R.id.title_2);
        TextView desc2 = (TextView) contentView.findViewById(R.id.desc_2);
        // The title shows the balance truncated to an integer; for example, 12.7 shows as 12.
        title.setText((int) videoCallGate.longbi_info + "");
        final CallGiftList.GiftItem videoItem = videoCallGate.video_present != null ? videoCallGate.video_present : null;
        final CallGiftList.GiftItem audioItem = videoCallGate.audio_present != null ? videoCallGate.audio_present : null;
        // An option is offered only when its gift exists and costs more than zero; otherwise its
        // description is cleared, its icon disabled and its row made unclickable.
        if (videoItem != null && videoItem.price > 0) {
            final double videoPrice = videoItem.price;
            // The price is truncated to an integer and followed by its price-type text, and
            // SpanHelper colours that part inside the full description.
            final String s = (int) (videoPrice) + videoItem.getPriceTypeStr();
            final String content = videoItem.present_name + " " + s + "";
            SpanHelper.colorText(desc1, s, content, R.color.longbi_color);
            item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check compares the untruncated values; for example, a balance of 9.5
                    // against a price of 10 opens the recharge prompt, while 10 against 10 opens
                    // the call.
                    if (videoCallGate.longbi_info < videoPrice) {
                        showNoEnoughMoneyDialog();
                    } else {
                        // Video uses call type 2 and audio uses type 1; the same value goes to the
                        // server and into the invitation.
                        enterVideoCallPage(2);
                    }
                    // The sheet closes whichever way the choice went.
                    dialog.dismiss();
                }
            });
            ivImages1.setEnabled(true);
        } else {
            desc1.setText("");
            ivImages1.setEnabled(false);
            item1.setOnClickListener(null);
        }
        if (audioItem != null && audioItem.price > 0) {
            final double audioPrice = audioItem.price;
            final String s = (int) (audioPrice) + audioItem.getPriceTypeStr();
            final String content = audioItem.present_name + " " + s + "";
            SpanHelper.colorText(desc2, s, content, R.color.longbi_color);
            item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoCallGate.longbi_info < audioPrice) {
                        showNoEnoughMoneyDialog();
                    } else {
                        enterVideoCallPage(1);
                    }
                    dialog.dismiss();
                }
            });
            ivImages2.setEnabled(true);
        } else {
            desc2.setText("");
            ivImages2.setEnabled(false);
            item2.setOnClickListener(null);
        }

        tvName1.setText("");
        tvNames2.setText("");
        dialog.show();

    }

    /**
     * Casts mContext, so it relies on the Activity check made in onClick; no dialog is shown while
     * the activity is finishing.
     */
    private void showNoEnoughMoneyDialog() {
        Activity activity = (Activity) mContext;
        if (activity.isFinishing()) {
            return;
        }
        String content = "";
        showNoEnoughPointDialog(activity, activity.getFragmentManager(), content);
    }

    /**
     * Shows a two-button prompt where cancel and confirm are both tracked and confirm opens the
     * recharge page. A null activity, a null fragment manager or a null fragment from the helper
     * leaves nothing shown.
     */
    public void showNoEnoughPointDialog(final Activity activity, FragmentManager fragmentManager, String content) {
        if (activity == null) {
            return;
        }
        DialogFragment fragment = showDialog(fragmentManager, CommonTwoBtnTipsDialogFragment.class);
        if (fragment != null) {
            CommonTwoBtnTipsDialogFragment confirmDialog = (CommonTwoBtnTipsDialogFragment) fragment;
            confirmDialog.setConfirmText("");
            confirmDialog.setCancelText("");
            // The message is the given content followed by fixed text asking whether to recharge.
            confirmDialog.setMessage(content + "不足，是否充值？");
            confirmDialog.setListener(new DialogClickListener() {
                @Override
                public void onCancelClick() {
                    CommonUtils.trackEvent("chatP_1v1NoMoney_cancel_click");
                }

                @Override
                public void onConfirmClick() {
                    SchemeRouter.openLongbiRecharge(activity);
                    CommonUtils.trackEvent("chatP_1v1NoMoney_recharge_click");
                }
            });
        }
    }

    /**
     * Returns null when there is no FragmentManager, and otherwise whatever the helper returns,
     * which callers null-check.
     */
    private DialogFragment showDialog(FragmentManager fm, Class clazz) {
        if (fm == null) {
            return null;
        }
        return DialogFragmentHelper.showFragment(fm, clazz);
    }

    /**
     * Asks the server to open a call of the given type. On success it builds the caller's
     * SenderInfo with that type and both channel keys from the response, serialises it to JSON,
     * and records the called topic in the session state before inviting the topic.
     */
    private void enterVideoCallPage(final int type) {
        ApiClient.getInstance().openVideoCall(mTopicName, type)
                .enqueue(new BaseApiCallback<CallInfo>() {
                    @Override
                    public void onResponse(Call<CallInfo> call, Response<CallInfo> response) {
                        super.onResponse(call, response);
                        CallInfo callInfo = response.body();
                        if (callInfo == null) {
                            return;
                        }
                        if (callInfo.isSuccess()) {
                            NYXUser user = DoveboxApp.getInstance().getCurrentUser();
                            SenderInfo senderInfo = SenderInfo.userToSenderInfo(user);
                            senderInfo.call_type = type;
                            senderInfo.toChannelKey = callInfo.data.to_channel_key;
                            senderInfo.fromChannelKey = callInfo.data.form_channel_key;
                            String senderJson = JsonUtils.toJson(senderInfo);
                            AppSessionState.getInstance().calledTopic = String.valueOf(mTopicName);
                            // Only when the invitation succeeds and a context is still set does it
                            // send the video push request, whose response is not inspected, and
                            // start the call screen. Otherwise it shows a toast and joins the
                            // current user's own channel by account id.
                            if (AgoraCallSignal.inviteUser(String.valueOf(mTopicName), senderJson) && mContext != null) {
                                //record
                                ApiClient.getInstance().sendVideoPush(mTopicName).enqueue(new BaseApiCallback<SimpleResponse>() {
                                });
                                Intent intent = VideoChatViewActivity.createIntent("" + mTopicName, mChatUserName, mPhotopath, senderJson, true);
                                if (intent != null) {
                                    // NEW_TASK is needed because the activity is started from the
                                    // application instance rather than from an Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    DoveboxApp.sInstance.startActivity(intent);
                                }
                            } else {
                                ToastUtil.showToast("");
                                AgoraCallSignal.joinChannel(String.valueOf(user.account_id));
                            }
                        } else {
                            ToastUtil.showToast(callInfo.getMsg());
                        }

                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Must be called with an Activity before onClick; returns this so calls can be chained.
     */
    public VideoCallAction setContext(Context context) {
        mContext = context;
        return this;
    }
}
