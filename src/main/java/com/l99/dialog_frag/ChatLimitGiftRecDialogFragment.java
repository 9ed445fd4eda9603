/*
 * Drives the gift-gated chat dialog around one special gift, choosing extra UI from a GiftState.
 * onCreateView inflates the receive layout and runs bindViews, which caches every view and fills
 * the avatar, gift image and message. Then inflateStateView changes those cached views for the
 * current state, or returns a separate wanna2chat layout in their place. Taps go to the accept or
 * reject API calls, whose shared callback informs GiftResultListener or shows the refused state;
 * re-giving opens the user's space page instead. Cancelling or a confirmed refusal also finishes
 * the host activity.
 */
package com.l99.dialog_frag;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanSingleChatLimit;
import com.l99.api.javabean.EmptyResponseOne;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.ConfirmListener2;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

public class ChatLimitGiftRecDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {

    private SimpleDraweeView avatarView, imageView;
    private TextView contentView, tipsView, confirmView, cancelView;
    private View divider;
    private ImageView statusImage;
    private String message = "";
    /**
     * userEntity's account_id is the target of both the accept and reject requests, and
     * presentEntity supplies the gift image and point value.
     */
    private BeanSingleChatLimit.UserEntity userEntity;
    private BeanSingleChatLimit.PresentEntity presentEntity;
    /**
     * The state decides both the layout in inflateStateView and what the confirm and wanna2chat
     * buttons do in onClick; with a null state the plain receive layout is shown and confirm
     * always accepts.
     */
    private GiftState state;
    private GiftResultListener listener;
    /**
     * notifyListener passes this field, not the callback's own accepted parameter, to
     * GiftResultListener.
     */
    private boolean accepted;
    private View pointLayout;
    private TextView pointNum;
    private TextView presentNum;
    /**
     * Multiplies the gift's points in the needAcceptGift layout; zero or less means a single
     * gift's points are shown.
     */
    private int count;
    private NYXUser user;

    /**
     * Ends the whole host screen, not only the dialog, so each caller (onCancel and a confirmed
     * refusal) leaves the page.
     */
    private void finishAndDismiss() {
        activity.finish();
        dismiss();
    }

    /**
     * Runs after bindViews because most branches change the cached views from the root. For
     * needSendGift and needAtten2Chat a new layout is inflated and returned as the dialog content,
     * so the root views are not displayed then. Other states, and a null state, return the root.
     */
    private View inflateStateView(View view) {
        if (state != null) {
            View subView = null;
            switch (state) {
                case needSendGift:
                case needAtten2Chat:
                    subView = LayoutInflater.from(activity).inflate(R.layout.dialog_frag_limitgift_wanna2chat, null);
                    TextView wanna2chat = (TextView) subView.findViewById(R.id.wanna2chat);
                    wanna2chat.setOnClickListener(this);
                    break;
                case waitRec:
                    tipsView.setText("等待对方接受 (礼物24小时无回应自动退回)");
                    hideCancelAndDivider();
                    hideConfirm();
                    break;
                // The overtime image takes the place of the tips text, and only the confirm button
                // stays, which onClick treats as re-give for this state.
                case giftOverTime:
                    hideCancelAndDivider();
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.drawable.image_chatlimit_overtime);
                    tipsView.setVisibility(View.GONE);
                    confirmView.setText(accepted ? "" : "");
                    break;
                case giftHasRejected:
                    showRefused(true);
                    break;
                // The point row appears only when the gift has positive points; with points 10 and
                // count 3 the span is built from 30 and presentNum shows "3", while count 0 shows
                // the span for 10.
                case needAcceptGift:
                    if (presentEntity != null && presentEntity.points > 0) {
                        setPointLayoutVisibility(View.VISIBLE);
                    }
                    if (presentEntity != null && presentEntity.points > 0) {
                        String chatLimit;
                        if (count > 0) {
                            chatLimit = count + "";
                        } else {
                            chatLimit = "";
                        }
                        presentNum.setText(chatLimit);
                        Spannable showContent = SpanHelper.buildPointsSpan(count > 0 ? presentEntity.points * count : presentEntity.points, true);
                        pointNum.setText(showContent, TextView.BufferType.SPANNABLE);
                    }
                    break;
            }
            if (subView != null) {
                return subView;
            }
        }
        return view;
    }

    /**
     * Both paths show the refused image in place of the tips and hide cancel and the divider. With
     * mine true the confirm button stays and acts as re-give. With mine false, used after this
     * user's rejection succeeds, the point row and confirm are hidden and the host activity is
     * finished.
     */
    private void showRefused(boolean mine) {
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.image_chatlimit_refuse);
        tipsView.setVisibility(View.GONE);
        if(mine){
            confirmView.setText("");
        }else {
            setPointLayoutVisibility(View.GONE);
            hideConfirm();
            finishAndDismiss();
        }
        hideCancelAndDivider();
    }

    private void setPointLayoutVisibility(int visibility) {
        pointLayout.setVisibility(visibility);
    }

    private void hideConfirm() {
        confirmView.setVisibility(View.GONE);
    }

    private void hideCancelAndDivider() {
        cancelView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews must run before inflateStateView, which reads the fields it fills.
        View rootView = inflater.inflate(R.layout.dialog_frag_limitgift_receive, container, true);
        bindViews(rootView);
        return inflateStateView(rootView);
    }

    /**
     * Images, message and the confirm and cancel listeners are set only when presentEntity and
     * userEntity are both present; otherwise those two buttons stay without click handling.
     */
    private void bindViews(View rootView) {
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.avatar);
        imageView = (SimpleDraweeView) rootView.findViewById(R.id.image);
        contentView = (TextView) rootView.findViewById(R.id.content);
        tipsView = (TextView) rootView.findViewById(R.id.tips);
        confirmView = (TextView) rootView.findViewById(R.id.confirm);
        cancelView = (TextView) rootView.findViewById(R.id.cancel);
        divider = rootView.findViewById(R.id.divider);
        statusImage = (ImageView) rootView.findViewById(R.id.image_gift_status);
        pointLayout = rootView.findViewById(R.id.point_layout);
        // point_num and present_num are searched inside pointLayout, so the layout must contain
        // point_layout or this lookup fails.
        pointNum = (TextView) pointLayout.findViewById(R.id.point_num);
        presentNum = (TextView) pointLayout.findViewById(R.id.present_num);
        if (presentEntity != null && userEntity != null) {
            ImageLoader.displayServerImage(avatarView, userEntity.photo_path);
            ImageLoader.displayGiftImage(imageView, presentEntity.present_photoPath);
            // An empty message falls back to a fixed greeting.
            message = TextUtils.isEmpty(message) ? "偷偷看了你好久，忍不住打扰你" : message.trim().replaceAll("", " ");
            contentView.setText(message);
            confirmView.setOnClickListener(this);
            cancelView.setOnClickListener(this);
        }
    }

    /**
     * Cancel always asks to reject. Confirm re-gives in the rejected and overtime states and
     * accepts in every other state, including a null state. The wanna2chat button dispatches on
     * state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                rejectGift();
                break;
            case R.id.confirm:
                if (state != null) {
                    if (state == GiftState.giftHasRejected || state == GiftState.giftOverTime) {
                        //重新赠送
                        logEvent("chatP_mygift_regive_click");
                        regiveGift();
                        break;
                    }
                }
                acceptGift();
                break;
            case R.id.wanna2chat:
                if (state == null) {
                    return;
                }
                switch (state){
                    case needSendGift:
                        logEvent("chatP_requestChat_click");
                        regiveGift();
                        break;
                    case needAtten2Chat:
                        logEvent("chatP_chat_click");
                        // needAtten2Chat reports to the listener and closes the dialog without any
                        // network call.
                        notifyListener();
                        dismiss();
                        break;
                    case giftHasRejected:
                        logEvent("chatP_mygift_regive_click");
                        regiveGift();
                        break;
                }
                break;
        }
    }

    private void regiveGift() {
        // Requires user to be set; opens that account's space page through SchemeRouter rather
        // than sending anything from here.
        SchemeRouter.openUserSpaceWithFlags(activity,user.account_id,false,true);
    }

    /**
     * 拒绝礼物：先弹出确认框，确认后提交拒绝请求。
     */
    private void rejectGift() {
        // The confirmation dialog is shown only while the activity exists and is not finishing,
        // and the reject request is sent only from its confirm button.
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            logEvent("chatP_gift_reject_click");
            DialogHelper.showTwoButtonDialog(activity, "", "", "", new ConfirmListener2() {
                @Override
                public void confirmListener() {
                    ApiClient.getInstance().rejectSpecialPresent(userEntity.account_id)
                            .enqueue(createResponseCallback(false));
                }
            }).show();
        }
    }

    /**
     * Unlike rejection, accepting sends the request at once with no confirmation step.
     */
    private void acceptGift() {
        logEvent("chatP_gift_accept_click");
        ApiClient.getInstance().receiveSpecialPresent(userEntity.account_id)
                .enqueue(createResponseCallback(true));
    }

    @NonNull
    private BaseApiCallback<EmptyResponseOne> createResponseCallback(final boolean accepted) {
        return new BaseApiCallback<EmptyResponseOne>() {
            @Override
            public void onResponse(Call<EmptyResponseOne> call, Response<EmptyResponseOne> response) {
                super.onResponse(call, response);
                EmptyResponseOne bean = response.body();
                if (bean != null && bean.getCode() == ResponseCode.NYX_CODE_SUCCESS) {
                    if (listener != null) {
                        if (accepted) {
                            notifyListener();
                            dismiss();
                        } else {
                            ChatLimitGiftRecDialogFragment.this.logEvent("chatP_gift_reject_confirm_click");
                            showRefused(false);
                        }
                    }
                } else {
                    if (bean != null) {
                        String error = bean.getMsg();
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtil.show(error);
                        } else {
                            ToastUtil.show("");
                        }
                    }
                }
            }
        };
    }

    /**
     * Callers must ensure listener is set before this runs.
     */
    private void notifyListener() {
        listener.onResult(accepted);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling by back or an outside tap closes the host activity as well.
        finishAndDismiss();
    }

    /**
     * Each constant selects one branch in inflateStateView and, for some, a different action in
     * onClick.
     */
    public enum GiftState {
        needAtten2Chat,
        needAcceptGift,
        needSendGift,
        waitRec,
        giftOverTime,
        giftHasRejected
    }

    public interface GiftResultListener {
        void onResult(boolean accept);
    }
}
