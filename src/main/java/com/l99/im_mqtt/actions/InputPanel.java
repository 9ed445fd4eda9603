/*
 * A horizontal chat input bar that inflates its own layout and switches between text entry and a
 * voice-record button. It swaps the Send and More buttons depending on whether the text field is
 * empty. It sends text, big-emoji stickers and picked images through MqMsgSendHelper for the chat
 * topic and chat type it was given. Callers should call setChatUserInfo before
 * setEmojiAndActionsPanel, because the emoji board, action list and keyboard hiding read
 * mActivity, mMainType and mTopicName. setEmojiAndActionsPanel must run before the list view is
 * tapped, because the list's touch handler uses mKPSwitchLayout. Activity results are forwarded to
 * every action built for the panel.
 */
package com.l99.im_mqtt.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.DoveboxApp;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.notify.ChatNotifier;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.emoticonskeyboard.OnlyEmojiBoard;
import com.l99.emoticonskeyboard.data.EmoticonEntity;
import com.l99.emoticonskeyboard.widget.EmoticonsEditText;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.widgetui.MqAnonymousButton;
import com.l99.kpswitch.util.KeyboardSwitchUtil;
import com.l99.kpswitch.util.KeyboardUtil;
import com.l99.kpswitch.widget.KPSwitchPanelLinearLayout;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTChatType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InputPanel extends LinearLayout implements View.OnClickListener {

    private Button btnSwitchVoice;
    private Button btnSwitchText;
    private VoiceRecordButton btnSpeak;
    private EmoticonsEditText etMsgContent;
    private Button ivSticker;
    private Button btnMore;
    private Button btnSend;
    private MqAnonymousButton mSwitchAnonymous;

    private String mChatUserName;//聊天好友名字
    private String mPhotopath;//聊天好友头像地址
    private long mTopicName;//聊天id
    private MQTTChatType mMainType;//聊天类型：私聊、群聊
    private Activity mActivity;
    private OnlyEmojiBoard mEmojiPanel;
    private ActionsPanel mActionsPanel;
    private KPSwitchPanelLinearLayout mKPSwitchLayout;
    private List<BaseAction> mActionsList;
    private int mContentHeight;

    /**
     * Null until setListView is called, so scrolling helpers check it before use.
     */
    private XRecyclerView mListView;

    public InputPanel(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated with attachToRoot true, so its buttons become direct children of this
     * bar. initView must run before initListener because the listeners are attached to the fields
     * it fills.
     */
    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_input_panel, this, true);
        initView();
        initListener();

    }

    private void initView() {
        btnSwitchVoice = (Button) findViewById(R.id.btn_switch_voice);
        btnSwitchText = (Button) findViewById(R.id.btn_switch_text);
        btnSpeak = (VoiceRecordButton) findViewById(R.id.btn_speak);
        etMsgContent = (EmoticonsEditText) findViewById(R.id.et_msg_content);
        ivSticker = (Button) findViewById(R.id.iv_sticker);
        btnMore = (Button) findViewById(R.id.btn_more);
        btnSend = (Button) findViewById(com.iqcong.qingcongqi.R.id.btn_send);
        mSwitchAnonymous = (MqAnonymousButton)findViewById(R.id.switch_anonymous);
    }

    /**
     * Falls back to a fresh findViewById lookup if the field has not been filled yet, so callers
     * always get the inflated text field.
     */
    public EditText getEditeText() {
        if (etMsgContent == null)
            etMsgContent = (EmoticonsEditText) findViewById(R.id.et_msg_content);
        return etMsgContent;
    }

    public View getMoreBtnView() {
        if (btnMore == null)
            btnMore = (Button) findViewById(R.id.btn_more);
        return btnMore;
    }

    public View getStickerBtnView() {
        if (ivSticker == null)
            ivSticker = (Button) findViewById(R.id.iv_sticker);
        return ivSticker;
    }

    private void initListener() {
        btnSwitchVoice.setOnClickListener(this);
        btnSwitchText.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        etMsgContent.setOnClickListener(this);

        etMsgContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is shown only while the field holds at least one character. Clearing the
                // field after a send fires this watcher again, which hides Send and brings More
                // back.
                boolean showSend = s.length() > 0;
                if (showSend) {
                    show(btnSend);
                    hide(btnMore);
                } else {
                    hide(btnSend);
                    show(btnMore);
                }
            }

        });

        etMsgContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // IME_NULL, such as a plain Enter key, is routed through performClick so that
                    // the muted and avatar checks in onClick still apply before sending.
                    case EditorInfo.IME_NULL:
                        btnSend.performClick();
                        return true;
                    default:
                        if (event != null)
                            ToastUtil.show(event.getKeyCode() + "");
                        break;
                }
                return false;
            }
        });

        // On finger-down over More, the bar is forced back into text mode before the panel switch
        // runs. Returning false leaves the event unconsumed, so the normal click and panel-toggle
        // handling still happen.
        btnMore.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        NYXUser nyxUser = DoveboxApp.getInstance().getCurrentUser();
                        if (nyxUser.gag_flag) {
                            ToastUtil.show(ChatNotifier.getAppString(R.string.forbid_talk));
                        } else {
                            // 打开面板
                            show(etMsgContent);
                            hide(btnSpeak);
                            show(btnSwitchVoice);
                            hide(btnSwitchText);
                            show(ivSticker);
                            // Focus is cleared so that the actions panel, not the soft keyboard,
                            // takes the space below the bar.
                            getEditeText().clearFocus();
                            getStickerBtnView().setBackgroundResource(R.drawable.selector_btn_chat_sticker);
                        }
                    }
                    break;
                }
                return false;
            }
        });

        ivSticker.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        NYXUser nyxUser = DoveboxApp.getInstance().getCurrentUser();
                        if (nyxUser.gag_flag) {
                            ToastUtil.show(ChatNotifier.getAppString(R.string.forbid_talk));
                        } else {
                            // Unlike More, the sticker button gives the text field focus, so the
                            // emoji board has a target that holds focus.
                            getEditeText().requestFocus();
                        }
                    }
                    break;
                }
                return false;
            }
        });
    }

    public void addAtName(String userName){
        String text = etMsgContent.getText().append(userName).toString();
        etMsgContent.setText(text);
        etMsgContent.setSelection(etMsgContent.getText().length());
    }

    /**
     * Checks run in a fixed order: a muted user only gets a toast, and a user with a bad avatar
     * gets a dialog and returns without a toast. Only when both checks pass is the click
     * dispatched by view id. When there is no current user, both checks are skipped.
     */
    @Override
    public void onClick(View v) {
        String toastMessage = null;
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();

        if (user != null && user.gag_flag)// 用户被禁言
            toastMessage = ChatNotifier.getAppString(R.string.forbid_talk);
        else if (user != null && !user.isAvatarStatusOk()) {
            DialogHelper.showBadAvatarDialog((Activity) this.getContext());
            return;
        } else {
            switch (v.getId()) {
                case com.iqcong.qingcongqi.R.id.btn_send:
                    sendTxtMqttMsg();
                    break;
                case R.id.btn_switch_voice://切换语音聊天
                    // Voice mode is refused while the video chat service is running, and the busy
                    // toast is shown instead.
                    if (VideoChatViewService.isRunning()) {
                        toastMessage = DoveboxApp.getInstance().getString(R.string.video_chat_busy);
                    } else {
                        // The switch to voice mode is wrapped in a runnable and handed to
                        // PermissionHelper together with the record-audio permission check.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.trackEventWithParam("语音", "chatP_change_click");
                                //语音
                                show(btnSwitchText);
                                show(btnSpeak);
                                hide(btnSwitchVoice);
                                hide(ivSticker);
                                hide(etMsgContent);
                                hide(btnSend);
                                // Voice mode has no text input, so any open panel or keyboard is
                                // collapsed.
                                KeyboardSwitchUtil.hidePanelAndKeyboard(mKPSwitchLayout);
                            }
                        };
                        PermissionHelper.checkRecordAudioPermission(mActivity, runnable);
                    }
                    break;
                case R.id.btn_switch_text://切换文字聊天
                    CommonUtils.trackEventWithParam("文字", "chatP_change_click");
                    hide(btnSwitchText);
                    hide(btnSpeak);
                    show(btnSwitchVoice);
                    show(ivSticker);
                    show(etMsgContent);
                    // Shows the keyboard with the text field as its target.
                    KeyboardSwitchUtil.showKeyboard(mKPSwitchLayout, getEditeText());
                    break;
                default:
                    break;
            }
        }
        if (toastMessage != null)
            ToastUtil.show(toastMessage);
    }

    /**
     * Works only when the context is an Activity; otherwise it returns without attaching anything.
     * It links the sticker button to the emoji panel and the More button to the actions panel
     * through mKPSwitchLayout. The keyboard-showing callback resets the sticker icon and scrolls
     * the list to the newest message.
     */
    private void initKeyboardListener() {
        Context context = getContext();
        if (context == null) return;
        if (!(context instanceof Activity)) return;
        KeyboardUtil.attach((Activity) context, mKPSwitchLayout,
                new KeyboardUtil.OnKeyboardShowingListener() {
                    @Override
                    public void onKeyboardShowing(boolean isShowing) {
                        if (isShowing) {
                            getStickerBtnView().setBackgroundResource(R.drawable.selector_btn_chat_sticker);
                            setListViewFocusAndScrollToBottom();
                        }
                    }
                });
        KeyboardSwitchUtil.attach(mKPSwitchLayout, getEditeText(),
                new KeyboardSwitchUtil.SwitchClickListener() {
                    @Override
                    public void onClickSwitch(boolean isPanel, View v) {
                        if (isPanel) {
                            // Only the panel opened from More drops text focus; the emoji panel
                            // keeps focus on the field.
                            if (v != null && v.getId() == R.id.btn_more) {
                                getEditeText().clearFocus();
                            }
                            setListViewFocusAndScrollToBottom();
                        } else {
                            getEditeText().requestFocus();
                        }
                    }
                },
                new KeyboardSwitchUtil.PanelTrigger(mEmojiPanel, getStickerBtnView()),
                new KeyboardSwitchUtil.PanelTrigger(mActionsPanel, getMoreBtnView()));

    }


    /**
     * Checks run in this order: muted, then a danger flag outside private chat, then a bad avatar,
     * then empty text. The danger-flag dialog and return happen only when the context is an
     * Activity; otherwise the code goes on to the avatar check.
     */
    private void sendTxtMqttMsg() {
        CommonUtils.trackEventWithParam("chatP_send_click", mMainType == MQTTChatType.PrivateMsg ? "私聊" : "群组");
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        String toastMessage = null;

        if (user != null && user.gag_flag) {// 用户被禁言
            toastMessage = ChatNotifier.getAppString(R.string.forbid_talk);
        } else {
            if (user != null && user.isDangerFlag() && mMainType != MQTTChatType.PrivateMsg) {
                Context context = this.getContext();
                if (context != null && context instanceof Activity) {
                    CommonUtils.showBindPhoneDialog(user.getDangerDesc(), ((Activity) context).getFragmentManager());
                    return;
                }
            }
            if (user != null && !user.isAvatarStatusOk()) {
                DialogHelper.showBadAvatarDialog((Activity) this.getContext());
                return;
            }
            // The text is trimmed first, so a field holding only spaces counts as empty and shows
            // the empty-message toast.
            String message = etMsgContent.getText().toString().trim();
            if (!TextUtils.isEmpty(message)) {
                // Longer text is cut rather than refused: a 350-character message sends its first
                // 300 characters and shows the too-long toast.
                if (message.length() > 300) {
                    message = message.substring(0, 300);
                    ToastUtil.show(ChatNotifier.getAppString(R.string.text_message_too_long));
                }
                MqMsgSendHelper.sendTxtMqMsg(message, mMainType, mTopicName);
                // Clearing the field after a send also swaps Send back to More through the text
                // watcher.
                etMsgContent.setText("");
            } else {
                toastMessage = "消息不能为空！";
            }
        }
        if (toastMessage != null)
            ToastUtil.show(toastMessage);
    }

    /**
     * Reads the focused view from mActivity, so setChatUserInfo must have run first. When a view
     * has focus, its window token is used to hide the keyboard; otherwise the token-less variant
     * is used.
     */
    private void hideKeyBoard() {
        etMsgContent.clearFocus();
        etMsgContent.setCursorVisible(false);
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            com.l99.bedutils.text.CommonUtils.hideKeyboardWithToken(view.getApplicationWindowToken());
        } else {
            com.l99.bedutils.text.CommonUtils.hideKeyboard();
        }
    }

    /**
     * 设置listview选中最后一项
     */
    private void setListViewFocusAndScrollToBottom() {
        if (mListView != null) {
            RecyclerViewConfigurator.scrollToLastItem(mListView);
        }
    }

    private void show(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so hidden controls take no space in the bar.
     */
    private void hide(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Stores the chat identity used by every send path, and passes the chat type and topic to the
     * voice button so recordings go to the same chat.
     */
    public void setChatUserInfo(long topicName, String chatName, String photoPath, MQTTChatType chatType, Activity activity) {
        this.mTopicName = topicName;
        this.mChatUserName = chatName;
        this.mPhotopath = photoPath;
        this.mMainType = chatType;
        this.mActivity = activity;
        btnSpeak.setChatInfo(mMainType, mTopicName);
    }

    public void initSwitchAnonymousBtn(AnonymousSwitchCallBack callBack) {
        // The anonymous toggle is shown only when a callback is supplied; passing null hides it.
        mSwitchAnonymous.setVisibility(callBack == null ? GONE : VISIBLE);
        mSwitchAnonymous.setAnonymousListener(callBack);
    }

    /**
     * set emojicon view target
     */
    public void setEmojiAndActionsPanel(OnlyEmojiBoard emojiPanel, ActionsPanel actionsPanel, KPSwitchPanelLinearLayout switchLayout) {
        // All three references must be set before the init calls below, because
        // initKeyboardListener registers both panels as PanelTrigger targets.
        mEmojiPanel = emojiPanel;
        mActionsPanel = actionsPanel;
        mKPSwitchLayout = switchLayout;
        initEmojiBoard();
        initActionsPanel();
        initKeyboardListener();
    }

    private void initEmojiBoard() {
        if (mEmojiPanel != null) {
            mEmojiPanel.init(mActivity, etMsgContent);
            // A big emoji is sent at once as a sticker message, without passing through the text
            // field.
            mEmojiPanel.setOnBigEmojiClickListener(new OnlyEmojiBoard.OnBigEmojiClickListener() {
                @Override
                public void sendBigEmoji(EmoticonEntity emoticon, String stickerType) {
                    MqMsgSendHelper.sendStickerMqMsg(emoticon, stickerType,mMainType, mTopicName);
                }
            });
        }
    }

    /**
     * 聊天功能按钮初始化
     */
    public void initActionsPanel() {
        // Rebuilds the list on each call, replacing the previous actions. Both chat types get
        // camera and gallery entries limited to one photo, with cropping ignored, and both report
        // to mImageCallBack. Private chat adds video and three sticker-type actions; any other
        // type adds mora, adventure and red-packet actions.
        if (mActionsPanel == null) return;
        mActionsList = new ArrayList<>();
        mActionsList.add(new PicAction(R.drawable.chat_takepic_selector, R.string.attach_take_pic, mMainType, mTopicName)
                .setActivity(mActivity).setTypeTakePic(true).ignoreCrop(true).setPhotoMax(1).setIAvatarPath(mImageCallBack));
        mActionsList.add(new PicAction(R.drawable.chat_image_selector, R.string.attach_picture, mMainType, mTopicName)
                .setActivity(mActivity).setTypeTakePic(false).ignoreCrop(true).setPhotoMax(1).setIAvatarPath(mImageCallBack));

        if (mMainType == MQTTChatType.PrivateMsg) {//私聊
            mActionsList.add(new VideoAction(R.drawable.chat_video_selector, R.string.text_add_video, mMainType, mTopicName).setActivity(mActivity));
            mActionsList.add(new ThreeStickerTypeAction(R.drawable.chat_ogle_selector, R.string.ogle, mMainType, mTopicName).setChatMsgType(ChatMsgExt.Type.attract));
            mActionsList.add(new ThreeStickerTypeAction(R.drawable.chat_benefit_selector, R.string.benefit, mMainType, mTopicName).setChatMsgType(ChatMsgExt.Type.forBenefits));
            mActionsList.add(new ThreeStickerTypeAction(R.drawable.chat_seeking_gift_selector, R.string.seeking_gifts, mMainType, mTopicName).setChatMsgType(ChatMsgExt.Type.forGift));
        } else {//群聊
            mActionsList.add(new MoraAction(R.drawable.icon_mora, R.string.mora, mMainType, mTopicName).setActivity(mActivity));
            mActionsList.add(new AdventureAction(R.drawable.icon_adventure, R.string.adventure, mMainType, mTopicName).setActivity(mActivity));
            mActionsList.add(new RedpacketAction(R.drawable.icon_redpacket, R.string.redpacket, mMainType, mTopicName).setActivity(mActivity));
        }
        mActionsPanel.setActions(mActionsList);
    }

    public void setListView(XRecyclerView listView) {
        this.mListView = listView;
        // Scrolls to the newest item only when the list already has children.
        if (mListView.getChildCount() > 0) {
            RecyclerViewConfigurator.scrollToLastItem(mListView);
        }
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // A tap that lifts on the message list collapses whichever of keyboard or
                        // panel is open and resets the sticker icon. Returning false lets the list
                        // still handle the touch for scrolling.
                        if (mKPSwitchLayout.isKeyboardShowing() || mKPSwitchLayout.isPanelVisible()) {
                            KeyboardSwitchUtil.hidePanelAndKeyboard(mKPSwitchLayout);
                            getStickerBtnView().setBackgroundResource(R.drawable.selector_btn_chat_sticker);
                        }
                        break;
                }
                return false;
            }
        });
    }

    public interface AnonymousSwitchCallBack {
        public void changeAnonymous(boolean anonymous);
    }

    /**
     * Receives paths picked by the PicAction entries and sends them as image messages to the
     * current chat.
     */
    final PicAction.IAvatarPath mImageCallBack = new PicAction.IAvatarPath() {
        @Override
        public void getPath(String path) {
            File file = new File(path);
            // A single path is sent only if the file exists; otherwise a retry toast is shown.
            if (file.exists()) {
                MqMsgSendHelper.sendImgMqMsg(path, 0L, mMainType, mTopicName);
            } else
                ToastUtil.show("照片不存在，请重试");
        }

        @Override
        public void getPaths(ArrayList<String> paths) {
            // Only the first path is sent, which matches the one-photo limit set on each
            // PicAction.
            MqMsgSendHelper.sendImgMqMsg(paths.get(0), 0l, mMainType, mTopicName);
        }

        @Override
        public void stop() {

        }
    };


    /**
     * Every action receives every result, so each action must ignore request codes it did not
     * start. If initActionsPanel never ran, nothing is forwarded.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActionsList != null && mActionsList.size() > 0) {
            for (BaseAction action : mActionsList) {
                action.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void setAnonymousFeatureEnable(boolean anonymousFeatureEnable) {
        mSwitchAnonymous.setAnonymousFeatureEnable(anonymousFeatureEnable);
    }

    /**
     * Clears the text, which also restores More through the watcher, then hides the keyboard and
     * any panel that was set.
     */
    public void setReset() {
        if (etMsgContent != null)
            etMsgContent.setText("");
        hideKeyBoard();
        if (mEmojiPanel != null)
            hide(mEmojiPanel);
        if (mActionsPanel != null)
            hide(mActionsPanel);
    }
}
