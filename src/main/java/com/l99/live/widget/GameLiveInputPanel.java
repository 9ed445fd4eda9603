/*
 * Chat input bar with a text field, a send button and a gift button. Edits to the text swap the
 * send icon, and sending happens from the button or from several IME actions. The gift button
 * opens a landscape or portrait gift dialog depending on setIsLandscape, and the present picked
 * there goes out as a JSON gift message. `lastGift` is kept across sends to count repeated taps of
 * the same gift within 10 seconds. setBtnRepeatSend has to be called before any gift is sent,
 * because sendGift posts an update to that view.
 */
package com.l99.live.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.liveshow.CSLiveShowGiftDialogFragment;
import com.l99.liveshow.LiveShowChatRoomView;
import com.l99.liveshow.SendGiftLandscapeDialogFragment;
import com.l99.liveshow.ViewTvRepeatSend;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;
import com.rockerhieu.emojicon.EmojiconEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Chat input bar for a game live room. Text and gift messages both go to the group whose id is
 * getLiveGroupId() parsed as a long, so a non-numeric value throws NumberFormatException on send.
 */
public class GameLiveInputPanel extends FrameLayout implements View.OnClickListener {

    private View inputLayout;
    private ImageView sendButton;
    private EmojiconEditText editText;
    private View giftButton;
    /**
     * Holds the most recent gift message; its time and repeat_send carry the combo state from one
     * send to the next.
     */
    private LiveShowChatRoomView.GiftMessage lastGift;
    private boolean landscape;
    /**
     * Must be set before a gift is sent, because the runnable posted by sendGift uses it without a
     * null check.
     */
    private ViewTvRepeatSend repeatSendView;


    public GameLiveInputPanel(@NonNull Context context) {
        this(context, null);
    }

    public GameLiveInputPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_gamelive_input_panel, this, true);
        inputLayout = findViewById(R.id.ll_input);
        editText = (EmojiconEditText) findViewById(R.id.edittext);
        sendButton = (ImageView) findViewById(com.iqcong.qingcongqi.R.id.btn_send);
        sendButton.setOnClickListener(this);
        giftButton = findViewById(R.id.btn_send_gift);
        giftButton.setOnClickListener(this);
        //edittext变化，改变发送按钮
        RxTextView.afterTextChangeEvents(editText).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void accept(TextViewAfterTextChangeEvent updateSendIcon) throws Exception {
                        // Whitespace-only input counts as empty here, the same test sendMessage
                        // applies.
                        if (!TextUtils.isEmpty(updateSendIcon.editable().toString().trim())) {
                            sendButton.setImageResource(R.drawable.send_btn_enable);
                        } else {
                            sendButton.setImageResource(R.drawable.send_btn_disenable);
                        }
                    }
                });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, done, go and next all send the message, and returning true consumes the
                // action. Any other action returns false so default handling still applies.
                if ((actionId == EditorInfo.IME_ACTION_SEND)
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_GO)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)) {

                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stores the window token in CommonUtils on every touch. Returning false leaves
                // the touch to the EditText for focus and cursor handling.
                CommonUtils.setWindowToken(editText.getApplicationWindowToken());
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            sendMessage();
        } else if (v == giftButton) {
            if (landscape) {
                // The context is cast to Activity to get the fragment manager. Both dialogs pass
                // the chosen present to sendGift through the listener attached after showing.
                SendGiftLandscapeDialogFragment giftDialog = (SendGiftLandscapeDialogFragment) DialogFragmentHelper.showFragment(((Activity) getContext()).getFragmentManager(), SendGiftLandscapeDialogFragment.class);
                giftDialog.setGiftSentListener(new SendGiftLandscapeDialogFragment.OnGiftSentListener() {
                    @Override
                    public void onGiftSent(Present present) {
                        sendGift(present);
                    }
                });
            } else {
                CSLiveShowGiftDialogFragment csLiveShowGiftDialogFragment = (CSLiveShowGiftDialogFragment) DialogFragmentHelper.showFragment(
                        ((Activity) getContext()).getFragmentManager(),
                        CSLiveShowGiftDialogFragment.class
                );
                csLiveShowGiftDialogFragment.setOnGiftSentListener(new CSLiveShowGiftDialogFragment.OnGiftSentListener() {
                    @Override
                    public void onGiftSent(Present present) {
                        sendGift(present);
                    }
                });
            }
        }
    }

    private void sendGift(final Present present) {
        final LiveShowChatRoomView.GiftMessage giftMessage = new LiveShowChatRoomView.GiftMessage();
        giftMessage.present_id = present.getPresent_id();
        giftMessage.gift_name = present.getPresent_name();
        giftMessage.gift_icon = present.getPresent_photoPath();
        giftMessage.today_value = AppSessionState.getInstance().getScaleRatio();
        giftMessage.gift_flag = present.getGifFlag();
        // 10秒以内，同个礼物连点
        if (lastGift != null
                && lastGift.present_id == present.getPresent_id()
                && System.currentTimeMillis() - lastGift.time < 10 * 1000) {
            // The same present id within 10 000 ms of the previous send raises the count on the
            // stored lastGift. Sends at 0 s, 4 s and 9 s give counts 1, 2 and 3; the next send at
            // 20 s, or a different present, starts again at 1.
            lastGift.repeat_send++;
        } else {
            lastGift = giftMessage;
            lastGift.repeat_send = 1;
        }
        // The time is refreshed on every send, so a combo lasts as long as each gap stays under 10
        // seconds, whatever the total length.
        lastGift.time = System.currentTimeMillis();
        // In the combo branch lastGift is the older object, so its count is copied onto the new
        // message; in the other branch both names point to the same object.
        giftMessage.repeat_send = lastGift.repeat_send;
        // The repeat-send view is updated through MainThreadHandler, so the change runs on the
        // main thread.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                repeatSendView.showRepeatSend(present, null, false);
            }
        });
        // The message is serialized only after repeat_send is set, so the JSON carries the combo
        // count.
        String msgJson = JsonUtils.toJson(giftMessage);
        //Send gift message
        MqMsgSendHelper.sendLiveGiftMsg(msgJson, Long.parseLong(AppSessionState.getInstance().getLiveGroupId()));
    }

    private void sendMessage() {

        //如果头像被禁，拒绝发言
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        // When there is no current user the avatar check is skipped. A rejected avatar shows a
        // dialog and returns before the text is cleared or the keyboard is hidden.
        if (user != null && !user.isAvatarStatusOk()) {
            DialogHelper.showBadAvatarDialog((Activity) getContext());
            return;
        }
        //发送消息
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            // Empty or whitespace-only input only shows a toast; nothing is sent and the text is
            // left as it is.
            ToastUtil.show("内容不能为空~");
        } else {
            // Clearing the field fires the after-text-change subscription, which resets the send
            // icon to its disabled image.
            editText.setText("");
            MqMsgSendHelper.sendTxtMqMsg(content, MQTTChatType.GroupChat, Long.parseLong(AppSessionState.getInstance().getLiveGroupId()));
        }
        // The keyboard is hidden after both an empty attempt and a sent message, but not after the
        // avatar-rejected return.
        CommonUtils.hideKeyboard();
    }


    public void setBtnRepeatSend(ViewTvRepeatSend repeatSend) {
        // A null argument is ignored, so any earlier repeat-send view is kept.
        if (repeatSend != null) {
            this.repeatSendView = repeatSend;
        }
    }

    public void setIsLandscape(boolean isLandscape) {
        // This is read only when the gift button is clicked, so a change takes effect on the next
        // click.
        this.landscape = isLandscape;
    }

}
