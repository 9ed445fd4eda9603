package com.l99.live;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.videocall.VideoChatViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An incoming video call reaches its screen; answering joins the channel through the RTC stand-in,
 * which has no device, so the call is not connected and no minute is billed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    @Test
    public void incomingCallAnsweredMeetsNoDevice() {
        LiveJobs.signUp("13800000104");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the ringtone
        shadowOf((Application) DoveboxApp.appContext).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // the caller's SenderInfo as VideoCallAction sends it
        String extra = "{\"uid\":9002,\"name\":\"caller\",\"call_type\":2,\"toChannelKey\":\"key-to\",\"fromChannelKey\":\"key-from\"}";
        Intent intent = VideoChatViewActivity.createIntent("9002", "caller", "", extra, false);
        ActivityController<VideoChatViewActivity> call = Robolectric.buildActivity(VideoChatViewActivity.class, intent).setup();
        VideoChatViewActivity act = call.get();
        LiveJobs.idle();

        act.findViewById(R.id.btn_accept).performClick();
        assertEquals("加入频道失败 code -3", ShadowToast.getTextOfLatestToast());
        call.destroy(); // hangs up, so no call stays on for the next screens
    }
}
