/*
 * Runs a one-to-one voice or video call screen on top of an RTC engine plus a separate signalling
 * layer (AgoraCallSignal), for either the side that dialled (fromHome) or the side that received
 * the invite. After the permission grant, onCreate reads the intent extras, binds views and calls
 * startCall, which prepares the engine and local preview, starts the ringtone and arms a 60-second
 * no-answer timeout. The call connects only in joinChannel, reached from the accept button on the
 * receiving side or from a RemoteAcceptEvent on the dialling side; that starts a one-second timer
 * for the duration display, per-minute billing and a silent-peer check. Engine callbacks that
 * touch views are reposted to the main handler, EventBus events from the peer end the screen, and
 * onDestroy releases everything in one place.
 */
package com.l99.videocall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.VideoCostResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.image.ImageLoadUtils;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.userdomain.adapter.ImageBlurLoader;
import com.l99.widget.ToastUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class VideoChatViewActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "VideoChatViewActivity";
    /**
     * Static, so it spans activity instances: set true inside the permission-grant runnable and
     * false in onDestroy, and createIntent refuses to build a second intent while it is true.
     */
    private static boolean sActive = false;
    public static boolean isActive() {
        return sActive;
    }

    private String channelName;
    private String channelKey;
    private String peerUid;
    private int peerId;
    private String peerName = "";
    private String peerPhoto = "";
    private RtcEngine rtcEngine;
    /**
     * onFirstRemoteVideoDecoded, onUserOffline and onUserMuteVideo post to the main handler
     * because they touch views, while onError and onFirstRemoteAudioFrame act directly in the
     * callback.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    handleRemoteOffline();
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setRemoteVideoMuted(uid, muted);
                }
            });
        }

        @Override
        public void onError(int err) {
            super.onError(err);

            // error 109: renew with the stored channel key
            if (err == 109) {
                // The stored key exists only after joinChannel has run with a non-empty key; any
                // other error code does nothing beyond the superclass call.
                if (channelKey != null && rtcEngine != null) {
                    rtcEngine.renewChannelKey(
                        channelKey);
                }
                return;
            }
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            super.onFirstRemoteAudioFrame(uid, elapsed);
            // Read on every timer tick: once any remote audio frame has arrived, the ten-second
            // hang-up check in startTimer can no longer end the call.
            remoteAudioReceived = true;
        }
    };

    private View bottomButtons;
    private View waitingLayout;
    private TextView statusText;
    private ImageView backgroundImage;
    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView overlayTimeText;
    private TextView timeText;
    private View muteButton;
    private View cameraButton;
    private View acceptButton;
    private View speakWayButton;
    private View cancelButton;
    private FrameLayout localVideoContainer;
    private FrameLayout remoteVideoContainer;
    private View floatButton;

    private LayoutInflater inflater;
    /**
     * True when this side placed the call (status "拨号中", dialling); it decides which signalling
     * calls are sent, whether chat messages go out and whether billing requests run.
     */
    private boolean fromHome;
    private boolean started = false;

    private SenderInfo senderInfo;
    private String extraJson;

    //设置呼叫超时
    private Runnable timeoutRunnable;
    //呼叫超时
    private static final int CALL_TIME_OUT = 1000 * 60;
    //是否已connect
    private boolean callConnected = false;
    //远端音频是否传输过来
    private boolean remoteAudioReceived;
    //邀请等的铃声
    private MediaPlayer ringtonePlayer;
    //通话开始时间
    private long callStartTime;
    //标识通话计时是否在运行
    private Disposable timerDisposable;
    // log id returned by the video cost request
    private long costLogId;

    /**
     * Returns null while a call screen is active, so callers must check for null before starting
     * it. A null argument just leaves that extra out, and a missing "channel" extra makes onCreate
     * finish at once.
     */
    public static Intent createIntent(String channelName, String peerName, String photo, String extraJson, boolean fromHome) {
        if (sActive) {
            return null;
        }
        Intent intent = new Intent(DoveboxApp.appContext, VideoChatViewActivity.class);
        if (channelName != null) {
            intent.putExtra("channel", channelName);
        }
        if (peerName != null) {
            intent.putExtra("name", peerName);
        }
        if (photo != null) {
            intent.putExtra("photo", photo);
        }
        if (extraJson != null) {
            intent.putExtra("extra", extraJson);
        }
        intent.putExtra("ishome", fromHome);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps the screen awake for as long as this window shows, since a call can run for
        // minutes without any touch.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Registered before the permission request and unregistered in onDestroy, so the
        // @Subscribe handlers below can run for the whole lifetime of the screen.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_video_chat_view);

        // All setup runs only in the grant runnable; on denial the screen shows "no recording
        // permission, call failed" and finishes, and none of the views or the engine are set up.
        PermissionHelper.requestPermission(this,
            new Runnable() {
                @Override
                public void run() {
                    inflater = LayoutInflater.from(VideoChatViewActivity.this);
                    final Intent intent = getIntent();
                    sActive = true;
                    channelName = intent.getStringExtra("channel");
                    // Without a channel the screen ends before any view or engine work; sActive is
                    // already true at this point, but onDestroy clears it.
                    if (channelName == null) {
                        finish();
                        return;
                    }
                    extraJson = intent.getStringExtra("extra");
                    fromHome = intent.getBooleanExtra("ishome", false);
                    // senderInfo is parsed only from a non-empty extra; it supplies call_type (2
                    // selects video) and the two channel keys used by joinChannel.
                    if (!TextUtils.isEmpty(extraJson)) {
                        senderInfo = JsonUtils.fromJson(extraJson, SenderInfo.class);
                    }
                    bindViews();
                    // call_type 2 reads "视频" (video), any other value "语音" (voice), used only in
                    // the incoming-invite status text.
                    String type = senderInfo.call_type == 2 ? "视频" : "语音";
                    // The receiver takes the peer's identity from senderInfo, while the dialler
                    // uses the channel name itself as the peer uid. For example, a dialler intent
                    // with channel "12345" gives peerUid "12345" and peerId 12345.
                    if (!fromHome) {
                        peerUid = "" + senderInfo.getUid();
                        peerName = senderInfo.getName();
                        peerPhoto = senderInfo.getPhotopath();
                        statusText.setText("邀请你" + type + "通话");
                    } else {
                        peerUid = channelName;
                        peerName = intent.getStringExtra("name");
                        peerPhoto = intent.getStringExtra("photo");
                        statusText.setText("拨号中");
                    }
                    // peerUid must be a decimal int here, since Integer.parseInt throws
                    // NumberFormatException on anything else.
                    peerId = Integer.parseInt(peerUid);

                    ImageLoader.displayImageDefaultSize(avatarView, peerPhoto);
                    nameText.setText(peerName);
                    startCall();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("没有录音权限，通话失败");
                    finish();
                }
            });

    }

    /**
     * Must run after setContentView and before anything that reads the view fields; the local
     * preview container is shown only for video calls, and all five buttons route through onClick.
     */
    private void bindViews() {
        bottomButtons = findViewById(R.id.bottom_btns);
        waitingLayout = findViewById(R.id.waiting_layout);
        backgroundImage = (ImageView) findViewById(R.id.iv_image);
        remoteVideoContainer = (FrameLayout) findViewById(R.id.remote_video_view_container);
        timeText = (TextView) findViewById(R.id.video_time);
        floatButton = findViewById(R.id.btn_float);
        floatButton.setVisibility(View.GONE);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        cancelButton = findViewById(R.id.btn_cancel);
        cameraButton = findViewById(R.id.btn_camera);
        muteButton = findViewById(R.id.btn_mute_voice);
        acceptButton = findViewById(R.id.btn_accept);
        speakWayButton = findViewById(R.id.btn_speak_way);
        nameText = (TextView) findViewById(R.id.name);
        statusText = (TextView) findViewById(R.id.status);
        localVideoContainer = (FrameLayout) findViewById(R.id.local_video_view_container);
        localVideoContainer.setVisibility(isVideoCall() ? View.VISIBLE : View.GONE);
        muteButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        speakWayButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * The engine is created first because configureVideo, setupLocalVideo and the speakerphone
     * calls all skip their engine work when rtcEngine is null. Video calls start on the
     * speakerphone and voice calls start on the earpiece.
     */
    private void startCall() {
        createRtcEngine();
        configureVideo();
        setupLocalVideo();
        updateButtonVisibility();
        if (isVideoCall() && rtcEngine != null) {
            rtcEngine.setEnableSpeakerphone(true);
        } else if (rtcEngine != null) {
            rtcEngine.setEnableSpeakerphone(false);
        }

        // The timeout runnable is built once and reused; it fires 60000 ms after startCall and
        // ends the call only if callConnected is still false, and onDestroy cancels it.
        if (timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!callConnected) {
                        handleNoAnswer();
                        CommonUtils.trackEvent("1v1P_chat_timeout_click");
                    }
                }
            };
        }
        MainThreadHandler.getInstance().postDelayed(timeoutRunnable, CALL_TIME_OUT);
        // The ringtone loops until joinChannel or onDestroy stops and releases it through
        // stopRingtone.
        if (ringtonePlayer == null) {
            ringtonePlayer = MediaPlayer.create(this, R.raw.call);
        }
        ringtonePlayer.setLooping(true);
        ringtonePlayer.start();
        // Voice calls show no video, so the peer's blurred photo fills the background instead.
        if (!isVideoCall()) {
            backgroundImage.setVisibility(View.VISIBLE);
            loadBlurredAvatar();
        }
    }

    /**
     * Fetches the peer photo and blurs it to the image view's measured width by a 4:3 height, for
     * example 1080 px wide to 1440 px tall. The blur runs on whichever thread delivers the bitmap,
     * and only setImageBitmap is posted to the main thread.
     */
    private void loadBlurredAvatar() {
        ImageLoadUtils.fetchBitmap(AvatarUrlBuilder.getResizedUrl(peerPhoto, 0, 0), new ImageLoadUtils.BitmapCallback() {
            @Override
            public void onBitmapReady(final Bitmap bitmap) {
                final int width = backgroundImage.getMeasuredWidth();
                final Bitmap blurred = ImageBlurLoader.blurBitmap(bitmap, width, width * 4 / 3, 0, 0, 20.0F);
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        backgroundImage.setImageBitmap(blurred);
                    }
                });
            }
        });
    }

    /**
     * The dialler has no mute button until joinChannel shows it, and the receiver gets the accept
     * button.
     */
    private void updateButtonVisibility() {
        if (fromHome) {
            muteButton.setVisibility(View.GONE);
        } else {
            acceptButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * toast.
     */
    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        //在通话界面连续按两次返回键退出视频通话
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.show("再按一次结束视频通话");
            return;
        }
        // A second press within 2 s finishes the screen and then signals the peer: a connected
        // dialler ends the call, and an unconnected receiver refuses it. A connected receiver or
        // an unconnected dialler sends nothing from here. For example, presses at t and t+1500 ms
        // exit.
        super.onBackPressed();
        if (callConnected) {
            if (fromHome) {
                AgoraCallSignal.endCallInvite(channelName, peerUid);
            }
        } else {
            if (!fromHome) {
                AgoraCallSignal.refuseInvite(channelName, peerUid);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: cancel the no-answer timeout, stop events and the ringtone, stop the
        // timer, leave both channels, then destroy the engine and clear sActive so a new call
        // screen can be created.
        if (timeoutRunnable != null) {
            MainThreadHandler.getInstance().cancel(timeoutRunnable);
        }
        EventBus.getDefault().unregister(this);
        stopRingtone();
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        leaveChannel();
        RtcEngine.destroy();
        rtcEngine = null;
        sActive = false;
        if (callConnected && fromHome) {
            // Only a dialler whose call connected posts the duration; for example, 125 seconds
            // yields "通话时长 02:05".
            sendCallMessage("通话时长 " + formatDuration((System.currentTimeMillis() - callStartTime) / 1000));
        }

    }

    /**
     * The button's selected state doubles as the mute state: it is toggled first and then read
     * back for the engine.
     */
    public void onLocalAudioMuteClicked(View view) {
        view.setSelected(!view.isSelected());
        if (rtcEngine != null) {
            rtcEngine.muteLocalAudioStream(view.isSelected());
        }
    }

    /**
     * Selected means speakerphone on; the toggle happens before the engine reads it.
     */
    public void onSwitchSpeakWay(View v) {
        v.setSelected(!v.isSelected());
        if (rtcEngine != null) {
            rtcEngine.setEnableSpeakerphone(v.isSelected());
        }
    }

    /**
     * The receiver signals acceptance and then joins with toChannelKey. If that key is empty,
     * joinChannel does nothing, but the accept button is still hidden.
     */
    public void onAcceptCallClicked(View view) {
        AgoraCallSignal.acceptInvite(channelName, peerUid);
        joinChannel(senderInfo.toChannelKey);
        acceptButton.setVisibility(View.GONE);
        CommonUtils.trackEvent("1v1P_chat_accept_click");

        //点击接听后500ms重新触发layout
        MainThreadHandler.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                bottomButtons.requestLayout();
            }
        }, 500);
    }

    /**
     * The selected state only changes the button's look; switchCamera flips the camera on every
     * tap.
     */
    public void onSwitchCameraClicked(View v) {
        v.setSelected(!v.isSelected());
        if (rtcEngine != null) {
            rtcEngine.switchCamera();
        }
    }

    /**
     * Once connected, neither branch runs: the button only finishes the screen, and onDestroy then
     * leaves the channel and, for the dialler, posts the duration message.
     */
    public void onEndCallClicked(View view) {
        String event = null;
        if (!callConnected && !fromHome && channelName != null) {
            //对方未连接且是接邀请
            AgoraCallSignal.refuseInvite(channelName, peerUid);
            event = "1v1P_chat_reject_click";
        } else if (!callConnected && channelName != null) {
            //对方未连接且是发邀请
            AgoraCallSignal.endInvite(channelName, peerUid);
            sendCallMessage("已取消");
            event = "1v1P_chat_cancel_click";
        }
        if (event != null) {
            CommonUtils.trackEvent(event);
        }
        finish();
    }

    /**
     * Only the dialler sends chat messages, such as "已取消", "无应答", "已拒绝" or the duration, addressed
     * to the peer's numeric uid along with the call type.
     */
    private void sendCallMessage(String msg) {
        if (fromHome) {
            MqMsgSendHelper.sendVideoCallMsg(msg, senderInfo.call_type, Long.parseLong(peerUid));
        }
    }

    /**
     * The engine is created at most once; a failure is only printed and leaves rtcEngine null,
     * which every later engine use checks for.
     */
    private void createRtcEngine() {
        try {
            if (rtcEngine == null) {
                rtcEngine = RtcEngine.create(getBaseContext(), "YOUR_AGORA_APP_ID", rtcEventHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Video is enabled only for call_type 2, and the same profile is applied in both cases.
     */
    private void configureVideo() {
        if (rtcEngine != null) {
            if (isVideoCall()) {
                rtcEngine.enableVideo();
            } else {
                rtcEngine.disableVideo();
            }
            rtcEngine.setVideoProfile(30, false);
        }
    }

    /**
     * A missing senderInfo counts as a voice call.
     */
    private boolean isVideoCall() {
        return senderInfo != null && senderInfo.call_type == 2;
    }

    /**
     * The preview surface is created and added even for voice calls, where its container is
     * hidden. The overlay Z-order keeps it above the remote surface, and its uid is the current
     * account_id, the same value joinChannel uses.
     */
    private void setupLocalVideo() {
        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        surface.setZOrderMediaOverlay(true);
        localVideoContainer.addView(surface);
        if (rtcEngine != null) {
            rtcEngine.setupLocalVideo(
                new VideoCanvas(surface, 3, (int) DoveboxApp.getInstance().getCurrentUser().account_id));
        }
    }

    /**
     * An empty key does nothing at all, so the ringtone keeps playing and the no-answer timeout
     * stays armed. The key is stored for the error-109 renewal in the event handler, and the
     * signalling join happens before the engine check.
     */
    private void joinChannel(String _channelKey) {
        if (!TextUtils.isEmpty(_channelKey)) {
            stopRingtone();
            this.channelKey = _channelKey;
            AgoraCallSignal.joinChannel(channelName);
            if (rtcEngine == null) {
                showToast("加入频道失败");
                return;
            }
            int code = rtcEngine.joinChannel(_channelKey, channelName, null, (int) DoveboxApp.getInstance().getCurrentUser().account_id);
            if (code != 0) {
                showToast("加入频道失败 code " + code);
                return;
            }
            // Set only after a successful join, so a failed join leaves the no-answer timeout able
            // to end the call.
            callConnected = true;
            muteButton.setVisibility(View.VISIBLE);
            // A video call hides the waiting layout and offers camera switching, while a voice
            // call keeps the avatar layout and offers the speaker toggle instead.
            if (isVideoCall()) {
                waitingLayout.setVisibility(View.GONE);
                cameraButton.setVisibility(View.VISIBLE);
                speakWayButton.setVisibility(View.GONE);
                localVideoContainer.setVisibility(View.VISIBLE);
            } else {
                waitingLayout.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.GONE);
                speakWayButton.setVisibility(View.VISIBLE);
                localVideoContainer.setVisibility(View.GONE);
            }
            startTimer();
        }
    }

    /**
     * Releasing the player and nulling it makes repeated calls, from joinChannel and then
     * onDestroy, harmless.
     */
    private void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    private void showToast(String msg) {
        ToastUtil.show(msg);
    }

    /**
     * The guard keeps a second join from restarting the timer or resetting callStartTime. Interval
     * ticks start after 1 s and are observed on the main thread, and the duration is taken from
     * the wall clock rather than from the tick count.
     */
    private void startTimer() {
        if (timerDisposable == null) {
            callStartTime = System.currentTimeMillis();
            timerDisposable = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {

                @Override
                public void accept(Long aLong) throws Exception {
                    long duration = (System.currentTimeMillis() - callStartTime) / 1000;
                    // The dialler bills once a minute, when the elapsed seconds are 1, 61, 121 and
                    // so on; for example, a tick at 61.4 s gives duration 61 and sends a request.
                    if (duration % 60 == 1 && fromHome) {
                        ApiClient.getInstance().fetchVideoCost(Long.parseLong(peerUid), senderInfo.call_type, (int) duration, costLogId)
                                .enqueue(new BaseApiCallback<VideoCostResponse>() {
                                    @Override
                                    public void onResponse(Call<VideoCostResponse> call, Response<VideoCostResponse> response) {
                                        super.onResponse(call, response);
                                        // A null body is ignored; an unsuccessful body shows the
                                        // server message and ends the call, and a network failure
                                        // ends it too.
                                        VideoCostResponse body = response.body();
                                        if (body == null) return;
                                        if (body.isSuccess()) {
                                            if (body.data != null) {
                                                costLogId = body.data.log_id;
                                            }
                                        } else {
                                            showToast(body.getMsg());
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<VideoCostResponse> call, Throwable t) {
                                        super.onFailure(call, t);
                                        finish();
                                    }
                                });
                    }
                    String text = formatDuration(duration);
                    statusText.setText(text);
                    if (overlayTimeText != null) {
                        overlayTimeText.setText(text);
                    }
                    if (isVideoCall() && timeText != null) {
                        timeText.setText(text);
                    }
                    // After more than 10 seconds with no remote audio frame, the peer is treated
                    // as gone; for example, duration 11 with the flag still false closes the
                    // screen.
                    if (duration > 10 && !remoteAudioReceived) {
                        ToastUtil.show("对方已挂断");
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Hours appear only when non-zero and are not padded, while minutes and seconds always have
     * two digits. For example, 75 gives "01:15" and 3725 gives "1:02:05".
     */
    @NonNull
    private String formatDuration(long duration) {
        long h = duration / 3600;
        long m = duration % 3600 / 60;
        long s = duration % 60;
        return (h == 0 ? "" : h + ":") + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
    }

    /**
     * Only the first decoded remote uid gets a surface; later ones return early. The uid tag lets
     * setRemoteVideoMuted match the surface to the user.
     */
    private void setupRemoteVideo(int uid) {
        if (remoteVideoContainer.getChildCount() >= 1) {
            return;
        }

        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        remoteVideoContainer.addView(surface);
        if (rtcEngine != null) {
            rtcEngine.setupRemoteVideo(new VideoCanvas(surface, 3, uid));
        }
        surface.setTag(uid); // for mark purpose
    }

    /**
     * Leaves the signalling channel only when a channel name is set, and the media channel only
     * when an engine exists.
     */
    private void leaveChannel() {
        if (!TextUtils.isEmpty(channelName)) {
            AgoraCallSignal.leaveChannel(channelName);
        }
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
    }

    /**
     * Any remote user going offline ends the whole call.
     */
    private void handleRemoteOffline() {
        remoteVideoContainer.removeAllViews();
        showToast("通话结束");
        statusText.setText("通话结束");
        finish();
    }

    /**
     * Looks up the container's first child and hides or shows it only when its tag equals the
     * muted uid; it does nothing if no remote surface exists yet.
     */
    private void setRemoteVideoMuted(int uid, boolean muted) {
        FrameLayout container = (FrameLayout) findViewById(R.id.remote_video_view_container);
        SurfaceView surface = (SurfaceView) container.getChildAt(0);
        if (surface == null) {
            return;
        }
        Object tag = surface.getTag();
        if (tag != null && (Integer) tag == uid) {
            surface.setVisibility(muted ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * On a matching refusal, a dialler that never connected records "已拒绝" (refused) in chat, and
     * every match finishes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoteRefuseEvent event) {
        if (event.matchesChannel(channelName)) {
            if (fromHome && !callConnected) {
                sendCallMessage("已拒绝");
            }
            statusText.setText("通话取消");
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoteEndEvent event) {
        // Both the channel and the session key, compared against peerUid, must match before the
        // call ends.
        if (!event.matchesChannel(channelName) || !event.matchesSessionKey(peerUid)) {
            return;
        }
        showToast("通话已结束");
        statusText.setText("通话结束");
        finish();
    }

    /**
     * Reached only from the timeout runnable while not connected; sendCallMessage posts "无应答" (no
     * answer) only for the dialler.
     */
    private void handleNoAnswer() {
        showToast("对方无应答");
        sendCallMessage("无应答");
        statusText.setText("通话结束");
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChannelErrorEvent event) {
        // Errors for other channels are ignored; a matching one ends the screen.
        if (!event.matchesChannel(channelName)) {
            return;
        }
        showToast("通话结束");
        statusText.setText("通话结束");
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoteAcceptEvent event) {
        // The dialler joins with fromChannelKey once the peer accepts, so senderInfo must be set
        // by this point.
        if (event.matchesChannel(channelName)) {
            joinChannel(senderInfo.fromChannelKey);
        }
    }

    /**
     * Dispatches by view identity to the handlers above; clicks on any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == muteButton) {
            onLocalAudioMuteClicked(v);
        } else if (v == cameraButton) {
            onSwitchCameraClicked(v);
        } else if (v == acceptButton) {
            onAcceptCallClicked(v);
        } else if (v == speakWayButton) {
            onSwitchSpeakWay(v);
        } else if (v == cancelButton) {
            onEndCallClicked(v);
        }
    }
}
