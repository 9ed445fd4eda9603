/*
 * A camera preview view that pushes a live video stream through the Qiniu Pili
 * MediaStreamingManager. The view must be inflated through the two-argument constructor, which
 * builds the child views and registers for EventBus network events. Callers then call
 * setRecorderOptions to build the profile, camera and microphone settings, then
 * setRecorderWorkMode to create and prepare the manager. The READY state starts streaming. Losing
 * the stream arms timers on the main-thread handler, and a new Wi-Fi or mobile connection restarts
 * streaming after ten seconds. stopRecording, pauseStreaming, resumeStreaming and destroy tie the
 * stream to the host's lifecycle.
 */
package com.l99.live.push;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.live.push.ui.RotateLayout;
import com.l99.smallfeature.NetworkChangeReceiver;
import com.l99.ui.userdomain.adapter.ImageBlurLoader;
import com.l99.widget.ToastUtil;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting.CAMERA_FACING_ID;
import com.qiniu.pili.droid.streaming.FrameCapturedCallback;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CSLiveShowRecorderView extends FrameLayout implements
        StreamStatusCallback,
        StreamingPreviewCallback,
        StreamingSessionListener,
        StreamingStateChangedListener {

    private static final String logTag = "LiveShowRecorder";
    protected StreamingProfile streamingProfile;
    protected MicrophoneStreamingSetting microphoneSetting;
    protected MediaStreamingManager streamingManager;
    protected CameraStreamingSetting cameraSetting;
    private CameraPreviewFrameView previewView;
    private TextView statusText;
    /**
     * Starts as a newline; onStateChanged appends a line for each IOERROR or DISCONNECTED state,
     * so the text keeps growing for the life of the view.
     */
    protected String statusMessage = "\n";
    private RotateLayout focusLayout;
    private Activity activity;
    /**
     * maxZoom is read from the manager once the READY state arrives.
     */
    private int currentZoom = 0;
    private int maxZoom = 0;
    /**
     * Runs from cancelSnapshot, on the TaskExecutor rather than the UI thread.
     */
    private final SnapshotTask snapshotTask = new SnapshotTask();
    private SwitchCameraTask switchCameraTask = new SwitchCameraTask();
    /**
     * Index into the camera-facing enum by ordinal; SwitchCameraTask advances it on each switch,
     * starting from the front camera chosen in setRecorderOptions.
     */
    private int cameraFacing = CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal();
    /**
     * True from the READY state until pauseStreaming; scheduleSwitchCamera does nothing while it
     * is false.
     */
    protected boolean ready = false;
    /**
     * Set by stopRecording and cleared by startStreaming; the SHUTDOWN case reads it to tell a
     * requested stop from a lost stream.
     */
    private volatile boolean stopRequested = false;
    AspectFrameLayout aspectLayout;
    ImageView bgImage;
    public CSLiveShowRecorderView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and registers with EventBus, so a view built
     * through the other two has no preview view or aspect layout.
     */
    public CSLiveShowRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The isRegistered check keeps EventBus from rejecting a second registration of the same
        // object.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initViews(context);
    }

    public CSLiveShowRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void stopStreaming()
    {
        if(streamingManager!=null) {
            streamingManager.stopStreaming();
        }
    }
    /**
     * Clearing stopRequested here means that after any restart, including the delayed network
     * restarts, a later SHUTDOWN arms the reconnect timers again.
     */
    private void startStreaming(){
        if(streamingManager !=null){
            stopRequested = false;
            streamingManager.startStreaming();
        }
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_liveshow_recorder,this,true);
        statusText = (TextView) findViewById(R.id.stream_status);
        bgImage = (ImageView) findViewById(R.id.bg_finish);
        aspectLayout = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        // The preview surface is looked up inside the aspect layout; setRecorderWorkMode hands it
        // to the streaming manager.
        previewView = (CameraPreviewFrameView)aspectLayout.findViewById(R.id.cameraPreview_surfaceView);

    }


    /**
     * Needs streamingManager to exist, so it runs at the end of setRecorderWorkMode; the null
     * check on focusLayout binds the indicator only once per view.
     */
    protected void initFocusIndicator() {
        if (focusLayout == null) {
            focusLayout = (RotateLayout) findViewById(R.id.focus_indicator_rotate_layout);
            streamingManager.setFocusAreaIndicator(focusLayout, focusLayout.findViewById(R.id.focus_indicator));
        }
    }
    /**
     * Posting to the main thread lets callers on any thread show a toast.
     */
    private void showToast(final String msg){
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(msg);
            }
        });
    }
    // 5: ask the user to continue or quit on a poor connection, 6: quit the live show
    protected Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // case 5 dereferences activity, so setRecorderWorkMode must have run before either
            // timer fires; the isFinishing check keeps the dialog off an activity that is already
            // closing.
            switch (msg.what){
                case 5:
                    if(!activity.isFinishing()) {
                        DialogHelper.showConfirmCancelDialog(activity, null, "当前网络状态较差，影响了观看效果，建议更换网络或退出重新开播", "继续播", "退出直播", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which == DialogInterface.BUTTON_POSITIVE){
                                   finishActivity();
                                }
                            }
                        });
                    };
                    break;
                case 6:
                    finishActivity();
                    break;
            }
        }
    };

    @Override
    public void onStateChanged(final StreamingState streamingState, Object o) {
        Log.e("onStateChanged: ", streamingState.toString());
        switch (streamingState) {
            case PREPARING:
                return;
            case READY:
                // maxZoom can only be read once the manager is prepared, which is what READY
                // reports; streaming then starts right away without a separate call from the host.
                ready = true;
                maxZoom = streamingManager.getMaxZoom();
                startStreaming();
                return;
            case CONNECTING:
                return;
            case STREAMING:
                // Reaching STREAMING again cancels the pending poor-connection prompt and the
                // forced exit.
                handler.removeMessages(5);
                handler.removeMessages(6);
                return;

            case SHUTDOWN:
                // Losing the stream starts two timers: if it is not back to STREAMING within 20
                // seconds the user is asked whether to continue, and after 60 seconds the activity
                // is closed. The STREAMING case cancels both. A shutdown requested through
                // stopRecording starts no timers.
                if (stopRequested) {
                    return;
                }
                handler.sendEmptyMessageDelayed(5,20*1000L);
                handler.sendEmptyMessageDelayed(6,60*1000L);
                return;
            case IOERROR:
                statusMessage += "IOERROR\n";
                return;
            case DISCONNECTED:
                statusMessage += "DISCONNECTED\n";
                return;
            case OPEN_CAMERA_FAIL:
                return;
            case AUDIO_RECORDING_FAIL:
                return;
            case INVALID_STREAMING_URL:
                showToast("直播错误");
                return;
            case UNKNOWN:
                return;
            case SENDING_BUFFER_EMPTY:
                return;
            case SENDING_BUFFER_FULL:
                return;
            case CAMERA_SWITCHED:
                Log.i(logTag, "camera switched");
                return;
            default:
                return;
        }
    }

    /**
     * Despite the name, this runs the snapshot task, which grabs a frame for the blurred
     * background before stopRecording stops the stream.
     */
    private void cancelSnapshot() {
        TaskExecutor.getInstance().execute(snapshotTask);
    }

    // DNSPod over HTTP, the system resolver and DNSPod's public DNS server
    private DnsManager getMyDnsManager() {
        IResolver dnspodResolver = new DnspodFree();
        IResolver systemResolver = AndroidDnsServer.defaultResolver();
        IResolver publicDnsResolver = null;
        try {
            publicDnsResolver = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return new DnsManager(NetworkInfo.normal, new IResolver[]{dnspodResolver, systemResolver, publicDnsResolver});
    }

    @Override
    public boolean onRecordAudioFailedHandled(int code) {
        return false;
    }

    @Override
    public boolean onRestartStreamingHandled(int code) {
        Log.i(logTag, "onRestartStreamingHandled");
        startStreaming();
        return true;
    }

    private void finishActivity(){
        if(activity!=null) {
            activity.finish();
        }
    }
    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        return null;
    }

    /**
     * Captures a 100 by 100 frame, blurs it with radius 18 scaled to bgImage's measured size and
     * position, and shows it in bgImage. A null frame is dropped and the image stays as it was.
     */
    private class SnapshotTask implements Runnable {
        @Override
        public void run() {
            streamingManager.captureFrame(100,100, new FrameCapturedCallback() {
                @Override
                public void onFrameCaptured(Bitmap bmp) {
                    if(bmp==null){
                        return;
                    }
                    final Bitmap decodeBit = ImageBlurLoader.blurBitmap(bmp,bgImage.getMeasuredWidth(),bgImage.getMeasuredHeight(),bgImage.getLeft(),bgImage.getTop(),18.0f);
                    // post runs the visibility and bitmap change on the UI thread that owns
                    // bgImage.
                    bgImage.post(new Runnable() {
                        @Override
                        public void run() {
                            bgImage.setVisibility(VISIBLE);
                            bgImage.setImageBitmap(decodeBit);
                        }
                    });
                }
            });

        }
    }

    @Override
    public void notifyStreamStatusChanged(final StreamingProfile.StreamStatus streamStatus) {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Integer division turns bits per second into kbps; for example, 1,536,000 / 1024
                // gives 1500 kbps.
                statusText.setText(
                        "bitrate:" + streamStatus.totalAVBitrate / 1024 + " kbps"
                                + "\naudio:" + streamStatus.audioFps + " fps"
                                + "\nvideo:" + streamStatus.videoFps + " fps"
                );
            }
        });
    }
    public void resumeStreaming() {
        Log.i(logTag, "tid:" + Thread.currentThread().getId());
        try {
            streamingManager.resume();
        }catch (Exception e){
            showToast("Device open error!");
        }
    }

    /**
     * Removing all callbacks and messages drops the reconnect timers, a pending camera switch and
     * any delayed network restarts, so none of them fire while paused.
     */
    public void pauseStreaming() {
        this.ready = false;
        handler.removeCallbacksAndMessages(null);
        streamingManager.pause();
    }

    /**
     * Unregisters from EventBus unconditionally, and the two-argument constructor is the only
     * place that registers.
     */
    public void destroy(){
        if(streamingManager !=null) {
            streamingManager.destroy();
        }
        EventBus.getDefault().unregister(this);
    }
    @Override
    public boolean onPreviewFrame(byte[] bytes, int i, int i1, int i2, int i3, long l) {
        return true;
    }

    /**
     * The modulo keeps the index within the device's camera count, so with two cameras it
     * alternates between 0 and 1. Each value is mapped back to a facing by comparing it with the
     * enum ordinals.
     */
    private class SwitchCameraTask implements Runnable {
        @Override
        public void run() {
            cameraFacing = (cameraFacing + 1) % CameraStreamingSetting.getNumberOfCameras();
            CAMERA_FACING_ID facingId;
            if (cameraFacing == CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
                facingId = CAMERA_FACING_ID.CAMERA_FACING_BACK;
            } else if (cameraFacing == CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
                facingId = CAMERA_FACING_ID.CAMERA_FACING_FRONT;
            } else {
                facingId = CAMERA_FACING_ID.CAMERA_FACING_3RD;
            }
            Log.i(logTag, "switchCamera:" + facingId);
            streamingManager.switchCamera(facingId);
        }
    }
    /**
     * Removing any pending switch first means repeated calls within 100 ms produce a single
     * switch.
     */
    public void scheduleSwitchCamera(){
        if(ready){
            handler.removeCallbacks(switchCameraTask);
            handler.postDelayed(switchCameraTask,100);
        }
    }
    /**
     * stopRequested is set before stopStreaming so the SHUTDOWN that follows arms no reconnect
     * timers, and the timers already pending are removed.
     */
    public void stopRecording(){
        cancelSnapshot();
        stopRequested = true;
        handler.removeMessages(5);
        handler.removeMessages(6);
        stopStreaming();
    }

    public void setRecorderWorkMode(final Activity activity){
        this.activity = activity;
        aspectLayout.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        // Below Lollipop the manager is built with software video and audio codecs; otherwise the
        // library's default codec choice applies.
        streamingManager = (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)?new MediaStreamingManager(DoveboxApp.getInstance(), previewView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC):new MediaStreamingManager(DoveboxApp.getInstance(),previewView);
        // The listeners are attached before prepare so the state changes it triggers, including
        // READY, reach onStateChanged.
        streamingManager.setStreamingStateListener(this);
        streamingManager.setStreamingSessionListener(this);
        streamingManager.setStreamStatusCallback(this);
        // Uses the settings built by setRecorderOptions, so that method must run first.
        streamingManager.prepare(cameraSetting,microphoneSetting,null,streamingProfile);
        initFocusIndicator();

    }
    public void setRecorderOptions(JSONObject object){
        streamingProfile = new StreamingProfile();
        // The push target comes straight from the JSON object passed in by the caller.
        StreamingProfile.Stream stream = new StreamingProfile.Stream(object);
        streamingProfile.setStream(stream);
        streamingProfile.setVideoQuality(11)
                .setAudioQuality(11)
                .setEncodingSizeLevel(1)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                .setDnsManager(getMyDnsManager())
                .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3))
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000));
        cameraSetting = new CameraStreamingSetting();
        cameraSetting.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                .setFocusMode("auto")
                .setContinuousFocusModeEnabled(true)
                .setRecordingHint(false)
                .setBuiltInFaceBeautyEnabled(true)
                .setResetTouchFocusDelayInMs(3000)
                .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(0.75f, 0.75f, 0.75f))
                .setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);
        microphoneSetting = new MicrophoneStreamingSetting();
        microphoneSetting.setBluetoothSCOEnabled(false);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkChangeReceiver.MobileConnectedEvent event) {
        restartStreamingDelayed();
    }
    /**
     * Each network event posts its own runnable, so several events within ten seconds produce
     * several startStreaming calls; pauseStreaming removes any that are still pending.
     */
    private void restartStreamingDelayed(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startStreaming();
            }
        },10000L);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkChangeReceiver.WifiConnectedEvent event) {
        restartStreamingDelayed();
    }
}
