package com.l99.live;

import android.app.Activity;
import android.content.Intent;

import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.im_mqtt.ImTestBase;
import com.l99.videocall.AgoraCallSignal;
import com.l99.videocall.VideoChatViewActivity;
import com.l99.videocall.VideoChatViewService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video call from the chat screen: the signalling stand-in's peer picks up, the device-less RTC
 * host lets the caller join, and the call's first minute is billed at the callee's price (10 of 100).
 */
public class VideoCallTest extends ImTestBase {

    @Test
    public void callAnsweredAndItsFirstMinuteBilled() throws Exception {
        NYXUser peer = register();
        NYXUser me = signIn(register());
        AgoraCallSignal.setHeartbeat(me.account_id); // as LoginSecond does after sign-in
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the ringtone
        Activity host = host();
        Navigator.openUserSpace(host, peer.account_id);
        Activity profile = next(host);
        waitFor(() -> profile.findViewById(R.id.chat_btn_).performClick() && shadowOf(profile).peekNextStartedActivity() != null);
        Activity chat = next(profile);
        chat.findViewById(R.id.videoImg).performClick(); // the chat screen hides this button; its listener stays
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.item_1).performClick(); // video, at the callee's price
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        VideoChatViewActivity call = next(chat); // closed after the test
        waitFor(() -> money(peer) < 100);
        assertEquals(90, money(peer), 0);
    }

    /** The call service started with only a channel, name and photo (no caller JSON) stops instead of crashing. */
    @Test
    public void callServiceWithoutCallerInfoStops() {
        ServiceController<VideoChatViewService> service = Robolectric.buildService(VideoChatViewService.class, new Intent()
                .putExtra("channel", "1").putExtra("ishome", true).putExtra("name", "小雨")).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy(); // as the system does after stopSelf
    }

    private static double money(NYXUser peer) {
        try {
            return ApiClient.getInstance().fetchVideoCallGate(peer.account_id).execute().body().data.longbi_info;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
