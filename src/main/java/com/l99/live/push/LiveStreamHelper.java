/*
 * Builds and starts a Pili ScreenStreamingManager for screen pushes from a stream JSON, and flips
 * its picture-streaming mode based on a shared flag and whether the app is in the foreground.
 * startStreaming sets the size by the calling activity, configures audio, video, buffer and DNS
 * settings, attaches listeners, prepares the manager and starts it two seconds later, then toggles
 * picture mode. The manager and flag are static, so every toggle acts on the latest manager, and
 * resetPictureState should run when that stream is torn down.
 */
package com.l99.live.push;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.im_mqtt.utils.EasyUtils;
import com.l99.live.GameLiveAnchorActivity;
import com.l99.prefs.SpHelper;
import com.l99.widget.ToastUtil;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.ScreenSetting;
import com.qiniu.pili.droid.streaming.ScreenStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import org.json.JSONObject;

public class LiveStreamHelper {

    /**
     * Replaced on each startStreaming, and the listeners and delayed runnables read this field
     * rather than a local copy.
     */
    private static ScreenStreamingManager streamingManager;
    /**
     * Changes only after a successful toggle or a reset.
     */
    private static boolean pictureStreaming;

    public static void resetPictureState() {
        pictureStreaming = false;
    }

    public interface StreamStateCallback{
        void onStreamingStarted();

        void onStreamingDisconnected();
    }

    public static ScreenStreamingManager startStreaming(JSONObject json, final Activity activity, final StreamStateCallback callback) {
        // Only GameLiveAnchorActivity gets landscape 848x480; any other caller, such as the
        // portrait show activity, gets 480x848.
        boolean isLandOrientation = activity instanceof GameLiveAnchorActivity;

        int w = 480;
        int h = 848;
        if (isLandOrientation) {
            w = 848;
            h = 480;
        }

        ScreenSetting screen = new ScreenSetting();
        screen.setSize(w, h);
        screen.setDpi(1);

        // Audio runs at 44100 Hz and 32*1024 = 32768 bps. Video runs at 12 fps, 200*1024*4 =
        // 819200 bps, with a key frame at least every 3*30 = 90 frames.
        StreamingProfile.AudioProfile aProfile = new StreamingProfile.AudioProfile(44100, 32 * 1024);
        StreamingProfile.VideoProfile vProfile = new StreamingProfile.VideoProfile(12, 200 * 1024 * 4, 3 * 30);
        StreamingProfile.AVProfile avProfile = new StreamingProfile.AVProfile(vProfile, aProfile);
        StreamingProfile mProfile = new StreamingProfile();

        // If the JSON can't build a Stream, the error is only printed and the profile is prepared
        // without a stream.
        try {
            mProfile.setStream(new StreamingProfile.Stream(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mProfile.setPictureStreamingFps(10);
        mProfile.setPictureStreamingResourceId(isLandOrientation ? R.drawable.bg_game_live : R.drawable.bg_game_live_porstraint);
        // The encoding size matches the capture size, so frames are not rescaled, and the bitrate
        // is left to adjust automatically from that target.
        mProfile.setPreferredVideoEncodingSize(w, h)
                .setAVProfile(avProfile)
                .setBitrateAdjustMode(StreamingProfile.BitrateAdjustMode.Auto)
                .setDnsManager(getMyDnsManager())
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000));

        streamingManager = new ScreenStreamingManager();
        // There is no camera, so no preview size is chosen, and audio failures are left to the
        // library. A restart request is handled by starting the same manager again and returning
        // true.
        streamingManager.setStreamingSessionListener(new StreamingSessionListener() {
            @Override
            public Camera.Size onPreviewSizeSelected(List<Camera.Size> sizes) {
                return null;
            }

            @Override
            public boolean onRecordAudioFailedHandled(int err) {
                return false;
            }

            @Override
            public boolean onRestartStreamingHandled(int err) {
                streamingManager.startStreaming();
                return true;
            }
        });
        // Only the STREAMING and DISCONNECTED states reach the optional callback; every state is
        // logged.
        streamingManager.setStreamingStateListener(new StreamingStateChangedListener() {
            @Override
            public void onStateChanged(StreamingState state, Object extra) {
                Log.e("StreamingState: ", state.toString());
                if (state == StreamingState.STREAMING) {
                    if (callback != null)
                        callback.onStreamingStarted();
                } else if (state == StreamingState.DISCONNECTED) {
                    if (callback != null)
                        callback.onStreamingDisconnected();
                }
            }
        });

        MicrophoneStreamingSetting microphone = new MicrophoneStreamingSetting();
        microphone.setBluetoothSCOEnabled(true);

        streamingManager.prepare(activity, screen, microphone, mProfile);

        // The saved mute preference, false by default, is applied before streaming starts.
        if (SpHelper.getBoolean("live_mute_toggle", false))
            streamingManager.mute(true);
        else
            streamingManager.mute(false);

        // Streaming starts 2000 ms after prepare on the main thread, and the picture toggle runs
        // right after it.
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                streamingManager.startStreaming();
                togglePictureStream();
            }
        }, 2000);

        return streamingManager;
    }

    private static DnsManager getMyDnsManager() {
        DnspodFree dnspodFree = new DnspodFree();
        IResolver defaultResolver = AndroidDnsServer.defaultResolver();
        Resolver resolver = null;
        try {
            resolver = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Lookups try the fixed resolver first, then DnspodFree, then the system default.
        return new DnsManager(NetworkInfo.normal, new IResolver[]{resolver, dnspodFree, defaultResolver});
    }

    /**
     * It toggles only in two cases: flag false with the app in front, or flag true with it in the
     * background. For example, after the delayed start with the app in front and the flag false,
     * this turns picture mode on and sets the flag to true.
     */
    public static void togglePictureStream() {
        if ((!pictureStreaming && EasyUtils.isAppOnForeground(DoveboxApp.instance))
                || (pictureStreaming && !EasyUtils.isAppOnForeground(DoveboxApp.instance))) {

            boolean result = streamingManager.togglePictureStreaming();
            if (!result) {
                ToastUtil.show("pic stream fail!");
                return;
            }

            // The flag follows the manager only after a successful toggle; a failed one toasts and
            // leaves the flag unchanged.
            pictureStreaming = !pictureStreaming;
            if (pictureStreaming) {
                PictureToggleTask task = new PictureToggleTask();
                MainThreadHandler.getInstance().postDelayed(task, 1000);
            }
        }
    }

    /**
     * Reposts itself every 1000 ms while the flag is true, and stops on the first run after the
     * flag turns false.
     */
    public static class PictureToggleTask implements Runnable {
        @Override
        public void run() {
            if (!pictureStreaming)
                return;

            if (pictureStreaming)
                MainThreadHandler.getInstance().postDelayed(this, 1000);
        }
    }
}
