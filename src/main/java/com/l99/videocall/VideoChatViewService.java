/*
 * Runs one voice or video call in overlay windows owned by a Service. onCreate adds the
 * full-screen call layout; onStartCommand reads the channel, the sender JSON and whether this side
 * placed the call, then initCallUi starts the RTC engine, local preview, looping ringtone and a
 * 60-second no-answer timeout. joinChannel makes the call live, reached from the accept button
 * when receiving or from a RemoteAcceptEvent when placing, and starts a one-second timer for
 * duration, per-minute cost reports and a no-remote-audio cut-off. Ending paths call stopSelf, and
 * onDestroy does all teardown: overlays, end or refuse signal, channel leave, engine destroy.
 */
package com.l99.videocall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.l99.bedutils.display.DisplayUtils;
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

/**
 * running is set once onStartCommand gets a non-null intent and cleared in onDestroy; being
 * static, it can be read through isRunning without an instance.
 */
@Deprecated
public class VideoChatViewService extends Service implements View.OnClickListener {

    private static final String TAG = "VideoChatViewService";
    private static boolean running;

    /** The form SchemeRouter asks in: whether a call is on. */
    public static boolean isVideoChatting() {
        return isRunning();
    }

    public static boolean isRunning() {
        // True while a service instance is between start and destroy, or while
        // VideoChatViewActivity.isActive() returns true.
        return running || VideoChatViewActivity.isActive();
    }

    private MediaPlayer ringtone;
    /**
     * Callbacks that touch views are reposted to the main thread through MainThreadHandler;
     * onError and onFirstRemoteAudioFrame run on the engine's calling thread and touch only fields
     * and the engine.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Log.e("VideoCallHelper", "视频渲染成功");
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, final int reason) {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserOffline();
                }
            });
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setRemoteVideoVisible(uid, muted);
                }
            });
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            Log.e("VideoCallHelper", "error:" + err);
            // Error 109 renews with the key stored by joinChannel; before a join channelKey is
            // null and the error is only logged.
            if (err == 109 && channelKey != null) {
                rtcEngine.renewChannelKey(channelKey);
            }
        }

        @Override
        public void onFirstRemoteAudioFrame(int i, int i1) {
            super.onFirstRemoteAudioFrame(i, i1);
            // Read by the timer: if no remote audio frame has arrived once more than 10 seconds
            // have passed since joining, the call is ended.
            remoteJoined = true;
        }
    };
    /**
     * Parsed from peerId in onStartCommand; used as the remote uid when toggleFloat rebuilds
     * video, where 0 or below skips the remote setup.
     */
    private int peerUid;
    /**
     * Decimal uid string of the other side: the sender's uid when receiving, the channel name
     * itself when placing the call.
     */
    private String peerId;
    private String peerName = "";
    private String peerPhoto = "";
    private Runnable timeoutRunnable;
    private SenderInfo senderInfo;
    /**
     * Set by joinChannel and kept for the error-109 renewal in the engine handler.
     */
    private String channelKey;
    private TextView nameView;
    private TextView statusView;
    private FrameLayout localVideoContainer;
    private FrameLayout remoteVideoContainer;
    private String channelName;
    private LayoutInflater inflater;
    private View rootView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean fromHome;
    private Disposable timerDisposable;
    private long startTime;
    private View cancelButton;
    private View cameraButton;
    private View muteButton;
    private View acceptButton;
    private View speakerButton;
    private String extraJson;
    private TextView videoTime;
    private RtcEngine rtcEngine;
    private boolean remoteJoined;
    private View floatButton;
    private boolean floating = false;
    private View audioFloatView;
    private FrameLayout smallVideoFloat;
    /**
     * Set in joinChannel before the engine join; decides whether the timeout fires, whether
     * onDestroy sends end or refuse, and whether the duration message goes out.
     */
    private boolean joined;
    private TextView floatCallTime;
    /**
     * 0 until the first successful cost report; each later report sends back the last log_id
     * returned.
     */
    private long logId;
    private ImageView backgroundImage;

    private View waitingLayout;
    private SimpleDraweeView avatarView;

    /**
     * Stops the running call service, if the application context is available.
     */
    public static void stopVideoChat() {
        // stopService leads to onDestroy, which does all teardown; with no application context
        // nothing happens.
        Context context = DoveboxApp.appContext;
        if (context != null) {
            context.stopService(new Intent(context, VideoChatViewService.class));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int superInt = super.onStartCommand(intent, flags, startId);
        // Without an intent there is no call data, so the service stops at once; onDestroy still
        // runs and removes the window added in onCreate.
        if (intent == null) {
            stopSelf();
            return superInt;
        }

        // Set before the remaining checks; if they stop the service, onDestroy clears it again.
        running = true;

        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

        channelName = intent.getStringExtra("channel");

        if (channelName == null) {
            stopSelf();
            return superInt;
        }

        extraJson = intent.getStringExtra("extra");

        fromHome = intent.getBooleanExtra("ishome", false);

        // An empty or missing extra leaves senderInfo null, which stops the service below.
        if (!TextUtils.isEmpty(extraJson)) {
            senderInfo = JsonUtils.fromJson(extraJson, SenderInfo.class);
        }

        if (senderInfo == null) {
            stopSelf();
            return superInt;
        }

        // Views must be bound before statusView, avatarView and nameView are used below.
        bindViews();

        // call_type 2 is the case isVideoCall treats as video.
        String textCallType = senderInfo.call_type == 2 ? "" : "";
        // The receiving side takes the peer from the sender extras; the placing side (ishome) uses
        // the channel name as peer id and takes name and photo from separate extras.
        if (!fromHome) {
            peerId = "" + senderInfo.getUid();
            peerName = senderInfo.getName();
            peerPhoto = senderInfo.getPhotopath();
            statusView.setText("" + textCallType + "");
        } else {
            peerId = channelName;
            peerName = intent.getStringExtra("name");
            peerPhoto = intent.getStringExtra("photo");

            statusView.setText("");
        }
        // peerId has to be an int string: channel "10234" gives 10234, while a non-numeric id
        // makes parseInt throw NumberFormatException.
        peerUid = Integer.parseInt(peerId);


        ImageLoader.displayImageDefaultSize(avatarView, peerPhoto);
        nameView.setText(peerName);


        initCallUi();

        return superInt;
    }

    @Override
    public void onCreate() {
        // Registered here and unregistered in onDestroy, so the four @Subscribe handlers below
        // receive events only during this service's lifetime.
        EventBus.getDefault().register(this);
        super.onCreate();

        inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.activity_video_chat_view, null);

        windowManager = (WindowManager) this.getApplication().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The full-screen window is attached before onStartCommand runs; onDestroy removes it
        // without a check, relying on this add.
        windowManager.addView(rootView, layoutParams);
    }

    @NonNull
    private WindowManager.LayoutParams createLayoutParams(int width, int height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = width;
        layoutParams.height = height;
        return layoutParams;
    }

    /**
     * Looks up the views of the call layout and wires the buttons.
     */
    private void bindViews() {


        waitingLayout = rootView.findViewById(R.id.waiting_layout);
        remoteVideoContainer = (FrameLayout) rootView.findViewById(R.id.remote_video_view_container);

        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_image);

        floatButton = rootView.findViewById(R.id.btn_float);
        videoTime = (TextView) rootView.findViewById(R.id.video_time);
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.avatar);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        cameraButton = rootView.findViewById(R.id.btn_camera);
        muteButton = rootView.findViewById(R.id.btn_mute_voice);
        acceptButton = rootView.findViewById(R.id.btn_accept);
        speakerButton = rootView.findViewById(R.id.btn_speak_way);
        nameView = (TextView) rootView.findViewById(R.id.name);
        statusView = (TextView) rootView.findViewById(R.id.status);
        localVideoContainer = (FrameLayout) rootView.findViewById(R.id.local_video_view_container);
        // Local preview stays hidden until joinChannel shows it for a video call.
        localVideoContainer.setVisibility(View.INVISIBLE);
        // The float button stays hidden until joinChannel runs.
        floatButton.setVisibility(View.GONE);

        muteButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        floatButton.setOnClickListener(this);

    }

    /**
     * The engine must exist before configureVideo and setupLocalVideo, which call it directly;
     * speakerphone starts on for video and off for voice.
     */
    private void initCallUi() {
        initRtcEngine();
        configureVideo();
        setupLocalVideo();
        updateMuteVisibility();
        if (isVideoCall() && rtcEngine != null) {
            rtcEngine.setEnableSpeakerphone(true);
        } else if (rtcEngine != null) {
            rtcEngine.setEnableSpeakerphone(false);
        }

        // A single Runnable is kept so onDestroy can cancel exactly the one posted here.
        if (timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // Once joined, the timeout does nothing.
                    if (!joined) {
                        onTimeout();
                        CommonUtils.trackEvent("1v1P_chat_timeout_click");
                    }
                }
            };
        }
        // Fires 60 000 ms after the call UI starts.
        MainThreadHandler.getInstance().postDelayed(timeoutRunnable, 1000 * 60);
        if (ringtone == null) {
            ringtone = MediaPlayer.create(this, R.raw.call);
        }
        // Loops until stopRingtone runs from joinChannel or onDestroy.
        ringtone.setLooping(true);
        ringtone.start();

        // Voice calls show the peer's photo, blurred, behind the controls.
        if (!isVideoCall()) {
            backgroundImage.setVisibility(View.VISIBLE);
            loadBackground();
        }
    }

    private void loadBackground() {
        ImageLoadUtils.fetchBitmap(AvatarUrlBuilder.getResizedUrl(peerPhoto, 0, 0), new ImageLoadUtils.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // The blur gets the image view's measured width and four thirds of it, e.g. 720
                // and 960.
                int size = backgroundImage.getMeasuredWidth();
                Bitmap result = ImageBlurLoader.blurBitmap(bitmap, size, size * 4 / 3, 0, 0, 20);
                backgroundImage.setImageBitmap(result);
            }
        });

    }

    private void updateMuteVisibility() {
        // The caller starts without the mute button; the callee gets the accept button
        if (fromHome) {
            muteButton.setVisibility(View.GONE);
        } else {
            acceptButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Teardown for every exit: windows and listeners first, then the peer signal, then channel and
     * engine; running is cleared only after the engine is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeoutRunnable != null) {
            MainThreadHandler.getInstance().cancel(timeoutRunnable);
        }
        EventBus.getDefault().unregister(this);
        stopRingtone();
        // Float views are removed only if attached, since WindowManager.removeView throws for a
        // view it does not hold.
        if (audioFloatView != null && audioFloatView.getParent() != null) {
            windowManager.removeView(audioFloatView);
        }
        if (smallVideoFloat != null && smallVideoFloat.getParent() != null) {
            windowManager.removeView(smallVideoFloat);
        }
        windowManager.removeView(rootView);
        // A joined call is ended; a call never joined is refused, on either side.
        if (joined) {
            AgoraCallSignal.endCallInvite(channelName, peerId);
        } else {
            AgoraCallSignal.refuseInvite(channelName, peerId);
        }

        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        leaveChannel();
        // The static destroy releases the engine created in initRtcEngine.
        RtcEngine.destroy();
        rtcEngine = null;

        running = false;
        // Only the placing side reports the length, measured from startTime, e.g. 125 seconds as
        // 2:05.
        if (joined && fromHome) {
            sendVideoCallMessage("" + formatDuration((System.currentTimeMillis() - startTime) / 1000));
        }
    }

    /**
     * A second call does nothing, since the player is nulled after release.
     */
    private void stopRingtone() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone.release();
            ringtone = null;
        }
    }

    public void toggleMute(View clickView) {
        // Selected means muted: the engine's local audio mute follows the toggled state.
        clickView.setSelected(!clickView.isSelected());
        rtcEngine.muteLocalAudioStream(clickView.isSelected());
    }

    public void toggleSpeaker(View clickView) {
        // Selected means speakerphone on.
        clickView.setSelected(!clickView.isSelected());
        rtcEngine.setEnableSpeakerphone(clickView.isSelected());
    }

    public void acceptCall(View clickView) {
        // The receiving side accepts and joins with toChannelKey; the placing side joins with
        // fromChannelKey when the RemoteAcceptEvent arrives.
        AgoraCallSignal.acceptInvite(channelName, peerId);
        joinChannel(senderInfo.toChannelKey);
        // Hidden so the accept button cannot be pressed again.
        acceptButton.setVisibility(View.GONE);
        CommonUtils.trackEvent("1v1P_chat_accept_click");
    }

    public void switchCamera(View clickView) {
        clickView.setSelected(!clickView.isSelected());
        rtcEngine.switchCamera();
    }

    public void hangUp(View clickView) {
        // A joined call only stops; the placing side still ringing ends the invite and sends the
        // call message; the receiving side still ringing refuses; a null channel only stops.
        // onDestroy then sends its own end or refuse as well.
        if (this.joined || this.fromHome || channelName == null) {
            if (!this.joined && channelName != null) {
                AgoraCallSignal.endInvite(channelName, peerId);
                sendVideoCallMessage("");
                CommonUtils.trackEvent("");
            }
        } else {
            AgoraCallSignal.refuseInvite(channelName, peerId);
            CommonUtils.trackEvent("");
        }
        stopSelf();

    }

    private void sendVideoCallMessage(String content) {
        // Only the placing side sends call messages; peerId is parsed as the receiver's long id.
        if (fromHome) {
            MqMsgSendHelper.sendVideoCallMsg(content, senderInfo.call_type, Long.parseLong(peerId));
        }
    }

    /**
     * 初始化RtcEngine
     */
    private void initRtcEngine() {
        try {
            // Created once per service; if create throws, the trace is printed and rtcEngine stays
            // null.
            if (rtcEngine == null) {
                rtcEngine = RtcEngine.create(getBaseContext(), "", rtcEventHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置视频配置
     */
    private void configureVideo() {
        if (isVideoCall()) {
            rtcEngine.enableVideo();
        } else {
            rtcEngine.disableVideo();
        }

        rtcEngine.setVideoProfile(30, false);
    }

    private boolean isVideoCall() {
        return (senderInfo != null && senderInfo.call_type == 2);
    }


    /**
     * Adds a renderer for this user's camera, ordered as a media overlay so it draws above the
     * remote surface; the uid is the account id cast to int, the same uid joinChannel joins with.
     */
    private void setupLocalVideo() {
        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        surface.setZOrderMediaOverlay(true);
        localVideoContainer.addView(surface);
        int uid = (int) DoveboxApp.getInstance().getCurrentUser().account_id;
        rtcEngine.setupLocalVideo(new VideoCanvas(surface, 3, uid));
    }

    private void joinChannel(String channelKey) {
        floatButton.setVisibility(View.VISIBLE);
        // An empty key skips the join: the ringtone keeps playing, joined stays false and the
        // 60-second timeout can still end the call. The float button is shown either way.
        if (TextUtils.isEmpty(channelKey)) {
            return;
        }
        stopRingtone();
        this.channelKey = channelKey;
        // joined is set before the engine join, so a failed join below still makes onDestroy send
        // an end rather than a refuse.
        this.joined = true;
        AgoraCallSignal.joinChannel(channelName);
        int channelJoinCode = rtcEngine.joinChannel(channelKey, channelName, null, (int) DoveboxApp.getInstance().getCurrentUser().account_id);
        // A non-zero return code from the engine join counts as failure: the code is shown and the
        // call ends.
        if (channelJoinCode != 0) {
            showToast("加入频道失败 code " + channelJoinCode);
            stopSelf();
            return;
        }
        muteButton.setVisibility(View.VISIBLE);
        // Video shows the camera switch and local preview; voice shows the waiting layout and the
        // speaker switch.
        if (isVideoCall()) {
            waitingLayout.setVisibility(View.GONE);
            cameraButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.GONE);
            localVideoContainer.setVisibility(View.VISIBLE);
        } else {
            waitingLayout.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.GONE);
            speakerButton.setVisibility(View.VISIBLE);
            localVideoContainer.setVisibility(View.INVISIBLE);
        }
        startTimer();
    }

    private void showToast(String s) {
        ToastUtil.show(s);
    }

    private void startTimer() {
        // The null check keeps a single timer; startTime is fixed at the first join and shared by
        // the tick and onDestroy.
        if (timerDisposable == null) {
            startTime = System.currentTimeMillis();
            timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onTick((Long) o);
                        }

                        public void onTick(Long index) throws Exception {
                            // Elapsed whole seconds come from the wall clock, not from the tick
                            // index.
                            long duration = (System.currentTimeMillis() - startTime) / 1000;
                            // Reports fire when elapsed seconds mod 60 is 1, that is at 1, 61, 121
                            // and so on, from the placing side only.
                            if (duration % 60 == 1 && fromHome) {
                                // The caller reports the call cost once a minute
                                ApiClient.getInstance()
                                        .fetchVideoCost(Long.parseLong(peerId), senderInfo.call_type, (int) duration, logId)
                                        .enqueue(new BaseApiCallback<VideoCostResponse>() {
                                            @Override
                                            public void onResponse(Call<VideoCostResponse> call, Response<VideoCostResponse> response) {
                                                super.onResponse(call, response);
                                                VideoCostResponse body = response.body();
                                                // With no body nothing changes, and the next report
                                                // comes a minute later.
                                                if (body == null) {
                                                    return;
                                                }
                                                // A refused charge shows the server message and ends
                                                // the call; success keeps log_id for the next
                                                // report.
                                                if (!body.isSuccess()) {
                                                    showToast(body.getMsg());
                                                    stopSelf();
                                                } else {
                                                    if (body.data != null) {
                                                        logId = body.data.log_id;
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<VideoCostResponse> call, Throwable t) {
                                                super.onFailure(call, t);
                                                // A failed request ends the call.
                                                stopSelf();
                                            }
                                        });
                            }
                            // The same text goes to the status line, the float label when present
                            // and the video time label.
                            String time = formatDuration(duration);
                            statusView.setText(time);
                            if (floatCallTime != null) {
                                floatCallTime.setText(time);
                            }

                            if (isVideoCall() && videoTime != null) {
                                videoTime.setText(time);
                            }
                            // At second 11 with remoteJoined still false, a toast is shown and the
                            // service stops.
                            if (duration > 10 && !remoteJoined) {
                                ToastUtil.show("");
                                stopSelf();
                            }
                        }
                    });
        }
    }

    @NonNull
    private String formatDuration(long duration) {
        // Hours appear only when nonzero, minutes are unpadded and seconds padded to two digits:
        // 65 gives 1:05, 3725 gives 1:2:05.
        long hour = duration / 3600;
        String minute = (duration % 3600) / 60 + "";
        minute = (duration % 3600) / 60 < 10 ? "" + minute : "" + minute;
        String second = duration % 60 + "";
        second = duration % 60 < 10 ? "0" + second : second + "";
        return (hour == 0 ? "" : hour + ":") + minute + ":" + second;
    }

    private void setupRemoteVideo(int uid) {
        // Only the first remote uid whose video decodes gets a surface; later ones return here.
        int count = remoteVideoContainer.getChildCount();

        if (count >= 1) {
            return;
        }


        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        remoteVideoContainer.addView(surface);
        rtcEngine.setupRemoteVideo(new VideoCanvas(surface, 3, uid));
        // The tag lets setRemoteVideoVisible match mute callbacks to this surface.
        surface.setTag(uid); // marks the surface with the remote uid
    }

    private void leaveChannel() {
        // The signalling leave needs a channel name and the engine leave needs an engine; either
        // can be absent when the service stopped early.
        if (!TextUtils.isEmpty(this.channelName)) {
            AgoraCallSignal.leaveChannel(this.channelName);
        }

        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
    }

    private void onRemoteUserOffline() {
        // The remote surface is dropped and the call ends.
        remoteVideoContainer.removeAllViews();
        showToast("");
        statusView.setText("");
        stopSelf();
    }

    private void setRemoteVideoVisible(int uid, boolean muted) {
        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.remote_video_view_container);
        SurfaceView surface = (SurfaceView) container.getChildAt(0);
        if (surface == null) {
            return;
        }
        Object tag = surface.getTag();
        // Only a surface tagged with the same uid reacts: muted hides it, unmuted shows it.
        if (tag != null && (Integer) tag == uid) {
            surface.setVisibility(muted ? View.GONE : View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoteRefuseEvent event) {
        // Events for other channels are ignored; a refusal before joining makes the placing side
        // send the call message.
        if (event.matchesChannel(channelName)) {
            if (fromHome && !joined) {
                sendVideoCallMessage("");
            }
            statusView.setText("");
            stopSelf();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoteEndEvent event) {
        // Same channel filter and pre-join message as the refusal, plus a toast.
        if (event.matchesChannel(channelName)) {
            if (fromHome && !joined) {
                sendVideoCallMessage("");
            }
            showToast("");
            statusView.setText("");
            stopSelf();
        }
    }

    /**
     * Reached only from the timeout runnable while not joined; the message goes out only on the
     * placing side.
     */
    private void onTimeout() {
        showToast("");
        sendVideoCallMessage("");
        statusView.setText("");
        stopSelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChannelErrorEvent event) {
        showToast("" + event.channel + "/" + event.code);
        statusView.setText("");
        stopSelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoteAcceptEvent event) {
        // The placing side joins with fromChannelKey once its invite is accepted.
        if (event.matchesChannel(channelName)) {
            joinChannel(senderInfo.fromChannelKey);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == muteButton) {
            toggleMute(view);
        } else if (view == cameraButton) {
            switchCamera(view);
        } else if (view == acceptButton) {
            acceptCall(view);
        } else if (view == speakerButton) {
            toggleSpeaker(view);
        } else if (view == cancelButton) {
            hangUp(view);
        } else if (view == floatButton) {
            toggleFloat();
        }

    }

    private void toggleFloat() {
        // The flag flips first, so the same method both enters and leaves float mode, and the
        // floats' click listeners call it to return.
        floating = !floating;
        if (!isVideoCall()) {
            if (floating) {
                rootView.setVisibility(View.GONE);
                // Voice float: the full layout is hidden and a fresh 65 by 85 dp window showing
                // the call time is added; floatCallTime lets the timer update it.
                audioFloatView = inflater.inflate(R.layout.view_audio_float, null);
                floatCallTime = (TextView) audioFloatView.findViewById(R.id.call_time);
                audioFloatView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFloat();
                    }
                });
                WindowManager.LayoutParams layoutParams = createLayoutParams(DisplayUtils.dpToPx(65.0F), DisplayUtils.dpToPx(85.0F));
                windowManager.addView(audioFloatView, layoutParams);
                makeDraggable(audioFloatView, layoutParams);
            } else {
                CommonUtils.trackEventWithParam("", "homeP_float_click");
                rootView.setVisibility(View.VISIBLE);
                if (audioFloatView != null) {
                    windowManager.removeView(audioFloatView);
                }
            }
            return;
        }
        if (floating) {
            // Video float: both containers are emptied, dropping the full-screen surfaces, and a
            // 91 by 162 dp window renders the peer instead.
            localVideoContainer.removeAllViews();
            remoteVideoContainer.removeAllViews();
            rootView.setVisibility(View.GONE);
            smallVideoFloat = (FrameLayout) inflater.inflate(R.layout.view_small_video_layout, null);
            smallVideoFloat.setVisibility(View.VISIBLE);
            SurfaceView surfaceView = RtcEngine.CreateRendererView(getBaseContext());
            smallVideoFloat.addView(surfaceView);

            smallVideoFloat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFloat();
                }
            });
            WindowManager.LayoutParams layoutParams = createLayoutParams(DisplayUtils.dpToPx(91.0F), DisplayUtils.dpToPx(162.0F));
            windowManager.addView(smallVideoFloat, layoutParams);
            makeDraggable(smallVideoFloat, layoutParams);
            surfaceView.setTag(peerUid);
            // Without a positive peerUid the float keeps an empty surface, and no remote setup or
            // preview happens.
            if (peerUid <= 0) {
                return;
            }
            rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, 3, peerUid));
            rtcEngine.startPreview();
        } else {
            CommonUtils.trackEventWithParam("", "homeP_float_click");
            rootView.setVisibility(View.VISIBLE);
            if (smallVideoFloat != null) {
                windowManager.removeView(smallVideoFloat);
            }
            // Back to full screen: local and remote surfaces are rebuilt only when peerUid is
            // positive, and the preview restarts.
            localVideoContainer.removeAllViews();
            remoteVideoContainer.removeAllViews();
            floatButton.setVisibility(View.VISIBLE);
            if (peerUid > 0) {
                setupLocalVideo();
                setupRemoteVideo(peerUid);
            }
            localVideoContainer.setVisibility(View.INVISIBLE);
            rtcEngine.startPreview();

        }
    }

    /**
     * Moves the window so its centre follows the finger on each touch event.
     */
    private void makeDraggable(final View target, final WindowManager.LayoutParams params) {
        target.setOnTouchListener(new View.OnTouchListener() {

            int downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // E.g. raw (500, 800) on a 200 by 240 view with a 60 px status bar gives x 400 and
                // y 620.
                params.x = (int) event.getRawX() - target.getMeasuredWidth() / 2;
                params.y = (int) event.getRawY() - target.getMeasuredHeight() / 2 - DoveboxApp.statusBarHeight;
                windowManager.updateViewLayout(target, params);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release after dragging is consumed so it does not count as a click
                        if (Math.abs(downX - (int) event.getRawX()) > 10 || Math.abs(downY - (int) event.getRawY()) > 10) {
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

}
