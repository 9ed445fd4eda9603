/*
 * Shows one conversation, either one-to-one (maintype 1) or a team chat (any other non-zero
 * maintype), on top of the MQTT agent, its local database and an EventBus. Both onCreate and
 * onNewIntent pass the intent to initActivity. The first call builds the views and the presenter
 * and registers with EventBus. Every call then resets the per-conversation state: the peer or
 * team, the MQTTAgent current-chat flags, the input panel, a new adapter and a history fetch. The
 * presenter feeds messages back through the MqChattingContact.View methods, and EventBus events
 * refresh unread counts, team info, chat limits and bind-phone prompts. Two scroll listeners track
 * whether the user sits at the bottom, which decides auto-scrolling and the new-message counter on
 * the go-bottom button, and onDestroy undoes the agent flags and marks the peer's messages read.
 */
package com.l99.im_mqtt.chatting;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.dialog_frag.BindPhoneDialogFragment;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.emoticonskeyboard.OnlyEmojiBoard;
import com.l99.im_mqtt.MqImUserStore;
import com.l99.im_mqtt.actions.ActionsPanel;
import com.l99.im_mqtt.actions.InputPanel;
import com.l99.im_mqtt.actions.VideoCallAction;
import com.l99.im_mqtt.adapter.MqChatMsgAdapter;
import com.l99.im_mqtt.chatlimit.ChatLimitHelper;
import com.l99.im_mqtt.chatlimit.ViewAttentionTopTip;
import com.l99.im_mqtt.chatlimit.ViewChatLimitSendGift;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.event.MqChattingListRefreshEvent;
import com.l99.im_mqtt.utils.CheckAvatarHelp;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.im_mqtt.viewholder.AtNameEvent;
import com.l99.im_mqtt.widgetui.AlertDialog;
import com.l99.kpswitch.util.PanelSwitchUtil;
import com.l99.kpswitch.widget.KPSwitchPanelLinearLayout;
import com.l99.notify.ChatLimitChangeEvent;
import com.l99.notify.PresentHolder;
import com.l99.notify.TeamInfoHolder;
import com.l99.notify.counter.NamedTimestamp;
import com.l99.notify.recent.RecentListRefreshEvent;
import com.l99.prefs.ActivityNav;
import com.l99.ui.post.activity.PublishReportUser;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTChatType;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.TeamInfo;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class MqChattingActivity extends Activity implements
        View.OnClickListener, MqChattingContact.View {
    /**
     * Request code for the AlertDialog confirmation that emptyHistory starts; a RESULT_OK reply
     * with this code clears the adapter and the peer's stored messages in onActivityResult.
     */
    private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
    /**
     * Request code whose reply carries a list "position" extra; onActivityResult switches on the
     * result code (copy, delete or report) to act on that message.
     */
    public static final int REQUEST_CODE_CONTEXT_MENU = 3;
    /**
     * Compared against the result code, not the request code, inside the REQUEST_CODE_CONTEXT_MENU
     * branch of onActivityResult, where it triggers reportUser for the message's sender.
     */
    public static final int REQUEST_CODE_REPORT = 4;
    /**
     * Passed to SchemeRouter.openTeamManage from moreOptionForTeam; like every result, the reply
     * is forwarded to the input panel in onActivityResult.
     */
    public final static int REQUEST_CODE_MANAGE_TEAM_INFO = 10002;

    /**
     * Result codes returned with REQUEST_CODE_CONTEXT_MENU: 1 copies the message body to the
     * clipboard and 2 deletes the message from the list and the database.
     */
    public static final int RESULT_CODE_COPY = 1;
    public static final int RESULT_CODE_DELETE = 2;

    /**
     * Created with the activity, so it posts to the main thread; it runs the delayed
     * scroll-to-bottom, the refresh-complete and the pull-down-disable tasks.
     */
    private Handler mHandler = new Handler();

    private MqChatMsgAdapter chatAdapter;

    public static final int REQUEST_CODE_SELECT_VIDEO = 23;

    public String playMsgId;

    /**
     * lastChatUser and lastChatType hold the conversation from the previous initActivity call, so
     * resetEmojiKeyboardWhenNeed can tell whether onNewIntent switched conversations.
     */
    private NYXUser lastChatUser;
    private int lastChatType;

    /**
     * Starts as whatever user the store holds when the activity is constructed; initActivity
     * replaces it only when the intent carries an NYXUser under "user".
     */
    public NYXUser mChatUser = MqImUserStore.getInstance().getUser();
    /**
     * The store's record of the private-chat peer. It is set to null at the start of each
     * initActivity call, and if the private setup leaves it null the activity backs out.
     */
    private MqImUserStore.User mChatUserForSend;
    private SenderInfo mChatUserForSendInfo;
    /**
     * For team chats it comes from the ROOM_ID int extra. updateNewMsgs compares its decimal
     * string with each batch's topicName, so 12345 matches "12345".
     */
    private long mTopicName;// 聊天id，私聊是对方ID， 群聊是群ID

    /**
     * Only the value 1 counts as private in isPrivateChat; 0 makes initActivity throw, and any
     * other value takes the team path.
     */
    private int mMainType;//MQTTChatType 0:初始化 1-私聊

    private MqChattingContact.Presenter mPresenter;

    private VideoCallAction mVideoCallAction;
    private ActionsPanel mActionsPanel;
    private InputPanel mRl_bottom;
    private OnlyEmojiBoard mEmojiPanel;

    /**
     * Holds the emoji and actions panels; while it is visible, a back key release hides it instead
     * of leaving the activity.
     */
    private KPSwitchPanelLinearLayout mKPSwitchLayout;

    private XRecyclerView mXRecyclerView;
    private FragmentManager mFragmentManager;
    private Dialog moreOptionDialog;

    private File cameraFile;

    //其它布局
    private View mTopbar;
    /**
     * Its visibility doubles as scroll state: isListViewReachBottomEdge reports "at bottom"
     * whenever this button is not shown.
     */
    private View mViewGoBottom;
    private TextView mViewMsgCount;
    private TextView unReadMessageNum;
    private EmojiconTextView mTopBarTitle;
    private ChatLimitHelper mChatLimitHelper;
    private ViewAttentionTopTip mTopAttentionTips;
    private ViewChatLimitSendGift mBottomChatLimit;
    private View mSendGiftBtn;

    private View adventureAcceptView;

    /**
     * True from onCreate until the first onPause, so the first onResume skips checkChatLimit,
     * which initActivity already triggers when needed.
     */
    private boolean isCreateAct;

    /**
     * Counts messages that arrive while the user is scrolled away from the bottom;
     * stopUnreadNewMsgListen resets it to 0.
     */
    private int mUnreadNewMsgCount;

    //群相关
    private TeamInfo mTeamInfo;//聊天信息

    /**
     * This is the only place mPresenter is assigned, so the MqChattingPresenter built in
     * initActivity must call this before the following onPresenterStart call runs.
     */
    @Override
    public void setPresenter(MqChattingContact.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fresh creation for onResume; onPause clears it.
        isCreateAct = true;
        // The second argument is true only on the onNewIntent path. It decides whether the input
        // panel gets its panels wired or only its actions re-initialised, and whether the keyboard
        // reset logic runs.
        initActivity(getIntent(), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initActivity(intent, true);
    }

    /**
     * Everything after the once-only block runs on every intent, so switching conversations
     * through onNewIntent rebuilds the adapter, the agent flags and the top bar from the new
     * extras.
     */
    private void initActivity(Intent intent, boolean isCreate) {
        setIntent(intent);
        // "maintype" is required; a missing or 0 value throws IllegalStateException instead of
        // showing an untyped chat.
        mMainType = intent.getIntExtra("maintype", 0);
        if (mMainType == 0) {
            throw new IllegalStateException("没有设置聊天type");
        }
        // Cleared so that a peer from an earlier intent cannot carry over into this conversation.
        mChatUserForSend = null;

        //init once
        if (mFragmentManager == null) {
            // mFragmentManager stays null only until the first call, which makes it the guard that
            // keeps presenter creation, EventBus registration, setContentView and initView to a
            // single run.
            mFragmentManager = getFragmentManager();
            new MqChattingPresenter(this);
            mPresenter.onPresenterStart();

            // EventBus throws if the same subscriber registers twice, hence the check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            setContentView(R.layout.activity_chat);
            initView();
        }

        boolean isPrivate = isPrivateChat();
        if (isPrivate) {
            Serializable user = intent.getSerializableExtra("user");
            MqImUserStore store = MqImUserStore.getInstance();
            if (store != null) {
                // With a user extra, that user becomes the peer and the store builds its send
                // record from it; without one, the store's current to-chat user is used and filled
                // in instead.
                if (user != null && user instanceof NYXUser) {
                    mChatUser = (NYXUser) user;
                    store.setInfo2User(mChatUser);
                    mChatUserForSend = store.generateUser((NYXUser) user);
                    store.whenStartToChat(mChatUser);
                } else {
                    mChatUserForSend = store.getToChatUser();
                    store.setInfo2User(mChatUserForSend);
                }
            }

            // No peer could be resolved, or the store was null, so the activity leaves through
            // onBackPressed.
            if (mChatUserForSend == null) {
                finishWithAnim();
                return;
            }
        }

        // 与官方号的聊天不受此限制
        if (!((mChatUser != null && AppConfigManager.isOfficialId(mChatUser.account_id))
                || (mChatUserForSend != null && AppConfigManager.isOfficialId(mChatUserForSend.userName)))
                && BindPhoneChecker.rejectIfPhoneUnbound(DoveboxApp.getInstance().getCurrentUser().account_id)) {
            // The current account has no bound phone and the peer is not an official id, so the
            // chat is refused and the activity closes without the back animation.
            finish();
            return;
        }

        // Must run before lastChatType and lastChatUser are overwritten, which happens inside this
        // call.
        resetEmojiKeyboardWhenNeed(isCreate, isPrivate);
        if (isPrivate) {
            // The private path tells MQTTAgent that a private chat with this peer is open and no
            // team is active, then removes the peer's notification by the peer id cast to int.
            mChatUserForSendInfo = SenderInfo.newInstance(mChatUserForSend.userInfo);
            MQTTAgent.getInstance().setPrivateChat(true);
            MQTTAgent.getInstance().setIsTeamChat(false);
            MQTTAgent.getInstance().setCurrentTeamId(0);
            MQTTAgent.getInstance().setCurrentUserChatTo(String.valueOf(mChatUserForSend.userName));
            MQTTAgent.getInstance().removeNotificationByChatTo((int) mChatUserForSend.userName);
            mTopicName = mChatUserForSend.userName;
            //好友头像更新
            CheckAvatarHelp checkAvatarHelp = new CheckAvatarHelp();
            // Checks the peer's avatar against mTopicName, the peer's userName.
            checkAvatarHelp.check(this,mTopicName);
        } else {//团聊
            // The team path first ends any private chat held by the store, then switches the agent
            // flags to team mode.
            MqImUserStore.getInstance().whenEndToChat();

            MQTTAgent.getInstance().setPrivateChat(false);
            MQTTAgent.getInstance().setIsTeamChat(true);
            MQTTAgent.getInstance().setCurrentUserChatTo("");
            mTopicName = intent.getIntExtra(MqParamsUtil.ROOM_ID, 0);
            // A missing ROOM_ID defaults to 0, which goes to the else branch and closes the screen
            // with the team-dismissed toast.
            if (mTopicName > 0) {
                int teamId = (int) mTopicName;
                MQTTAgent.getInstance().setCurrentTeamId(teamId);
                // Zeroes the team's unread count in the database and posts a recent-list refresh
                // so the list drops its badge.
                MQTTDbOperation.getInstance().updateTeamInfoOneFiled(teamId,"unReadMsgCount",0);
                refreshRecentList();

                mTeamInfo = MQTTDbOperation.getInstance().getTeamInfo(teamId);
                // No local team record: the agent is asked for it, and the reply comes back as a
                // TeamInfoHolder event.
                if (mTeamInfo == null) {
                    MQTTAgent.getInstance().getTeamInfo(teamId);
                } else if(mTeamInfo.getCreatorUId() == 0) {
                    MQTTDbOperation.getInstance().deleteTeamInfoById(teamId);
                    MQTTDbOperation.getInstance().deleteTeamChatById(teamId);
                    MQTTAgent.getInstance().getTeamInfo(teamId);
                } else {
                    // Team allows anonymous messages when canAnonymous equals 1.
                    setAnonymousFeatureEnable(mTeamInfo.getCanAnonymous() == 1);
                }
            } else {
                MQTTAgent.getInstance().setCurrentTeamId(0);
                finishWhenNoTeamInfo();
            }
        }
        // initBottomToolBar runs before initData, so the input panel already has its chat info
        // when the new adapter is attached.
        initBottomToolBar(MQTTChatType.getType(mMainType),isCreate);
        // Builds a new adapter on every call, so a conversation switched to through onNewIntent
        // starts with an empty list.
        initData();
        mPresenter.setChatMainType(mMainType, mTopicName);
        clearMsgCache();
        // false marks the initial load; the pull-to-refresh listener in initView calls the same
        // method with true.
        mPresenter.fetchHistoryMsgs(mTopicName, false);

        if (isPrivate) {
            // When session state is not initialised, the input bar stays hidden until
            // ChatLimitHelper's canChat callback shows it.
            if (AppSessionState.getInstance().isInitialized()) {
                showInputLayout();
            } else {
                hide(mRl_bottom);
                checkChatLimit();
            }
            // The unread badge counts private unread messages not sent by the current user, as
            // returned by getAllPrivateUnreadNotMeCount.
            setUnreadMessageNum();
        } else {
            showInputLayout();
        }

        // A second refresh is posted for every chat type; the team path already posted one after
        // clearing its unread count.
        refreshRecentList();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on ACTION_UP of the back key; a visible panel is hidden and the event
        // consumed, otherwise normal dispatch continues.
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mKPSwitchLayout != null
                    && mKPSwitchLayout.getVisibility() == View.VISIBLE) {
                PanelSwitchUtil.hidePanel(mKPSwitchLayout);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void clearMsgCache() {
        // Skips the call when the adapter is missing or already empty.
        if (chatAdapter != null && chatAdapter.getItemCount() > 0) {
            chatAdapter.clearAllMsgs();
        }
    }

    /**
     * Runs only on the new-intent path and resets the input panel in three cases. A
     * private-to-private switch to a different account_id, such as 5 to 7, resets. A private chat
     * reached when the previous type was non-zero also resets. A team chat reached when the
     * previous type was 0 resets too.
     */
    private void resetEmojiKeyboardWhenNeed(boolean isNewIntent, boolean isPrivate) {
        if (isNewIntent) {
            if (lastChatType == mMainType && isPrivate) {
                // Same private type and same account_id means the same peer, so the draft in the
                // input panel is kept.
                if (lastChatUser != null && mChatUser != null && lastChatUser.account_id != mChatUser.account_id && mRl_bottom != null) {
                    mRl_bottom.setReset();
                }
            } else if (lastChatType != 0 && isPrivate) {
                mRl_bottom.setReset();
            } else if(lastChatType == 0 && !isPrivate){
                mRl_bottom.setReset();
            }
        }

        // Recorded on every call, including the first, so the next onNewIntent compares against
        // this conversation.
        lastChatType = mMainType;
        lastChatUser = mChatUser;
    }

    /**
     * Goes through onBackPressed so the slide-out animation and keyboard hiding also apply on
     * error exits.
     */
    private void finishWithAnim() {
        onBackPressed();
    }

    private void finishWhenNoTeamInfo() {
        finishWithAnim();
        ToastUtil.show(getString(R.string.team_have_dismiss));
    }

    /**
     * The first call creates the helper and binds its callbacks to the current tip views; every
     * later call, from onResume or a ChatLimitChangeEvent, only re-queries through checkApi.
     */
    private void checkChatLimit() {
        if (!isPrivateChat()) {
            return;
        }
        if (mChatLimitHelper == null) {
            mChatLimitHelper = new ChatLimitHelper();
            mChatLimitHelper.viewChatCondition(mChatUser, mTopAttentionTips, mBottomChatLimit, new ChatLimitHelper.CallBack() {
                @Override
                public void canChat(boolean canChat) {
                    // The result is stored in session state, and the input bar is shown whatever
                    // the value of canChat.
                    AppSessionState.getInstance().setReserved(canChat);
                    showInputLayout();
                }

                @Override
                public void dangerUser(String tips) {
                    // Shows the bind-phone dialog with the server's tips; when it is dismissed,
                    // the emoji/actions panel is hidden as well.
                    DialogFragment bindPhoneFragment = CommonUtils.showBindPhoneDialog(tips, getFragmentManager());
                    if (bindPhoneFragment != null) {
                        ((BindPhoneDialogFragment)bindPhoneFragment).setDismissListener(new BindPhoneDialogFragment.DismissListener() {
                            @Override
                            public void onDismissListener() {
                                if (mKPSwitchLayout != null){
                                    PanelSwitchUtil.hidePanel(mKPSwitchLayout);
                                }
                            }

                        });
                    }
                }
            });
        } else {
            mChatLimitHelper.checkApi();
        }
    }

    private void refreshRecentList(){
        EventBus.getDefault().post(new RecentListRefreshEvent());
    }

    /**
     * The input bar and the chat-limit gift bar take turns at the bottom, so showing one hides the
     * other.
     */
    private void showInputLayout(){
        show(mRl_bottom);
        hide(mBottomChatLimit);
    }

    /**
     * Private chats show the remark name built from the sender info, team chats the team name, and
     * both fall back to an empty title while their data is missing.
     */
    private void initTopBar(){
        mTopBarTitle.setText((isPrivateChat())
                ? (mChatUserForSendInfo != null ? CommonUtils.getRemarkName(mChatUserForSendInfo.getName(), mChatUserForSendInfo.getUid(),0) : "")
                : (mTeamInfo != null ? mTeamInfo.getTeamName() : ""));
    }

    private void initData() {
        initTopBar();

        chatAdapter = new MqChatMsgAdapter(MqChattingActivity.this, mXRecyclerView);
        if(isPrivateChat()){
            // Private chats pass the peer's display name, and team chats pass the adventure view
            // instead.
            chatAdapter.setChatUserName(mChatUser.name);
        }else {
            chatAdapter.setAdventureView(adventureAcceptView);
        }
        // Gives the adapter the same topic id and main type the presenter receives in
        // initActivity.
        chatAdapter.setChatTypeInfo(mTopicName, mMainType);
        mXRecyclerView.setDrawingCacheEnabled(false);

        mXRecyclerView.setAdapter(chatAdapter);
        // Adds both scroll listeners on each initData call.
        setScrollListener();
        // Starts at the bottom with the go-bottom button and counter hidden.
        selectLastItem();
        // The deprecated android.text ClipboardManager is fetched here and later used by the copy
        // result in onActivityResult.
        clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private boolean isPrivateChat() {
        return mMainType == 1;
    }

    private void setUnreadMessageNum() {
        // Read on the calling thread, which is a background thread when called from the
        // MqChattingListRefreshEvent handler; only the view update is posted to the TextView.
        final long unreadMsgsCount = MQTTDbOperation.getInstance().getAllPrivateUnreadNotMeCount(mTopicName);
        unReadMessageNum.post(new Runnable() {

            @Override
            public void run() {
                setViewUnreadNum(unReadMessageNum, unreadMsgsCount);
            }
        });
    }

    private void setViewUnreadNum(TextView unReadMessageNum, long unreadMsgsCount) {
        // For example, 5 shows "(5)", 150 shows "(99+)", and 0 hides the badge.
        if (unreadMsgsCount > 0) {
            show(unReadMessageNum);
            unReadMessageNum.setText(unreadMsgsCount <= 99 ? ("(" + unreadMsgsCount + ")") : "(99+)");
        } else {
            hide(unReadMessageNum);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the presenter, mark the peer's stored messages read, end the
        // store's chat, clear the agent flags for this chat type, refresh the recent list, then
        // unregister from EventBus.
        mPresenter.onPresenterStop();
        if(getToChatUser() != null){
            MQTTDbOperation.getInstance().setPrivateChatUnread2read(getToChatUser().userName);
        }
        MqImUserStore.getInstance().whenEndToChat();

        if (isPrivateChat()) {
            MQTTAgent.getInstance().setPrivateChat(false);
            MQTTAgent.getInstance().setCurrentUserChatTo("");
        } else {
            MQTTAgent.getInstance().setIsTeamChat(false);
            MQTTAgent.getInstance().setCurrentTeamId(0);
        }

        refreshRecentList();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private MqImUserStore.User getToChatUser(){
        return MqImUserStore.getInstance().getToChatUser();
    }

    /**
     * Runs only once, so the gift and video icon visibility here follows the chat type of the
     * first intent, even if a later intent switches type.
     */
    private void initView() {
        mTopbar = findViewById(R.id.top_bar);
        unReadMessageNum = (TextView) findViewById(R.id.message_num);
        mTopBarTitle = (EmojiconTextView) findViewById(R.id.name);
        View btnBack = findViewById(R.id.commom_back_btn);
        mSendGiftBtn = findViewById(R.id.top_bar_gift);
        findViewById(R.id.gift).setOnClickListener(this);
        btnBack.setOnClickListener(this);
        mTopBarTitle.setOnClickListener(this);
        findViewById(R.id.container_more).setOnClickListener(this);

        adventureAcceptView = findViewById(R.id.adventure);



        mBottomChatLimit = (ViewChatLimitSendGift) findViewById(R.id.layout_bottom_chat_limit);
        mTopAttentionTips = (ViewAttentionTopTip) findViewById(R.id.layout_top_attention_tips);

        mXRecyclerView = (XRecyclerView) findViewById(R.id.list);
        // Linear layout with both numeric options set to 1; background and the refresh header come
        // from XRecyclerView.
        RecyclerViewConfigurator.setupRecyclerView(this, mXRecyclerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
        mXRecyclerView.setBackgroundResource(R.color.f2f2f2);
        // 关闭加载更多功能
        mXRecyclerView.setLoadingMoreEnabled(false);
        // Pulling down loads earlier history with the flag set to true; load-more at the bottom is
        // disabled, so onLoadMore stays empty.
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                mPresenter.fetchHistoryMsgs(mTopicName, true);
            }

            @Override
            public void onLoadMore() {
            }
        });

        View giftImg = findViewById(R.id.giftImg);

        View videoImg = findViewById(R.id.videoImg);

        if (isPrivateChat()) {
            giftImg.setVisibility(View.VISIBLE);
            giftImg.setOnClickListener(this);
            // The video icon is hidden even in private chats, though it keeps a click listener
            // that the videoImg case in onClick handles.
            videoImg.setVisibility(View.GONE);
            videoImg.setOnClickListener(this);
        } else {
            giftImg.setVisibility(View.GONE);
            videoImg.setVisibility(View.GONE);
        }
        mViewMsgCount = (TextView) findViewById(R.id.tv_newmsg_count);
        mViewGoBottom = findViewById(R.id.iv_go_bottom);
        mViewGoBottom.setOnClickListener(this);

        mKPSwitchLayout = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);

        //chatting panel
        mRl_bottom = (InputPanel) findViewById(R.id.rl_bottom);
        mEmojiPanel = (OnlyEmojiBoard) findViewById(R.id.emoji_panel);
        mActionsPanel = (ActionsPanel) findViewById(R.id.actions_panel);
    }

    /**
     * The first call wires the emoji and actions panels into the KPSwitch container; later calls
     * from onNewIntent only re-initialise the actions panel, because the panels are already
     * attached.
     */
    private void initBottomToolBar( MQTTChatType chatType, boolean isNewIntent) {
        if(mChatUser != null){
            // Without a resolved NYXUser, the panel gets empty name and photo strings but still
            // the topic id and type.
            mRl_bottom.setChatUserInfo(mTopicName, mChatUser.name, mChatUser.photo_path, chatType, this);
        }else {
            mRl_bottom.setChatUserInfo(mTopicName, "", "", chatType, this);
        }

        if(!isNewIntent) {
            mRl_bottom.setEmojiAndActionsPanel(mEmojiPanel, mActionsPanel, mKPSwitchLayout);
        } else {
            mRl_bottom.initActionsPanel();
        }

        mRl_bottom.setListView(mXRecyclerView);

        boolean canAnonymous = false;
        if (!isPrivateChat()) {
            // Team chats get an anonymous switch whose changes go to updateAnonymousUI; private
            // chats pass a null callback.
            mRl_bottom.initSwitchAnonymousBtn(new InputPanel.AnonymousSwitchCallBack() {
                @Override
                public void changeAnonymous(boolean anonymous) {
                    updateAnonymousUI(anonymous);
                }
            });
            //私密开关状态
            boolean isTeamSetPrivate = mTeamInfo != null && mTeamInfo.getCanAnonymous() == 1;
                // The initial anonymous state is on only when the team allows it (canAnonymous 1)
                // and the current user has VIP enabled.
                canAnonymous = isTeamSetPrivate && AppSessionState.getInstance().isVipEnabled();
        } else {
            mRl_bottom.initSwitchAnonymousBtn(null);
        }

        updateAnonymousUI(canAnonymous);
    }

    @Override
    public void updateAnonymousUI(boolean showEnable) {
    }

    public void setModeVoice(View v) {
    }

    @Override
    public void setAnonymousFeatureEnable(boolean enable) {
         mRl_bottom.setAnonymousFeatureEnable(enable);
    }

    @Override
    public void delInprogressMsg(long msgTempId, String errInfo){
        // The temporary message id is cast to int to match the adapter's key.
        chatAdapter.delInprogressMsg((int) msgTempId, errInfo);
    }

    private boolean isListViewReachBottomEdge() {
        // The go-bottom button is shown whenever a scroll stops away from the last item, so "not
        // shown" means the list is at the bottom.
        return !mViewGoBottom.isShown();
    }

    private void setRefreshFinish(){
        // Ends the XRecyclerView pull-refresh animation; it is called only through refreshFinish's
        // 500 ms delay.
        mXRecyclerView.refreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commom_back_btn:
                onBackPressed();
                break;
            case R.id.container_more:
                moreOption();
                break;
            case R.id.gift:
            case R.id.giftImg:
                // Both gift views open the gift screen for mChatUser; btn_send_gift does the same
                // but only in private chats.
                mobclickAgent("chatP_gift_click");
                Navigator.openGiftAccost(this, mChatUser.account_id,
                        mChatUser.long_no, mChatUser.photo_path,
                        mChatUser.name,
                        mChatUser.vip_flag, mChatUser.vip_type, false);
                break;
            case R.id.btn_send_gift:
                if (isPrivateChat()) {
                    Navigator.openGiftAccost(this, mChatUser.account_id,
                            mChatUser.long_no, mChatUser.photo_path,
                            mChatUser.name,
                            mChatUser.vip_flag, mChatUser.vip_type, false);
                }
                break;
            case R.id.videoImg:
                if (isPrivateChat()) {
                    // A new VideoCallAction is built when none exists or when its topic differs
                    // from the current one, as happens after onNewIntent moves to another peer.
                    if (mVideoCallAction == null) {
                        mVideoCallAction = new VideoCallAction(
                                R.drawable.chat_video_call_selector,
                                R.string.videocall, MQTTChatType.PrivateMsg, mTopicName)
                                .setChatUserName(mChatUser.name, mChatUser.photo_path)
                                .setContext(this);
                    } else if (mVideoCallAction.mTopicName != mTopicName) {
                        mVideoCallAction = new VideoCallAction(
                                R.drawable.chat_video_call_selector,
                                R.string.videocall, MQTTChatType.PrivateMsg, mTopicName)
                                .setChatUserName(mChatUser.name, mChatUser.photo_path)
                                .setContext(this);
                    }
                    mVideoCallAction.onClick();
                }
                break;
            case R.id.name:
                if (DoveboxApp.getInstance().getCurrentUser() != null) {
                    CommonUtils.trackEventWithParam("" + DoveboxApp.getInstance().getCurrentUser().gender, "chatP_userName_click");
                }
                // The title opens the peer's profile only in a private chat with a positive peer
                // id; the click is tracked with the current user's gender in both cases.
                if (isPrivateChat() && mTopicName > 0) {
                    Navigator.openUserSpace(this, mTopicName);
                }
                break;
            case R.id.iv_go_bottom:
                selectLastItem();
                break;
            default:
                break;
        }
    }

    /**
     * 点击更多选择
     */
    private void moreOption() {
        // Ignored while the activity is finishing, so no dialog or screen opens on a closing
        // activity.
        if (isFinishing()) return;
        if (isPrivateChat()) {
            moreOptionForPrivate();
        } else {
            moreOptionForTeam();
        }
    }
    /**
     * 群设置
     */
    private void moreOptionForTeam() {
        if (isFinishing()) return;
        // Team management needs the loaded TeamInfo for its id, so taps before the team info
        // arrives do nothing.
        if (mTeamInfo == null) return;
        mobclickAgent("groupchatP_info_click");
        SchemeRouter.openTeamManage(this, mTeamInfo.getTeamId(),REQUEST_CODE_MANAGE_TEAM_INFO);
    }

    /**
     * Set each time the private menu opens, from whether the peer's account_id is in the app's
     * user cache; it picks between cancelFromBlack and addToBlack later.
     */
    private boolean isAddToBlackList = false;
    /**
     * 私聊更多选择
     */
    private void moreOptionForPrivate() {

        mobclickAgent("chatP_menu_click");
        // Report requires a positive account_id; blacklist and clear-history go through their own
        // confirmations; every option dismisses the menu first.
        moreOptionDialog = DialogHelper.showChatMoreOptions(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_report:
                        hideDialog();
                        if (mChatUser != null && mChatUser.account_id > 0) {
                            reportUser(mChatUser.account_id);
                        }
                        break;

                    case R.id.tv_add_blacklist:
                        hideDialog();
                        addBlackList();
                        break;

                    case R.id.tv_clear_history:
                        hideDialog();
                        emptyHistory();
                        break;
                    case R.id.tv_cancel:
                        hideDialog();
                        break;
                }

            }
        });
        TextView view = (TextView) moreOptionDialog.findViewById(R.id.tv_add_blacklist);
        // The app-wide user cache, keyed by account id, serves as the local blacklist; the menu
        // item label follows membership.
        HashMap<Long, NYXUser> blacklist = DoveboxApp.getInstance().getUserCache();
        if (view != null) {
            if (blacklist.containsKey(mChatUser.account_id)) {
                isAddToBlackList = true;
                view.setText("取消黑名单");
            } else {
                isAddToBlackList = false;
                view.setText("加入黑名单");
            }
        }
        moreOptionDialog.show();
    }

    private void hideDialog() {
        if (moreOptionDialog != null && moreOptionDialog.isShowing()) {
            moreOptionDialog.dismiss();
        }
    }

    /**
     * 清空聊天记录
     */
    private void emptyHistory() {
        // Confirmation runs as a separate activity; its RESULT_OK reply with
        // REQUEST_CODE_EMPTY_HISTORY does the clearing.
        Intent intent = new Intent(this, AlertDialog.class);
        intent.putExtra("titleIsCancel", true);
        intent.putExtra("msg", "是否清空所有聊天记录");
        intent.putExtra("cancel", true);
        startActivityForResult(intent, REQUEST_CODE_EMPTY_HISTORY);
    }

    /**
     * 加入/取消 黑名单
     */
    private void addBlackList() {
        showAddBlackListDialog();
    }

    private Dialog dialogBlack;
    private void showAddBlackListDialog() {
        if (getWindow() == null) return;

        // Reuses the more-operation layout as a confirm dialog: the report row and its divider are
        // hidden, and the blacklist row becomes the confirm button.
        View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_more_operation, null, false);
        dialogBlack = DialogHelper.showUserMoreMenu(this, view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_add_blacklist:
                        if(dialogBlack != null && dialogBlack.isShowing()){
                            dialogBlack.dismiss();
                        }
                        // The action follows isAddToBlackList as set when the menu was opened, not
                        // a fresh cache lookup.
                        if (isAddToBlackList) {
                            cancelFromBlack();
                        } else {
                            addToBlack();
                        }
                        break;

                    case R.id.tv_cancel:
                        if(dialogBlack != null && dialogBlack.isShowing()){
                            dialogBlack.dismiss();
                            return;
                        }
                        break;
                }

            }
        });
        hide(view.findViewById(R.id.tv_report));
        hide(view.findViewById(R.id.iv_report_divider));
        TextView confirm = (TextView) view.findViewById(R.id.tv_add_blacklist);
        confirm.setText("确定");

        TextView title = (TextView)view.findViewById(com.l99.R.id.title);
        if (title != null) {
            // The title text depends on the current blacklist state: cancel-blacklist text, or a
            // warning of what blacklisting does.
            title.setText(isAddToBlackList?"取消拉黑":"确定拉黑后，你们将自动解除关注关系，他不能再关注你或给你发评论，点赞，以及聊天消息。");
        }
        // The dialog was just built above, so this toggle normally shows it.
        if(dialogBlack.isShowing()){
            dialogBlack.dismiss();
        }else{
            dialogBlack.show();
        }
    }

    protected void addToBlack() {
        // A response without a body returns silently; any other body, success or not, ends in a
        // toast through whenAddBlackOk.
        ApiClient.getInstance().addBlack("" + mChatUser.account_id).enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, final Response<NYXResponse> response) {
                super.onResponse(call, response);
                if (response.body() == null) {

                    return;
                }
                whenAddBlackOk(response.body());
            }
        });
    }

    protected void cancelFromBlack() {
        // Mirrors addToBlack: a missing body is ignored, and otherwise whenCancelBlackOk decides
        // the toast.
        ApiClient.getInstance().cancelBlack("" + mChatUser.account_id).enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, final Response<NYXResponse> response) {
                super.onResponse(call, response);
                if (response.body() == null) {
                    return;
                }
                whenCancelBlackOk(response.body());
            }
        });

    }

    private void whenCancelBlackOk(NYXResponse response) {
        String msg;
        // On success the flag is cleared and the peer removed from the user cache; otherwise the
        // server's message is shown.
        if (response.getCode() == ResponseCode.NYX_CODE_SUCCESS) {
            if (isAddToBlackList) {
                isAddToBlackList = false;
            }
            HashMap<Long, NYXUser> blackList = DoveboxApp.getInstance().getUserCache();
            if (blackList.containsKey(mChatUser.account_id)) {
                blackList.remove(mChatUser.account_id);
            }
            msg = getString(R.string.cancel_black_success);
        } else {
            msg = response.getMsg();
        }
        ToastUtil.show(msg);
    }

    private void whenAddBlackOk(NYXResponse response) {
        String msg;
        if (response.getCode() == ResponseCode.NYX_CODE_SUCCESS) {
            // The peer is cached under mTopicName, which in a private chat equals the peer's
            // userName; the conversation is then wiped from the adapter and from the stored
            // private messages.
            DoveboxApp.getInstance().getUserCache().put(mTopicName, mChatUser);
            clearMsgCache();
            MQTTDbOperation.getInstance().deleteSingleUserChatMsg(mChatUserForSend.userName);
            msg = getString(R.string.add_black_success);
        } else {
            msg = response.getMsg();
        }
        ToastUtil.show(msg);
    }

    private void reportUser(long mAccountId) {
        Bundle bundle = new Bundle();
        bundle.putLong("account_id", mAccountId);
        // Opens the report screen with the account id and a right-to-left slide animation.
        ActivityNav.startActivity(this, PublishReportUser.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    private void mobclickAgent(String eventId){
        CommonUtils.trackEvent(eventId);
    }


    private void scrollToBottom(){
        if(mHandler != null){
            // Scrolling is deferred 100 ms on the main handler; each call posts its own task, so
            // bursts of messages queue several scrolls.
            mHandler.postDelayed(scrollToBottomTask, 100);
        }
    }

    Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            if(mXRecyclerView != null && mXRecyclerView.getAdapter().getItemCount() > 0) {
                mXRecyclerView.scrollToPosition(mXRecyclerView.getAdapter().getItemCount());
                // Landing at the end turns auto-scroll back on for later updateNewMsgs batches.
                shouldAutoScollToBottom = true;
            }

        }
    };

    @Override
    public void selectLastItem(){
        // INVISIBLE keeps the button's space, and it also makes isListViewReachBottomEdge report
        // the bottom again.
        invisible(mViewMsgCount);
        invisible(mViewGoBottom);
        scrollToBottom();
    }

    @Override
    public MqChatMsgAdapter getChatListAdapter() {
        return chatAdapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the input panel first, then the handlers below act on the
        // request codes this activity owns.
        mRl_bottom.onActivityResult(requestCode,resultCode,data);
        if (requestCode == REQUEST_CODE_CONTEXT_MENU && data != null) {
            // position is a list position that counts the header, so the adapter index is one
            // less: position 4 reads adapter item 3. A missing extra gives -1.
            int position = data.getIntExtra("position", -1);
            ChatMsgExt chatMessage = null;
            switch (resultCode) {
                case RESULT_CODE_COPY: // 复制消息
                    chatMessage = chatAdapter.getDataItem(position - 1);
                    if (chatMessage != null) {
                        clipboard.setText(chatMessage.getBody());
                    }
                    break;
                case RESULT_CODE_DELETE: // 删除消息
                    chatMessage = chatAdapter.getDataItem(position - 1);
                    if (chatMessage != null)
                        deleteSingleMsgAndRefresh(position);
                    break;
                case REQUEST_CODE_REPORT:
                    chatMessage = chatAdapter.getDataItem(position - 1);
                    if (chatMessage != null)
                        reportUser(chatMessage.senderId);
                    break;
                default:
                    break;
            }
        }
        // Only the empty-history confirmation uses RESULT_OK here; clearing needs a peer with a
        // positive account_id.
        if (resultCode == RESULT_OK) { // 清空消息
            if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {
                if (mChatUser != null && mChatUser.account_id > 0) {
                    clearMsgCache();
                    MQTTDbOperation.getInstance().deleteSingleUserChatMsg(mChatUserForSend.userName);
                }
            }

        }

    }

    /**
     * 删除消息
     */
    public void deleteSingleMsgAndRefresh(int position) {
        // position is a list position, so adapter index + 1. For example, position = 3 removes
        // adapter item 2. A message with a non-empty id is also deleted from the private or team
        // table, depending on the chat type.
        if (chatAdapter.getItemCount() >= position) {
            ChatMsgExt msg = chatAdapter.deleteSingleMsg(position - 1);//adapter和list加了头部
            String id = msg.getMsgId();
            if(id!=null&&id.length()>0){
                // Non-empty ids must be numeric; Long.parseLong throws NumberFormatException
                // otherwise, and nothing here catches it.
                long msgId = Long.parseLong(id);
                if (isPrivateChat()) {
                    MQTTDbOperation.getInstance().deleteSingleChatMsg(msgId);
                } else {
                    MQTTDbOperation.getInstance().deleteSingleTeamChatMsg(msgId);
                }
            }
        }
    }
    /**
     * Non-null only while the user is scrolled away from the bottom; plusUnreadCount does nothing
     * when it is null.
     */
    private NewMsgCallBack mMsgCallBack;

    interface NewMsgCallBack {
        void incomingNewMsg();
    }

    /**
     * The callback is created once per away period; the count can be incremented off the UI
     * thread, while the label update is posted to the UI thread.
     */
    private void startUnreadNewMsgListen(){
        show(mViewGoBottom);
        if(mMsgCallBack == null){
            mMsgCallBack = new  NewMsgCallBack(){
                @Override
                public void incomingNewMsg() {
                    mUnreadNewMsgCount++;
                    MqChattingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show(mViewMsgCount);
                            mViewMsgCount.setText(String.valueOf(mUnreadNewMsgCount));
                        }
                    });

                }
            };
        }
    }

    /**
     * Hiding and clearing the label run on the UI thread; the counter reset and dropping the
     * callback happen at once, so new messages stop being counted.
     */
    private void stopUnreadNewMsgListen(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invisible(mViewGoBottom);
                invisible(mViewMsgCount);
                mViewMsgCount.setText("");
            }
        });
        mUnreadNewMsgCount = 0;
        mMsgCallBack = null;
    }

    /**
     * Also used as the finish path by finishWithAnim; the reverse slide animation and keyboard
     * hiding follow the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        com.l99.bedutils.text.CommonUtils.hideKeyboard();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    /**
     * Delivered on a background thread, so the database count inside setUnreadMessageNum stays off
     * the main thread; newest messages are fetched only in private chats.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MqChattingListRefreshEvent event){
        setUnreadMessageNum();
        if (isPrivateChat()) {
            mPresenter.fetchNewestMsgs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks chat limits when the user returns from another screen, but not on the first
        // resume after onCreate.
        if(!isCreateAct){
            checkChatLimit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.l99.bedutils.text.CommonUtils.hideKeyboard();
        isCreateAct = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AtNameEvent event){
        mRl_bottom.addAtName(event.getName());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ChatLimitChangeEvent event) {
        checkChatLimit();
    }


    /**
     * Turns pull-to-refresh off; startDiablePullDownDelay schedules it 5 s ahead, and
     * cancelDiablePullDownTask removes it before it runs.
     */
    private Runnable disablePullDownTask = new Runnable() {

        @Override
        public void run() {
            mXRecyclerView.setPullRefreshEnabled(false);
        }
    };

    @Override
    public void cancelDiablePullDownTask() {
        // The refresh indicator is ended after 500 ms in either case, before any pending disable
        // is removed.
        refreshFinish();
        mHandler.removeCallbacks(disablePullDownTask);
    }

    @Override
    public void plusUnreadCount() {
        if (mMsgCallBack != null) {
            mMsgCallBack.incomingNewMsg();
        }
    }

    @Override
    public void addOrUpdateSingleMsg(ChatMsgExt msg) {
        // Scrolls to the bottom after every single add or update, whatever the current scroll
        // position.
        chatAdapter.addOrUpdateSingleMsg(msg);
        scrollToBottom();
    }

    @Override
    public TeamInfo getTeamInfo() {
        return mTeamInfo;
    }

    @Override
    public void setTeamInfo(TeamInfo teamInfo) {
        // A null team is ignored; otherwise the title and the anonymous switch follow the new
        // info.
        if(teamInfo != null) {
            mTeamInfo = teamInfo;
            mTopBarTitle.setText(teamInfo.getTeamName());
            setAnonymousFeatureEnable(mTeamInfo.getCanAnonymous() == 1);
        }
    }

    @Override
    public void startDiablePullDownDelay(){
        refreshFinish();
        mHandler.postDelayed(disablePullDownTask,5000);
    }

    private void refreshFinish(){
        // Ends the pull-refresh animation 500 ms later on the main handler rather than at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshFinish();
            }
        }, 500);
    }

    @Override
    public void updateNewMsgs(final List<ChatMsgExt> list, boolean isBottom) {
        // Null or empty batches are dropped before anything is posted.
        if (list == null)
            return;
        if (list.size() == 0)
            return;
        final int size = list.size();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The batch is assumed to belong to one topic, judged by its first message; a
                // batch for another topic is not added, but the refresh indicator is still ended.
                String tanetId = list.get(0).topicName;
                if (tanetId.equals(String.valueOf(mTopicName))) {
                    chatAdapter.addLastMsgs(list);

                    if (shouldAutoScollToBottom) {
                        scrollToBottom();
                    }

                    // If the last message came from the peer and its photo path differs from the
                    // stored one, the store's recent-user entry is updated. Any exception here is
                    // caught, so refreshFinish still runs.
                    try {
                        ChatMsgExt last = list.get(size - 1);
                        SenderInfo info = last.senderInfo;
                        if (info.getUid() == mTopicName) {
                            if (!mChatUserForSendInfo.getPhotopath().equals(info.getPhotopath())) {
                                MqImUserStore.getInstance().insertOrUpdateRecentUser(info.getUid(), info.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                refreshFinish();
            }
        });
    }

    @Override
    public void updateNewMsgs(List<ChatMsgExt> list) {
        // Passes whether the list is currently at the bottom, as judged by the go-bottom button.
        updateNewMsgs(list, isListViewReachBottomEdge());
    }

    @Override
    public void updateHistoryMsgs(int size, ArrayList<ChatMsgExt> list) {
        if (list == null)
            return;
        final int listSize = list.size();
        // Earlier messages are put in front, then the list moves to the message that was first
        // before the load. Loading 20 messages moves to list position 21, since one position goes
        // to the header.
        chatAdapter.addEarlyMsgs(list, new Runnable() {
            @Override
            public void run() {
                moveToPosition(listSize + 1);
            }
        });
    }

    //移动到指定位置
    private int mIndex;// 要移动到的位置

    /**
     * There are three cases. Suppose the first visible position is 3 and the last is 10. Index 2
     * lies above the screen and is scrolled to directly. Index 6 is on screen, so the list scrolls
     * by the top of child 3 to pin it at the top. Index 15 lies below, so scrollToPosition brings
     * it into view and move lets onScrolled finish the alignment.
     */
    private void moveToPosition( int index) {
        this.mIndex = index;
        // 第一个可见的位置
        int firstItem = ((LinearLayoutManager) mXRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // 最后一个可见的位置
        int lastItem = ((LinearLayoutManager) mXRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (mIndex <= firstItem) {
            mXRecyclerView.scrollToPosition(mIndex);
        } else if (mIndex <= lastItem) {
            // 移到屏幕中
            View childAt = mXRecyclerView.getChildAt(mIndex - firstItem);
            int top = childAt.getTop();
            mXRecyclerView.scrollBy(0, top);
        } else {
            mXRecyclerView.scrollToPosition(mIndex);
            move = true;
        }
    }

    /**
     * Set only when moveToPosition's target lay below the screen; the next onScrolled call
     * consumes it.
     */
    private boolean move = false;
    /**
     * While true, updateNewMsgs batches and scrollToBottomTask keep the list at the bottom; a
     * scroll stopping away from the end sets it false.
     */
    private boolean shouldAutoScollToBottom = true;

    private void setScrollListener() {
        mXRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Decides only when scrolling stops. At the last item, auto-scroll resumes and
                // counting stops, but only when it had been off. Anywhere else, auto-scroll is
                // turned off and the go-bottom counter starts.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (RecyclerViewConfigurator.isLastItemVisible(mXRecyclerView)) {// 到达底部
                        if (!shouldAutoScollToBottom) {
                            shouldAutoScollToBottom = true;
                            invisible(mViewGoBottom);
                            stopUnreadNewMsgListen();
                        }
                    } else {
                        shouldAutoScollToBottom = false;
                        show(mViewGoBottom);
                        startUnreadNewMsgListen();
                    }
                }
            }
        });

        mXRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Second step of moveToPosition: after the target scrolled into view, it is pinned
                // to the top when it lies among the laid-out children.
                if (move) {
                    move = false;
                    // 获取要置顶的项在当前屏幕的位置，mIndex是记录的要置顶项在RecyclerView中的位置
                    int n = mIndex - ((LinearLayoutManager)mXRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (0 <= n && n < mXRecyclerView.getChildCount()) {
                        // 获取要置顶的项顶部离RecyclerView顶部的距离
                        int top = mXRecyclerView.getChildAt(n).getTop();
                        // 最后的移动
                        mXRecyclerView.scrollBy(0, top);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TeamInfoHolder holder) {
        // Before the team info has loaded, an event is matched against mTopicName, and private
        // chats ignore it; afterwards it is matched against the loaded team id.
        TeamInfo teamInfo = holder.getTeam();
        // 群信息尚未加载时按当前群ID匹配
        if (mTeamInfo == null) {
            if (isPrivateChat() || teamInfo.getTeamId() != mTopicName) {
                return;
            }
        } else if(teamInfo.getTeamId() != mTeamInfo.getTeamId()){
            return;
        }

        // Team id 0 means the team is gone, and isMember 0 means the user was removed; both close
        // the screen, and otherwise the info is applied.
        if (teamInfo.getTeamId() == 0) {
            finishWhenNoTeamInfo();
        } else if(teamInfo.getIsMember() == 0){
            finish();
            ToastUtil.show("你不是该群成员");
        } else {
            setTeamInfo(teamInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final NamedTimestamp bindphone) {
        // Shows the bind-phone dialog with the event's label.
        CommonUtils.showBindPhoneDialog(bindphone.getLabel(), mFragmentManager);
        // A positive message id names a blocked message; after 200 ms it is deleted from both the
        // private and the team tables and dropped from the adapter's in-progress list.
        if(bindphone.getMsgId() > 0){
            mXRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MQTTDbOperation.getInstance().deleteSingleChatMsg(bindphone.getMsgId());
                    MQTTDbOperation.getInstance().deleteSingleTeamChatMsg(bindphone.getMsgId());
                    chatAdapter.delInprogressMsg((int)bindphone.getMsgId(), null);
                }
            },200);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PresentHolder present) {
        // Shows the gift points guide for the present carried by the event.
        DialogHelper.showGiftPointGuide(this, null, false, present.present);
    }


    private void show(View view) {
        // show, hide and invisible all ignore null views; hide uses GONE and frees the space,
        // while invisible keeps the layout space.
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    private void hide(View view) {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    private void invisible(View view) {
        if (view != null)
            view.setVisibility(View.INVISIBLE);
    }

    /**
     * Assigned in initData; used only for the copy result in onActivityResult.
     */
    private android.text.ClipboardManager clipboard;
}
