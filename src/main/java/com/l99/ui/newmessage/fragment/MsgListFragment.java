/*
 * Shows the user's recent conversations as an expandable list with a "已回应" group and, when any
 * exist, a "未搭理" group, and lets the user open, delete or batch-delete them. A load reads private
 * and team recent entries from the local MQTT database on a single background thread and sorts
 * them into the shared groups list. On the main thread it then hands a copy to the adapter and
 * switches between the list and the empty view. Loads are started by pull-to-refresh, by arriving
 * MQTT messages (debounced) and by Placeholder events on EventBus, and the deferred path through
 * refresh(false) allows one scheduled load at a time. An edit bar drives the adapter's select
 * modes for batch deletion, and an options dialog offers further actions.
 */
package com.l99.ui.newmessage.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.CallGiftList;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.dialog_frag.ChatLimitListDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.MsgPageOptionDialogFragment;
import com.l99.dialog_frag.VideoCallSettingDialogFragment;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.im_mqtt.MqImUserStore;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.notify.feed.ClearFlags;
import com.l99.dovebox.common.contant.Placeholder;
import com.l99.notify.feed.ShowFilter;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.newmessage.adapter.RecentMessageAdapter;
import com.l99.ui.newmessage.adapter.RecentMessageAdapter.ChatGroup;
import com.l99.ui.personal.frag.CSBlackListAct;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.RecentUserExt;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class MsgListFragment extends Fragment implements AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, MQTTMessageListener {
    /**
     * Stays null when no activity is attached at onCreateView; it is passed to the adapter and
     * used for navigation.
     */
    Activity activity;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Both flags are written during a load (in buildGroups or in the empty branch) and by single
     * deletion, and updateEmptyState reads them; the empty view shows only when both are false.
     */
    private boolean hasRecentMsgs;
    private boolean hasUngroupedMsgs;
    private View editBar;
    private ExpandableListView listView;
    public View emptyView;
    private FragmentManager fragmentManager;
    /**
     * Last value passed to setUserVisibleHint; the chat limit dialog is shown automatically only
     * while it is true.
     */
    private boolean visibleToUser;
    public RecentMessageAdapter adapter;
    /**
     * True while a deferred load is scheduled but has not started; refresh drops further requests
     * until the scheduled task clears it.
     */
    private boolean pendingLoad;
    /**
     * Written by buildGroups on the load thread and read by onDataLoaded on the main thread; both
     * methods are synchronized on the fragment, so the copy is never taken while groups are being
     * rebuilt.
     */
    private final List<ChatGroup> groups = new ArrayList<ChatGroup>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            fragmentManager = getFragmentManager();
            activity = getActivity();
        }

        View view = inflater.inflate(R.layout.frag_msglist, container, false);
        // Marks the session as loaded; showChatLimitDialog checks this before it shows its dialog
        // automatically.
        AppSessionState.getInstance().setHasLoaded(true);
        /* 下拉刷新 */

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullRefresh);
        //刷新的小icon的颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        /* 编辑条 */
        editBar = view.findViewById(R.id.chat_delete);

        bindEditBarListeners();
        /* 列表 */

        listView = (ExpandableListView) view.findViewById(R.id.list);
        listView.requestFocus();
        emptyView = view.findViewById(R.id.empty_view);
        // activity may still be null here if getActivity returned null above.
        adapter = new RecentMessageAdapter(activity);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        listView.setOnItemLongClickListener(this);
        listView.setOnChildClickListener(this);
        // Pull-to-refresh is enabled only while the first row is the top visible item, so a
        // downward swipe further down the list scrolls instead of refreshing; returning false
        // leaves the event to the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listView.getFirstVisiblePosition() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }

                return false;
            }
        });

        // Loads at once rather than through the delayed path, so the list fills as soon as the
        // view exists.
        refresh(true);

        // Groups arrive asynchronously from the load, so expanding at once could find no groups;
        // the 2000 ms delay gives the first load time to deliver them.
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                expandAllGroups();
            }
        }, 2000L);
        return view;
    }

    /**
     * Skips while the edit bar is shown, so a reload cannot replace rows being selected, and while
     * a deferred load is pending; in both cases the pull spinner is stopped. With immediately
     * true, loadRecentUsers is subscribed now. Otherwise one task is scheduled through
     * TaskExecutor with a delay of 2, and pendingLoad blocks further requests until it runs. For
     * example, three calls to refresh(false) in a row yield one scheduled load.
     */
    public synchronized void refresh(boolean immediately) {
        if (editBar.isShown() || pendingLoad) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (immediately) {
            loadRecentUsers();
        } else {
            // pendingLoad is checked again under a class-wide lock before it is set, so two
            // callers cannot both schedule a task.
            synchronized (MsgListFragment.class) {
                if (pendingLoad) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                pendingLoad = true;
                TaskExecutor.getInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before loading, so a refresh that arrives during this load can
                        // schedule the next one.
                        pendingLoad = false;
                        loadRecentUsers();
                    }
                }, 2);
            }
        }
    }

    /**
     * Never emits onNext; the result is left in the groups field and the two flags, and onComplete
     * calls onDataLoaded on the main thread to apply it. Schedulers.single runs loads one after
     * another on one shared thread, so two loads never build groups at the same time.
     */
    private void loadRecentUsers() {
        Observable.create(new ObservableOnSubscribe<List<RecentMessageAdapter.ChatGroup>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RecentMessageAdapter.ChatGroup>> emitter) throws Exception {

                List<RecentUserExt> RecentUsers = new ArrayList<>();
                MQTTDbOperation dbOperation = MQTTDbOperation.getInstance();

                //获取聊天记录
                List<RecentUserExt> privateList = dbOperation.getRecentPrivateMsgList();
                List<RecentUserExt> teamList = dbOperation.getRecentTeamExt();
                if (privateList != null) {
                    RecentUsers.addAll(privateList);
                }
                if (teamList != null) {
                    RecentUsers.addAll(teamList);
                }

                // With rows present they are sorted into groups; otherwise both flags are reset
                // and the history tables are checked for messages before now.
                if (RecentUsers.size() > 0) {
                    // 有些消息通知需要过滤掉,按回应、未搭理来区分，type=0
                    buildGroups(RecentUsers);
                } else {
                    hasRecentMsgs = hasUngroupedMsgs = false;
                    long timestamp = System.currentTimeMillis();
                    boolean hasPrivateMsg = dbOperation.hasHistoryPrivateMsg(timestamp);
                    // With no history at all, the empty view is shown at once and the recent list
                    // is requested from the server through MQTTAgent.
                    if (!hasPrivateMsg && !dbOperation.hasHistoryTeamMsg(timestamp)) {
                        MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                updateEmptyState();
                            }
                        });
                        //本地无历史消息，检查服务器会话
                        MQTTAgent.getInstance().fetchRecentUsers();
                    } else {
                        if (hasPrivateMsg) {
                            final List<ChatMsg> privateMsgList = dbOperation.getLastMsgListForRecent();
                            if (privateMsgList != null && privateMsgList.size() > 0) {
                                // 根据对方发来的最后一条消息补建最近联系人
                                for (ChatMsg msg : privateMsgList) {
                                    // Uses only messages whose sender id equals the numeric topic
                                    // name; a topic name that is not a number makes parseLong
                                    // throw, and the exception reaches onError.
                                    if (msg.getSenderId() == Long.parseLong(msg.getTopicName())) {
                                        MqImUserStore.getInstance().insertOrUpdateRecentUser(Long.parseLong(msg.getTopicName()), msg.getSenderInfo());
                                    }
                                }
                            }
                        }
                    }
                }
                // Completion, not an emitted value, tells the main thread to apply what was built.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<RecentMessageAdapter.ChatGroup>>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(List<RecentMessageAdapter.ChatGroup> value) {

                    }

                    // An exception from the database work or from a number parse lands here; the
                    // list falls back to the current flag state and MqImUserStore.whenLogin is
                    // called.
                    @Override
                    public void onError(Throwable e) {
                        updateEmptyState();
                        MqImUserStore.getInstance().whenLogin();
                        if (disposable != null) {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        onDataLoaded();
                        if (disposable != null) {
                            disposable.dispose();
                        }
                    }
                });
    }


    /**
     * If the adapter throws for these positions, the exception is logged, the adapter is told to
     * redraw and the click is not consumed. A RecentUserExt child opens its chat and consumes the
     * click.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Object child = null;
        try {
            child = adapter.getChild(groupPosition, childPosition);
        } catch (Exception e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }
        if (child != null && child instanceof RecentUserExt) {
            RecentUserExt recentUser = (RecentUserExt) child;
            CommonUtils.trackEvent("messageP_userItem_click");
            openChat(recentUser);
            return true;
        }

        return false;
    }

    /**
     * Uses the adapter's current group count, so it expands nothing when called before the first
     * load has delivered groups.
     */
    public void expandAllGroups() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Mutates the list it is given: warning entries are dropped, entries with hasAsk 0 and
     * recentType 0 are moved to the ungrouped list, and what remains becomes the first group. That
     * group is always added, even when empty, and the second only when it has entries, so groups
     * holds one or two groups.
     */
    private synchronized void buildGroups(List<RecentUserExt> RecentUsers) {
        groups.clear();

        List<RecentUserExt> ungrouped = new ArrayList<RecentUserExt>();

        for (int i = 0; i < RecentUsers.size(); i++) {
            RecentUserExt recentUser = RecentUsers.get(i);
            if (recentUser.getSonType() == ChatMsgExt.Type.warning.getValue()) {
                //过滤掉警告类型
                RecentUsers.remove(i);
                // After a removal the next entry shifts into index i, so i is stepped back to read
                // it. For [W, B, C] with W a warning, W is removed at i=0, i becomes -1, and the
                // loop increment reads B at index 0.
                i--;
                continue;
            }
            // Entries with a recentType other than 0 stay in the first group even when hasAsk is
            // 0.
            if (recentUser.getHasAsk() == 0 && recentUser.getRecentType() == 0) {
                ungrouped.add(recentUser);
                RecentUsers.remove(i);
                i--;
            }
        }
        hasRecentMsgs = !RecentUsers.isEmpty();
        ChatGroup group = new ChatGroup("已回应", RecentUsers);
        groups.add(group);

        hasUngroupedMsgs = !ungrouped.isEmpty();
        if (hasUngroupedMsgs) {
            groups.add(new ChatGroup("未搭理", ungrouped));
        }
    }

    /**
     * The adapter gets a new list holding the same ChatGroup objects, so a later clear of the
     * groups field does not empty the adapter's list. With no groups the adapter keeps its old
     * data, and only the empty state is updated.
     */
    public synchronized void onDataLoaded() {
        refreshLayout.setRefreshing(false);
        if (adapter != null && groups.size() > 0) {
            adapter.setGroups(new ArrayList<ChatGroup>(groups));
            showChatLimitDialog();
        }
        updateEmptyState();
    }

    /**
     * Once the stored flag for this account is true, the dialog is not shown automatically again;
     * the key is the account id followed by a fixed suffix, and it is set right after showing. The
     * dialog needs a logged-in user, the loaded flag, at least 3 chats across all groups and the
     * fragment visible to the user. It is tried after each load and on each visibility change, so
     * whichever comes last can show it.
     */
    protected void showChatLimitDialog() {
        if (DoveboxApp.getInstance().currentUser == null) {
            return;
        }
        boolean hasShownChatLimitDialog = SpHelper.getBoolean(DoveboxApp.getInstance().currentUser.account_id + "has_auto_showed_chat_limit_dialog", false);
        if (AppSessionState.getInstance().hasLoaded() && !hasShownChatLimitDialog && adapter != null && adapter.totalChildCount() >= 3
                && visibleToUser) {
            CommonUtils.trackEvent("messageP_doorsill_popup");
            // Records that the dialog was opened automatically; onChatLimit in the options dialog
            // sets the same flag to false.
            AppSessionState.getInstance().setHasShownGuide(true);
            DialogFragmentHelper.showFragment(fragmentManager, ChatLimitListDialogFragment.class);
            SpHelper.putBoolean(DoveboxApp.getInstance().currentUser.account_id + "has_auto_showed_chat_limit_dialog", true);
            SpHelper.commit();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps both views in the layout; exactly one of them is visible.
     */
    private void updateEmptyState() {
        boolean isEmpty = !hasUngroupedMsgs && !hasRecentMsgs;
        int emptyVisibility = isEmpty ? View.VISIBLE : View.INVISIBLE;
        int listVisibility = isEmpty ? View.INVISIBLE : View.VISIBLE;
        emptyView.setVisibility(emptyVisibility);
        listView.setVisibility(listVisibility);
    }

    /**
     * Marks every private and team message read in the database, reloads through the delayed path
     * and then posts both clear events unconditionally, whatever reloadData posted from the unread
     * counts.
     */
    public void clearAllMessages() {
        MQTTDbOperation db = MQTTDbOperation.getInstance();

        db.setAllPrivateChatUnread2read();
        db.setAllTeamMsg2Read();
        reloadData();
        EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_GROUPMSG));
        EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_PRIVATE_MSG));
    }

    /**
     * The position is a flat index over groups and children, and only RecentUserExt items are
     * handled, so other rows such as group headers return false, as do entries without a topic
     * name. On confirmation the entry is marked with delete type 2 and removeMarkedItems removes
     * it from the adapter; when no child remains, both flags are cleared so the empty view shows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object child = parent.getAdapter().getItem(position);
        if (child instanceof RecentUserExt) {
            final RecentUserExt recentUser = (RecentUserExt) child;
            String strUserId = recentUser.getTopicName();

            if (TextUtils.isEmpty(strUserId)) {
                return false;
            }

            // A topic name that is not a number makes parseLong throw here.
            final long userId = Long.parseLong(strUserId);
            DialogHelper.showSingleButtonDialog(getActivity(), "是否删除聊天记录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Only positive ids are deleted; for 0 or below the dialog just closes.
                        if (userId > 0) {
                            recentUser.setChatDeleteType(2);
                            adapter.removeMarkedItems();
                            if (adapter.totalChildCount() == 0) {
                                hasRecentMsgs = hasUngroupedMsgs = false;
                                updateEmptyState();
                            }
                        }
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Requires a logged-in user. An entry with recentType 0 and stored user info opens a private
     * chat, and recentType 1 opens a team chat. Any other entry, including recentType 0 without
     * user info, does nothing after the click is reported.
     */
    private void openChat(RecentUserExt recentUserExt) {
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            ToastUtil.show("您没有登录，请登录后再试！");
            return;
        }
        if (activity != null) {
            reportChatClick();
        }
        String userInfo = recentUserExt.getUserInfo();
        if (!TextUtils.isEmpty(userInfo) && recentUserExt.getRecentType() == 0) {
            SenderInfo senderInfo = SenderInfo.newInstance(userInfo);
            // The topic name overrides the uid stored in the user info; for example, an info uid
            // of 5 with topic "12" opens the chat with uid 12.
            if (senderInfo.getUid() != Long.parseLong(recentUserExt.getTopicName())) {
                senderInfo.setUid(Long.parseLong(recentUserExt.getTopicName()));
            }
            Navigator.openChatWithSender(getActivity(), senderInfo);
        } else if (recentUserExt.getRecentType() == 1) {
            // A topic that is not a valid int leaves tid at 0, which leads to the failure toast
            // instead of opening a chat.
            int tid = 0;
            try {
                tid = Integer.parseInt(recentUserExt.getTopicName());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (tid > 0) {
                SchemeRouter.openTeamChat(activity, tid);
            } else {
                ToastUtil.show("群组id获取失败");
            }
        }
    }

    private void reportChatClick() {
        // openChat has already checked that a current user exists before calling this, and the
        // gender string is that user's.
        CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "click_chat");
    }

    /**
     * Used by pull-to-refresh, the debounced message handler and clearAllMessages; it always goes
     * through the delayed path of refresh.
     */
    private void reloadData() {
        clearUnreadEvents();
        refresh(false);
    }

    private void clearUnreadEvents() {
        CommonUtils.refreshUnreadCount();
        // The clear events are posted only while the stored unread counts are not positive.
        if (AppSessionState.getInstance().getPrivateUnreadCount() <= 0) {
            EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_PRIVATE_MSG));
        }
        if (AppSessionState.getInstance().getGroupUnreadCount() <= 0) {
            EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_GROUPMSG));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects registering the same subscriber twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Paired with unRegisterMsgListener in onDestroy.
        MQTTAgent.getInstance().registerMsgListener(this);
        NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
        if (currentUser != null) {
            MqMsgSendHelper.checkHaveXmppDb(currentUser.account_id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MQTTAgent.getInstance().unRegisterMsgListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * This handler is delivered on a background thread. refresh is synchronized for that reason.
     * A sent message is stored before this event is posted, so the list loads it at once.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(Placeholder event) {
        clearUnreadEvents();
        refresh(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before the dialog check, which reads it.
        visibleToUser = isVisibleToUser;
        showChatLimitDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Bound to the Looper of the thread that constructs the fragment. refreshRunnable is a single
     * instance, so removeCallbacks can cancel a pending post of it.
     */
    Handler handler = new Handler();
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            reloadData();
        }
    };

    @Override
    public void onConnect(EventConnect event) {
    }

    @Override
    public void onDisconnect(EventConnectionLos event) {
    }

    /**
     * Debounces reloads: each arrival cancels the pending run and posts a new one 1000 ms later. A
     * burst of messages at 0, 300 and 600 ms therefore yields one reload at 1600 ms, which still
     * passes through refresh's own delay.
     */
    @Override
    public void onMsgArrived(EventMsgArrived event) {
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1000);
    }

    @Override
    public void onMsgSend(EventMsgSend event) {
    }

    @Override
    public void onCommandSend(EventCommand event) {
    }


    //编辑条

    public void hideEditBar() {
        // 防止多次调用
        if (editBar.getVisibility() == View.GONE) {
            return;
        }

        // Select mode 0 is set when the bar closes; while the bar is visible, refresh skips every
        // load.
        editBar.setVisibility(View.GONE);
        setSelectMode(0);
    }

    /**
     * Does nothing when the fragment is not attached; each opening starts with check-all cleared
     * and select mode 1.
     */
    private void showEditBar() {
        if (!isAdded()) {
            return;
        }
        editBar.setVisibility(View.VISIBLE);

        CheckedTextView checkAll = (CheckedTextView) editBar.findViewById(R.id.check_all);
        checkAll.setChecked(false);
        setSelectMode(1);
    }

    /**
     * Expands every group before the mode changes, so all child rows are shown while selecting.
     */
    private void setSelectMode(int mode) {
        expandAllGroups();
        adapter.setSelectMode(mode);
    }

    /**
     * Check-all toggles itself and maps its state to select mode 2 when checked and 1 when not.
     * Delete removes the marked items through the adapter and, when the count it returns is 0,
     * closes the bar and shows the empty view. Cancel closes the bar.
     */
    void bindEditBarListeners() {
        editBar.findViewById(R.id.check_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckedTextView checkAll = (CheckedTextView) v;
                checkAll.toggle();
                int mode = 1;
                if (checkAll.isChecked()) {
                    mode = 2;
                }
                setSelectMode(mode);
            }
        });

        editBar.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int totalCount = adapter.removeMarkedItems();
                if (totalCount == 0) {
                    deleteSelected();
                }
            }
        });
        editBar.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEditBar();
            }
        });
    }

    /**
     * Shows the empty view directly, without changing the flags or the list's visibility.
     */
    private void deleteSelected() {
        hideEditBar();
        if (emptyView != null)
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Each call shows the options dialog, wires its actions and starts a request for the call gift
     * list. The video call setting action reads that list from AppSessionState and returns
     * silently until both the audio and the video lists are present.
     */
    public void showMoreOptions() {
        MsgPageOptionDialogFragment dialog = (MsgPageOptionDialogFragment) DialogFragmentHelper.showFragment(fragmentManager, MsgPageOptionDialogFragment.class);
        dialog.setListener(new MsgPageOptionDialogFragment.MsgPageOptionListener() {

            @Override
            public void onChatLimit() {
                CommonUtils.trackEvent("messageP_doorsill_click");
                // Opening the dialog by hand sets the guide flag to false, while the automatic
                // opening sets it to true.
                AppSessionState.getInstance().setHasShownGuide(false);
                DialogFragmentHelper.showFragment(fragmentManager, ChatLimitListDialogFragment.class);
            }

            @Override
            public void onVideoCallSetting() {
                // A running video chat blocks the setting dialog with a toast.
                if (VideoChatViewService.isRunning()) {
                    ToastUtil.show(DoveboxApp.getInstance().getString(R.string.video_chat_busy));
                } else {
                    CallGiftList.CallGift giftList = AppSessionState.getInstance().giftItem;
                    if (giftList == null || giftList.audio_present_list == null || giftList.video_present_list == null) {
                        return;
                    }
                    DialogFragmentHelper.showFragment(fragmentManager, VideoCallSettingDialogFragment.class);
                }
            }

            @Override
            public void onBlackList() {
                ActivityNav.startActivity(activity, CSBlackListAct.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }

            @Override
            public void onMsgToRead() {
                clearAllMessages();
            }

            @Override
            public void onBatchDeletion() {
                if (DoveboxApp.getInstance().getCurrentUser() != null) {
                    CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "", "delete_message_list");
                }
                // Batch deletion needs at least one recent user in the adapter; otherwise a toast
                // is shown and the edit bar stays hidden.
                if (!adapter.hasRecentUsers()) {
                    ToastUtil.show("暂无聊天列表");
                    return;
                }
                showEditBar();
            }

            @Override
            public void onDeleteHistory() {
                // The returned count picks the toast: a positive count is included in the text,
                // and 0 gives the nothing-cleared message.
                int count = MQTTDbOperation.getInstance().deleteMsgsBeforeOneMonth();
                String deleteHistoryMsg = count > 0 ? "成功清理" + count + "条消息" : "没有清理任何消息";
                ToastUtil.show(deleteHistoryMsg);
            }
        });

        // 获取通话礼物列表，供视频通话设置使用
        ApiClient.getInstance().fetchCallGiftList().enqueue(new BaseApiCallback<CallGiftList>() {
            @Override
            public void onResponse(Call<CallGiftList> call, Response<CallGiftList> response) {
                // The base callback runs first, before the body is read.
                super.onResponse(call, response);
                CallGiftList resp = response.body();
                if (resp == null) {
                    return;
                }
                // Only a successful response replaces the stored gift item; a null body or a
                // failure keeps the previous one.
                if (resp.isSuccess()) {
                    AppSessionState.getInstance().giftItem = resp.data;
                }
            }
        });

    }
}
