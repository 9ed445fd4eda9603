/*
 * Binds one live room's overlay to a LiveShowChatPresenter and draws what that presenter pushes
 * back through the GiftSendView callbacks: chat lines, system banners, gift animations, notices
 * and online counts. A host first picks a mode (reset, then initAnchorMode or enableGameLiveMode,
 * or setWorkModel for a replay). It then binds the anchor with setUserAndLive, setLiveInfo or
 * setAnchorInfo, and the first two of these also join the chat room. While a room is joined, the
 * view is registered in AppSessionState, and release undoes both. Button taps are handled here or
 * passed to the ChatRoomListener, and most presenter callbacks post their UI work to the main
 * thread.
 */
package com.l99.liveshow;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmeto.mqttsdk.dao.ChatMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseGift;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.text.CommonUtils;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.live.widget.ViewLiveContribute;
import com.l99.liveshow.normal_gift.GiftNormalContainer;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The live room over the video: anchor card, chat list, gift animations, contribution list and the
 * input bar. It joins the room's group (AppSessionState's live group id, the live's im_id) through
 * LiveShowChatPresenter and tells its host screen of the user's actions through ChatRoomListener.
 */
public class LiveShowChatRoomView extends FrameLayout implements LiveShowGiftSender.GiftSendView, View.OnClickListener {

    /** Whether the signed-in user is a room member (set by the user card). */
    public static boolean roomMember;

    /**
     * Carries a numeric period code in value: TODAY maps to 1 and TOTAL to 0.
     */
    public enum RankPeriod {
        TODAY(1), TOTAL(0);

        private final int value;

        RankPeriod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * live is the default; overlog hides the chat, gift and input controls in setWorkModel.
     */
    public enum WorkModel {
        live, overlog
    }

    /** A gift as sent in a live_gift chat message's body (JSON). */
    public static class GiftMessage {
        public long present_id;
        public String gift_icon;
        public String gift_name;
        /**
         * Starts at 1, and showGift never changes it, so every gift this view sends carries a
         * count of 1.
         */
        public int gift_num = 1;
        public int repeat_send;
        public int gift_flag;
        public float today_value;
        public long time;
        /**
         * Marked transient, so it is not part of the JSON body; appendGroupMessages fills it from
         * the chat message's sender after parsing.
         */
        private transient SenderInfo senderInfo;

        public SenderInfo getSenderInfo() {
            return senderInfo;
        }

        public void setSenderInfo(SenderInfo senderInfo) {
            this.senderInfo = senderInfo;
        }
    }

    /** A gift announced to the whole room (topic 11034). */
    public static class GiftItem extends GiftMessage {
        /**
         * Adds the room-wide announcement fields to the gift fields; appendChatMessage reads only
         * text and gift_name.
         */
        public long anchor_uid;
        public int gif_flag;
        public String link;
        public String room_name;
        public String text;
    }

    /**
     * Host screen callbacks. The three hosts (player, streaming, replay) each take their own part,
     * so every method has a default and the shared actions fall through to each host's form.
     */
    public interface ChatRoomListener {
        default void onUserClick(String nim) { }

        default void onLocationChanged(String location) { }

        default void onChatRoomEvent(String event) { }

        default void onChatClick() { }

        default void onSwitchCameraClick() { }

        default void onSecondaryAction() { }

        default void onPrimaryAction() { }

        /**
         * Share, more, close and force-stop each call a second default, so a host may override
         * either the click form or the plain form.
         */
        default void onShareClick() { onShare(); }

        default void onShare() { }

        default void onMoreClick() { onMore(); }

        default void onMore() { }

        default void onCloseClick() { onBack(); }

        default void onBack() { }

        /**
         * With no override, a forced stop reaches onOffline with the same message.
         */
        default void onLiveForceStopped(String msg) { onOffline(msg); }

        default void onOffline(String message) { }

        default void onBlocked(String message) { }

        default void onChatClosed() { }
    }

    private RecyclerView msgRecyclerView;
    private ChatMsgAdapter chatAdapter;
    private GiftNormalContainer giftContainer;
    private CSLiveShowContributeView contributeView;
    private CSLiveShowSysMsgView sysMsgView;
    private ViewLiveContribute contributeDetails;
    private SimpleDraweeView avatarView;
    private TextView nameText, onlineText, noticeText;
    private View followView, inputLayout, toolsLayout, giftButton, switchCameraButton;
    private EditText inputText;

    /**
     * Null until joinRoom and again after release; every call through it is null-guarded.
     */
    private LiveShowChatPresenter presenter;
    private ChatRoomListener chatRoomListener;
    private FragmentManager fragmentManager;
    private WorkModel workModel = WorkModel.live;
    /**
     * Set by initAnchorMode and cleared by reset; it hides the follow button and the anchor's
     * card.
     */
    private boolean anchorMode;
    private boolean gameLiveMode;
    /**
     * Used as the target id of sent text and as the report fallback when no anchor User is bound.
     */
    private long anchorUserId;
    /**
     * Stored only; nothing in this view reads it.
     */
    private String videoPath;
    private User anchor;
    private LiveInfoResponse.Live live;
    /**
     * Lets init run once even though the constructor and several setters call it.
     */
    private boolean initialized;

    /** What the chat list and the user card hand to the presenter; @ and report stay here. */
    private final LiveShowGiftSender.GiftSendListener roomListener = new LiveShowGiftSender.GiftSendListener() {
        @Override
        public void onPresenterStart() {
        }

        @Override
        public void onPresenterStop() {
        }

        @Override
        public void onSendGift(Present gift, boolean repeat) {
            if (presenter != null) presenter.onGiftSent(gift, repeat);
        }

        @Override
        public void onMute(String userId, String name) {
            if (presenter != null) presenter.onMuteUser(userId, name);
        }

        @Override
        public void onUnmute(String roomId, String userId) {
            if (presenter != null) presenter.onRelieveMute(roomId, userId);
        }

        @Override
        public void onMuteInRoom(String roomId, String userId, String name) {
            if (presenter != null) presenter.onSuperAdminMute(roomId, userId, name);
        }

        @Override
        public void onAt(String text) {
            // Opens the input bar first so the appended @ text lands in a visible, focused field.
            showInput();
            inputText.append(text);
        }

        @Override
        public void onReport() { // only the anchor's card offers it: the live report
            android.content.Intent intent = new android.content.Intent(getContext(), com.l99.ui.post.activity.PublishReportLiver.class);
            // Uses the bound anchor's id when there is one, else the id from
            // setCurrentLiveAnchorUserId.
            getContext().startActivity(intent.putExtra("account_id", anchor != null ? anchor.account_id : anchorUserId));
        }
    };

    public LiveShowChatRoomView(Context context) {
        this(context, null);
    }

    public LiveShowChatRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout, wires the chat list and the buttons, and starts with the camera switch
     * and input bar hidden; later calls return at once.
     */
    public void init() {
        if (initialized) return;
        initialized = true;
        LayoutInflater.from(getContext()).inflate(R.layout.view_liveshow_chat_room, this, true);
        msgRecyclerView = (RecyclerView) findViewById(R.id.msg_items_RecyclerView);
        // The wrapping layout manager drops index errors raised during layout, because messages
        // arrive from the presenter outside the main thread.
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        msgRecyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatMsgAdapter(getContext(), roomListener);
        msgRecyclerView.setAdapter(chatAdapter);

        giftContainer = (GiftNormalContainer) findViewById(R.id.gift_animation);
        contributeView = (CSLiveShowContributeView) findViewById(R.id.contributeView);
        sysMsgView = (CSLiveShowSysMsgView) findViewById(R.id.sys_msg_view);
        contributeDetails = (ViewLiveContribute) findViewById(R.id.contribute_details);
        // The contribution list and the chat adapter share roomListener, so their mute and @
        // actions reach the same presenter.
        contributeDetails.setParentPresenter(roomListener);
        contributeView.setOnClickListener(this);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        nameText = (TextView) findViewById(R.id.name);
        onlineText = (TextView) findViewById(R.id.online_num);
        noticeText = (TextView) findViewById(R.id.announcement);
        followView = findViewById(R.id.btn_focus);
        inputLayout = findViewById(R.id.ll_input);
        toolsLayout = findViewById(R.id.ll_tools);
        inputText = (EditText) findViewById(R.id.edittext);
        giftButton = findViewById(R.id.btn_send_gift);
        switchCameraButton = findViewById(R.id.action_switch_camera);
        findViewById(R.id.action_chat).setOnClickListener(this);
        findViewById(R.id.action_share).setOnClickListener(this);
        findViewById(R.id.action_more).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.btn_send_msg).setOnClickListener(this);
        giftButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        followView.setOnClickListener(this);
        switchCameraButton.setVisibility(GONE);
        inputLayout.setVisibility(GONE);
    }

    /** Back to a fresh viewer room before a new live is bound. */
    public void reset() {
        // Clears the static roomMember too, so the next live starts as a non-member viewer.
        init();
        roomMember = false;
        anchorMode = false;
        gameLiveMode = false;
        workModel = WorkModel.live;
        // Drops the chat of the previous live before a new one is bound.
        chatAdapter.clearMessages();
        noticeText.setText("");
        findViewById(R.id.action_chat).setVisibility(VISIBLE);
        giftButton.setVisibility(VISIBLE);
        switchCameraButton.setVisibility(GONE);
    }

    public void initAnchorMode() {
        init();
        anchorMode = true;
        giftButton.setVisibility(GONE);
        // Reads gameLiveMode, and enableGameLiveMode hides the button again, so either call order
        // leaves the camera switch hidden in a game live; reset must come first because it clears
        // the flag.
        switchCameraButton.setVisibility(gameLiveMode ? GONE : VISIBLE);
    }

    public void enableGameLiveMode() {
        gameLiveMode = true;
        switchCameraButton.setVisibility(GONE);
        // Switches the chat list to its dark colors as well as hiding the camera switch.
        chatAdapter.setDarkTheme();
    }

    public void setWorkModel(WorkModel workModel) {
        this.workModel = workModel;
        // Choosing live again later does not show these controls again; only reset does.
        if (workModel == WorkModel.overlog) {
            // a replay has no room to talk in
            findViewById(R.id.action_chat).setVisibility(GONE);
            giftButton.setVisibility(GONE);
            inputLayout.setVisibility(GONE);
        }
    }

    public void setFragManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setChatRoomListener(ChatRoomListener listener) {
        this.chatRoomListener = listener;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setCurrentLiveAnchorUserId(long anchorUserId) {
        this.anchorUserId = anchorUserId;
        // The contribution strip is keyed by the same anchor id.
        contributeView.setAnchorId(anchorUserId);
    }

    /** A viewer's room: bind the anchor and join the chat. */
    public void setUserAndLive(User user, LiveInfoResponse.Live live) {
        bindAnchor(user, live);
        joinRoom(live);
    }

    /** The anchor's own room. */
    public void setLiveInfo(User user, LiveInfoResponse.Live live) {
        followView.setVisibility(GONE);
        bindAnchor(user, live);
        joinRoom(live);
    }

    /** A replay's anchor card only; no room is joined. */
    public void setAnchorInfo(NYXUser user, LiveInfoResponse.Live live) {
        // Only id, name and photo are copied into a fresh User, because bindAnchor reads no other
        // fields.
        User anchor = new User();
        anchor.account_id = user.account_id;
        anchor.name = user.name;
        anchor.photo_path = user.photo_path;
        bindAnchor(anchor, live);
    }

    /**
     * Stores anchor and live for the click handlers, then fills the card from whichever of the two
     * is non-null; a null user leaves the previous name and avatar on screen.
     */
    private void bindAnchor(User user, LiveInfoResponse.Live live) {
        init();
        this.anchor = user;
        this.live = live;
        if (user != null) {
            nameText.setText(user.name);
            ImageLoader.displayServerImageD(avatarView, user.photo_path);
        }
        if (live != null) {
            showOnlineCount(live.online_users);
            // Hidden when the user already follows the anchor or is the anchor; e.g. concern=false
            // in viewer mode shows it.
            followView.setVisibility(live.concern || anchorMode ? GONE : VISIBLE);
        }
    }

    private void joinRoom(LiveInfoResponse.Live live) {
        // Registers before the presenter starts so session-level code can reach this view once
        // messages flow.
        AppSessionState.getInstance().setChatRoomView(this);
        // The live's im_id wins; with a null live or an empty im_id, the session's live group id
        // is used instead.
        String roomId = live != null && !TextUtils.isEmpty(live.im_id) ? live.im_id : AppSessionState.getInstance().getLiveGroupId();
        if (presenter != null) {
            // another live in the same view: the last room is left first
            presenter.onPresenterStop();
            LiveShowChatPresenter.leaveRoom();
        }
        presenter = new LiveShowChatPresenter(roomId, this);
        presenter.onPresenterStart();
    }

    /**
     * Stops and forgets the presenter and leaves its room; a second call finds presenter null and
     * skips that part.
     */
    public void release() {
        if (presenter != null) {
            presenter.onPresenterStop();
            presenter = null;
            LiveShowChatPresenter.leaveRoom();
        }
        // Clears the session's view only when it still points here, so releasing an old view
        // cannot unregister a newer one.
        if (AppSessionState.getInstance().getChatRoomView() == this) {
            AppSessionState.getInstance().setChatRoomView(null);
        }
    }

    public void onGiftDialogShown() {
        // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift while the
        // gift panel is up.
        toolsLayout.setVisibility(INVISIBLE);
    }

    public void onGiftDialogDismissed() {
        toolsLayout.setVisibility(VISIBLE);
    }

    private void showInput() {
        inputLayout.setVisibility(VISIBLE);
        inputText.requestFocus();
    }

    /**
     * Rejects blank text and muted users with a toast or dialog before anything is sent.
     */
    private void sendInput() {
        String content = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("内容不能为空~");
            return;
        }
        // Checked before the field is cleared, so a muted user keeps the typed text.
        if (AppSessionState.getInstance().isMuted()) {
            showMuteMessage("您已被管理员禁言");
            return;
        }
        inputText.setText("");
        if (presenter != null) {
            // Sent as type "text" to the anchor id; if no room is joined, the text is still
            // cleared and nothing is sent.
            presenter.onSendMessage(content, String.valueOf(anchorUserId), "text");
        }
        CommonUtils.hideKeyboard();
    }

    /** The room's dialogs go to the given fragment manager, else to the hosting activity's. */
    private FragmentManager dialogManager() {
        // Without a set manager, the view's context must be an Activity, or the cast throws.
        return fragmentManager != null ? fragmentManager : ((Activity) getContext()).getFragmentManager();
    }

    private void showGiftPanel() {
        DialogFragment dialog = DialogFragmentHelper.showFragment(dialogManager(), CSLiveShowGiftDialogFragment.class);
        // The gift listener is attached only when a dialog comes back, so the panel's sends reach
        // roomListener.
        if (dialog != null) {
            ((CSLiveShowGiftDialogFragment) dialog).setGiftListener(roomListener);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // contributeView is matched by reference before any id test, so its taps open the details
        // list.
        if (v == contributeView) {
            contributeDetails.show();
        } else if (id == R.id.action_chat) {
            if (chatRoomListener != null) chatRoomListener.onChatClick();
            showInput();
        } else if (id == R.id.btn_send_msg) {
            sendInput();
        } else if (id == R.id.btn_send_gift) {
            showGiftPanel();
        } else if (id == R.id.action_share) {
            if (chatRoomListener != null) chatRoomListener.onShareClick();
        } else if (id == R.id.action_more) {
            if (chatRoomListener != null) chatRoomListener.onMoreClick();
        } else if (v == avatarView && anchor != null && !anchorMode) { // the anchor's card
            DialogFragment card = DialogFragmentHelper.showFragment(dialogManager(), CSLiveShowPersonalIntroductionDialogFragment.class);
            android.os.Bundle args = new android.os.Bundle();
            args.putString("account_id", "" + anchor.account_id);
            args.putBoolean("key_click_anchor", true);
            // Arguments and listener are set only on a dialog not yet added, so a card already
            // showing keeps its state.
            if (card != null && !card.isAdded()) {
                card.setArguments(args);
                ((CSLiveShowPersonalIntroductionDialogFragment) card).setListener(roomListener);
            }
        } else if (v == followView && anchor != null) { // follows the anchor as the anchor's card does
            ApiClient.getInstance().addRelationship("" + anchor.account_id).enqueue(new BaseApiCallback<ResponseGift>() {
                @Override
                public void onResponse(Call<ResponseGift> call, Response<ResponseGift> response) {
                    // The button hides only on a success body; a failed or empty response leaves
                    // it shown.
                    if (response.body() != null && response.body().isSuccess()) {
                        followView.setVisibility(GONE);
                        ToastUtil.showToast(R.string.attention_successful);
                    }
                }
            });
        } else if (id == R.id.close) {
            if (chatRoomListener != null) chatRoomListener.onCloseClick();
        } else if (id == R.id.action_switch_camera) {
            if (chatRoomListener != null) chatRoomListener.onSwitchCameraClick();
        }
    }

    // ---- GiftSendView ----

    @Override
    public void setPresenter(LiveShowGiftSender.GiftSendListener presenter) {
        // the presenter is kept as LiveShowChatPresenter by joinRoom
    }

    /**
     * Presenter callbacks may come from other threads, so view changes are posted to the main
     * thread handler.
     */
    private void runOnUi(Runnable r) {
        MainThreadHandler.getInstance().post(r);
    }

    /**
     * Also reached from bindAnchor; the count is shown on the next main-thread turn, not at once.
     */
    @Override
    public void showOnlineCount(final int onlineCount) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                onlineText.setText(String.valueOf(onlineCount));
            }
        });
    }

    @Override
    public void appendGroupMessages(List<ChatMsg> messages, boolean isFirst) {
        // Each non-null message goes to the chat list and the contribution strip; system messages
        // also become banners and gift messages gift animations.
        if (messages == null) return;
        List<ChatMsg> mine = new ArrayList<>();
        for (ChatMsg msg : messages) {
            if (msg == null) continue;
            mine.add(msg);
            contributeView.onChatMessage(msg);
            if (msg.getSonType() == ChatMsgExt.Type.live_sys.getValue()) {
                // entries and mutes also pass over the room as a banner
                sysMsgView.enqueueMsg(msg);
            }
            if (msg.getSonType() == ChatMsgExt.Type.live_gift.getValue()) {
                // A body that fails to parse gives null, and that gift is shown as a chat line
                // only.
                GiftMessage gift = JsonUtils.fromJson(msg.getBody(), GiftMessage.class);
                if (gift != null) {
                    gift.setSenderInfo(SenderInfo.newInstance(msg.getSenderInfo()));
                    giftContainer.enqueueGift(gift);
                }
            }
        }
        chatAdapter.appendMessages(mine, 0);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Scrolls to the newest line; with an empty list, max gives 0 instead of -1.
                msgRecyclerView.scrollToPosition(Math.max(chatAdapter.getItemCount() - 1, 0));
            }
        });
    }

    @Override
    public void appendChatMessage(final GiftItem giftItem) {
        if (giftItem == null) return;
        // The announcement's text wins; with an empty text the gift name is shown, e.g. text ""
        // and gift_name "Rose" gives "Rose".
        showNotice(TextUtils.isEmpty(giftItem.text) ? giftItem.gift_name : giftItem.text);
    }

    @Override
    public void showTip(final String tip) {
        // Empty or null tips are dropped before posting.
        if (TextUtils.isEmpty(tip)) return;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(tip);
            }
        });
    }

    /**
     * Despite the name, this ends the live on the host through onLiveForceStopped, which by
     * default calls onOffline.
     */
    @Override
    public void setAnnouncement(final String announcement) {
        // type 26: the group was closed by the anchor or the server
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (chatRoomListener != null) chatRoomListener.onLiveForceStopped(announcement);
            }
        });
    }

    /**
     * Unlike showNotice, an empty title is applied and clears the notice line.
     */
    @Override
    public void showAnnouncement(final String title) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                noticeText.setText(title);
            }
        });
    }

    /**
     * Also used by sendInput for the muted case; the dialog needs a context that can show one.
     */
    @Override
    public void showMuteMessage(final String message) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showSingleOkDialog(getContext(), message);
            }
        });
    }

    @Override
    public void showMuteFailed(String roomId) {
    }

    /**
     * Empty or null notices are ignored, so the last notice stays.
     */
    @Override
    public void showNotice(final String notice) {
        if (TextUtils.isEmpty(notice)) return;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                noticeText.setText(notice);
            }
        });
    }

    /**
     * Goes to the session's live group id, not the room joinRoom picked from im_id; that id must
     * be numeric for parseLong.
     */
    @Override
    public void showMessage(String message) {
        String roomId = AppSessionState.getInstance().getLiveGroupId();
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(roomId)) {
            MqMsgSendHelper.sendLiveSysMsg(message, Long.parseLong(roomId));
        }
    }

    @Override
    public void showWarning(String content) {
        showTip(content);
    }

    /**
     * Builds the body in the GiftMessage form that appendGroupMessages parses back: repeat_send 1,
     * today_value from the session's scale ratio, time in milliseconds.
     */
    @Override
    public void showGift(Present present, boolean sendSystemMsg) {
        GiftMessage gift = new GiftMessage();
        gift.present_id = present.getPresent_id();
        gift.gift_name = present.getPresent_name();
        gift.gift_icon = present.getPresent_photoPath();
        gift.gift_flag = present.getGifFlag();
        gift.today_value = AppSessionState.getInstance().getScaleRatio();
        gift.repeat_send = 1;
        gift.time = System.currentTimeMillis();
        String roomId = AppSessionState.getInstance().getLiveGroupId();
        // With no session group id, the gift message is not sent to the room.
        if (!TextUtils.isEmpty(roomId)) {
            MqMsgSendHelper.sendLiveGiftMsg(JsonUtils.toJson(gift), Long.parseLong(roomId));
        }
    }

    @Override
    public void refreshGifts() {
        // Clears the session's cached present list by setting it to null.
        AppSessionState.getInstance().setPresentList(null);
    }

    @Override
    public void promptAvatar() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The bad-avatar dialog is shown only when the view sits directly in an Activity.
                if (getContext() instanceof Activity) {
                    DialogHelper.showBadAvatarDialog((Activity) getContext());
                }
            }
        });
    }

    @Override
    public void onJoinSuccess() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The host receives the string "join" once the presenter reports the room joined.
                if (chatRoomListener != null) chatRoomListener.onChatRoomEvent("join");
            }
        });
    }
}
