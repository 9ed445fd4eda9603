/*
 * Runs the anchor side of a screen-capture game live broadcast. It reads the live record from the
 * intent, starts screen streaming from that record's JSON stream config, and overlays chat, gift
 * animations, a contribution ranking and the audience count. MQTT chat messages are queued in
 * pendingMsgs and moved into the chat adapter once per second, and each batch then decides whether
 * to auto-scroll. Stream problems, reported by the streaming callback or by onStateChanged,
 * schedule delayed uiHandler messages that first warn the anchor and later finish the activity,
 * and a healthy stream cancels them. While the app is in the background GameLiveService takes
 * over, and ending the live goes through the offline API and a summary dialog.
 */
package com.l99.live;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.dialog_frag.CSLiveShowShareDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.image2.Logger;
import com.l99.interfaces.ConfirmListener2;
import com.l99.notify.FinishLiveEvent;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.entity.ChatMsgExt;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.EasyUtils;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.live.push.LiveStreamHelper;
import com.l99.live.widget.ViewLiveContribute;
import com.l99.liveshow.ChatMsgAdapter;
import com.l99.liveshow.CSLiveShowContributeView;
import com.l99.liveshow.LiveShowChatPresenter;
import com.l99.liveshow.LiveShowChatRoomView;
import com.l99.liveshow.LiveShowGiftSender;
import com.l99.liveshow.WrapLinearLayoutManager;
import com.l99.liveshow.normal_gift.GiftNormalContainer;
import com.l99.smallfeature.ImageLoader;
import com.l99.smallfeature.NetworkChangeReceiver;
import com.l99.videocall.CallAcceptEvent;
import com.l99.widget.CSTagView;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.entity.GroupChatSystemNotice;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;
import com.calmeto.mqttsdk.utils.GroupRespType;
import com.qiniu.pili.droid.streaming.ScreenStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.rockerhieu.emojicon.EmojiconTextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the chat presenter for its views, the gift send listener, the MQTT message listener and
 * the streaming state listener. It registers with EventBus and MQTTAgent in onCreate and
 * unregisters in onDestroy.
 */
public class GameLiveAnchorActivity extends Activity implements View.OnClickListener,
        LiveShowGiftSender.GiftSendListener, MQTTMessageListener, StreamingStateChangedListener {

    private RecyclerView msgRecyclerView;
    private CSLiveShowContributeView contributeView;
    private ViewLiveContribute contributeDetails;
    private View userInfoLayout;
    private View closeView;
    private GiftNormalContainer giftContainer;
    private View loadingView;
    private View iconLoading;
    private ObjectAnimator loadingAnimator;
    private View shareView;
    private ChatMsgAdapter chatAdapter;
    /**
     * Parsed from liveInfo.live_stream in onCreate. It stays null when parsing fails or liveInfo
     * is missing, and then no streaming is started.
     */
    private JSONObject liveStreamJson;
    private WrapLinearLayoutManager layoutManager;
    /**
     * Set true on every scroll state change and cleared only when the delayed
     * MSG_WHAT_SCROLL_TO_LATEST message fires. While it is true, new messages auto-scroll only if
     * the reader was at the bottom or the caller asks for it.
     */
    private boolean userScrolling;
    /**
     * Handle of the current one-second drain timer. It is disposed when a tick finds the queue
     * empty, on timer error, and in onDestroy.
     */
    Disposable disposable;
    /**
     * Non-null while a drain timer exists. enqueueChatMsg checks it so that only one timer is
     * started at a time, and the timer sets it back to null when it stops.
     */
    private Observable<Long> intervalSubscription;

    private TextView numText;
    private TextView followText;
    private SimpleDraweeView avatarView;
    /**
     * Live record taken from the "stream_json_str" extra and forwarded under the same key to
     * GameLiveService. bindLiveViews and the stream setup both tolerate it being null.
     */
    private LiveInfoResponse.Live liveInfo;

    /**
     * Stays null if the stream JSON could not be parsed, so onDestroy and endLive check it before
     * use.
     */
    private ScreenStreamingManager streamingManager;
    /**
     * Name of the current user, captured once at creation and appended to mute notices sent from
     * onSendMessage.
     */
    private String anchorName;


    /**
     * Keep-screen-on is added before super.onCreate and setContentView, so the window stays awake
     * for the whole broadcast.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        anchorName = DoveboxApp.getInstance().getCurrentUser().name;
        EventBus.getDefault().register(this);
        // The listener is registered before the adapter exists. A message arriving this early is
        // only stored in pendingMsgs, and draining begins with the next message enqueued after
        // initRecyclerView.
        MQTTAgent.getInstance().registerMsgListener(this);
        setContentView(R.layout.activity_anchor_game_live);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Takes audio focus on the music stream without a focus-change listener, so later focus
        // losses are not observed here.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        msgRecyclerView = (RecyclerView) findViewById(R.id.msg_items_RecyclerView);
        initRecyclerView();
        setupScrollListener();

        contributeView = (CSLiveShowContributeView) findViewById(R.id.contributeView);
        contributeDetails = (ViewLiveContribute) findViewById(R.id.contribute_details);
        // Hands this activity to the contribution details view as its presenter. Tapping the
        // compact contribution view reveals the details, and onBackPressed hides them again.
        contributeDetails.setParentPresenter(this);
        contributeView.setAnchorId(DoveboxApp.getInstance().getCurrentUser().account_id);
        contributeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contributeDetails.show();
            }
        });

        userInfoLayout = findViewById(R.id.user_info_layout);
        giftContainer = (GiftNormalContainer) findViewById(R.id.gift_animation);
        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loadingView = findViewById(R.id.loading);
        iconLoading = findViewById(R.id.icon_loading);

        shareView = findViewById(R.id.action_share);
        shareView.setOnClickListener(this);

        // bindLiveViews reads child views of userInfoLayout, so it must run after that layout is
        // looked up above.
        liveInfo = (LiveInfoResponse.Live) getIntent().getSerializableExtra("stream_json_str");
        bindLiveViews();

        // If liveInfo is null, the NullPointerException from reading live_stream is caught here as
        // well, and liveStreamJson stays null.
        try {
            liveStreamJson = new JSONObject(liveInfo.live_stream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (liveStreamJson != null) {
            // The callback toggles the loading overlay. A disconnect schedules the warning message
            // after 10 s and the finish message after 30 s, and a restart cancels both before they
            // fire.
            streamingManager = LiveStreamHelper.startStreaming(liveStreamJson, this, new LiveStreamHelper.StreamStateCallback() {
                @Override
                public void onStreamingStarted() {
                    hideLoading();
                    uiHandler.removeMessages(PLSTREAM_DISCONNECTED_20S);
                    uiHandler.removeMessages(PLSTREAM_DISCONNECTED_60S);
                }

                @Override
                public void onStreamingDisconnected() {
                    showLoading();
                    uiHandler.sendEmptyMessageDelayed(PLSTREAM_DISCONNECTED_20S, 10000);
                    uiHandler.sendEmptyMessageDelayed(PLSTREAM_DISCONNECTED_60S, 30000);
                }
            });
        }

        // Runs on every creation. Without overlay permission the background handoff in onStop is
        // skipped on Android M and later, so the anchor is asked to grant it.
        checkOverlayPermission();

        DialogHelper.showGameLiveGuide(this);
    }

    /**
     * Any scroll state change marks the user as scrolling. Settling to idle schedules a jump back
     * to the newest message after 5 s, and a new drag or fling cancels that jump, so the list does
     * not move while someone is reading.
     */
    private void setupScrollListener() {
        msgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                userScrolling = true;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    uiHandler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_LATEST, 5000);// 5s
                } else {
                    uiHandler.removeMessages(MSG_WHAT_SCROLL_TO_LATEST);
                }
            }
        });
    }

    /**
     * Callers pass an item count, so position - 1 is the last index. For example, 12 items scroll
     * to index 11. The work is posted to the main thread so it can be called from any thread.
     */
    protected void scrollMsgListTo(final int position) {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (msgRecyclerView != null) {
                    msgRecyclerView.findFocus();
                    msgRecyclerView.scrollToPosition(position - 1);
                }
            }
        });
    }

    /**
     * Message code handled by uiHandler. It shares the handler with the two stream-disconnect
     * codes, so all three values must stay distinct.
     */
    private final int MSG_WHAT_SCROLL_TO_LATEST = 2;

    /**
     * With itemCount 10, len is 9, and the reader counts as at the bottom only when position 8 is
     * the last visible item. That is where the previous newest message sits after one new message
     * is appended.
     */
    private void scrollToLatestIfNeeded(boolean scrollToLatest) {
        int itemCount = chatAdapter.getItemCount();
        // 用户没有滑动，则保持滑到底部
        boolean needToScroll = !userScrolling;
        // 用户滑动到了底部，则继续保持底部
        if (!needToScroll) {
            int pos = layoutManager.findLastVisibleItemPosition();
            int len = itemCount - 1;
            needToScroll = (pos == len - 1);
        }
        if (needToScroll || scrollToLatest) {
            scrollMsgListTo(itemCount);
        }
    }

    /**
     * Written by enqueueChatMsg and emptied in batches by the drain timer's onNext on the main
     * thread.
     */
    final List<ChatMsg> pendingMsgs = new LinkedList<ChatMsg>();

    /**
     * Queues the message and, if no timer is running, starts one ticking every 1000 ms on the main
     * thread. Three messages arriving within one second therefore appear together on the next
     * tick. The scrollToLatest flag from the call that started the timer is used for every batch
     * that timer delivers.
     */
    private synchronized void enqueueChatMsg(final ChatMsg m, final boolean scrollToLatest) {
        pendingMsgs.add(m);
        if (chatAdapter != null) {
            if (intervalSubscription == null) {
                intervalSubscription = Observable.interval(1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread());
                intervalSubscription.subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(final Long tick) {
                        // The size is read once per tick. Messages added while the loop runs wait
                        // for the next tick.
                        int size = pendingMsgs.size();
                        Logger.log("onNextWait: ", size + "");
                        if (size > 0) {
                            final List<ChatMsg> pendingList = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                pendingList.add(pendingMsgs.remove(0));
                            }
                            // The whole batch is appended in one call, and the scroll check is
                            // posted afterwards so it sees the new item count.
                            chatAdapter.appendMessages(pendingList, 0);
                            MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToLatestIfNeeded(scrollToLatest);
                                }
                            });
                        } else {
                            // A tick that finds nothing ends the timer and clears the marker, so
                            // the next enqueue starts a fresh one.
                            disposable.dispose();
                            intervalSubscription = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the timer is torn down the same way, so later messages can
                        // start a new one.
                        disposable.dispose();
                        intervalSubscription = null;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        }
    }

    /**
     * Creates the vertical layout manager and adapter used by scrollToLatestIfNeeded and
     * uiHandler. The activity is passed as both adapter arguments.
     */
    private void initRecyclerView() {
        layoutManager = new WrapLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        msgRecyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatMsgAdapter(this, this);
        msgRecyclerView.setAdapter(chatAdapter);
    }

    /**
     * Posted to the main thread because the streaming callback may call it from elsewhere. The
     * previous animator is cancelled first, so only one endless 1 s linear rotation runs at a
     * time.
     */
    public void showLoading() {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
                if (loadingAnimator != null) loadingAnimator.cancel();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iconLoading, "rotation", 0.0F, 360.0F);
                objectAnimator.setDuration(1000);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.setRepeatCount(-1);
                objectAnimator.start();
                loadingAnimator = objectAnimator;
            }
        });
    }

    /**
     * The rotation is an ObjectAnimator, so cancel is what stops it. clearAnimation only affects
     * view animations.
     */
    public void hideLoading() {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                iconLoading.clearAnimation();
                if (loadingAnimator != null) loadingAnimator.cancel();
            }
        });
    }

    /**
     * Coming back to the foreground stops the floating service that onStop may have started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isAppInForeground()) {
            stopService(new Intent(this, GameLiveService.class));
        }
    }

    private boolean isAppInForeground() {
        return EasyUtils.isAppOnForeground(DoveboxApp.getInstance());
    }

    /**
     * Hands off only when the whole app is in the background, not when another screen of the app
     * covers this one. On M and later the service starts only if overlay drawing is allowed, and
     * below M it starts unconditionally.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppInForeground()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    startGameLiveService();
                }
            } else {
                startGameLiveService();
            }
        }
    }

    /**
     * On M and later the check uses Settings.canDrawOverlays. Below M it asks PackageManager
     * whether SYSTEM_ALERT_WINDOW is granted. In either case, a missing grant shows a one-button
     * dialog whose confirm opens the overlay settings page for this package with request code
     * 1234.
     */
    @TargetApi(23)
    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // 没权限
                DialogHelper.showOneButtonTitleDialog(this, "悬浮窗权限未开启", "直播时将无法观看弹幕，不能与用户互动哦",
                        "", new ConfirmListener2() {
                            @Override
                            public void confirmListener() {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 1234);
                            }
                        }).show();
            }
        } else {
            boolean permission = true;
            Context context = DoveboxApp.instance;
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // The permission flag simply mirrors this result.
            boolean hasPermission = (pm.checkPermission(
                    "android.permission.SYSTEM_ALERT_WINDOW", packageName) == PackageManager.PERMISSION_GRANTED);
            if (hasPermission) {
                permission = true;
            } else {
                permission = false;
            }

            if (!permission) {
                DialogHelper.showOneButtonTitleDialog(this, "悬浮窗权限未开启", "直播时将无法观看弹幕，不能与用户互动哦",
                        "", new ConfirmListener2() {
                            @Override
                            public void confirmListener() {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 1234);
                            }
                        }).show();
            }
        }
    }

    /**
     * The service receives the same live record and is told to use landscape orientation.
     */
    private void startGameLiveService() {
        Intent intent = new Intent(this, GameLiveService.class);
        intent.putExtra("stream_json_str", liveInfo);
        intent.putExtra("isLandOrientation", true);
        startService(intent);
    }

    /**
     * Releases the streamer, the drain timer and the animator, undoes both registrations made in
     * onCreate, stops the floating service and resets LiveStreamHelper's picture state before the
     * superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (streamingManager != null) {
            streamingManager.destroy();
        }
        if (disposable != null) {
            disposable.dispose();
        }
        if (loadingAnimator != null) loadingAnimator.cancel();
        EventBus.getDefault().unregister(this);
        MQTTAgent.getInstance().unRegisterMsgListener(this);
        stopService(new Intent(this, GameLiveService.class));
        LiveStreamHelper.resetPictureState();
        super.onDestroy();
    }

    /**
     * An external finish request stops the stream and reports offline before closing, without
     * showing the summary.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishLiveEvent event) {
        endLive();
        finish();
    }

    /**
     * The first back press only closes the contribution details. Otherwise an exit confirmation
     * appears, and the live ends only through its positive button.
     */
    @Override
    public void onBackPressed() {
        if (contributeDetails.isShown()) {
            contributeDetails.setVisibility(View.GONE);
        } else {
            showExitDialog("");
        }
    }

    /**
     * Stops pushing first, then reports offline. A null response body is ignored, success leaves
     * the chat room, and failure shows the server message.
     */
    private void endLive() {
        if (streamingManager != null) {
            streamingManager.stopStreaming();
        }
        ApiClient.getInstance().offlineLive().enqueue(new BaseApiCallback<LiveInfoResponse>() {
            @Override
            public void onResponse(Call<LiveInfoResponse> call, Response<LiveInfoResponse> response) {
                super.onResponse(call, response);
                LiveInfoResponse data = response.body();
                if (data == null) {
                    return;
                }
                if (data.isSuccess()) {
                    LiveShowChatPresenter.leaveRoom();
                } else {
                    ToastUtil.showToast(data.getMessage());
                }
            }
        });
    }

    /**
     * Both codes are scheduled by the streaming callback (10 s and 30 s) and by onStateChanged (20
     * s and 60 s), and are cancelled together when streaming resumes.
     */
    private final int PLSTREAM_DISCONNECTED_20S = 5;
    private final int PLSTREAM_DISCONNECTED_60S = 6;
    /**
     * Main-looper handler, so the dialogs and finish calls it makes run on the UI thread whoever
     * posts to it.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                // 播流卡顿
                case PLSTREAM_DISCONNECTED_20S:
                    // The warning is skipped if the activity is already finishing. The floating
                    // service is stopped so the dialog is seen here, and only the positive button
                    // closes the activity.
                    if (!GameLiveAnchorActivity.this.isFinishing()) {
                        stopService(new Intent(GameLiveAnchorActivity.this, GameLiveService.class));
                        DialogHelper.showConfirmCancelDialog(GameLiveAnchorActivity.this,
                                null, "当前网络状态较差，影响了观看效果，建议更换网络或退出重新开播", "", "",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            GameLiveAnchorActivity.this.finish();
                                        }
                                    }
                                });
                    }
                    break;
                // Reached only if streaming has not recovered by then. It closes the activity
                // without asking.
                case PLSTREAM_DISCONNECTED_60S:
                    finish();
                    break;
                // Jumps to the newest message and clears userScrolling, so normal auto-scroll
                // resumes.
                case MSG_WHAT_SCROLL_TO_LATEST:
                    int mSize = chatAdapter.getItemCount();
                    scrollMsgListTo(mSize);
                    userScrolling = false;
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Handles the exit confirmation. The positive button starts the summary flow, and the negative
     * button leaves the stream running.
     */
    private class ExitDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                // 结束直播
                case DialogInterface.BUTTON_POSITIVE:
                    // showLiveSummary finishes or shows the summary depending on the server
                    // response.
                    showLiveSummary();
                    break;
                // 继续直播
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Library state callback. STREAMING cancels the pending disconnect messages. IOERROR and
     * SHUTDOWN each queue a new pair without removing earlier ones, so repeated errors add more
     * pairs until STREAMING clears them.
     */
    @Override
    public void onStateChanged(StreamingState streamingState, Object o) {
        logState(streamingState.toString());
        switch (streamingState) {
            case READY:
                break;
            case STREAMING:
                uiHandler.removeMessages(PLSTREAM_DISCONNECTED_20S);
                uiHandler.removeMessages(PLSTREAM_DISCONNECTED_60S);
                break;
            case IOERROR:
            case SHUTDOWN:
                uiHandler.sendEmptyMessageDelayed(PLSTREAM_DISCONNECTED_20S, 20000);
                uiHandler.sendEmptyMessageDelayed(PLSTREAM_DISCONNECTED_60S, 60000);
                break;
            default:
                break;
        }
    }

    /**
     * Logs at error level, tagged with the class simple name, so state changes are visible under
     * any log filter.
     */
    private void logState(String state) {
        Log.e(GameLiveAnchorActivity.class.getSimpleName(), state);
    }

    /**
     * Does nothing once the activity is finishing, so no dialog is attached to a closing window.
     * The argument becomes the dialog message.
     */
    private void showExitDialog(String num) {
        if (isFinishing()) {
            return;
        }
        DialogHelper.showConfirmCancelDialog(this, null, num, null, null, new ExitDialogClickListener());

    }

    /**
     * The gift sender callbacks have empty bodies here, and canSendGift returns true.
     */
    @Override
    public void onGiftSent(Present present, boolean monkeyKingSupport) {
    }

    @Override
    public void onGiftFailed(String message) {

    }

    @Override
    public void onGiftCancelled() {

    }

    @Override
    public void onGiftSendRequest(String giftId, String giftCount, String message) {

    }

    @Override
    public void onGiftSendSuccess(final String gitId, final String giftCount, String message) {

    }

    @Override
    public boolean canSendGift() {
        return true;
    }

    /**
     * Handles two independent parts of one event: group chat messages and an optional system
     * notice.
     */
    @Override
    public void onMsgArrived(EventMsgArrived event) {
        Serializable msg = event.getMonkeyKinMsg();
        List<ChatMsg> chatMsgs = event.getChatMsgs();
        if (event.isNewGroupChatMsg()) {
            // 聊天室消息
            if (event.getChatMsgs() != null && event.getChatMsgs().size() > 0) {

                // Every chat message is queued with scrollToLatest true and passed to the
                // contribution view.
                for (ChatMsg chatMsg : chatMsgs) {
                    enqueueChatMsg(chatMsg, true);
                    if (contributeView != null) {
                        contributeView.onChatMessage(chatMsg);
                    }
                    // 礼物信息
                    if (chatMsg.getSonType() == ChatMsgExt.Type.live_gift.getValue()) {
                        // For gift messages, sender info and body are parsed from the message's
                        // JSON and queued for the gift animation. The result of fromJson is used
                        // without a null check.
                        SenderInfo senderInfo;
                        String json = chatMsg.getSenderInfo();
                        senderInfo = SenderInfo.newInstance(json);
                        LiveShowChatRoomView.GiftMessage giftMessage = JsonUtils.fromJson(chatMsg.getBody(), LiveShowChatRoomView.GiftMessage.class);
                        giftMessage.setSenderInfo(senderInfo);
                        giftContainer.enqueueGift(giftMessage);
                    }
                }

            }
        }
        // A notice is ignored when no live group is set or when its numeric group id differs from
        // the stored one. Integer.parseInt throws if the stored id is not numeric.
        if (msg instanceof GroupChatSystemNotice) {
            GroupChatSystemNotice notice = (GroupChatSystemNotice) msg;
            final String groupId = AppSessionState.getInstance().getLiveGroupId();
            if (TextUtils.isEmpty(groupId)) {
                return;
            }
            if (notice.getGroupId() != Integer.parseInt(groupId)) {
                return;
            }
            switch (notice.getType()) {
                // Type 26 reports the live as ended, then shows a one-button dialog whose confirm
                // finishes the activity.
                case 26:
                    endLive();
                    showConfirmDialog(notice.getMsg(), new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;
                // The audience count is shown as the raw notice text, and an empty text leaves the
                // old count in place.
                case GroupRespType.GROUP_SIZE_CHANCE_NOTICE: // 聊天室人数变化
                    if (!TextUtils.isEmpty(notice.getMsg())) {
                        String num = notice.getMsg() + "";
                        numText.setText(num);
                    }
                    break;
                // A warning notice only shows a dialog, and the live continues.
                case GroupRespType.WARNING_ANCHOR:// 直播强提醒
                    showConfirmDialog(notice.getMsg(), null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * These connection and send callbacks, and the presenter lifecycle hooks, have empty bodies
     * here.
     */
    @Override
    public void onCommandSend(EventCommand event) {
    }

    @Override
    public void onConnect(EventConnect event) {
    }

    @Override
    public void onDisconnect(EventConnectionLos event) {
    }

    @Override
    public void onPresenterStop() {

    }

    @Override
    public void onPresenterStart() {

    }

    @Override
    public void onMsgSend(EventMsgSend event) {
    }

    /**
     * Mutes a user through the API using the live group id. On success it builds a suffix: a fixed
     * text when this is the user's own live, the anchor name when the user is a live admin,
     * otherwise nothing. The text plus suffix is broadcast as a live system message, but only if
     * the group id is non-empty.
     */
    @Override
    public void onSendMessage(final String actionType, final String text) {
        final String uri = AppSessionState.getInstance().getLiveGroupId();//id
        ApiClient.getInstance().addLiveEasemobDisable(uri, actionType).enqueue(new BaseApiCallback<com.l99.dovebox.common.data.dto.Response>() {
            @Override
            public void onResponse(Call<com.l99.dovebox.common.data.dto.Response> call, Response<com.l99.dovebox.common.data.dto.Response> response) {
                AppSessionState appState = AppSessionState.getInstance();
                if (response.body() != null && response.body().isSuccess()) {
                    ToastUtil.showToast("");
                    String tail = appState.isOwnLive() ? "已被主播禁言" : appState.isLiveAdmin() ? "" + anchorName : "";
                    String msg = text + tail;
                    if (!TextUtils.isEmpty(AppSessionState.getInstance().getLiveGroupId())) {
                        MqMsgSendHelper.sendLiveSysMsg(msg, Long.parseLong(AppSessionState.getInstance().getLiveGroupId()));
                    }
                } else if (response.body() != null) {
                    ToastUtil.showToast(response.body().getMsg());
                }
            }
        });

    }

    /**
     * Lifts a mute. Unlike onSendMessage, success here is judged by the HTTP status through
     * isSuccessful, not by a success flag in the response body.
     */
    @Override
    public void onLeaveRequest(String charmlevel, String onlineUser) {
        ApiClient.getInstance().deleteLiveEasemobDisable(charmlevel, onlineUser).enqueue(new BaseApiCallback<com.l99.dovebox.common.data.dto.Response>() {
            @Override
            public void onResponse(Call<com.l99.dovebox.common.data.dto.Response> call, Response<com.l99.dovebox.common.data.dto.Response> response) {
                if (response != null && response.body() != null && response.isSuccessful()) {
                    ToastUtil.showToast("");
                } else if (response != null && response.body() != null) {
                    String msg = response.body().getMsg();
                    ToastUtil.showToast(msg);
                }
            }
        });
    }

    /**
     * Only the share button is routed here. The helper may return null, in which case nothing is
     * configured. Otherwise the dialog gets share options 1 and false plus the current user's card
     * details.
     */
    @Override
    public void onClick(View v) {
        if (v == shareView) {
            NYXUser user = DoveboxApp.getInstance().getCurrentUser();
            DialogFragment dialogFragment = DialogFragmentHelper.showFragment(getFragmentManager(), CSLiveShowShareDialogFragment.class);
            if (dialogFragment == null) {
                return;
            }
            CSLiveShowShareDialogFragment fragment = (CSLiveShowShareDialogFragment) dialogFragment;
            fragment.setShareOptions(1, false).setCardInfo(
                    user.account_id, user.photo_path, user.name, user.long_no);
        }
    }

    /**
     * Reports offline, then on success leaves the room and calls endLive, which stops streaming
     * and sends a second offline request. The summary dialog is skipped when live data is missing
     * or the activity is finishing. A server failure toasts and finishes, a network failure
     * finishes, and a null body returns with the activity still open.
     */
    private void showLiveSummary() {
        ApiClient.getInstance().offlineLive().enqueue(new BaseApiCallback<LiveInfoResponse>() {
            @Override
            public void onResponse(Call<LiveInfoResponse> call, Response<LiveInfoResponse> response) {
                super.onResponse(call, response);
                LiveInfoResponse data = response.body();
                if (data == null) {
                    return;
                }
                if (data.isSuccess()) {
                    LiveShowChatPresenter.leaveRoom();
                    endLive();
                    if (data.data == null || data.data.live == null) {
                        return;
                    }
                    if (isFinishing()) {
                        return;
                    }
                    DialogHelper.showLiveFinishDialog(GameLiveAnchorActivity.this, data.data.live.watch_me_num,
                            data.data.live.duration, data.data.live.point).show();
                } else {
                    ToastUtil.showToast(data.getMessage());
                    finish();
                }
            }

            @Override
            public void onFailure(Call<LiveInfoResponse> call, Throwable e) {
                super.onFailure(call, e);
                finish();
            }
        });

    }

    /**
     * Avatar, name and charm level come from the current user, and the audience count comes from
     * liveInfo. The follow button is hidden when the live record says it is already followed, or
     * when this is the user's own live.
     */
    private void bindLiveViews() {
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        EmojiconTextView namePlaceHolder = (EmojiconTextView) userInfoLayout.findViewById(R.id.name);
        CSTagView chatAvatarLevelTag = (CSTagView) userInfoLayout.findViewById(R.id.level);
        numText = (TextView) userInfoLayout.findViewById(R.id.num);
        followText = (TextView) userInfoLayout.findViewById(R.id.follow);
        avatarView = (SimpleDraweeView) userInfoLayout.findViewById(R.id.avatar);
        if (liveInfo != null) {
            ImageLoader.displayServerImageD(avatarView, user.photo_path);
            namePlaceHolder.setText(user.name);
            chatAvatarLevelTag.setCharmLevel("" + user.getCharm_level());
        }

        if (liveInfo != null) {
            numText.setText(liveInfo.online_users + "");
            if (liveInfo.concern) {
                followText.setVisibility(View.GONE);
            }
        }
        if (AppSessionState.getInstance().isOwnLive()) {
            followText.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped when finishing. whenDismiss is optional and runs only when the single button is
     * pressed.
     */
    private void showConfirmDialog(String msg, final Runnable whenDismiss) {
        if (isFinishing()) {
            return;
        }
        DialogHelper.showMessageOneButtonDialog(GameLiveAnchorActivity.this, msg,
                new ConfirmListener2() {

                    @Override
                    public void confirmListener() {
                        if (whenDismiss != null) {
                            whenDismiss.run();
                        }
                    }
                }).show();
    }

    /**
     * EventBus delivers this on a background thread, and reconnecting to Wi-Fi restarts the
     * stream. streamingManager is dereferenced without a null check.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(NetworkChangeReceiver.WifiConnectedEvent event) {
        streamingManager.startStreaming();
    }

    /**
     * Mobile data reconnection restarts the stream in the same way.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(NetworkChangeReceiver.MobileConnectedEvent event) {
        streamingManager.startStreaming();
    }

    /**
     * Accepting a call ends the live through the same summary flow as the exit dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallAcceptEvent event) {
        showLiveSummary();
    }
}
